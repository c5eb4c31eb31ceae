// Stands in for the device data collector service that app.collector.DataUploader posts to (setting
// "collector.url", default https://collector.example/collector/): takes each JSON POST on this
// machine's loopback, answers 200 and keeps the bodies it received.
package collector;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CollectorServer {
    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    private CollectorServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (post) {
                received.add(body);
            }
            exchange.sendResponseHeaders(post ? 200 : 405, -1);
            exchange.close();
        });
        server.start();
    }

    /** Starts on the given loopback port; 0 takes a free one. */
    public static CollectorServer start(int port) throws IOException {
        return new CollectorServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/collector/";
    }

    public List<String> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CollectorServer server = start(Integer.parseInt(args[0]));
        System.out.println("Collector stand-in at " + server.url() + " (run the app with -Dcollector.url=" + server.url() + ")");
    }
}
