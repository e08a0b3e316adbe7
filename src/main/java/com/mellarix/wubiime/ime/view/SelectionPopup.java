/*
 * Gives the editor behind the input method a popup of editing controls: four cursor arrows,
 * select-all, cut, copy, paste, delete, and a mode button that starts shift-extended selection.
 * Button clicks go through one listener that switches on the view id. Delete uses a touch listener
 * that also fires while the button is held. A three-value EditState decides whether select-all or
 * cut is visible, how the mode button and arrows are styled, and when a left-shift key-down is
 * sent or cleared. setImeService supplies the InputConnection, and syncWithSelection realigns the
 * state with the editor's current selection.
 */
package com.mellarix.wubiime.ime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellarix.framework.utils.BitmapUtils;
import com.mellarix.framework.widget.ClickTouchListener;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.settings.ImeSettings;
import com.mellarix.wubiime.ime.GuangSuImeService;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.widget.AnchoredPopup;

/**
 * The inherited context and contentView fields are used throughout. createContentView supplies the
 * inflated layout whose child views initViews looks up by id.
 */
public class SelectionPopup extends AnchoredPopup {
    /**
     * Set only by setImeService, together with inputConnection, which is fetched from this
     * service.
     */
    private GuangSuImeService imeService;
    private InputConnection inputConnection;

    /**
     * Created on first use and reused afterwards, so a new message replaces the text of the shown
     * toast instead of queuing another one.
     */
    private Toast toast;

    /**
     * Starts at STATE_IDLE. It changes only through resetToIdle, enterSelectMode and
     * enterSelectedState, each of which returns early if the state is already the target.
     */
    private EditState state;

    private SkinManager theme;
    /**
     * Used as the content background colour when a custom skin gives a translucency value.
     */
    private int tintColor;

    private TextView deleteButton;
    private TextView selectAllButton;
    private TextView cutButton;
    private TextView copyButton;
    private TextView pasteButton;

    private ImageButton upButton;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton downButton;
    private Button modeButton;

    private LinearLayout backgroundLayout;
    private RelativeLayout contentLayout;

    private View topDivider;
    private View bottomDivider;

    /**
     * A single tap and every repeat while the button is held both call deleteSelection. The first
     * call resets to idle, so later repeats delete one character at a time instead of a selection.
     */
    private ClickTouchListener deleteTouchListener = new ClickTouchListener() {

        @Override
        protected void onTouchClick(View v) {
            deleteSelection();
        }

        @Override
        protected void onTouchRepeat(View v, int repeatCount) {
            deleteSelection();
        }

    };

