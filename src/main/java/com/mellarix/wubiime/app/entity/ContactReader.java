package com.mellarix.wubiime.app.entity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.mellarix.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads contact names from the contacts provider in groups, each group small enough for one
 * LexiconOperation.importPhoneBook call.
 */
public class ContactReader {

    private static final int GROUP_SIZE = 100;

    /**
     * The highest contact _id seen by the last readContacts, 0 before any read.
     */
    private static int contactVersion = 0;

    /**
     * Returns the display names of all contacts in groups of at most 100, in _id order, and records
     * the highest _id for getContactVersion. Contacts without a name are skipped.
     */
    public static List<List<String>> readContacts(Context context) {
        List<List<String>> groups = new ArrayList<List<String>>();
        contactVersion = 0;
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null,
                ContactsContract.Contacts._ID);
        if (cursor == null) {
            return groups;
        }
        try {
            List<String> group = new ArrayList<String>();
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                if (id > contactVersion) {
                    contactVersion = id;
                }
                if (StringUtils.isBlank(name)) {
                    continue;
                }
                group.add(name.trim());
                if (group.size() == GROUP_SIZE) {
                    groups.add(group);
                    group = new ArrayList<String>();
                }
            }
            if (group.size() > 0) {
                groups.add(group);
            }
        } finally {
            cursor.close();
        }
        return groups;
    }

    public static int getContactVersion() {
        return contactVersion;
    }
}
