// Stand-in for the game's ad-switch server, run on this machine: GET /osdk/gi.do?sw=1&p=<URL-encoded
// appId|channel|imei|imsi|versionName> answers 1 for the app ids it was started with, else 0, and
// 400 when the request carries no app id.
package adswitch;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdSwitchServer {

    /** Starts the server on 127.0.0.1 (port 0 takes a free one); stop it with stop(0). */
    public static HttpServer start(int port, String... appIdsWithAds) throws IOException {
        final Set<String> adsOn = new HashSet<>(Arrays.asList(appIdsWithAds));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/osdk/gi.do", exchange -> {
            String appId = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("p=")) {
                    appId = URLDecoder.decode(pair.substring(2), "UTF-8").split("\\|", -1)[0];
                }
            }
            byte[] body = (appId.isEmpty() ? "no app id" : adsOn.contains(appId) ? "1" : "0").getBytes("UTF-8");
            exchange.sendResponseHeaders(appId.isEmpty() ? 400 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
