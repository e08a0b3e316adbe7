package com.mellarix.wubiime.app.listener;

import android.widget.CheckBox;

/**
 * Told when the user switches the checkbox of a list item.
 */
public interface CheckBoxListener {

    /**
     * @param itemId the id the item was added with
     * @param checkBox the clicked checkbox, already showing its new state
     */
    void onCheckChanged(int itemId, CheckBox checkBox);
}
