package com.mellarix.wubiime.app.data;

import android.content.Context;

import com.mellarix.framework.base.PreferenceStore;
import com.mellarix.framework.utils.FileUtils;
import com.mellarix.framework.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the symbol panel's recently used words under the "_Ime_RecentWords" preferences, and
 * moves the user's lexicon files left by an older install (lexicon copy version 3) out of the
 * dictionary folder, which a copy version below 7 deletes.
 */
public class LegacyDataMigrator extends PreferenceStore {

    private static final String KEY_RECENT_WORDS = "recent_words";

    /**
     * The engine's user files, which version 3 kept beside the dictionaries in files/dict.
     */
    private static final String[] USER_FILES = {"custom.txt", "contacts.txt"};

    public LegacyDataMigrator(Context context) {
        super(context);
        this.prefsName = "_Ime_RecentWords";
    }

    /**
     * Copies each user file found in files/dict into files/user. A file already in files/user is
     * kept, so running this again changes nothing.
     */
    public void migrate() {
        if (context == null) {
            return;
        }
        String filesPath = context.getFilesDir().getAbsolutePath();
        for (String name : USER_FILES) {
            File oldFile = new File(filesPath + "/dict/" + name);
            File newFile = new File(filesPath + "/user/" + name);
            if (!oldFile.isFile() || newFile.exists()) {
                continue;
            }
            if (!FileUtils.copyFile(oldFile.getPath(), newFile.getPath())) {
                logInfo("migrate " + name + " fail!");
                newFile.delete();
            }
        }
    }

    /**
     * The stored words, most recent first, or null when none were stored.
     */
    public String[] getRecentWords() {
        String stored = getStringOrNull(KEY_RECENT_WORDS);
        if (StringUtils.isBlank(stored)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(stored);
            String[] words = new String[array.length()];
            for (int i = 0; i < words.length; i++) {
                words[i] = array.getString(i);
            }
            return words;
        } catch (JSONException e) {
            return null;
        }
    }

    public void setRecentWords(String[] words) {
        JSONArray array = new JSONArray();
        if (words != null) {
            for (String word : words) {
                array.put(word);
            }
        }
        putString(KEY_RECENT_WORDS, array.toString());
    }

    /**
     * Puts the word first, removing its older place. A full list keeps its length, so its last
     * word drops out.
     */
    public void addRecentWord(String word) {
        List<String> words = new ArrayList<String>();
        String[] stored = getRecentWords();
        if (stored != null) {
            for (String item : stored) {
                words.add(item);
            }
        }
        int size = words.size();
        words.remove(word);
        words.add(0, word);
        if (size > 0 && words.size() > size) {
            words.remove(words.size() - 1);
        }
        setRecentWords(words.toArray(new String[words.size()]));
    }
}
