package com.mellarix.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Account paths of the server stand-in (see {@link StubServer}): a plain sign-in service that keeps
 * its accounts, codes and synced words in memory (empty at each start) and checks what it is sent.
 * The same paths answer on {@code service.example} and {@code api.example} (the app fetches its
 * captcha from both). Every answer is JSON {@code {"status":true|false,"err_code":n,...}}.
 * <ul>
 * <li>{@code /code/verify}: a 4-digit picture captcha (PNG) for the session of the
 * {@code PHPSESSID} cookie (a new session when there is none).</li>
 * <li>{@code /user/sendcode} (account, type, captcha): checks the session's captcha (err 3) and the
 * account, then "sends" a 6-digit code to it (kept in an outbox). Type "register" needs a new phone
 * number (err 1 invalid, 2 taken); type "1" (phone) or "2" (email) needs an existing account of that
 * kind (err 1 unknown, 2 wrong kind).</li>
 * <li>{@code /user/register} (account, password, code): err 1 account, 2 code, 3 password.</li>
 * <li>{@code /user/login} (account, password, type): err 1 unknown account, 2 wrong password.</li>
 * <li>{@code /user/resetpwd} (account, password, code, type): err 1 account, 2 code, 3 password.</li>
 * <li>{@code /words/upload} (login_id, words: "word=code" lines) merges them into the account's
 * words; {@code /words/download} (login_id) gives them back. err 1: unknown login_id.</li>
 * </ul>
 */
