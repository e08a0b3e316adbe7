/*
 * Provides a plain lower-case letter keyboard whose row layout follows the focused field's type,
 * and otherwise leaves key handling to the base class. Enter is the only key it handles itself;
 * candidate selection, delete, reset and finish do nothing here.
 */
package com.mellarix.wubiime.ime.compose;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.mellarix.wubiime.R;
import com.mellarix.wubiime.ime.widget.softkeyboardview.SoftKey;
import com.mellarix.wubiime.ime.widget.softkeyboardview.ToggleStates;

public class SimpleInputMode extends AbstractInputHandler{

    public SimpleInputMode(Context context ) {
        super(context);
        init();
    }

    private void init() {
        ToggleStates keyboard = createSkb(inputController.getEditorInfo());
        inputView.setSkbContainerType(2);
        setToggleState(keyboard);
    }


    ////////////////// UI ///////////////////////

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

        int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;

        // The symbol key label depends on the variation of the focused field
        if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
            skb.setRowId(R.string.skb_row_id_emailaddress);
        } else if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
            skb.setRowId(R.string.skb_row_id_uri);
        } else {
            skb.setRowId(R.string.skb_row_id_en);
        }
        return skb;
    }

    @Override
    public void onCandidateSelected(int position, String candidate, boolean selected, boolean wordMode) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(super.onKeyDown(keyCode, event)){
            return true;
        }
        return false;
    }

    /**
     * Handles only Enter after the base class; every other key is still reported handled, with no
     * effect.
     */
    @Override
    public boolean onKeyLongPress(SoftKey softKey, int longPressRepeatTime) {
        if(super.onKeyLongPress(softKey, longPressRepeatTime)){
            return true;
        }
        int keyCode = softKey.getKeyCode();
        if(KeyEvent.KEYCODE_ENTER == keyCode) {
            // Enter commits the composing text only in input state with the default enter key;
            // otherwise it inserts a newline.
            if(isEnterKeyDefault() && state == State.STATE_INPUT) {
                commitText(composingText);
            }else{
                commitChar('\n');
            }
            // Either way the mode returns to idle after Enter.
            resetToIdle();
        }
        return true;
    }

    @Override
    public void onReset() {

    }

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

    @Override
    public void onFinish() {
    }

    @Override
    public int getSchemeId() {
        return 620756992;
    }

    @Override
    protected int getMainLayoutId() {
        return R.xml.skbl_bihua;
    }

    /**
     * Deletes are ignored by this mode.
     */
    @Override
    protected void handleDelete() {

    }

    @Override
    protected void initStatusIcon() {
        statusIconId = 0;
    }
}
