/*
 * Keeps the IME's user settings in memory as one shared instance per process. The constructor
 * reads every value through SettingActivity's static accessors. It then pushes the lexicon
 * switches (character set, GBK, pinyin and wubi options, step tips, automatic word making) to the
 * native engine from LexiconOperation.peekInstance, skipping each push when no engine exists.
 * Setters update the cached field; some also push to the engine and some persist through
 * SettingActivity, while others change memory only. Font-size and visibility changes go through
 * notifier objects to registered listeners. resetDefaults and clearLexiconCache reset stored skin
 * and lexicon state and prepare directories on external storage.
 */
package com.mellarix.wubiime.ime;

import android.content.Context;

import com.mellarix.framework.base.Loggable;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.framework.utils.ResourceUtils;
import com.mellarix.framework.utils.StringUtils;
import com.mellarix.imejni.LexiconApi;
import com.mellarix.imejni.LexiconOperation;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.SettingActivity;
import com.mellarix.wubiime.app.dao.CustomSkinDao;
import com.mellarix.wubiime.app.dao.DownloadSkinDao;
import com.mellarix.wubiime.app.settings.SettingsStore;
import com.mellarix.wubiime.ime.account.SundriesSettings;
import com.mellarix.wubiime.ime.m.BooleanNotifier;
import com.mellarix.wubiime.ime.m.ScaleNotifier;

import java.io.File;

/**
 * IME 设置类，用于归档IME的设置
 * IME setting collector.
 *
 */
public class ImeSettings extends Loggable {

    /** 上下文对象,提供Resource */
    private Context context;

    /** 单实例 */
    private static ImeSettings instance = null;

    /**
     * Read from storage in loadSettings. setAssociationMode changes both this field and the stored
     * value.
     */
    private int associationMode;

    private int keyVibrateTime;
    public int getKeyVibrateTime() {
        // Logs the value on every read.
        logDebug("mKeyVibrateTime = " + keyVibrateTime);
        return keyVibrateTime;
    }

    /** 联想模式 (association mode) */
    public int getAssociationMode() {
        return associationMode;
    }
    private boolean keyVibrateEnabled;
    private boolean wubiPinyinMix;
    /** 标点顶字上屏 */
    private boolean punctuationCommit;
    /**
     * The three cloud flags are loaded from storage, and their setters write back to storage too.
     */
    private boolean cloudOnAnyNetwork;
    private boolean cloudSmartMode;
    private boolean autoCandidate;

    /**
     * Loaded with the key_font dimension passed to SettingActivity.getFontSize. setFontSize
     * changes only this field and notifies listeners.
     */
    private float fontSize;
    /** 显示开关变化通知 */
    private BooleanNotifier visibilityNotifier;
    /** 字体大小变化通知 */
    private ScaleNotifier fontSizeNotifier;

    public boolean isPunctuationCommit() {
        return punctuationCommit;
    }

    private String englishLandscapeKeyboard;
    public String getEnglishLandscapeKeyboard() {
        return englishLandscapeKeyboard;
    }

    /** English keyboard ("9" or "26") for portrait */
    private String englishPortraitKeyboard;

    public String getEnglishPortraitKeyboard() {
        return englishPortraitKeyboard;
    }

    /** Pinyin keyboard ("9" or "26") for landscape */
    private String chineseLandscapeKeyboard;

    public String getChineseLandscapeKeyboard() {
        return chineseLandscapeKeyboard;
    }

    /** Pinyin keyboard ("9" or "26") for portrait, read by getSpellOption */
    private String chinesePortraitKeyboard;

    private boolean traditionalChinese;
    private boolean spaceSelectsPrediction;

    /**
     * Held as a fraction: a stored volume of 80 becomes 0.8.
     */
    private float keySoundVolume;
    // One flag per ime_dictionaries entry; all of them are in use.
    private boolean[] dictionaryFlags = {true, true, true};
    private boolean soundEnabled;
    private boolean gbkEnabled;
    private boolean wubiCodeOnPinyin;
    private boolean stepTipsEnabled;
    private boolean cloudOnMobileData;
    private boolean autoMakeWord;
    private String keyPopupMode;

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // METHODS
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Incoming constructor.
     *
     * @param context
     */
    protected ImeSettings(Context context) {
        // All loading happens in the constructor, so the instance is complete once getInstance
        // returns.
        this.context = context;
        loadSettings();
    }

