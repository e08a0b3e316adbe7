/*
 * Drives a digit-keyed pinyin composer as a small state machine over idle, input and predict
 * states. Digit keys push snapshots onto an input stack, and showTopEntry re-queries the lexicon
 * from the top snapshot to refresh the candidates and the syllable side list. Choosing a candidate
 * either pushes a partial selection, when queryLexicon reports spelling left over, or commits the
 * text and moves to prediction. Backspace pops snapshots, and resetToIdle clears both stacks. A
 * cloud-search listener can add one extra candidate while local candidates are shown.
 */
package com.mellarix.wubiime.ime.compose;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.search.CloudSearchManager;
import com.mellarix.wubiime.ime.entity.InputSpell;
import com.mellarix.wubiime.ime.entity.WordGroup;
import com.mellarix.wubiime.ime.widget.VerticalTextList;
import com.mellarix.wubiime.ime.widget.softkeyboardview.SoftKey;
import com.mellarix.wubiime.ime.widget.softkeyboardview.ToggleStates;

import java.util.Stack;

/**
 * 输入法状态机.
 * 在这里处理输入事件
 */
public class PinyinStateHandler extends AbstractInputHandler {
    /**
     * 符号按键数据
     */
    private String[] symbolTexts;

    /**
     * Syllable parses from the last lexicon query, shown in the side list in place of symbolTexts
     * while composing.
     */
    private String[] candidateList;

    /**
     * Each entry is a full snapshot of the composition after one step, and the top is the current
     * state, so undo is a pop.
     */
    private Stack<InputSpell> inputStack;       // 输入栈
    /**
     * Words chosen by partial selections, in order; passed as context to queryLexicon and trimmed
     * by popEntry to stay aligned with the top snapshot.
     */
    private Stack<String> spellStack;
    private boolean repeatPending;



    @Override
    protected void initStatusIcon() {
        super.statusIconId = 0;
    }

    @Override
    public int getSchemeId() {
        return 570425344;
    }

    /**
     * The listener is registered before init, so it can fire before the stacks exist.
     */
    public PinyinStateHandler(Context context) {
        super(context);
        CloudSearchManager.getInstance(context).setListener(new CloudSearchManager.CandidateListener() {
            @Override
            public void onCandidates(String[] candidates) {
                // Uses index 1 as the spelling and index 2 as the word; shorter arrays or blank
                // entries are ignored.
                if(candidates == null || candidates.length < 3) {
                    return;
                }
                if(StringUtils.isBlank(candidates[1]) || StringUtils.isBlank(candidates[2])) {
                    return;
                }
                // A cloud word is only offered alongside local candidates, and only if it is not
                // already among the first 20 of them.
                if(PinyinStateHandler.this.candidateWords != null && PinyinStateHandler.this.candidateWords.length > 0) {
                    int len = PinyinStateHandler.this.candidateWords.length;
                    if(len > 20) {
                        len = 20;
                    }
                    for(int i = 0; i < len; i++) {
                        if(candidates[2].equals(PinyinStateHandler.this.candidateWords[i])) {
                            return;
                        }
                    }
                    WordGroup wordGroup = new WordGroup();
                    wordGroup.setSpell(candidates[1]);
                    wordGroup.setWordGroup(candidates[2]);
                    PinyinStateHandler.this.inputView.setCandidateContainerCloudInputText(wordGroup);
                }
            }
        });
        init();
    }

    private String topSelectSpellAll() {
        InputSpell lastInputSpell = topEntry();
        if (lastInputSpell == null) {
            return null;
        }
        return lastInputSpell.getSelectSpellAll();
    }

    /**
     * 获取最后一个输入的候选字
     * @return
     */
    private String topSelectedCandidate() {
        InputSpell lastInputSpell = topEntry();
        if (lastInputSpell == null) {
            return null;
        }
        return lastInputSpell.getSelectedCandidate();
    }

    /**
     * 获取当前的已选拼音
     * @return
     */
    private String topSelectedSpell() {
        InputSpell lastInputSpell = topEntry();
        if (lastInputSpell == null) {
            return null;
        }
        return lastInputSpell.getSelectedSpell();
    }