    /**
     * Routes every button except delete by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // The mode button toggles. From idle it enters select mode, which holds shift.
                // From either selecting state it collapses the selection to the service's
                // selection start and returns to idle.
                case R.id.text_is_selected:
                    if (inputConnection != null) {
                        if (state == EditState.STATE_IDLE) {
                            enterSelectMode();
                        } else {
                            collapseSelection();
                            resetToIdle();
                        }
                    }
                    break;
                case R.id.cursor_move_up:
                    if (imeService != null) {
                        // The arrow is sent as a key press through the service. The 50 ms sleep
                        // runs on the calling thread and gives the editor time to apply the move
                        // before getSelectedText reads it.
                        imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Only while selecting does the result matter. For example, in select mode a
                    // right press with shift held selects one character, so getSelectedText is
                    // non-null and the state becomes STATE_SELECTED with cut shown. If the
                    // selection comes back null, the state returns to select mode.
                    if (state != EditState.STATE_IDLE) {
                        CharSequence selected = inputConnection.getSelectedText(0);
                        if (selected != null) {
                            log("selected = " + selected.toString());
                            enterSelectedState();
                        } else {
                            enterSelectMode();
                        }
                    }
                    break;
                case R.id.cursor_move_down:
                    if (imeService != null) {
                        // Same sequence as the up arrow, with the down key.
                        imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (state != EditState.STATE_IDLE) {
                        CharSequence selected = inputConnection.getSelectedText(0);
                        if (selected != null) {
                            log("selected = " + selected.toString());
                            enterSelectedState();
                        } else {
                            enterSelectMode();
                        }
                    }
                    break;
                case R.id.cursor_move_left:
                    if (imeService != null) {
                        // Same sequence as the up arrow, with the left key.
                        imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (state != EditState.STATE_IDLE) {
                        CharSequence selected = inputConnection.getSelectedText(0);
                        if (selected != null) {
                            log("selected = " + selected.toString());
                            enterSelectedState();
                        } else {
                            enterSelectMode();
                        }
                    }
                    break;
                case R.id.cursor_move_right:
                    if (imeService != null) {
                        // Same sequence as the up arrow, with the right key.
                        imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (state != EditState.STATE_IDLE) {
                        CharSequence selected = inputConnection.getSelectedText(0);
                        if (selected != null) {
                            log("selected = " + selected.toString());
                            enterSelectedState();
                        } else {
                            enterSelectMode();
                        }
                    }
                    break;
                case R.id.text_select_all:
                    if (inputConnection != null) {
                        // The select-all action is issued twice, 50 ms apart, before the selection
                        // is read. The state moves to selected only when text is returned;
                        // otherwise the current state is kept.
                        inputConnection.performContextMenuAction(android.R.id.selectAll);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        inputConnection.performContextMenuAction(android.R.id.selectAll);
                        CharSequence selected = inputConnection.getSelectedText(0);
                        if (selected != null) {
                            log("selected = " + selected.toString());
                            enterSelectedState();
                        }
                    }
                    break;
                case R.id.text_copy:
                    // Copy runs only when the editor reports a selection. After copying, the
                    // cursor is collapsed to the selection start so the text stays but is no
                    // longer selected.
                    if (inputConnection != null && inputConnection.getSelectedText(0) != null) {
                        inputConnection.performContextMenuAction(android.R.id.copy);
                        showToast(context.getString(R.string.copy_ok));
                        collapseSelection();
                        resetToIdle();
                    }
                    break;
                case R.id.text_cut:
                    if (inputConnection != null) {
                        // Cut and paste return to idle even without a connection. Unlike copy,
                        // neither calls collapseSelection.
                        inputConnection.performContextMenuAction(android.R.id.cut);
                    }
                    resetToIdle();
                    break;
                case R.id.text_paste:
                    if (inputConnection != null) {
                        inputConnection.performContextMenuAction(android.R.id.paste);
                    }
                    resetToIdle();
                    break;
                default:
                    break;
            }
        }

    };

    public SelectionPopup(Context context, View parent, int width, int height) {
        super(context, parent, width, height);
        // initState must run first, because initViews reads theme and tintColor.
        initState();

        initViews();
    }

    /**
     * A true flag gives the active-selection look: the end background and the selected arrow icons
     * from source 3. A false flag gives the idle look from source 2. On a custom skin with style 2
     * the mode text is black when active and 0xFF888888 when idle. Other styles get white when
     * active. When idle, only style 1 sets a colour (0xFF999999), and other styles keep the
     * previous colour.
     */
    private void refreshStyles(boolean flag) {
        Drawable drawable;
        int type = ImeSettings.getInstance(context).getCustomSkinStyle();
        if (flag) {
            modeButton.setBackgroundDrawable(theme.createDrawableFromResource(
                    R.drawable.gs_ic_selection_mode_end_bg, 3));
            if (theme.isCustomSkin()) {
                if (type == 2) {
                    modeButton.setTextColor(0xFF000000);
                } else {
                    modeButton.setTextColor(Color.WHITE);
                }
            } else {
                modeButton.setTextColor(theme.getTextColor(7));
            }

            upButton.setImageDrawable(theme.createDrawableFromResource(
                    R.drawable.gs_ic_cursor_move_up_selected, 3));
            leftButton.setImageDrawable(theme.createDrawableFromResource(
                    R.drawable.gs_ic_cursor_move_left_selected, 3));
            rightButton.setImageDrawable(theme.createDrawableFromResource(
                    R.drawable.gs_ic_cursor_move_right_selected, 3));
            drawable = theme.createDrawableFromResource(
                    R.drawable.gs_ic_cursor_move_down_selected, 3);
        } else {
            modeButton.setBackgroundDrawable(theme.createDrawableFromResource(
                    R.drawable.gs_ic_selection_mode, 2));
            if (theme.isCustomSkin()) {
                if (type == 2) {
                    modeButton.setTextColor(0xFF888888);
                } else if (type == 1) {
                    modeButton.setTextColor(0xFF999999);
                }
            } else {
                modeButton.setTextColor(theme.getTextColor(6));
            }

            upButton.setImageDrawable(theme.createDrawableFromResource(
                    R.drawable.gs_ic_cursor_move_up, 2));
            leftButton.setImageDrawable(theme.createDrawableFromResource(
                    R.drawable.gs_ic_cursor_move_left, 2));
            rightButton.setImageDrawable(theme.createDrawableFromResource(
                    R.drawable.gs_ic_cursor_move_right, 2));
            drawable = theme.createDrawableFromResource(
                    R.drawable.gs_ic_cursor_move_down, 2);
        }
        // The down icon is picked in both branches and set once here.
        downButton.setImageDrawable(drawable);
    }

