/*
 * Sends feedback text from the suggest screen to a local stub server, then checks the toast and
 * what the server received. Blank text is refused before sending. With the server stopped, the
 * success toast must not appear.
 */
package com.mellarix.wubiime.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.EditText;

import com.mellarix.stub.server.AppRoutes;
import com.mellarix.stub.server.StubServer;
import com.mellarix.wubiime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Feedback through SuggestActivity and SuggestPresenter.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private StubServer server;
    private SuggestActivity activity;

    @Before
    public void setUp() {
        // Called in both setUp and tearDown, so the test is bracketed on both sides.
        Waits.freshSingletons();
        server = StubServer.start();
        activity = Robolectric.buildActivity(SuggestActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        Waits.freshSingletons();
    }

    @Test
    public void sentTextIsKeptAndThanked() {
        send("候选词太少了");
        Waits.until(() -> activity.getString(R.string.suggest_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server got exactly one message: the text as typed.
        assertEquals(Collections.singletonList("候选词太少了"), AppRoutes.feedback());
    }

    @Test
    public void emptyTextIsRefusedAndServerDownGivesNoThanks() {
        // Text of only spaces counts as empty.
        send("   ");
        assertEquals(activity.getString(R.string.suggest_empty), ShadowToast.getTextOfLatestToast());

        // Stopping the server mid-test makes the second send fail.
        server.stop();
        send("键盘太小");
        // Lets the send play out before the negative check, which would pass trivially if read too
        // early.
        Waits.settle();
        assertNotEquals(activity.getString(R.string.suggest_success), ShadowToast.getTextOfLatestToast());
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.suggest_content)).setText(text);
        activity.findViewById(R.id.suggest_send).performClick();
    }
}
