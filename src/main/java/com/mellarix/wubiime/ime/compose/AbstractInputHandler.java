/*
 * Gathers the shared settings, lexicon, size, skin and state-manager singletons, builds an
 * InputViewContainer and registers itself as that container's soft-keyboard and candidate-bar
 * listener. Subclasses supply the layout ids, scheme id, toggle states, status icon and delete
 * behaviour. Hardware key events pass through a fixed chain of popups before the input view gets
 * them. Soft key codes and candidate-bar actions 1 to 4 open popups, switch schemes or reset. Text
 * reaches the editor through the InputConnection, and resetToIdle clears composing state and
 * rebuilds toggle states through the subclass's createSkb.
 */
package com.mellarix.wubiime.ime.compose;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mellarix.framework.base.Loggable;
import com.mellarix.framework.utils.LogUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.imejni.LexiconApi;
import com.mellarix.imejni.LexiconOperation;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.BroadcastReceiver.ImeRecodDataReceiver;
import com.mellarix.wubiime.app.SettingActivity;
import com.mellarix.wubiime.ime.ImeDimensions;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.ImeStateManager;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.entity.WordGroup;
import com.mellarix.wubiime.ime.view.AdjustHeightPopup;
import com.mellarix.wubiime.ime.view.CandidateViewContainer;
import com.mellarix.wubiime.ime.view.SelectionPopup;
import com.mellarix.wubiime.ime.view.ImeOptionsPopup;
import com.mellarix.wubiime.ime.view.ImeSettingsPopup;
import com.mellarix.wubiime.ime.view.InputViewContainer;
import com.mellarix.wubiime.ime.view.ModeSwitchPopup;
import com.mellarix.wubiime.ime.view.PhrasePopup;
import com.mellarix.wubiime.ime.view.SkbViewContainer;
import com.mellarix.wubiime.ime.view.SymbolPanel;
import com.mellarix.wubiime.ime.view.ViewFontSizeDialog;
import com.mellarix.wubiime.ime.widget.AnchoredPopup;
import com.mellarix.wubiime.ime.widget.softkeyboardview.SoftKey;
import com.mellarix.wubiime.ime.widget.softkeyboardview.ToggleStates;

/**
 * 输入法状态抽象类
 */
