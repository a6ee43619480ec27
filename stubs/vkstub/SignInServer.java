// Stand-in for VK's sign-in server (the password grant that AuthApi calls), on this machine only:
// GET /token answers from the accounts in vk-data.json with a token that VkApi accepts, asks for
// the code of a two-factor account (need_validation) and refuses others (invalid_client);
// GET /validate is the redirect_uri that "sends" the code, GET /photos/NAME serves the data's
// photos. start() points AuthApi at it through the system property VkApi.URL_PROPERTY.
package vkstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SignInServer {
    private SignInServer() {
    }

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", SignInServer::handle);
        server.start();
        System.setProperty(VkApi.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/token")) {
                token(exchange, query(exchange.getRequestURI().getRawQuery()));
            } else if (path.equals("/validate")) {
                // Ignores sid and delivers no code, unlike VK's page; the code to send to /token
                // is the account's own code field in the data.
                send(exchange, 200, "application/json", "{\"response\":1}".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/photos/") && !path.contains("..")) {
                try (InputStream in = SignInServer.class.getResourceAsStream(path.substring("/photos/".length()))) {
                    if (in == null) {
                        send(exchange, 404, "text/plain", new byte[0]);
                    } else {
                        send(exchange, 200, "image/png", in.readAllBytes());
                    }
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void token(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        // Checks only username, password and code; VK's token endpoint also requires
        // grant_type=password, client_id and client_secret, all ignored here.
        JSONObject account = VkApi.account(query.get("username"), query.get("password"));
        JSONObject answer = new JSONObject();
        if (account == null) {
            answer.put("error", "invalid_client").put("error_description", "Username or password is incorrect");
        } else if (account.has("code") && query.get("code") == null) {
            String sid = UUID.randomUUID().toString();
            answer.put("error", "need_validation").put("validation_type", account.getString("validation_type"))
                    .put("validation_sid", sid)
                    .put("redirect_uri", System.getProperty(VkApi.URL_PROPERTY) + "validate?sid=" + sid);
        } else if (account.has("code") && !account.getString("code").equals(query.get("code"))) {
            answer.put("error", "invalid_request").put("error_description", "Wrong code");
        } else {
            long userId = account.getLong("user_id");
            answer.put("access_token", VkApi.tokenFor(userId)).put("expires_in", 0).put("user_id", userId);
        }
        send(exchange, answer.has("error") ? 401 : 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
