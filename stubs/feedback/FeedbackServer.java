// Replacement for the feedback web server, which cannot be had here (see README). It takes the
// app's POST with the form field "json", prints each submission, and answers "ok" when the field
// holds a JSON object, "error" otherwise. FeedbackActivity posts here when the system property
// feedback.url is http://localhost:<port>/feedback.php.
package feedback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class FeedbackServer {

    /** Usage: FeedbackServer [port], 8080 by default. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, System.out);
        System.out.println("Feedback server on http://localhost:" + port + "/feedback.php");
    }

    /** Starts serving on the port (0 picks a free one); each submission is printed to out. */
    public static HttpServer start(int port, final PrintStream out) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String json = formField(exchange, "json");
                out.println(json);
                String answer = "error\n";
                try {
                    if (json != null) {
                        new JSONObject(json);
                        answer = "ok\n";
                    }
                } catch (JSONException e) {
                    // not a JSON object: answered with "error"
                }
                byte[] body = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
        return server;
    }

    // Reads an application/x-www-form-urlencoded body in the charset its Content-Type names.
    private static String formField(HttpExchange exchange, String name) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "UTF-8";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int len; (len = in.read(buf)) != -1; ) {
            bytes.write(buf, 0, len);
        }
        for (String pair : bytes.toString("US-ASCII").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), charset).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), charset);
            }
        }
        return null;
    }
}
