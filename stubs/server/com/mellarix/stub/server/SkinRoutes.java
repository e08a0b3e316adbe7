package com.mellarix.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Skin store paths of the server stand-in (see {@link StubServer}), on {@code skin.example}.
 * The skins are listed in {@code data/skins/skins.txt}; each has a folder under
 * {@code data/skins/} with its {@code skin.xml}, images and {@code preview.png}.
 * <ul>
 * <li>{@code /skin/store}: the store list, {@code {"skins":[...]}}: per category one or three of
 * its skins, then a "more" entry of that category, so that the store's two-skin rows end each
 * category with the "more" cell.</li>
 * <li>{@code /skin/list?category=&page=}: one page (10 skins) of a category, same form.</li>
 * <li>{@code /skin/preview/<id>}: the preview image of a skin.</li>
 * <li>{@code /skin/file/<folder>.zip}: the skin archive, a zip of the skin's folder (404 for an
 * unknown skin).</li>
 * <li>{@code /skin/downloaded?id=}: counts a download; answers {@code {"status":true,"count":N}}.</li>
 * </ul>
 * A skin object is {@code {"id","name","title","description","version","key","preview","url",
 * "category_id","category_name","more"}}.
 */
public class SkinRoutes {

    static final String HOST = "skin.example";
    private static final int PAGE_SIZE = 10;

    /** Downloads counted per skin id. */
    private static final Map<String, Integer> downloads = new HashMap<String, Integer>();

    public static void install(StubServer server) {
        synchronized (downloads) {
            downloads.clear();
        }
        server.route(HOST, "/skin/store", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StubServer.reply(exchange, "application/json", storeList());
            }
        });
        server.route(HOST, "/skin/list", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> p = StubServer.params(exchange);
                StubServer.reply(exchange, "application/json",
                        page(parseInt(p.get("category")), Math.max(1, parseInt(p.get("page")))));
            }
        });
        server.route(HOST, "/skin/preview/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] skin = find(exchange.getRequestURI().getPath().substring("/skin/preview/".length()), 0);
                if (skin == null) {
                    StubServer.reply(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                StubServer.reply(exchange, 200, "image/png", StubServer.data("skins/" + skin[1] + "/preview.png"));
            }
        });
        server.route(HOST, "/skin/file/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/skin/file/".length());
                String[] skin = name.endsWith(".zip") ? find(name.substring(0, name.length() - 4), 1) : null;
                if (skin == null) {
                    StubServer.reply(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                StubServer.reply(exchange, 200, "application/zip", archive(skin[1]));
            }
        });
        server.route(HOST, "/skin/downloaded", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String id = StubServer.params(exchange).get("id");
                int count;
                synchronized (downloads) {
                    count = downloads.containsKey(id) ? downloads.get(id) + 1 : 1;
                    downloads.put(id, count);
                }
                StubServer.reply(exchange, "application/json", "{\"status\":true,\"count\":" + count + "}");
            }
        });
    }

    /** How often the skin with this server id was reported downloaded. */
    public static int downloadCount(String id) {
        synchronized (downloads) {
            return downloads.containsKey(id) ? downloads.get(id) : 0;
        }
    }

    /** The lines of skins.txt, split: id, folder, title, description, version, category id, name. */
    private static List<String[]> skins() throws IOException {
        List<String[]> skins = new ArrayList<String[]>();
        for (String line : new String(StubServer.data("skins/skins.txt"), StandardCharsets.UTF_8).split("\n")) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                skins.add(line.trim().split("\\|"));
            }
        }
        return skins;
    }

    private static String[] find(String value, int column) throws IOException {
        for (String[] skin : skins()) {
            if (skin[column].equals(value)) {
                return skin;
            }
        }
        return null;
    }

    private static String storeList() throws IOException {
        Map<String, List<String[]>> categories = new LinkedHashMap<String, List<String[]>>();
        for (String[] skin : skins()) {
            if (!categories.containsKey(skin[5])) {
                categories.put(skin[5], new ArrayList<String[]>());
            }
            categories.get(skin[5]).add(skin);
        }
        StringBuilder json = new StringBuilder("{\"skins\":[");
        for (List<String[]> category : categories.values()) {
            int shown = Math.min(category.size(), 3);
            if (shown % 2 == 0) {
                shown--;
            }
            for (String[] skin : category.subList(0, shown)) {
                json.append(toJson(skin)).append(',');
            }
            String[] first = category.get(0);
            json.append("{\"title\":\"更多\",\"category_id\":").append(first[5])
                    .append(",\"category_name\":").append(quote(first[6])).append(",\"more\":true},");
        }
        json.setLength(json.length() - 1);
        return json.append("]}").toString();
    }

    private static String page(int category, int page) throws IOException {
        List<String> items = new ArrayList<String>();
        for (String[] skin : skins()) {
            if (parseInt(skin[5]) == category) {
                items.add(toJson(skin));
            }
        }
        int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(items.size(), from + PAGE_SIZE);
        return "{\"skins\":[" + String.join(",", items.subList(from, to)) + "]}";
    }

    private static String toJson(String[] skin) {
        return "{\"id\":" + quote(skin[0]) + ",\"name\":" + quote(skin[1]) + ",\"title\":" + quote(skin[2])
                + ",\"description\":" + quote(skin[3]) + ",\"version\":" + quote(skin[4])
                + ",\"key\":" + quote(skin[1] + "-" + skin[4])
                + ",\"preview\":" + quote("http://" + HOST + "/skin/preview/" + skin[0])
                + ",\"url\":" + quote("http://" + HOST + "/skin/file/" + skin[1] + ".zip")
                + ",\"category_id\":" + skin[5] + ",\"category_name\":" + quote(skin[6]) + ",\"more\":false}";
    }

    /** A zip of the skin's folder, files at the top level as SkinManager reads them. */
    private static byte[] archive(String folder) throws IOException {
        File dir = new File(StubServer.DATA_DIR, "skins/" + folder);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        zip.close();
        return bytes.toByteArray();
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