    // 初始化操作
    private void init() {
        // Must run before any key handling, since every stack helper assumes non-null stacks.
        inputStack = new Stack<InputSpell>();
        spellStack = new Stack<String>();

        if (lexicon != null) {
            lexicon.setInputMethod(2);
            lexicon.setFuzzyConfig(ImeSettings.getFuzzyConfig());
            lexicon.setOpenErrorCorrect(true);
        }

        symbolTexts = context.getResources().getStringArray(R.array.symbol_keys_text);
        // The side list starts with symbol texts and switches to syllable parses once input
        // begins.
        ToggleStates skb = createSkb(inputController.getEditorInfo());

        inputView.setSkbContainerType(2);
        setToggleState(skb);

        inputView.setSkbContainerTextList(symbolTexts);
        inputView.setSkbContainerTextListListener(candidateTextListener);

        if (displayConfig != null) {
            inputView.setSkbContainerLanguageKeyIcon(displayConfig.getLanguageKeyIcon());
        }
    }

    // 删除最后一个
    private void popEntry() {
        // After the pop, the new top's candidate decides the spell stack: if it is blank, nothing
        // is selected and the stack is cleared. If it no longer contains the last chosen word,
        // that word belonged to the removed step and is popped.
        if (inputStack.size() <= 0) {
            return;
        }

        inputStack.pop();

        if (spellStack.size() <= 0) {
            return;
        }
        String wordGroup = topSelectedCandidate();
        if (StringUtils.isBlank(wordGroup)) {
            spellStack.removeAllElements();
        } else if (wordGroup.indexOf(spellStack.lastElement()) < 0) {
            spellStack.pop();
        }
    }

    /**
     * An empty stack, or an entry with neither selected spell nor remaining digits, means nothing
     * is left to compose, so the handler returns to idle.
     */
    private void showTopEntry() {
        InputSpell currentInputSpell = topEntry();
        if (currentInputSpell == null) {
            resetToIdle();
            return;
        }

        String sword = currentInputSpell.getSelectedCandidate();
        String spell = currentInputSpell.getSelectedSpell();
        String remainInput = currentInputSpell.getRemainInputString();

        if (StringUtils.isBlank(spell) && StringUtils.isBlank(remainInput)) {
            resetToIdle();
            return;
        } else if (lexicon == null) {
            resetToIdle();
            return;
        }

        // querySelect must come before getCandSplit and getFirst9GPyParse, which read the results
        // of this query.
        this.candidateWords = lexicon.querySelect(spell, remainInput);

        String candSplit = lexicon.getCandSplit();
        logDebug("candSplit = " + candSplit);
        // Only the first ';' segment is used. If it starts with the selected spell, that prefix is
        // cut off, so segment "ni'hao" with spell "ni" gives lastInput "'hao".
        String[] tmps = candSplit.split(";");
        lastInput = spell != null && tmps[0].indexOf(spell) == 0 ? tmps[0].substring(spell.length()) : tmps[0];

        boolean isFinished = spell == null || spell.length() <= 0;
        inputView.setCandidateContainerToInputState(sword, spell, lastInput, this.candidateWords, isFinished, currentInputSpell.getDispFirstIndex(), false);

        candidateList = lexicon.getFirst9GPyParse();
        inputView.setSkbContainerTextList(candidateList);

        // The keyboard is rebuilt only on entering input state, not on every keystroke.
        if (state != State.STATE_INPUT) {
            state = State.STATE_INPUT;
            ToggleStates skb = createSkb(inputController.getEditorInfo());
            setToggleState(skb);
        }
    }

    /**
     * Every change to the composition goes through here, so the display always matches the pushed
     * snapshot.
     */
    private void pushState(String cand, String spell, String remainInput, String input, int dispFirstIndex, String selectSpellAll) {
        InputSpell inputSpell = new InputSpell();
        inputSpell.setSelectedCandidate(cand);
        inputSpell.setSelectedSpell(spell);
        inputSpell.setRemainInputString(remainInput);
        inputSpell.setInputString(input);
        inputSpell.setDispFirstIndex(dispFirstIndex);
        inputSpell.setSelectSpellAll(selectSpellAll);
        inputStack.push(inputSpell);
        showTopEntry();
    }

