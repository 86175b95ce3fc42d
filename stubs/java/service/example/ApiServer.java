// Stand-in for the app's API server (https://service.example/API/register.php and login.php), which
// can't be had here: a small local HTTPS server that keeps registered users in memory and checks them.
// The app reaches it unchanged through the JVM's proxy settings, which tunnel it to the server:
// -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT, trusting the stand-in's own certificate for
// service.example with -Djavax.net.ssl.trustStore=stubs/service-example.p12
// -Djavax.net.ssl.trustStorePassword=changeit. README.md says how to run it by itself.
package service.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    private final HttpsServer server;
    private final ServerSocket proxy;
    // Registered users by email: name, email, mobile, password, sr_id.
    private final Map<String, String[]> users = new ConcurrentHashMap<>();

    public ApiServer(int port) throws IOException, GeneralSecurityException {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/service-example.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/API/", this::handle);
        server.start();
        proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        Thread tunnels = new Thread(this::tunnel);
        tunnels.setDaemon(true);
        tunnels.start();
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    // The proxy's side: each CONNECT is joined to the HTTPS server; plain HTTP is refused.
    private void tunnel() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                StringBuilder head = new StringBuilder();
                int b;
                while (!head.toString().endsWith("\r\n\r\n") && (b = client.getInputStream().read()) >= 0) {
                    head.append((char) b);
                }
                if (!head.toString().startsWith("CONNECT ")) {
                    client.getOutputStream().write("HTTP/1.1 405 Only CONNECT\r\nContent-Length: 0\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                    client.close();
                    continue;
                }
                Socket upstream = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                pipe(client, upstream);
                pipe(upstream, client);
            } catch (IOException e) {
                // The proxy socket was closed by stop(), or one client went away.
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        Thread copy = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (IOException e) {
                // Either end closed the connection.
            }
        });
        copy.setDaemon(true);
        copy.start();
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

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new ApiServer(port);
        System.out.println("API server stand-in, as proxy, on 127.0.0.1:" + port);
    }
}
