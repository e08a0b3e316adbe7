/*
 * Reads typed values from an org.json JSONObject. When the object or key is null, or the key is
 * absent or JSON null, it returns a default (0, 0L or null) instead of throwing, and logs the
 * missing case through LogUtils. A present value the getter cannot convert still raises
 * JSONException.
 */
package com.mellarix.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static final String TAG = "JsonUtils";

    /**
     * A missing key and an explicit JSON null both give 0, so callers cannot tell them apart from
     * a stored 0.
     */
    public static int getInt(JSONObject json, String key) throws JSONException {
        return getIntOrDefault(json, key, 0);
    }

    public static int getIntOrDefault(JSONObject json, String key, int defaultValue)
            throws JSONException {
        if (json != null && key != null) {
            if (json.isNull(key)) {
                LogUtils.logInfoMessage(TAG, "getStringFromJSONObject : obj.isNull(" + key + ") = true");
                return defaultValue;
            }
            return json.getInt(key);
        }
        return defaultValue;
    }

    public static long getLong(JSONObject json, String key) throws JSONException {
        return getLongOrDefault(json, key, 0L);
    }

    public static long getLongOrDefault(JSONObject json, String key, long defaultValue)
            throws JSONException {
        if (json != null && key != null) {
            if (json.isNull(key)) {
                LogUtils.logInfoMessage(TAG, "getStringFromJSONObject : obj.isNull(" + key + ") = true");
                return defaultValue;
            }
            return json.getLong(key);
        }
        return defaultValue;
    }

    /**
     * Returns null rather than a default string, so callers must check for null.
     */
    public static String getString(JSONObject json, String key) throws JSONException {
        if (json != null && key != null) {
            if (json.isNull(key)) {
                LogUtils.logInfoMessage(TAG, "getStringFromJSONObject : obj.isNull(" + key + ") = true");
                return null;
            }
            return json.getString(key);
        }
        return null;
    }
}
