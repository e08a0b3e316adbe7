/*
 * Turns soft-keyboard keys into Wubi input. Lowercase letters build composingText, queryCode looks
 * the code up in the lexicon, and it either shows candidates or commits under the unique-code and
 * fifth-code rules. A chosen candidate is committed and followed by association predictions.
 * Partial phrase selections are tracked on two stacks, inputStack of InputSpell snapshots and
 * selectedStack of chosen pieces, and showTopEntry redraws the candidate bar from the top
 * snapshot. A cloud listener may prepend a network candidate to the current list, and every method
 * here shares the inherited composingText, candidates, lastInput and state fields.
 */
package com.mellarix.wubiime.ime.compose;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.imejni.LexiconOperation;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.SettingActivity;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.search.CloudSearchManager;
import com.mellarix.wubiime.ime.entity.InputSpell;
import com.mellarix.wubiime.ime.entity.WordGroup;
import com.mellarix.wubiime.ime.view.NoticeDialog;
import com.mellarix.wubiime.ime.widget.softkeyboardview.SoftKey;
import com.mellarix.wubiime.ime.widget.softkeyboardview.ToggleStates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * 实现五笔输入法具体输入。
 */
public class WubiInputHandler extends AbstractInputHandler {
    /**
     * Settings singleton read once in init; when it is null, every commit flag below stays false
     * and the lexicon switches are left untouched.
     */
    private ImeSettings config;
    /**
     * When set, a four-letter code with exactly one candidate is committed at once by queryCode
     * instead of being shown.
     */
    private boolean uniqueCodeCommit;
    /**
     * When set, a fifth letter commits the first candidate of the preceding four-letter code and
     * keeps only the fifth letter as the new composition.
     */
    private boolean fifthCodeCommit;
    /**
     * Consulted by queryCode when the four-letter code had no candidates and a fifth letter
     * arrives.
     */
    private boolean clearEmptyCode;
    private boolean stepTipsEnabled;
    /**
     * Passed to the lexicon and also used by extractCandidateText to cut a candidate at its first
     * "(".
     */
    private boolean wubiCodeOnPinyin;
    /**
     * Set by a unique-code auto-commit in queryCode so the letter that caused it is not pushed
     * onto the input stack; every lowercase letter clears it again afterwards.
     */
    private boolean justCommitted;
    private boolean gbkEnabled;
    /**
     * Enables commitAndReset to prefix a full-width comma or period with the current candidate.
     */
    private boolean punctuationCommit;
    private boolean autoMakeWord;
    /**
     * Each InputSpell snapshots a selected prefix, the remaining input, the full input and a
     * display index; the top is the current state, and popping returns to the previous one.
     */
    private Stack<InputSpell> inputStack;
    /**
     * Candidate pieces already chosen toward a phrase, oldest first; composeWithStack passes them
     * to queryLexicon, and popEntry trims them as snapshots are undone.
     */
    private Stack<String> selectedStack;
    /**
     * Upper-case keyboard flag: createToggledKeyboard flips it, while createSkb only reads it, so
     * rebuilt keyboards keep the current case.
     */
    private boolean keyboardToggle;
    /**
     * At most one delete-word dialog is kept; showDeleteWordDialog dismisses an open one before
     * creating the next.
     */
    private NoticeDialog noticeDialog;
    private CloudSearchManager lexiconManager;
    /**
     * Spelling and text of the cloud candidate last inserted by the listener, used to report a
     * cloud choice back to the lexicon when that text is committed.
     */
    private String lastSpell;
    private String lastCandidate;
    /**
     * Second argument to every queryWb call; queryCode and each commit set it true, and a
     * selection of a partial phrase sets it false.
     */
    private boolean isSpellLookup = false;
    /**
     * With association mode 0, predictions alternate: one predictCandidates call shows them and
     * the next resets instead; letters and resetToIdle clear it.
     */
    private boolean predictToggle = false;

    // 云端候选插入到候选列表首位
    private CloudSearchManager.CandidateListener dictionaryListener = new CloudSearchManager.CandidateListener() {
        @Override
        public void onCandidates(String[] candStrs) {
            // Results with fewer than three entries or a blank spelling or text are ignored.
            if(candStrs == null || candStrs.length < 3 || StringUtils.isBlank(candStrs[1])
                            || StringUtils.isBlank(candStrs[2])) {
                return;
            }
            // Nothing is inserted when there are no local candidates, so a cloud result never
            // creates a list on its own.
            if(candidates != null && candidates.length > 0 ) {
                // Only the first 20 local candidates are checked for a duplicate, so a matching
                // word further down the list still gets a copy at the front.
                int length = candidates.length>20?20:candidates.length;
                // Under the traditional-Chinese setting the cloud text is converted by
                // convertComplexToSimplified before being compared and shown.
                if(SettingActivity.isTraditionalChinese(context)) {
                    candStrs[2] =lexicon.convertComplexToSimplified(candStrs[2]);
                }

                for(int i=0; i< length; i++) {
                    if(candStrs[2].equals(candidates[i]))
                        return;
                }
                List<String> showCandList = new ArrayList<String>(Arrays.asList(candidates));
                // A cloud word longer than four characters replaces the first local candidate
                // unless that one is a user-made word. For example, local [A, B] with a
                // five-character cloud word W gives [W, B] when A is not user-made.
                if(candStrs[2].length() > 4 && !lexicon.isUserMakeWord(showCandList.get(0))) {
                    showCandList.remove(0);
                }
                List<String> l = new ArrayList<String>();
                l.add(candStrs[2]);
                l.addAll(showCandList);
                lastSpell = candStrs[1];
                lastCandidate = candStrs[2];
                // toArray fills the old candidates array when the sizes match, which happens only
                // when a local entry was dropped; otherwise a new array one longer is returned.
                candidates = l.toArray(candidates);
                inputView.showCandidates(lastInput,candidates,true,-1,true);
            }
        }
    };

