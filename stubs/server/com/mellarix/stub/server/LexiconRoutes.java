package com.mellarix.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Lexicon download paths of the server stand-in (see {@link StubServer}), on
 * {@code lexicon.example}. The data are {@code data/lexicon/classify.txt} (categories),
 * {@code provinces.txt}, {@code lexicons.txt} and {@code words.txt} (the lexicons' words).
 * <ul>
 * <li>{@code /lexicon/common}: the common lexicons, {@code {"lexicons":[...]}}.</li>
 * <li>{@code /lexicon/classify}: the first-level categories, {@code {"classifies":[{"id","type",
 * "name","description"}]}}; {@code /lexicon/classify/detail?id=}: the sub-categories of one.</li>
 * <li>{@code /lexicon/page?classify=&page=}: one page (20) of a sub-category's lexicons.</li>
 * <li>{@code /lexicon/province}: {@code {"provinces":[{"name","code"}]}};
 * {@code /lexicon/city?province=}: the lexicons of a province.</li>
 * <li>{@code /lexicon/file/<file name>.html}: the lexicon archive, a zip of {@code <name>.txt} (the
 * words in the engine stand-in's Wubi table format, code TAB word), {@code <name>.gcel} (the sign
 * code: the CRC-32 of that table in hex) and {@code <name>.xml} (name, version and the same
 * {@code <SignCode>}), as the lexicon screens verify it.</li>
 * </ul>
 * A lexicon object is {@code {"name","description","size","version","url"}}.
 */
public class LexiconRoutes {

    static final String HOST = "lexicon.example";
    private static final int PAGE_SIZE = 20;

    public static void install(StubServer server) {
        server.route(HOST, "/lexicon/common", new JsonHandler() {
            @Override
            String answer(Map<String, String> p) throws IOException {
                return lexicons(6, "1", 1, Integer.MAX_VALUE);
            }
        });
        server.route(HOST, "/lexicon/classify", new JsonHandler() {
            @Override
            String answer(Map<String, String> p) throws IOException {
                return classifies("0");
            }
        });
        server.route(HOST, "/lexicon/classify/detail", new JsonHandler() {
            @Override
            String answer(Map<String, String> p) throws IOException {
                return classifies(String.valueOf(p.get("id")));
            }
        });
        server.route(HOST, "/lexicon/page", new JsonHandler() {
            @Override
            String answer(Map<String, String> p) throws IOException {
                return lexicons(4, String.valueOf(p.get("classify")), Math.max(1, SkinRoutes.parseInt(p.get("page"))), PAGE_SIZE);
            }
        });
        server.route(HOST, "/lexicon/province", new JsonHandler() {
            @Override
            String answer(Map<String, String> p) throws IOException {
                List<String> items = new ArrayList<String>();
                for (String[] province : lines("provinces.txt")) {
                    items.add("{\"name\":" + SkinRoutes.quote(province[1]) + ",\"code\":" + SkinRoutes.quote(province[0]) + "}");
                }
                return "{\"provinces\":[" + String.join(",", items) + "]}";
            }
        });
        server.route(HOST, "/lexicon/city", new JsonHandler() {
            @Override
            String answer(Map<String, String> p) throws IOException {
                return lexicons(5, String.valueOf(p.get("province")), 1, Integer.MAX_VALUE);
            }
        });
        server.route(HOST, "/lexicon/file/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/lexicon/file/".length());
                String[] lexicon = name.endsWith(".html") ? find(name.substring(0, name.length() - 5)) : null;
                if (lexicon == null) {
                    StubServer.reply(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                StubServer.reply(exchange, 200, "application/zip", archive(lexicon));
            }
        });
    }

    /** Answers with the JSON text that answer gives for the request's parameters. */
    private abstract static class JsonHandler implements HttpHandler {
        abstract String answer(Map<String, String> p) throws IOException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            StubServer.reply(exchange, "application/json", answer(StubServer.params(exchange)));
        }
    }

    /** The data lines of a file of data/lexicon/, split at "|" (empty trailing columns kept). */
    private static List<String[]> lines(String file) throws IOException {
        List<String[]> lines = new ArrayList<String[]>();
        for (String line : new String(StubServer.data("lexicon/" + file), StandardCharsets.UTF_8).split("\n")) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                lines.add(line.trim().split("\\|", -1));
            }
        }
        return lines;
    }

    private static String[] find(String fileName) throws IOException {
        for (String[] lexicon : lines("lexicons.txt")) {
            if (lexicon[0].equals(fileName)) {
                return lexicon;
            }
        }
        return null;
    }

    private static String classifies(String parent) throws IOException {
        List<String> items = new ArrayList<String>();
        for (String[] classify : lines("classify.txt")) {
            if (classify[1].equals(parent)) {
                items.add("{\"id\":" + classify[0] + ",\"type\":" + classify[2] + ",\"name\":"
                        + SkinRoutes.quote(classify[3]) + ",\"description\":" + SkinRoutes.quote(classify[4]) + "}");
            }
        }
        return "{\"classifies\":[" + String.join(",", items) + "]}";
    }

    /** One page of the lexicons whose given column of lexicons.txt has the value. */
    private static String lexicons(int column, String value, int page, int pageSize) throws IOException {
        List<String> items = new ArrayList<String>();
        for (String[] lexicon : lines("lexicons.txt")) {
            if (lexicon[column].equals(value)) {
                items.add("{\"name\":" + SkinRoutes.quote(lexicon[1]) + ",\"description\":" + SkinRoutes.quote(lexicon[2])
                        + ",\"size\":" + SkinRoutes.quote(words(lexicon[0]).split("\n", -1).length - 1 + " 词")
                        + ",\"version\":" + SkinRoutes.quote(lexicon[3])
                        + ",\"url\":" + SkinRoutes.quote("http://" + HOST + "/lexicon/file/" + lexicon[0] + ".html") + "}");
            }
        }
        long from = Math.min(items.size(), (long) (page - 1) * pageSize);
        long to = Math.min(items.size(), from + pageSize);
        return "{\"lexicons\":[" + String.join(",", items.subList((int) from, (int) to)) + "]}";
    }

    /** The lexicon's table in the engine's format: one "code TAB word" line per word. */
    private static String words(String fileName) throws IOException {
        StringBuilder table = new StringBuilder();
        for (String line : new String(StubServer.data("lexicon/words.txt"), StandardCharsets.UTF_8).split("\n")) {
            String[] parts = line.split("\t");
            if (parts.length == 3 && parts[0].equals(fileName)) {
                table.append(parts[1]).append('\t').append(parts[2]).append('\n');
            }
        }
        return table.toString();
    }

    private static byte[] archive(String[] lexicon) throws IOException {
        byte[] table = words(lexicon[0]).getBytes(StandardCharsets.UTF_8);
        CRC32 crc = new CRC32();
        crc.update(table);
        String sign = Long.toHexString(crc.getValue());
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Lexicon>\n    <Name>" + lexicon[1]
                + "</Name>\n    <Version>" + lexicon[3] + "</Version>\n    <SignCode>" + sign + "</SignCode>\n</Lexicon>\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(lexicon[0] + ".txt"));
        zip.write(table);
        zip.putNextEntry(new ZipEntry(lexicon[0] + ".gcel"));
        zip.write(sign.getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry(lexicon[0] + ".xml"));
        zip.write(xml.getBytes(StandardCharsets.UTF_8));
        zip.close();
        return bytes.toByteArray();
    }
}
