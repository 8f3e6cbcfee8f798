/*
 * Stand-in for the points web service (http://data.example/ar/ws.php), which can't be had here.
 * Start: java stubs/PointsServer.java <folder> <port>
 * The app reaches it with its URLs unchanged through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * type=getCurrentVersion answers <Version><id>V</id></Version>, V the version attribute of
 * <folder>/points.xml; type=getAllPoints answers that file, type=getSubAreas <folder>/subarea.xml.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

public class PointsServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("Points web service stand-in serving " + args[0] + " on port " + server.getAddress().getPort());
    }

    public static HttpServer start(Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path folder) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String type = query.replaceAll("(^|.*&)type=([^&]*).*", "$2");
        String body = null;
        try {
            if (type.equals("getAllPoints")) {
                body = Files.readString(folder.resolve("points.xml"));
            } else if (type.equals("getSubAreas")) {
                body = Files.readString(folder.resolve("subarea.xml"));
            } else if (type.equals("getCurrentVersion")) {
                String version = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(folder.resolve("points.xml").toFile()).getDocumentElement().getAttribute("version");
                body = "<Version><id>" + version + "</id></Version>";
            }
        } catch (Exception e) {
            body = null;
        }
        byte[] bytes = (body == null ? "unknown type or unreadable file" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
