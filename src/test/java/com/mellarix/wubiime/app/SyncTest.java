/*
 * Runs a manual lexicon sync against a local StubServer. setUp registers an account, creates
 * GuardService, loads the native lexicon and adds one custom word. tearDown destroys the service,
 * stops the server and clears the singletons again. The success test first puts a second word on
 * the account by posting to the upload route directly, then taps sync and waits for the status
 * text, and checks both directions plus the stored sync time. The failure test stops the server
 * before the tap.
 */
package com.mellarix.wubiime.app;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mellarix.imejni.LexiconOperation;
import com.mellarix.stub.server.AccountRoutes;
import com.mellarix.stub.server.StubServer;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.lexicon.SynchronousLexiconActivity;
import com.mellarix.wubiime.app.request.WordSyncRequest;
import com.mellarix.wubiime.app.service.GuardService;
import com.mellarix.wubiime.app.settings.SettingsStore;
import com.mellarix.wubiime.ime.account.SundriesSettings;
import com.mellarix.wubiime.ime.lexicon.LexiconManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The manual lexicon sync: SynchronousLexiconActivity asks the guard service's receiver, which
 * sends the user's words to the account on the server and reports back.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The account that every test here registers and later inspects through AccountRoutes.wordsOf.
     */
    private static final String PHONE = "13700001111";

    private StubServer server;
    private ServiceController<GuardService> guard;

    @Before
    public void setUp() {
        Waits.freshSingletons();
        // The server is started before registration and before the service is created.
        server = StubServer.start();
        AccountTest.register(PHONE, "secret1");
        // Only create() runs, with no start command; the activity reaches the service through its
        // receiver.
        guard = Robolectric.buildService(GuardService.class).create();
        // initLexicon loads the engine before addCustomWord writes the word that the sync must
        // upload.
        LexiconManager.getInstance(RuntimeEnvironment.getApplication()).initLexicon();
        LexiconOperation.getInstance().addCustomWord("同步词", "iqyy");
    }

    @After
    public void tearDown() {
        guard.destroy();
        server.stop();
        Waits.freshSingletons();
    }

    @Test
    public void syncSendsWordsTakesTheAccountsOthersAndReportsSuccess() throws Exception {
        // The login id stored for the account registered in setUp; the upload below is filed under
        // it.
        String loginId = SundriesSettings.getInstance(RuntimeEnvironment.getApplication()).getLoginId();
        uploadFromOtherDevice(loginId, "另一台=kkgg");
        SynchronousLexiconActivity activity = Robolectric.buildActivity(SynchronousLexiconActivity.class).setup().get();
        activity.findViewById(R.id.sync_btn).performClick();
        // Server answers arrive through the main looper, which Waits.until pumps until the status
        // line shows this string.
        Waits.until(() -> status(activity).equals(activity.getString(R.string.sundries_nothing_sync)));
        // The message argument prints the account's word list if the assertion fails.
        assertTrue(AccountRoutes.wordsOf(PHONE).toString(), AccountRoutes.wordsOf(PHONE).contains("同步词=iqyy"));
        // The word posted from the other device must now be in the local user words.
        assertTrue(WordSyncRequest.readUserWords().contains("另一台=kkgg"));
        assertTrue(SettingsStore.getInstance(activity).getLastSyncTime() > 0);
    }

    @Test
    public void syncWithServerDownReportsFailure() {
        server.stop();
        SynchronousLexiconActivity activity = Robolectric.buildActivity(SynchronousLexiconActivity.class).setup().get();
        activity.findViewById(R.id.sync_btn).performClick();
        Waits.until(() -> status(activity).equals(activity.getString(R.string.sundries_sync_failure)));
        // After a failure the button must be clickable again so the sync can be retried.
        assertTrue(activity.findViewById(R.id.sync_btn).isClickable());
    }

    /** The same account's words sent by another phone. */
    private static void uploadFromOtherDevice(String loginId, String words) throws Exception {
        // The form is posted straight to the upload route; the words are URL-encoded because they
        // contain "=" and non-ASCII text.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://service.example/words/upload").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("login_id=" + loginId + "&words="
                + URLEncoder.encode(words, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // Reading the response sends the request and waits for the server's answer before the test
        // goes on.
        connection.getInputStream().close();
    }

    private static String status(SynchronousLexiconActivity activity) {
        return ((TextView) activity.findViewById(R.id.status_desc)).getText().toString();
    }
}
