// Stand-in for the event server that takes the app's device and ad reports (a server that can't be
// had here). It takes POST /devices and /events, decrypts each body with the app's scheme (AES with
// the shared secret key, Base64 with line breaks), prints its path and JSON, and answers with an
// encrypted acknowledgement of what it got; a body that it can't decrypt gets status 400.
// Runs by itself: java stubs/host/eventserver/EventServer.java <port> <secret key>
package eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EventServer {
    /** One decrypted report: the path it came to, its group header and its JSON. */
    public record Report(String path, String group, String json) {
    }

    /** Every report taken, in the order it came. */
    public final BlockingQueue<Report> received = new LinkedBlockingQueue<>();
    private final SecretKeySpec key;
    private final HttpServer server;

    public EventServer(int port, String secretKey) throws IOException {
        key = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/devices", this::handle);
        server.createContext("/events", this::handle);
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
        int status = 200;
        String answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String json = new String(crypt(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(body)), StandardCharsets.UTF_8);
            String group = exchange.getRequestHeaders().getFirst("group");
            System.out.println("[event server] " + exchange.getRequestMethod() + " " + path + " group=" + group + " " + json);
            received.add(new Report(path, group, json));
            String ack = "{\"status\":\"ok\",\"path\":\"" + path + "\",\"bytes\":" + json.length() + "}";
            answer = Base64.getMimeEncoder(76, new byte[]{'\n'})
                    .encodeToString(crypt(Cipher.ENCRYPT_MODE, ack.getBytes(StandardCharsets.UTF_8))) + "\n";
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            System.out.println("[event server] " + path + ": cannot decrypt the body: " + e);
            status = 400;
            answer = "cannot decrypt the body";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private byte[] crypt(int mode, byte[] input) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, key);
        return cipher.doFinal(input);
    }

    public static void main(String[] args) throws IOException {
        EventServer server = new EventServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("[event server] listening on http://127.0.0.1:" + server.getPort() + "/");
    }
}