    /**
     * load settings.
     */
    private void loadSettings() {
        // association mode
        associationMode = SettingActivity.getAssociationMode(context);
        // space commits the association word
        spaceSelectsPrediction = SettingActivity.isSpaceSelectsPrediction(context);
        traditionalChinese = SettingActivity.isTraditionalChinese(context);
        cloudSmartMode = SettingActivity.isSmartMode(context);

        cloudOnMobileData = SettingActivity.isCloudOnMobileData(context);
        cloudOnAnyNetwork = SettingActivity.isCloudOnAnyNetwork(context);
        wubiPinyinMix = SettingActivity.isWubiPinyinMix(context);

        punctuationCommit = SettingActivity.isPunctuationCommit(context);
        autoMakeWord = SettingActivity.isAutoMakeWord(context);
        gbkEnabled = SettingActivity.isGbkEnabled(context);

        SettingActivity.isUniqueCodeCommit(context);
        SettingActivity.isFifthCodeCommit(context);
        SettingActivity.isClearEmptyCode(context);
        // These two are loaded crosswise, each from the other's stored flag; the setters and
        // WubiInputHandler pair them the right way round.
        stepTipsEnabled = SettingActivity.isWubiCodeOnPinyin(context);

        wubiCodeOnPinyin = SettingActivity.isStepTipsEnabled(context);

        soundEnabled = SettingActivity.isKeySoundEnabled(context);

        // Stored as a percentage and divided by 100f, so 75 becomes 0.75.
        keySoundVolume = SettingActivity.getKeySoundVolume(context) / 100f;
        keyVibrateEnabled = SettingActivity.isKeyVibrateEnabled(context);
        keyVibrateTime = SettingActivity.getKeyVibrateTime(context);
        keyPopupMode = SettingActivity.getKeyPopupMode(context);
        chinesePortraitKeyboard = SettingActivity.getChinesePortraitKeyboard(context);
        chineseLandscapeKeyboard = SettingActivity.getChineseLandscapeKeyboard(context);
        englishPortraitKeyboard = SettingActivity.getEnglishPortraitKeyboard(context);

        englishLandscapeKeyboard = SettingActivity.getEnglishLandscapeKeyboard(context);

        SettingActivity.isAutoUpdateCheck(context);
        SettingActivity.getUpdateCheckInterval(context);
        SettingActivity.isUserExperienceProgram(context);
        fontSize = SettingActivity.getFontSize(context,
                ResourceUtils.getDimension(context, R.dimen.key_font));

        // candidate listener
        fontSizeNotifier = new ScaleNotifier();

        // push the current switches to the lexicon engine
        applyCharacterSet();
        // Each push is skipped when the engine does not exist yet. The matching setters push again
        // later.
        applyGbk();
        applyWubiCodeOnPinyin();
        applyStepTips();
        applyWubiPinyinMix();
        applyAutoMakeWord();

        // notifyVisibilityChanged checks this for null anyway.
        visibilityNotifier = new BooleanNotifier();

        autoCandidate = SettingActivity.isSoundEnabled(context);
    }

    private void applyCharacterSet() {
        // A null result means no engine has been created, and the setting then only lives in the
        // field.
        LexiconApi lo = LexiconOperation.peekInstance();
        if (lo != null) {
            // traditionalChinese selects character set 2, otherwise 1.
            lo.setCharacterSet(traditionalChinese ? 2 : 1);
        }
    }

    private void applyWubiPinyinMix() {
        LexiconApi lo = LexiconOperation.peekInstance();
        if (lo != null) {
            lo.setOpenPywbMultiphase(wubiPinyinMix);
        }
    }

    private void applyStepTips() {
        LexiconApi lo = LexiconOperation.peekInstance();
        if (lo != null) {
            lo.setOpenStepTips(stepTipsEnabled);
        }
    }

    private void applyWubiCodeOnPinyin() {
        LexiconApi lo = LexiconOperation.peekInstance();
        if (lo != null) {
            lo.setOpenPywbFc(wubiCodeOnPinyin);
        }
    }

    private void applyGbk() {
        LexiconApi lo = LexiconOperation.peekInstance();
        if (lo != null) {
            lo.setOpenGbk(gbkEnabled);
        }
    }