    /**
     * Stacks, the cloud listener, the keyboard and the setting flags are prepared here, so every
     * key handler can rely on non-null stacks.
     */
    public WubiInputHandler(Context context) {
        super(context);

        init();
    }

    /**
     * Returns the selected prefix of the top snapshot, or null when the input stack is empty.
     */
    private String topSelectedCandidate() {
        InputSpell inputSpell = topEntry();
        if(inputSpell == null) {
            return null;
        }
        return inputSpell.getSelectedCandidate();
    }

    /**
     * Creates the stacks and registers the cloud listener before the first keyboard is built, then
     * copies the settings into fields and pushes the matching switches to the lexicon.
     */
    private void init() {
        inputStack = new Stack<InputSpell>();
        selectedStack = new Stack<String>();
        lexiconManager = CloudSearchManager.getInstance(context);
        lexiconManager.setListener(dictionaryListener);
        if(lexicon!=null) {
            lexicon.setInputMethod(3);
        }
        // The keyboard is built from the current editor's input type, with keyboardToggle still
        // false at this point, so it starts in lower case.
        ToggleStates skb = createSkb(inputController.getEditorInfo());
        inputView.setSkbContainerType(1);
        setToggleState(skb);
        if (displayConfig != null) {
            inputView.setSkbContainerLanguageKeyIcon(displayConfig
                    .getLanguageKeyIcon());
        }

        config=ImeSettings.getInstance(context);
        if(config!=null){
            uniqueCodeCommit=SettingActivity.isUniqueCodeCommit(context);
            fifthCodeCommit=SettingActivity.isFifthCodeCommit(context);
            clearEmptyCode=SettingActivity.isClearEmptyCode(context);
            stepTipsEnabled=SettingActivity.isStepTipsEnabled(context);
            wubiCodeOnPinyin=SettingActivity.isWubiCodeOnPinyin(context);
            autoMakeWord=SettingActivity.isAutoMakeWord(context);
            gbkEnabled=config.isGbkEnabled();
            punctuationCommit=config.isPunctuationCommit();

            final boolean openSpell=SettingActivity.isWubiPinyinMix(context);
            lexicon.setOpenPywbMultiphase(openSpell);
            lexicon.setOpenStepTips(stepTipsEnabled);
            lexicon.setOpenPywbFc(wubiCodeOnPinyin);
            lexicon.setOpenGbk(gbkEnabled);
            lexicon.setAutoMakeMode(autoMakeWord);
        }

    }

    /**
     * Flips the letter case by building a new keyboard through createToggledKeyboard, which also
     * inverts keyboardToggle.
     */
    private void toggleKeyboard() {
        final EditorInfo editorInfo=inputController.getEditorInfo();
        ToggleStates skb = createToggledKeyboard(editorInfo);
        setToggleState(skb);
    }

    /**
     * Undoes one snapshot and then reconciles selectedStack with the new top. A blank selected
     * prefix clears all selections. A prefix no longer containing the last selection drops that
     * one, for example prefix "中" with selections ["中","国"] pops "国". At most one selection is
     * popped per call.
     */
    private void popEntry() {
        if(inputStack.size() <= 0) {
            return ;
        }
        inputStack.pop();
        if(selectedStack.size() <= 0) {
            return;
        }
        String selected=topSelectedCandidate();
        if(StringUtils.isBlank(selected)) {
            selectedStack.removeAllElements();
            return;
        }
        if(selected.indexOf(selectedStack.lastElement()) < 0) {
            selectedStack.pop();
        }

    }

    private void clearStacks() {
        inputStack.removeAllElements();
        selectedStack.removeAllElements();
    }

