package com.mellarix.stub.server;

import com.mellarix.framework.utils.HexXorEncoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cloud-input paths of the server stand-in (see {@link StubServer}).
 * <ul>
 * <li>{@code cloudcode.imecloud.example/getcode/code}: a new 13-character code as a JSON array,
 * from which the app derives its cloud-input key ({@code CloudCodeClient}).</li>
 * <li>{@code cloud.imecloud.example/query/allkey001?param=} and {@code query/easy001?param=}: the
 * param is the protocol's {@code HexXorEncoder} encoding of
 * {@code <key>:<pinyin>&<mode>&<version>&<screen>&<login id>&<mac>&206}; the answer is the phrase
 * for the pinyin, made from the fewest entries of {@code data/cloud_phrases.txt}, as
 * {@code {"status":..,"pinyin":["ni|hao"],"chinese":["你好"]}}. Status "0" (no result) tells the
 * app that its key is missing and must be fetched again.</li>
 * </ul>
 */
public class CloudRoutes {

    /** Phrase table: pinyin without separators to {spell with '|', phrase}. */
    private static final Map<String, String[]> PHRASES = new LinkedHashMap<String, String[]>();

    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void install(StubServer server) {
        loadPhrases();
        server.route("cloudcode.imecloud.example", "/getcode/code", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 13; i++) {
                    code.append(CODE_LETTERS.charAt(RANDOM.nextInt(CODE_LETTERS.length())));
                }
                StubServer.reply(exchange, "application/json", "[\"" + code + "\"]");
            }
        });
        HttpHandler query = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String param = StubServer.params(exchange).get("param");
                StubServer.reply(exchange, "application/json", answer(decode(param)));
            }
        };
        server.route("cloud.imecloud.example", "/query/allkey001", query);
        server.route("cloud.imecloud.example", "/query/easy001", query);
    }

    /**
     * Reads the param: the hex pairs give the XORed characters, and XORing them again with the
     * encoder's own key (its encode applied to them) gives back the text.
     */
    static String decode(String param) {
        if (param == null || param.length() % 2 != 0) {
            return "";
        }
        return fromHex(HexXorEncoder.encode(fromHex(param)));
    }

    private static String fromHex(String hex) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            text.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return text.toString();
    }

    /** The JSON answer for a decoded request. */
    private static String answer(String request) {
        int colon = request.indexOf(':');
        int end = request.indexOf('&');
        String key = colon < 0 ? "" : request.substring(0, colon);
        String pinyin = colon < 0 ? "" : request.substring(colon + 1, end < 0 ? request.length() : end);
        if (key.isEmpty() || key.equals("null")) {
            return "{\"status\":\"0\",\"pinyin\":[],\"chinese\":[]}";
        }
        String[] found = lookUp(pinyin.replace("'", "").replace(" ", "").toLowerCase());
        if (found == null) {
            return "{\"status\":\"1\",\"pinyin\":[],\"chinese\":[]}";
        }
        return "{\"status\":\"1\",\"pinyin\":[\"" + found[0] + "\"],\"chinese\":[\"" + found[1] + "\"]}";
    }

    /** Covers the letters with the fewest table entries; null if they can't be covered. */
    private static String[] lookUp(String letters) {
        if (letters.isEmpty()) {
            return null;
        }
        // pieces[i]: fewest entries covering the first i letters; from[i]: where the last one starts
        int[] pieces = new int[letters.length() + 1];
        int[] from = new int[letters.length() + 1];
        Arrays.fill(pieces, Integer.MAX_VALUE);
        pieces[0] = 0;
        for (int end = 1; end <= letters.length(); end++) {
            for (int start = 0; start < end; start++) {
                if (pieces[start] != Integer.MAX_VALUE && pieces[start] + 1 < pieces[end]
                        && PHRASES.containsKey(letters.substring(start, end))) {
                    pieces[end] = pieces[start] + 1;
                    from[end] = start;
                }
            }
        }
        if (pieces[letters.length()] == Integer.MAX_VALUE) {
            return null;
        }
        String spell = "";
        String phrase = "";
        for (int end = letters.length(); end > 0; end = from[end]) {
            String[] entry = PHRASES.get(letters.substring(from[end], end));
            spell = entry[0] + (spell.isEmpty() ? "" : "|" + spell);
            phrase = entry[1] + phrase;
        }
        return new String[] {spell, phrase};
    }

    private static synchronized void loadPhrases() {
        if (!PHRASES.isEmpty()) {
            return;
        }
        try {
            for (String line : new String(StubServer.data("cloud_phrases.txt"), StandardCharsets.UTF_8).split("\n")) {
                String[] parts = line.trim().split(" ");
                if (parts.length == 2 && !line.startsWith("#")) {
                    PHRASES.put(parts[0].replace("'", ""), new String[] {parts[0].replace('\'', '|'), parts[1]});
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cloud phrase table missing", e);
        }
    }
}
