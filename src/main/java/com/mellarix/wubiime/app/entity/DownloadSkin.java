/*
 * Models one skin of the online store, built from the store's JSON list, from a database row or
 * from a parcel. fromJson fills the server fields. When no local path is set, getPath and
 * getSavePath work out where the archive lives under external storage, and isDeleted checks that
 * file. The parcel writer and CREATOR must list the fields in the same order; type is left out of
 * the parcel because the constructor sets it.
 */
package com.mellarix.wubiime.app.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.mellarix.framework.utils.FileUtils;
import com.mellarix.framework.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 下载皮肤. One skin of the online store: its server data, and once downloaded, the local archive
 * that the skin screens unzip into files/skin/downloadSkin/.
 */
public class DownloadSkin extends Skin implements Parcelable {

    private String serverId;
    private String title;
    private String description;
    private String downloadUrl;
    private String key;
    private int categoryId;
    private String categoryName;
    /** The "more" cell that closes a category row in the store. */
    private boolean moreItem;

    /**
     * Every instance, whether it comes from fromJson, the parcel or the DAO, starts with type 3.
     */
    public DownloadSkin() {
        type = 3;
    }

    /**
     * Parses a skin list response into skins. The body holds a "skins" array of objects.
     */
    public static void loadSkinList(Context context, String skinUrl, ArrayList<DownloadSkin> skins) throws JSONException {
        // Throws JSONException if the body is not an object or has no "skins" array, or if an
        // element is not an object; skins appended before a bad element stay in the caller's list.
        JSONArray array = new JSONObject(skinUrl).getJSONArray("skins");
        for (int i = 0; i < array.length(); i++) {
            skins.add(fromJson(array.getJSONObject(i)));
        }
    }

    /**
     * Parses one page of a category's skin list.
     */
    public void parseList(String json, ArrayList<DownloadSkin> skins) throws JSONException {
        // loadSkinList does not read its context, so null is passed.
        loadSkinList(null, json, skins);
    }

    private static DownloadSkin fromJson(JSONObject object) {
        DownloadSkin skin = new DownloadSkin();
        // For missing keys optString gives "", optInt gives 0 and optBoolean gives false, so an
        // incomplete entry still becomes a skin instead of failing the parse.
        skin.serverId = object.optString("id");
        skin.name = object.optString("name");
        skin.title = object.optString("title");
        skin.description = object.optString("description");
        skin.version = object.optString("version");
        skin.previewPath = object.optString("preview");
        skin.downloadUrl = object.optString("url");
        skin.key = object.optString("key");
        skin.categoryId = object.optInt("category_id");
        skin.categoryName = object.optString("category_name");
        skin.moreItem = object.optBoolean("more");
        return skin;
    }

    /**
     * Local archive path for a download URL: /WuBi/skin/downloadSkin/ plus the URL's last path
     * segment, or "" without external storage.
     */
    public String getSavePath(String url) {
        String root = FileUtils.getSdcardPath();
        if (StringUtils.isBlank(root) || StringUtils.isBlank(url)) {
            return "";
        }
        File dir = new File(root + "/WuBi/skin/downloadSkin/");
        // The folder is created here, so even a call that only asks for the path makes it.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is the text after the last '/': a URL ending in "/skins/blue.zip" gives
        // <root>/WuBi/skin/downloadSkin/blue.zip. A URL with no '/' is used whole, since
        // lastIndexOf gives -1 and the substring starts at 0. getPath drops the trailing slash, so
        // a separator is added.
        return dir.getPath() + File.separator + url.substring(url.lastIndexOf('/') + 1);
    }

    public String getSkinFilePath(String requestId) {
        return getSavePath(requestId);
    }

    /** The archive set after download, or else the place a download of this skin is saved. */
    @Override
    public String getPath() {
        // A blank stored path falls back to the computed save path, which is "" without external
        // storage or a download URL.
        if (StringUtils.isBlank(path)) {
            return getSavePath(downloadUrl);
        }
        return path;
    }

    public void setLocalPath(String localPath) {
        this.path = localPath;
    }

    /** The archive is gone, so the skin can no longer be applied. */
    public boolean isDeleted() {
        // new File("") does not exist, so a skin with no stored path and no external storage
        // counts as deleted.
        return !new File(getPath()).exists();
    }

    public String getPreviewUrl() {
        return previewPath;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewPath = previewUrl;
    }

    public String getLocalizedName(Context context) {
        // The title is used only for a Chinese locale, or when there is no locale at all, and only
        // when it is not blank; otherwise the name is returned.
        if (isChinese(context) && !StringUtils.isBlank(title)) {
            return title;
        }
        return name;
    }

    public String getLocalizedDescription(Context context) {
        return description;
    }

    private static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null || Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public boolean isMoreItem() {
        return moreItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(serverId);
        parcel.writeString(name);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(version);
        parcel.writeString(path);
        parcel.writeString(previewPath);
        parcel.writeString(downloadUrl);
        parcel.writeString(key);
        parcel.writeInt(categoryId);
        parcel.writeString(categoryName);
        // The flag goes into the parcel as an int, 1 for true, and is read back with == 1.
        parcel.writeInt(moreItem ? 1 : 0);
    }

    public static final Creator<DownloadSkin> CREATOR = new Creator<DownloadSkin>() {
        @Override
        public DownloadSkin createFromParcel(Parcel parcel) {
            DownloadSkin skin = new DownloadSkin();
            // Reads must follow writeToParcel's order exactly, so a new field has to be added at
            // the same position in both.
            skin.id = parcel.readInt();
            skin.serverId = parcel.readString();
            skin.name = parcel.readString();
            skin.title = parcel.readString();
            skin.description = parcel.readString();
            skin.version = parcel.readString();
            skin.path = parcel.readString();
            skin.previewPath = parcel.readString();
            skin.downloadUrl = parcel.readString();
            skin.key = parcel.readString();
            skin.categoryId = parcel.readInt();
            skin.categoryName = parcel.readString();
            skin.moreItem = parcel.readInt() == 1;
            return skin;
        }

        @Override
        public DownloadSkin[] newArray(int size) {
            return new DownloadSkin[size];
        }
    };
}