    /**
     * Redraws the candidate bar from the top snapshot, stopping any cloud search first; an empty
     * stack, a missing lexicon or blank remaining input sends the handler to idle.
     */
    private void showTopEntry() {
        lexiconManager.stopCloudSearch();
        InputSpell inputSpell = topEntry();
        if(lexicon == null||inputSpell==null) {
            resetToIdle();
            return ;
        }

        final String remaining=inputSpell.getRemainInputString();
        if(StringUtils.isBlank(remaining)) {
            resetToIdle();
            return;
        }
        final String selected=inputSpell.getSelectedCandidate();
        // Remaining input that is not all ASCII letters is shown as its own single candidate,
        // preceded by any selected prefix.
        if(!StringUtils.isBlank(remaining)&& !DisplayUtils.isAsciiLetters(remaining)) {
            candidates = new String[] {remaining};
            lastInput=StringUtils.isBlank(topSelectedCandidate())?remaining:(topSelectedCandidate()+remaining);
        } else {
            // Once part of a phrase is selected, the next lookup is made with isSpellLookup false.
            if(!StringUtils.isBlank(selected)) {
                isSpellLookup=false;
            }
            fetchSpellHint(remaining, selected);
            candidates = lexicon.queryWb(remaining, isSpellLookup);
            // The display code is the part of the lexicon's split string before the first ";". A
            // trailing apostrophe in the input is kept, so "ni'" still shows its separator.
            String[] split=lexicon.getCandSplit().split(";");
            lastInput=split[0];
            final String splitChar = remaining.substring(remaining.length()-1);
            if("'".equals(splitChar)) {
                lastInput=lastInput+splitChar;
            }
            // With a selected prefix, the display becomes that prefix followed by the raw
            // remaining input, replacing the split form.
            if(!StringUtils.isBlank(selected)) {
                lastInput=selected+remaining;
            }
            if (StringUtils.isBlank(lastInput))
            	lastInput=remaining;
        }



        inputView.showCandidates(lastInput,candidates,true,inputSpell.getDispFirstIndex(),false);
        // The state change and keyboard rebuild happen only on the transition into input state,
        // not on every redraw.
        if ((state == State.STATE_INPUT)) {return;}
        state = State.STATE_INPUT;
        ToggleStates skb = createSkb(
                inputController.getEditorInfo());
        setToggleState(skb);
    }

    private void queryCode() {
        if(lexicon==null||composingText==null || composingText.length() <= 0){
            resetToIdle();
            return;
        }
        isSpellLookup=true;
        final boolean isContainPinYin = lexicon.isContainPinYin();
        boolean containPhrases=true;

        // containPhrases decides whether a fifth letter commits the first candidate; with the
        // pinyin mix on, a code the lexicon reports as containing pinyin never auto-commits.
        if(composingText.length() > 4) {
            if(SettingActivity.isWubiPinyinMix(context)) {
                containPhrases = fifthCodeCommit && !isContainPinYin;
            }else{
                containPhrases = fifthCodeCommit;
            }
        }

        // A fifth letter after an empty four-letter code: with any of the listed flags, the first
        // four letters are discarded, so "abcde" becomes "e". Without them the five letters are
        // kept, and in both cases the stacks are cleared.
        if((candidates == null || candidates.length == 0)&& composingText.length() == 5 && clearEmptyCode) {
            if(fifthCodeCommit||justCommitted||uniqueCodeCommit||SettingActivity.isWubiPinyinMix(context)) {
                composingText=composingText.substring(4);
            }else if(!clearEmptyCode){
                return;
            }
            clearStacks();
        } else if(candidates != null && candidates.length > 0 && composingText.length() > 4 && containPhrases) {
            commitText(candidates[0]);
            queryLexicon(candidates[0], new String[0], "");
            composingText = composingText.substring(composingText.length()-1);
            clearStacks();
        }
        candidates = lexicon.queryWb(composingText, isSpellLookup);
        // For a single 4-letter candidate, containPhrases is cleared whenever uniqueCodeCommit is
        // false, since both arms of the condition reduce to !uniqueCodeCommit. So a unique code
        // auto-commits only with uniqueCodeCommit set.
        if(composingText.length() == 4 && candidates.length == 1
                && ((SettingActivity.isWubiPinyinMix(context)&&!lexicon.isWb(candidates[0]))?(candidates!=null&&!uniqueCodeCommit):!uniqueCodeCommit)) {
            containPhrases = false;
        }
        // Unique-code commit: the single candidate is committed, passed to queryLexicon, and
        // followed by predictions, and justCommitted stops handleKeyCode from pushing this letter.
        if(candidates != null && candidates.length == 1 && composingText.length() == 4
                && containPhrases) {
            justCommitted=true;
            commitText(candidates[0]);
            queryLexicon(candidates[0], new String[0], "");
            predictCandidates(candidates[0]);
            return;
        }
        lastInput=composingText;
        // With the pinyin mix on and pinyin detected, the lexicon's split form is displayed
        // instead of the raw code, and a blank split falls back to the raw code.
        if(SettingActivity.isWubiPinyinMix(context)&&isContainPinYin){
            lastInput=lexicon.getCandSplit();
        }
        if(StringUtils.isBlank(lastInput)){
            lastInput=composingText;
        }
        inputView.showCandidates(lastInput,candidates,true,-1,false);
        if ((state == State.STATE_INPUT)) {return;}
        state = State.STATE_INPUT;
        ToggleStates skb = createSkb(
                inputController.getEditorInfo());
        setToggleState(skb);
    }

    /**
     * Every push immediately redraws through showTopEntry, so a push with blank remaining input
     * resets the handler to idle before the caller continues.
     */
    private void pushEntry(String selected,
                                      String reaminingString, String composing,int dispFirstIndex) {
        InputSpell newInputSpell = new InputSpell();
        newInputSpell.setSelectedCandidate(selected);
        newInputSpell.setRemainInputString(reaminingString);
        newInputSpell.setInputString(composing);
        newInputSpell.setDispFirstIndex(dispFirstIndex);

        inputStack.push(newInputSpell);
        showTopEntry();
    }

