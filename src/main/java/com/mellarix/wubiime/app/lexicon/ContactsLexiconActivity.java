/*
 * Screen for the phone-book lexicon: a checkbox stores whether the user dictionary is enabled, an
 * import button runs ContactLexiconImporter on a new thread and shows a notice, and a clear button
 * asks for confirmation before clearing the engine's phone book and storing a sync version of -1.
 * initSettings must run before initViews, because the checkbox's first state comes from the
 * setting it reads.
 */
package com.mellarix.wubiime.app.lexicon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.imejni.LexiconOperation;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.BroadcastReceiver.UserUseImeBroadcastReceiver;
import com.mellarix.wubiime.app.settings.SettingsStore;
import com.mellarix.wubiime.app.skin.ContactLexiconImporter;

/**
 * <p>
 * 文件名：ContactsLexiconActivity.java
 * <p>
 * 描述：通讯录词库导入界面
 */
public class ContactsLexiconActivity extends BaseActivity {

    private TextView syncButton, clearButton;

    private FrameLayout containerLayout;

    /**
     * Copy of the stored user-dictionary setting, read once and used only to set the checkbox's
     * first state.
     */
    private boolean checked = false; // 默认通讯录不可用

    private CheckBox enableCheckBox;

    private LexiconOperation lexiconOperation;

    private SettingsStore settings;

    private View maskView;

    private AlertDialog.Builder clearDialogBuilder;

    private AlertDialog.Builder syncDialogBuilder;

    private void initSettings() {
        settings = SettingsStore.getInstance(context);
        // Taken with peekInstance only, with no getInstance fallback as in the common lexicon
        // screen.
        this.lexiconOperation = LexiconOperation.peekInstance();
        checked = settings.isUserDictEnabled();
    }

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Enabling also sends the ACTION_USER_USE_IME broadcast; disabling only stores the
            // setting.
            if (isChecked) {
                settings.setUserDictEnabled(true);
                Intent intent = new Intent(
                        UserUseImeBroadcastReceiver.ACTION_USER_USE_IME);
                context.sendBroadcast(intent);
            } else {
                settings.setUserDictEnabled(false);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.contact_clear_btn:
                    // The phone book is cleared only when the user confirms in the dialog.
                    showClearDialog();
                    break;
                case R.id.contact_import_btn:
                    // The import runs on its own thread, and the notice dialog appears at once
                    // rather than when the import ends.
                    new Thread(new ContactLexiconImporter(context)).start();
                    showSyncDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        syncButton = (TextView) findViewById(R.id.contact_import_btn);
        clearButton = (TextView) findViewById(R.id.contact_clear_btn);
        containerLayout = (FrameLayout) findViewById(R.id.fragment_container);
        enableCheckBox = (CheckBox) findViewById(R.id.contact_usred_cbx);
        // The state is set before the listener is attached below, so the stored value does not
        // trigger a broadcast or a write.
        enableCheckBox.setChecked(checked);
        syncButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        // The container shares the click listener, but its id matches no case, so taps on it fall
        // to default and do nothing.
        containerLayout.setOnClickListener(clickListener);
        enableCheckBox.setOnCheckedChangeListener(checkedListener);
        maskView = findViewById(R.id.view_toast_mask);
        // Alpha 106 out of 255 makes the mask background partly transparent.
        maskView.getBackground().setAlpha(106);

    }

    private void showClearDialog() {
        // The builder is built once and reused, but every call creates and shows a new dialog.
        // OK clears the phone book; cancel only dismisses it.
        if (clearDialogBuilder == null) {
            clearDialogBuilder = new AlertDialog.Builder(context);
            clearDialogBuilder.setIcon(R.drawable.warn);
            clearDialogBuilder.setTitle(R.string.dialog_title_clear_contacts);
            clearDialogBuilder.setMessage(R.string.dialog_clear_contacts);
            clearDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        lexiconOperation.clearPhoneBook();
                        // Any exception from clearing or from storing the sync version is printed
                        // and otherwise ignored, with no message to the user.
                        settings.setSyncVersion(-1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            clearDialogBuilder.setNegativeButton(R.string.dialog_cancel, null);
        }
        clearDialogBuilder.create().show();
    }

    private void showSyncDialog() {
        if (syncDialogBuilder == null) {
            syncDialogBuilder = new AlertDialog.Builder(context);
            syncDialogBuilder.setIcon(R.drawable.warn);
            syncDialogBuilder.setTitle(R.string.dialog_title_sync_contacts);
            syncDialogBuilder.setMessage(R.string.dialog_sync_contacts);
            // The single button has no action and only dismisses the notice.
            syncDialogBuilder.setPositiveButton(R.string.dialog_sure, null);
        }
        syncDialogBuilder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_lexicon);

        setTitleBarText(this.context.getString(R.string.title_common_lexicon));
        setBackButtonFinish();
        initSettings();
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The builders are dropped so the next onCreate builds them again.
        if (clearDialogBuilder != null)
            clearDialogBuilder = null;
        if (syncDialogBuilder != null)
            syncDialogBuilder = null;
    }

}
