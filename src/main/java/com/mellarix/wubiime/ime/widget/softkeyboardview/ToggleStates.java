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

    public void setComposeEnabled(boolean letterMode) {
        setLetterMode(letterMode);
    }

    public void setTextMode(boolean letterMode) {
        setLetterMode(letterMode);
    }

    public void setToggleKeysEnabled(boolean letterMode) {
        setLetterMode(letterMode);
    }

    public void setTopRowVisible(boolean letterMode) {
        setLetterMode(letterMode);
    }

    public void setCompact(boolean letterMode) {
        setLetterMode(letterMode);
    }

    public void setUpperCase(boolean upperCase) {
        this.upperCase = upperCase;
    }

    public boolean isUpperCase() {
        return upperCase;
    }

    public void setToggled(boolean upperCase) {
        setUpperCase(upperCase);
    }

    public void setShifted(boolean upperCase) {
        setUpperCase(upperCase);
    }

    public void setFullWidth(boolean upperCase) {
        setUpperCase(upperCase);
    }

    public void setLongPressEnabled(boolean upperCase) {
        setUpperCase(upperCase);
    }

    public void setSpaceBarVisible(boolean upperCase) {
        setUpperCase(upperCase);
    }

    public boolean isToggleActive() {
        return isUpperCase();
    }

    public boolean isCapsOn() {
        return isUpperCase();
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

    public void setLanguageIcon(int resId) {
        addToggleStateId(resId);
    }

    public void setFunctionKeyLabel(int resId) {
        addToggleStateId(resId);
    }

    public void setActionResId(int resId) {
        addToggleStateId(resId);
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

    public void setActionIcon(int resId) {
        setRowId(resId);
    }

    public void setLabelResId(int resId) {
        setRowId(resId);
    }

    public void setLabelRes(int resId) {
        setRowId(resId);
    }

    public void setSymbolKeyLabel(int resId) {
        setRowId(resId);
    }

    public void setSwitchKeyLabelId(int resId) {
        setRowId(resId);
    }
}