    private void applyAutoMakeWord() {
        LexiconApi lo = LexiconOperation.peekInstance();
        if (lo != null) {
            lo.setAutoMakeMode(autoMakeWord);
        }
    }

    /**
     * Get a instance, call this method first before use.
     *
     * @return
     */
    public synchronized static ImeSettings getInstance(Context context) {
        // Same rule as ImeDimensions: rebuilt when missing or contextless. A null context then
        // returns whatever instance exists, possibly null.
        if (instance == null || instance.context == null) {
            if (context == null) {
                return instance;
            }

            instance = new ImeSettings(context);
        }
        return instance;
    }

    /**
     * Fuzzy pinyin pairs for the engine; none are configured, so the engine keeps its own.
     */
    public static String[] getFuzzyConfig() {
        return null;
    }

    /**
     * {@link #isSpaceSelectsPrediction()} of the current settings.
     */
    public static boolean isPredictSpaceEnabled() {
        // Reads through the static instance, so getInstance must already have created it.
        return instance.isSpaceSelectsPrediction();
    }

    /**
     * Whether the user account info is complete and logged in.
     *
     * @return
     */
    public boolean isLexiconReady() {
        // All three must hold: non-blank user name, non-blank token, and the logged-in flag.
        SundriesSettings sundries = SundriesSettings.getInstance(context);
        String userName = sundries.getUserName();
        String userToken = sundries.getUserToken();
        boolean loggedIn = sundries.isLoggedIn();
        return !StringUtils.isBlank(userName) && !StringUtils.isBlank(userToken) && loggedIn;
    }

    public void setFontSize(float fontSize) {
        // Exact float comparison. Setting the same size again sends no notification.
        if (this.fontSize == fontSize)
            return;

        this.fontSize = fontSize;
        if (fontSizeNotifier != null) {
            fontSizeNotifier.notifyScale(fontSize);
        }
    }

    /**
     * add listener to content listener media manager.
     *
     * @param listener
     */
    public void addFontSizeListener(ScaleNotifier.ScaleListener listener) {
        fontSizeNotifier.addListener(listener);
    }

    /**
     * add listener to content listener media manager.
     *
     * @param listener
     */
    public void addVisibilityListener(BooleanNotifier.BooleanListener listener) {
        visibilityNotifier.addListener(listener);
    }

    public void setStepTipsEnabled(boolean isOn) {
        // Updates memory and the engine only; the stored value is not written.
        stepTipsEnabled = isOn;
        applyStepTips();
    }

    public void setUpdateCheckInterval(int level) {
    }

    public void setAutoMakeWord(boolean isOn) {
        // The one engine-backed setter that updates memory, the engine and storage together.
        autoMakeWord = isOn;
        applyAutoMakeWord();
        SettingActivity.setAutoMakeWord(context, autoMakeWord);
    }

    public void setKeySoundVolume(int scale) {
        // Converts the percentage to a fraction, as in loadSettings; not persisted.
        this.keySoundVolume = scale / 100f;
    }

    /**
     * @param time
     */
    public void setKeyVibrateTime(int time) {
        keyVibrateTime = time;
    }

    /**
     * set the association mode: -1 off, 0 every other commit, 1 after every commit
     *
     * @param mode
     */
    public void setAssociationMode(int mode) {
        associationMode = mode;

        // Kept in memory and persisted, like the cloud-input, key popup, punctuation-commit and
        // auto-make-word setters.
        SettingActivity.setAssociationMode(context, mode);
    }

    /**
     * @param mode
     */
    public void setAutoUpdateCheck(boolean mode) {
    }

    /**
     * @param mode
     */
    public void setCloudOnAnyNetwork(boolean mode) {
        cloudOnAnyNetwork = mode;

        SettingActivity.setCloudOnAnyNetwork(context, mode);

    }

    /**
     * @param mode
     */
    public void setCloudSmartMode(boolean mode) {
        cloudSmartMode = mode;

        SettingActivity.setSmartMode(context, mode);
    }

    /**
     * @param mode
     */
    public void setCloudOnMobileData(boolean mode) {
        cloudOnMobileData = mode;

        SettingActivity.setCloudOnMobileData(context, mode);
    }

