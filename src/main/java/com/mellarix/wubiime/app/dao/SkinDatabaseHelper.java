/*
 * Opens skin.db through SQLiteOpenHelper and creates its two tables, custom_skin and
 * download_skin, whose columns CustomSkinDao and DownloadSkinDao read and write by name.
 */
package com.mellarix.wubiime.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 皮肤数据库. Holds the custom skins the user made and the skins downloaded from the store.
 */
public class SkinDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "skin.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Public so that the DAOs use the same table names as the CREATE statements.
     */
    public static final String TABLE_CUSTOM_SKIN = "custom_skin";
    public static final String TABLE_DOWNLOAD_SKIN = "download_skin";

    public SkinDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file is first created. Editing these statements does not change
     * an existing database unless DATABASE_VERSION is raised, which makes SQLiteOpenHelper call
     * onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CUSTOM_SKIN + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT, type INTEGER, skin_path TEXT, preview_name TEXT, brightness INTEGER,"
                + " alpha INTEGER, style INTEGER, key_text_color INTEGER, candidate_text_color INTEGER,"
                + " input_mode INTEGER, font_scale REAL)");
        db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD_SKIN + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " server_id TEXT, name TEXT, title TEXT, description TEXT, version TEXT, path TEXT,"
                + " preview_url TEXT, download_url TEXT, skin_key TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
