package com.mellarix.wubiime.ime.lexicon;

import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.mellarix.imejni.LexiconOperation;
import com.mellarix.wubiime.app.settings.SettingsStore;
import com.mellarix.wubiime.ime.account.SundriesSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Shared steps of the engine tests: a fresh install of the lexicon engine for each test, a
 * contacts provider holding given names, and the base of the system providers that tests play.
 */
public final class EngineTestSupport {

    private EngineTestSupport() {
    }

    /**
     * Forgets the singletons that keep an earlier test's context, and marks the engine not ready,
     * so that initLexicon copies and loads into this test's files folder.
     */
    public static void reset() throws Exception {
        setStatic(LexiconManager.class, "instance", null);
        setStatic(SundriesSettings.class, "instance", null);
        setStatic(SettingsStore.class, "instance", null);
        Field ready = LexiconOperation.class.getDeclaredField("ready");
        ready.setAccessible(true);
        ready.set(LexiconOperation.getInstance(), false);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The first-run install as the keyboard's start runs it. */
    public static LexiconOperation install() {
        assertTrue(LexiconManager.getInstance(RuntimeEnvironment.getApplication()).initLexicon());
        return LexiconOperation.getInstance();
    }

    public static List<String> list(String[] words) {
        return words == null ? Arrays.<String>asList() : Arrays.asList(words);
    }

    /** Registers a contacts provider whose contacts are the names, with _id 1, 2, ... */
    public static void contacts(String... names) {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).names = names;
    }

    /** A system provider played in a test: it answers what it overrides, and nothing else. */
    public abstract static class SystemProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Answers ContactsContract.Contacts queries, honouring the "_id> ?" selection. */
    public static class Contacts extends SystemProvider {
        String[] names = new String[0];

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME});
            int after = selection != null && args != null ? Integer.parseInt(args[0]) : 0;
            for (int i = 0; i < names.length; i++) {
                if (i + 1 > after) {
                    cursor.addRow(new Object[] {i + 1, names[i]});
                }
            }
            return cursor;
        }
    }
}
