package com.mellarix.wubiime.ime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.widget.ScrollCandidateView;
import com.mellarix.wubiime.ime.widget.softkeyboardview.SoftKey;
import com.mellarix.wubiime.ime.widget.softkeyboardview.SoftKeyboard;
import com.mellarix.wubiime.ime.widget.softkeyboardview.SoftKeyboardView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Vector;

/**
 * Plays the system's part for the IME under Robolectric: creates GuangSuImeService, binds an
 * EditText to it, shows the input view at a phone size, and taps keys and candidates through
 * MotionEvents so the real touch path runs. Tests that use it run with
 * {@code @GraphicsMode(GraphicsMode.Mode.NATIVE)}: the candidate strip sizes its text from real
 * font metrics.
 */
public class ImeTestHarness {
    /** Phone screen the input view is laid out on. */
    public static final String PHONE_QUALIFIERS = "w360dp-h640dp-port-xhdpi";

    /** Not destroyed by the harness: GuangSuImeService.onDestroy ends the process. */
    public final GuangSuImeService service;
    public final EditText editText;
    private View inputView;
    private long clock = SystemClock.uptimeMillis();

    /** A plain text field. */
    public ImeTestHarness() {
        this(InputType.TYPE_CLASS_TEXT);
    }

    public ImeTestHarness(int inputType) {
        this(GuangSuImeService.class, inputType);
    }

    /**
     * @param serviceClass GuangSuImeService or a test subclass of it
     * @param inputType the InputType of the bound EditText
     */
    public ImeTestHarness(Class<? extends GuangSuImeService> serviceClass, int inputType) {
        RuntimeEnvironment.setQualifiers(PHONE_QUALIFIERS);
        resetSingletons();
        service = Robolectric.buildService(serviceClass).create().get();
        editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setInputType(inputType);
        startInput();
    }

    /**
     * Binds the EditText as the system does (doStartInput), then shows the input view.
     */
    public void startInput() {
        EditorInfo info = new EditorInfo();
        InputConnection connection = editText.onCreateInputConnection(info);
        try {
            Method doStartInput = InputMethodService.class.getDeclaredMethod("doStartInput",
                    InputConnection.class, EditorInfo.class, boolean.class);
            doStartInput.setAccessible(true);
            doStartInput.invoke(service, connection, info, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (inputView == null) {
            // The system asks for the input view once and shows it in the IME's own window, which
            // gives the keyboard a window token for its key previews and popups.
            inputView = service.onCreateInputView();
            service.setInputView(inputView);
            Dialog window = service.getWindow();
            try {
                Method setToken = window.getClass().getDeclaredMethod("setToken", IBinder.class);
                setToken.setAccessible(true);
                setToken.invoke(window, new Binder());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            window.show();
        }
        service.onStartInputView(info, false);
        layout();
    }

    /** Measures and lays out the input view at the screen width. */
    public void layout() {
        idle();
        int width = service.getResources().getDisplayMetrics().widthPixels;
        int height = service.getResources().getDisplayMetrics().heightPixels;
        inputView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
        idle();
    }

    public View getInputView() {
        return inputView;
    }

    /** The main keyboard view. */
    public SoftKeyboardView keyboardView() {
        return (SoftKeyboardView) inputView.findViewById(R.id.skb_skb);
    }

    /** The key with this code on the main keyboard, or null. */
    public SoftKey findKey(int code) {
        return findKey(keyboardView(), code);
    }

    /** The key with this code on the given keyboard view, or null. */
    public SoftKey findKey(SoftKeyboardView view, int code) {
        SoftKeyboard keyboard = view.getSoftKeyboard();
        if (keyboard == null) {
            return null;
        }
        for (int i = 0; i < keyboard.getRowCount(); i++) {
            SoftKeyboard.KeyRow row = keyboard.getKeyRow(i);
            if (row == null) {
                continue;
            }
            for (SoftKey key : row.keys) {
                key.adjustRect(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
                        view.getHeight() - view.getPaddingTop() - view.getPaddingBottom());
                if (key.getCode() == code) {
                    return key;
                }
            }
        }
        return null;
    }

    /** Taps the key with this code: a down and an up at the key's centre. */
    public void tapKey(int code) {
        tapKey(keyboardView(), code);
    }

    /** Taps the key with this code on the given keyboard view (the bottom keyboard, say). */
    public void tapKey(SoftKeyboardView view, int code) {
        SoftKey key = findKey(view, code);
        if (key == null) {
            throw new AssertionError("no key with code " + code + " on the keyboard");
        }
        float x = view.getPaddingLeft() + (key.left + key.right) / 2f;
        float y = view.getPaddingTop() + (key.top + key.bottom) / 2f;
        touch(view, x, y);
    }

    /** Types the letters of a code, one key tap each (a..z are key codes 29..54). */
    public void type(String letters) {
        for (char c : letters.toCharArray()) {
            tapKey(29 + (c - 'a'));
        }
    }

    /** Taps the view with this id (a button of the candidate bar, for example). */
    public void tapView(int id) {
        View view = inputView.findViewById(id);
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Puts a finger down on the key with this code and keeps it there. */
    public void pressKey(int code) {
        SoftKey key = findKey(code);
        SoftKeyboardView view = keyboardView();
        MotionEvent down = MotionEvent.obtain(clock, clock, MotionEvent.ACTION_DOWN,
                view.getPaddingLeft() + (key.left + key.right) / 2f,
                view.getPaddingTop() + (key.top + key.bottom) / 2f, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        clock += 50;
        idle();
    }

    /** The candidate strip. */
    public ScrollCandidateView candidateView() {
        return (ScrollCandidateView) inputView.findViewById(R.id.candidate_view);
    }

    /** The candidates the strip shows, or null when it is hidden. */
    public String[] candidates() {
        ScrollCandidateView view = candidateView();
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        return (String[]) readField(view, "mTextList");
    }

    /** Taps the candidate at this index of the strip. */
    public void tapCandidate(int index) {
        ScrollCandidateView view = candidateView();
        // The item rectangles are worked out when the strip draws.
        view.draw(new Canvas(Bitmap.createBitmap(
                Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888)));
        @SuppressWarnings("unchecked")
        Vector<RectF> rects =
                (Vector<RectF>) readField(view, "mTextRects");
        int start = (Integer) readField(view, "mDispStartIndex");
        RectF rect = rects.get(index - start);
        touch(view, rect.centerX() - view.getScrollX(), rect.centerY() - view.getScrollY());
    }

    /** Opens the quick-settings panel and returns the item grid of its first page. */
    public View openSettingsPage() {
        tapView(R.id.candidate_expand);
        // The panel shows 1 ms later in its own window; the pager fills its pages only there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View content = ((PopupWindow) readField(readField(service, "currentInputView"), "settingPopup"))
                .getContentView();
        // Laid out at the size the popup measured, or a phone keyboard's size.
        layOut(content, content.getMeasuredWidth() > 0 ? content.getMeasuredWidth() : 720,
                content.getMeasuredHeight() > 0 ? content.getMeasuredHeight() : 600);
        View grid = content.findViewById(R.id.items_gridView1);
        layOut(grid, grid.getWidth(), grid.getHeight());
        return grid;
    }

    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, width), Math.max(1, height),
                Bitmap.Config.ARGB_8888)));
    }

