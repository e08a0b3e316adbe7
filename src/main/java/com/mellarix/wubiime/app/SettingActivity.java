/*
 * Shows the input method's settings menu and holds the static accessors that the rest of the app
 * uses to read and write its preferences. Each accessor pair maps one setting onto a key in the
 * default SharedPreferences. Several setters also push the value into the ImeSettings singleton
 * before committing. Menu rows built in loadItems go through onItemClick to other screens, except
 * the reset row. That row runs a confirmation dialog, then a worker thread running applySettings,
 * then messageHandler on the main thread to close the progress indicator and show a toast.
 * onCreate looks up ImeSettings and starts an AppUpdater whose dismissal closes this screen, and
 * onDestroy cancels the updaters and any dialogs still held.
 */
package com.mellarix.wubiime.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.mellarix.framework.request.UpdateManager;
import com.mellarix.framework.utils.AppUpdater;
import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.ItemListAdapter;
import com.mellarix.wubiime.app.base.BaseItemListActivity;
import com.mellarix.wubiime.app.settings.CloudSettings;
import com.mellarix.wubiime.ime.ImeSettings;
import com.mellarix.wubiime.ime.ImeStateManager;
import com.mellarix.wubiime.ime.account.LastImeModeSettings;
import com.mellarix.wubiime.ime.account.SundriesSettings;
import com.mellarix.wubiime.ime.m.ImeScaleManager;
import com.mellarix.wubiime.ime.view.FontSizeDialog;

/**
 * Uses the inherited context, adapter, progress, toast and transfer helpers, which are not
 * declared here; the first of them is read only after onCreate has called super.
 */
public class SettingActivity extends BaseItemListActivity {

    /**
     * Built in checkForUpdate with silent mode turned off, and released and cleared in onDestroy.
     */
    private UpdateManager updateChecker;

    /**
     * Null until checkForUpdate runs from onCreate. applySettings skips its direct pushes while
     * this is null, but the static setters it calls fetch their own ImeSettings instance either
     * way.
     */
    private ImeSettings imeSettings;

    /**
     * Fetched lazily on the first refreshKeyboardStatus call and reused after that; its isEnabled
     * state decides whether row 0 shows its icon.
     */
    private CloudSettings keyboardStatus;

    /**
     * Cancelled and cleared by dismissLoading, which onDestroy calls.
     */
    private FontSizeDialog loadingDialog;

    /**
     * Holds the latest reset confirmation so onDestroy can cancel it if the screen closes while it
     * is open; each showResetConfirm call replaces it.
     */
    private Dialog confirmDialog;

    /**
     * Started in onCreate with finishListener, and cancelled and cleared in onDestroy.
     */
    private AppUpdater appUpdater;

    /**
     * Values that applySettings writes during a reset. Each field with a matching getter starts
     * equal to that getter's missing-key fallback, for example keyVibrateTime 40 and
     * getKeyVibrateTime's 40, or keyPopupMode "2" and getKeyPopupMode's "2". So a reset stores the
     * same values the getters give when their keys are absent. The fields are public and not
     * final, so a change made to them before a reset changes what the reset writes.
     */
    public static boolean wubiPinyinMix = true;
    public static boolean uniqueCodeCommit = true;
    public static boolean fifthCodeCommit = true;
    public static boolean clearEmptyCode = true;
    public static boolean stepTipsEnabled = true;
    public static boolean wubiCodeOnPinyin = false;
    public static boolean cloudSmartMode = false;

    public static boolean cloudOnAnyNetwork = true;
    public static boolean cloudOnMobileData = true;
    public static boolean keyVibrateEnabled = false;
    public static int keyVibrateTime = 40;
    public static boolean keySoundEnabled = true;
    public static int keySoundVolume = 20;
    public static String keyPopupMode = "2";
    public static boolean autoUpdateCheck = true;
    public static int updateCheckInterval = 7;

    public static boolean userExperienceProgram = true;
    public static int associationMode = 0;
    /**
     * Value 0 makes setInputMode keep its mode flag and turn the Wubi-pinyin mix on.
     */
    public static int inputMode = 0;
    public static boolean spaceSelectsPrediction = false;
    public static boolean soundEnabled = false;
    public static boolean traditionalChinese = false;

