/*
 * Replacement servers for tests and the start command: the Metavera web service and the back
 * office, the two servers the app talks to, which can't be had here. Both answer on one port of
 * 127.0.0.1, under the paths of ServicesPath; the app's setting "fennoren.server" points it here.
 */
package net.fennoren.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class ReplacementServer {

    public final MetaveraReplacement metavera;
    public final BackOfficeReplacement backOffice;
    private final HttpServer server;

    /**
     * Starts both replacements, freshly seeded, at baseUrl, such as "http://127.0.0.1:18089".
     */
    public ReplacementServer(String baseUrl) throws IOException {
        int port = Integer.parseInt(baseUrl.substring(baseUrl.lastIndexOf(':') + 1));
        metavera = new MetaveraReplacement(baseUrl);
        backOffice = new BackOfficeReplacement(metavera, baseUrl);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/webservices/index.php/WSUser/WSRest", metavera);
        server.createContext("/en/", backOffice);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