    /**
     * @param mode
     */
    public void setTraditionalChinese(boolean mode) {
        traditionalChinese = mode;
        // Memory and engine only. The engine gets character set 2 for true and 1 for false.
        applyCharacterSet();
    }

    /**
     * @param skin
     */
    public void setKeyPopupMode(String skin) {
        keyPopupMode = skin;

        SettingActivity.setKeyPopupMode(context, skin);
    }

    /**
     * @param z
     */
    public void setUniqueCodeCommit(boolean z) {
    }

    /**
     * @param mode
     */
    public void setAutoCandidate(boolean mode) {
        autoCandidate = mode;
    }

    /**
     * Mark the lexicon as reset and process the external lexicon directory.
     */
    public void clearLexiconCache() {
        // Sets the lexicon-reset flag in the store, then makes sure the external lexicon directory
        // exists. No files are deleted here.
        SettingsStore osettings = SettingsStore.getInstance(context);
        osettings.setLexiconReset(true);

        String lexiconDir = FileUtils.getExternalRoot() + "/WuBi/lexicon/";
        if (!StringUtils.isBlank(lexiconDir)) {
            FileUtils.ensureDirectory(new File(lexiconDir));
        }
    }

    /**
     * @param path
     */
    public void setEnglishLandscapeKeyboard(String path) {
        englishLandscapeKeyboard = path;
    }

    /**
     * @param mode
     */
    public void setChinesePortraitKeyboard(String mode) {
        chinesePortraitKeyboard = mode;
    }

    /**
     * @param mode
     */
    public void setClearEmptyCode(boolean mode) {
    }

    /**
     * reset default.
     */
    public void resetDefaults() {
        // skin
        SundriesSettings sundries = SundriesSettings.getInstance(context);
        // Switches back to the default skin: no custom skin id (-1) and skin type "Default".
        sundries.setCustomSkinId(-1);
        sundries.setSkinType("Default");

        com.mellarix.wubiime.app.settings.ImeSettings settingsFacade =
                com.mellarix.wubiime.app.settings.ImeSettings.getInstance(context);
        // The settings facade of the same name in the app package gets scheme index 1 and scheme
        // name "default".
        settingsFacade.setSchemeIndex(1);
        settingsFacade.setSchemeName("default");

        // Both skin tables are cleared before the skin files on disk are removed.
        CustomSkinDao customSkinDao = new CustomSkinDao(context);
        customSkinDao.clearAll();

        DownloadSkinDao downloadSkinDao = new DownloadSkinDao(context);
        downloadSkinDao.clearAll();

        // The whole internal skin directory is deleted.
        String path = context.getFilesDir() + "/skin/";
        if (!StringUtils.isBlank(path)) {
            FileUtils.deleteDirectory(new File(path));
        }

        // The external skin and image folders are only ensured to exist, not emptied.
        path = FileUtils.getExternalRoot() + "/WuBi/skin/customSkin/";
        if (!StringUtils.isBlank(path)) {
            FileUtils.ensureDirectory(new File(path));
        }

        path = FileUtils.getExternalRoot() + "/WuBi/skin/downloadSkin/";
        if (!StringUtils.isBlank(path)) {
            FileUtils.ensureDirectory(new File(path));
        }

        path = FileUtils.getExternalRoot() + "/WuBi/image/";
        if (!StringUtils.isBlank(path)) {
            FileUtils.ensureDirectory(new File(path));
        }
    }

    /**
     * @param mode
     */
    public void setEnglishPortraitKeyboard(String mode) {
        englishPortraitKeyboard = mode;
    }