    /**
     * Builds the next snapshot after choosing a word that covers only part of the input, and
     * consumes the matching spelling from either the selected spell or the remaining digits.
     */
    private void commitSelection(String wordGroup, String spell, String selectedSpellAll) {
        if (StringUtils.isBlank(wordGroup) || StringUtils.isBlank(spell) || StringUtils.isBlank(selectedSpellAll)) {
            return;
        }
        InputSpell currentInputSpell = topEntry();
        if (currentInputSpell == null) {
            logInfo("selectedCandidatePushStack inputSpell == null");
            return;
        }

        String currentSelectedSpellAll = StringUtils.concatNonNull(currentInputSpell.getSelectSpellAll(), selectedSpellAll);
        String currentWordGroup = StringUtils.concatNonNull(currentInputSpell.getSelectedCandidate(), wordGroup);
        String currentSpell = currentInputSpell.getSelectedSpell();
        String currentRemainInput = currentInputSpell.getRemainInputString();

        boolean isFinished = StringUtils.isBlank(currentSpell);
        String tmp = null;
        // With no selected spell, the word's spelling without apostrophes is cut from the front of
        // the remaining digits. For example, spell "ni'hao" gives 5 characters, so remaining
        // "6442694" becomes "94".
        if (isFinished) {
            tmp = spell.replaceAll("'", "");
            if (StringUtils.isBlank(currentRemainInput) || currentRemainInput.length() <= tmp.length()) {
                currentRemainInput = null;
            } else {
                currentRemainInput = currentRemainInput.substring(tmp.length());
            }
        } else if (currentSpell.length() >= spell.length()) {
            if (currentSpell.length() == spell.length()) {
                currentSpell = null;
            } else {
                currentSpell = currentSpell.substring(spell.length() + 1);
            }
        } else {
            // The word reaches past the selected spell. Spell "ni'hao" against "ni" leaves "hao",
            // so 3 more digits are consumed and the selected spell is cleared.
            tmp = spell.substring(currentSpell.length()).replaceAll("'", "");
            if (StringUtils.isBlank(currentRemainInput) || currentRemainInput.length() <= tmp.length()) {
                currentRemainInput = null;
            } else {
                currentRemainInput = currentRemainInput.substring(tmp.length());
            }
            currentSpell = null;
        }

        // Equals the length of the previously selected candidate, where the newly chosen word
        // starts in the display.
        int dispFirstIndex = currentWordGroup.length() - wordGroup.length();
        pushState(currentWordGroup, currentSpell, currentRemainInput, currentInputSpell.getInputString(), dispFirstIndex, currentSelectedSpellAll);

        // Pushed after pushState so that popEntry can later match it against the snapshot it
        // belongs to.
        spellStack.push(wordGroup);
    }

    /**
     * 数字按键
     * @param softKey
     */
    private void handleLabelKey(SoftKey softKey) {
        // Key codes -12 to -5 map to digits 9 down to 2; any other code is ignored.
        String number = null;
        switch (softKey.getKeyCode()) {
            case -12:
                number = "9";
                break;
            case -11:
                number = "8";
                break;
            case -10:
                number = "7";
                break;
            case -9:
                number = "6";
                break;
            case -8:
                number = "5";
                break;
            case -7:
                number = "4";
                break;
            case -6:
                number = "3";
                break;
            case -5:
                number = "2";
                break;
        }
        if (number == null) {
            return;
        }

        InputSpell currentInputSpell = topEntry();
        if (currentInputSpell == null) {
            // The first digit starts a snapshot with only remaining input; later digits append to
            // both the remaining input and the full input string.
            pushState(null, null, number, number, -1, null);
        } else {
            String currentRemainInput = StringUtils.concatNonNull(currentInputSpell.getRemainInputString(), number);
            String currentInput = StringUtils.concatNonNull(currentInputSpell.getInputString(), number);
            pushState(currentInputSpell.getSelectedCandidate(), currentInputSpell.getSelectedSpell(), currentRemainInput, currentInput, -1, currentInputSpell.getSelectSpellAll());
        }
    }

