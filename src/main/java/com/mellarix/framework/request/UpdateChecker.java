/*
 * Sends the update-check request for a given URL under this session's id and parses the reply into
 * UpdateApkInfo. The reply arrives through the HTTP result broadcast; a listener holding this
 * checker matches the id and then calls parseUpdateInfo.
 */
package com.mellarix.framework.request;

import android.content.Context;

import com.mellarix.framework.http.entity.UpdateApkInfo;
import com.mellarix.framework.utils.LogUtils;
import com.mellarix.framework.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级检测URL请求
 * 
 */
public class UpdateChecker extends RequestSession {
    private static final String TAG = "UpdateChecker";

    /**
     * Returns null for blank text or text that fails as JSON in the parser or fromJson.
     */
    public static UpdateApkInfo parseUpdateInfo(String responseContent) {
        if (StringUtils.isBlank(responseContent)) {
            return null;
        }
        UpdateApkInfo updateApkInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(responseContent);
            updateApkInfo = UpdateApkInfo.fromJson(jsonObject);
        } catch (JSONException e) {
            LogUtils.logThrowable(TAG, e);
        }
        return updateApkInfo;
    }

    public UpdateChecker(Context context) {
        super(context);

    }

    public boolean requestUpdate(String updateCheckUrl) {
        // Uses the cached, parameterless default send. It returns false when no manager is
        // available or the manager declines.
        return super.sendUrlDefault(updateCheckUrl);
    }

}
