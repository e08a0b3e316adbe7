/*
 * Checks lexicon set-up and custom words against a real LexiconOperation, reached through
 * EngineTestSupport and LexiconManager, with Robolectric's app files dir as the storage root. Each
 * test starts from EngineTestSupport.reset(). Four of the five then call install() to get a ready
 * engine, and the assertions read the copied files, the manager's copy flag, the settings and the
 * engine's query answers.
 */
package com.mellarix.wubiime.ime.lexicon;

import static com.mellarix.wubiime.ime.lexicon.EngineTestSupport.install;
import static com.mellarix.wubiime.ime.lexicon.EngineTestSupport.list;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mellarix.imejni.LexiconOperation;
import com.mellarix.wubiime.ime.account.SundriesSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The lexicon install, its failed copy and the move of older user files, and the custom
 * words' error paths, through LexiconManager and the real LexiconOperation over the native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LexiconEngineTest {

    private Application app;
    private String files;

    @Before
    public void setUp() throws Exception {
        // Runs before anything touches the files dir, since the first test expects
        // needsLexiconCopy to be true on a fresh start.
        EngineTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        files = app.getFilesDir().getAbsolutePath();
    }

    @Test
    public void installCopiesTheTablesAndTheEngineAnswersFromThem() {
        LexiconManager manager = LexiconManager.getInstance(app);
        // The flag flips from true here to false once install() has copied the tables, which is
        // what the later assertion checks.
        assertTrue(manager.needsLexiconCopy());
        LexiconOperation engine = install();

        assertTrue(new File(files + "/dict/wubi86.txt").isFile());
        assertTrue(new File(files + "/user/custom.txt").isFile());
        assertFalse(manager.needsLexiconCopy());
        assertTrue(engine.isReady());
        assertEquals("中", engine.queryWb("k", true)[0]);
        assertArrayEquals(new String[] {"中国"}, engine.queryWb("khlg", true));
    }

    @Test
    public void failedCopyIsNotRecordedAndTheNextStartRetries() throws Exception {
        // A dangling link where files/user goes: the folder cannot be made.
        File user = new File(files + "/user");
        Files.createSymbolicLink(user.toPath(), new File(files + "/missing/user").toPath());
        LexiconManager manager = LexiconManager.getInstance(app);

        // The failed copy leaves no record: the manager still asks for a copy and the engine is
        // not ready.
        assertFalse(manager.initLexicon());
        assertTrue(manager.needsLexiconCopy());
        assertFalse(LexiconOperation.getInstance().isReady());

        // Removing only the dangling link is enough for the next initLexicon to succeed, which
        // shows the retry needs no other clean-up.
        Files.delete(user.toPath());
        assertTrue(manager.initLexicon());
        assertEquals("中", LexiconOperation.getInstance().queryWb("k", true)[0]);
    }

    @Test
    public void wordsLeftByVersionThreeMoveToTheUserFolder() throws Exception {
        File dict = new File(files + "/dict");
        dict.mkdirs();
        Files.write(new File(dict, "custom.txt").toPath(), "老友=ftjc\n".getBytes("UTF-8"));
        // The stored copy version 3, together with custom.txt sitting in the dict folder, is the
        // older layout that install() must move into the user folder.
        app.getSharedPreferences("_Ime_SundriesInfo", 0).edit().putInt("CopyLexiconFileVersionCode", 3).commit();

        LexiconOperation engine = install();

        assertTrue(list(engine.queryCustomWord()).contains("老友=ftjc"));
        assertEquals("老友", engine.queryWb("ftjc", true)[0]);
        // After the move the settings no longer report a changed lexicon version, so the move does
        // not run again at the next start.
        assertFalse(SundriesSettings.getInstance(app).isLexiconVersionChanged());
    }

    @Test
    public void gbkIsDecidedOnTheTablesWordsBeforeTheyTurnTraditional() {
        LexiconOperation engine = install();
        // A custom word is added so the GBK filter is also seen acting on user words: 國葮 is listed
        // while GBK is open and gone after it is closed.
        engine.addCustomWord("国葮", "lgmd");
        engine.setCharacterSet(2);
        // 輌 and 輛 are the table's own characters beyond GB2312; 辆 and 輛 are shown once.
        assertArrayEquals(new String[] {"輛", "國葮", "輌", "國內"}, engine.queryWb("lgm", true));
        engine.setOpenGbk(false);
        // 辆 is in GB2312, so its traditional form stays; a word with one rare character goes whole.
        assertArrayEquals(new String[] {"輛", "國內"}, engine.queryWb("lgm", true));
    }

    @Test
    public void customWordsLastAndRefuseBlankAndDuplicateEntries() {
        LexiconOperation engine = install();
        engine.addCustomWord("五笔字型", "gtpg");
        // The same word with its code in upper case adds no second entry, as the single-entry list
        // below shows.
        engine.addCustomWord("五笔字型", "GTPG");
        // A blank word and an empty code are both refused, and deleting an entry that was never
        // added changes nothing.
        engine.addCustomWord(" ", "gtpg");
        engine.addCustomWord("空码", "");
        engine.deleteCustomWord("没有=abcd");

        assertEquals(list(new String[] {"五笔字型=gtpg"}), list(engine.queryCustomWord()));
        assertEquals("五笔字型", engine.queryWb("gtpg", true)[0]);
        assertTrue(engine.isUserMakeWord("五笔字型"));

        // A new start reads the user folder again.
        engine.initDbSystem(files + "/dict/", files + "/user/", files + "/lexicon/");
        assertEquals("五笔字型", engine.queryWb("gtpg", true)[0]);
        // Deletion takes the same "word=code" form that queryCustomWord returns.
        engine.deleteCustomWord("五笔字型=gtpg");
        assertEquals(0, engine.queryWb("gtpg", true).length);
    }
}
