package com.mellarix.wubiime.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.mellarix.framework.utils.StringUtils;
import com.mellarix.stub.server.StubServer;
import com.mellarix.wubiime.app.SettingActivity;
import com.mellarix.wubiime.app.Waits;
import com.mellarix.wubiime.ime.account.SundriesSettings;
import com.mellarix.wubiime.ime.search.CloudSearchManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * Cloud input: pinyin keys typed on the Wubi keyboard with the Wubi+pinyin mix on are sent to the
 * cloud as their pinyin split, and the server's phrase comes first in the candidate bar and
 * commits, when the cloud switches allow it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudInputTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() {
        Waits.freshSingletons();
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        Waits.freshSingletons();
    }

    @Test
    public void cloudPhraseShowsFirstAndCommits() {
        ImeSettings.getInstance(context).setCloudOnAnyNetwork(true);
        fetchKey();
        ImeTestHarness ime = typePinyin();
        Waits.until(() -> "云端词库".equals(ime.candidates()[0]));
        ime.tapCandidate(0);
        assertEquals("云端词库", ime.text());
    }

    @Test
    public void noCloudPhraseWhenSwitchedOff() {
        fetchKey();
        ImeSettings settings = ImeSettings.getInstance(context);
        settings.setCloudOnAnyNetwork(false);
        settings.setCloudOnMobileData(false);
        settings.setCloudSmartMode(false);
        assertFalse(typedShowsCloudPhrase());
    }

    @Test
    public void noCloudPhraseWhenServerDown() {
        fetchKey();
        ImeSettings.getInstance(context).setCloudOnAnyNetwork(true);
        server.stop();
        assertFalse(typedShowsCloudPhrase());
    }

    @Test
    public void splitWithOnlyTheModeSuffixStillAsksTheCloud() {
        ImeSettings.getInstance(context).setCloudOnAnyNetwork(true);
        fetchKey();
        String[][] answer = new String[1][];
        CloudSearchManager cloud = CloudSearchManager.getInstance(context);
        cloud.setListener(candidates -> answer[0] = candidates);
        cloud.searchCloud("yun'duan'ci'ku;1");
        Waits.until(() -> answer[0] != null);
        assertEquals("云端词库", answer[0][2]);
    }

    private boolean typedShowsCloudPhrase() {
        ImeTestHarness ime = typePinyin();
        Waits.settle();
        return Arrays.asList(ime.candidates()).contains("云端词库");
    }

    /**
     * Types "yunduanciku" with the Wubi+pinyin mix on and the clearing of an empty four-letter
     * code off (no word has the code "yund", which would clear the keys at the fifth letter).
     */
    private ImeTestHarness typePinyin() {
        SettingActivity.setWubiPinyinMix(context, true);
        SettingActivity.setClearEmptyCode(context, false);
        ImeTestHarness ime = new ImeTestHarness();
        ime.type("yunduanciku");
        return ime;
    }

    /** The key fetch that the guard service's timer runs. */
    private void fetchKey() {
        CloudSearchManager.getInstance(context).startLocalSearch();
        SundriesSettings sundries = SundriesSettings.getInstance(context);
        Waits.until(() -> !StringUtils.isBlank(sundries.getCloudInputEncryptKey()));
    }
}