    public static boolean gbkEnabled = true;
    public static boolean punctuationCommit = true;
    public static boolean autoMakeWord = true;

    /**
     * Sets imeSettings for applySettings and builds the update manager in non-silent mode;
     * onCreate calls it before starting AppUpdater.
     */
    private void checkForUpdate() {
        imeSettings = ImeSettings.getInstance(context);
        updateChecker = new UpdateManager(context,
                "http://update.example/Version/versionUpdate");
        updateChecker.setSilent(false);
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view,
                               ItemListAdapter.BaseItem baseItem, int position, long id) {
        // Stays null for cases 0 and 5, which handle themselves, and for any position not listed,
        // so only the other rows reach transferTo.
        Class tran = null;
        // The case values match the numbers passed as the fifth argument of addLinkItem in
        // loadItems. Keep the two in step. Case 0 opens its screen with request
        // code 0, so onActivityResult refreshes row 0's icon on return. Case 5 asks for
        // confirmation before resetting.
        switch (position) {
            case 0:
                transferForResult(ImeSettingActivity.class, 0);
                break;
            case 1:
                tran = ImeKeyboardSettingsActivity.class;
                break;
            case 2:
                tran = ImeLexiconSettingActivity.class;
                break;
            case 3:
                tran = LoginActivity.class;
                break;
            case 4:
                tran = ImeHelpAdviceSettingActivity.class;
                break;
            case 5:
                showResetConfirm();
                break;
            case 6:
                tran = AboutActivity.class;
                break;
        }
        if (tran != null) {
            transferTo(tran);
        }
    }