    /**
     * Builds a letter keyboard with the opposite case to the current one and records the new case
     * in keyboardToggle. Rows come from the editor's input variation: URI and email layouts get
     * their own rows, and everything else, or a missing EditorInfo, gets the English row.
     */
    private ToggleStates createToggledKeyboard(EditorInfo editorInfo) {
        ToggleStates skb=new ToggleStates(context);
        skb.setLetterMode(true);
        if (keyboardToggle) {
            keyboardToggle = false;
            skb.setUpperCase(false);
            skb.addToggleStateId(R.string.skb_toggle_lower);
        } else {
            keyboardToggle = true;
            skb.setUpperCase(true);
            skb.addToggleStateId(R.string.skb_toggle_upper);

        }
        applyEditorAction(skb,editorInfo);
        if(editorInfo == null) {
            skb.setRowId(R.string.skb_row_id_en);
            return skb;
        }
        int variation = editorInfo.inputType
                & InputType.TYPE_MASK_VARIATION;
        switch (variation) {
            case InputType.TYPE_TEXT_VARIATION_URI: {
                skb.setRowId(R.string.skb_row_id_uri);
                break;
            }
            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS: {
                skb.setRowId(R.string.skb_row_id_emailaddress);
                break;
            }
            default:
                skb.setRowId(R.string.skb_row_id_en);
        }
        return skb;
    }

    /**
     * Dispatches one character key. Delete comes first, so it still works when the composition
     * exceeds 40 characters, and only Enter and Space are accepted past that limit.
     */
    private void handleKeyCode(SoftKey key, int keyUnit) {
        int code = key.getKeyCode();
        if(KeyEvent.KEYCODE_DEL == code) {
            handleBackspace();
        } else if (!StringUtils.isBlank(composingText) && composingText.length() > 40
                && code != KeyEvent.KEYCODE_ENTER && code != KeyEvent.KEYCODE_SPACE) {
            showToast(context.getString(R.string.inputStringMaxNum_prompt));
        } else if(code >= KeyEvent.KEYCODE_A && code <= KeyEvent.KEYCODE_Z) {
            // Maps the contiguous KEYCODE_A..KEYCODE_Z range onto 'a'..'z': KEYCODE_C gives 0x61 +
            // 2 = 'c'.
            int unicodeChar = code - KeyEvent.KEYCODE_A + 0x61 ;
            predictToggle=false;
            if (toggleStates.isUpperCase()) {
                // In upper case the letter bypasses lookup; the blank argument makes
                // predictCandidates reset to idle.
                commitUpperCase(unicodeChar);
                predictCandidates("");
            } else {
                String str = String.valueOf((char) unicodeChar);
                if (composingText == null) {
                    composingText = str;
                } else {
                    composingText += str;
                }
                // The lookup runs only while the whole composition is ASCII letters, so text mixed
                // with other characters is only recorded on the stack below.
                if (DisplayUtils.isAsciiLetters(composingText)) {
                    queryCode();
                }
                // Letters are recorded on the input stack only with the pinyin mix on and no auto-commit
                // just made, or once the composition holds non-letters.
                if ((SettingActivity.isWubiPinyinMix(context)&&!justCommitted) || (!StringUtils.isBlank(composingText)&&!DisplayUtils.isAsciiLetters(composingText))) {
                    pushCharacter(str);
                }
                justCommitted=false;
            }
        } else if(code == KeyEvent.KEYCODE_ENTER) {
            // A default Enter while composing commits the typed code rather than a candidate,
            // without apostrophes and cut at the first ";". For example, "ni'hao" commits "nihao".
            if(isEnterKeyDefault() && state == State.STATE_INPUT) {
                String out = lastInput.replaceAll("'", "");
                if(out.contains(";")) {
                    out = out.split(";")[0];
                }
                commitText( out);
            } else {
                commitChar('\n');
            }
            resetToIdle();
        } else if(code == KeyEvent.KEYCODE_SPACE) {
            // By precedence, this is input state, or predict state when space selects the
            // prediction. Any other state commits a plain space.
            if(state == State.STATE_INPUT ||(state==State.STATE_PREDICT)&& config.isSpaceSelectsPrediction()) {
                // A non-blank candidate is committed through commitCandidate and returns before
                // resetToIdle, because onCandidateSelected may leave the handler in predict or
                // input state.
                String candidateString = extractCandidateText(inputView.getCandidateContainerSelectedText());
                if(!StringUtils.isBlank(candidateString)) {
                    commitCandidate(candidateString);
                    return ;
                }
            }else{
                commitText(" ");
            }

            resetToIdle();
        } else if(code==KeyEvent.KEYCODE_COMMA){
            commitText(",");
        }else if(code==KeyEvent.KEYCODE_PERIOD){
            commitText(".");
        }else if(code==KeyEvent.KEYCODE_SLASH){
            commitText("/");
        }else if(code==KeyEvent.KEYCODE_APOSTROPHE){
            commitText("'");
        }else if(code==KeyEvent.KEYCODE_AT){
            commitText("@");
        }else{
            // Any other character key commits null through commitText.
            commitText(null);
        }
    }

