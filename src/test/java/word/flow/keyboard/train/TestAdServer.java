/*
 * The constructor binds a free local port, points ads.service.url at it and registers a listener
 * on the app's Volley queue that logs each finished request's URL. The handler answers from
 * replies, so tests call reply before the app asks, then awaitAds to pump the main looper until
 * replies are through, and stop at the end.
 */
package word.flow.keyboard.train;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import word.flow.keyboard.train.MitUtils.AdsGridServiceUtils.AppController;

/**
 * An ad service on 127.0.0.1 for the tests: it answers getad.php with the body set for the
 * adtype, records every request as "path packagename adtype", and ads.service.url points at it.
 */
public class TestAdServer {
    /**
     * Synchronized because the server's handler thread adds to it while the test reads it.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> replies = new HashMap<>();
    private final List<String> finished = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public TestAdServer() throws IOException {
        // Port 0 lets the system pick a free port, read back below for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            // Keys stay undecoded, a pair without '=' maps to "", and a missing field is recorded
            // as the text null.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] field = pair.split("=", 2);
                form.put(field[0], field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
            }
            String path = exchange.getRequestURI().getPath().substring(1);
            requests.add(path + " " + form.get("packagename") + " " + form.get("adtype"));
            // An adtype with no reply set gets {"success":0}; any path other than getad.php gets
            // "1".
            String body = path.equals("getad.php") ? replies.getOrDefault(form.get("adtype"), "{\"success\":0}") : "1";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("ads.service.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Volley calls this whether a request succeeded or failed, so awaitAds counts error
        // replies too.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                finished.add(request.getUrl());
            }
        });
    }

    public void reply(String adType, String body) {
        replies.put(adType, body);
    }

    /** A success reply listing one ad for each name, with package name com.ads.NAME. */
    public static String ads(String... names) {
        // Names go in as they are: ads("a") gives one entry with app_name a and package_name
        // com.ads.a; no names give success 1 with an empty data list.
        StringBuilder data = new StringBuilder();
        for (String name : names) {
            data.append(data.length() == 0 ? "" : ",").append("{\"app_name\":\"").append(name)
                    .append("\",\"package_name\":\"com.ads.").append(name).append("\",\"app_icon\":\"none\"}");
        }
        return "{\"success\":1,\"data\":[" + data + "]}";
    }

    /** Runs the main looper until count getad.php replies have been delivered. */
    public void awaitAds(int count) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int done = 0;
            // Copied so the listener can keep adding while this counts; the count covers every
            // getad.php request since construction, so count is a running total.
            for (String url : new ArrayList<>(finished)) {
                done += url.endsWith("getad.php") ? 1 : 0;
            }
            if (done >= count) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("ad replies delivered: " + finished);
    }

    public void stop() {
        // Stops at once; ads.service.url stays set.
        server.stop(0);
    }
}
