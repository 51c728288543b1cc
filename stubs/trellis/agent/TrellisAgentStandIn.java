/*
 * Stand-in for the Trellis agent, the server on a device that the plug-in commands. A device can't be had
 * here: this serves the agent's command API over HTTPS on 127.0.0.1, with a self-signed certificate made by
 * the JDK's keytool at start, checks Basic authentication, keeps the one deployed script and prints each
 * request. It runs no script and shuts down or reboots nothing.
 *
 * Usage: TrellisAgentStandIn <port> <username> <password>
 */
package trellis.agent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TrellisAgentStandIn {

    private static final String COMMANDS_PATH = "/api/commands/";
    private static final String STORE_PASSWORD = "trellis-agent";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static SSLContext sslContext;

    private final HttpsServer server;
    private final String authorization;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile String script;

    public TrellisAgentStandIn(final int port, final String username, final String password) throws Exception {
        authorization = "Basic " + Base64.getEncoder()
                .encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext(COMMANDS_PATH, this::handle);
        server.start();
    }

    public static void main(final String[] args) throws Exception {
        TrellisAgentStandIn agent = new TrellisAgentStandIn(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Trellis agent stand-in listening on https://127.0.0.1:" + agent.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The deployed script, or null. */
    public String script() {
        return script;
    }

    /** One line a request handled: method, action and body. */
    public List<String> requests() {
        return requests;
    }

    private void handle(final HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(COMMANDS_PATH.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String request = exchange.getRequestMethod() + " " + action + " " + body;
        System.out.println(request);
        requests.add(request);
        ObjectNode answer = MAPPER.createObjectNode();
        int status = 200;
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            answer.put("message", "Unauthorized");
        } else {
            switch (exchange.getRequestMethod() + " " + action) {
                case "GET test":
                    answer.putObject("operatingSystem").put("name", System.getProperty("os.name"));
                    break;
                case "POST deployScript":
                    script = MAPPER.readTree(body).path("scriptContent").asText();
                    answer.put("message", "Script deployed");
                    break;
                case "POST executeScript":
                    if (script == null) {
                        status = 500;
                        answer.put("message", "No script is deployed");
                    } else {
                        answer.put("message", "Script executed");
                    }
                    break;
                case "POST deleteScript":
                    script = null;
                    answer.put("message", "Script deleted");
                    break;
                case "POST shutdown":
                case "POST reboot":
                    answer.put("message", action + " accepted");
                    break;
                default:
                    status = 404;
                    answer.put("message", "Unknown command " + action);
            }
        }
        byte[] bytes = MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // A key pair and self-signed certificate for localhost and 127.0.0.1, made once a JVM
    private static synchronized SSLContext sslContext() throws Exception {
        if (sslContext == null) {
            Path folder = Files.createTempDirectory("trellis-agent");
            Path store = folder.resolve("agent.p12");
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "agent", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                    "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", store.toString(), "-storepass", STORE_PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool could not make the agent's certificate");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keyStore.load(in, STORE_PASSWORD.toCharArray());
            }
            Files.delete(store);
            Files.delete(folder);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers.getKeyManagers(), null, null);
        }
        return sslContext;
    }
}
