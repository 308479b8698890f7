// Stand-in for the app wall's promotion server (a service that can't be had): answers the box's
// requests on 127.0.0.1 from a JSON file, read anew for each request:
//   {"dadata": {...}, "toolSearch": {...}, "diySearch": {...}, "banner": {...}, "proConfig": {"DIYBOX_INFO": {...}, "BOX_SWITCH": {...}}}
// server/dadata (the feature switches) and service/<name>.do answer the member of that name; service/proConfig.do?code=C answers {"data":{"C": proConfig.C}};
// files/<file> serves that file from the JSON file's folder (the APKs that the lists point at).
// Run: java -cp <classes and gson> appwall.server.AppWallServer <port> <file.json>
package appwall.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AppWallServer {
    private static final String FILES = "/files/";

    public static HttpServer start(int port, final File json) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, json);
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File json) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(FILES)) {
            File file = new File(json.getAbsoluteFile().getParentFile(), new File(path.substring(FILES.length())).getName());
            if (file.isFile()) send(exchange, 200, Files.readAllBytes(file.toPath()));
            else send(exchange, 404, new byte[0]);
            return;
        }
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".do", "");
        JsonElement body = root.get(name);
        if ("proConfig".equals(name) && body != null) {
            String query = exchange.getRequestURI().getQuery();
            String code = query == null ? "" : query.replaceAll("^(?:.*&)?code=([^&]*).*$", "$1");
            JsonElement config = body.getAsJsonObject().get(code);
            body = null;
            if (config != null) {
                JsonObject data = new JsonObject(), answer = new JsonObject();
                data.add(code, config);
                answer.add("data", data);
                body = answer;
            }
        }
        if (body == null) send(exchange, 404, new byte[0]);
        else send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("AppWallServer: http://127.0.0.1:" + server.getAddress().getPort() + "/ answering from " + args[1]);
    }
}
