// Stand-in for the auth server, a sign-in service that can't be had here: it keeps its accounts in
// memory, checks each request's signature and answers POST /s in plain text as AuthClient reads it.
// Run: java stubs/server/stub/AuthServer.java PORT
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthServer {
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\":\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final Set<String> users = new HashSet<>();
    private final Map<String, String> bound = new HashMap<>();

    public static HttpServer start(int port) throws IOException {
        AuthServer auth = new AuthServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/s", auth::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("auth server on http://127.0.0.1:" + server.getAddress().getPort() + "/s");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String nonce = exchange.getRequestHeaders().getFirst("X-User-Nonce");
        String ts = exchange.getRequestHeaders().getFirst("X-User-TS");
        String sign = sha1(body + nonce + ts + "YOUR_SIGN_SALT");
        Map<String, String> fields = new HashMap<>();
        Matcher m = FIELD.matcher(body);
        while (m.find()) {
            fields.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
        }
        int status = 200;
        String answer;
        if (!sign.equals(exchange.getRequestHeaders().getFirst("X-User-SN"))) {
            status = 403;
            answer = "bad signature";
        } else {
            answer = answer(fields);
            if (answer == null) {
                status = 400;
                answer = "unknown action";
            }
        }
        System.out.println("action " + fields.get("action") + " " + fields + " => " + status + " " + answer);
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(Map<String, String> f) {
        String pair = f.get("stype") + ":" + f.get("saccount");
        String userid = f.getOrDefault("userid", "");
        switch (f.getOrDefault("action", "")) {
            case "10":
                return bound.computeIfAbsent("idfa:" + f.get("idfa"), k -> newUser());
            case "11":
                return newUser();
            case "20":
                return bound.computeIfAbsent(pair, k -> userid.isEmpty() ? newUser() : userid);
            case "21":
                return bound.getOrDefault(pair, "");
            case "22":
                bound.put(pair, userid);
                return userid;
            case "30":
                return users.contains(f.get("check_userid")) ? "1" : "0";
            default:
                return null;
        }
    }

    private String newUser() {
        String userid = "u" + (users.size() + 1);
        users.add(userid);
        return userid;
    }

    private static String sha1(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
