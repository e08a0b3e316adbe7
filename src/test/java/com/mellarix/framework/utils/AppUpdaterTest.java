/*
 * Drives AppUpdater against a local server whose JSON reply carries a version code that each test
 * sets before start, and records what AppUpdater.Callback reports. Every test gets a fresh server
 * and a fresh, set-up Activity from setUp, and tearDown stops the server. The reply arrives
 * asynchronously, so dialogs are found through ShadowDialog by polling in awaitDialog.
 */
package com.mellarix.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The start-up update gate: a newer version on the server asks for the upgrade, and quitting
 * closes the screen (the download and install are UpdateTest's). No newer version shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    private HttpServer server;
    /**
     * Read when each request arrives, so a test must set it before calling startUpdater.
     */
    private int serverVersion;
    private Activity activity;
    /**
     * Records callback names in the order they fire; the tests compare its toString.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only versionCode changes between tests; the version name and the download link stay
            // fixed.
            byte[] body = ("{\"versionCode\":" + serverVersion + ",\"versionName\":\"1.1.302\","
                    + "\"downloadUrl\":\"http://update.example/apk/wubi.apk\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // setup() takes the activity through create, start and resume, giving AppUpdater a live
        // screen to show dialogs on.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private AppUpdater startUpdater() {
        AppUpdater updater = new AppUpdater(activity);
        updater.setCallback(new AppUpdater.Callback() {
            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onDismiss() {
                calls.add("dismiss");
            }
        });
        // start() is called last so the callback is already in place when anything is reported.
        updater.start();
        return updater;
    }

    @Test
    public void newerVersionAsksAndQuitDismisses() throws Exception {
        // 11 is the version this test expects to be offered as newer.
        serverVersion = 11;
        startUpdater();
        AlertDialog dialog = awaitDialog("发现新版本，请升级后使用");
        // The negative button is the quit choice; the expected list shows it reports onDismiss and
        // not onCancel.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[dismiss]", calls.toString());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        serverVersion = 10;
        AppUpdater updater = startUpdater();
        // No event is expected, so there is nothing to wait for. Instead the test idles the looper
        // for about a second (100 passes of 10 ms) to give a reply time to arrive.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(ShadowDialog.getLatestDialog());
        // Cancelling with no dialog shown must report neither callback.
        updater.cancel();
        assertTrue(calls.isEmpty());
    }

    /**
     * Polls up to ten seconds for the latest dialog to be a showing AlertDialog with exactly this
     * message, so an earlier dialog with other text does not count. A timeout fails with
     * AssertionError.
     */
    private AlertDialog awaitDialog(String message) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
                return (AlertDialog) dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog: " + message);
    }
}
