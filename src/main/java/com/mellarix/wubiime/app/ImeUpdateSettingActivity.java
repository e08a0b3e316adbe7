/*
 * Shows update settings: a row that checks for a new version on demand, a check row for automatic
 * checking, and a row that picks the check interval from a dialog. initUpdater runs at the start
 * of buildItems. It sets the title, loads the interval arrays, creates a non-silent UpdateManager
 * and reads the stored interval to build its summary. The manager is released in onDestroy.
 */
package com.mellarix.wubiime.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.mellarix.framework.request.UpdateManager;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.ItemListAdapter;
import com.mellarix.wubiime.app.base.BaseItemListActivity;
import com.mellarix.wubiime.app.listener.CheckBoxListener;
import com.mellarix.wubiime.ime.ImeSettings;

public class ImeUpdateSettingActivity extends BaseItemListActivity {
    private String[] itemTitles = null;


    /**
     * Parallel arrays: intervalNames[i] is the label shown for intervalCodes[i].
     */
    private String[] intervalNames;
    private String[] intervalCodes;
    private String intervalSummary;
    /**
     * Holds the interval read by the last initUpdater and is shared across instances; 7 is its
     * value only until that runs.
     */
    public static int checkInterval = 7;
    private UpdateManager updateChecker;
    private ImeSettings imeSettings;


    /**
     * The stored interval is matched as text. For example, 7 becomes "7", and its index in
     * intervalCodes picks the label from intervalNames. With no match, intervalSummary stays null.
     */
    private void selectIntervalSummary(String selectedCode){
        if(selectedCode == null || intervalCodes == null || intervalNames == null){
            return;
        }

        for(int i = 0; i < intervalCodes.length; i++){
            if(selectedCode.equals(intervalCodes[i])){
                if(i < intervalNames.length){
                    intervalSummary = intervalNames[i];
                }
                break;
            }
        }
    }

    private void initUpdater(){
        super.setTitleBarText(context.getString(R.string.system_setting_check_version));
        super.setBackButtonFinish();

        imeSettings = ImeSettings.getInstance(context);

        intervalCodes = context.getResources().getStringArray(R.array.ime_setting_interval_values);
        intervalNames = context.getResources().getStringArray(R.array.ime_setting_interval_names);
        // setSilent(false) is applied here, before row 0 can call checkUpdate.
        updateChecker = new UpdateManager(context, "http://app.example/Version/versionUpdate");
        updateChecker.setSilent(false);
        checkInterval = SettingActivity.getUpdateCheckInterval(context);
        // Must follow the loading of the interval arrays, which this lookup reads.
        selectIntervalSummary("" + checkInterval);
    }

    private void showIntervalDialog(){
        // Becomes the position of the stored value; stays the value itself when no code matches
        int index = SettingActivity.getUpdateCheckInterval(context);
        for(int i = 0; i < intervalCodes.length; i++){
            if((index + "").equals(intervalCodes[i])){
                index = i;
                break;
            }
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(context.getString(R.string.ime_setting_interval_title));
        dialog.setSingleChoiceItems(intervalNames, index, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the chosen code as a string and updates row 2 at once; neither
                // checkInterval nor intervalSummary is refreshed here.
                SettingActivity.setUpdateCheckInterval(context, intervalCodes[which]);
                itemAdapter.updateItem(2, itemTitles[2], intervalNames[which], null);
                if(dialog != null) {
                    dialog.cancel();
                }
            }
        });
        dialog.create();
        dialog.show();

    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, ItemListAdapter.BaseItem item, int index, long id) {
        // Row 1 is a check row handled by the listener, so taps on it fall through to default.
        switch (index) {
            case 0:
                updateChecker.checkUpdate();
                return;

            case 2:
                showIntervalDialog();
                return;

            default:
                break;

        }
    }

    @Override
    protected void buildItems() {
        // Runs before the rows are added so intervalSummary is ready for row 2.
        initUpdater();
        // Titles are read by index, so this array needs at least three entries.
        itemTitles = context.getResources().getStringArray(R.array.ime_setting_update_titles);
        itemAdapter.addSection();
        itemAdapter.addItem(itemTitles[0], null, null, "ic_comm_versionupdate", 0, 1);
        itemAdapter.addDivider();

        itemAdapter.addCheckItem(itemTitles[1], null, null, "icon_input_invite", 1, 3, SettingActivity.isAutoUpdateCheck(context), R.drawable.checkbox_selector);
        itemAdapter.addDivider();

        itemAdapter.addItem(itemTitles[2], intervalSummary, null, "icon_input_invite", 2, 2);

        itemAdapter.setCheckBoxListener(new CheckBoxListener() {

            @Override
            public void onCheckChanged(int position, CheckBox checkBox) {
                switch(position){
                    case 1:
                        // The new state is written to both SettingActivity and ImeSettings.
                        SettingActivity.setAutoUpdateCheck(context, checkBox.isChecked());
                        imeSettings.setAutoUpdateCheck(checkBox.isChecked());
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after release keeps a later call from releasing the manager again.
        if(updateChecker != null){
            updateChecker.release();
            updateChecker = null;
        }
    }


}
