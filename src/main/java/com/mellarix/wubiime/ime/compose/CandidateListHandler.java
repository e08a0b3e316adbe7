/*
 * Shows the Arabic-numeral keyboard layouts beside a vertical list of strings from a resource
 * array and reports scheme id 838860800. Nothing is composed: list taps and keys commit text
 * straight to the editor. Soft keys go first to the base handler, then this class handles delete,
 * enter, space and digit codes itself. The base constructor builds the input view, and init then
 * configures it.
 */
package com.mellarix.wubiime.ime.compose;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.widget.VerticalTextList;
import com.mellarix.wubiime.ime.widget.softkeyboardview.SoftKey;
import com.mellarix.wubiime.ime.widget.softkeyboardview.ToggleStates;

public class CandidateListHandler extends AbstractInputHandler {
    /**
     * The entries shown in the vertical list; each one is committed as it is when tapped.
     */
    private String[] textItems;
    public CandidateListHandler(Context context) {
        super(context);
        init();
    }

    /**
     * Runs after the base constructor, so it relies on the input view that the base constructor
     * created.
     */
    private void init() {
        textItems = context.getResources().getStringArray(R.array.skb_9_path_symbol_arabic_num);
        ToggleStates skb = createSkb(inputController.getEditorInfo());
        inputView.setSkbContainerType(2);
        setToggleState(skb);
        inputView.setSkbContainerTextList(textItems);
        inputView.setSkbContainerTextListListener(textListListener);
    }

    @Override
    protected ToggleStates createSkb(EditorInfo editorInfo) {
        ToggleStates skb = new ToggleStates(context);
        // Lowercase letter mode, with the enter-key action applied from the editor.
        skb.setLetterMode(true);
        skb.setUpperCase(false);
        applyEditorAction(skb, editorInfo);
        if (editorInfo == null)
        {
            skb.setRowId(R.string.skb_row_id_en);
            return skb;
        }
        int inputType;
        // Only the variation bits decide the row. For example, TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_EMAIL_ADDRESS selects the email row; no EditorInfo, or any other
        // variation, selects the en row.
        inputType = (editorInfo.inputType & InputType.TYPE_MASK_VARIATION);
        if (inputType == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        {
            skb.setRowId(R.string.skb_row_id_emailaddress);
        }else if (inputType == InputType.TYPE_TEXT_VARIATION_URI){
            skb.setRowId(R.string.skb_row_id_uri);
        }else{
            skb.setRowId(R.string.skb_row_id_en);
        }
        return skb;
    }

    @Override
    public int getSchemeId() {
        return 838860800;
    }

    @Override
    protected int getMainLayoutId() {
        return R.xml.skbl_arabic_numerals;
    }

    @Override
    protected void initStatusIcon() {
        // 0 means this handler sets no status icon.
        statusIconId = 0;
    }

    @Override
    protected void handleDelete() {
        deleteBeforeCursor();
    }

    @Override
    protected int getBottomLayoutId() {
        return R.xml.skbl_arabic_numerals_bottom;
    }

    private VerticalTextList.OnItemClickListener textListListener = new VerticalTextList.OnItemClickListener() {
        @Override
        public void onItemClick(int position, String keyText) {
            commitText(keyText);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (super.onKeyDown(keyCode, event))
            return true;
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (super.onKeyUp(keyCode, event))
            return true;
        return false;
    }

    @Override
    public boolean onKeyLongPress(SoftKey softKey, int x) {
        if (super.onKeyLongPress(softKey, x)) {
            return true;
        }
        // A null key never reaches here, because the base returns true for it.
        int keyCode = softKey.getCode();
        if (KeyEvent.KEYCODE_DEL == keyCode)
        {
            deleteBeforeCursor();
            return true;
        }
        else if (KeyEvent.KEYCODE_ENTER == keyCode) {
            commitChar('\n');
            return true;
        }
        else if (KeyEvent.KEYCODE_SPACE == keyCode) {
            commitText(" ");
            return true;
        }
        else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
        {
            // Example: KEYCODE_7 - KEYCODE_0 + '0' gives '7'.
            char ch = (char)(keyCode - KeyEvent.KEYCODE_0 + '0');
            String text = String.valueOf(ch);
            if (null != text) {
                commitText(text);
            }
        }
        // Unrecognised codes also return true, so nothing after this handler processes them.
        return true;
    }

    @Override
    public void onReset() {

    }

    @Override
    public boolean onKeyRelease(SoftKey softKey) {
        // Commits the top label and returns to idle only when the label is not blank; false is
        // returned either way.
        if (!StringUtils.isBlank(softKey.getTopLabel())) {
            commitText(softKey.getTopLabel());
            resetToIdle();
        }
        return false;
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onCandidateSelected(int position, String text, boolean completion, boolean recommendation) {

    }

}
