/*
 * Handles English letter input for a soft keyboard, either typing characters straight into the
 * editor or, when the dictionary flag is on, building a composing string that is looked up in the
 * lexicon and shown as candidates. Soft key presses enter through onSoftKeyDown, which sends
 * key-code keys to handleLetterKey and the rest to handleDotKey. With the dictionary on, letters
 * go through appendInput, which pushes an InputSpell snapshot onto entryStack and re-queries
 * through queryComposing. Committing text hands it to updatePredictions, which either moves to the
 * predict state with follow-up candidates or falls back to idle. The dictionary and case flags are
 * saved in SundriesSettings and read by createSkb every time the toggle state is rebuilt.
 */
package com.mellarix.wubiime.ime.compose;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.account.SundriesSettings;
import com.mellarix.wubiime.ime.entity.InputSpell;
import com.mellarix.wubiime.ime.widget.softkeyboardview.SoftKey;
import com.mellarix.wubiime.ime.widget.softkeyboardview.ToggleStates;

import java.util.Stack;

public class WubiInputState extends AbstractInputHandler {

    /**
     * predictEnabled decides whether letters are composed and looked up or committed directly;
     * fullWidthEnabled drives setUpperCase on every keyboard built here, so it decides whether
     * typed letters come out upper case.
     */
    private boolean predictEnabled, fullWidthEnabled;
    /**
     * Used only when the association mode is 0, where it makes updatePredictions show predictions
     * on alternate calls.
     */
    private boolean predictToggled;
    /**
     * One InputSpell per composing step; the top entry holds the current selected candidate plus
     * remaining input, and its combined length caps further typing at 40.
     */
    private Stack<InputSpell> entryStack;
    private Stack<String> inputStack;

    public WubiInputState(Context context) {
        super(context);
        init();
    }

    /**
     * Returns null for a null or empty stack, so callers treat "no entry" as a composing length of
     * zero.
     */
    private InputSpell topEntry() {
        Stack<InputSpell> stack = this.entryStack;
        if (stack != null && stack.size() > 0) {
            return this.entryStack.lastElement();
        }
        return null;
    }

    /**
     * The stacks are created first because resetToIdle and the keyboard builders rely on them
     * being non-null.
     */
    private void init() {
        entryStack = new Stack<>();
        inputStack = new Stack<>();
        SundriesSettings sundriesSettings = SundriesSettings.getInstance(this.context);
        // get input type; the dictionary stays off for password fields
        int inputType = this.inputController.getEditorInfo().inputType & InputType.TYPE_MASK_VARIATION;
        this.predictEnabled = (inputType != InputType.TYPE_TEXT_VARIATION_PASSWORD &&
                inputType != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) && sundriesSettings.isEnglishIsUseDict();
        this.fullWidthEnabled = sundriesSettings.isEnglishIsUpper();
        if (lexicon != null) lexicon.setInputMethod(5);
        // createSkb reads predictEnabled and fullWidthEnabled, so both flags must be set above
        // before this call.
        ToggleStates softKeyboard = createSkb(this.inputController.getEditorInfo());
        this.inputView.setSkbContainerType(1);
        setToggleState(softKeyboard);
        if (displayConfig != null)
            this.inputView.setSkbContainerLanguageKeyIcon(displayConfig.getSwitchKeyIcon());
    }

    /**
     * Unlike createSkb, the builder used here flips fullWidthEnabled and saves it before building.
     */
    private void toggleWidth() {
        ToggleStates softKeyboard = createWidthToggleKeyboard(this.inputController.getEditorInfo());
        setToggleState(softKeyboard);
    }

