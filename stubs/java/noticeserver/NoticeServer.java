// Replacement for the notice server that MainActivity asks (R.string.Yzkatuch0lybyx): a small HTTP
// server on this machine. Started as: NoticeServer PORT FOLDER. For GET ...?i=KEY it answers with
// status 200 and the file FOLDER/KEY, the reply its operator keeps for that app key, or with 404.
package noticeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NoticeServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
    }

    public static HttpServer start(int port, final Path replies) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            Path reply = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("i=")) {
                    String key = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
                    reply = replies.resolve(key);
                }
            }
            boolean found = reply != null && Files.isRegularFile(reply);
            byte[] body = found ? Files.readAllBytes(reply) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
