/*
 * Builds the main input settings list and keeps the summaries under its rows in step with stored
 * settings. loadSettings, run first from buildItems, reads the string arrays, the stored
 * association mode, the cloud flags and the input mode, then fills the summary fields that the
 * rows use. Rows 1 and 2 open single-choice dialogs that store the choice and rewrite the row's
 * summary at once. Rows 3 and 4 are check rows whose changes are written to both ImeSettings and
 * SettingActivity. Rows 0, 5 and 6 open other screens, and onResume recomputes the summaries so
 * row 0 reflects changes made there.
 */
package com.mellarix.wubiime.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.ItemListAdapter;
import com.mellarix.wubiime.app.base.BaseItemListActivity;
import com.mellarix.wubiime.app.settings.CloudSettings;
import com.mellarix.wubiime.app.listener.CheckBoxListener;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.account.LastImeModeSettings;

public class ImeSettingActivity extends BaseItemListActivity {
    /**
     * Holds the association mode read by the last loadSettings; because it is static, every
     * instance of this class shares it.
     */
    public static int selectedIndex = 0;
    private String[] itemTitles = null;
    private ImeSettings imeSettings;

    /**
     * Code and name arrays are parallel: the name at index i is the label for the code at index i.
     */
    private String[] lexiconCodes;
    private String[] lexiconNames;
    private String[] inputModeCodes;
    private String[] inputModeNames;
    private String lexiconSummary;
    private String imeTypeSummary;
    private String inputModeSummary;

    private CloudSettings cloudSettings;

    /**
     * flag is an input mode code parsed from inputModeCodes; what it does is decided by
     * SettingActivity.applyInputMode.
     */
    private void openSettingPage(int flag){
        SettingActivity.applyInputMode(context, flag);
    }


    private void selectLexiconSummary(String selectedCode){
        // When the code or either array is missing, lexiconSummary keeps its current value, which
        // is null on first load.
        if(selectedCode == null || lexiconCodes == null || lexiconNames == null){
            return;
        }

        // Linear search for the stored code as text. For example, a stored mode of 1 arrives as
        // "1"; if lexiconCodes holds "1" at index 2, the summary becomes lexiconNames[2]. With no
        // match the summary is left as it was.
        for(int i = 0; i < lexiconCodes.length; i++){
            if(selectedCode.equals(lexiconCodes[i])){
                // Guards against a names array shorter than the codes array.
                if(i < lexiconNames.length){
                    lexiconSummary = lexiconNames[i];
                }
                break;
            }
        }
    }


    private int queryInputMode(){
        LastImeModeSettings.getInstance(context);
        // Gives 0 when SettingActivity.isWubiPinyinMix is true and 1 otherwise. The result indexes
        // inputModeNames and picks the dialog's checked row, so that array needs at least two
        // entries.
        return !SettingActivity.isWubiPinyinMix(context) ? 1 : 0;
    }


    private void loadSettings(){
        cloudSettings = CloudSettings.getInstance(context);
        itemTitles = context.getResources().getStringArray(R.array.ime_setting_titles);
        super.setTitleBarText(context.getString(R.string.ime_setting_title));
        super.setBackButtonFinish();

        imeSettings = ImeSettings.getInstance(context);

        // Both lexicon arrays must be loaded before selectLexiconSummary below reads them.
        lexiconCodes = context.getResources().getStringArray(R.array.ime_setting_lexicon_values);
        lexiconNames = context.getResources().getStringArray(R.array.ime_setting_lexicon_names);

        inputModeNames = context.getResources().getStringArray(R.array.ime_setting_mode_titles);
        inputModeCodes = context.getResources().getStringArray(R.array.ime_setting_mode_values);

        // The mode is turned into text and matched against lexiconCodes, so those codes must be
        // written as plain decimal integers.
        selectedIndex = SettingActivity.getAssociationMode(context);
        selectLexiconSummary(selectedIndex + "");
        updateImeTypeSummary();
        updateInputModeSummary();
    }


    /**
     * Flags are tested in priority order. Smart mode wins over the others; both network flags give
     * index 3, mobile data alone gives 0, any network alone gives 1, and none gives 4. For
     * example, smart off with both flags on yields imeTypes[3]. The titles array therefore needs
     * five entries. The method always returns true.
     */
    private boolean updateImeTypeSummary(){
        imeSettings = ImeSettings.getInstance(context);
        String[] imeTypes = context.getResources().getStringArray(R.array.ime_setting_type_titles);

        if(imeSettings.isCloudSmartMode()){
            imeTypeSummary = imeTypes[2];
        }else if(imeSettings.isCloudOnAnyNetwork() && imeSettings.isCloudOnMobileData()){
            imeTypeSummary = imeTypes[3];
        }else if(imeSettings.isCloudOnMobileData()){
            imeTypeSummary = imeTypes[0];
        }else if(imeSettings.isCloudOnAnyNetwork()){
            imeTypeSummary = imeTypes[1];
        }else{
            imeTypeSummary = imeTypes[4];
        }
        return true;
    }


    private void updateInputModeSummary(){
        int mode = queryInputMode();

        inputModeSummary = inputModeNames[mode];
    }