    /**
     * Queries the candidates for the composing text and shows them.
     */
    private void queryComposing() {
        // A missing lexicon or empty composing text leaves nothing to look up, so the handler
        // drops back to idle instead of querying.
        if (lexicon == null || this.composingText == null || this.composingText
                .length() <= 0) {
            resetToIdle();
        } else {
            // The lookup is done in lower case and applyComposingCase then copies the typed
            // capitals back onto the results.
            this.candidates = this.lexicon.queryNormal(this.composingText
                    .toLowerCase());
            applyComposingCase();
            this.lastInput = this.composingText;
            this.inputView.showCandidates(this.lastInput, this.candidates, true, -1, false);
            // The keyboard toggle state is rebuilt only on the transition into the input state;
            // while already composing, only the candidate list is refreshed.
            if (this.state != State.STATE_INPUT) {
                this.state = State.STATE_INPUT;
                ToggleStates softKeyboard = createSkb(this.inputController.getEditorInfo());
                setToggleState(softKeyboard);
                return;
            }
        }
    }

    /**
     * Applies the letter case of the composing text to the candidates.
     */
    private void applyComposingCase() {
        // Each candidate character is upper-cased where the composing character at the same index
        // is upper case; characters past the composing length stay as they are. Example: composing
        // "Hel" and candidate "hello" give "Hello".
        for (int i = 0; i < this.candidates.length; i++) {
            char[] candidateChars = this.candidates[i].toCharArray();
            StringBuffer candidateBuffer = new StringBuffer();
            for (int j = 0; j < candidateChars.length; j++) {
                candidateBuffer
                        .append(j < this.composingText.length() ? Character
                                .isUpperCase(this.composingText.charAt(j)) ? Character
                                .toUpperCase(candidateChars[j])
                                : candidateChars[j]
                                : candidateChars[j]);
            }
            this.candidates[i] = candidateBuffer.toString();
        }
    }

    /**
     * Records a snapshot and immediately re-runs the lookup, so every push refreshes the
     * candidates shown.
     */
    private void pushEntry(String selectedCandidate,
                                String selectedRemainInputString, String inputString,
                                int dispFirstIndex) {
        InputSpell entry = new InputSpell();
        entry.setSelectedCandidate(selectedCandidate);
        entry.setRemainInputString(selectedRemainInputString);
        entry.setInputString(inputString);
        entry.setDispFirstIndex(dispFirstIndex);
        this.entryStack.push(entry);
        this.queryComposing();
    }


    /**
     * create keyboard with toggled dictionary status
     *
     * @return keyboard with toggled dictionary status
     */
    private ToggleStates createAlternateKeyboard(EditorInfo inputController) {
        // Same layout as createSkb, except that the dictionary flag is flipped and saved, so each
        // call inverts the dictionary state.
        ToggleStates softKeyboard = new ToggleStates(this.context);
        softKeyboard.setLetterMode(true);
        // get full width and half width resource id.
        int alternateResId = R.string.skb_toggle_lower;
        if (this.fullWidthEnabled) {
            softKeyboard.setUpperCase(true);
            alternateResId = R.string.skb_toggle_upper;
        } else {
            softKeyboard.setUpperCase(false);
        }
        softKeyboard.addToggleStateId(alternateResId);

        // apply editor info
        this.applyEditorAction(softKeyboard, inputController);

        // toggle dictionary status
        if (this.predictEnabled) {
            // The dict_on toggle id is added only when the dictionary is being turned on, so the
            // key shows the new state.
            this.predictEnabled = false;
        } else {
            this.predictEnabled = true;
            softKeyboard.addToggleStateId(R.string.skb_toggle_dict_on);
        }
        // save setting
        SundriesSettings.getInstance(this.context).setEnglishIsUseDict(
                this.predictEnabled);

        // get switch key label id
        int labelResId;
        // Without EditorInfo the English row is used; otherwise email and URI fields get their own
        // row and every other variation falls back to English.
        if (inputController == null) {
            labelResId = R.string.skb_row_id_en;
            softKeyboard.setRowId(labelResId);
            return softKeyboard;
        }
        int inputType = inputController.inputType & InputType.TYPE_MASK_VARIATION;
        switch (inputType) {
            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                labelResId = R.string.skb_row_id_emailaddress;
                break;
            case InputType.TYPE_TEXT_VARIATION_URI:
                labelResId = R.string.skb_row_id_uri;
                break;
            default:
                labelResId = R.string.skb_row_id_en;
                break;
        }
        softKeyboard.setRowId(labelResId);
        return softKeyboard;
    }

