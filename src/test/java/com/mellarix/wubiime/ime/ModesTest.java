/*
 * Drives the keyboard service through ImeTestHarness under Robolectric with native graphics, then
 * checks the editor's text, the handler the service shows and the stored settings. Each test
 * builds its own harness, sometimes with an editor input type, and then taps keys, views or list
 * items. Popups and handlers are private, so the tests reach them by reflection through field. A
 * popup's content is measured, laid out and drawn by layoutContent before any click or touch on
 * it, because the list taps aim at rectangles that only drawing fills in.
 */
package com.mellarix.wubiime.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.SettingActivity;
import com.mellarix.wubiime.ime.account.LastImeModeSettings;
import com.mellarix.wubiime.ime.account.SundriesSettings;
import com.mellarix.wubiime.ime.compose.AbstractInputHandler;
import com.mellarix.wubiime.ime.compose.CandidateListHandler;
import com.mellarix.wubiime.ime.compose.WubiInputHandler;
import com.mellarix.wubiime.ime.compose.WubiInputState;
import com.mellarix.wubiime.ime.view.CandidateViewContainer;
import com.mellarix.wubiime.ime.widget.softkeyboardview.SoftKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * The keyboard's other modes and panels, driven from an editor: English and numbers keyboards,
 * the symbol, phrase and emoji panels, the expanded candidate grid, the edit menu and the
 * quick-settings panel (keyboard height, candidate font size).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModesTest {
    /**
     * Base time for the synthetic drag in the height test: down, move and up use it plus 0, 50 and
     * 100 ms, so the events' times rise in order.
     */
    private long clock = SystemClock.uptimeMillis();
    /**
     * Each test assigns this first; handler() and the tap helpers read it, so they must not run
     * before that.
     */
    private ImeTestHarness ime;

    @Test
    public void englishWordTypedCommittedAndSwitchBack() {
        ime = new ImeTestHarness();
        // Tapping key -4 switches the service to WubiInputState; the second tap at the end returns
        // it to WubiInputHandler.
        ime.tapKey(-4);
        assertTrue(handler() instanceof WubiInputState);
        ime.type("hel");
        List<String> candidates = Arrays.asList(ime.candidates());
        // The raw letters head the list, so the dictionary word is found with indexOf rather than
        // a fixed position.
        assertEquals("hel", candidates.get(0));
        ime.tapCandidate(candidates.indexOf("hello"));
        assertEquals("hello", ime.text());
        ime.tapKey(KeyEvent.KEYCODE_SPACE);
        assertEquals("hello ", ime.text());
        ime.tapKey(-4);
        assertTrue(handler() instanceof WubiInputHandler);
    }

    @Test
    public void englishWithoutDictionaryCommitsEachLetterAndShiftMakesCapitals() {
        // An email field opens straight in WubiInputState, with no -4 tap.
        ime = new ImeTestHarness(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        assertTrue(handler() instanceof WubiInputState);
        // The dictionary key turns the English dictionary off (and the choice is kept).
        ime.tapKey(-17);
        // Read back from the settings singleton, which shows the choice was stored and not just
        // applied.
        assertFalse(SundriesSettings.getInstance(appContext()).isEnglishIsUseDict());
        ime.type("hi");
        // With the dictionary off, letters commit as they are typed, so "hi" is already in the
        // editor when @ arrives.
        ime.tapKey(KeyEvent.KEYCODE_AT);
        assertEquals("hi@", ime.text());
        // After key -15, the next letter commits as the capital A.
        ime.tapKey(-15);
        ime.type("a");
        assertEquals("hi@A", ime.text());
    }

    @Test
    public void passwordFieldKeepsTheDictionaryOff() {
        ime = new ImeTestHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertTrue(handler() instanceof WubiInputState);
        ime.type("pw");
        assertEquals("pw", ime.text());
        // The letters committed directly, yet the stored dictionary choice is still on; the email
        // test, by contrast, turns it off.
        assertTrue(SundriesSettings.getInstance(appContext()).isEnglishIsUseDict());
    }

    @Test
    public void digitsTypedInANumberFieldAndBackKeyIgnoredThere() {
        // A number field starts on CandidateListHandler.
        ime = new ImeTestHarness(InputType.TYPE_CLASS_NUMBER);
        assertTrue(handler() instanceof CandidateListHandler);
        ime.tapKey(KeyEvent.KEYCODE_1);
        ime.tapKey(KeyEvent.KEYCODE_2);
        // 0 sits on the bottom keyboard (skb_skb1), so it is tapped through tapBottomKey and not
        // the main key view.
        tapBottomKey(KeyEvent.KEYCODE_0);
        assertEquals("120", ime.text());
        ime.tapKey(KeyEvent.KEYCODE_DEL);
        assertEquals("12", ime.text());
        // In a number field, key -3 leaves the handler as it was; in a text field the same key
        // returns to WubiInputHandler.
        tapBottomKey(-3);
        assertTrue(handler() instanceof CandidateListHandler);
    }

    @Test
    public void numbersKeyOpensThePadAndBackKeyReturnsInATextField() {
        ime = new ImeTestHarness();
        ime.tapKey(-2);
        assertTrue(handler() instanceof CandidateListHandler);
        // The pad's mode is remembered under its own key, not the English one.
        LastImeModeSettings modes = LastImeModeSettings.getInstance(appContext());
        // Compared as a raw stored constant; the English entry staying 0 shows the pad wrote
        // nothing there.
        assertEquals(0x32000000, modes.getSpecailLastImeMode());
        assertEquals(0, modes.getEnglishLastImeMode());
        ime.tapKey(KeyEvent.KEYCODE_7);
        assertEquals("7", ime.text());
        // The same bottom-row key that a number field ignores returns to Wubi here.
        tapBottomKey(-3);
        assertTrue(handler() instanceof WubiInputHandler);
    }

    @Test
    public void modeSwitchTurnsTheWubiPinyinMixOff() {
        ime = new ImeTestHarness();
        // candidate_page_up opens the popup the handler keeps in modeSwitchPopup.
        ime.tapView(R.id.candidate_page_up);
        // The popup covers the keyboard from the candidate bar's bottom down.
        View bar = ime.getInputView().findViewById(R.id.ime_candidate);
        // The popup's contentView is read by reflection, and its screen top must equal the bar's
        // screen top plus the bar's height.
        assertEquals(screenTop(bar) + bar.getHeight(),
                screenTop((View) field(field(handler(), "modeSwitchPopup"), "contentView")));
        View popup = layoutContent((PopupWindow) field(handler(), "modeSwitchPopup"));
        // The mix is on by default, so its row carries the check mark.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.enabled_icon).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.disabled_icon).getVisibility());
        // One click on the find_scan row stores the mix as off, and the handler stays
        // WubiInputHandler.
        popup.findViewById(R.id.find_scan).performClick();
        assertFalse(SettingActivity.isWubiPinyinMix(appContext()));
        assertTrue(handler() instanceof WubiInputHandler);
    }

    @Test
    public void symbolAndPhraseInsertedFromTheSymbolPanel() {
        ime = new ImeTestHarness();
        // Key -1 opens the popup the handler keeps in phrasePopup.
        ime.tapKey(-1);
        PopupWindow popup = (PopupWindow) field(handler(), "phrasePopup");
        View content = layoutContent(popup);
        // Group 0 is the recently used list; its first entry is "，".
        tapItem(content.findViewById(R.id.vertical_textlist_mcolumn), 0);
        assertEquals("，", ime.text());

        // Read again from the handler after the first commit, so the second pick works on whatever
        // popup the handler holds now.
        popup = (PopupWindow) field(handler(), "phrasePopup");
        content = layoutContent(popup);
        View groups = content.findViewById(R.id.symbol_text_scroll_list_view);
        // The group is picked by the position of 表情 in the names array, so the tap follows the
        // array if its order changes.
        String[] names = appContext().getResources().getStringArray(R.array.phrase_symbols_names);
        tapItem(groups, Arrays.asList(names).indexOf("表情"));
        // Laid out again because choosing a group changes what the list holds.
        content = layoutContent(popup);
        tapItem(content.findViewById(R.id.vertical_textlist_mcolumn), 0);
        // Both commits add up in the editor: first "，", then "^_^".
        assertEquals("，^_^", ime.text());
        // The picked phrase heads the recently used list now.
        String[] recent = new com.mellarix.wubiime.app.data.LegacyDataMigrator(appContext()).getRecentWords();
        assertEquals("^_^", recent[0]);
    }

    @Test
    public void emojiInsertedFromTheEmojiPanel() {
        ime = new ImeTestHarness();
        // candidate_special opens the popup the handler keeps in emojiPopup.
        ime.tapView(R.id.candidate_special);
        PopupWindow panel = (PopupWindow) field(handler(), "emojiPopup");
        View content = layoutContent(panel);
        View grid = content.findViewById(R.id.vertical_iconlist_mcolumn);
        // The first icon is emoji_1, U+1F60A.
        ime.touch(grid, grid.getWidth() / 20f, grid.getPaddingTop() + 4);
        // Character.toChars turns the code point into its two-char surrogate pair, so the whole
        // emoji must be committed.
        assertEquals(new String(Character.toChars(0x1F60A)), ime.text());
    }

    @Test
    public void candidatePickedFromTheExpandedGrid() {
        ime = new ImeTestHarness();
        ime.type("aw");
        String[] candidates = ime.candidates();
        // candidate_toggle opens the grid popup, which CandidateViewContainer holds, not the
        // handler.
        ime.tapView(R.id.candidate_toggle);
        CandidateViewContainer container = (CandidateViewContainer) ime.getInputView()
                .findViewById(R.id.ime_candidate);
        View content = layoutContent(container.getmCandidatePopupWindow());
        tapItem(content.findViewById(R.id.vertical_textlist_mcolumn), 1);
        // The strip shows a word with the rest of its code; the word is committed.
        assertEquals(candidates[1].replaceAll("[a-z]+$", ""), ime.text());
    }

    @Test
    public void textSelectedCutAndPastedWithTheEditMenu() {
        ime = new ImeTestHarness();
        ime.editText.setText("五笔输入");
        // Puts the cursor after all four characters with nothing selected.
        ime.editText.setSelection(4);
        // candidate_page_down opens the edit menu the handler keeps in wordPopup.
        ime.tapView(R.id.candidate_page_down);
        View menu = layoutContent((PopupWindow) field(handler(), "wordPopup"));
        View cut = menu.findViewById(R.id.text_cut);
        // Cut stays hidden while no text is selected.
        assertEquals(View.GONE, cut.getVisibility());
        // Copy with nothing selected does nothing.
        menu.findViewById(R.id.text_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) appContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());

        menu.findViewById(R.id.text_select_all).performClick();
        // The same cut view becomes visible, so the reference taken earlier is still the one to
        // click.
        assertEquals(View.VISIBLE, cut.getVisibility());
        cut.performClick();
        assertEquals("", ime.text());
        assertEquals("五笔输入", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Two pastes give the text twice, which shows that pasting leaves the clipboard as it was.
        menu.findViewById(R.id.text_paste).performClick();
        menu.findViewById(R.id.text_paste).performClick();
        assertEquals("五笔输入五笔输入", ime.text());
    }

    @Test
    public void keyVibrationTurnedOnInTheSoundPanel() {
        ime = new ImeTestHarness();
        ((ViewGroup) ime.openSettingsPage()).getChildAt(3).findViewById(R.id.item_img).performClick();
        // Index 3 of the settings grid opens the popup the handler keeps in symbolPopup.
        View panel = layoutContent((PopupWindow) field(handler(), "symbolPopup"));
        // The panel is measured AT_MOST and still shows its buttons' words whole.
        assertEquals(1, ((Button) panel.findViewById(R.id.reset)).getLineCount());
        ((CheckBox) panel.findViewById(R.id.option_two_key)).setChecked(true);
        // The vibrate choice is checked only after save, so the save button is what stores it.
        panel.findViewById(R.id.save_keysound).performClick();
        assertTrue(SettingActivity.isKeyVibrateEnabled(appContext()));
    }

    @Test
    public void keyboardMadeTallerAndTheChangeKept() {
        ime = new ImeTestHarness();
        int before = ime.keyboardView().getHeight();
        float ratio = SundriesSettings.getInstance(appContext()).getPortraitImeHeightRatio();
        View grid = ime.openSettingsPage();
        ((ViewGroup) grid).getChildAt(2).findViewById(R.id.item_img).performClick();
        View adjust = layoutContent((PopupWindow) field(handler(), "floatPopup"))
                .findViewById(R.id.adjust_menu_header);
        // Drawing computes boxTop, which is then read by reflection as the y where the drag
        // starts.
        drawView(adjust);
        float top = ((Number) field(adjust, "boxTop")).floatValue();
        // The drag goes from boxTop to 60 px above it; dragging up has to raise the stored height
        // ratio.
        MotionEvent down = MotionEvent.obtain(clock, clock, MotionEvent.ACTION_DOWN, 10, top, 0);
        adjust.dispatchTouchEvent(down);
        MotionEvent move = MotionEvent.obtain(clock, clock + 50, MotionEvent.ACTION_MOVE, 10, top - 60, 0);
        adjust.dispatchTouchEvent(move);
        MotionEvent up = MotionEvent.obtain(clock, clock + 100, MotionEvent.ACTION_UP, 10, top - 60, 0);
        adjust.dispatchTouchEvent(up);
        // Runs the main looper's pending tasks so the new ratio is saved before it is read.
        ime.idle();
        assertTrue(SundriesSettings.getInstance(appContext()).getPortraitImeHeightRatio() > ratio);
        // Lays out again so the keyboard view takes its new height.
        ime.layout();
        assertTrue(ime.keyboardView().getHeight() > before);
    }

    @Test
    public void candidateFontMadeLargerAndTheChangeKept() {
        ime = new ImeTestHarness();
        float before = ImeSettings.getInstance(appContext()).getFontSize();
        View grid = ime.openSettingsPage();
        ((ViewGroup) grid).getChildAt(1).findViewById(R.id.item_img).performClick();
        View dialog = layoutContent((PopupWindow) field(handler(), "menuPopup"));
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.text_size_seekbar);
        // Moves to the largest size the seek bar offers.
        seekBar.setProgress(seekBar.getMax());
        dialog.findViewById(R.id.save_button).performClick();
        float after = ImeSettings.getInstance(appContext()).getFontSize();
        // The message shows both sizes if the check fails.
        assertTrue(after + " > " + before, after > before);
        // A font size dialog opened again starts from the saved size.
        ((ViewGroup) ime.openSettingsPage()).getChildAt(1).findViewById(R.id.item_img).performClick();
        dialog = layoutContent((PopupWindow) field(handler(), "menuPopup"));
        // A delta of 1 allows one step of rounding between the saved font size and the progress
        // rebuilt from it.
        assertEquals(seekBar.getMax(), ((SeekBar) dialog.findViewById(R.id.text_size_seekbar)).getProgress(), 1);
    }

    @Test
    public void candidateFontSizeKeptWhenTheDialogIsSavedAgain() {
        ime = new ImeTestHarness();
        ((ViewGroup) ime.openSettingsPage()).getChildAt(1).findViewById(R.id.item_img).performClick();
        View dialog = layoutContent((PopupWindow) field(handler(), "menuPopup"));
        ((SeekBar) dialog.findViewById(R.id.text_size_seekbar)).setProgress(98);
        // Saves at progress 98, one value below the common maximum of 100.
        dialog.findViewById(R.id.save_button).performClick();
        float saved = ImeSettings.getInstance(appContext()).getFontSize();
        // Opened again and saved unchanged, the size stays where it was.
        ((ViewGroup) ime.openSettingsPage()).getChildAt(1).findViewById(R.id.item_img).performClick();
        dialog = layoutContent((PopupWindow) field(handler(), "menuPopup"));
        // Saved without moving the seek bar, so the size the dialog rebuilt from storage is
        // written back.
        dialog.findViewById(R.id.save_button).performClick();
        // A delta of 0 requires the saved size to match exactly.
        assertEquals(saved, ImeSettings.getInstance(appContext()).getFontSize(), 0f);
    }

    /** The handler the service shows now. */
    private AbstractInputHandler handler() {
        // The service's private currentInputView field is cast to AbstractInputHandler, so tests
        // can check its type or read its popups.
        return (AbstractInputHandler) field(ime.service, "currentInputView");
    }

    private static Context appContext() {
        // The Robolectric application of the current test; the settings singletons are looked up
        // through it.
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static int screenTop(View view) {
        int[] location = new int[2];
        // getLocationOnScreen fills in x then y, so index 1 is the top edge.
        view.getLocationOnScreen(location);
        return location[1];
    }

    /** Lays a popup's content out at the size the popup measured (or a phone keyboard's size). */
    private View layoutContent(PopupWindow popup) {
        assertNotNull(popup);
        View content = popup.getContentView();
        // An unmeasured content (0 × 0) is laid out at 720 × 600; a content measured at 480 × 300
        // keeps that size.
        int width = content.getMeasuredWidth() > 0 ? content.getMeasuredWidth() : 720;
        int height = content.getMeasuredHeight() > 0 ? content.getMeasuredHeight() : 600;
        layoutView(content, width, height);
        return content;
    }

    private void layoutView(View view, int width, int height) {
        // EXACTLY forces the given size whatever the view asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        drawView(view);
    }

    /** Drawing works out the item rectangles that the lists hit-test against. */
    private void drawView(View view) {
        // Math.max keeps both sides at 1 or more, since Bitmap.createBitmap throws for a zero
        // width or height.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** Taps item {@code index} of a text list by its drawn rectangle. */
    @SuppressWarnings("unchecked")
    private void tapItem(View list, int index) {
        drawView(list);
        // itemRects only holds the items drawn, so an index past them throws
        // IndexOutOfBoundsException.
        RectF rect = ((List<RectF>) field(list, "itemRects")).get(index);
        ime.touch(list, rect.centerX(), rect.centerY());
    }

    /** Taps the key with this code on the bottom keyboard (the numbers pad's last row). */
    private void tapBottomKey(int code) {
        // skb_skb1 is the bottom keyboard view; the key is looked up on that view by its code.
        ime.tapKey((SoftKeyboardView) ime.getInputView().findViewById(R.id.skb_skb1), code);
    }

    private static Object field(Object target, String name) {
        // The private field is read by name through the harness's reflection helper.
        return ImeTestHarness.readField(target, name);
    }
}
