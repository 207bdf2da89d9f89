// Stand-in for the public radio-station directory (its JSON API) and the flag images, which can't
// be reached here: a small working server on 127.0.0.1 that answers the app's four ApiInterface
// calls from its own stations (stubs/directory/stations.json), and serves their streams (a
// generated WAV tone), logos (a solid PNG) and flags (an SVG of one solid shape).
package directory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class DirectoryServer {

    private final HttpServer server;
    private final List<JsonObject> stations = new ArrayList<>();

    /**
     * Starts on a free port of 127.0.0.1. The stations' stream and logo addresses point at it.
     */
    public DirectoryServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String data = new String(Files.readAllBytes(Paths.get("stubs/directory/stations.json")), StandardCharsets.UTF_8);
        for (JsonElement station : JsonParser.parseString(data.replace("{base}", getBaseUrl())).getAsJsonArray()) {
            stations.add(station.getAsJsonObject());
        }
        server.createContext("/stations", this::stations);
        server.createContext("/url/", this::click);
        server.createContext("/stream/", exchange -> send(exchange, 200, "audio/wav", wav()));
        server.createContext("/logo/", exchange -> send(exchange, 200, "image/png", png(exchange.getRequestURI().getPath().hashCode())));
        server.createContext("/flags/", exchange -> send(exchange, 200, "image/svg+xml", svg(exchange.getRequestURI().getPath().hashCode())));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String getFlagBaseUrl() {
        return getBaseUrl() + "flags/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * stations, stations/search and stations/byname/{name}: the given conditions must all hold,
     * then order, reverse, offset and limit apply. A parameter left out adds no condition.
     */
    private synchronized void stations(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String path = exchange.getRequestURI().getPath();
        List<Predicate<JsonObject>> conditions = new ArrayList<>();
        if (path.startsWith("/stations/search")) {
            // Only these four fields and countrycode filter the search here; other search
            // parameters of the public directory, such as nameExact or tagExact, are ignored by
            // this stub rather than applied.
            for (String field : new String[]{"name", "state", "language", "tag"}) {
                String value = query.get(field);
                String key = field.equals("tag") ? "tags" : field;
                if (value != null) {
                    conditions.add(station -> contains(station, key, value));
                }
            }
            if (query.get("countrycode") != null) {
                conditions.add(station -> text(station, "countrycode").equalsIgnoreCase(query.get("countrycode")));
            }
        } else if (path.startsWith("/stations/byname/")) {
            String name = path.substring("/stations/byname/".length());
            conditions.add(station -> contains(station, "name", name));
        } else if (!path.equals("/stations") && !path.equals("/stations/")) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("true".equals(query.get("hidebroken"))) {
            conditions.add(station -> station.get("lastcheckok").getAsInt() == 1);
        }

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject station : stations) {
            if (conditions.stream().allMatch(condition -> condition.test(station))) {
                found.add(station);
            }
        }
        String order = query.getOrDefault("order", "name");
        Comparator<JsonObject> comparator = (a, b) -> a.get(order).getAsJsonPrimitive().isNumber()
                ? Double.compare(a.get(order).getAsDouble(), b.get(order).getAsDouble())
                : text(a, order).compareToIgnoreCase(text(b, order));
        found.sort("true".equals(query.get("reverse")) ? comparator.reversed() : comparator);
        int offset = Math.min(Integer.parseInt(query.getOrDefault("offset", "0")), found.size());
        int limit = Integer.parseInt(query.getOrDefault("limit", "100000"));
        JsonArray answer = new JsonArray();
        found.subList(offset, Math.min(found.size(), offset + limit)).forEach(answer::add);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * url/{stationuuid}: counts one click for the station and answers with its stream address.
     */
    private synchronized void click(HttpExchange exchange) throws IOException {
        String uuid = exchange.getRequestURI().getPath().substring("/url/".length());
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", "false");
        answer.addProperty("message", "station not found");
        for (JsonObject station : stations) {
            if (text(station, "stationuuid").equals(uuid)) {
                // Every request adds one click in this stub, unlike the public directory, which
                // counts at most one click a day from the same address for the same station.
                station.addProperty("clickcount", station.get("clickcount").getAsInt() + 1);
                answer.addProperty("ok", "true");
                answer.addProperty("message", "retrieved station url");
                answer.addProperty("url", text(station, "url"));
                answer.addProperty("stationuuid", uuid);
                answer.addProperty("name", text(station, "name"));
            }
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean contains(JsonObject station, String field, String value) {
        return text(station, field).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
    }

    private static String text(JsonObject station, String field) {
        return station.has(field) ? station.get(field).getAsString() : "";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Two seconds of a 440 Hz tone: 8 kHz, 16-bit mono PCM in a WAV container.
     */
    private static byte[] wav() {
        int rate = 8000, samples = rate * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000));
        }
        return wav.array();
    }

    /**
     * A 64 by 64 PNG of one solid colour, which differs from logo to logo.
     */
    private static byte[] png(int seed) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, seed & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * A flag placeholder: one rectangle in a colour that differs from country to country.
     */
    private static byte[] svg(int seed) {
        String svg = String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"30\" height=\"20\">"
                + "<rect width=\"30\" height=\"20\" fill=\"#%06X\"/></svg>", seed & 0xFFFFFF);
        return svg.getBytes(StandardCharsets.UTF_8);
    }
}
