package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng common SDK set-up, which this build cannot have: it keeps the log switch
 * and records the initialisation in the log, and sends nothing.
 */
public class UMConfigure {

    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        if (logEnabled) {
            Log.d("UMConfigure", "init " + context.getPackageName() + " deviceType=" + deviceType);
        }
    }
}
