/*
 * Returns the version code by passing straight through to DisplayUtils.
 */
package com.mellarix.framework.utils;

import android.content.Context;

/**
 * 应用信息工具
 */
public class AppUtils {

    public static int getVersionCode(Context context) {
        return DisplayUtils.getVersionCode(context);
    }
}
