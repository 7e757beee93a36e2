/*
 * Stand-in for the licence server, which can't be reached from here: a local HTTP server that
 * answers POST /checkLicense and always refuses (ativo false, with a motivo), after reading the
 * request. The app reaches it through the JVM system property licenca.url.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class LicenseStandIn {
    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PlacesStandIn.route(server, "/checkLicense", (exchange, request) -> {
            String email = request.optString("email");
            String motivo = email.isEmpty() ? "E-mail não informado" : "Nenhum pagamento encontrado para " + email;
            PlacesStandIn.answer(exchange, 200, new JSONObject().put("ativo", false).put("motivo", motivo));
        });
        server.start();
        return server;
    }
}