    /**
     * Builds a new two-button dialog on each call. Only the positive button goes on to
     * resetSettings, and both buttons dismiss the dialog first, so it is gone before the progress
     * indicator appears.
     */
    private void showResetConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.normal_notice));
        builder.setMessage(context.getString(R.string.reset_confirm_desc));
        builder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resetSettings();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialog = builder.create();
        // The window type is set before show() adds the window, which is when it takes effect.
        confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        confirmDialog.show();
    }

    /**
     * Shows progress on the calling thread, then runs every write on a new worker thread, which
     * keeps the many synchronous commit calls off the UI thread. Completion comes back to
     * messageHandler as message 1.
     */
    private void resetSettings() {
        showProgress(getString(R.string.restoring));

        new Thread(new Runnable() {
            @Override
            public void run() {
                applySettings();
                // Sent through messageHandler because dismissProgress and showToast have to run on
                // the handler's thread rather than on this worker.
                messageHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Runs on the worker thread started by resetSettings. For most settings it makes a direct
     * ImeSettings call guarded by the null check, then calls the static setter that persists the
     * value. The values come from the public static fields.
     */
    private void applySettings() {
        // Turns dictionary use for English on; no static field backs this setting.
        SundriesSettings.getInstance(context).setEnglishIsUseDict(true);

        if (imeSettings != null) {
            imeSettings.setAssociationMode(associationMode);
        }
        // setAssociationMode only writes the preference, so the ImeSettings copy comes from the
        // guarded call above it.
        setAssociationMode(context, associationMode);

        // setInputMode(0) turns the Wubi-pinyin mix on, but setWubiPinyinMix further down
        // overwrites it with wubiPinyinMix. Keep this call before that one, or the final mix flag
        // will come from inputMode instead of wubiPinyinMix.
        setInputMode(context, inputMode);

        if (imeSettings != null) {
            imeSettings.setSpaceSelectsPrediction(spaceSelectsPrediction);
        }
        setSpaceSelectsPrediction(context, spaceSelectsPrediction);

        if (imeSettings != null) {
            imeSettings.setGbkEnabled(gbkEnabled);
        }
        // setGbkEnabled fetches ImeSettings and sets the same value again. So do the static
        // setters for the mix flag, Wubi codes on pinyin, traditional characters, sound,
        // vibration, key sound, volume and font size. Apart from setInputMode, the other setters
        // called here only write the preference.
        setGbkEnabled(context, gbkEnabled);

        if (imeSettings != null) {
            imeSettings.setPunctuationCommit(punctuationCommit);
        }
        setPunctuationCommit(context, punctuationCommit);

        if (imeSettings != null) {
            imeSettings.setAutoMakeWord(autoMakeWord);
        }
        setAutoMakeWord(context, autoMakeWord);

        if (imeSettings != null) {
            imeSettings.setWubiPinyinMix(wubiPinyinMix);
        }
        setWubiPinyinMix(context, wubiPinyinMix);

        if (imeSettings != null) {
            imeSettings.setUniqueCodeCommit(uniqueCodeCommit);
        }
        setUniqueCodeCommit(context, uniqueCodeCommit);

        if (imeSettings != null) {
            imeSettings.setFifthCodeCommit(fifthCodeCommit);
        }
        setFifthCodeCommit(context, fifthCodeCommit);

        if (imeSettings != null) {
            imeSettings.setClearEmptyCode(clearEmptyCode);
        }
        setClearEmptyCode(context, clearEmptyCode);

        if (imeSettings != null) {
            imeSettings.setWubiCodeOnPinyin(wubiCodeOnPinyin);
        }
        setWubiCodeOnPinyin(context, wubiCodeOnPinyin);

        if (imeSettings != null) {
            imeSettings.setStepTipsEnabled(stepTipsEnabled);
        }
        setStepTipsEnabled(context, stepTipsEnabled);

        // soundEnabled goes to the static setter, which hands it to ImeSettings.setAutoCandidate.
        // keySoundEnabled, further down, is the value that goes to ImeSettings.setSoundEnabled.
        setSoundEnabled(context, soundEnabled);
        if (imeSettings != null) {
            imeSettings.setTraditionalChinese(traditionalChinese);
        }
        setTraditionalChinese(context, traditionalChinese);

        // The three cloud flags are handed only to ImeSettings here; the static setters for their
        // preference keys are not called, so those keys keep their stored values.
        if (imeSettings != null) {
            imeSettings.setCloudSmartMode(cloudSmartMode);
        }

        if (imeSettings != null) {
            imeSettings.setCloudOnMobileData(cloudOnMobileData);
        }

        if (imeSettings != null) {
            imeSettings.setCloudOnAnyNetwork(cloudOnAnyNetwork);
        }

        if (imeSettings != null) {
            imeSettings.setKeyVibrateEnabled(keyVibrateEnabled);
        }
        setKeyVibrateEnabled(context, keyVibrateEnabled);

        if (imeSettings != null) {
            imeSettings.setKeyVibrateTime(keyVibrateTime);
        }
        setKeyVibrateTime(context, keyVibrateTime);

        if (imeSettings != null) {
            imeSettings.setSoundEnabled(keySoundEnabled);
        }
        setKeySoundEnabled(context, keySoundEnabled);

        if (imeSettings != null) {
            imeSettings.setKeySoundVolume(keySoundVolume);
        }
        setKeySoundVolume(context, keySoundVolume);

        if (imeSettings != null) {
            imeSettings.setKeyPopupMode(keyPopupMode);
        }
        setKeyPopupMode(context, keyPopupMode);

        if (imeSettings != null) {
            imeSettings.setAutoUpdateCheck(autoUpdateCheck);
        }
        setAutoUpdateCheck(context, autoUpdateCheck);

        if (imeSettings != null) {
            imeSettings.setUpdateCheckInterval(updateCheckInterval);
        }
        // Stored as a string, so 7 becomes "7". getUpdateCheckInterval parses it back.
        setUpdateCheckInterval(context, "" + updateCheckInterval);

        if (imeSettings != null) {
            imeSettings.setUserExperienceProgram(userExperienceProgram);
        }
        setUserExperienceProgram(context, userExperienceProgram);

        // The font size comes from the normal_font_size dimension resource, not from a static
        // field. setFontSize also passes it to ImeSettings, and the scale manager is reset right
        // after.
        float fontSize = ResourceUtils.getDimension(context, R.dimen.normal_font_size);

        setFontSize(context, fontSize);
        ImeScaleManager.getInstance(context).reset();

        if (imeSettings != null) {
            imeSettings.clearLexiconCache();
        }

        if (imeSettings != null) {
            imeSettings.resetDefaults();
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * handleMessage runs there. Message 1 reports a finished reset and message 2 shows the failure
     * toast. Any other code is ignored.
     */
    private Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismissProgress();
                    showToast(getString(R.string.reset_succeeded));
                    break;
                case 2:
                    dismissProgress();
                    showToast(getString(R.string.reset_failed));
                    break;
            }
        }
    };

    /**
     * Does nothing when no dialog is held. Otherwise it cancels the dialog and clears the field,
     * so a second call returns early.
     */
    protected void dismissLoading() {
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.cancel();
        loadingDialog = null;
    }

    /**
     * Shows row 0's icon only while CloudSettings reports itself enabled. The row has to exist
     * first, so loadItems calls this only after adding its rows.
     */
    private void refreshKeyboardStatus() {
        if (keyboardStatus == null) {
            keyboardStatus = CloudSettings.getInstance(context);
        }
        if (keyboardStatus.isEnabled()) {
            adapter.setItemIconVisible(0, true);
        } else {
            adapter.setItemIconVisible(0, false);
        }
    }

    @Override
    protected void loadItems() {
        // settings_items must have at least seven entries, because indexes 0 to 6 are read.
        String[] itemNames = context.getResources().getStringArray(R.array.settings_items);
        // Clearing first means a repeated load does not append a second set of rows. Spacers sit
        // between the link rows.
        adapter.clearItems();
        adapter.addLinkItem(itemNames[0], context.getString(R.string.line_desc), null, "ic_comm_setting", 0, 1);
        adapter.addSpacer();
        adapter.addLinkItem(itemNames[1], context.getString(R.string.input_method_skin), null, "ic_comm_keybroad", 1, 3);
        adapter.addSpacer();
        adapter.addLinkItem(itemNames[2], context.getString(R.string.user_lexicon_manager), null, "ic_comm_lexicon", 2, 3);
        adapter.addSpacer();
        adapter.addLinkItem(itemNames[3], context.getString(R.string.account_sync), null, "ic_comm_account", 3, 3);

        adapter.addSpacer();
        adapter.addLinkItem(itemNames[4], context.getString(R.string.help_advice), null, "ic_comm_help", 4, 3);

        adapter.addSpacer();
        adapter.addLinkItem(itemNames[5], context.getString(R.string.reset_default), null, "ic_comm_reset", 5, 3);

        adapter.addSpacer();
        adapter.addLinkItem(itemNames[6], context.getString(R.string.about_version), null, "ic_comm_about", 6, 2);
        refreshKeyboardStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes on every return, whatever the request code or result, so coming back from any
        // screen started for a result updates row 0's icon, cancelled or not.
        super.onActivityResult(requestCode, resultCode, data);
        refreshKeyboardStatus();
    }

    /**
     * Closes this screen once the updater's UI is dismissed; a cancel does nothing, so the screen
     * stays open.
     */
    private AppUpdater.Callback finishListener = new AppUpdater.Callback() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onDismiss() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarText(context.getString(R.string.setting_title));
        // Running this here sets imeSettings before the user can reach the reset row.
        checkForUpdate();
        appUpdater = new AppUpdater(context);
        appUpdater.setCallback(finishListener);
        appUpdater.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Each object is released and its field nulled, so the null checks stop a repeat call from
        // touching a released object, and no dialog held here outlives the activity.
        super.onDestroy();
        if (appUpdater != null) {
            appUpdater.cancel();
            appUpdater = null;
        }
        if (updateChecker != null) {
            updateChecker.release();
            updateChecker = null;
        }
        if (confirmDialog != null) {
            confirmDialog.cancel();
            confirmDialog = null;
        }
        dismissLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event is still passed to super, whose result is
        // returned; other keys go only to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 自动造词 (automatic word making), stored under key_auto_commit.
     * A null context returns false, while a missing key returns true. A caller without a context
     * gets the opposite of the stored default.
     */
    public static boolean isAutoMakeWord(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_auto_commit), true);
    }

    /**
     * Writes only the preference. applySettings makes its own ImeSettings call for this setting.
     * commit writes synchronously, and its result is ignored here and in every setter below.
     */
    public static void setAutoMakeWord(Context context, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_auto_commit), value);
        editor.commit();
    }

    /**
     * 移动网络下使用云输入 (cloud input on mobile data), stored under key_auto_fix.
     * A null context and a missing key both give true.
     */
    public static boolean isCloudOnMobileData(Context context) {
        if (context == null) {
            return true;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_auto_fix), true);
    }

    /**
     * Only persists the value; no ImeSettings instance is told about it.
     */
    public static void setCloudOnMobileData(Context context, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_auto_fix), value);
        editor.commit();
    }

    /**
     * 输入模式 五笔拼音混输 (true) or 纯五笔 (false), stored under key_learn_enabled.
     * A null context gives false, while a missing key gives true.
     */
    public static boolean isWubiPinyinMix(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_learn_enabled), true);
    }

    /**
     * Pushes the value to ImeSettings before persisting it. setInputMode calls this for values 0
     * and 1.
     */
    public static void setWubiPinyinMix(Context context, boolean value) {
        if (context == null) {
            return;
        }
        ImeSettings imeSettings = ImeSettings.getInstance(context);
        if (imeSettings != null) {
            imeSettings.setWubiPinyinMix(value);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_learn_enabled), value);
        editor.commit();
    }

    /**
     * 所有网络下使用云输入 (cloud input on any network), stored under key_predict_enabled.
     */
    public static boolean isCloudOnAnyNetwork(Context context) {
        if (context == null) {
            return true;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_predict_enabled), true);
    }

    public static void setCloudOnAnyNetwork(Context context, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_predict_enabled), value);
        editor.commit();
    }

    /**
     * A null context gives true, while a missing key gives false. This is the reverse of the
     * isAutoMakeWord pair.
     */
    public static boolean isSmartMode(Context context) {
        if (context == null) {
            return true;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_smart_mode), false);
    }

    /**
     * Writes the key that isSmartMode reads; applySettings does not call this setter.
     */
    public static void setSmartMode(Context context, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_smart_mode), value);
        editor.commit();
    }

    /**
     * The English keyboard ("9" or "26") chosen for landscape, stored under key_scheme_id.
     * "26" is returned both for a null context and for a missing key. getChineseLandscapeKeyboard
     * uses the same fallback.
     */
    public static String getEnglishLandscapeKeyboard(Context context) {
        if (context == null) {
            return "26";
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(context.getString(R.string.key_scheme_id), "26");
    }

    /**
     * Pushes to ImeSettings, then persists. The value is not checked, so anything other than "9"
     * or "26" is stored as given.
     */
    public static void setEnglishLandscapeKeyboard(Context context, String value) {
        if (context == null) {
            return;
        }
        ImeSettings imeSettings = ImeSettings.getInstance(context);
        if (imeSettings != null) {
            imeSettings.setEnglishLandscapeKeyboard(value);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(context.getString(R.string.key_scheme_id), value);
        editor.commit();
    }

    /**
     * The English keyboard ("9" or "26") chosen for portrait, stored under key_scheme_select.
     * "9" is returned both for a null context and for a missing key. getChinesePortraitKeyboard
     * uses the same fallback.
     */
    public static String getEnglishPortraitKeyboard(Context context) {
        if (context == null) {
            return "9";
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(context.getString(R.string.key_scheme_select), "9");
    }

    public static void setEnglishPortraitKeyboard(Context context, String value) {
        if (context == null) {
            return;
        }
        ImeSettings imeSettings = ImeSettings.getInstance(context);
        if (imeSettings != null) {
            imeSettings.setEnglishPortraitKeyboard(value);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(context.getString(R.string.key_scheme_select), value);
        editor.commit();
    }

    /**
     * Returns the caller's default both for a null context and for a missing key, so the fallback
     * size depends on each caller.
     */
    public static float getFontSize(Context context, float defaultSize) {
        if (context == null) {
            return defaultSize;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getFloat(context.getString(R.string.key_font_size), defaultSize);
    }

    public static void setFontSize(Context context, float value) {
        if (context == null) {
            return;
        }
        ImeSettings imeSettings = ImeSettings.getInstance(context);
        if (imeSettings != null) {
            imeSettings.setFontSize(value);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(context.getString(R.string.key_font_size), value);
        editor.commit();
    }

    /**
     * 检查更新间隔 (days between update checks), stored as a string under key_code_length.
     * The value is stored as a string. A null context and a missing key both give 7. For text that
     * is not a number, the result is whatever parseIntSafe returns.
     */
    public static int getUpdateCheckInterval(Context context) {
        if (context == null) {
            return 7;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return StringUtils.parseIntSafe(sp.getString(context.getString(R.string.key_code_length), "7"));
    }

    /**
     * Stores the text without checking it, including text that is not a number. Parsing happens
     * only when getUpdateCheckInterval reads it back.
     */
    public static void setUpdateCheckInterval(Context context, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(context.getString(R.string.key_code_length), value);
        editor.commit();
    }

    /**
     * 自动检查更新 (check for updates automatically), stored under key_commit_on_space.
     */
    public static boolean isAutoUpdateCheck(Context context) {
        // A null context and a missing key both give true.
        if (context == null) {
            return true;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_commit_on_space), true);
    }

    public static void setAutoUpdateCheck(Context context, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_commit_on_space), value);
        editor.commit();
    }

    /**
     * 逐码提示 (code-by-code hints), stored under key_help_shown.
     * A null context gives false, while a missing key gives true.
     */
    public static boolean isStepTipsEnabled(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_help_shown), true);
    }

    public static void setStepTipsEnabled(Context context, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_help_shown), value);
        editor.commit();
    }

    /**
     * The quick-settings panel's 按键声音 item. It plays no sound (that is isKeySoundEnabled); it
     * drives ImeSettings.isAutoCandidate.
     */
    public static boolean isSoundEnabled(Context context) {
        // A null context and a missing key both give false.
        if (context == null) {
            return false;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_sound), false);
    }

    /**
     * The key_sound flag under the name the quick-settings panel reads for its key sound item.
     */
    public static boolean isKeyHintEnabled(Context context) {
        // Same fallbacks as isSoundEnabled: false for a null context and for a missing key.
        return isSoundEnabled(context);
    }

    /**
     * Stores under key_sound, but hands the value to ImeSettings.setAutoCandidate rather than to
     * setSoundEnabled.
     */
    public static void setSoundEnabled(Context context, boolean value) {
        if (context == null) {
            return;
        }
        ImeSettings imeSettings = ImeSettings.getInstance(context);
        if (imeSettings != null) {
            imeSettings.setAutoCandidate(value);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_sound), value);
        editor.commit();
    }

    /**
     * GBK 生僻字 (rare GBK characters), stored under key_update_check.
     * A null context gives false, while a missing key gives true.
     */
    public static boolean isGbkEnabled(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_update_check), true);
    }

    public static void setGbkEnabled(Context context, boolean value) {
        if (context == null) {
            return;
        }
        ImeSettings imeSettings = ImeSettings.getInstance(context);
        if (imeSettings != null) {
            imeSettings.setGbkEnabled(value);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_update_check), value);
        editor.commit();
    }

    /**
     * 按键气泡提示 (key preview popup): "2" on, "3" off. Stored under key_lexicon_version.
     */
    public static String getKeyPopupMode(Context context) {
        // A null context and a missing key both give "2".
        if (context == null) {
            return "2";
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(context.getString(R.string.key_lexicon_version), "2");
    }

    public static void setKeyPopupMode(Context context, String value) {
        // A blank value is ignored, so the stored mode stays as it was.
        if (context == null || StringUtils.isBlank(value)) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(context.getString(R.string.key_lexicon_version), value);
        editor.commit();
    }

    /**
     * The key sound volume in percent, stored under key_candidate_page_count.
     * A null context and a missing key both give 20.
     */
    public static int getKeySoundVolume(Context context) {
        if (context == null) {
            return 20;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // getInt throws ClassCastException if this key holds a value that is not an int;
        // setKeySoundVolume only ever writes ints.
        return sp.getInt(context.getString(R.string.key_candidate_page_count), 20);
    }

    /**
     * There is no range check, so the value reaches ImeSettings and the preference exactly as
     * given.
     */
    public static void setKeySoundVolume(Context context, int value) {
        if (context == null) {
            return;
        }
        ImeSettings imeSettings = ImeSettings.getInstance(context);
        if (imeSettings != null) {
            imeSettings.setKeySoundVolume(value);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(context.getString(R.string.key_candidate_page_count), value);
        editor.commit();
    }

    /**
     * 按键音 (key click sound), stored under key_pinyin_hint.
     */
    public static void setKeySoundEnabled(Context context, boolean value) {
        if (context == null) {
            return;
        }
        // This passes the value to ImeSettings.setSoundEnabled, while the preference goes under
        // key_pinyin_hint.
        ImeSettings imeSettings = ImeSettings.getInstance(context);
        if (imeSettings != null) {
            imeSettings.setSoundEnabled(value);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_pinyin_hint), value);
        editor.commit();
    }

    /**
     * A null context and a missing key both give true, matching the keySoundEnabled field.
     */
    public static boolean isKeySoundEnabled(Context context) {
        if (context == null) {
            return true;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_pinyin_hint), true);
    }

    /**
     * The key vibration time in ms, stored under key_candidate_size.
     * A null context and a missing key both give 40.
     */
    public static int getKeyVibrateTime(Context context) {
        if (context == null) {
            return 40;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Like getKeySoundVolume, this expects an int under the key, and setKeyVibrateTime is the
        // only writer shown.
        return sp.getInt(context.getString(R.string.key_candidate_size), 40);
    }

    public static void setKeyVibrateTime(Context context, int value) {
        if (context == null) {
            return;
        }
        ImeSettings imeSettings = ImeSettings.getInstance(context);
        if (imeSettings != null) {
            imeSettings.setKeyVibrateTime(value);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(context.getString(R.string.key_candidate_size), value);
        editor.commit();
    }

    /**
     * 按键振动 (key vibration), stored under key_auto_space.
     */
    public static boolean isKeyVibrateEnabled(Context context) {
        // A null context and a missing key both give false.
        if (context == null) {
            return false;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_auto_space), false);
    }

    public static void setKeyVibrateEnabled(Context context, boolean value) {
        if (context == null) {
            return;
        }
        ImeSettings imeSettings = ImeSettings.getInstance(context);
        if (imeSettings != null) {
            imeSettings.setKeyVibrateEnabled(value);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_auto_space), value);
        editor.commit();
    }

    /**
     * The pinyin keyboard ("9" or "26") chosen for landscape, stored under key_ci_code.
     */
    public static String getChineseLandscapeKeyboard(Context context) {
        // A null context and a missing key both give "26".
        if (context == null) {
            return "26";
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(context.getString(R.string.key_ci_code), "26");
    }

    public static void setChineseLandscapeKeyboard(Context context, String value) {
        if (context == null) {
            return;
        }
        ImeSettings imeSettings = ImeSettings.getInstance(context);
        if (imeSettings != null) {
            imeSettings.setChineseLandscapeKeyboard(value);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(context.getString(R.string.key_ci_code), value);
        editor.commit();
    }

    /**
     * The pinyin keyboard ("9" or "26") chosen for portrait, stored under key_ci_name.
     */
    public static String getChinesePortraitKeyboard(Context context) {
        if (context == null) {
            return "9";
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(context.getString(R.string.key_ci_name), "9");
    }

    public static void setChinesePortraitKeyboard(Context context, String value) {
        if (context == null) {
            return;
        }
        ImeSettings imeSettings = ImeSettings.getInstance(context);
        if (imeSettings != null) {
            imeSettings.setChinesePortraitKeyboard(value);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(context.getString(R.string.key_ci_name), value);
        editor.commit();
    }

    /**
     * 空格键上屏联想词 (space commits the association word), stored under key_shake_feedback.
     */
    public static boolean isSpaceSelectsPrediction(Context context) {
        // A null context and a missing key both give false.
        if (context == null) {
            return false;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_shake_feedback), false);
    }

    public static void setSpaceSelectsPrediction(Context context, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_shake_feedback), value);
        editor.commit();
    }

    /**
     * 标点顶字上屏 (punctuation commits the candidate), stored under key_vibrate.
     * A null context gives false, while a missing key gives true.
     */
    public static boolean isPunctuationCommit(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_vibrate), true);
    }

    /**
     * Only persists the value; applySettings makes its own ImeSettings call for it.
     */
    public static void setPunctuationCommit(Context context, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_vibrate), value);
        editor.commit();
    }

    /**
     * 联想模式 (association mode: -1 off, 0 every other commit, 1 after every commit), stored under
     * key_page_size. A null context and a missing key both give 0.
     */
    public static int getAssociationMode(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The int is returned unchanged, so a value outside -1 to 1 written by setAssociationMode
        // comes back as it was stored.
        return sp.getInt(context.getString(R.string.key_page_size), 0);
    }

    public static void setAssociationMode(Context context, int value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(context.getString(R.string.key_page_size), value);
        editor.commit();
    }

    /**
     * 四码唯一时自动上屏 (commit a unique four-key code at once), stored under key_key_assist.
     * A null context gives false, while a missing key gives true.
     */
    public static boolean isUniqueCodeCommit(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_key_assist), true);
    }

    public static void setUniqueCodeCommit(Context context, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_key_assist), value);
        editor.commit();
    }

    /**
     * 五码顶字上屏 (a fifth key commits the candidate), stored under key_symbol_keys.
     * A null context gives false, while a missing key gives true.
     */
    public static boolean isFifthCodeCommit(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_symbol_keys), true);
    }

    public static void setFifthCodeCommit(Context context, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_symbol_keys), value);
        editor.commit();
    }

    /**
     * 繁体输入 (traditional characters), stored under key_haptic_feedback.
     */
    public static boolean isTraditionalChinese(Context context) {
        // A null context and a missing key both give false.
        if (context == null) {
            return false;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_haptic_feedback), false);
    }

    public static void setTraditionalChinese(Context context, boolean value) {
        if (context == null) {
            return;
        }
        ImeSettings imeSettings = ImeSettings.getInstance(context);
        if (imeSettings != null) {
            imeSettings.setTraditionalChinese(value);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_haptic_feedback), value);
        editor.commit();
    }

    /**
     * Switches the input mode and records it as the last mode, both for Chinese input and in
     * general. Value 0 also turns the Wubi-pinyin mix on and 1 turns it off. Any other value leaves
     * that flag alone. Only setWubiPinyinMix checks context for null here.
     */
    public static void setInputMode(Context context, int value) {
        // May be null; in that case only the last-mode records are updated.
        ImeStateManager ime = ImeStateManager.getInstance();
        // values 0 and 1 keep this mode flag, any other value clears it
        int mode = 603979776;

        // For value 1, the mix is turned off and mode keeps its starting flag. For value 2, the
        // mix is left alone and mode becomes 0, and 0 is what clearScheme and both last-mode
        // records then receive.
        switch (value) {
            case 0:
                setWubiPinyinMix(context, true);
                break;
            case 1:
                setWubiPinyinMix(context, false);
                break;
            default:
                mode = 0;
                break;
        }
        if (ime != null) {
            ime.clearScheme(mode);
        }
        // Written even when ime is null. The Chinese and the general last mode always receive the
        // same value.
        LastImeModeSettings lastImeModeSettings = LastImeModeSettings.getInstance(context);
        lastImeModeSettings.setChineseLastImeMode(mode);
        lastImeModeSettings.setLastImeMode(mode);
    }

    /**
     * Has exactly the same effect as setInputMode with the same value.
     */
    public static void applyInputMode(Context context, int value) {
        setInputMode(context, value);
    }

    /**
     * 四码空码时自动清空 (clear a four-key code with no match), stored under
     * key_punctuation_mode.
     * A null context gives false, while a missing key gives true.
     */
    public static boolean isClearEmptyCode(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_punctuation_mode), true);
    }

    public static void setClearEmptyCode(Context context, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_punctuation_mode), value);
        editor.commit();
    }

    /**
     * 用户体验改善计划 (user experience improvement program), stored under key_full_width.
     * A null context and a missing key both give true.
     */
    public static boolean isUserExperienceProgram(Context context) {
        if (context == null) {
            return true;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_full_width), true);
    }

    public static void setUserExperienceProgram(Context context, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_full_width), value);
        editor.commit();
    }

    /**
     * 拼音候选显示五笔编码 (Wubi codes on pinyin candidates), stored under key_tip_enabled.
     */
    public static boolean isWubiCodeOnPinyin(Context context) {
        // A null context and a missing key both give false.
        if (context == null) {
            return false;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.key_tip_enabled), false);
    }

    public static void setWubiCodeOnPinyin(Context context, boolean value) {
        if (context == null) {
            return;
        }
        // Pushes the value to ImeSettings before persisting it, like setWubiPinyinMix.
        ImeSettings imeSettings = ImeSettings.getInstance(context);
        if (imeSettings != null) {
            imeSettings.setWubiCodeOnPinyin(value);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(context.getString(R.string.key_tip_enabled), value);
        editor.commit();
    }
}