public abstract class AbstractInputHandler
        extends Loggable
        implements SkbViewContainer.SkbViewListener, CandidateViewContainer.CandidateListener, ImeSettingsPopup.SettingsActionListener {
    protected Context context;
    /**
     * When ImeStateManager.getInstance() returns null the constructor stops early, leaving
     * inputView and emojiPairs null; that is why many methods below check inputView first.
     */
    protected ImeStateManager inputController;
    protected ImeSettings prefs;
    protected ImeDimensions dimensions;
    protected SkinManager displayConfig;
    protected LexiconApi lexicon;
    protected InputViewContainer inputView; //输入界面
    /**
     * onKeyClick tests this: when it is blank, a key's top label is committed directly; otherwise
     * the key goes to the subclass's onKeyRelease. resetToIdle sets it back to null.
     */
    protected String composingText;   //待输入字符
    protected String[] candidates; //候选列表
    protected String lastInput; //上次输入
    /**
     * Set by the subclass's initStatusIcon, which the base constructor calls.
     */
    protected int statusIconId;

    /**
     * Holds what the input view reports after setToggleState, not the object passed in.
     */
    protected ToggleStates toggleStates;
    /** Candidates of the handlers that keep them apart from {@link #candidates}. */
    protected String[] candidateWords;
    /**
     * A new panel is built on every showEmojiPopup; the old reference is dropped.
     */
    private SymbolPanel emojiPopup;
    private ImeSettingsPopup settingPopup;
    /**
     * Set true only when the settings popup is newly shown; cleared on dismiss, by actions 1 and
     * 2, and by a settings tap made while it is set.
     */
    private boolean settingPopupShown = false;
    /**
     * The ImeOptionsPopup opened by onOptionThree; built once and reused.
     */
    private ImeOptionsPopup symbolPopup;
    // 功能菜单
    private ViewFontSizeDialog menuPopup;
    // 快捷语输入popup
    private PhrasePopup phrasePopup;
    /**
     * The mode-switch and word popups are reused until a different anchor view is passed, then
     * rebuilt.
     */
    private ModeSwitchPopup modeSwitchPopup;
    private SelectionPopup wordPopup;
    /**
     * The height-adjust popup; it is first in the key-event chain, so it sees keys before every
     * other popup.
     */
    private AdjustHeightPopup floatPopup;
    /**
     * Read in pairs: an even index holds an emoji to match, and the next index holds the text
     * appended to it by commitText.
     */
    private String[] emojiPairs;
    /**
     * One Toast is reused, so a new message replaces the text of the current one instead of
     * queuing another.
     */
    private Toast toast;
    protected State state; //输入法状态
    //enter键是否保持默认图标
    private boolean enterKeyDefault;

    /**
     * Builds the toggle states for the given editor; resetToIdle calls it with the current
     * EditorInfo, which may be null.
     */
    protected abstract ToggleStates createSkb(EditorInfo editorInfo);

    public AbstractInputHandler(Context context) {
        this.context = context;
        candidates = null;
        state = State.STATE_IDLE;
        // May be null; queryLexicon returns null in that case.
        lexicon = LexiconOperation.peekInstance();
        prefs = ImeSettings.getInstance(this.context);
        dimensions = ImeDimensions.getInstance(this.context);
        displayConfig = SkinManager.getInstance(this.context);
        inputController = ImeStateManager.getInstance();
        if (inputController == null) {
            return;
        }
        // commitText iterates this array, so it must be loaded before any text is committed.
        emojiPairs = this.context.getResources().getStringArray(R.array.sybolkinds_twin);
        inputView = new InputViewContainer(this.context);
        inputView.setCandidateContainerListener(this);
        inputView.setSkbContainerListener(this);
        // The secondary key value always comes from the subclass. The primary one is applied only
        // when getBottomLayoutId is overridden, because -1 means no value.
        inputView.setMainKeyboardLayout(getMainLayoutId());
        if (getBottomLayoutId() != -1) {
            inputView.setBottomKeyboardLayout(getBottomLayoutId());
        }
        // Runs inside the base constructor, before the subclass's field initializers and
        // constructor body, so an override cannot rely on the subclass's own fields.
        initStatusIcon();
    }

    /**
     * Each open popup is offered the event in a fixed order and the first to consume it wins:
     * height adjust, menu, options, mode switch, word, settings, emoji, phrase, then the input
     * view. Returns false when nothing consumes it, including when inputView is null.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (floatPopup != null && floatPopup.onKeyDown(keyCode, keyEvent)) {
            return true;
        }
        if (menuPopup != null && menuPopup.onKeyDown(keyCode, keyEvent)) {
            return true;
        }
        if (symbolPopup != null && symbolPopup.onKeyDown(keyCode, keyEvent)) {
            return true;
        }
        if (modeSwitchPopup != null && modeSwitchPopup.onKeyDown(keyCode, keyEvent)) {
            return true;
        }
        if (wordPopup != null && wordPopup.onKeyDown(keyCode, keyEvent)) {
            return true;
        }
        if (settingPopup != null && settingPopup.onKeyDown(keyCode, keyEvent)) {
            return true;
        }
        if (emojiPopup != null && emojiPopup.onKeyDown(keyCode, keyEvent)) {
            return true;
        }
        if (phrasePopup != null && phrasePopup.onKeyDown(keyCode, keyEvent)) {
            return true;
        }
        return inputView != null && inputView.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Uses the same order as onKeyDown, so the receiver that handled a key's down event is asked
     * about its up event first.
     */
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        if (floatPopup != null && floatPopup.onKeyUp(keyCode, keyEvent)) {
            return true;
        }
        if (menuPopup != null && menuPopup.onKeyUp(keyCode, keyEvent)) {
            return true;
        }
        if (symbolPopup != null && symbolPopup.onKeyUp(keyCode, keyEvent)) {
            return true;
        }
        if (modeSwitchPopup != null && modeSwitchPopup.onKeyUp(keyCode, keyEvent)) {
            return true;
        }
        if (wordPopup != null && wordPopup.onKeyUp(keyCode, keyEvent)) {
            return true;
        }
        if (settingPopup != null && settingPopup.onKeyUp(keyCode, keyEvent)) {
            return true;
        }
        if (emojiPopup != null && emojiPopup.onKeyUp(keyCode, keyEvent)) {
            return true;
        }
        if (phrasePopup != null && phrasePopup.onKeyUp(keyCode, keyEvent)) {
            return true;
        }
        return inputView != null && inputView.onKeyUp(keyCode, keyEvent);
    }

    /**
     * 在词库中查询候选字词
     */
    protected String queryLexicon(String spell, String[] comps, String defaultChoice) {
        // A null lexicon or spell gives null. When selectCand succeeds the method also returns
        // null, so a non-null result only ever comes from the getCandPinYin fallback after
        // selectCand fails.
        if (null == lexicon) return null;
        if (null == spell) return null;
        if (!lexicon.selectCand(spell, comps, defaultChoice)) {
            return lexicon.getCandPinYin(spell);
        }
        return null;
    }

    @Override
    public void onBack() {
        // Hides the input window, then broadcasts ACTION_RECORD_IME with the extra "IME" set to
        // -2.
        inputController.getService().requestHideSelf(0);
        Intent intent = new Intent(ImeRecodDataReceiver.ACTION_RECORD_IME);
        intent.putExtra("IME", -2);
        context.sendBroadcast(intent);
    }
    @Override
    public void onActionClick(int actionId, View anchor, CandidateViewContainer container) {
        // Tapping action 3 while the emoji panel is open only closes the panel, so the button
        // toggles it.
        if (actionId == 3) {
            if (emojiPopup != null && emojiPopup.isShowing()) {
                dismissEmojiPopup();
                return;
            }
        }
        // Any other action closes an open emoji panel first and then carries on.
        if (emojiPopup != null && emojiPopup.isShowing()) {
            dismissEmojiPopup();
        }
        //点击设置以外的按钮时如果输入法设置窗口打开，则直接关闭输入法设置
        if (actionId != 4) {
            if (settingPopup != null && settingPopup.isShowing()) {
                dismissSettingPopup();
                return;
            }
        }
        switch (actionId) {
            case 1: {
                // Clearing the flag here means the next settings tap opens the popup instead of
                // only resetting the flag.
                settingPopupShown = false;
                showModeSwitchPopup(0, anchor, container);
                break;
            }
            case 2: {
                settingPopupShown = false;
                showWordPopup(0, anchor, container);
                break;
            }
            case 3: {
                showEmojiPopup(anchor, container);
                break;
            }
            // Trace: a settings tap shows the popup and sets the flag; the following settings tap
            // only clears the flag, and the tap after that shows it again.
            case 4: {
                //设置窗口已显示过时，本次点击只复位标记
                if (settingPopupShown) {
                    settingPopupShown = false;
                } else {
                    showSettingPopup(anchor, container);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyLongPress(SoftKey softKey, int longPressRepeatTime) {
        // Forwards to onSoftKeyDown, so a subclass that calls super gets true whenever the base
        // recognised the key code.
        return onSoftKeyDown(softKey, longPressRepeatTime);
    }

    /**
     * The tap handler: the keyboard reports a tap as a long press with repeat time 0.
     */
    public boolean onSoftKeyDown(SoftKey softKey, int longPressRepeatTime) {
        if (softKey == null) {
            return true;
        }
        logDebug("onProcessSoftKey: key label = " + softKey.getLabel() + ", code = " + softKey.getCode() + ", longPressRepeatTime = " + longPressRepeatTime);
        // A code-0 key held down with a repeat time above 0 matches no branch and returns false,
        // so long-press repeats of label keys commit nothing here.
        if (softKey.getCode() == 0 && longPressRepeatTime == 0) {
            handleLabelKey(softKey);
        } else if (softKey.getCode() == -1) {
            // Phrase group 2 is used only for these two scheme modes, which onModeSelected also
            // handles; every other mode uses group 0.
            if (getSchemeId() != 301989888
                    && getSchemeId() != 318767104) {
                showPhrasePopup(0, 0);
            } else {
                showPhrasePopup(2, 0);
            }
        } else if (softKey.getCode() == -14) {
            showPhrasePopup(3, 0);
        } else if (softKey.getCode() == -2) {
            // 838860800 is the scheme id that CandidateListHandler returns from getSchemeId.
            switchScheme(838860800);
        } else if (softKey.getCode() == -3) {
            EditorInfo editorInfo = inputController.getEditorInfo();
            if (null != editorInfo) {
                int inputClass = editorInfo.inputType & InputType.TYPE_MASK_CLASS;
                // Number, phone and datetime fields are left untouched. With no EditorInfo nothing
                // happens either, yet the method still returns true.
                if (inputClass != InputType.TYPE_CLASS_NUMBER && inputClass != InputType.TYPE_CLASS_PHONE
                        && inputClass != InputType.TYPE_CLASS_DATETIME) {
                    resetAll();
                    inputController.currentHandler();
                }
            }
        } else if (softKey.getCode() == -4) {
            toggleLanguage();
        }else if (softKey.getCode() == -13) {
            resetToIdle();
        } else {
            // Unrecognised codes return false so that a subclass can handle them after calling
            // super.
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyClick(SoftKey softKey) {
        if (softKey == null) {
            return true;
        }
        logDebug("onProcessSoftKeyLongTimePress: code = " + softKey.getCode() + ", TopLabel = " + softKey.getTopLabel() + ", Label = " + softKey.getLabel());
        // Returns true in both branches, including for a null key.
        if (StringUtils.isBlank(composingText)) {
            commitAndReset(softKey.getTopLabel(), softKey);
        } else {
            onKeyRelease(softKey);
        }
        return true;
    }

    @Override
    public void onOptionOne() {
        showMenuPopup();
    }

    @Override
    public void onOptionTwo() {
        showFloatPopup();
    }

    @Override
    public void onOptionThree() {
        showSymbolPopup();
    }

    @Override
    public void onCloudInput(WordGroup group) {

    }

    /**
     * Also read by toggleLanguage through its upper four bits, by the mode-switch popup to mark
     * the current selection, and by onSoftKeyDown to pick the phrase group.
     */
    public abstract int getSchemeId();

    public int getStatusIconId() {
        return statusIconId;
    }

    /**
     * -1 is the "not set" value that makes the constructor skip setBottomKeyboardLayout.
     */
    protected int getBottomLayoutId() {
        return -1;
    }

    protected abstract int getMainLayoutId();

    protected abstract void handleDelete();

    protected abstract void initStatusIcon();

    public InputViewContainer getInputView(){
        return inputView;
    }

    /**
     * enter键是否保持默认图标
     */
    protected boolean isEnterKeyDefault() {
        return enterKeyDefault;
    }

    /**
     * 设置键盘切换状态，用于返回或者其他按键图标的切换
     * @param adjust
     */
    protected void setToggleState(ToggleStates adjust) {
        // Does nothing without a view. The stored states are read back from the container after
        // they are applied.
        if (null == inputView) return;
        inputView.setSkbContainerSkbToggleStates(adjust);
        toggleStates = inputView.getSkbContainerSkbCurrentToggleStates();
    }

    /**
     * enter键的设置，根据输入源的设置而切换
     * @param softKeyboard
     * @param editorInfo
     */
    protected void applyEditorAction(ToggleStates softKeyboard, EditorInfo editorInfo) {
        // The flag is set to true first, so every early return leaves the enter key with its
        // default icon.
        enterKeyDefault = true;
        if (softKeyboard == null) return;
        if (editorInfo == null) return;

        // The current state is published to the state manager before the icon is chosen.
        inputController.setState(state);
        // When IME_FLAG_NO_ENTER_ACTION is set, the masked value matches none of the action cases,
        // so the default branch keeps the default icon. For example, imeOptions of
        // IME_ACTION_SEARCH alone adds the search toggle and clears enterKeyDefault.
        int imeAction = (editorInfo.imeOptions & (EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_MASK_ACTION));
        // While composing or predicting, the enter key keeps its default icon.
        if (state == State.STATE_INPUT || state == State.STATE_PREDICT) {
            return;
        } else {
            switch (imeAction) {
                case EditorInfo.IME_ACTION_GO:
                    softKeyboard.addToggleStateId(R.string.skb_toggle_enter_go);
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    //多行输入框保持默认
                    if ((editorInfo.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
                        return;
                    }
                    softKeyboard.addToggleStateId(R.string.skb_toggle_enter_next);
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    softKeyboard.addToggleStateId(R.string.skb_toggle_enter_search);
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    softKeyboard.addToggleStateId(R.string.skb_toggle_enter_send);
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    softKeyboard.addToggleStateId(R.string.skb_toggle_enter_done);
                    break;
                default:
                    //保持默认
                    return;
            }
            // Reached only after a toggle id has been added.
            enterKeyDefault = false;
        }
    }

    protected void setComposing(CharSequence text, int newCursorPosition) {
        // Uses the connection without a null check, so callers need an active input connection.
        InputConnection connection = inputController.getInputConnection();
        connection.setComposingText(text, newCursorPosition);
    }

    /**
     * Forwards to setComposing; subclasses can override it to change what is shown.
     */
    protected void showComposingHint(String text, int newCursorPosition) {
        setComposing(text, newCursorPosition);
    }

    /**
     * Hook for handlers that redraw their own state; nothing to do here.
     */
    public void refresh() {
    }

    /**
     * Commits, then returns to idle through resetToIdle. softKey does not affect the result.
     */
    protected void commitAndReset(String text, SoftKey softKey) {
        commitText(text);
        resetToIdle();
    }

    /**
     * 向编辑框提交字符
     */
    protected void commitChar(char unicode) {
        // Goes through the service's sendKeyChar instead of commitText; CandidateListHandler uses
        // this path for the enter key.
        inputController.getService().sendKeyChar(unicode);
    }

    public void showPhrasePopup(int value, long delay) {
        if (inputView == null) {
            return;
        }
        // A new popup is built on every call and measured to the input view's width and its height
        // minus the spell-popup background height.
        phrasePopup = new PhrasePopup(context, inputView, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        phrasePopup.measureContent(inputView.getWidth(),
                inputView.getHeight() - displayConfig.getSpellPopBgHeight());
        phrasePopup.setListener(popupListener);
        phrasePopup.selectGroup(value);
        phrasePopup.collapse();
        // The popup sits at x 0, directly below the spell-popup background.
        int[] location = {0, 0 + displayConfig.getSpellPopBgHeight()};
        if (!phrasePopup.isShowing()) {
            phrasePopup.showAtLocationDelayed(delay, location);
        } else {
            phrasePopup.updatePositionDelayed(delay, location, -1, -1);
        }
    }

    private PhrasePopup.OnWordSelectedListener popupListener = new PhrasePopup.OnWordSelectedListener() {
        @Override
        public void onTextSelected(String value) {
            // A chosen phrase is committed and the handler returns to idle.
            commitAndReset(value, null);
        }

        @Override
        public void onClearRequested() {
            // A clear request runs the subclass's own delete behaviour.
            handleDelete();
        }
    };

    private SymbolPanel.OnSymbolListener emojiListener = new SymbolPanel.OnSymbolListener() {
        @Override
        public void onSymbolSelected(int emojiResId, int unicode /*Unicode 编码 ，例如：😊=128522*/, String unicode2Chars) {
            logDebug("onSelectedEmoji: iconResid = " + emojiResId + ", iconEncode = " + unicode + ", iconString = " + unicode2Chars);
            // Character.toChars turns code points above 0xFFFF into a surrogate pair; for example
            // 128522 yields a two-char string. The string argument is only logged.
            String emoji = String.valueOf(Character.toChars(unicode));
            commitText(emoji);
        }

        @Override
        public void onTap() {
            // A tap on the panel deletes one character before the cursor.
            deleteBeforeCursor();
        }
    };

    /**
     * 向编辑框提交文字，情景表情会补全后缀并把光标左移
     * @param emoji
     */
    protected void commitText(String emoji) {
        // Null or empty text is ignored.
        if (emoji == null || emoji.length() <= 0) {
            return;
        }
        boolean isEmojiSales = false;
        for (int i = 0; i < emojiPairs.length; i++) {
            // Only even indices are matched. A match at index i appends emojiPairs[i + 1], so the
            // array needs an even length for the last emoji to have a suffix.
            if ((i % 2 == 0) && emojiPairs[i].equals(emoji)) {
                isEmojiSales = true;
                //拼接Emoji的情景表情。
                emoji = emoji + emojiPairs[i + 1];
                break;
            }
        }
        // A cursor position of 1 places the cursor after the committed text.
        inputController.getInputConnection().commitText(emoji, 1);
        //如果是情景表情，调整光标的位置。
        if (isEmojiSales && inputController != null) {
            InputMethodService mInputService = inputController.getService();
            if (mInputService != null) {
                // For a matched pair, a single DPAD_LEFT moves the cursor back one position from
                // the end of the combined text.
                mInputService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
            }
        }
    }

    /**
     * 删除光标前的一个字符（代理对按一个字符处理），有选中文本时删除选中文本
     */
    protected void deleteBeforeCursor() {
        if (inputController == null) {
            return;
        }
        InputConnection connection = inputController.getInputConnection();
        if (connection == null) {
            return;
        }
        // Any selected text is replaced with an empty commit instead of deleting around the
        // cursor.
        if (connection.getSelectedText(0) != null) {
            connection.commitText("", 0);
        } else {
            boolean doubbleBack = false;
            CharSequence cs = connection.getTextBeforeCursor(2, 0);
            // codePointCount over the two chars before the cursor is 1 only for a surrogate pair.
            // For example, "a😊" gives 1 and deletes 2 chars, while "ab" gives 2 and deletes 1.
            if (cs != null && cs.length() > 1 && (Character.codePointCount(cs, 0, 2) == 1)) {
                doubbleBack = true;
            }
            connection.deleteSurroundingText(doubbleBack ? 2 : 1, 0);
        }
    }

    protected void showToast(String value) {
        if (toast == null) {
            toast = Toast.makeText(context, value, Toast.LENGTH_SHORT);
        } else {
            toast.setText(value);
        }
        toast.show();
    }

    private void handleLabelKey(SoftKey softKey) {
        // Commits the key's label and returns to idle; keys with any other code are ignored.
        if (softKey != null && softKey.getCode() == 0) {
            commitAndReset(softKey.getLabel(), softKey);
        }
    }

    private void dismissSettingPopup() {
        if (settingPopup == null) {
            return;
        }
        // Unlike the other dismiss methods, this one also drops the instance and clears
        // settingPopupShown.
        settingPopupShown = false;
        settingPopup.dismiss(0);
        settingPopup = null;
    }

    private void dismissFloatPopup() {
        if (floatPopup == null) {
            return;
        }
        floatPopup.dismiss(0);
    }

    private void dismissWordPopup() {
        if (wordPopup == null) {
            return;
        }
        wordPopup.dismiss(0);
    }

    private void dismissModeSwitchPopup() {
        if (modeSwitchPopup == null) {
            return;
        }
        modeSwitchPopup.dismiss(0);
    }

    private void dismissMenuPopup() {
        if (menuPopup == null) {
            return;
        }
        menuPopup.dismiss(0);
    }

    private void dismissSymbolPopup() {
        if (symbolPopup == null) {
            return;
        }
        symbolPopup.dismiss(0);
    }

    private void dismissEmojiPopup() {
        if (emojiPopup == null) {
            return;
        }
        emojiPopup.dismiss(0);
    }

    private void dismissPhrasePopup() {
        if (phrasePopup == null) {
            return;
        }
        phrasePopup.dismiss(0);
    }

    /**
     * Returns false and changes nothing when already idle. Otherwise it resets the view, clears
     * composing text, last input and candidates, and rebuilds toggle states for the current
     * editor.
     */
    public boolean resetToIdle() {
        if (state == State.STATE_IDLE) {
            return false;
        }
        inputView.reset();
        state = State.STATE_IDLE;
        composingText = null;
        lastInput = null;
        candidates = null;
        setToggleState(createSkb(inputController.getEditorInfo()));
        return true;
    }

    public void resetAll() {
        // Popups are closed and the view is reset even when already idle, which resetToIdle alone
        // would skip.
        dismissAllPopups();
        if (null != inputView) {
            inputView.reset();
        }
        resetToIdle();
    }

    /**
     * 输入法状态----空闲，输入，预测和补充
     */
    public enum State {
        STATE_IDLE,
        STATE_INPUT,
        STATE_PREDICT,
        STATE_APP_COMPLETION
    }

    private void showModeSwitchPopup(long delay, View anchor, CandidateViewContainer container) {
        // The popup is built lazily and rebuilt when a different anchor is passed, so it is always
        // positioned against the view that was tapped.
        if (modeSwitchPopup == null) {
            modeSwitchPopup = new ModeSwitchPopup(context, anchor, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        }
        if (anchor != modeSwitchPopup.getAnchor()) {
            dismissModeSwitchPopup();
            modeSwitchPopup = new ModeSwitchPopup(context, anchor, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        }
        // Marks the current scheme in the list, and the chosen mode is passed to onModeSelected.
        modeSwitchPopup.refreshSelection(getSchemeId());
        modeSwitchPopup.setResultListener(new ModeSwitchPopup.ResultListener() {
            @Override
            public void onResult(int mode) {
                onModeSelected(mode);
            }
        });
        positionPopup(delay, modeSwitchPopup, container);
    }

    private void positionPopup(long delay, AnchoredPopup popup, CandidateViewContainer container) {
        if (popup == null) {
            return;
        }
        // Every popup positioned here gets the mode-switch icon, including the word popup.
        popup.setIcon(displayConfig.createDrawableFromResource(R.drawable.ic_mode_switch, 7));
        popup.measureContent(dimensions.getScreenWidth(), dimensions.getScaledKeyboardHeight());

        final View anchor = popup.getAnchor();
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        int[] popupLocation = new int[2];

        int[] candidateViewLocation = new int[2];
        container.getLocationOnScreen(candidateViewLocation);

        // Centres the popup on the anchor. For example, an anchor 100 wide and a popup 300 wide
        // give x = -100.
        popupLocation[0] = (anchor.getWidth() - popup.getWidth()) / 2;
        // The popup starts below the candidate bar and covers the keyboard, as the emoji and
        // settings panels do. For example, a container 120 tall with the anchor 10 below its top
        // gives y = 110.
        popupLocation[1] = container.getHeight() - (anchorLocation[1] - candidateViewLocation[1]);
        // A negative offset is kept only while the popup stays on screen. For example, with the
        // anchor at screen x 50, -100 < -50, so x becomes -50 and the popup's left edge meets the
        // screen edge.
        if (popupLocation[0] < 0
                && (popupLocation[0] < -anchorLocation[0]
                || anchorLocation[0] + popupLocation[0] + popup.getWidth() > dimensions.getScreenWidth())) {
            popupLocation[0] = -anchorLocation[0];
        }

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the anchor's background when the popup closes.
                anchor.setBackgroundDrawable(null);
            }
        });

        int skinType = displayConfig.getSkinType();
        // The skin type is applied as icon alpha only for custom skins and only when it is not -1.
        if (skinType != -1) {
            if (displayConfig.isCustomSkin()) {
                popup.setIconAlpha(skinType);
            }
        }
        popup.showAtLocationDelayed(delay, popupLocation);
    }

    private void onModeSelected(int mode) {
        // Selecting the current scheme does nothing.
        if (mode == getSchemeId()) return;
        if (null != dimensions) {
            // For these four modes the keyboard choice ("9" or "26") is saved as the portrait
            // setting when isTallScreen is true and as the landscape setting otherwise. Other
            // modes switch without saving anything.
            if (mode == 570425344) {
                if (dimensions.isTallScreen()) {
                    SettingActivity.setChinesePortraitKeyboard(context, "9");
                } else {
                    SettingActivity.setChineseLandscapeKeyboard(context, "9");
                }
            } else if (mode == 587202560) {
                if (dimensions.isTallScreen()) {
                    SettingActivity.setChinesePortraitKeyboard(context, "26");
                } else {
                    SettingActivity.setChineseLandscapeKeyboard(context, "26");
                }
            } else if (mode == 301989888) {
                if (dimensions.isTallScreen()) {
                    SettingActivity.setEnglishPortraitKeyboard(context, "9");
                } else {
                    SettingActivity.setEnglishLandscapeKeyboard(context, "9");
                }
            } else if (mode == 318767104) {
                if (dimensions.isTallScreen()) {
                    SettingActivity.setEnglishPortraitKeyboard(context, "26");
                } else {
                    SettingActivity.setEnglishLandscapeKeyboard(context, "26");
                }
            }
        }
        switchScheme(mode);
    }

    private void switchScheme(int mode) {
        // Everything is reset before the state manager switches, so no popup or composing text
        // carries over to the new scheme.
        resetAll();
        inputController.switchScheme(mode);
    }

    private void toggleLanguage() {
        // Only the upper four bits of the scheme id are compared.
        int nowMode = getSchemeId() & 0xf0000000;
        int changeMode;
        // Only these two values toggle, each to a fixed target; for example, top bits 268435456
        // switch to 553648128. Any other scheme returns without change.
        if (nowMode == 268435456 || nowMode == 536870912) {
            if (nowMode == 268435456) {
                changeMode = 553648128;
            } else {
                changeMode = 285212672;
            }
        } else {
            return;
        }
        switchScheme(changeMode);
    }

    private void showEmojiPopup(View anchor, CandidateViewContainer container) {
        if (inputView == null) {
            return;
        }
        if (emojiPopup != null) {
            emojiPopup = null;
        }
        emojiPopup = new SymbolPanel(context, anchor, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        emojiPopup.measureContent(dimensions.getScreenWidth(), dimensions.getScaledKeyboardHeight());
        emojiPopup.setSymbolListener(emojiListener);

        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        LogUtils.logInfoMessage("--", "showEmojiPopupWindow==" + anchorLocation[1]);
        int[] candidateViewLocation = new int[2];
        container.getLocationOnScreen(candidateViewLocation);
        int[] popupLocation = new int[2];
        // Starts at x 0 across the full screen width; the vertical offset matches positionPopup.
        popupLocation[0] = 0;
        // As in positionPopup, the offset is positive. For example, a container 120 tall
        // with the anchor 10 below its top gives y = 110.
        popupLocation[1] = container.getHeight()
                - (anchorLocation[1] - candidateViewLocation[1]);
        if (!emojiPopup.isShowing()) {
            emojiPopup.showAtLocationDelayed(0, popupLocation);
        } else {
            emojiPopup.updatePositionDelayed(0, popupLocation, -1, -1);
        }
    }

    /**
     * 显示编辑菜单弹窗
     */
    private void showWordPopup(long delay, View anchor, CandidateViewContainer container) {
        if (wordPopup == null) {
            wordPopup = new SelectionPopup(context, anchor, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        }
        if (anchor != wordPopup.getAnchor()) {
            dismissWordPopup();
            wordPopup = new SelectionPopup(context, anchor, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        }
        // The service is handed over on every show, not only when the popup is created.
        wordPopup.setImeService(inputController.getService());
        positionPopup(delay, wordPopup, container);
    }

    private void showSettingPopup(View anchor, CandidateViewContainer container) {
        if (inputView == null) {
            return;
        }
        if (settingPopup != null) {
            settingPopup = null;
        }
        // A new popup is built on each show, measured to the screen width and the scaled keyboard
        // height, with this handler as its action listener.
        settingPopup = new ImeSettingsPopup(context, anchor, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        settingPopup.measureContent(dimensions.getScreenWidth(), dimensions.getScaledKeyboardHeight());
        settingPopup.setListener(this);

        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        LogUtils.logInfoMessage("--", "showSettingPopupWindow==" + anchorLocation[1]);
        int[] candidateViewLocation = new int[2];
        container.getLocationOnScreen(candidateViewLocation);
        int[] popupLocation = new int[2];
        popupLocation[0] = 0;
        popupLocation[1] = container.getHeight()
                - (anchorLocation[1] - candidateViewLocation[1]);
        if (!settingPopup.isShowing()) {
            // The flag is set only on a fresh show, which makes the next settings tap just clear
            // it.
            settingPopupShown = true;
            settingPopup.showAtLocationDelayed(1, popupLocation);
        } else {
            settingPopup.updatePositionDelayed(0, popupLocation, -1, -1);
        }
    }

    private void showMenuPopup() {
        if (inputView == null) {
            return;
        }
        if (menuPopup == null) {
            // Created and measured once, using AT_MOST against the input view's size.
            menuPopup = new ViewFontSizeDialog(context, inputView, View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
            menuPopup.measureContent(inputView.getWidth(), inputView.getHeight());
        }
        menuPopup.reloadFontSize();
        // An open menu is closed and shown again centred, after its font size is reloaded.
        if (menuPopup.isShowing()) {
            dismissMenuPopup();
        }
        menuPopup.showCenteredNow();
    }

    private void showSymbolPopup() {
        if (inputView == null) {
            return;
        }
        if (symbolPopup == null) {
            symbolPopup = new ImeOptionsPopup(context, inputView, View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
            symbolPopup.measureContent(inputView.getWidth(), inputView.getHeight());
        }
        // Settings are reloaded on every show, and an open popup is closed and reshown.
        symbolPopup.loadSettings();
        if (symbolPopup.isShowing()) {
            dismissSymbolPopup();
        }
        symbolPopup.showCenteredNow();
    }

    private void showFloatPopup() {
        if (inputView == null) {
            return;
        }
        if (floatPopup == null) {
            floatPopup = new AdjustHeightPopup(context, inputView, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            floatPopup.measureContent(inputView.getWidth(), dimensions.getVisibleHeight());
        }
        // The adjustable range runs from the candidate-bar base height plus the base keyboard
        // height, through the current input-view height, up to the maximum panel height.
        int minHeight = displayConfig.getCandidateBgBaseHeight() + dimensions.getBaseKeyboardHeight();
        floatPopup.setAdjustBounds(minHeight, inputView.getHeight(), dimensions.getMaxPanelHeight(), dimensions.getPaddingDimen());
        int[] location = new int[2];
        location[0] = 0;
        location[1] = 0;
        if (!floatPopup.isShowing()) {
            floatPopup.showAtLocationDelayed(0, location);
        } else {
            floatPopup.updatePositionDelayed(0, location, -1, -1);
        }
    }

    private void dismissAllPopups() {
        // Only the settings popup is released here; the others are kept for reuse.
        dismissModeSwitchPopup();
        dismissWordPopup();
        dismissSettingPopup();
        dismissPhrasePopup();
        dismissMenuPopup();
        dismissEmojiPopup();
        dismissFloatPopup();
        dismissSymbolPopup();
    }

}