    /**
     * keyCode is not read here; all dispatch uses the soft key's own code.
     */
    private void handleLetterKey(SoftKey sKey, int keyCode) {
        char c;
        String charStr = null;
        int keySK = sKey.getKeyCode();
        // Code 67 is routed to backspace handling and code 66 to enter handling.
        if (67 == keySK) {
            this.handleBackspace();
            return;
        }
        if (keySK == 66) {
            // With the dictionary on and text being composed, enter commits the highlighted
            // candidate and runs prediction for it, then resets to idle; otherwise a newline is
            // committed.
            if (predictEnabled && state == State.STATE_INPUT) {
                commitAndPredict(inputView.getCandidateContainerSelectedText());
                this.resetToIdle();
            } else {
                commitChar('\n');
            }
            return;
        }
        // Codes 29 to 54 map in order to 'a' through 'z'. Example: 31 gives 97 + 2, which is 'c'.
        if (keySK >= 29 && keySK <= 54) {
            c = (char) (97 + (keySK - 29));
            if (this.toggleStates.isUpperCase()) {
                c = Character.toUpperCase(c);
            }
            // With the dictionary on, the letter joins the composing text and nothing is committed
            // yet.
            if (this.predictEnabled) {
                this.appendInput(String.valueOf(c));
                return;
            }
            charStr = String.valueOf(c);
        } else if (keySK >= 7 && keySK <= 16) {
            c = (char) (48 + (keySK - 7));
            charStr = String.valueOf(c);
        } else {
            switch (keySK) {
                case 56:
                    charStr = ".";
                    break;
                case 55:
                    charStr = ",";
                    break;
                case 75:
                    charStr = "\'";
                    break;
                case 76:
                    charStr = "/";
                    break;
                case 77:
                    charStr = "@";
                    break;
                // With the dictionary on, space commits the highlighted candidate while composing,
                // commits and predicts again in the predict state when the preference allows it,
                // and otherwise resets and types a plain space.
                case 62:
                    if (this.predictEnabled) {
                        String text = this.inputView.getCandidateContainerSelectedText();
                        if (this.state == State.STATE_INPUT) {
                            this.commitAndPredict(text);
                        } else if (this.state == State.STATE_PREDICT && this.prefs.isSpaceSelectsPrediction()) {
                            this.commitText(text);
                            this.updatePredictions(text);
                        } else {
                            this.resetToIdle();
                            charStr = " ";
                        }
                    } else {
                        charStr = " ";
                    }
                    break;
                default:
                    break;
            }
        }
        // charStr stays null for unmapped keys and after space committed a candidate, so
        // commitText is reached with null in those cases too.
        this.commitText(charStr);
    }

    /**
     * Flips fullWidthEnabled and saves it, then builds the same toggle state as createSkb from the
     * new value.
     */
    private ToggleStates createWidthToggleKeyboard(EditorInfo inputController) {
        ToggleStates sKeyboard = new ToggleStates(this.context);
        sKeyboard.setLetterMode(true);
        // get full width and half width resource id.
        int switchResId = R.string.skb_toggle_lower;
        if (this.fullWidthEnabled) {
            this.fullWidthEnabled = false;
            switchResId = R.string.skb_toggle_lower;
            sKeyboard.setUpperCase(false);
        } else {
            this.fullWidthEnabled = true;
            switchResId = R.string.skb_toggle_upper;
            sKeyboard.setUpperCase(true);
        }
        // save setting
        SundriesSettings.getInstance(this.context).setEnglishIsUpper(
                this.fullWidthEnabled);
        // add width toggle state
        sKeyboard.addToggleStateId(switchResId);

        // apply editor info
        this.applyEditorAction(sKeyboard, inputController);

        // show dictionary status
        if (this.predictEnabled) {
            sKeyboard.addToggleStateId(R.string.skb_toggle_dict_on);
        }

        int switchKeyLabelResId;
        if (inputController == null) {
            switchKeyLabelResId = R.string.skb_row_id_en;
            sKeyboard.setRowId(switchKeyLabelResId);
            return sKeyboard;
        }
        switch (inputController.inputType & InputType.TYPE_MASK_VARIATION) {
            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                switchKeyLabelResId = R.string.skb_row_id_emailaddress;
                break;
            case InputType.TYPE_TEXT_VARIATION_URI:
                switchKeyLabelResId = R.string.skb_row_id_uri;
                break;
            default:
                switchKeyLabelResId = R.string.skb_row_id_en;
                break;
        }
        // add switch language key
        sKeyboard.setRowId(switchKeyLabelResId);

        return sKeyboard;
    }

