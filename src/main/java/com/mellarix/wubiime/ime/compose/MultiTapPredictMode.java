/*
 * Handles English input on a phone-style keypad in two ways, chosen by predictEnabled. With
 * prediction off, repeated presses of one key cycle through its letters and digit as a pending
 * letter. A one-second Handler timer commits that letter, and so does any other key or action.
 * With prediction on, each press pushes an InputSpell onto entryStack that extends the digit
 * string and a per-press case marker. showTopEntry queries the lexicon with that entry, recases
 * the candidates and refreshes the spell list, and picks from that list or the candidate bar
 * consume digits, commit text or start word prediction through predict. resetToIdle clears the
 * stacks and restores the symbol list.
 */
package com.mellarix.wubiime.ime.compose;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.account.SundriesSettings;
import com.mellarix.wubiime.ime.entity.InputSpell;
import com.mellarix.wubiime.ime.view.CandidateViewContainer;
import com.mellarix.wubiime.ime.widget.VerticalTextList;
import com.mellarix.wubiime.ime.widget.softkeyboardview.SoftKey;
import com.mellarix.wubiime.ime.widget.softkeyboardview.ToggleStates;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MultiTapPredictMode extends AbstractInputHandler{
    /**
     * One row per keypad key 2 to 9, indexed by handleLabelKey from key codes -5 to -12. The last
     * element of each row is the key's digit, so cycling goes through the letters, then the digit,
     * then wraps; key 7 cycles p, q, r, s, 7, p.
     */
    private static final String[][] KEY_LETTERS = {
            {"a", "b", "c", "2"},
            {"d", "e", "f", "3"},
            {"g", "h", "i", "4"},
            {"j", "k", "l", "5"},
            {"m", "n", "o", "6"},
            {"p", "q", "r", "s", "7"},
            {"t", "u", "v", "8"},
            {"w", "x", "y", "z", "9"}
    };

    /**
     * Created in init with the no-argument constructor, so it posts to the looper of the thread
     * that built this mode; it only carries the delayed commit of the pending letter.
     */
    private Handler handler;
    /**
     * Fires one second after the last letter press unless scheduleCommit or commitPendingLetter
     * removes it first.
     */
    private Runnable commitRunnable = new Runnable() {
        @Override
        public void run() {
            commitPendingLetter();
        }
    };

    /**
     * Letter currently shown as a composing hint in multi-tap mode, already upper-cased when
     * upperCase is set; null when nothing is waiting.
     */
    private String pendingLetter;
    private boolean upperCase;
    /**
     * Chooses between prediction and multi-tap handling in every key path; it starts false in init
     * and only buildPredictKeyboard flips it.
     */
    private boolean predictEnabled;
    /**
     * Alternation flag that predict uses when the association mode is 0.
     */
    private boolean predictFlag;
    /**
     * One InputSpell per step of the current word. Each key press or spell-list pick pushes a new
     * entry and backspace pops one, so the top entry holds the whole state needed to redraw.
     */
    private Stack<InputSpell> entryStack;
    /**
     * Trimmed alongside entryStack in popEntry, and cleared on reset and when prediction starts.
     */
    private Stack<String> composingStack;
    /**
     * Symbol strings from resources, shown in the side list whenever no word is being composed; in
     * input state the lexicon's spell parses replace them.
     */
    private String[] textList;
    /**
     * Spell parses fetched from the lexicon in showTopEntry and read by filterCandidates.
     */
    private String[] pinyinParses;

    public MultiTapPredictMode(Context context) {
        super(context);
        init();
    }

    // Case marker recorded for every key press
    private String caseMarker() {
        // Taken from the active toggle states; filterCandidates, applyCase and matchCase later
        // match each marker position by position against the spell and candidates.
        return toggleStates.isUpperCase() ? "A" : "a";
    }

    private String topSelectedCandidate() {
        InputSpell entry = topEntry();
        if (entry == null) {
            return null;
        }
        return entry.getSelectedCandidate();
    }

    private String topRemainInput() {
        InputSpell entry = topEntry();
        if (entry == null) {
            return null;
        } else {
            return entry.getRemainInputString();
        }
    }

    /**
     * Returns the most recent entry, or null when the stack is missing or empty, so callers treat
     * null as no word in progress.
     */
    private InputSpell topEntry() {
        if (entryStack != null && entryStack.size() > 0) {
            return entryStack.lastElement();
        } else {
            return null;
        }
    }

    /**
     * After dropping the top entry, keeps composingStack in line with the new top. It is cleared
     * when the new top has no selected candidate, and its last element is popped when the new
     * candidate no longer contains it. An empty entryStack makes this do nothing.
     */
    private void popEntry() {
        if (entryStack.size() <= 0) {
            return;
        }

        entryStack.pop();

        if (composingStack.size() <= 0) {
            return;
        }

        String composing = topSelectedCandidate();

        if (StringUtils.isBlank(composing)) {
            composingStack.removeAllElements();
            return;
        }

        int index = composing.indexOf(composingStack.lastElement());
        if (index >= 0) {
            return;
        } else {
            composingStack.pop();
        }
    }

    /**
     * The prediction flag and case are set before createSkb, which reads both to choose the toggle
     * ids. The side list starts with the symbol strings, and its clicks go to textListListener.
     */
    private void init() {
        handler = new Handler();
        entryStack = new Stack<InputSpell>();
        composingStack = new Stack<String>();
        textList = context.getResources().getStringArray(R.array.skb_9_path_symbol_english);
        SundriesSettings settings = SundriesSettings.getInstance(context);
        predictEnabled = false;
        upperCase = settings.isEnglishIsUpper();

        if (lexicon != null) {
            lexicon.setInputMethod(6);
        }

        ToggleStates softKeyboard = createSkb(inputController.getEditorInfo());
        inputView.setSkbContainerType(2);
        setToggleState(softKeyboard);
        inputView.setSkbContainerTextList(textList);
        inputView.setSkbContainerTextListListener(textListListener);
        if (displayConfig != null) {
            inputView.setSkbContainerLanguageKeyIcon(displayConfig.getSwitchKeyIcon());
        }
    }

    /**
     * Handles a tap in the side list. With prediction on and a word in progress, the tapped spell
     * is folded into a new entry pushed on the stack; otherwise the text is committed directly
     * after any pending multi-tap letter.
     */
    private VerticalTextList.OnItemClickListener textListListener = new VerticalTextList.OnItemClickListener() {
        @Override
        public void onItemClick(int position, final String text) {
            if (text == null) {
                return;
            }

            if (predictEnabled && state == State.STATE_INPUT) {
                if (StringUtils.isBlank(topRemainInput())) {
                    // No digits left: the chosen text replaces the last spell segment
                    InputSpell entry = topEntry();
                    String visibleInset = null;
                    if (entry != null) {
                        visibleInset = entry.getSelectedSpell();
                        if (visibleInset != null && visibleInset.length() > 0) {
                            // With no digits left, only the last character of the selected spell
                            // can be replaced.
                            int lastIndex = visibleInset.length() - 1;

                            String lastIndexStr = null;
                            if (lastIndex >= 0) {
                                lastIndexStr = visibleInset.substring(lastIndex);
                                visibleInset = visibleInset.substring(0, lastIndex);
                            }

                            // lastIndexStr is one character, so this holds only for a text of
                            // length 0 or 1, and the last spell character is swapped for the text;
                            // spell "ab" with text "c" gives "ac".
                            if (lastIndexStr != null
                                    && lastIndexStr.length() >= text.length()) {
                                String composing = text;
                                if (visibleInset != null) {
                                    composing = StringUtils.concatNonNull(
                                            visibleInset, text);
                                }

                                String nextEntryString = null;
                                // Only an empty text reaches this: the last input digit is put
                                // back as remaining input, since startIndex is the input length
                                // minus 1.
                                if (lastIndexStr.length() > text.length()) {
                                    String inputString = entry.getInputString();
                                    int startIndex = inputString.length()
                                            - (lastIndexStr.length() - text.length());
                                    nextEntryString = inputString.substring(startIndex);
                                }
                                pushEntry(entry.getSelectedCandidate(), composing,
                                        nextEntryString, entry.getInputString(),
                                        -1, entry.getSelectSpellAll(),
                                        entry.getSpellCandidates());
                                return;
                            }
                        }
                    }
                    // Any other case ends the word by committing the top entry's selected
                    // candidate.
                    String commitString = topSelectedCandidate();
                    commitText(commitString);
                    resetToIdle();
                } else {
                    // The chosen text consumes the leading remaining digits
                    InputSpell entry = topEntry();

                    String visibleInput = entry.getSelectedSpell();
                    String composing = null;
                    if (visibleInput != null) {
                        composing = StringUtils.concatNonNull(visibleInput, text);
                    } else {
                        composing = text;
                    }
                    String nextEntryString = null;
                    String remainString = entry.getRemainInputString();

                    // The text consumes as many leading digits as it has characters, and covering
                    // them all leaves the new entry with no remaining input; remain "3559" with
                    // text "ell" leaves "9".
                    if (text.length() < remainString.length()) {
                        nextEntryString = remainString.substring(text
                                .length());
                    }
                    // Display start is the selected spell length plus the selected candidate
                    // length. With candidate "we", spell "h" and text "ell", composing is "hell"
                    // and the index is 4 - 3 + 2 = 3.
                    int dispFirstIndex = composing.length() - text.length();
                    String selectedCandidate = entry.getSelectedCandidate();
                    if (selectedCandidate != null) {
                        dispFirstIndex += selectedCandidate.length();
                    }
                    pushEntry(entry.getSelectedCandidate(), composing,
                            nextEntryString, entry.getInputString(),
                            dispFirstIndex, entry.getSelectSpellAll(),
                            entry.getSpellCandidates());
                    return;
                }

            } else {
                // Outside word input the list holds symbols, so the pending letter is flushed
                // first to keep typing order.
                commitPendingLetter();
                commitText(text);
            }
        }
    };

    /**
     * Redraws everything from the top entry. It queries the lexicon with the selected spell and
     * the remaining digits, recases the candidates to the recorded markers, updates the candidate
     * bar and spell list, and switches to input state. It falls back to idle when there is no
     * entry, no lexicon, or neither spell nor digits.
     */
    private void showTopEntry() {
        InputSpell entry = topEntry();
        if (entry == null) {
            resetToIdle();
            return;
        }
        String selectedCandidate = entry.getSelectedCandidate();
        String selectedSpell = entry.getSelectedSpell();

        String remainString = entry.getRemainInputString();
        String spellCandidates = entry.getSpellCandidates();

        if (StringUtils.isBlank(selectedSpell) && StringUtils.isBlank(remainString)) {
            resetToIdle();
            return;
        } else {
            if (lexicon == null) {
                resetToIdle();
                return;
            }
            // The lexicon is queried in lower case, and case is put back afterwards from the
            // markers.
            String compose = selectedSpell;
            if (compose != null) {
                compose = compose.toLowerCase();
            }
            candidates = lexicon.querySelect(
                    compose, remainString);

            // The lexicon's split of the input is recased; markers "Aa" with split "he" give "He".
            String appliedCaseString = applyCase(spellCandidates, lexicon.getCandSplit());

            matchCase(spellCandidates, selectedSpell);

            // lastInput is the recased split minus the part the selected spell already covers;
            // with "He" and spell "h" it is "e".
            this.lastInput = appliedCaseString;
            if (selectedSpell != null)
                this.lastInput = appliedCaseString.substring(selectedSpell.length());
            // The candidate spell is shown only while nothing has been picked from the spell list.
            boolean showCandidateSpell = false;
            if (selectedSpell == null || selectedSpell.length() <= 0) {
                showCandidateSpell = true;
            }
            inputView.setCandidateContainerToInputState(
                    selectedCandidate,
                    selectedSpell,
                    this.lastInput,
                    candidates,
                    showCandidateSpell,
                    entry.getDispFirstIndex(), false);

            List<String > list = new ArrayList<String >();
            pinyinParses = lexicon.getFirst9GPyParse();

            // The count of remaining digits tells filterCandidates which press's marker to check;
            // it is 0 when no digits remain.
            filterCandidates(list, spellCandidates, remainString != null ? remainString.length() : 0);

            // The keyboard is rebuilt only on entering input state, not on every key.
            if (state != State.STATE_INPUT) {
                state = State.STATE_INPUT;
                setToggleState(createSkb(inputController.getEditorInfo()));
            }
            return;
        }
    }

    /**
     * Any word in progress is dropped before prediction flips, so no entry built under the old
     * mode survives.
     */
    private void togglePredict() {
        resetToIdle();
        setToggleState(buildPredictKeyboard(inputController.getEditorInfo()));
    }

    /**
     * Entries already on the stack keep the case markers they recorded before the flip.
     */
    private void toggleCase() {
        setToggleState(buildCaseKeyboard(inputController.getEditorInfo()));
    }

    @Override
    public void onBack() {
        // The pending multi-tap letter is committed before the base class processes back.
        commitPendingLetter();
        super.onBack();
    }

    @Override
    public void onActionClick(int id, View attach,
                              CandidateViewContainer container) {
        // Same flush before a candidate-bar action.
        commitPendingLetter();
        super.onActionClick(id, attach, container);
    }


    /**
     * Builds the keyboard state from the current fields without changing them. It sets letter
     * mode, a case id from upperCase, the editor action, the dictionary-on id while predicting,
     * and a row id picked from the field's text variation.
     */
    @Override
    protected ToggleStates createSkb(EditorInfo attribute) {
        ToggleStates skb = new ToggleStates(context);


        skb.setLetterMode(true);

        if (upperCase) {
            skb.setUpperCase(true);
            skb.addToggleStateId(R.string.skb_toggle_upper);
        } else {
            skb.setUpperCase(false);
            skb.addToggleStateId(R.string.skb_toggle_lower);
        }

        applyEditorAction(skb, attribute);
        if (predictEnabled) {
            skb.addToggleStateId(R.string.skb_toggle_dict_on);
        }

        if (attribute == null) {
            skb.setRowId(R.string.skb_row_id_en);
            return skb;
        }

        // Only email and URI variations get their own rows; any other variation, or a null editor
        // info above, gets the English row.
        int variationType = attribute.inputType & InputType.TYPE_MASK_VARIATION;
        if (variationType == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
            skb.setRowId(R.string.skb_row_id_emailaddress);
        } else if (variationType == InputType.TYPE_TEXT_VARIATION_URI) {
            skb.setRowId(R.string.skb_row_id_uri);
        } else {
            skb.setRowId(R.string.skb_row_id_en);
        }
        return skb;
    }

    // Toggles prediction and stores the new setting
    private ToggleStates buildPredictKeyboard(EditorInfo attribute) {
        ToggleStates skb = new ToggleStates(context);
        skb.setLetterMode(true);
        if (upperCase) {
            skb.setUpperCase(true);
            skb.addToggleStateId(R.string.skb_toggle_upper);
        } else {
            skb.setUpperCase(false);
            skb.addToggleStateId(R.string.skb_toggle_lower);
        }
        applyEditorAction(skb, attribute);
        // The dictionary-on id is added only when prediction is being turned on.
        if (predictEnabled) {
            predictEnabled = false;
            SundriesSettings.getInstance(context).setEnglishPredictEnabled(predictEnabled);
        } else {
            predictEnabled = true;
            SundriesSettings.getInstance(context).setEnglishPredictEnabled(predictEnabled);
            skb.addToggleStateId(R.string.skb_toggle_dict_on);
        }
        if (attribute == null) {
            skb.setRowId(R.string.skb_row_id_en);
            return skb;
        }
        int variationType = attribute.inputType & InputType.TYPE_MASK_VARIATION;
        if (variationType == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
            skb.setRowId(R.string.skb_row_id_emailaddress);
        } else if (variationType == InputType.TYPE_TEXT_VARIATION_URI) {
            skb.setRowId(R.string.skb_row_id_uri);
        } else {
            skb.setRowId(R.string.skb_row_id_en);
        }
        return skb;
    }

    // Toggles upper case and stores the new setting
    private ToggleStates buildCaseKeyboard(EditorInfo attribute) {
        ToggleStates skb = new ToggleStates(context);
        skb.setLetterMode(true);
        if (upperCase) {
            upperCase = false;
            SundriesSettings.getInstance(context).setEnglishIsUpper(upperCase);
            skb.setUpperCase(false);
            skb.addToggleStateId(R.string.skb_toggle_lower);
        } else {
            upperCase = true;
            SundriesSettings.getInstance(context).setEnglishIsUpper(upperCase);
            skb.setUpperCase(true);
            skb.addToggleStateId(R.string.skb_toggle_upper);
        }
        applyEditorAction(skb, attribute);
        if (predictEnabled) {
            skb.addToggleStateId(R.string.skb_toggle_dict_on);
        }
        if (attribute == null) {
            skb.setRowId(R.string.skb_row_id_en);
            return skb;
        }
        int variationType = attribute.inputType & InputType.TYPE_MASK_VARIATION;
        if (variationType == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
            skb.setRowId(R.string.skb_row_id_emailaddress);
        } else if (variationType == InputType.TYPE_TEXT_VARIATION_URI) {
            skb.setRowId(R.string.skb_row_id_uri);
        } else {
            skb.setRowId(R.string.skb_row_id_en);
        }
        return skb;
    }

    // Shows only the matching spells when the current key was pressed in upper case
    private void filterCandidates(List<String> list, String spellCandidates, int remainLength) {
        // The marker checked is the one recorded for the first remaining digit, at index length
        // minus remainLength, or the last marker when no digits remain. Markers "aA" with one
        // remaining digit check 'A' and keep only upper-case parses; with two remaining they check
        // 'a' and show every parse. When the markers are fewer than the remaining digits, every
        // parse is shown.
        boolean blank = StringUtils.isBlank(spellCandidates);
        if (!blank && spellCandidates.length() >= remainLength
                && !Character.isLowerCase(remainLength == 0
                        ? spellCandidates.charAt(spellCandidates.length() - 1)
                        : spellCandidates.charAt(spellCandidates.length() - remainLength))) {
            for (int i = 0; i < pinyinParses.length; i++) {
                if (StringUtils.isUpperCase(pinyinParses[i])) {
                    list.add(pinyinParses[i]);
                }
            }
            String[] filtered = list.toArray(new String[list.size()]);
            inputView.setSkbContainerTextList(filtered);
            return;
        }
        inputView.setSkbContainerTextList(pinyinParses);
    }

    /**
     * Committing a candidate always continues into prediction from that text.
     */
    @Override
    public void onCandidateSelected(int position, String text, boolean selected,
                                    boolean wordMode) {
        commitText(text);
        predict(text);
    }


    /**
     * In input state the committed text is the top entry's selected candidate, then the candidate
     * bar's selected text, then the given text; "we", "hell" and "," give "wehell,". Outside input
     * state only the given text is committed.
     */
    @Override
    protected void commitAndReset(String text, SoftKey softKey) {
        String composing = null;
        if(state == State.STATE_INPUT){
            String visibleSelectedCandidate = inputView.getCandidateContainerSelectedText();
            composing = StringUtils.concatNonNull(topSelectedCandidate(), visibleSelectedCandidate);
        }
        String commitText = StringUtils.concatNonNull(composing, text);

        commitText(commitText);

        resetToIdle();
    }

    /**
     * Hardware key events go only to the base class; this mode adds no handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(super.onKeyDown(keyCode, event)) {
            return true;
        }
        return false;
    }

    /**
     * Each click flushes the pending letter after the base class has handled it, and is reported
     * as handled.
     */
    @Override
    public boolean onKeyClick(SoftKey softKey) {
        super.onKeyClick(softKey);
        commitPendingLetter();
        return true;
    }

    /**
     * Dispatches soft keys that the base class did not consume. Branches that change text or mode
     * flush the pending letter first, except letter keys, which manage it in handleLabelKey, and
     * delete and space with prediction on. Every key, including unknown ones, is reported handled.
     */
    @Override
    public boolean onKeyLongPress(SoftKey softKey, int longPressRepeatTime) {
        if(super.onKeyLongPress(softKey, longPressRepeatTime)) {
            return true;
        }
        int keyCode = softKey.getKeyCode();
        if(KeyEvent.KEYCODE_DEL == keyCode) {
            // With prediction on, delete steps back through the word or leaves input or predict
            // state, and only in other states deletes text before the cursor.
            if (predictEnabled) {
                handleBackspace();
            } else {
                commitPendingLetter();
                deleteBeforeCursor();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            commitPendingLetter();
            commitChar('\n');
            return true;
        }else if(-15 == keyCode) {
            commitPendingLetter();
            toggleCase();
            return true;
        }
        else if (-17 == keyCode) {
            commitPendingLetter();
            togglePredict();
            return true;
        }else if(8 == keyCode){
            commitPendingLetter();
            String entry = "1";
            commitText(entry);
            return true;
        } else if (keyCode >= -12 && keyCode <= -5) {
            // Letter keys 2 to 9 of the phone keypad
            if (predictEnabled) {
                // With prediction on, a key press is refused with a toast once the candidate,
                // spell and remaining digits together reach 40 characters (20 << 1).
                int keyLength = 0;
                InputSpell entry = topEntry();
                if (entry != null) {
                    String keyValue = StringUtils.concatNonNull(new String[] {
                            entry.getSelectedCandidate(),
                            entry.getSelectedSpell(),
                            entry.getRemainInputString()});
                    keyLength = 0;
                    if (keyValue != null) {
                        keyLength = keyValue.length();
                    }
                    if (keyLength >= 20 << 1) {
                        showToast(context.getString(R.string.inputStringMaxNum_prompt));
                        return true;
                    }
                }
            }
            handleLabelKey(softKey);
           return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_SPACE) {
            // With prediction on, space in input state commits the candidate bar's selection and
            // predicts from it. In predict state it takes the selected prediction only if the
            // preference allows; otherwise it types a space and returns to idle.
            if (predictEnabled) {
                if(state == State.STATE_INPUT) {
                    inputAndPredict(inputView.getCandidateContainerSelectedText());
                } else if(state == State.STATE_PREDICT && prefs.isSpaceSelectsPrediction()) {
                    String selectedText = inputView.getCandidateContainerSelectedText();
                    commitText(selectedText);
                    predict(selectedText);
                }
                else {
                    commitText(" ");
                    resetToIdle();
                }
            } else {
                commitPendingLetter();
                commitText(" ");
            }
        }
        return true;
    }

    private void inputAndPredict(String text) {
        commitText(text);
        predict(text);
    }

    /**
     * Nothing extra to reset here; resetToIdle clears this mode's stacks.
     */
    @Override
    public void onReset() {
    }

    /**
     * Hardware key releases are likewise left to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(super.onKeyUp(keyCode, event)){
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyRelease(SoftKey softKey) {
        return false;
    }

    /**
     * Finishing mid-word with more than one entry only steps back one entry instead of resetting.
     */
    @Override
    public void onFinish() {
        if (state == State.STATE_INPUT && entryStack.size() > 1) {
            handleBackspace();
        } else {
            resetToIdle();
        }
    }

    /**
     * In input state with more than one entry it pops and redraws. One entry, or predict state,
     * resets. Any other state goes to deleteBeforeCursor.
     */
    private void handleBackspace() {
        if (state == State.STATE_INPUT) {
            if (entryStack.size() > 1) {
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

    @Override
    public int getSchemeId() {
        return 301989888;
    }

    @Override
    protected void initStatusIcon() {
        statusIconId = 0;
    }

    /**
     * Recases each candidate in place. Positions covered by the selected spell follow that spell's
     * case, later positions follow the marker at the same index, and positions past the markers
     * stay as the lexicon returned them. Candidate "hello" with spell "he" and markers "aaAaa"
     * gives "heLlo"; blank markers leave candidates unchanged.
     */
    private void matchCase(String userSpell, String selectedSpell) {
        if(StringUtils.isBlank(userSpell))
            return;
        for (int i = 0; i < candidates.length; i++) {
            char[] arrays = candidates[i].toCharArray();
            StringBuffer sb = new StringBuffer();
            for (int j = 0; j < arrays.length; j++) {
                char c = 0;
                if(StringUtils.isBlank(selectedSpell) || j >= selectedSpell.length()) {
                    if(j >= userSpell.length()) {
                        c = arrays[j];
                    } else if(!Character.isUpperCase(userSpell.charAt(j))) {
                        c = Character.toLowerCase(arrays[j]);
                    } else {
                        c = Character.toUpperCase(arrays[j]);
                    }
                } else {
                    if(!Character.isUpperCase(selectedSpell.charAt(j))) {
                        c = Character.toLowerCase(arrays[j]);
                    } else {
                        c = Character.toUpperCase(arrays[j]);
                    }
                }
                sb.append(c);
            }
            candidates[i] = sb.toString();
        }
    }

    /**
     * Returns a string as long as the marker string, upper-casing each candidate character whose
     * marker is upper case and copying the rest. Blank markers or a blank candidate return the
     * candidate unchanged; markers "aA" with "he" give "hE".
     */
    private String applyCase(String userInputSpell, String candidate) {
        if(StringUtils.isBlank(userInputSpell) || StringUtils.isBlank(candidate)) {
            return candidate;
        }
        char[] inputSpellArrays = userInputSpell.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < inputSpellArrays.length; i++) {
            char c = 0;
            char[] candidateArrays = candidate.toCharArray();
            if(Character.isUpperCase(inputSpellArrays[i])) {
                c = Character.toUpperCase(candidateArrays[i]);
            } else {
                c = candidateArrays[i];
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Shows next-word predictions for committed text and enters predict state. A missing lexicon,
     * association mode -1 or blank text resets to idle instead.
     */
    private void predict(String spell) {
        ImeSettings settings = ImeSettings.getInstance(context);

        if (lexicon == null || settings.getAssociationMode() == -1
                || StringUtils.isBlank(spell)) {
            resetToIdle();
            return;
        }

        // In candidate mode 0 every second call only clears the candidates
        if (settings.getAssociationMode() == 0) {
            if (predictFlag) {
                resetToIdle();
                predictFlag = false;
                return;
            } else {
                predictFlag = true;
            }
        }

        // An empty or null result also ends in idle.
        candidates = lexicon.getThinkVectorCandNodes(spell);

        if (candidates == null || candidates.length <= 0) {
            resetToIdle();
        } else {
            inputView.setCandidateContainerToPredictState(candidates);

            // On first entry into predict state, the word stacks are emptied and the symbol list
            // and keyboard restored, so a later key press starts a new word.
            if (state != State.STATE_PREDICT) {
                state = State.STATE_PREDICT;
                entryStack.removeAllElements();
                composingStack.removeAllElements();
                lastInput = null;
                inputView.setSkbContainerTextList(textList);
                ToggleStates softKeyboard = createSkb(inputController.getEditorInfo());
                setToggleState(softKeyboard);
            }
        }
    }

    /**
     * Stacks and list are cleared only when the base class agrees to reset; a false return leaves
     * them as they were.
     */
    @Override
    public boolean resetToIdle() {
        if(!super.resetToIdle()) {
            return false;
        }
        entryStack.removeAllElements();
        composingStack.removeAllElements();
        inputView.setSkbContainerTextList(textList);
        return true;
    }
    @Override
    protected int getMainLayoutId() {
        return R.xml.skbl_english_9_path;
    }
    @Override
    protected int getBottomLayoutId() {
        return R.xml.skbl_english_9_path_bottom;
    }
    /**
     * Maps key codes -5 to -12 to keypad keys 2 to 9; any other code returns without effect.
     */
    private void handleLabelKey(SoftKey softKey) {

        int keyCode = softKey.getKeyCode();
        String[] letters = null;
        String digit = null;
        switch (keyCode) {
            case -5:
                letters = KEY_LETTERS[0];
                digit = "2";
                break;
            case -6:
                letters = KEY_LETTERS[1];
                digit = "3";
                break;
            case -7:
                letters = KEY_LETTERS[2];
                digit = "4";
                break;
            case -8:
                letters = KEY_LETTERS[3];
                digit = "5";
                break;
            case -9:
                letters = KEY_LETTERS[4];
                digit = "6";
                break;
            case -10:
                letters = KEY_LETTERS[5];
                digit = "7";
                break;
            case -11:
                letters = KEY_LETTERS[6];
                digit = "8";
                break;
            case -12:
                letters = KEY_LETTERS[7];
                digit = "9";
                break;
        }
        if (letters == null) return;
        // With prediction on, the digit and a case marker are appended to the top entry's values
        // and pushed as a new entry, so backspace can pop back to the previous press.
        if (predictEnabled) {
            String selectedCandidate;
            String selectedSpell;
            String remainString;
            String inputString;
            String selectSpellAll;
            String spellCandidates;
            InputSpell entry = topEntry();
            // First press of a word: digits and markers start from this key alone.
            if (entry == null) {
                selectedCandidate = null;
                selectedSpell = null;
                spellCandidates = caseMarker();
                inputString = digit;
                selectSpellAll = null;
                remainString = digit;
            } else {
                remainString = StringUtils.concatNonNull(entry.getRemainInputString(),
                        digit);
                spellCandidates = StringUtils.concatNonNull(entry.getSpellCandidates(),
                        caseMarker());
                inputString = StringUtils.concatNonNull(entry.getInputString(),
                        digit);

                selectedCandidate = entry.getSelectedCandidate();
                selectedSpell = entry.getSelectedSpell();
                selectSpellAll = entry.getSelectSpellAll();
            }
            pushEntry(selectedCandidate, selectedSpell, remainString, inputString, -1,
                    selectSpellAll, spellCandidates);
        } else {
            // Repeated presses of the same key cycle through its letters
            String pendingLetter = this.pendingLetter;
            String digitToCommit = null;
            // On key 2 with no pending letter this gives "a", then "b", "c", "2" and back to "a".
            // Pressing a different key commits the pending letter and starts at that key's first
            // letter.
            if (pendingLetter == null) {
                digitToCommit = letters[0];
            } else {
                int digitIndex = indexOfKey(pendingLetter, letters);
                if (digitIndex != -1) {
                    digitIndex++;
                    digitToCommit = letters[digitIndex < letters.length ? digitIndex
                            : 0];
                } else {
                    commitPendingLetter();
                    digitToCommit = letters[0];
                }
            }
            scheduleCommit(digitToCommit);
        }
    }

    /**
     * Pushes a new entry and redraws at once. Arguments map in order to selected candidate,
     * selected spell, remaining digits, whole digit input, display start index (-1 when not set
     * here), the select-spell-all value and the case markers.
     */
    private void pushEntry(String selectedSpellAll, String selectedSpell,
                           String inputString, String inputAll, int dispFirstIndex,
                           String selectedCandidate, String selectableSpellString) {
        InputSpell model = new InputSpell();
        model.setSelectedCandidate(selectedSpellAll);
        model.setSelectedSpell(selectedSpell);
        model.setRemainInputString(inputString);
        model.setInputString(inputAll);
        model.setDispFirstIndex(dispFirstIndex);
        model.setSelectSpellAll(selectedCandidate);
        model.setSpellCandidates(selectableSpellString);
        entryStack.push(model);
        showTopEntry();
    }

    /**
     * Lower-cases the pending letter first so an upper-case hint still matches its row. It returns
     * -1 when nothing matches, which handleLabelKey treats as a different key.
     */
    private int indexOfKey(String character, String[] array) {
        if (character == null || array == null || array.length <= 0) {
            return -1;
        }
        character = character.toLowerCase();
        int index = -1;
        for (int i = 0; i < array.length; i++) {
            if (character.equals(array[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void scheduleCommit(String letter) {
        // A letter equal to the one already pending is skipped, leaving its timer running.
        if (letter == null || letter.equals(pendingLetter)) {
            return;
        }
        // The old timer is cancelled, so each press restarts the one-second wait.
        handler.removeCallbacks(commitRunnable);
        // Digits are unaffected by upper-casing.
        if (upperCase) {
            letter = letter.toUpperCase();
        }
        pendingLetter = letter;

        // Prompt this letter is going to be typed out.
        showComposingHint(letter, 1);

        // After certain time, if not being cancelled by another keypress,
        // this letter will be committed.
        handler.postDelayed(commitRunnable, 1000L);
    }

    /**
     * Cancels the timer before committing so the letter cannot be committed twice, then clears it;
     * with nothing pending it only cancels.
     */
    private void commitPendingLetter() {
        handler.removeCallbacks(commitRunnable);
        if (pendingLetter != null && pendingLetter.length() > 0) {
            commitText(pendingLetter);
        }
        pendingLetter = null;
    }

    /**
     * Flushes the pending letter before deleting before the cursor.
     */
    @Override
    protected void handleDelete() {
        commitPendingLetter();
        deleteBeforeCursor();
    }
}
