package com.mellarix.wubiime.app.settings;

import android.content.Context;

import com.mellarix.framework.base.PreferenceStore;

/**
 * Singleton store for the launch times and the cloud-input switch, kept under the
 * "_Ime_CloudSettings" preferences.
 */
public class CloudSettings extends PreferenceStore {
    private static CloudSettings instance;

    private CloudSettings(Context context) {
        super(context);
        this.prefsName = "_Ime_CloudSettings";
    }

    public static synchronized CloudSettings getInstance(Context context) {
        if (instance == null) {
            instance = new CloudSettings(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 0 means that the first launch was never recorded.
     */
    public long getFirstLaunchTime() {
        return getLong("FirstLaunchTime", 0L);
    }

    public void setFirstLaunchTime(long time) {
        putLong("FirstLaunchTime", time);
    }

    /**
     * The time of the latest start of the guard service, kept apart from the first launch.
     */
    public void setLaunchTime(long time) {
        putLong("LaunchTime", time);
    }

    /**
     * On until the input-mode dialog of the input settings switches it off, so the settings hub
     * marks its first row until the user has seen that dialog.
     */
    public boolean isCloudSwitchOn() {
        return getBoolean("CloudSwitch", true);
    }

    public void setCloudSwitch(boolean on) {
        putBoolean("CloudSwitch", Boolean.valueOf(on));
    }

    /**
     * The same switch as isCloudSwitchOn, under the name the settings hub reads.
     */
    public boolean isEnabled() {
        return isCloudSwitchOn();
    }
}