    /**
     * Handles keys that are not key-code keys: the two toggle codes, and the "." label, which
     * opens a list of punctuation and web fragments as candidates.
     */
    private void handleDotKey(SoftKey sKey, int keyCode) {
        int keySK = sKey.getKeyCode();
        // -15 toggles full or half width; -17 toggles the dictionary through toggleDictionary.
        if (-15 == keySK) {
            this.toggleWidth();
            return;
        } else if (-17 == keySK) {
            this.toggleDictionary();
            return;
        } else if (sKey.getKeyLabel().equals(".") && keyCode != 0) {
            this.candidates = new String[]{".", ":", "_", "/", "@", "http://", "www.", ".com", ".cn",
                    ".net", ".org", ".edu", ".sg", ""};
            this.inputView.showCandidates(this.lastInput, this.candidates, true, -1, false);
            if (this.state != State.STATE_INPUT) {
                this.state = State.STATE_INPUT;
                ToggleStates skb = this.createSkb(this.inputController.getEditorInfo());
                this.setToggleState(skb);
                return;
            }
            return;
        }
    }

    /**
     * Shows follow-up candidates for text that was just committed, or resets to idle when there
     * are none.
     */
    private void updatePredictions(String label) {
        ImeSettings imeSettings = ImeSettings.getInstance(this.context);
        // Association mode -1 turns predictions off entirely, and blank text also resets.
        if (this.lexicon != null && imeSettings.getAssociationMode() != -1) {
            if (!StringUtils.isBlank(label)) {
                // In mode 0 the first call sets predictToggled and shows predictions; the next
                // call clears it and resets instead, so predictions alternate between calls.
                if (imeSettings.getAssociationMode() == 0) {
                    if (this.predictToggled) {
                        this.predictToggled = false;
                        this.resetToIdle();
                        return;
                    }
					this.predictToggled = true;
                }
                // A null or empty result resets to idle rather than showing an empty predict bar.
                this.candidates = this.lexicon.getThinkVectorCandNodes(label);
                if (this.candidates != null && this.candidates.length > 0) {
					this.inputView.setCandidateContainerToPredictState(this.candidates);
                    // On entering the predict state, the composing text and both stacks are
                    // cleared so that later input starts fresh.
                    if (this.state != State.STATE_PREDICT) {
                        this.state = State.STATE_PREDICT;
                        this.composingText = null;
                        this.lastInput = null;
                        this.entryStack.removeAllElements();
                        this.inputStack.removeAllElements();
                        ToggleStates skb = this.createSkb(this.inputController.getEditorInfo());
                        this.setToggleState(skb);
                        return;
                    }
                } else {
                    this.resetToIdle();
                }
            } else {
                this.resetToIdle();
            }
        } else {
            this.resetToIdle();
        }
    }

