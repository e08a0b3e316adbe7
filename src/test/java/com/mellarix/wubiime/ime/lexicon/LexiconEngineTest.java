package com.mellarix.wubiime.ime.lexicon;

import static com.mellarix.wubiime.ime.lexicon.EngineTestSupport.install;
import static com.mellarix.wubiime.ime.lexicon.EngineTestSupport.list;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import java.io.FileWriter;
import java.nio.file.Files;

/**
 * The lexicon install (J24) and the engine's rules, through LexiconManager and the real
 * LexiconOperation over the native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LexiconEngineTest {

    private Application app;
    private String files;

    @Before
    public void setUp() throws Exception {
        EngineTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        files = app.getFilesDir().getAbsolutePath();
    }

    @Test
    public void installCopiesTheTablesAndTheEngineAnswersFromThem() {
        LexiconManager manager = LexiconManager.getInstance(app);
        assertTrue(manager.needsLexiconCopy());
        LexiconOperation engine = install();

        assertTrue(new File(files + "/dict/wubi86.txt").isFile());
        assertTrue(new File(files + "/user/custom.txt").isFile());
        assertFalse(manager.needsLexiconCopy());
        assertTrue(engine.isReady());
        assertEquals("中", engine.queryWb("k", true)[0]);
        assertEquals("k", engine.getCandSplit());
        assertArrayEquals(new String[] {"中国"}, engine.queryWb("khlg", true));
        assertEquals(0, engine.queryWb("zzzz", true).length);
        assertTrue(list(engine.getThinkVectorCandNodes("中")).contains("国"));
        assertEquals("he", engine.queryNormal("he")[0]);
        assertTrue(list(engine.queryNormal("he")).contains("hello"));
        assertEquals("中华人民共和国万岁", engine.convertComplexToSimplified("中華人民共和國萬歲"));
    }

    @Test
    public void failedCopyIsNotRecordedAndTheNextStartRetries() throws Exception {
        // A dangling link where files/user goes: the folder cannot be made.
        File user = new File(files + "/user");
        Files.createSymbolicLink(user.toPath(), new File(files + "/missing/user").toPath());
        LexiconManager manager = LexiconManager.getInstance(app);

        assertFalse(manager.initLexicon());
        assertTrue(manager.needsLexiconCopy());
        assertFalse(LexiconOperation.getInstance().isReady());

        Files.delete(user.toPath());
        assertTrue(manager.initLexicon());
        assertEquals("中", LexiconOperation.getInstance().queryWb("k", true)[0]);
    }

    @Test
    public void wordsLeftByVersionThreeMoveToTheUserFolder() throws Exception {
        File dict = new File(files + "/dict");
        dict.mkdirs();
        write(new File(dict, "custom.txt"), "老友=ftjc\n");
        app.getSharedPreferences("_Ime_SundriesInfo", 0).edit().putInt("CopyLexiconFileVersionCode", 3).commit();

        LexiconOperation engine = install();

        assertTrue(list(engine.queryCustomWord()).contains("老友=ftjc"));
        assertArrayEquals(new String[] {"老友"}, engine.queryWb("ftjc", true));
        assertFalse(SundriesSettings.getInstance(app).isLexiconVersionChanged());
    }

    @Test
    public void wubiCodesOfWordsFollowTheRulesForTheirLength() {
        LexiconOperation engine = install();

        assertEquals("trnt", engine.getWbCodeByWord("我"));
        assertEquals("wqvb", engine.getWbCodeByWord("你好"));
        assertEquals("ltif", engine.getWbCodeByWord("输入法"));
        assertEquals("kwwl", engine.getWbCodeByWord("中华人民共和国"));
        assertNull(engine.getWbCodeByWord("abc"));
    }

    @Test
    public void stepTipsShowTheRestOfTheCodeAndStayWubiWords() {
        LexiconOperation engine = install();
        engine.setOpenStepTips(true);
        engine.setOpenPywbFc(false);
        assertTrue(list(engine.queryWb("kh", true)).contains("中国lg"));
        engine.setOpenPywbFc(true);
        assertTrue(list(engine.queryWb("kh", true)).contains("中国(lg)"));
        assertTrue(engine.isWb("中国(lg)"));
        assertFalse(engine.isWb("hello"));
    }

    @Test
    public void pinyinKeysSplitIntoWholeSyllablesAndGivePinyinWordsInTheMix() {
        LexiconOperation engine = install();
        assertEquals("yun'duan'ci'ku", engine.queryPinYinSplit("yunduanciku", true));
        assertEquals("xian", engine.queryPinYinSplit("xian", true));
        // "xian" leaves "ing", which is no syllable, so the split goes back to "xia".
        assertEquals("xia'ning", engine.queryPinYinSplit("xianing", true));
        assertNull(engine.queryPinYinSplit("aawt", true));

        // Pinyin words only with the Wubi+pinyin mix on: the most syllables first.
        assertEquals(0, engine.queryWb("yunduanciku", true).length);
        engine.setOpenPywbMultiphase(true);
        assertArrayEquals(new String[] {"云端", "云", "运", "允"}, engine.queryWb("yunduanciku", true));
        assertTrue(engine.isContainPinYin());
        assertEquals("yun'duan'ci'ku", engine.getCandSplit());
        assertFalse(engine.isWb("云端"));
        engine.queryWb("aw", true);
        assertFalse(engine.isContainPinYin());
    }

    @Test
    public void customWordsLastAndRefuseBlankAndDuplicateEntries() {
        LexiconOperation engine = install();
        engine.addCustomWord("五笔字型", "gtpg");
        engine.addCustomWord("五笔字型", "GTPG");
        engine.addCustomWord(" ", "gtpg");
        engine.addCustomWord("空码", "");
        engine.deleteCustomWord("没有=abcd");

        assertEquals(list(new String[] {"五笔字型=gtpg"}), list(engine.queryCustomWord()));
        assertEquals("五笔字型", engine.queryWb("gtpg", true)[0]);
        assertTrue(engine.isUserMakeWord("五笔字型"));

        // A new start reads the user folder again.
        engine.initDbSystem(files + "/dict/", files + "/user/", files + "/lexicon/");
        assertEquals("五笔字型", engine.queryWb("gtpg", true)[0]);
        engine.deleteCustomWord("五笔字型=gtpg");
        assertEquals(0, engine.queryWb("gtpg", true).length);
    }

    @Test
    public void customWordsComeInPagesOfTwenty() {
        LexiconOperation engine = install();
        for (int i = 0; i < 25; i++) {
            engine.addCustomWord("词" + i, "abc" + (char) ('a' + i));
        }
        assertEquals(20, engine.queryCustomWord().length);
        assertEquals("词20=abcu", engine.queryNextCustomWord()[0]);
        assertEquals(0, engine.queryNextCustomWord().length);
    }

    @Test
    public void cellDictionariesLoadAndVanishOnReload() throws Exception {
        LexiconOperation engine = install();
        File folder = new File(files + "/lexicon");
        folder.mkdirs();
        write(new File(folder, "city.txt"), "ymyy\t京城\n");

        engine.reloadCellDict(folder.getAbsolutePath() + "/");
        assertTrue(list(engine.queryWb("ymyy", true)).contains("京城"));

        new File(folder, "city.txt").delete();
        engine.reloadCellDict(folder.getAbsolutePath() + "/");
        assertFalse(list(engine.queryWb("ymyy", true)).contains("京城"));
    }

    private static void write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }
}
