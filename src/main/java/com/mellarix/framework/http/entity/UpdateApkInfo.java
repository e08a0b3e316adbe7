/*
 * Parses the update-check JSON into the newest version's number, name and download address, and
 * derives where the apk is stored locally.
 */
package com.mellarix.framework.http.entity;

import com.mellarix.framework.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级检测的结果：最新版本及其apk的下载地址<br>
 * The server answers with {"versionCode": 11, "versionName": "1.1.302", "downloadUrl": "..."};
 * the apk is saved under WuBi/download/ with the last segment of its URL as name.
 */
public class UpdateApkInfo {

    private int versionCode;

    private String versionName;

    private String downloadUrl;

    private String savePath;

    /**
     * Missing versionCode or downloadUrl throws JSONException; a missing versionName becomes an
     * empty string.
     */
    public static UpdateApkInfo fromJson(JSONObject json) throws JSONException {
        UpdateApkInfo info = new UpdateApkInfo();
        info.versionCode = json.getInt("versionCode");
        info.versionName = json.optString("versionName");
        info.downloadUrl = json.getString("downloadUrl");
        // Takes the text after the last '/', e.g. ".../app/wubi.apk" gives "wubi.apk"; with no '/'
        // the whole URL becomes the file name.
        String fileName = info.downloadUrl.substring(info.downloadUrl.lastIndexOf('/') + 1);
        info.savePath = FileUtils.getRootPath() + "/WuBi/download/" + fileName;
        return info;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSavePath() {
        return savePath;
    }
}