    /**
     * The length limit is checked against the top entry before the new character is added.
     */
    private void appendInput(String inputChar) {
        InputSpell entry = this.topEntry();
        String spelled;
        int length;
        if (entry != null && (spelled = StringUtils.concatNonNull(entry.getSelectedCandidate(),
                entry.getRemainInputString())) != null) {
            length = spelled.length();
        } else {
            length = 0;
        }
        // limit the composing length
        if (length >= 40) {
            // At a combined length of 40 or more, the character is rejected with a toast and
            // composingText is left unchanged.
            this.showToast(this.context.getString(R.string.inputStringMaxNum_prompt));
        } else {
            if (this.composingText == null) {
                this.composingText = inputChar;
            } else {
                this.composingText += inputChar;
            }

            // The first character starts a new entry with no selected candidate; later characters
            // copy the selected candidate and extend the remaining and full input strings by the
            // new character.
            if (entry == null) {
                this.pushEntry(null, inputChar, inputChar, -1);
            } else {
                String remain = StringUtils.concatNonNull(entry.getRemainInputString(), inputChar);
                String input = StringUtils.concatNonNull(entry.getInputString(), inputChar);
                this.pushEntry(entry.getSelectedCandidate(), remain, input, -1);
            }
        }
    }

    /**
     * The text is committed before prediction, and updatePredictions may then leave the predict
     * state or return to idle.
     */
    private void commitAndPredict(String text) {
        this.commitText(text);
        this.updatePredictions(text);
    }

    /**
     * In the input state backspace shortens the composing text; in the predict state it only
     * dismisses predictions; in any other state it deletes before the cursor.
     */
    private void handleBackspace() {
        if (this.state == State.STATE_INPUT) {
            // A composing text of one character or less is cleared by resetting, not by trimming.
            if (StringUtils.isBlank(this.composingText) || this.composingText
                    .length() <= 1) {
                this.resetToIdle();
            } else {
                // The list from handleDotKey starts with ".", so while it is shown the text is not
                // trimmed; queryComposing then replaces that list with lexicon results for the
                // current text.
                if (this.candidates != null && !this.candidates[0].equals(".")) {
                    this.composingText = this
                            .composingText
                            .substring(0,
                                    this.composingText.length() - 1);
                    this.pushEntry(null, this.composingText,
                            this.composingText, -1);
                }
                this.queryComposing();
            }
        } else if (this.state != State.STATE_PREDICT) {
            // Outside the input and predict states the work goes to deleteBeforeCursor.
            this.deleteBeforeCursor();
        } else {
            this.resetToIdle();
        }
    }

    /**
     * Resetting first clears any composing text before the dictionary state changes.
     */
    private void toggleDictionary() {
        this.resetToIdle();
        ToggleStates symSkb = createAlternateKeyboard(this.inputController.getEditorInfo());
        this.setToggleState(symSkb);
    }

    /**
     * Computed the same way as the limit check in appendInput: the length of the top entry's
     * selected candidate joined with its remaining input, or 0 when there is no entry.
     */
    private int composingLength() {
        InputSpell entry = this.topEntry();
        int width = 0;
        if (entry != null) {
            String spelled = StringUtils.concatNonNull(entry.getSelectedCandidate(),
                    entry.getRemainInputString());
            if (spelled != null) {
                width = spelled.length();
            }
        }
        return width;
    }

    /**
     * Builds the toggle state from the current flags without changing them; the row id depends on
     * the field variation, as in the other two builders.
     */
    @Override
    protected ToggleStates createSkb(EditorInfo inputController) {
        ToggleStates sKeyboard = new ToggleStates(this.context);
        sKeyboard.setLetterMode(true);

        // get full width and half width resource id.
        int switchResId = R.string.skb_toggle_lower;
        if (this.fullWidthEnabled) {
            sKeyboard.setUpperCase(true);
            switchResId = R.string.skb_toggle_upper;
        } else {
            sKeyboard.setUpperCase(false);
        }

        // add width toggle state
        sKeyboard.addToggleStateId(switchResId);

        // apply editor info
        this.applyEditorAction(sKeyboard, inputController);

        // show dictionary status
        if (this.predictEnabled) {
            sKeyboard.addToggleStateId(R.string.skb_toggle_dict_on);
        }

        // get switch key label id
        int labelResId;
        if (inputController == null) {
            labelResId = R.string.skb_row_id_en;
            sKeyboard.setRowId(labelResId);
            return sKeyboard;
        }
        switch (inputController.inputType & InputType.TYPE_MASK_VARIATION) {
            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                labelResId = R.string.skb_row_id_emailaddress;
                break;
            case InputType.TYPE_TEXT_VARIATION_URI:
                labelResId = R.string.skb_row_id_uri;
                break;
            default:
                labelResId = R.string.skb_row_id_en;
                break;
        }

        // add switch language key
        sKeyboard.setRowId(labelResId);
        return sKeyboard;
    }

