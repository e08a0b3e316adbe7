package com.mellarix.wubiime.ime.widget.softkeyboardview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The toggle states a handler asks of the keyboard: whether it is a letter keyboard, whether its
 * letters are upper case, the states its toggle keys show, and which optional row is shown.
 * SoftKeyboard.setToggleStates applies them. Ids come as R.string.skb_toggle_* and
 * R.string.skb_row_id_* resources, whose values are the ids the keyboard XML uses.
 */
public class ToggleStates {

    private Context context;

    private boolean letterMode;

    private boolean upperCase;

    private List<Integer> toggleStateIds = new ArrayList<>();

    private int rowId;

    public ToggleStates(Context context) {
        this.context = context;
    }

    private int valueOf(int resId) {
        return Integer.parseInt(context.getString(resId));
    }

    /**
     * Letter keyboards follow the upper case flag.
     */
    public void setLetterMode(boolean letterMode) {
        this.letterMode = letterMode;
    }

    public boolean isLetterMode() {
        return letterMode;
    }

    public void setUpperCase(boolean upperCase) {
        this.upperCase = upperCase;
    }

    public boolean isUpperCase() {
        return upperCase;
    }

    /**
     * Adds a key state (R.string.skb_toggle_*). A key that has several of the added states shows
     * the one added last.
     */
    public void addToggleStateId(int resId) {
        toggleStateIds.add(valueOf(resId));
    }

    public List<Integer> getToggleStateIds() {
        return toggleStateIds;
    }

    /**
     * Shows the rows with this row id (R.string.skb_row_id_*) besides the rows that have none.
     */
    public void setRowId(int resId) {
        rowId = valueOf(resId);
    }

    public int getRowId() {
        return rowId;
    }
}
