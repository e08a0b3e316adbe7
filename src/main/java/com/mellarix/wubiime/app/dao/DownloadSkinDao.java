/*
 * Stores DownloadSkin records in the download_skin table of skin.db and reads them back, one row
 * per downloaded skin. save maps fields to columns and gives the skin its local id. query rebuilds
 * skins in _id order, putting the path column into the local archive path and preview_url into the
 * preview field.
 */
package com.mellarix.wubiime.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellarix.wubiime.app.entity.DownloadSkin;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载皮肤的数据访问.
 */
public class DownloadSkinDao {

    private SkinDatabaseHelper helper;

    public DownloadSkinDao(Context context) {
        helper = new SkinDatabaseHelper(context);
    }

    /**
     * Records a downloaded skin with its local archive path, and gives it its local id.
     */
    public void save(DownloadSkin skin) {
        // Category id, category name and the more flag are not among these columns, so skins read
        // back have 0, null and false for them.
        ContentValues values = new ContentValues();
        values.put("server_id", skin.getServerId());
        values.put("name", skin.getName());
        values.put("title", skin.getTitle());
        values.put("description", skin.getDescription());
        values.put("version", skin.getVersion());
        // getPath returns the archive path if one is set; otherwise it returns the save path
        // derived from the download URL, which is "" without external storage.
        values.put("path", skin.getPath());
        values.put("preview_url", skin.getPreviewUrl());
        values.put("download_url", skin.getDownloadUrl());
        values.put("skin_key", skin.getKey());
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = db.insert(SkinDatabaseHelper.TABLE_DOWNLOAD_SKIN, null, values);
        // On -1 the skin keeps whatever id it had and the call returns normally.
        if (id != -1) {
            skin.setId((int) id);
        }
    }

    public void saveSkin(DownloadSkin skin) {
        save(skin);
    }

    public DownloadSkin findById(int id) {
        List<DownloadSkin> skins = query("_id = ?", new String[] { String.valueOf(id) });
        return skins.isEmpty() ? null : skins.get(0);
    }

    public List<DownloadSkin> findAll() {
        return query(null, null);
    }

    public void deleteById(int id) {
        // Removes only the database row; the archive file stays on disk.
        helper.getWritableDatabase().delete(SkinDatabaseHelper.TABLE_DOWNLOAD_SKIN, "_id = ?",
                new String[] { String.valueOf(id) });
    }

    public void clearAll() {
        helper.getWritableDatabase().delete(SkinDatabaseHelper.TABLE_DOWNLOAD_SKIN, null, null);
    }

    private List<DownloadSkin> query(String selection, String[] args) {
        List<DownloadSkin> skins = new ArrayList<DownloadSkin>();
        // Rows come back in _id order, oldest first. The cursor is closed in finally even if
        // reading throws.
        Cursor cursor = helper.getReadableDatabase().query(SkinDatabaseHelper.TABLE_DOWNLOAD_SKIN, null,
                selection, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                DownloadSkin skin = new DownloadSkin();
                skin.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                skin.setServerId(cursor.getString(cursor.getColumnIndexOrThrow("server_id")));
                skin.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                skin.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                skin.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                skin.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("version")));
                // Read back through setLocalPath, so a non-blank stored path is what getPath
                // returns instead of a computed one.
                skin.setLocalPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                skin.setPreviewUrl(cursor.getString(cursor.getColumnIndexOrThrow("preview_url")));
                skin.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("download_url")));
                skin.setKey(cursor.getString(cursor.getColumnIndexOrThrow("skin_key")));
                skins.add(skin);
            }
        } finally {
            cursor.close();
        }
        return skins;
    }
}