    /**
     * Only function key code -15 is handled here, and it toggles the letter case; other function
     * keys do nothing.
     */
    private void handleFunctionKey(SoftKey key, int keyUnit) {
        int code = key.getKeyCode();
        if(-15==code){
            toggleKeyboard();
        }
    }

    /**
     * Shows association predictions for a committed word. Mode -1 or a blank word goes straight to
     * idle. Settings are read fresh here rather than through the config field.
     */
    private void predictCandidates(String candWord) {
        ImeSettings config=ImeSettings.getInstance(context);
        if(lexicon==null||config.getAssociationMode()==-1||StringUtils.isBlank(candWord)){
            resetToIdle();
            return;
        }
        if(config.getAssociationMode()==0) {
            if(predictToggle) {
               resetToIdle();
                predictToggle=false;
                return;
            }
            predictToggle=true;
        }
        candidates = lexicon.getThinkVectorCandNodes(candWord);
        if(candidates == null || candidates.length <= 0) {
            resetToIdle();
            return;
        }
        // The candidate bar switches to the prediction list every time, but composition, display
        // text and stacks are cleared only on entering predict state.
        inputView.setCandidateContainerToPredictState(candidates);
        if(state == State.STATE_PREDICT) {
            return;
        }
        state = State.STATE_PREDICT;
        composingText = null;
        lastInput = null;
        clearStacks();
        ToggleStates skb = createSkb(
                inputController.getEditorInfo());
        setToggleState(skb);
    }

    /**
     * Takes a lowercase code point and shifts it to upper case: 'c' (0x63) + 0x41 − 0x61 = 'C'
     * (0x43). A pending code is committed raw with the letter, so "gg" plus 'A' commits "ggA",
     * empties the candidate bar and resets.
     */
    private String commitUpperCase(int key) {
        int unicodeChar = key + 0x41 - 0x61;
        String str = String.valueOf((char) unicodeChar);

        if(!StringUtils.isBlank(composingText)) {
            str = composingText + str;
            commitText(str);
            inputView.showCandidates("",null,true,-1,false);
            resetToIdle();
        } else {
            commitText(str);
        }

        return str;
    }

    /**
     * Starts a cloud search for codes longer than four letters, only when nothing is selected yet
     * and the lexicon's pinyin split is non-blank and does not begin with ";"; results come back
     * through dictionaryListener.
     */
    private void fetchSpellHint(String key, String handwriting) {
        if(key.length() > 4) {
            String query = lexicon.queryPinYinSplit(key, true);
            if(StringUtils.isBlank(handwriting) && !StringUtils.isBlank(query)
                    &&!query.startsWith(";")) {
                lexiconManager.searchCloud(query);
            }
        }
    }

    /**
     * Records a chosen piece of a phrase. The piece is appended to the selected prefix, and the
     * part of the remaining input the phrase used up is cut off before a new snapshot is pushed.
     */
    private void pushSelectedCandidate( String candidateString,
                                                   final String realCandidate) {
        if(StringUtils.isBlank(candidateString)|| StringUtils.isBlank(realCandidate)) {
            return ;
        }
        InputSpell inputSpell = topEntry();
        if(inputSpell == null) {
            logInfo("selectedCandidatePushStack inputSpell == null");
            return ;
        }
        String selectedCan= StringUtils.concatNonNull(inputSpell.getSelectedCandidate(),
                candidateString);
        String composingString = inputSpell.getInputString();
        String reaminingString = inputSpell.getRemainInputString();
        if(StringUtils.isBlank(reaminingString)) {
            logInfo("selectedCandidatePushStack remainInputString == null");
            return ;
        }

        // The first remaining character is always consumed, and each later phrase character that
        // matches the next remaining character consumes one more. For example, remaining "ab'cd"
        // with phrase "ab" reaches index 2, skips the apostrophe to 3, and leaves "cd".
        char[] containHanziChar = reaminingString.toCharArray();
        char[] realHanziChar = realCandidate.toCharArray();
        int indexRemain = 1;
        for(int z=1; z < realHanziChar.length; ++z) {
            if(indexRemain < containHanziChar.length &&
                    containHanziChar[indexRemain] == realHanziChar[z]) {
                indexRemain++;
            }
        }
        if(indexRemain < containHanziChar.length && "'".equals("" + containHanziChar[indexRemain])) {
            indexRemain++;
        }
        // If everything is consumed the remaining input becomes null, and pushEntry's redraw then
        // resets to idle.
        reaminingString = indexRemain < containHanziChar.length ? reaminingString.substring(indexRemain): null;
        // The display index is the length of the earlier prefix, for example "中" + "国" gives 1.
        // The selection is pushed only after pushEntry has redrawn, so any reset during that
        // redraw happens before selectedStack gains it.
        pushEntry(selectedCan, reaminingString, composingString,
                selectedCan.length() - candidateString.length());
        selectedStack.push(candidateString);
    }

