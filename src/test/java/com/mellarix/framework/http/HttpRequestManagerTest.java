package com.mellarix.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mellarix.framework.http.entity.HttpResult;
import com.mellarix.framework.http.frame.HttpResultBroadReceiver;
import com.mellarix.framework.request.RequestSession;
import com.mellarix.framework.request.UpdateChecker;
import com.mellarix.framework.request.UrlRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A request sent through a RequestSession reaches the server named in its URL (through the proxy
 * setting) and its outcome comes back to the caller's callback, in both callback families.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestManagerTest {

    private HttpServer server;
    private HttpResultBroadReceiver receiver;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = ("host=" + exchange.getRequestHeaders().getFirst("Host") + " path=" + path)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.startsWith("/broken") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

        Context context = RuntimeEnvironment.getApplication();
        receiver = new HttpResultBroadReceiver(context, new HttpResultBroadReceiver.HttpResultCallback() {
            @Override
            public void onSuccess(String requestId, String content, HttpResult result) {
                events.add(requestId + " success " + content);
            }

            @Override
            public void onFailure(String requestId, HttpResult result) {
                events.add(requestId + " failure");
            }

            @Override
            public void onHttpMessage(String requestId, String content, HttpResult result) {
                events.add(requestId + " message");
            }

            @Override
            public void onHttpFailure(String requestId, HttpResult result) {
                events.add(requestId + " httpFailure");
            }
        });
        receiver.register();
    }

    @After
    public void tearDown() {
        receiver.unregister();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void successCarriesTheBodyToBothFamilies() throws Exception {
        UpdateChecker checker = new UpdateChecker(RuntimeEnvironment.getApplication());
        assertTrue(checker.requestUpdate("http://update.example/Version/versionUpdate"));
        awaitEvents(2);
        String id = checker.getRequestId();
        assertEquals(id + " success host=update.example path=/Version/versionUpdate", events.get(0));
        assertEquals(id + " message", events.get(1));
        assertTrue(RequestSession.isRequestOf(checker, id));
    }

    @Test
    public void badStatusAndServerDownAreFailures() throws Exception {
        UpdateChecker checker = new UpdateChecker(RuntimeEnvironment.getApplication());
        checker.requestUpdate("http://update.example/broken");
        awaitEvents(2);
        assertEquals(checker.getRequestId() + " failure", events.get(0));
        assertEquals(checker.getRequestId() + " httpFailure", events.get(1));

        server.stop(0);
        server = null;
        events.clear();
        checker.requestUpdate("http://update.example/Version/versionUpdate");
        awaitEvents(2);
        assertEquals(checker.getRequestId() + " failure", events.get(0));
    }

    @Test
    public void downloadSavesTheFileAndReportsItsPath() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/skin.zip");
        UrlRequest request = new UrlRequest(RuntimeEnvironment.getApplication());
        request.setRequestId("http://skin.example/skin.zip");
        assertTrue(request.download("http://skin.example/skin.zip", target.getPath()));
        awaitEvents(2);
        assertEquals("http://skin.example/skin.zip success " + target.getPath(), events.get(0));
        assertEquals("host=skin.example path=/skin.zip",
                new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper until the worker thread's results have been delivered.
     */
    private void awaitEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("events: " + events, events.size() >= count);
    }
}