    // Collapses the selection to the service's selection start
    private void collapseSelection() {
        if (inputConnection != null && imeService != null) {
            final int cursorStartPos = imeService.getSelectionStart();
            inputConnection.setSelection(cursorStartPos, cursorStartPos);
        }
    }

    /**
     * A new drawable is built per call, so no two buttons share one instance. null goes in the
     * first slot and a colour drawable of skin background colour 8 in both of the other two.
     */
    private Drawable createPressedBackground() {
        ColorDrawable pressed = new ColorDrawable(theme.getBgColor(8));
        return BitmapUtils.createButtonBackground(context, null, pressed, pressed);
    }

    private void initState() {
        state = EditState.STATE_IDLE;
        theme = SkinManager.getInstance(context);
        tintColor = context.getResources().getColor(R.color.gs_skin_tint);
    }

    private void initViews() {
        // The skin type doubles as an alpha value, with -1 meaning none. On a custom skin it is
        // applied to the content background and both dividers.
        int translucent = theme.getSkinType();

        backgroundLayout = (LinearLayout) contentView.findViewById(R.id.background);
        Bitmap background = theme.getBackgroundBitmap();
        // Without a skin bitmap, the layout keeps the background it was inflated with.
        if (background != null) {
            backgroundLayout.setBackgroundDrawable(new BitmapDrawable(background));
        }

        contentLayout = (RelativeLayout) contentView
                .findViewById(R.id.text_edit_content_layout);
        if (translucent != -1 && theme.isCustomSkin()) {
            contentLayout.setBackgroundColor(tintColor);
            // The alpha goes on the ColorDrawable just created by setBackgroundColor, so the tint
            // shows through at the skin's translucency.
            contentLayout.getBackground().setAlpha(translucent);
        } else {
            contentLayout.setBackgroundColor(theme.getBgColor(7));
        }


        // Delete
        deleteButton = (TextView) contentView.findViewById(R.id.text_delete);
        deleteButton.setOnTouchListener(deleteTouchListener);
        Drawable d = theme.createDrawableFromResource(
                R.drawable.gs_ic_delete,
                4);
        // setCompoundDrawables draws nothing unless bounds are set, so each icon is given its
        // intrinsic minimum size first.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        deleteButton.setCompoundDrawables(d, null, null, null);
        deleteButton.setTextColor(theme
                .getTextColor(8));
        deleteButton
                .setBackgroundDrawable(createPressedBackground());
        // The skin typeface is fetched once and applied to every text button, including the mode
        // button.
        Typeface typeface = theme.getTypeface();
        if (typeface != null) {
            deleteButton.setTypeface(typeface);
        }

        // Select All
        selectAllButton = (TextView) contentView.findViewById(R.id.text_select_all);
        selectAllButton.setOnClickListener(clickListener);
        d = theme.createDrawableFromResource(R.drawable.gs_ic_select_all,
                4);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        selectAllButton.setCompoundDrawables(d, null, null, null);
        selectAllButton.setTextColor(theme
                .getTextColor(8));
        selectAllButton
                .setBackgroundDrawable(createPressedBackground());
        if (typeface != null) {
            selectAllButton.setTypeface(typeface);
        }

        // Cut
        cutButton = (TextView) contentView.findViewById(R.id.text_cut);
        cutButton.setOnClickListener(clickListener);
        d = theme.createDrawableFromResource(R.drawable.gs_ic_cut,
                4);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        cutButton.setCompoundDrawables(d, null, null, null);
        cutButton.setTextColor(theme.getTextColor(8));
        cutButton.setBackgroundDrawable(createPressedBackground());
        if (typeface != null) {
            cutButton.setTypeface(typeface);
        }

        // Copy
        copyButton = (TextView) contentView.findViewById(R.id.text_copy);
        copyButton.setOnClickListener(clickListener);
        d = theme.createDrawableFromResource(R.drawable.gs_ic_copy,
                4);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        copyButton.setCompoundDrawables(d, null, null, null);
        copyButton.setTextColor(theme.getTextColor(8));
        copyButton.setBackgroundDrawable(createPressedBackground());
        if (typeface != null) {
            copyButton.setTypeface(typeface);
        }

        // Paste
        pasteButton = (TextView) contentView.findViewById(R.id.text_paste);
        pasteButton.setOnClickListener(clickListener);
        d = theme.createDrawableFromResource(R.drawable.gs_ic_paste,
                4);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        pasteButton.setCompoundDrawables(d, null, null, null);
        pasteButton.setTextColor(theme.getTextColor(8));
        pasteButton.setBackgroundDrawable(createPressedBackground());
        if (typeface != null) {
            pasteButton.setTypeface(typeface);
        }

        // Up / Down / Left / Right
        upButton = (ImageButton) contentView.findViewById(R.id.cursor_move_up);
        upButton.setOnClickListener(clickListener);
        upButton.setBackgroundDrawable(createPressedBackground());

        leftButton = (ImageButton) contentView.findViewById(R.id.cursor_move_left);
        leftButton.setOnClickListener(clickListener);
        leftButton.setBackgroundDrawable(createPressedBackground());

        rightButton = (ImageButton) contentView.findViewById(R.id.cursor_move_right);
        rightButton.setOnClickListener(clickListener);
        rightButton.setBackgroundDrawable(createPressedBackground());

        downButton = (ImageButton) contentView.findViewById(R.id.cursor_move_down);
        downButton.setOnClickListener(clickListener);
        downButton.setBackgroundDrawable(createPressedBackground());

        // Selection Mode Button
        modeButton = (Button) contentView.findViewById(R.id.text_is_selected);
        modeButton.setOnClickListener(clickListener);
        if (typeface != null) {
            modeButton.setTypeface(typeface);
        }

        // Initialize selection mode button style
        refreshStyles(false);

        // Initialize Top Divider
        topDivider = contentView.findViewById(R.id.text_horizontal_divider1);
        Drawable topDividerDrawable = theme
                .getTextOpHorizontalDivider();
        if (topDividerDrawable != null) {
            topDivider.setBackgroundDrawable(topDividerDrawable);
        }
        if (translucent != -1 && theme.isCustomSkin()) {
            topDivider.getBackground().setAlpha(translucent);
        }

        // Initialize Bottom Divider
        bottomDivider = contentView.findViewById(R.id.text_horizontal_divider2);
        Drawable bottomDividerDrawable = theme
                .getTextOpVerticalDivider();
        if (bottomDividerDrawable != null) {
            bottomDivider.setBackgroundDrawable(bottomDividerDrawable);
        }
        if (translucent != -1 && theme.isCustomSkin()) {
            bottomDivider.getBackground().setAlpha(translucent);
        }
    }

