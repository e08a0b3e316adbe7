package com.mellarix.wubiime.app.settings;

import android.content.Context;

import com.mellarix.framework.base.PreferenceStore;

/**
 * Singleton store for the contacts lexicon, the lexicon sync and the lexicon list, kept under the
 * "_Ime_SettingsStore" preferences. Several screens read the same value under different names.
 */
public class SettingsStore extends PreferenceStore {
    private static SettingsStore instance;

    private SettingsStore(Context context) {
        super(context);
        this.prefsName = "_Ime_SettingsStore";
    }

    public static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isContactsLexiconEnabled() {
        return getBoolean("ContactsLexiconEnabled", false);
    }

    public void setContactsLexiconEnabled(boolean enabled) {
        putBoolean("ContactsLexiconEnabled", Boolean.valueOf(enabled));
    }

    /**
     * The contacts-lexicon switch under the name the contacts screen uses.
     */
    public boolean isUserDictEnabled() {
        return isContactsLexiconEnabled();
    }

    public void setUserDictEnabled(boolean enabled) {
        setContactsLexiconEnabled(enabled);
    }

    /**
     * The highest contact id already imported. -1, the default and the value stored after the
     * contacts lexicon is cleared, imports every contact; 0 turns the import off.
     */
    public int getContactVersion() {
        return getInt("ContactVersion", -1);
    }

    public void setContactVersion(int version) {
        putInt("ContactVersion", version);
    }

    public void setContactsLexiconState(int version) {
        setContactVersion(version);
    }

    public void setSyncVersion(int version) {
        setContactVersion(version);
    }

    /**
     * On by default: once the user is logged in, the input service syncs the user lexicon weekly.
     */
    public boolean isAutoSync() {
        return getBoolean("AutoSync", true);
    }

    public void setAutoSync(boolean autoSync) {
        putBoolean("AutoSync", Boolean.valueOf(autoSync));
    }

    /**
     * The auto-sync switch under the name the input service reads.
     */
    public boolean isCloudSyncEnabled() {
        return isAutoSync();
    }

    /**
     * 0 means that the user lexicon was never synchronised.
     */
    public long getLastSyncTime() {
        return getLong("LastSyncTime", 0L);
    }

    /**
     * Written by the sync receiver after each successful synchronisation.
     */
    public void setLastSyncTime(long time) {
        putLong("LastSyncTime", time);
    }

    /**
     * The time the lexicon list was last loaded from its first page.
     */
    public long getLastUpdateTime() {
        return getLong("LastUpdateTime", 0L);
    }

    public void setLastUpdateTime(long time) {
        putLong("LastUpdateTime", time);
    }

    public void setLexiconReset(boolean reset) {
        putBoolean("LexiconReset", Boolean.valueOf(reset));
    }
}