    /**
     * 预测
     * @param leftChars
     */
    private void predictCandidates(String leftChars) {
        ImeSettings imeSettings = ImeSettings.getInstance(context);
        // Association mode -1 turns prediction off, and a blank context has nothing to predict
        // from; any mode other than -1 and 0 predicts every time.
        if (lexicon == null || imeSettings.getAssociationMode() == -1 || StringUtils.isBlank(leftChars)) {
            resetToIdle();
            return;
        } else if (imeSettings.getAssociationMode() == 0) {
            // in this mode only every other call shows predictions
            if (repeatPending) {
                resetToIdle();
                repeatPending = false;
                return;
            }
            repeatPending = true;
        }

        this.candidateWords = lexicon.getThinkVectorCandNodes(leftChars);
        if (this.candidateWords != null && this.candidateWords.length > 0) {
            inputView.setCandidateContainerToPredictState(this.candidateWords);
            // Entering predict state drops the whole composition, so backspace from here cannot
            // return to earlier input.
            if (state != State.STATE_PREDICT) {
                state = State.STATE_PREDICT;
                inputStack.removeAllElements();
                spellStack.removeAllElements();
                lastInput = null;
                inputView.setSkbContainerTextList(symbolTexts);
                ToggleStates skb = createSkb(inputController.getEditorInfo());
                setToggleState(skb);
            }
        } else {
            resetToIdle();
        }
    }

    private String getCandidateContext(String wordGroup) {
        String[] spells = new String[spellStack.size()];
        spellStack.toArray(spells);
        String chars = topSelectSpellAll();

        if (!StringUtils.isBlank(chars)) {
            chars = chars.substring(0, chars.length());
        }

        // A non-null result means the chosen word left spelling unmatched, and the string returned
        // is used as the spelling of the partial selection.
        return queryLexicon(wordGroup, spells, chars == null ? "" : chars);
    }

    private void onCandidateChosen(String wordGroup) {
        if (state == State.STATE_INPUT) {
            // predict word
            String leftChars = getCandidateContext(wordGroup);
            if (leftChars != null) {
                // Ensures a trailing apostrophe on the accumulated spelling, so later selections
                // concatenate as separate syllables.
                commitSelection(wordGroup, leftChars, leftChars.endsWith("'") ? leftChars : (leftChars + "'"));
                return;
            }
            // Full match: earlier partial selections are prefixed, so the whole phrase is
            // committed at once and then used as prediction context.
            String lastWordGroup = topSelectedCandidate();
            if (!StringUtils.isBlank(lastWordGroup)) {
                wordGroup = lastWordGroup + wordGroup;
            }
        }
        commitText(wordGroup);
        predictCandidates(wordGroup);
    }

    private void handleBackspace() {
        if (state == State.STATE_INPUT) {
            // With a single entry, or in predict state, backspace cancels the composition; only in
            // other states does it delete text in the editor.
            if (inputStack.size() > 1) {
                popEntry();
                showTopEntry();
                return;
            }
        } else if (state != State.STATE_PREDICT) {
            deleteBeforeCursor();
            return;
        }
        resetToIdle();
    }

    private InputSpell topEntry() {
        if (inputStack != null && inputStack.size() > 0) {
            return inputStack.lastElement();
        }
        return null;
    }

    private String topRemainInput() {
        InputSpell currentInputSpell = topEntry();
        if (currentInputSpell == null) {
            return null;
        }
        return currentInputSpell.getRemainInputString();
    }

