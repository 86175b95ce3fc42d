// Stand-in for the app's API server (http://service.example/API/register.php and login.php), which
// can't be had here: a small local HTTP server that keeps registered users in memory and checks them.
// The app reaches it unchanged through the JVM's proxy settings:
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. README.md says how to run it by itself.
package service.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    private final HttpServer server;
    // Registered users by email: name, email, mobile, password, sr_id.
    private final Map<String, String[]> users = new ConcurrentHashMap<>();

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/API/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> answer;
        int code = 200;
        try {
            JSONObject request = new JSONObject(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.equals("/API/register.php")) {
                answer = register(request);
            } else if (path.equals("/API/login.php")) {
                answer = login(request);
            } else {
                code = 404;
                answer = Map.of("status", 0, "msg", "Not found");
            }
        } catch (JSONException e) {
            code = 400;
            answer = Map.of("status", 0, "msg", "Bad request");
        }
        byte[] body = new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Map<String, Object> register(JSONObject request) {
        String email = request.optString("email");
        if (users.containsKey(email)) {
            return Map.of("status", 0, "msg", "Email already registered");
        }
        users.put(email, new String[]{request.optString("name"), email, request.optString("mobile"),
                request.optString("password"), String.valueOf(users.size() + 1)});
        return Map.of("status", 1, "msg", "Registered successfully");
    }

    // name is what the user typed in the login screen's email field.
    private Map<String, Object> login(JSONObject request) {
        String[] user = users.get(request.optString("name"));
        if (user == null || !user[3].equals(request.optString("pwd"))) {
            return Map.of("status", 0, "msg", "Invalid email or password");
        }
        return Map.of("status", 1, "msg", "Login successful",
                "data", Map.of("sr_id", user[4], "sr_mobile_no", user[2], "name", user[0]));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new ApiServer(port);
        System.out.println("API server stand-in on 127.0.0.1:" + port);
    }
}
