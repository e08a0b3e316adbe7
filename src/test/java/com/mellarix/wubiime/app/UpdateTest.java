/*
 * Clicks the version-check row of ImeUpdateSettingActivity and waits for a dialog with the
 * expected message; the release that StubServer publishes decides which message appears. setUp
 * starts a fresh server and screen, and tearDown stops the server. The first test confirms the
 * offered update and checks the install intent and the downloaded file. sameVersionIsUpToDate
 * publishes a release matching the installed version, and serverDownShowsUpdateError stops the
 * server before the click.
 */
package com.mellarix.wubiime.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.mellarix.stub.server.AppRoutes;
import com.mellarix.stub.server.StubServer;
import com.mellarix.wubiime.R;
import com.mellarix.wubiime.app.adapter.ItemListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The version check of ImeUpdateSettingActivity (row 0) against the server stand-in's release.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private StubServer server;
    private ImeUpdateSettingActivity screen;

    @Before
    public void setUp() {
        Waits.freshSingletons();
        server = StubServer.start();
        screen = Robolectric.buildActivity(ImeUpdateSettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        Waits.freshSingletons();
    }

    @Test
    public void newerVersionIsConfirmedDownloadedAndInstalled() {
        // The expected message is built with the offered release's version, and the positive
        // button starts the download.
        AlertDialog confirm = checkAndWaitFor(screen.getString(R.string.str_can_update, "1.1.302"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The install intent is started from the application context, so it is read from the
        // application's shadow; the one-element array lets the lambda keep the intent it found.
        Waits.until(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The data URI's path is the downloaded file; a nonzero length shows the body was written.
        File apk = new File(install[0].getData().getPath());
        assertEquals("wubiime-1.1.302.apk", apk.getName());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void sameVersionIsUpToDate() {
        // Publishing the installed version makes the check report that there is nothing newer.
        AppRoutes.publish(10, "1.1.301");
        checkAndWaitFor(screen.getString(R.string.str_has_new_version));
    }

    @Test
    public void serverDownShowsUpdateError() {
        server.stop();
        checkAndWaitFor(screen.getString(R.string.str_update_error));
    }

    /** Clicks the "check version" row and waits for the dialog with this message. */
    private AlertDialog checkAndWaitFor(String message) {
        ListView list = screen.findViewById(R.id.comm_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Clicks the row added with itemId 0, skipping entries that are not BaseItem.
            if (item instanceof ItemListAdapter.BaseItem && ((ItemListAdapter.BaseItem) item).itemId == 0) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Waits until the latest dialog carries exactly this message, so an earlier dialog with
        // other text does not end the wait; String.valueOf turns a null message into "null".
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