    /**
     * Passes the candidate and all current selections, oldest first, to queryLexicon with an empty
     * pinyin. Callers take a non-null result as a phrase still being built.
     */
    private String composeWithStack(String candidateStr) {
        String[] strs=new String[selectedStack.size()];
        selectedStack.toArray(strs);
        return queryLexicon(candidateStr, strs, "");
    }

    /**
     * Non-Wubi and pure-ASCII words come back unchanged. With wubiCodeOnPinyin, everything from
     * the first "(" is dropped. Otherwise the leading characters up to the first ASCII letter are
     * kept, so "中abc" gives "中" and "abc中" gives null.
     */
    private String extractCandidateText(String originWord) {

        if(StringUtils.isBlank(originWord)) {
            return null;
        }
        // The Wubi check comes first, so words the lexicon does not mark as Wubi keep any "(" and
        // letters.
        if(!lexicon.isWb(originWord)) {
            return originWord;
        }
        if(wubiCodeOnPinyin && originWord.indexOf("(") != -1) {

                return originWord.split("\\(")[0];
        }

        if(DisplayUtils.isPureAscii(originWord)) {
            return originWord;
        }
        // temp stays null when the very first character is a letter, which is how a letter-first
        // word yields null.
        String temp=null;
        char[] tmp=originWord.toCharArray();
        for(int i=0; i<tmp.length; ++i) {
            if(!StringUtils.isAsciiLetter(tmp[i])) {
                temp=StringUtils.concatNonNull(temp, "" + tmp[i]);
            } else {
                break;
            }
        }


        return temp;
    }

    /**
     * Appends key text to the composition and pushes a snapshot that extends the remaining and
     * full input while keeping the selected prefix. Input is refused once the top snapshot's
     * prefix plus remaining input reaches 40 characters.
     */
    private void appendInputChar(String inputStr) {
        InputSpell topInputEntry = topEntry();
        int length = 0;
        if(topInputEntry != null) {
            String remainInput = StringUtils.concatNonNull(topInputEntry.getSelectedCandidate(),
                    topInputEntry.getRemainInputString());
            if(remainInput != null) {
                length = remainInput.length();
            }
        }
        if(length >= 40) {
            showToast(context.getString(R.string.inputStringMaxNum_prompt));
            return ;
        }
        if(composingText == null) {
            composingText = inputStr;
        } else {
            composingText += inputStr;
        }
        if(topInputEntry == null) {
            pushEntry(null, composingText, inputStr,-1);
        } else {
            String remainString = StringUtils.concatNonNull(
                    topInputEntry.getRemainInputString(), inputStr);
            String inputString = StringUtils.concatNonNull(
                    topInputEntry.getInputString(), inputStr);
            pushEntry(topInputEntry.getSelectedCandidate(),
                    remainString, inputString,-1);
        }
    }

    /**
     * A selection that matches the last inserted cloud candidate is flagged so onCandidateSelected
     * reports it with lastSpell; both paths pass index 0.
     */
    private void commitCandidate(String candidateString) {
        if(!StringUtils.isBlank(lastCandidate)&&candidateString.equals(lastCandidate))
        {
            onCandidateSelected(0,candidateString,false,true);
        }else{
                onCandidateSelected(0,candidateString,false,false);
        }
    }

    /**
     * Same stacking as appendInputChar, but without a length check and without touching
     * composingText, which handleKeyCode has already extended.
     */
    private void pushCharacter(String symbol) {
        InputSpell topInputEntry = topEntry();
        if(topInputEntry == null) {
            pushEntry(null, symbol, symbol,-1);
        } else {
            String reminingString = StringUtils.concatNonNull(
                    topInputEntry.getRemainInputString(), symbol);
            String inputString = StringUtils.concatNonNull(
                    topInputEntry.getInputString(), symbol);
            pushEntry(topInputEntry.getSelectedCandidate(),
                    reminingString, inputString,-1);
        }
    }

    /**
     * Shows a dialog for removing a user-made word. On confirmation, the word is deleted, the
     * current code is looked up again, the cloud hint is restarted and the candidates are redrawn.
     * Without a snapshot or lexicon the handler resets instead, and the dialog is then left open.
     */
    private void showDeleteWordDialog(final String word){
        if(StringUtils.isBlank(word)) {
            return;
          }
        if(noticeDialog != null && noticeDialog.isShowing()) {
            dismissNoticeDialog();
        }
        noticeDialog = new NoticeDialog(context, inputView,Integer.MIN_VALUE,Integer.MIN_VALUE);
        noticeDialog.measureContent(inputView.getWidth(),inputView.getHeight());

        noticeDialog.setOnCountListener(new NoticeDialog.OnCountListener() {
            @Override
            public void onCountSelected(int count) {
                if (lexicon == null)
                    lexicon = LexiconOperation.getInstance();
                final InputSpell inputSpell = topEntry();
                if(lexicon==null||inputSpell==null) {
                    resetToIdle();
                }else{
                    lexicon.deleteUserMakeWord(word);
                    candidates = lexicon.queryWb(composingText, isSpellLookup);
                    String handwriting=inputSpell.getSelectedCandidate();
                    fetchSpellHint(lastInput,handwriting);
                    inputView.showCandidates(lastInput,candidates,true,-1,false);
                    dismissNoticeDialog();
                }
            }
        });
        noticeDialog.showText(word);
        noticeDialog.showCenteredNow();

    }

