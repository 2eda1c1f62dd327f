// Stand-in for the game's ad config server (a game's back end, not rebuilt): answers every request
// with the config file it was started with. Run it with the JDK's source launcher:
//   java stubs/server/ConfigServer.java <config.json> [port]
// and start the game (or a run) with -Dadconfig.url=http://127.0.0.1:<port>/ad/config.
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ConfigServer {
    public static void main(String[] args) throws Exception {
        byte[] config = Files.readAllBytes(Paths.get(args[0]));
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, config.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(config);
            }
        });
        server.start();
        System.out.println("config server on http://127.0.0.1:" + port + "/ad/config");
    }
}
