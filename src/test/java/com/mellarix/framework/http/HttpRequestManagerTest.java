/*
 * Runs one update request against a local server that answers every path with status 500 and no
 * body, then checks what the app reports back through a HttpResultBroadReceiver. The receiver
 * records each callback as the request id followed by the callback's name. The test polls for
 * those records while idling Robolectric's main looper, where the receiver's callbacks are
 * delivered.
 */
package com.mellarix.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.request.UpdateChecker;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A server that answers with an error status is a failure, reported in both callback families
 * (the successful and server-down paths are run by the screens' tests).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestManagerTest {

    @Test
    public void badStatusIsAFailureInBothFamilies() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below through getAddress; a
        // backlog of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 500 status with no body at all, so the failure comes from
            // the status alone.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        // Pointing the standard JDK proxy properties at this server routes the plain-HTTP request
        // for the update host here instead of out to the network.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        final List<String> events = new ArrayList<>();
        HttpResultBroadReceiver receiver = new HttpResultBroadReceiver(RuntimeEnvironment.getApplication(),
                new HttpResultBroadReceiver.HttpResultCallback() {
                    @Override
                    public void onSuccess(String requestId, String content, HttpResult result) {
                        events.add(requestId + " success");
                    }

                    @Override
                    public void onFailure(String requestId, HttpResult result) {
                        events.add(requestId + " failure");
                    }

                    @Override
                    public void onHttpFailure(String requestId, HttpResult result) {
                        events.add(requestId + " httpFailure");
                    }
                });
        receiver.register();
        try {
            UpdateChecker checker = new UpdateChecker(RuntimeEnvironment.getApplication());
            // True only shows that the request was issued; its outcome arrives later through the
            // receiver.
            assertTrue(checker.requestUpdate("http://update.example/Version/versionUpdate"));
            long end = System.currentTimeMillis() + 10000;
            // Waits for two events or ten seconds. Each pass runs the main looper's queued work,
            // where the callbacks are delivered, then sleeps 10 ms to let the request progress.
            while (events.size() < 2 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            String id = checker.getRequestId();
            // The exact list demands onFailure before onHttpFailure, both with this request's id,
            // and no onSuccess.
            assertEquals("[" + id + " failure, " + id + " httpFailure]", events.toString());
        } finally {
            // Unregistering and stopping in finally keeps both from outliving a failed assertion;
            // stop(0) does not wait for open exchanges.
            receiver.unregister();
            server.stop(0);
        }
    }
}
