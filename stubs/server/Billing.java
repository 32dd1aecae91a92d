// Stand-in for the billing service; not part of the app.
// It never takes money and answers "unpaid" unless a test calls setPaid(true).
package server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class Billing {
    private static volatile boolean paid;

    public static volatile String lastRequest; // raw query of the last request, for tests

    /** For tests only: no endpoint, argument or setting calls this. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Answers /pay and /auth with "paid" or "unpaid". */
    static void handle(HttpExchange ex) throws IOException {
        lastRequest = ex.getRequestURI().getRawQuery();
        byte[] body = (paid ? "paid" : "unpaid").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
