/*
 * Stores CustomSkin objects as rows of the custom_skin table in skin.db and reads them back. save
 * copies each field into a column and writes the new row id back into the skin. Every lookup goes
 * through query, which builds a fresh CustomSkin for each row in _id order. The column names here
 * must match those created in SkinDatabaseHelper.onCreate, because query reads them with
 * getColumnIndexOrThrow.
 */
package com.mellarix.wubiime.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellarix.wubiime.app.entity.CustomSkin;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义皮肤的数据访问.
 */
public class CustomSkinDao {

    /**
     * Each DAO owns its own helper; the database file and its tables are created on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    private SkinDatabaseHelper helper;

    public CustomSkinDao(Context context) {
        helper = new SkinDatabaseHelper(context);
    }

    /**
     * Inserts a new custom skin; true when the row was written.
     */
    public boolean save(CustomSkin skin) {
        ContentValues values = new ContentValues();
        values.put("name", skin.getName());
        values.put("type", skin.getType());
        values.put("skin_path", skin.getSkinPath());
        values.put("preview_name", skin.getPreviewName());
        values.put("brightness", skin.getBrightness());
        values.put("alpha", skin.getAlpha());
        values.put("style", skin.getStyle());
        values.put("key_text_color", skin.getKeyTextColor());
        values.put("candidate_text_color", skin.getCandidateTextColor());
        values.put("input_mode", skin.getInputMode());
        values.put("font_scale", skin.getFontScale());
        SQLiteDatabase db = helper.getWritableDatabase();
        // insert returns the new row id, or -1 when the row could not be written.
        long id = db.insert(SkinDatabaseHelper.TABLE_CUSTOM_SKIN, null, values);
        if (id == -1) {
            return false;
        }
        skin.setId((int) id);
        return true;
    }

    public CustomSkin findByName(String name) {
        // The name column has no unique constraint, so when several skins share a name the one
        // with the lowest _id is returned; null when none match.
        List<CustomSkin> skins = query("name = ?", new String[] { name });
        return skins.isEmpty() ? null : skins.get(0);
    }

    public CustomSkin findById(int id) {
        // Null when no row has this id.
        List<CustomSkin> skins = query("_id = ?", new String[] { String.valueOf(id) });
        return skins.isEmpty() ? null : skins.get(0);
    }

    /**
     * All custom skins, oldest first. The current skin's name is not needed to read them.
     */
    public List<CustomSkin> findAll(String currentSkinName) {
        return query(null, null);
    }

    /**
     * Passes its argument through to findAll, which reads every row whatever the argument is.
     */
    public List<CustomSkin> loadCustomSkins(String currentSkinId) {
        return findAll(currentSkinId);
    }

    /**
     * The result of the delete is dropped; removeCustomSkin returns it.
     */
    public void deleteById(int id) {
        removeCustomSkin(id);
    }

    /**
     * Deletes one row; true when a row was removed.
     */
    public boolean removeCustomSkin(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // delete returns the number of rows removed, which is 0 for an unknown id, so the result
        // is false then.
        return db.delete(SkinDatabaseHelper.TABLE_CUSTOM_SKIN, "_id = ?", new String[] { String.valueOf(id) }) > 0;
    }

    public void clearAll() {
        // A null where clause removes every row. Because _id is AUTOINCREMENT, later saves still
        // get ids above the highest one ever used.
        helper.getWritableDatabase().delete(SkinDatabaseHelper.TABLE_CUSTOM_SKIN, null, null);
    }

    private List<CustomSkin> query(String selection, String[] args) {
        List<CustomSkin> skins = new ArrayList<CustomSkin>();
        // Null columns select all of them, and a null selection reads the whole table; ordering by
        // _id gives insertion order.
        Cursor cursor = helper.getReadableDatabase().query(SkinDatabaseHelper.TABLE_CUSTOM_SKIN, null,
                selection, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                CustomSkin skin = new CustomSkin();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // so a table that lacks any of these columns fails the whole read.
                skin.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                skin.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                skin.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                skin.setSkinPath(cursor.getString(cursor.getColumnIndexOrThrow("skin_path")));
                skin.setPreviewName(cursor.getString(cursor.getColumnIndexOrThrow("preview_name")));
                skin.setBrightness(cursor.getInt(cursor.getColumnIndexOrThrow("brightness")));
                skin.setAlpha(cursor.getInt(cursor.getColumnIndexOrThrow("alpha")));
                skin.setStyle(cursor.getInt(cursor.getColumnIndexOrThrow("style")));
                skin.setKeyTextColor(cursor.getInt(cursor.getColumnIndexOrThrow("key_text_color")));
                skin.setCandidateTextColor(cursor.getInt(cursor.getColumnIndexOrThrow("candidate_text_color")));
                skin.setInputMode(cursor.getInt(cursor.getColumnIndexOrThrow("input_mode")));
                skin.setFontScale(cursor.getFloat(cursor.getColumnIndexOrThrow("font_scale")));
                skins.add(skin);
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return skins;
    }
}
