/*
 * Guides the user through enabling and selecting this input method and agreeing to the treaty
 * before moving on to the settings screen. onCreate registers a receiver for input-method-changed
 * broadcasts and binds the views. Each resume and each broadcast calls refreshButtons, which sets
 * the buttons from whether the IME is enabled and whether it is the default. On the first resume a
 * worker thread sets up the lexicon if needed and posts the result to the main-thread handler.
 */
package com.mellarix.wubiime.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mellarix.framework.base.BaseActivity;
import com.mellarix.framework.base.BaseBroadcastReceiver;
import com.mellarix.framework.utils.DisplayUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.util.ImeUtils;
import com.mellarix.wubiime.ime.lexicon.LexiconManager;

public class GuideSelectIme extends BaseActivity {

    private Button settingsButton;
    private Button pickerButton;
    private Button nextButton;

    private CheckBox enableCheckBox;

    private TextView treatyView;


    /**
     * registerImeReceiver sets this to false in onCreate, so the first onResume starts the lexicon
     * import. The import sets it to true, so later resumes skip it.
     */
    private boolean checkPending;
    private InputMethodReceiver imeReceiver;


    /**
     * The class used for broadcast receiver to handle input method change.
     */
    class InputMethodReceiver extends BaseBroadcastReceiver {

        public InputMethodReceiver(Context context) {
            super(context);
        }

        @Override
        public IntentFilter getIntentFilter() {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_INPUT_METHOD_CHANGED);