public class AccountRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** 3x5 pixel digits of the captcha image, one row of three bits per entry. */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    private static final Map<String, String> passwords = new HashMap<String, String>();
    private static final Map<String, String> captchas = new HashMap<String, String>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Map<String, String> loginIds = new HashMap<String, String>();
    private static final Map<String, Set<String>> words = new HashMap<String, Set<String>>();

    public static void install(StubServer server) {
        synchronized (AccountRoutes.class) {
            passwords.clear();
            captchas.clear();
            codes.clear();
            loginIds.clear();
            words.clear();
        }
        for (String host : new String[] {"service.example", "api.example"}) {
            server.route(host, "/code/verify", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    captcha(exchange);
                }
            });
            server.route(host, "/user/", new JsonHandler() {
                @Override
                String answer(String path, Map<String, String> p, HttpExchange exchange) {
                    return user(path, p, session(exchange));
                }
            });
            server.route(host, "/words/", new JsonHandler() {
                @Override
                String answer(String path, Map<String, String> p, HttpExchange exchange) {
                    return words(path, p);
                }
            });
        }
    }

    /**
     * The text of the captcha image that the client with this cookie ("PHPSESSID=..." or the bare
     * id) was shown last and has not used yet: what the user reads off the screen.
     */
    public static synchronized String captchaOf(String cookie) {
        return cookie == null ? null : captchas.get(cookie.substring(cookie.indexOf('=') + 1).trim());
    }

    /** The last code "sent" by SMS or e-mail to an account (what the user reads on the phone). */
    public static synchronized String sentCode(String account) {
        return codes.get(account);
    }

    /** The words the server holds for an account. */
    public static synchronized List<String> wordsOf(String account) {
        Set<String> set = words.get(account);
        return set == null ? new ArrayList<String>() : new ArrayList<String>(set);
    }

    private abstract static class JsonHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> params = StubServer.params(exchange);
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            String body;
            synchronized (AccountRoutes.class) {
                body = answer(path, params, exchange);
            }
            if (body == null) {
                StubServer.reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                StubServer.reply(exchange, "application/json", body);
            }
        }

        abstract String answer(String path, Map<String, String> params, HttpExchange exchange);
    }

    private static void captcha(HttpExchange exchange) throws IOException {
        String session = session(exchange);
        if (session == null) {
            session = Long.toHexString(RANDOM.nextLong());
        }
        String text;
        synchronized (AccountRoutes.class) {
            // a new image never repeats the one it replaces
            do {
                text = String.format("%04d", RANDOM.nextInt(10000));
            } while (text.equals(captchas.get(session)));
            captchas.put(session, text);
        }
        int scale = 6;
        BufferedImage image = new BufferedImage(4 * 4 * scale + scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xF0F0E0);
            }
        }
        for (int i = 0; i < 4; i++) {
            int[] rows = DIGITS[text.charAt(i) - '0'];
            for (int row = 0; row < 5; row++) {
                for (int column = 0; column < 3; column++) {
                    if ((rows[row] >> (2 - column) & 1) != 0) {
                        fill(image, (1 + i * 4 + column) * scale, (1 + row) * scale, scale, 0x203080);
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; path=/");
        StubServer.reply(exchange, 200, "image/png", png.toByteArray());
    }

    private static void fill(BufferedImage image, int left, int top, int size, int rgb) {
        for (int x = left; x < left + size; x++) {
            for (int y = top; y < top + size; y++) {
                image.setRGB(x, y, rgb);
            }
        }
    }

    /** The PHPSESSID of the request's cookie, or null. */
    private static String session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("PHPSESSID")) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static String user(String path, Map<String, String> p, String session) {
        String account = value(p, "account");
        String password = value(p, "password");
        String code = value(p, "code");
        String type = value(p, "type");
        if (path.equals("/user/sendcode")) {
            String captcha = session == null ? null : captchas.get(session);
            if (captcha == null || !captcha.equalsIgnoreCase(value(p, "captcha").trim())) {
                return error(3);
            }
            if (type.equals("register")) {
                if (!isPhone(account)) {
                    return error(1);
                }
                if (passwords.containsKey(account)) {
                    return error(2);
                }
            } else {
                if (!passwords.containsKey(account)) {
                    return error(1);
                }
                if (!(type.equals("1") ? isPhone(account) : type.equals("2") && isEmail(account))) {
                    return error(2);
                }
            }
            captchas.remove(session);
            codes.put(account, String.format("%06d", RANDOM.nextInt(1000000)));
            return "{\"status\":true}";
        }
        if (path.equals("/user/register")) {
            if (!isPhone(account) || passwords.containsKey(account)) {
                return error(1);
            }
            return setPassword(account, code, password);
        }
        if (path.equals("/user/login")) {
            boolean rightType = type.equals("2") ? isPhone(account) : isEmail(account);
            if (!rightType || !passwords.containsKey(account)) {
                return error(1);
            }
            if (!passwords.get(account).equals(password)) {
                return error(2);
            }
            return loggedIn(account);
        }
        if (path.equals("/user/resetpwd")) {
            if (!passwords.containsKey(account)) {
                return error(1);
            }
            return setPassword(account, code, password);
        }
        return null;
    }

    private static String words(String path, Map<String, String> p) {
        String account = loginIds.get(value(p, "login_id"));
        if (account == null) {
            return error(1);
        }
        Set<String> set = words.get(account);
        if (set == null) {
            set = new LinkedHashSet<String>();
            words.put(account, set);
        }
        if (path.equals("/words/upload")) {
            for (String line : value(p, "words").split("\n")) {
                int eq = line.indexOf('=');
                if (eq > 0 && eq < line.length() - 1) {
                    set.add(line.trim());
                }
            }
            return "{\"status\":true,\"count\":" + set.size() + "}";
        }
        if (path.equals("/words/download")) {
            StringBuilder json = new StringBuilder("{\"status\":true,\"words\":[");
            for (String word : set) {
                json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append('"')
                        .append(word.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
            return json.append("]}").toString();
        }
        return null;
    }

    /** Sets the account's password when the code sent to it is right: err 2 code, 3 password. */
    private static String setPassword(String account, String code, String password) {
        if (code.isEmpty() || !code.equals(codes.get(account))) {
            return error(2);
        }
        if (!isPassword(password)) {
            return error(3);
        }
        codes.remove(account);
        passwords.put(account, password);
        return loggedIn(account);
    }

    /** A new login id for the account. */
    private static String loggedIn(String account) {
        String loginId = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        loginIds.put(loginId, account);
        return "{\"status\":true,\"login_id\":\"" + loginId + "\"}";
    }

    private static String error(int code) {
        return "{\"status\":false,\"err_code\":" + code + "}";
    }

    private static String value(Map<String, String> p, String name) {
        String value = p.get(name);
        return value == null ? "" : value;
    }

    private static boolean isPhone(String account) {
        return account.matches("1\\d{10}");
    }

    private static boolean isEmail(String account) {
        return account.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** Six or more visible ASCII characters. */
    private static boolean isPassword(String password) {
        return password.length() >= 6 && password.matches("[\\x21-\\x7e]+");
    }
}
