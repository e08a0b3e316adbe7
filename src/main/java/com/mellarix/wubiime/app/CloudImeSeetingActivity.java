/*
 * Builds a list screen of three cloud-input check items and turns each check change into a write
 * to the IME settings. setupItems first loads the titles, the settings object and the enabled
 * flag, then adds the items. Each item gets a position int of 0, 1 or 2, which the check
 * listener's switch matches. The current state of each setting is read through SettingActivity's
 * static checks, while changes are written through ImeSettings.
 */
package com.mellarix.wubiime.app;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.ItemListAdapter;
import com.mellarix.wubiime.app.base.BaseItemListActivity;
import com.mellarix.wubiime.app.listener.CheckBoxListener;
import com.mellarix.wubiime.ime.ImeSettings;

public class CloudImeSeetingActivity extends BaseItemListActivity {

    private ImeSettings imeConfig;
    private String[] itemTitles;
    private boolean cloudEnabled;


    private void initSettings() {

        setTitleBarText(context.getString(R.string.cloud_function));
        setBackButtonFinish();

        imeConfig = ImeSettings.getInstance(context);

        Resources res = context.getResources();
        // The common_settings array needs at least three entries, since setupItems reads indices 0
        // to 2.
        itemTitles = res.getStringArray(R.array.common_settings);

        if(SettingActivity.isSmartMode(context)) {
            cloudEnabled = false;
        }

    }

    @Override
    protected void setupItems() {

        initSettings();

        itemAdapter.addDivider();

        // The first int, 0, matches case 0 of the check listener below, and items 1 and 2 use 1
        // and 2. The two cloud items get cloudEnabled as their last argument, while the smart-mode
        // item gets true.
        itemAdapter.addCheckItemWithClickable(itemTitles[0], null, null, "icon_input_invite",
                0, 1, SettingActivity.isCloudOnMobileData(context),
                R.drawable.list_item_state, cloudEnabled
        );
        itemAdapter.addSpacer();

        itemAdapter.addCheckItemWithClickable(itemTitles[1], null, null, "icon_input_invite",
                1, 3, SettingActivity.isCloudOnAnyNetwork(context),
                R.drawable.list_item_state, cloudEnabled
        );
        itemAdapter.addSpacer();

        itemAdapter.addCheckItemWithClickable(itemTitles[2], null, null, "icon_input_invite",
                2, 2, SettingActivity.isSmartMode(context),
                R.drawable.list_item_state, true
        );

        itemAdapter.setCheckListener(new CheckBoxListener() {
            @Override
            public void onCheckChanged(int position, CheckBox checkBox) {

                // Each case flips the stored flag by reading its current value, not the checkBox
                // argument. The stored value and the shown check state must therefore start in
                // agreement.
                if(imeConfig == null) return;

                switch (position) {
                    case 0:
                        if (SettingActivity.isCloudOnMobileData(context)) {
                            imeConfig.setCloudOnMobileData(false);
                        } else {
                            imeConfig.setCloudOnMobileData(true);
                        }
                        break;
                    case 1:

                        if(SettingActivity.isCloudOnAnyNetwork(context)) {
                            imeConfig.setCloudOnAnyNetwork(false);
                        } else {
                            imeConfig.setCloudOnAnyNetwork(true);
                        }
                        break;
                    case 2:

                        // Turning smart mode off restores items 0 and 1 to their stored values.
                        // Turning it on shows both as checked and stores both cloud flags as true
                        // before it stores smart mode itself.
                        if(SettingActivity.isSmartMode(context)) {
                            imeConfig.setCloudSmartMode(false);
                            itemAdapter.setCheckItemState(0, SettingActivity.isCloudOnMobileData(context), false);
                            itemAdapter.setCheckItemState(1, SettingActivity.isCloudOnAnyNetwork(context), false);
                        } else {
                            itemAdapter.setCheckItemState(0, true, false);
                            itemAdapter.setCheckItemState(1, true, false);
                            imeConfig.setCloudOnAnyNetwork(true);
                            imeConfig.setCloudOnMobileData(true);
                            imeConfig.setCloudSmartMode(true);
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View v, ItemListAdapter.BaseItem item, int position, long id) {

    }
}