    public void setGbkEnabled(boolean z) {
        gbkEnabled = z;
        applyGbk();
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setChineseLandscapeKeyboard(String keyLayoutName) {
        this.chineseLandscapeKeyboard = keyLayoutName;
    }

    public void setSoundEnabled(boolean mode) {
        soundEnabled = mode;
    }

    public boolean isCloudOnAnyNetwork() {
        return cloudOnAnyNetwork;
    }

    public void setKeyVibrateEnabled(boolean mode) {
        keyVibrateEnabled = mode;
    }

    /**
     * isCloudSmartMode
     *
     * @return
     */
    public boolean isCloudSmartMode() {
        return cloudSmartMode;
    }

    /**
     * @param visible
     */
    public void notifyVisibilityChanged(boolean visible) {
        if (visibilityNotifier != null) {
            visibilityNotifier.notifyChanged(visible);
        }
    }

    public float getKeySoundVolume() {
        return keySoundVolume;
    }

    public boolean isCloudOnMobileData() {
        return cloudOnMobileData;
    }

    /**
     * @return
     */
    public boolean isTraditionalChinese() {
        return traditionalChinese;
    }

    /**
     * @param fuzzyPinyin
     */
    public void setWubiCodeOnPinyin(boolean fuzzyPinyin) {
        this.wubiCodeOnPinyin = fuzzyPinyin;
        applyWubiCodeOnPinyin();
    }

    /**
     * @param z
     */
    public void setPunctuationCommit(boolean z) {
        punctuationCommit = z;

        SettingActivity.setPunctuationCommit(context, z);
    }

    /**
     * get selected dictionaries.
     *
     * @return
     */
    public String[] getSelectedDictionaries() {
        // The result has one slot per dictionary name. Selected names are packed to the front and
        // unused slots stay null. For example, names [a, b, c] with flags {true, false, true}
        // would give [a, c, null]. Names past the third are never copied.
        String[] dicArrays = ResourceUtils.getStringArray(context, R.array.ime_dictionaries);
        String[] trueSelectedDics = new String[dicArrays.length];

        int index = 0;
        for (int i = 0; i < dictionaryFlags.length; i++) {

            if (dictionaryFlags[i] && (i < dicArrays.length)) {
                trueSelectedDics[index++] = dicArrays[i];
            }
        }

        return trueSelectedDics;
    }

    public void setSpaceSelectsPrediction(boolean flag) {
        // Memory only. isPredictSpaceEnabled and isSpaceSelectsPrediction return this value.
        spaceSelectsPrediction = flag;
    }

    /**
     * @param z
     */
    public void setFifthCodeCommit(boolean z) {
    }

    /**
     * @param mode
     */
    public void setUserExperienceProgram(boolean mode) {
    }

    public void setWubiPinyinMix(boolean z) {
        wubiPinyinMix = z;
        applyWubiPinyinMix();
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isWubiPinyinMix() {
        return wubiPinyinMix;
    }

    public boolean isKeyVibrateEnabled() {
        return keyVibrateEnabled;
    }

    public boolean isAutoCandidate() {
        return autoCandidate;
    }

    public boolean isGbkEnabled() {
        return gbkEnabled;
    }

    /**
     * In the predict state, space commits the highlighted prediction.
     */
    public boolean isSpaceSelectsPrediction() {
        return spaceSelectsPrediction;
    }

    /**
     * Key preview mode, the "2"/"3" choice of the keyboard settings (stored by setKeyPopupMode):
     * "3" shows no preview on the qwerty keyboards, the other keyboards show it only on "2".
     */
    public String getKeyPopupMode() {
        return keyPopupMode;
    }

    /**
     * The pinyin keyboard ("9" or "26") chosen for portrait.
     */
    public String getSpellOption() {
        // Always returns the portrait pinyin choice, whatever the current orientation.
        return chinesePortraitKeyboard;
    }

    /**
     * Re-reads the pinyin keyboard choice that the mode popup stores for portrait.
     */
    public void applyChineseTallScreenMode() {
        // The four apply methods re-read one stored keyboard choice each, replacing whatever the
        // matching setter last put in memory.
        chinesePortraitKeyboard = SettingActivity.getChinesePortraitKeyboard(context);
    }

    /**
     * Re-reads the pinyin keyboard choice that the mode popup stores for landscape.
     */
    public void applyChineseDefaultMode() {
        chineseLandscapeKeyboard = SettingActivity.getChineseLandscapeKeyboard(context);
    }

    /**
     * Re-reads the English keyboard choice that the mode popup stores for portrait.
     */
    public void applyEnglishTallScreenMode() {
        englishPortraitKeyboard = SettingActivity.getEnglishPortraitKeyboard(context);
    }

    /**
     * Re-reads the English keyboard choice that the mode popup stores for landscape.
     */
    public void applyEnglishDefaultMode() {
        englishLandscapeKeyboard = SettingActivity.getEnglishLandscapeKeyboard(context);
    }

}
