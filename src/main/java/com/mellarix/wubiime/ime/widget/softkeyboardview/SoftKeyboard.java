package com.mellarix.wubiime.ime.widget.softkeyboardview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard loaded from res/xml/skbl_*: rows of keys on a template. Rows with a row id are shown
 * only while the toggle states enable that id; rows without one are always shown.
 */
public class SoftKeyboard {

    private int layoutId;

    private int cacheId;

    private KeyboardLayout layout;

    private boolean cacheable;

    private boolean qwerty;

    private boolean newlyLoaded = true;

    private List<KeyRow> rows = new ArrayList<>();

    private ToggleStates toggleStates;

    private int enabledRowId;

    SoftKeyboard(int layoutId, KeyboardLayout layout, boolean cacheable, boolean qwerty) {
        this.layoutId = layoutId;
        this.layout = layout;
        this.cacheable = cacheable;
        this.qwerty = qwerty;
    }

    void addRow(KeyRow row) {
        rows.add(row);
    }

    public Drawable getBackground() {
        return layout.getBackground();
    }

    public int getKeyMarginX(Context context) {
        return layout.getKeyMarginX(context);
    }

    public int getKeyMarginY(Context context) {
        return layout.getKeyMarginY(context);
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Null for a row that the current toggle states hide.
     */
    public KeyRow getKeyRow(int index) {
        KeyRow row = rows.get(index);
        if (row.rowId != 0 && row.rowId != enabledRowId) {
            return null;
        }
        return row;
    }

    /**
     * The shown key whose rect holds the point, or null.
     */
    public SoftKey mapToKey(int x, int y) {
        for (int i = 0; i < rows.size(); i++) {
            KeyRow row = getKeyRow(i);
            if (row == null) {
                continue;
            }
            for (SoftKey key : row.keys) {
                if (key.contains(x, y)) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * Shows the rows of the states' row id. Each toggle key shows the last added state it has,
     * or its own face; on a letter keyboard the letters follow the upper case flag.
     */
    public void setToggleStates(ToggleStates toggleStates) {
        this.toggleStates = toggleStates;
        if (toggleStates == null) {
            return;
        }
        enabledRowId = toggleStates.getRowId();
        boolean upperCase = qwerty && toggleStates.isLetterMode() && toggleStates.isUpperCase();
        List<Integer> stateIds = toggleStates.getToggleStateIds();
        for (KeyRow row : rows) {
            for (SoftKey key : row.keys) {
                key.upperCase = upperCase;
                key.activeState = null;
                for (int i = stateIds.size() - 1; i >= 0; i--) {
                    if (key.selectState(stateIds.get(i))) {
                        break;
                    }
                }
            }
        }
    }

    public ToggleStates getToggleStates() {
        return toggleStates;
    }

    /**
     * Fits every key to a keyboard of this size; the view refits them to its own size on drawing.
     */
    public void setSize(int width, int height) {
        for (KeyRow row : rows) {
            for (SoftKey key : row.keys) {
                key.adjustRect(width, height);
            }
        }
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getCacheId() {
        return cacheId;
    }

    public void setCacheId(int cacheId) {
        this.cacheId = cacheId;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setNewlyLoaded(boolean newlyLoaded) {
        this.newlyLoaded = newlyLoaded;
    }

    /**
     * One row of keys; rowId 0 means the row is always shown.
     */
    public static class KeyRow {

        public List<SoftKey> keys = new ArrayList<>();

        int rowId;
    }
}
