/*
 * Drives letter-key composition for the soft keyboard. Each keystroke pushes a snapshot of the
 * typed input onto a stack, and the top snapshot is queried against the native lexicon and shown
 * as composing text plus candidates. Choosing a candidate either commits it or, when queryLexicon
 * reports a split, records it as a prefix and keeps composing the rest; backspace undoes by
 * popping snapshots. After a commit the handler may switch to a prediction state with follow-on
 * candidates. A cloud listener can add one extra candidate while composing. The shared state,
 * candidates and lastInput fields tie these paths together, and resetToIdle clears both stacks.
 */
package com.mellarix.wubiime.ime.compose;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.mellarix.framework.utils.LogUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.imejni.LexiconApi;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.SkinManager;
import com.mellarix.wubiime.ime.search.CloudSearchManager;
import com.mellarix.wubiime.ime.entity.InputSpell;
import com.mellarix.wubiime.ime.entity.WordGroup;
import com.mellarix.wubiime.ime.widget.softkeyboardview.SoftKey;
import com.mellarix.wubiime.ime.widget.softkeyboardview.ToggleStates;

import java.util.Stack;

public class ComposeController extends AbstractInputHandler {

	/**
	 * Each entry is a full snapshot of the composition, so undoing a keystroke or a partial
	 * selection is a single pop, and the top entry is always the live state.
	 */
	private Stack<InputSpell> inputStack; // 记录输入队列
	/**
	 * Holds partial candidates in the order they were chosen; popState drops the newest one once
	 * the snapshot below no longer contains it.
	 */
	private Stack<String> spellStack; // 记录拆分词队列
	private boolean predictToggled; // 自动模式下交替显示和关闭预测结果

	public ComposeController(Context context) {
		super(context);
		// Cloud results arrive as an array whose second entry is the spell and third the word;
		// arrays that are shorter, or that have a blank spell or word, are dropped.
		CloudSearchManager.getInstance(context).setListener(new CloudSearchManager.CandidateListener() {
			@Override
			public void onCandidates(String[] candidates) {
				if (candidates == null || candidates.length < 3)
					return;
				if (StringUtils.isBlank(candidates[1])
						|| StringUtils.isBlank(candidates[2]))
					return;

				// A cloud word is offered only while local candidates exist and it is not already
				// among the first 20 of them; with 5 local candidates all 5 are checked, with 50
				// only the first 20.
				if (ComposeController.this.candidates != null
						&& ComposeController.this.candidates.length > 0) {
					int limit = ComposeController.this.candidates.length > 20 ? 20
							: ComposeController.this.candidates.length;
					for (int i = 0; i < limit; i++) {
						if (candidates[2]
								.equals(ComposeController.this.candidates[i])) {
							return;
						}
					}
					WordGroup wordGroup = new WordGroup();
					wordGroup.setSpell(candidates[1]);
					wordGroup.setWordGroup(candidates[2]);
					inputView.setCandidateContainerCloudInputText(wordGroup);
				}
			}
		});
		initStacks();
	}

	/**
	 * The lexicon setup is skipped when no lexicon is available, but the keyboard container and
	 * toggle state are still configured.
	 */
	private void initStacks() {
		inputStack = new Stack<InputSpell>();
		spellStack = new Stack<String>();
		LexiconApi lexicon = this.lexicon;
		if (lexicon != null) {
			lexicon.setInputMethod(1);
			this.lexicon.getCandPinYin(prefs.getSpellOption());
			this.lexicon.setOpenErrorCorrect(true);
		}
		inputView.setSkbContainerType(1);
		setToggleState(createSkb(inputController.getEditorInfo()));

		SkinManager skinManager = this.displayConfig;
		if (skinManager != null) {
			inputView.setSkbContainerLanguageKeyIcon(skinManager.getLanguageKeyIcon());
		}
	}

	private String currentInputString() {
		InputSpell inputSpell = topInputSpell();
		if (inputSpell == null)
			return null;
		return inputSpell.getInputString();
	}

	private String currentRemainInput() {
		InputSpell inputSpell = topInputSpell();
		if (inputSpell == null)
			return null;
		return inputSpell.getRemainInputString();
	}

	private String currentSelectedCandidate() {
		InputSpell inputSpell = topInputSpell();
		if (inputSpell == null)
			return null;
		return inputSpell.getSelectedCandidate();
	}

	/**
	 * Every change to the composition goes through here, so the candidate view is refreshed right
	 * after the push; keystrokes pass -1 as the start index.
	 */
	private void pushState(String selectedCandidate, String remainInputString,
			String inputString, int selectedCandStartIndex) {
		InputSpell inputSpell = new InputSpell();
		inputSpell.setSelectedCandidate(selectedCandidate);
		inputSpell.setRemainInputString(remainInputString);
		inputSpell.setInputString(inputString);
		inputSpell.setDispFirstIndex(selectedCandStartIndex);
		inputStack.push(inputSpell);
		updateInput();
	}