    /**
     * Backspace while composing: one character or less resets. With more than one snapshot and a
     * selected prefix, the last step is undone. Otherwise one character is dropped from the
     * displayed code, "ni'hao" giving "niha", and pushed as a fresh snapshot.
     */
    private void handleBackspace() {
        if(state == State.STATE_INPUT) {
            if(StringUtils.isBlank(composingText)||composingText.length()<=1){
                resetToIdle();
                return;
            }
            String tmp = topSelectedCandidate();
            if(inputStack.size() > 1 && !StringUtils.isBlank(tmp)) {
                popEntry();
                showTopEntry();
            }else{
                composingText = lastInput.replace("'", "");
                composingText = composingText.substring(0, composingText.length() -1);
                pushEntry(null, composingText, composingText,-1);
            }
            // Codes of up to four letters go back through queryCode, so stepping back to a
            // four-letter code with one candidate can auto-commit under uniqueCodeCommit; longer
            // letter codes are only redrawn.
            if(DisplayUtils.isAsciiLetters(composingText)&& composingText.length()<5){
                queryCode();
                return;
            }
            if(DisplayUtils.isAsciiLetters(composingText)){
                if(composingText.length() >=5){
                    showTopEntry();
                    return;
                }
            }
            return;

        } else if(state != State.STATE_PREDICT) {
            deleteBeforeCursor();
            return;
        }
        resetToIdle();
    }

    private void dismissNoticeDialog(){

        if(noticeDialog==null) {
            return;
        }
        noticeDialog.dismissDelayed(0L);
    }

    private InputSpell topEntry() {

        if (inputStack != null && inputStack.size() > 0) {
            return inputStack.lastElement();
        } else {
            return null;
        }
    }

    /**
     * Same layout choice as createToggledKeyboard, but the case follows keyboardToggle without
     * flipping it.
     */
    @Override
    protected ToggleStates createSkb(EditorInfo attribute) {
        ToggleStates skb = new ToggleStates(context);
        skb.setUpperCase(false);
        if (keyboardToggle) {
            skb.setUpperCase(true);
            skb.addToggleStateId(R.string.skb_toggle_upper);
        } else {
            skb.setUpperCase(false);
            skb.addToggleStateId(R.string.skb_toggle_lower);
        }
        applyEditorAction(skb,attribute);
        if (attribute == null) {
            skb.setRowId(R.string.skb_row_id_en);
            return skb;
        }
        int variation = attribute.inputType
                & InputType.TYPE_MASK_VARIATION;
        switch (variation) {
            case InputType.TYPE_TEXT_VARIATION_URI: {
                skb.setRowId(R.string.skb_row_id_uri);
                break;
            }
            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS: {
                skb.setRowId(R.string.skb_row_id_emailaddress);
                break;
            }
            default:
                skb.setRowId(R.string.skb_row_id_en);
        }
        return skb;
    }

    /**
     * Items flagged as container items only open the delete dialog, and only for user-made words.
     * Other selections go through phrase building, cloud reporting or plain commit, then
     * predictions.
     */
    @Override
    public void onCandidateSelected(int index, String str,boolean isCandidateContainerItem , boolean isWsCandidate) {
        logDebug("candidateStr = " + str);
        if(isCandidateContainerItem) {
            if(!lexicon.isUserMakeWord(str)) {
                return;
            }
            showDeleteWordDialog(str);
        } else {
            // While composing, a selection that continues a phrase is stacked, not committed.
            // Otherwise the visible text is cleaned, falling back to candidates[index] when
            // cleaning leaves nothing or resetting when index is out of range, and prefixed with
            // any selected part.
            if(state == State.STATE_INPUT) {
                String phrases=composeWithStack(str);
                if(phrases!=null) {
                    pushSelectedCandidate(str,phrases);
                    return;
                }
                str = extractCandidateText(str);
                String selected=topSelectedCandidate();
                if(StringUtils.isBlank(str)) {
                    if (candidates.length <= index) {
                        resetToIdle();
                        return ;
                    } else {
                        str = candidates[index];
                    }
                }
                if(!StringUtils.isBlank(selected)) {
                    str=selected+str;
                }

            }

            // A cloud candidate at index 0 is reported with lastSpell. With the pinyin mix, a
            // non-Wubi word may still continue a phrase. Any other word is passed to queryLexicon
            // with its pinyin.
            if(isWsCandidate&&index==0) {
                lexicon.selectCloudCand(str,lastSpell);
            }else if(SettingActivity.isWubiPinyinMix(context)&&!lexicon.isWb(str)){
                String phrases=composeWithStack(str);
                if(phrases != null) {
                    isSpellLookup=false;
                    pushSelectedCandidate(str,phrases);
                    return;
                }
                String selected=topSelectedCandidate();
                if(!StringUtils.isBlank(selected)) {
                    str=selected+str;
                }
            }else{
                String cand_pinyin=lexicon.getCandPinYin(str);
                queryLexicon(str, new String[0], cand_pinyin);
            }

            commitText(str);
            predictCandidates(str);
            isSpellLookup=true;
        }
    }