            return intentFilter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            if (Intent.ACTION_INPUT_METHOD_CHANGED.equals(intent.getAction())) {
                // Refreshing here lets the screen react when the user enables or selects the IME
                // in the system screens. If the IME has become the default with the treaty
                // checked, refreshButtons moves on to the settings screen.
                refreshButtons();
            }
        }

    }

    /**
     * The Class ImeStatusChecker.
     */
    private class ImeStatusChecker implements Runnable {
        @Override
        public void run() {

            // This runs on a worker thread, so the result goes to the main thread through the
            // handler instead of touching views here.
            boolean success = copyLexiconIfNeeded();

            Message message = handler.obtainMessage();
            message.what = 1;

            if (!success) {
                message.arg1 = 1;
            }

            handler.sendMessage(message);
        }
    }

    /**
     * The handler is created with the no-argument constructor while the activity is built, so it
     * runs on the main thread's looper, where it can dismiss the progress and show toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    dismissProgress();

                    if (msg.arg1 == 1) {
                        showToast(getString(R.string.input_layout_file_error));
                    }

                    break;

                default:
                    break;
            }

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.button_goto:
                    goToSettings();
                    break;
                case R.id.button_setting:
                    try {
                        // Opens the system input method settings. A failure to start it, such as
                        // no activity to handle the intent, is caught and only logged.
                        startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.button_picker:
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Asks the system to show its input method picker. If that throws, a toast
                        // tells the user that selection failed.
                        inputMethodManager.showInputMethodPicker();
                    } catch (Exception e) {
                        showToast(getString(R.string.select_ime_failed));
                        e.printStackTrace();
                    }

                    break;
                case R.id.text_view_treaty:

                    transferTo(TreatyActivity.class);

                    break;
                default:
                    break;
            }

        }
    };

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Only the treaty checkbox is handled. When this IME is the default, the next button
            // follows the box; otherwise the button stays disabled whatever the box says.
            if (compoundButton.getId() == R.id.check_box_agree_treaty) {

                if (ImeUtils.isDefaultInputMethod(context, "com.mellarix.wubiime/.ime.GuangSuImeService")) {

                    if (b) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }

                } else {
                    ImeUtils.isInputMethodEnabled(context, DisplayUtils.getPackageName(context));

                    nextButton.setEnabled(false);
                }

            }

        }
    };

    private void startLexiconImport() {

        // This is set before the readiness check, so even when no setup is needed the import is
        // not tried again on later resumes.
        checkPending = true;

        // isLexiconReady returns true when the lexicon still needs copying, so this returns early
        // when there is nothing to do, and no progress is shown.
        if (!isLexiconReady()) {
            return;
        }

        showProgress(getString(R.string.lexicon_importing));

        Thread thread = new Thread(new ImeStatusChecker());
        thread.start();
    }


    /**
     * Sets up the lexicon when it still needs it.
     *
     * @return false - if the setup failed
     */
    private boolean copyLexiconIfNeeded() {

        LexiconManager lexiconManager = LexiconManager.getInstance(context);

        // The check runs again on the worker thread. A null manager, or a lexicon that needs no
        // copy, counts as success; otherwise the result of initLexicon is returned.
        if (lexiconManager != null && lexiconManager.needsLexiconCopy()) {
            return lexiconManager.initLexicon();
        }

        return true;
    }

    /**
     * Registers the input method change receiver.
     *
     * @return true - if success
     */
    private boolean registerImeReceiver() {

        imeReceiver = new InputMethodReceiver(context);
        imeReceiver.register();

        checkPending = false;

        return true;
    }

    private void bindViews() {

        settingsButton = (Button) findViewById(R.id.button_setting);
        settingsButton.setOnClickListener(clickListener);

        pickerButton = (Button) findViewById(R.id.button_picker);
        pickerButton.setOnClickListener(clickListener);

        enableCheckBox = (CheckBox) findViewById(R.id.check_box_agree_treaty);
        enableCheckBox.setOnCheckedChangeListener(checkedListener);

        treatyView = (TextView) findViewById(R.id.text_view_treaty);
        treatyView.setOnClickListener(clickListener);

        nextButton = (Button) findViewById(R.id.button_goto);
        nextButton.setOnClickListener(clickListener);

    }

    /**
     * Checks whether the lexicon still needs to be set up.
     *
     * @return true - if the lexicon needs to be set up
     */
    private boolean isLexiconReady() {

        LexiconManager lexiconManager = LexiconManager.getInstance(context);

        // True means a copy is still needed, and a null manager gives false.
        return (lexiconManager != null && lexiconManager.needsLexiconCopy());
    }

    /**
     * Go to settings.
     */
    private void goToSettings() {

        // The treaty box controls leaving this screen. Unchecked shows a reminder; checked opens
        // the settings screen and finishes this one.
        if (!enableCheckBox.isChecked()) {
            showToast(getString(R.string.treaty_reminder));
        } else {
            transferTo(SettingActivity.class);
            finish();
        }
    }


    private void refreshButtons() {

        // There are three states. If this IME is the default, both setup buttons are disabled. If
        // it is enabled but not the default, the settings button is disabled and the picker is
        // enabled. If it is not enabled, only the settings button is enabled.
        if (ImeUtils.isDefaultInputMethod(context, "com.mellarix.wubiime/.ime.GuangSuImeService")) {
            /* Default ime enabled */
            settingsButton.setEnabled(false);
            settingsButton.setText(getString(R.string.installed));

            pickerButton.setEnabled(false);
            pickerButton.setText(getString(R.string.select_input_method));

            // With the treaty already agreed there is nothing left to do here, so it moves
            // straight on, and the return skips the final disable of the next button.
            if (enableCheckBox.isChecked()) {
                nextButton.setEnabled(true);
                goToSettings();

                return;
            }

        } else {
            if (ImeUtils.isInputMethodEnabled(context, DisplayUtils.getPackageName(context))) {
                settingsButton.setEnabled(false);
                settingsButton.setText(getString(R.string.installed));
                pickerButton.setEnabled(true);

            } else {
                settingsButton.setEnabled(true);
                settingsButton.setText(getString(R.string.setting_button));
                pickerButton.setEnabled(false);
            }

            pickerButton.setText(getString(R.string.select_button));
        }

        // Every other path leaves the next button disabled, and only the checkbox listener enables
        // it later.
        nextButton.setEnabled(false);
    }

    /**
     * Gets executed when activity creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setHasTitleBar(false);
        setContentView(R.layout.activity_select_input_method);

        // registerImeReceiver always returns true, so finish() is never reached.
        if (!registerImeReceiver()) {
            finish();
        }

        bindViews();
    }

    /**
     * Gets executed before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (imeReceiver != null) {
            imeReceiver.unregister();
            imeReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        logDebug("onResume");

        super.onResume();

        // Every resume refreshes the buttons, since the user may come back from the system
        // settings or picker with a changed IME.
        refreshButtons();

        if (!checkPending) {
            startLexiconImport();
        }
    }
}
