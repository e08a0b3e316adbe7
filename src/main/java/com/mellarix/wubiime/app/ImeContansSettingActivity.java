/*
 * Builds a contacts-lexicon list screen with two link items and one check item. Tapping position 0
 * starts a contacts import on a new thread, and position 1 asks for confirmation before it clears
 * the phone-book entries of the lexicon. The check item stores whether the contacts lexicon is
 * enabled. The dialogs are built lazily from builders that are kept for reuse, and onDestroy drops
 * the builders.
 */
package com.mellarix.wubiime.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.mellarix.imejni.LexiconOperation;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.BroadcastReceiver.UserUseImeBroadcastReceiver;
import com.mellarix.wubiime.app.adapter.ItemListAdapter;
import com.mellarix.wubiime.app.base.BaseItemListActivity;
import com.mellarix.wubiime.app.settings.SettingsStore;
import com.mellarix.wubiime.app.listener.CheckBoxListener;
import com.mellarix.wubiime.app.skin.ContactLexiconImporter;

public class ImeContansSettingActivity extends BaseItemListActivity {

    private AlertDialog.Builder confirmDialog;
    private AlertDialog.Builder infoDialog;

    private LexiconOperation lexicon;
    private SettingsStore settingsStore;

    private boolean syncEnabled = false;


    private void initData() {

        setTitleBarText(context.getString(R.string.contans_manager));
        setBackButtonFinish();

        settingsStore = SettingsStore.getInstance(context);
        // Only used when the clear is confirmed in the warning dialog. Any exception from
        // clearPhoneBook is caught there.
        lexicon = LexiconOperation.peekInstance();

        // The stored flag gives the check item its starting state in setupItems, so initData has
        // to run before the items are added.
        syncEnabled = settingsStore.isContactsLexiconEnabled();

    }

    private void showConfirmDialog() {

        // The builder is made once and kept, and each call creates and shows a new dialog from it.
        if(confirmDialog == null) {
            confirmDialog = new AlertDialog.Builder(context);
            confirmDialog.setIcon(R.drawable.ic_dialog_warning);
            confirmDialog.setTitle(R.string.alert_warning);
            confirmDialog.setMessage(R.string.clear_contacts_lexicon);
            confirmDialog.setPositiveButton(R.string.okey, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        lexicon.clearPhoneBook();
                        // The state is set to -1 only after clearPhoneBook returns.
                        settingsStore.setContactsLexiconState(-1);
                    } catch (Exception e) {
                        // A failure leaves the contacts lexicon state unchanged and is only
                        // logged, so the user gets no message.
                        e.printStackTrace();
                    }
                }
            });
            confirmDialog.setNegativeButton(R.string.cancel, null);
        }
        confirmDialog.create().show();
    }

    private void showInfoDialog() {

        if(infoDialog == null) {
            infoDialog = new AlertDialog.Builder(context);
            infoDialog.setIcon(R.drawable.ic_dialog_warning);
            infoDialog.setTitle(R.string.alert_warning_info);
            infoDialog.setMessage(R.string.make_contacts_lexicon);
            infoDialog.setPositiveButton(R.string.confirm, null);
        }

        infoDialog.create().show();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if(confirmDialog != null) {
            // Dropping the builders releases their hold on the activity context, and a later show
            // call would build them again.
            confirmDialog = null;
        }

        if(infoDialog != null) {
            infoDialog = null;
        }
    }

    @Override
    protected void setupItems() {

        initData();

        Resources res = context.getResources();
        // contans_settings needs at least three entries, since indices 0 to 2 are read.
        String[] itemtitles = res.getStringArray(R.array.contans_settings);

        itemAdapter.addDivider();
        itemAdapter.addSpacer();

        itemAdapter.addLinkItem(itemtitles[0], null, null, "icon_input_invite",
                0, 1
        );
        itemAdapter.addSpacer();

        itemAdapter.addLinkItem(itemtitles[1], null, null, "icon_input_invite",
                1, 3
        );
        itemAdapter.addSpacer();

        itemAdapter.addCheckItem(itemtitles[2], context.getString(R.string.contans_tips), null, "icon_input_invite",
                2, 2, syncEnabled, R.drawable.list_item_state
        );
        itemAdapter.setCheckListener(new CheckBoxListener() {
            @Override
            public void onCheckChanged(int position, CheckBox checkBox) {

                // The position argument is not checked, which only works while this is the only
                // check item. Enabling stores the flag and sends the ACTION_USER_USE_IME
                // broadcast; disabling only stores the flag.
                if(checkBox.isChecked()) {
                    settingsStore.setContactsLexiconEnabled(true);
                    Intent intent = new Intent(UserUseImeBroadcastReceiver.ACTION_USER_USE_IME);
                    context.sendBroadcast(intent);
                } else {
                    settingsStore.setContactsLexiconEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View v, ItemListAdapter.BaseItem item, int position, long id) {

        switch (position) {

            case 0:
                // The import runs on its own thread, and the info dialog is shown at once without
                // waiting for the import to finish.
                new Thread(new ContactLexiconImporter(context)).start();

                showInfoDialog();
                break;
            case 1:
                // The lexicon is cleared only when the user confirms in the dialog.
                showConfirmDialog();

                break;
            default:
                break;
        }
    }
}