    private void showLexiconDialog(){
        // Becomes the position of the stored value; stays the value itself when no code matches
        int index = SettingActivity.getAssociationMode(context);
        for(int i = 0; i < lexiconCodes.length; i++){
            if((index+"").equals(lexiconCodes[i])){
                index = i;
                break;
            }
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(context.getString(R.string.ime_setting_lexicon_title));
        // The checked row is the index found by the loop above.
        dialog.setSingleChoiceItems(lexiconNames, index, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The code, not the list position, is stored as the association mode. Row 1's
                // summary is then set to the matching name straight away, without rereading
                // settings.
                imeSettings.setAssociationMode(StringUtils.parseIntSafe(lexiconCodes[which]));
                itemAdapter.updateItem(1, itemTitles[1], lexiconNames[which], null);

                if(dialog != null) {
                    dialog.cancel();
                }

            }
        });
        dialog.create();
        dialog.show();
    }


    private void showInputModeDialog(){
        int mode = queryInputMode();
        // Opening this dialog turns the cloud switch off and refreshes row 2's checked state
        // before any choice is made, even if the dialog is then dismissed.
        cloudSettings.setCloudSwitch(false);
        syncCloudSwitch();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(context.getString(R.string.ime_setting_mode_title));
        dialog.setSingleChoiceItems(inputModeNames, mode, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen code is applied through openSettingPage and row 2 is updated
                // directly; inputModeSummary itself is refreshed only on the next onResume.
                openSettingPage(StringUtils.parseIntSafe(inputModeCodes[which]));
                itemAdapter.updateItem(2, itemTitles[2], inputModeNames[which], null);

                if(dialog != null) {
                    dialog.cancel();
                }
            }
        });
        dialog.create();
        dialog.show();
    }


    private void syncCloudSwitch(){

        // Copies the stored cloud switch onto row 2's checked state.
        if (cloudSettings.isCloudSwitchOn()) {
            itemAdapter.setItemChecked(2, true);
        } else {
            itemAdapter.setItemChecked(2, false);
        }
    }


    @Override
    protected void onItemClick(AdapterView<?> parent, View view, ItemListAdapter.BaseItem item, int position, long id) {
        Class<?> transferClass = null;
        // Positions 3 and 4 are check rows handled by the check box listener, so taps on them fall
        // to default here.
        switch (position) {
            case 0:
                transferClass = CloudImeSeetingActivity.class;
                break;

            case 1:
                showLexiconDialog();
                return;

            case 2:
                showInputModeDialog();
                return;

            case 5:
                transferClass = ImeDvancedSettingActivity.class;
                break;

            case 6:
                transferClass = ImeCustomLeixconActivity.class;
                break;

            default:
                return;
        }
        transferTo(transferClass);
    }


    @Override
    protected void buildItems() {

        // Must come first, because every row below reads itemTitles or a summary field that
        // loadSettings fills.
        loadSettings();
        itemAdapter.addSection();
        itemAdapter.addItem(itemTitles[0], imeTypeSummary, null, "icon_input_invite", 0, 1);
        itemAdapter.addDivider();

        itemAdapter.addItem(itemTitles[1], lexiconSummary, null, "icon_input_invite", 1, 3);
        itemAdapter.addDivider();

        itemAdapter.addItem(itemTitles[2], inputModeSummary, null, "icon_input_invite", 2, 3);
        itemAdapter.addDivider();

        // Both check rows start from the values SettingActivity has stored.
        itemAdapter.addCheckItem(itemTitles[3], null, null, "icon_input_invite", 3, 3, SettingActivity.isSpaceSelectsPrediction(context), R.drawable.checkbox_selector);
        itemAdapter.addDivider();

        itemAdapter.addCheckItem(itemTitles[4], null, null, "ic_comm_complex", 4, 2, SettingActivity.isTraditionalChinese(context), R.drawable.checkbox_selector);

        itemAdapter.addSection();
        itemAdapter.addItem(itemTitles[5], context.getString(R.string.ime_setting_advanced), null, "ic_comm_advanced", 5, 1);
        itemAdapter.addDivider();

        itemAdapter.addItem(itemTitles[6], context.getString(R.string.ime_setting_lexicon), null, "icon_input_invite", 6, 2);
        itemAdapter.setCheckBoxListener(new CheckBoxListener() {

            @Override
            public void onCheckChanged(int position, CheckBox checkBox) {
                // Changes are ignored until settings have been loaded.
                if(imeSettings == null) return;

                switch (position) {
                    case 3:
                        // Each change is written to both stores so the two stay in agreement.
                        imeSettings.setSpaceSelectsPrediction(checkBox.isChecked());
                        SettingActivity.setSpaceSelectsPrediction(context, checkBox.isChecked());
                        break;

                    case 4:
                        imeSettings.setTraditionalChinese(checkBox.isChecked());
                        SettingActivity.setTraditionalChinese(context, checkBox.isChecked());
                        break;

                    default:
                        return;
                }
            }
        });

        // Applied after all rows exist, so row 2 is present to receive the state.
        syncCloudSwitch();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Both summaries are recomputed on every resume, but only row 0 is redrawn; row 2 relies
        // on its dialog having already updated it.
        updateImeTypeSummary();
        updateInputModeSummary();
        itemAdapter.updateItem(0, itemTitles[0], imeTypeSummary, null);
    }
}
