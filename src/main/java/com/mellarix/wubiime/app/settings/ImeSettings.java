package com.mellarix.wubiime.app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellarix.framework.base.PreferenceStore;

/**
 * Singleton store for the skin that is applied now (name, type, key, paths and colours), kept
 * under the "_Ime_SkinSettings" preferences. The skin screens write it when they apply a skin, and
 * the skin adapters read it to mark the active skin. Not to be confused with
 * com.mellarix.wubiime.ime.ImeSettings, which holds the keyboard settings.
 */
public class ImeSettings extends PreferenceStore {
    private static final String PREFS_NAME = "_Ime_SkinSettings";

    private static ImeSettings instance;

    private ImeSettings(Context context) {
        super(context);
        this.prefsName = PREFS_NAME;
    }

    public static synchronized ImeSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ImeSettings(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Removes the applied skin's values, so every getter gives the built-in skin again. The time
     * of the last skin-list refresh is kept.
     */
    private static void clearSkin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        long refreshTime = preferences.getLong("RefreshTime", 0L);
        preferences.edit().clear().putLong("RefreshTime", refreshTime).commit();
    }

    /**
     * Resets the skin values before a downloaded skin package is moved in.
     */
    public static void init(Context context) {
        clearSkin(context);
    }

    public static void prepareDefaultSkin(Context context) {
        clearSkin(context);
    }

    public static void prepareCustomSkin(Context context) {
        clearSkin(context);
    }

    public static void prepareDownloadSkin(Context context) {
        clearSkin(context);
    }

    public static void resetSettings(Context context) {
        clearSkin(context);
    }

    public static void clearCustomSettings(Context context) {
        clearSkin(context);
    }

    /**
     * Name of the applied skin. Download skins are stored with a "_" and their version appended,
     * the form the skin lists compare.
     */
    public String getSkinName() {
        return getString("SkinName", "default");
    }

    public void setSkinName(String name) {
        putString("SkinName", name);
    }

    public String getCurrentSkin() {
        return getSkinName();
    }

    public void setSchemeName(String name) {
        setSkinName(name);
    }

    /**
     * 1 default (the built-in skin "default"), 2 custom, 3 download.
     */
    public int getSkinType() {
        return getInt("SkinType", 1);
    }

    public void setSkinType(int type) {
        putInt("SkinType", type);
    }

    public void setSkinMode(int type) {
        setSkinType(type);
    }

    public void setSchemeIndex(int type) {
        setSkinType(type);
    }

    /**
     * Key of the applied skin, compared with the keys of the stored skins.
     */
    public String getCurrentSkinId() {
        return getStringOrNull("SkinKey");
    }

    public void setSkinKey(String key) {
        putString("SkinKey", key);
    }

    public void setSkinId(String key) {
        setSkinKey(key);
    }

    public String getSkinPath() {
        return getStringOrNull("SkinPath");
    }

    public void setSkinPath(String path) {
        putString("SkinPath", path);
    }

    public void setPreviewPath(String path) {
        putString("PreviewPath", path);
    }

    /**
     * The preview image of the applied skin, as setPreviewPath stored it.
     */
    public static String getCurrentSkinPreviewPath(Context context) {
        return getInstance(context).getStringOrNull("PreviewPath");
    }

    public void setKeyTextColor(int color) {
        putInt("KeyTextColor", color);
    }

    public void setCandidateTextColor(int color) {
        putInt("CandidateTextColor", color);
    }

    public void setKeyAlpha(int alpha) {
        putInt("KeyAlpha", alpha);
    }

    public void setInputMode(int mode) {
        putInt("InputMode", mode);
    }

    public void setFontScale(float scale) {
        putFloat("FontScale", scale);
    }

    public void setColorScheme(int colorScheme) {
        putInt("ColorScheme", colorScheme);
    }

    /**
     * The colour style of the applied custom skin, the colour scheme it was saved with.
     */
    public int getCustomSkinStyle() {
        return getIntOrZero("ColorScheme");
    }

    public void setSkinDir(String dir) {
        putString("SkinDir", dir);
    }

    /**
     * The time the skin list was last loaded from its first page.
     */
    public long getRefreshTime() {
        return getLong("RefreshTime", 0L);
    }

    public void setRefreshTime(long time) {
        putLong("RefreshTime", time);
    }
}
