package regserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the app's registration and billing server (RegTools.url), which can't be had here:
 * a small HTTP server on loopback keeping its state in memory. It answers unpaid: a user name becomes
 * VIP only through {@link #makeVip}, called by a test, never over HTTP.
 */
public class RegServer {
    static final String APPID = "wxstandin0000001", PARTNERID = "1900000001", KEY = "standin-merchant-key";
    static final int PRICE_FEN = 1800;

    final HttpServer server;
    final Set<String> linked = ConcurrentHashMap.newKeySet(), vips = ConcurrentHashMap.newKeySet();
    final Map<String, String> prepayids = new ConcurrentHashMap<>();
    volatile String message0 = "作者微信：standin", message1 = "";

    public RegServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/gpsfly0/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/gpsfly0";
    }

    public void stop() {
        server.stop(0);
    }

    public void makeVip(String userName) {
        vips.add(userName);
    }

    public void setMessages(String message0, String message1) {
        this.message0 = message0;
        this.message1 = message1;
    }

    /** The prepay id of the user's latest order, or null. */
    public String prepayid(String userName) {
        return prepayids.get(userName);
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath().substring("/gpsfly0/".length());
        JSONObject answer = new JSONObject();
        try {
            switch (path) {
                case "link.action":
                    String userName = query.getOrDefault("userName", "");
                    answer.put("message", userName.isEmpty() ? "no user name" : linked.add(userName) ? "linked" : "already linked");
                    break;
                case "getisvip.action":
                    String name = query.getOrDefault("username", "");
                    answer.put("isvip", vips.contains(name) ? "v" : linked.contains(name) ? "0" : "-1");
                    break;
                case "getprepayidaction.action":
                    order(query.getOrDefault("jiqima", ""), answer);
                    break;
                case "mymessage.jsp":
                    answer.put("message0", base64(message0));
                    answer.put("message1", base64(message1));
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    return;
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            return;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    void order(String userName, JSONObject answer) throws Exception {
        if (!linked.contains(userName)) {
            answer.put("result", "FAIL");
            return;
        }
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", APPID);
        fields.put("partnerid", PARTNERID);
        // The prepay id is made up here from a random UUID. A real WeChat Pay prepay id is issued
        // by WeChat's unified-order API, so the WeChat client will not accept this one and no
        // payment can complete through it.
        fields.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        fields.put("package", "Sign=WXPay");
        fields.put("noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        fields.put("timestamp", System.currentTimeMillis() / 1000 + "");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        signed.append("key=").append(KEY);
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02X", b));
        }
        prepayids.put(userName, fields.get("prepayid"));
        answer.put("result", "SUCCESS");
        answer.put("prepayid", fields.get("prepayid"));
        answer.put("jiage", PRICE_FEN + "");
        answer.put("nonce_str", fields.get("noncestr"));
        answer.put("partnerid", PARTNERID);
        answer.put("appid", APPID);
        answer.put("timestamp", fields.get("timestamp"));
        answer.put("sign2", sign.toString());
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