	/**
	 * Keeps the spell stack in step with the input stack. After the pop, a blank selected prefix
	 * clears all partial selections, and a prefix that no longer contains the newest one drops it;
	 * popping from 你好 back to 你 removes 好.
	 */
	private void popState() {
		if (inputStack.size() <= 0)
			return;
		inputStack.pop();
		if (spellStack.size() <= 0)
			return;
		String selectCand = currentSelectedCandidate();
		if (StringUtils.isBlank(selectCand)) {
			spellStack.removeAllElements();
			return;
		}
		int index = selectCand.indexOf(spellStack.lastElement());
		if (index < 0)
			spellStack.pop();
	}

	/**
	 * Rebuilds the candidate list from the top snapshot. With no lexicon, no snapshot or nothing
	 * left to match, it falls back to idle instead.
	 */
	private void updateInput()
	{
		InputSpell inputSpell = topInputSpell();
		LexiconApi lexicon = this.lexicon;

		if (lexicon == null || inputSpell == null)
		{
            this.resetToIdle();
			return;
		}

		String remainInputString = inputSpell.getRemainInputString();
		if (StringUtils.isBlank(remainInputString))
		{
			this.resetToIdle();
			return;
		}

		String selectedCandidate = inputSpell.getSelectedCandidate();
		// 查询本地词典
		candidates = lexicon.queryWb(remainInputString, false);

		// The first ';'-separated segment of the lexicon's split becomes the composing text. A
		// trailing apostrophe in the remainder is kept, and the selected prefix goes in front of
		// it.
		String candSplit = lexicon.getCandSplit();
		logDebug("candSplit = " + candSplit);
		String[] splits = candSplit.split(";");
		lastInput = splits[0];
		String ch = remainInputString.substring(remainInputString.length() - 1);
		if ("'".equals(ch)) {
			lastInput += ch;
		}
		if (!StringUtils.isBlank(selectedCandidate)) {
			lastInput = selectedCandidate + lastInput;
		}

		inputView.updateCandidates(lastInput,
				candidates, true, inputSpell.getDispFirstIndex(), false);
		// Only the first refresh after coming from another state rebuilds the keyboard toggle
		// state.
		if (state != State.STATE_INPUT) {
			state = State.STATE_INPUT;
			setToggleState(createSkb(inputController.getEditorInfo()));
		}
	}

	// 根据候选项和拆分词队列查询拆分拼音
	private String findSplitSpell(String candidate) {
		// A null result makes commitCandidate commit the candidate in full, joined to any earlier
		// prefix, instead of treating it as a partial selection.
		String[] input = new String[spellStack.size()];
		spellStack.toArray(input);
		return queryLexicon(candidate, input, "");
	}

	private void pushSelectedCandidate(String selectCand,
			String splitSpell) {
		if (StringUtils.isBlank(selectCand) || StringUtils.isBlank(splitSpell))
			return;
		InputSpell inputSpell = topInputSpell();
		if (inputSpell == null)
		{
			logInfo("selectedCandidatePushStack inputSpell == null");
			return;
		}
		String fullCand = StringUtils.concatNonNull(
				inputSpell.getSelectedCandidate(), selectCand);
		String inputString = inputSpell.getInputString();
		String remainInputString = inputSpell.getRemainInputString();
		if (StringUtils.isBlank(remainInputString))
		{
			logInfo("selectedCandidatePushStack remainInputString == null");
			return;
		}
		char[] rins = remainInputString.toCharArray();

		// index counts how many characters of the remainder the split spell consumes. The first
		// character is taken as matched, and each later spell character advances index only on a
		// match. Remainder nihao with spell ni gives index 2 and remainder hao; for ni'hao the
		// apostrophe at index 2 is also skipped, which gives the same hao.
		int index = 1;
		char[] sins = splitSpell.toCharArray();
		for (int i = 1; i < sins.length; i++) {
			if (index < rins.length && rins[index] == sins[i])
				index++;
		}
		String ch = "";
		if (index < rins.length) {
			ch += rins[index];
			if ("'".equals(ch))
				index++;
		}

		// When every character is consumed the remainder is null, and updateInput then returns to
		// idle.
		remainInputString = 
				(index < rins.length) ? remainInputString.substring(index) : null;
		// The display start index is the length of the earlier prefix, e.g. 1 when 你 is already
		// selected and 好 is added.
		pushState(fullCand, remainInputString, inputString, fullCand
				.length() - selectCand.length());
		spellStack.push(selectCand);
	}