    /**
     * Commits a cloud word group directly, reports it with its own spelling when a lexicon exists,
     * and resets.
     */
    @Override
    public void onCloudInput(WordGroup wordTemp) {
        if(wordTemp == null) {
            return ;
        }
        commitText(wordTemp.getWordGroup());
        if(lexicon!=null)
        {
            lexicon.selectCloudCand(wordTemp.getWordGroup(),wordTemp.getSpell());
        }
       resetToIdle();
    }

    /**
     * With punctuationCommit, "，" or "。" typed while composing commits the selected candidate, or
     * else the first one, followed by the mark. For example, "中国" with "。" commits "中国。".
     */
    @Override
    protected void commitAndReset(String output, SoftKey softKey) {
        String selectedCan = null;
        boolean switchCand = false;
        // Only in input state is the selected candidate read, so punctuation outside composition
        // is committed unchanged.
        if(state == State.STATE_INPUT) {
            selectedCan =extractCandidateText(inputView.getCandidateContainerSelectedText());
            String handwriting=topSelectedCandidate();
            if(!StringUtils.isBlank(handwriting) && !StringUtils.isBlank(selectedCan)) {
                selectedCan =handwriting+selectedCan;
            }
            switchCand = true;
        }

        // When the text being committed contains the last cloud candidate and the key label is a
        // full-width comma or period, that cloud choice is reported.
        if(punctuationCommit && switchCand && !StringUtils.isBlank(lastSpell)&&!StringUtils.isBlank(lastCandidate)&&
                selectedCan != null && selectedCan.indexOf(lastCandidate) != -1) {
            if(softKey!=null
                    &&(softKey.getLabel().equals("。")||softKey.getLabel().equals("，"))){
                lexicon.selectCloudCand(lastCandidate,lastSpell);
            }
        }

        if(punctuationCommit && ((softKey != null) && switchCand)) {
            if(output.equals("，")|| output.equals("。")) {
                // With nothing selected, the first candidate, after any selected prefix, precedes
                // the punctuation mark.
                if(StringUtils.isBlank(selectedCan) && candidates!=null&&candidates.length>0) {
                    selectedCan = StringUtils.concatNonNull(topSelectedCandidate(), candidates[0]);
                }
                output = StringUtils.concatNonNull(selectedCan, output);
            }
        }
        commitText(output);
        resetToIdle();
    }

    /**
     * Long presses the base class does not consume are handled like ordinary presses, split into
     * character and function keys, and are always reported as consumed.
     */
    @Override
    public boolean onKeyLongPress(SoftKey softKey, int modifier) {
        if(super.onKeyLongPress(softKey, modifier)) {
            return true;
        }
        if(softKey.isCharacterKey()) {
            handleKeyCode(softKey, modifier);
        } else {
            handleFunctionKey(softKey, modifier);
        }
        return true;
    }

    /**
     * Hardware key-downs are handled only by the base class.
     */
    @Override
    public boolean onKeyDown(int uniChar, KeyEvent keyEvent) {
        if (super.onKeyDown(uniChar, keyEvent)) {
            return true;
        }
        return false;
    }

    @Override
    public void onReset() {
        resetToIdle();
    }

    @Override
    public boolean onKeyUp(int code, KeyEvent keyEvent) {
        if (super.onKeyUp(code, keyEvent)) {
            return true;
        }
        return false;
    }

    /**
     * Keys that carry text: with no composition the text is committed and the handler resets,
     * otherwise it joins the composition through appendInputChar.
     */
    @Override
    public boolean onKeyRelease(SoftKey key) {
        if(StringUtils.isBlank(this.composingText)) {
            commitText(key.getText());
            resetToIdle();
        } else {
            this.appendInputChar(key.getText());
        }

        return false;
    }

    /**
     * Finishing with more than one composed character removes one character through
     * handleBackspace instead of resetting.
     */
    @Override
    public void onFinish() {

        if(state == State.STATE_INPUT) {
          if(composingText.length()>1){
              handleBackspace();
              return ;
          }
        }
        resetToIdle();
    }

    @Override
    public int getSchemeId() {
        return 603979776;
    }

    @Override
    protected int getMainLayoutId() {
        // A non-tall screen gets the horizontal layout; a tall screen or missing dimensions gets
        // the standard qwerty layout.
        if (dimensions!=null&&!dimensions.isTallScreen())
            return R.xml.skbl_wubi_qwerty_horizontal_screen;
        else
            return R.xml.skbl_wubi_qwerty;

    }

    @Override
    protected void handleDelete() {
        handleBackspace();
    }

    @Override
    protected void initStatusIcon() {
        statusIconId=0;
    }

    @Override
    public boolean resetToIdle() {
        // The extra cleanup runs only when the base reset succeeds, so a refused reset leaves
        // predictToggle and both stacks as they were.
        if(!super.resetToIdle()){
            return false;
        }
        predictToggle=false;
        clearStacks();
        return true;
    }
}
