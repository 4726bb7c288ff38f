// A stand-in for the Pre-Arrival service, which is another organisation's HTTP service that can't
// be had here. It answers GET /check_data_from_cis.php/?MAWB=..&HAWB=.. on 127.0.0.1 from the
// records of a CSV file: {"message":"Found","data":{...}} with the file's upper-case column names
// as keys, or {"message":"Not found"}. Values may hold no commas.
// Run: java stubs/PreArrivalStub.java [port, default 8090] [file, default stubs/pre_arrival.csv]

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

public class PreArrivalStub {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/pre_arrival.csv");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/check_data_from_cis.php", exchange -> answer(exchange, file));
        server.start();
        System.out.println("Pre-Arrival stand-in on http://127.0.0.1:" + port + "/ with " + file);
    }

    private static void answer(HttpExchange exchange, Path file) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!exchange.getRequestMethod().equals("GET")
                || !(path.equals("/check_data_from_cis.php") || path.equals("/check_data_from_cis.php/"))) {
            send(exchange, 404, "{\"message\":\"No such page\"}");
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        // Read on each request, so the records can be changed while it runs.
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String[] header = lines.get(0).split(",", -1);
        for (String line : lines.subList(1, lines.size())) {
            String[] record = line.split(",", -1);
            if (record.length == header.length && record[0].equals(query.get(header[0]))
                    && record[1].equals(query.get(header[1]))) {
                StringBuilder data = new StringBuilder();
                for (int i = 2; i < header.length; i++) {
                    data.append(i > 2 ? "," : "").append(quote(header[i])).append(':').append(quote(record[i]));
                }
                send(exchange, 200, "{\"message\":\"Found\",\"data\":{" + data + "}}");
                return;
            }
        }
        send(exchange, 200, "{\"message\":\"Not found\"}");
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