	private void commitCandidate(String candidate)
	{
		// A candidate can be a partial selection only in input state; in any other state, such as
		// prediction, it is committed directly.
		if (state == State.STATE_INPUT)
		{
			String splitSpell = findSplitSpell(candidate);
			if (null != splitSpell)
			{
				pushSelectedCandidate(candidate, splitSpell);
				return;
			}

			String selectCand = currentSelectedCandidate();
			if (!StringUtils.isBlank(selectCand)) {
				candidate = selectCand + candidate;
			}
		}

		// After committing, updatePredict decides whether to show follow-on candidates or go idle.
		commitText(candidate);
		updatePredict(candidate);
	}

	@Override
	protected void commitAndReset(String text, SoftKey softKey) {
		String selectCand = null;
		if (state == State.STATE_INPUT) {
			String input = inputView.getCandidateContainerSelectedText();
			selectCand = StringUtils.concatNonNull(currentSelectedCandidate(), input);
		}
		commitText(StringUtils.concatNonNull(selectCand, text));
		this.resetToIdle();
	}

	/**
	 * Adds a syllable separator as its own snapshot so that one backspace removes it. It does
	 * nothing outside input state, on an empty remainder, or when the remainder already ends with
	 * an apostrophe.
	 */
	private void insertApostrophe() {
		String remainInput = currentRemainInput();
		if (state != State.STATE_INPUT || remainInput == null
				|| remainInput.length() <= 0) {
			return;
		}
		String ch = remainInput.substring(remainInput.length() - 1);
		if ("'".equals(ch))
			return;
		remainInput += "'";
		String input = currentInputString() + "'";
		pushState(currentSelectedCandidate(), remainInput, input, -1);
	}

	/**
	 * Association mode -1 turns predictions off. Mode 0 alternates: one call shows predictions and
	 * the next goes idle, so they appear after every second commit. Any other mode shows them each
	 * time.
	 */
	private void updatePredict(String ctext)
	{
		ImeSettings settings = ImeSettings.getInstance(context);
		LexiconApi lexicon = this.lexicon;
		if (lexicon == null
				|| settings.getAssociationMode() == -1
				|| StringUtils.isBlank(ctext)) 
		{
			this.resetToIdle();
			return;
		}
		if (settings.getAssociationMode() == 0) {
			if (predictToggled) {
				this.resetToIdle();
				predictToggled = false;
				return;
			} else {
				predictToggled = true;
			}
		}
		
		String []cands = lexicon.getThinkVectorCandNodes(ctext);
		candidates = cands;
		if (cands == null || cands.length <= 0) {
			this.resetToIdle();
		} else {
			inputView.setCandidateContainerToPredictState(cands);
			// Entering prediction state discards the composing text and both stacks, because the
			// predictions follow text that is already committed.
			if (state != State.STATE_PREDICT) {
				state = State.STATE_PREDICT;
				lastInput = null;
				inputStack.removeAllElements();
				spellStack.removeAllElements();
				setToggleState(createSkb(inputController.getEditorInfo()));
			}
		}
	}

	@Override
	public void onCandidateSelected(int index, String candidate,
			boolean highlighted, boolean isCorrection) {
		LogUtils.logInfoMessage("candidateStr = ", candidate);
		commitCandidate(candidate);
	}