    /**
     * While composing with the dictionary on, a candidate that would not simply complete the
     * letters is appended to the composing text instead of being committed.
     */
    @Override
    public void onCandidateSelected(int index, String text,
                                    boolean completion, boolean isAssociate) {
        int width = this.composingLength();
        String str = this.composingText + text;
        // Example: composing "he" and picking "llo" gives "hello", which is all letters, so it is
        // committed; picking "," gives "he,", which fails the match and is appended, but only when
        // more than one candidate is listed.
        if (this.predictEnabled && width > 0 && !StringUtils.isBlank(this.composingText) && !str
                .matches("[a-zA-Z]+")) {
            if (this.candidates != null && this.candidates.length > 1) {
                this.appendInput(text);
                return;
            }
        }
        this.commitText(text);

        // do think vector
        this.updatePredictions(text);
    }

    /**
     * While composing with the dictionary on, the text joins the composing text and the method
     * returns early without resetting.
     */
    @Override
    protected void commitAndReset(String text, SoftKey Key) {
        int w = this.composingLength();
        if (this.predictEnabled && w > 0) {
            this.appendInput(text);
            return;
        } else {
            this.commitText(text);
        }
        this.resetToIdle();
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent extra) {
        if (super.onKeyDown(key, extra)) {
            return true;
        }
        return false;
    }

    /**
     * Keys the superclass does not consume are always reported as handled.
     */
    @Override
    public boolean onSoftKeyDown(SoftKey sKey, int keyCode) {
        if (super.onSoftKeyDown(sKey, keyCode)) {
            return true;
        }
        if (sKey.isKeyCodeKey()) {
            this.handleLetterKey(sKey, keyCode);
        } else {
            this.handleDotKey(sKey, keyCode);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int key, KeyEvent extra) {
        if (super.onKeyUp(key, extra)) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as commitAndReset: append while composing with the dictionary on, otherwise commit
     * and reset. The method returns false either way.
     */
    @Override
    public boolean onKeyRelease(SoftKey sKey) {
        int width = this.composingLength();
        if (this.predictEnabled && width > 0) {
            this.appendInput(sKey.getKeyText());
        } else {
            this.commitText(sKey.getKeyText());
            this.resetToIdle();
        }
        return false;
    }

    /**
     * Because && binds tighter than ||, this resets when the dictionary is on and either the state
     * is not the input state or the composing text is a single non-blank character; otherwise it
     * behaves like backspace.
     */
    @Override
    public void onFinish() {
        if (this.predictEnabled && (this.state != State.STATE_INPUT || !StringUtils
                .isBlank(this.composingText) && this.composingText.length() <= 1)) {
            this.resetToIdle();
            return;
        }
        this.handleBackspace();
    }

    @Override
    public void onReset() {
    }

    @Override
    public int getSchemeId() {
        return 318767104;
    }

    /**
     * The horizontal layout is chosen only when dimensions are known and the screen is not tall.
     */
    @Override
    protected int getMainLayoutId() {
        if (this.dimensions != null && !this.dimensions.isTallScreen()) {
            return R.xml.skbl_english_qwerty_horizontal_screen;
        }
        return R.xml.skbl_english_qwerty;
    }

    /**
     * Delete shares the backspace logic, including its different behaviour in each state.
     */
    @Override
    protected void handleDelete() {
        this.handleBackspace();
    }

    @Override
    protected void initStatusIcon() {
        this.statusIconId = 0;
    }

    /**
     * The stacks are cleared only when the superclass reports that it reset, so a refused reset
     * keeps the composing history.
     */
    @Override
    public boolean resetToIdle() {
        if (!super.resetToIdle()) {
            return false;
        }
        this.entryStack.removeAllElements();
        this.inputStack.removeAllElements();
        return true;
    }

}
