package com.mellarix.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-tolerant readers for JSONObject fields.
 */
public class JsonUtils {

    private static final String TAG = "JsonUtils";

    public static int getInt(JSONObject paramJSONObject, String paramString) throws JSONException {
        return getIntOrDefault(paramJSONObject, paramString, 0);
    }

    public static int getIntOrDefault(JSONObject paramJSONObject, String paramString, int defaultValue)
            throws JSONException {
        // A null object or key gives the default. A missing key or a JSON null also gives the
        // default, but a value of the wrong type still throws JSONException.
        if (paramJSONObject != null && paramString != null) {
            if (paramJSONObject.isNull(paramString)) {
                LogUtils.logInfoMessage(TAG, "getStringFromJSONObject : obj.isNull(" + paramString + ") = true");
                return defaultValue;
            }
            return paramJSONObject.getInt(paramString);
        }
        return defaultValue;
    }

    public static long getLong(JSONObject paramJSONObject, String paramString) throws JSONException {
        return getLongOrDefault(paramJSONObject, paramString, 0L);
    }

    public static long getLongOrDefault(JSONObject paramJSONObject, String paramString, long defaultValue)
            throws JSONException {
        if (paramJSONObject != null && paramString != null) {
            if (paramJSONObject.isNull(paramString)) {
                LogUtils.logInfoMessage(TAG, "getStringFromJSONObject : obj.isNull(" + paramString + ") = true");
                return defaultValue;
            }
            return paramJSONObject.getLong(paramString);
        }
        return defaultValue;
    }

    /**
     * Returns null when the object or key is null, or when the field is missing or JSON null.
     */
    public static String getString(JSONObject paramJSONObject, String paramString) throws JSONException {
        if (paramJSONObject != null && paramString != null) {
            if (paramJSONObject.isNull(paramString)) {
                LogUtils.logInfoMessage(TAG, "getStringFromJSONObject : obj.isNull(" + paramString + ") = true");
                return null;
            }
            return paramJSONObject.getString(paramString);
        }
        return null;
    }
}
