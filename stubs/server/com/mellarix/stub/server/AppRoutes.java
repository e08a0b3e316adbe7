package com.mellarix.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * App paths of the server stand-in (see {@link StubServer}): the update check and the feedback box.
 * <ul>
 * <li>{@code app.example/Version/versionUpdate} (also on {@code update.example}): the offered
 * release as {@code {"versionCode":11,"versionName":"1.1.302","downloadUrl":"http://app.example/download/wubiime-1.1.302.apk"}},
 * read from {@code data/release.properties} (or set by {@link #publish}).</li>
 * <li>{@code app.example/download/<name>.apk}: the package of the offered release, a zip of
 * {@code data/release-notes.txt} (404 for any other name).</li>
 * <li>{@code app.example/feedback/suggest} (content, version): keeps the text; a blank text gets
 * {@code {"status":false,"err_code":1}}.</li>
 * </ul>
 */
public class AppRoutes {

    private static final List<String> feedback = new ArrayList<String>();
    private static int versionCode;
    private static String versionName;

    public static void install(StubServer server) throws IOException {
        Properties release = new Properties();
        release.load(new StringReader(new String(StubServer.data("release.properties"), StandardCharsets.UTF_8)));
        publish(Integer.parseInt(release.getProperty("versionCode")), release.getProperty("versionName"));
        synchronized (feedback) {
            feedback.clear();
        }
        HttpHandler version = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StubServer.reply(exchange, "application/json", "{\"versionCode\":" + versionCode
                        + ",\"versionName\":\"" + versionName + "\",\"downloadUrl\":\"" + packageUrl() + "\"}");
            }
        };
        server.route("app.example", "/Version/versionUpdate", version);
        server.route("update.example", "/Version/versionUpdate", version);
        server.route("app.example", "/download/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!packageUrl().endsWith(exchange.getRequestURI().getPath())) {
                    StubServer.reply(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(bytes);
                zip.putNextEntry(new ZipEntry("release-notes.txt"));
                zip.write(StubServer.data("release-notes.txt"));
                zip.close();
                StubServer.reply(exchange, 200, "application/vnd.android.package-archive", bytes.toByteArray());
            }
        });
        server.route("app.example", "/feedback/suggest", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String content = StubServer.params(exchange).get("content");
                if (content == null || content.trim().isEmpty()) {
                    StubServer.reply(exchange, "application/json", "{\"status\":false,\"err_code\":1}");
                    return;
                }
                synchronized (feedback) {
                    feedback.add(content);
                }
                StubServer.reply(exchange, "application/json", "{\"status\":true}");
            }
        });
    }

    /** Makes the server offer this release from now on. */
    public static synchronized void publish(int code, String name) {
        versionCode = code;
        versionName = name;
    }

    /** The feedback texts received since the start. */
    public static List<String> feedback() {
        synchronized (feedback) {
            return new ArrayList<String>(feedback);
        }
    }

    private static synchronized String packageUrl() {
        return "http://app.example/download/wubiime-" + versionName + ".apk";
    }
}