    @Override
    protected ToggleStates createSkb(EditorInfo attribute) {
        ToggleStates skb = new ToggleStates(context);
        skb.setLetterMode(true);
        skb.setUpperCase(false);

        // Applies the editor action before the null check, so a missing EditorInfo still gets the
        // default English row.
        applyEditorAction(skb, attribute);

        if (attribute == null) {
            skb.setRowId(R.string.skb_row_id_en);
            return skb;
        }

        switch (attribute.inputType & InputType.TYPE_MASK_VARIATION) {
            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                skb.setRowId(R.string.skb_row_id_emailaddress);
                break;

            case InputType.TYPE_TEXT_VARIATION_URI:
                skb.setRowId(R.string.skb_row_id_uri);
                break;

            default:
                skb.setRowId(R.string.skb_row_id_en);
                break;
        }

        return skb;
    }

    @Override
    protected void commitAndReset(String resultText, SoftKey softKey) {
        String lastChars = null;
        // While composing, commits the earlier selected words plus the highlighted candidate
        // before resultText, so the composition is not lost.
        if (state == State.STATE_INPUT) {
            String candidateStr = inputView.getCandidateContainerSelectedText();
            lastChars = topSelectedCandidate();
            lastChars = StringUtils.concatNonNull(lastChars, candidateStr);
        }

        String result = StringUtils.concatNonNull(lastChars, resultText);
        commitText(result);
        resetToIdle();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (super.onKeyDown(keyCode, event)) {
            return true;
        }
        return false;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onCandidateSelected(int index, String candidateStr, boolean flag, boolean hasMorePredict) {
        logDebug("candidateStr = " + candidateStr);
        onCandidateChosen(candidateStr);
    }

    @Override
    public void onCloudInput(WordGroup wordGroup) {
        if (wordGroup == null) {return;}
        commitText(wordGroup.getWordGroup());
        if (lexicon != null) {
            lexicon.selectCloudCand(wordGroup.getWordGroup(), wordGroup.getSpell());
        }
        resetToIdle();
    }

    @Override
    public boolean onKeyLongPress(SoftKey softKey, int keyCode) {
        if (super.onKeyLongPress(softKey, keyCode)) {
            return true;
        }

        // Delete, enter, space and digit keys are all handled here, and any key reaching the end
        // is reported as consumed.
        keyCode = softKey.getKeyCode();
        if (KeyEvent.KEYCODE_DEL == keyCode) {
            handleBackspace();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // A default enter while composing commits the raw composition, made of selected words,
            // selected spell and unmatched parse, with the apostrophes stripped.
            if (isEnterKeyDefault() && state == State.STATE_INPUT) {
                String selectedCandidate = topSelectedCandidate();
                String selectedSpell = topSelectedSpell();
                String str = StringUtils.concatNonNull(selectedCandidate, selectedSpell);
                str = StringUtils.concatNonNull(str, lastInput);
                commitText(str.replaceAll("'", ""));
            } else {
                commitChar('\n');
            }
            resetToIdle();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            if (state == State.STATE_INPUT) {
                onCandidateChosen(inputView.getCandidateContainerSelectedText());
            } else if (state == State.STATE_PREDICT && ImeSettings.isPredictSpaceEnabled()) {
                String str = inputView.getCandidateContainerSelectedText();
                commitText(str);
                predictCandidates(str);
            } else {
                commitText(" ");
                resetToIdle();
            }
            return true;
        }

        if (keyCode >= -12 && keyCode <= -5) {
            InputSpell inputSpell = topEntry();
            String s = null;
            int len = 0;
            if (inputSpell != null) {
                // Caps the composition at 40 characters across candidate, spell and remaining
                // input. A first candidate of 16 or more characters also blocks further digits.
                s = StringUtils.concatNonNull(inputSpell.getSelectedCandidate(), inputSpell.getSelectedSpell(), inputSpell.getRemainInputString());
                if (s != null) {
                    len = s.length();
                }
            }
            if (len >= 40) {
                showToast(context.getString(R.string.cand_abandon));
            } else if (candidateWords == null || candidateWords.length <= 0 || candidateWords[0] == null || candidateWords[0].length() < 16) {
                handleLabelKey(softKey);
            } else {
                showToast(context.getString(R.string.cand_no_syllable_1));
            }
        }
        return true;
    }

    @Override
    public boolean onKeyRelease(SoftKey softKey) {
        return false;
    }

    @Override
    public void onFinish() {
        // Leaving mid-composition steps back one snapshot instead of discarding everything.
        if (state == State.STATE_INPUT && inputStack.size() > 1) {
            handleBackspace();
        } else {
            resetToIdle();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (super.onKeyUp(keyCode, event)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean resetToIdle() {
        // The stacks are kept when the base class declines to reset.
        if (!super.resetToIdle()) {
            return false;
        }
        inputStack.removeAllElements();
        spellStack.removeAllElements();
        inputView.setSkbContainerTextList(symbolTexts);
        return true;
    }

    @Override
    protected int getBottomLayoutId() {
        return R.xml.skbl_pinyin_9_path_bottom;
    }

    @Override
    protected int getMainLayoutId() {
        return R.xml.skbl_pinyin_9_path;
    }

    @Override
    protected void handleDelete() {
        handleBackspace();
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * 符号按键事件
     */
    private VerticalTextList.OnItemClickListener candidateTextListener = new VerticalTextList.OnItemClickListener() {
        // A side-list tap either picks a syllable for the pending digits, re-picks the last chosen
        // syllable, or commits text outright.
        @Override
        public void onItemClick(int which, String text) {
            if (text == null) { return;}
            String requestTip = text;
            if (state == State.STATE_INPUT) {
                // With digits pending, the tapped syllable is appended to the selected spell and
                // consumes that many digits. For example, remaining "64426" with text "ni" leaves
                // "426".
                if (!StringUtils.isBlank(topRemainInput())) {
                    InputSpell inputSpell = topEntry();
                    String sym = inputSpell.getSelectedSpell();
                    if (sym != null) {
                        requestTip = StringUtils.concatNonNull(sym, "'", text);
                    }
                    String inputSymStr = inputSpell.getRemainInputString();
                    String inputStr = null;
                    if (text.length() < inputSymStr.length()) {
                        inputStr = inputSymStr.substring(text.length());
                    }
                    // Points past the earlier spell and any selected candidate, to where the new
                    // syllable is displayed.
                    int dispFirstIndex = requestTip.length() - text.length();
                    String cand = inputSpell.getSelectedCandidate();
                    if (cand != null) {
                        dispFirstIndex += cand.length();
                    }

                    pushState(cand, requestTip, inputStr, inputSpell.getInputString(), dispFirstIndex, inputSpell.getSelectSpellAll());

                    return;
                } else {
                    InputSpell inputSpell = topEntry();
                    if (inputSpell != null) {
                        String oldSymStr = inputSpell.getSelectedSpell();
                        String oldInputString = inputSpell.getInputString();
                        if (oldSymStr != null && oldSymStr.length() > 0) {
                            String symStr = null;
                            String dispSymStr = null;
                            // With no digits pending, the last syllable after the final apostrophe
                            // is replaced. "ni'hao" splits into "ni" and "hao".
                            int first = oldSymStr.lastIndexOf("'");
                            if (first >= 0) {
                                symStr = oldSymStr.substring(first + 1);
                                dispSymStr = oldSymStr.substring(0, first);
                            } else {
                                symStr = oldSymStr;
                            }

                            if (symStr != null && symStr.length() >= text.length()) {
                                String inputText = null;
                                if (text.length() < symStr.length()) {
                                    // A shorter replacement hands the surplus digits back as
                                    // remaining input: "ha" for "hao" restores the last 1
                                    // character of the input string.
                                    inputText = oldInputString.substring(oldInputString.length() - (symStr.length() - text.length()));
                                }

                                if (dispSymStr != null) {
                                    requestTip = StringUtils.concatNonNull(dispSymStr, "'", text);
                                }

                                pushState(inputSpell.getSelectedCandidate(), requestTip, inputText, inputSpell.getInputString(), -1, inputSpell.getSelectSpellAll());

                                return;
                            }
                        }
                    }
                }
                // If no syllable could be applied while composing, the selected candidate is
                // committed instead of the tapped text; in other states the tapped text itself is
                // committed.
                requestTip = topSelectedCandidate();
            }
            commitText(requestTip);
            resetToIdle();
        }
    };
}