	@Override
	public void onCloudInput(WordGroup word) {
		// Commits the cloud word and reports it, with its spell, to the lexicon before going idle.
		if (word == null) return;
		commitText(word.getWordGroup());
		LexiconApi lexicon = this.lexicon;
		if (lexicon != null) {
			lexicon.selectCloudCand(word.getWordGroup(), word.getSpell());
		}
		this.resetToIdle();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (super.onKeyDown(keyCode, event)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (super.onKeyUp(keyCode, event)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyLongPress(SoftKey softKey, int privateFlags) {
		if (super.onKeyLongPress(softKey, privateFlags))
			return true;
		if (softKey.isSoftKey()) {
			handleSoftKey(softKey, privateFlags);
		} else {
			handleFunctionKey(softKey, privateFlags);
		}
		return true;
	}

	@Override
	public boolean onKeyRelease(SoftKey softKey) {
		return false;
	}

	private void handleSoftKey(SoftKey k, int privateFlags) {
		int keyCode = k.getKeyCode();
		if (KeyEvent.KEYCODE_DEL == keyCode) {
			handleBackspace();
			return;
		}
		String text = null;
		// Letters are accepted only while prefix plus remainder is under 40 characters and the
		// first candidate is shorter than 16. The letter key codes are consecutive, so KEYCODE_C
		// minus KEYCODE_A is 2, which gives 'c'.
		if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
			InputSpell inputSpell = topInputSpell();
			String string = null;
			if (inputSpell != null) {
				string = StringUtils.concatNonNull(inputSpell.getSelectedCandidate(),
						inputSpell.getRemainInputString());
			}
			int inputLen = 0;
			if (string != null) {
				inputLen = string.length();
			}
			if (inputLen >= 40) {
				showToast(context.getString(R.string.inputStringMaxNum_prompt));
				return;
			}
			if (candidates == null
					|| candidates.length <= 0
					|| candidates[0] == null || candidates[0].length() < 16) {
				text = String.valueOf((char) (keyCode - KeyEvent.KEYCODE_A + 'a'));
				// The first letter starts a new composition. Later letters copy the top snapshot
				// and append to both the remainder and the full input.
				if (inputSpell == null) {
					pushState(null, text, text, -1);
				} else {
					string = StringUtils.concatNonNull(inputSpell.getRemainInputString(),
							text);
					text = StringUtils.concatNonNull(inputSpell.getInputString(), text);
					pushState(inputSpell.getSelectedCandidate(), string, text,
							-1);
				}
			} else {
				showToast(context
						.getString(R.string.inputStringMaxNum_prompt_two));
			}
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// Enter in input state with the default action commits the composing text without
			// apostrophes; otherwise it sends a newline. Either way the composition ends.
			if (isEnterKeyDefault()
					&& state == State.STATE_INPUT) {

				String commitTxt = lastInput;
				commitTxt = commitTxt.replaceAll("'", "");

				commitText(commitTxt);
			} else {
				commitChar('\n');
			}
            this.resetToIdle();
		} else if (keyCode == KeyEvent.KEYCODE_SPACE) {
			if (state == State.STATE_INPUT) {
				String words = inputView.getCandidateContainerSelectedText();
				commitCandidate(words);
			} else if (state == State.STATE_PREDICT && prefs.isSpaceSelectsPrediction()) {
				String selcand = inputView.getCandidateContainerSelectedText();
				commitText(selcand);
				updatePredict(selcand);
			} else {
				commitText(" ");
                this.resetToIdle();
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_COMMA) {
				text = ",";
			} else if (keyCode == KeyEvent.KEYCODE_PERIOD) {
				text = ".";
			} else if (keyCode == KeyEvent.KEYCODE_APOSTROPHE) {
				text = "'";
			} else if (keyCode == KeyEvent.KEYCODE_AT) {
				text = "@";
			} else if (keyCode == KeyEvent.KEYCODE_SLASH) {
				text = "/";
			}
			commitText(text);
		}
	}

	private void handleFunctionKey(SoftKey k, int privateFlags) {
		int keyCode = k.getKeyCode();
		// A function key with code -16 inserts a syllable apostrophe; other function keys are
		// ignored here.
		if (-16 == keyCode) {
			insertApostrophe();
		}
	}

	/**
	 * In input state backspace undoes the last snapshot while more than one exists, and removing
	 * the only one ends the composition. In prediction state it only dismisses the predictions; in
	 * any other state it deletes the character before the cursor.
	 */
	private void handleBackspace()
	{
		if (state == State.STATE_INPUT) {
			if (inputStack.size() > 1) {
				popState();
				updateInput();
			} else {
                this.resetToIdle();
			}
		} else if (state == State.STATE_PREDICT) {
            this.resetToIdle();
		} else {
			deleteBeforeCursor();
		}
	}

	/**
	 * Callers treat null as meaning there is no composition in progress.
	 */
	private InputSpell topInputSpell() {
		Stack<InputSpell> stack = inputStack;
		if (stack != null && stack.size() > 0) {
			return inputStack.lastElement();
		}
		return null;
	}

    @Override
    public boolean resetToIdle()
    {
        if (!super.resetToIdle())
            return false;
        inputStack.removeAllElements();
        spellStack.removeAllElements();
        return true;
    }

	@Override
	public void onFinish() {
		if (state == State.STATE_INPUT && inputStack.size() > 1) {
			handleBackspace();
		} else {
            this.resetToIdle();
		}
	}

	@Override
	protected int getMainLayoutId() {
		if (dimensions == null || dimensions.isTallScreen()) {
			return R.xml.skbl_pinyin_qwerty;
		}
		return R.xml.skbl_pinyin_qwerty_horizontal_screen;
	}

	@Override
	public void onReset() {
	}

	@Override
	protected ToggleStates createSkb(EditorInfo attribute) {
		ToggleStates skb = new ToggleStates(context);
		skb.setLetterMode(true);
		skb.setUpperCase(false);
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
	protected void handleDelete() {
		handleBackspace();
	}

	@Override
	protected void initStatusIcon() {
		statusIconId = 0;
	}

	@Override
	public int getSchemeId() {
		return 587202560;
	}
}