    /** The text of the bound editor. */
    public String text() {
        return editText.getText().toString();
    }

    /** Runs what is queued on the main looper. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A down and an up at this point of the view, then the next frame's layout. */
    public void touch(View view, float x, float y) {
        MotionEvent down = MotionEvent.obtain(clock, clock, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        clock += 50;
        MotionEvent up = MotionEvent.obtain(clock, clock, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
        clock += 50;
        // Nothing lays out a view that is not in a window: do it as the next frame would.
        layout();
    }

    /**
     * The IME keeps its settings, skin and sizes in singletons that hold the context they were
     * made with. Robolectric keeps static fields from one test to the next, so each harness drops
     * them and the new service builds them again (the native engine stays loaded).
     */
    public static void resetSingletons() {
        String[] classes = {
                "com.mellarix.wubiime.ime.ImeDimensions", "com.mellarix.wubiime.ime.ImeSettings",
                "com.mellarix.wubiime.ime.ImeStateManager", "com.mellarix.wubiime.ime.KeySoundPlayer",
                "com.mellarix.wubiime.ime.SkinManager", "com.mellarix.wubiime.ime.account.ImeSettingInfo",
                "com.mellarix.wubiime.ime.account.LastImeModeSettings",
                "com.mellarix.wubiime.ime.account.SundriesSettings",
                "com.mellarix.wubiime.ime.lexicon.LexiconManager", "com.mellarix.wubiime.ime.m.ImeScaleManager",
                "com.mellarix.wubiime.ime.search.CloudSearchManager",
                "com.mellarix.wubiime.ime.widget.softkeyboardview.SoftKeyboardCache",
                "com.mellarix.wubiime.app.settings.CloudSettings", "com.mellarix.wubiime.app.settings.ImeSettings",
                "com.mellarix.wubiime.app.settings.SettingsStore"};
        for (String name : classes) {
            try {
                Class<?> c = Class.forName(name);
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == c) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Reads a private field of a view or handler. */
    public static Object readField(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name);
    }
}