    // Presses left shift so that cursor moves extend the selection
    private void sendShiftKey() {
        if (inputConnection == null) {
            return;
        }
        final long when = SystemClock.uptimeMillis();
        inputConnection.sendKeyEvent(new KeyEvent(when, when, KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0,
                0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    private void deleteSelection() {
        // In the selected state, committing empty text replaces the selection with nothing.
        if (state == EditState.STATE_SELECTED) {
            if (inputConnection != null) {
                inputConnection.commitText("", 0);
            }
        } else {
            if (inputConnection != null) {
                // Otherwise one or two chars before the cursor are deleted. For text ending "ab",
                // the last two chars count as 2 code points, so length stays 1. If the last two
                // chars are one surrogate pair, the count is 1 and both go, so no lone surrogate
                // is left. With fewer than two chars available, length stays 1.
                CharSequence cs = inputConnection.getTextBeforeCursor(2, 0);
                int length = 1;
                // Remove both chars of a surrogate pair
                if (cs != null && cs.length() > 1 && Character.codePointCount(cs, 0, 2) == 1) {
                    length = 2;
                }
                inputConnection.deleteSurroundingText(length, 0);
            }
        }
        // Deleting always ends selection mode, whichever branch ran.
        resetToIdle();
    }

    private void resetToIdle() {
        // When already idle this returns before clearing meta states. syncWithSelection therefore
        // clears shift itself for the no-selection case.
        if (state == EditState.STATE_IDLE) {
            return;
        }
        state = EditState.STATE_IDLE;
        // Idle and select-nothing both show select-all and hide cut. Only the selected state swaps
        // them.
        selectAllButton.setVisibility(View.VISIBLE);
        cutButton.setVisibility(View.GONE);
        refreshStyles(false);
        if (inputConnection != null) {
            inputConnection.clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON
                    | KeyEvent.META_SHIFT_RIGHT_ON);
        }
    }

    /**
     * Reached from idle or from selected. Each transition sends a fresh shift key-down.
     */
    private void enterSelectMode() {
        if (state == EditState.STATE_SELECT_NONE_TEXT) {
            return;
        }
        state = EditState.STATE_SELECT_NONE_TEXT;
        selectAllButton.setVisibility(View.VISIBLE);
        cutButton.setVisibility(View.GONE);
        refreshStyles(true);
        sendShiftKey();
    }

    /**
     * Hides select-all and shows cut, since there is now text to cut. Each entry from another
     * state also re-sends shift.
     */
    private void enterSelectedState() {
        if (state == EditState.STATE_SELECTED) return;
        state = EditState.STATE_SELECTED;
        selectAllButton.setVisibility(View.GONE);
        cutButton.setVisibility(View.VISIBLE);
        refreshStyles(true);
        sendShiftKey();
    }

    /**
     * The connection is reset before the null check, so passing null leaves both fields null. A
     * non-null service has its current connection fetched and the state synced to that editor's
     * selection.
     */
    public void setImeService(GuangSuImeService imeService) {
        this.imeService = imeService;
        inputConnection = null;
        if (imeService != null) {
            inputConnection = imeService.getCurrentInputConnection();
            syncWithSelection();
        }
    }

    @Override
    protected View createContentView() {
        // Inflating with a null root gives the layout no parent, so it can be attached by the
        // popup.
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.gs_selection_text_layout, null);
    }

    public void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    // Syncs the edit state with the current selection of the input connection
    public void syncWithSelection() {
        if (inputConnection == null) {
            resetToIdle();
            return;
        }
        CharSequence selection = inputConnection.getSelectedText(0);
        if (selection == null) {
            // Shift is cleared here in every state, including idle, where resetToIdle would return
            // without clearing it.
            inputConnection.clearMetaKeyStates(KeyEvent.META_SHIFT_ON
                    | KeyEvent.META_SHIFT_LEFT_ON
                    | KeyEvent.META_SHIFT_RIGHT_ON);
            resetToIdle();
        } else {
            // Any selection made outside the popup switches it to selected, with cut shown and
            // shift held.
            enterSelectedState();
        }
    }

    /**
     * STATE_IDLE has shift released. STATE_SELECT_NONE_TEXT has shift held but nothing selected
     * yet. STATE_SELECTED has a non-empty selection reported by the editor.
     */
    private enum EditState {
        STATE_IDLE,
        STATE_SELECT_NONE_TEXT,
        STATE_SELECTED
    }

}
