/*
 * Stand-in for the ad service that the app's ad loaders call (ad services are not rebuilt here).
 * Run: java stubs/adservice/AdService.java PORT ADSFILE. It listens on 127.0.0.1 only.
 *   POST getad.php (form fields packagename, adtype): {"success":1,"data":[{"app_name":..,
 *     "package_name":..,"app_icon":..}]} with the ads that ADSFILE lists for that adtype, or
 *     {"success":0} when it lists none.
 *   POST updatedownloadcount.php (form field packagename): counts the installs of that package and
 *     answers the count.
 *   GET /NAME.png: an icon from ADSFILE's folder.
 * ADSFILE has one ad a line: adtype, app name, package name and icon file, separated by tabs.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdService {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path adsFile = Path.of(args[1]).toAbsolutePath();
        List<String> ads = Files.readAllLines(adsFile, StandardCharsets.UTF_8);
        Map<String, Integer> installs = new HashMap<>();
        String base = "http://127.0.0.1:" + port + "/";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.equals("getad.php")) {
                StringBuilder data = new StringBuilder();
                for (String line : ads) {
                    String[] ad = line.split("\t");
                    if (ad.length == 4 && ad[0].equals(form.get("adtype"))) {
                        data.append(data.length() == 0 ? "" : ",").append("{\"app_name\":").append(quote(ad[1]))
                                .append(",\"package_name\":").append(quote(ad[2]))
                                .append(",\"app_icon\":").append(quote(base + ad[3])).append('}');
                    }
                }
                send(exchange, 200, "application/json", data.length() == 0 ? "{\"success\":0}"
                        : "{\"success\":1,\"data\":[" + data + "]}");
            } else if (path.equals("updatedownloadcount.php")) {
                int count;
                synchronized (installs) {
                    count = installs.merge(String.valueOf(form.get("packagename")), 1, Integer::sum);
                }
                send(exchange, 200, "text/plain", String.valueOf(count));
            } else if (path.matches("[\\w-]+\\.png") && Files.isRegularFile(adsFile.resolveSibling(path))) {
                byte[] icon = Files.readAllBytes(adsFile.resolveSibling(path));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, icon.length);
                exchange.getResponseBody().write(icon);
                exchange.close();
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        });
        server.start();
        System.out.println("Ad service stand-in on " + base);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
