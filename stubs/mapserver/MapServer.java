/*
 * Stand-in for the map tile server and the geocoder that MapLoader asks, which this machine can't
 * reach. It listens on 127.0.0.1 and the app reaches it as its HTTP proxy (http.proxyHost and
 * http.proxyPort), so MapLoader's URLs stay as they are. See README, "Stand-ins".
 *
 * Usage: java mapserver.MapServer PORT [PLACES_FILE]   (places default: stubs/places.csv)
 */
package mapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Draws each requested tile /Z/X/Y.png as a 256x256 PNG labelled with its z/x/y, and geocodes
 * /maps/geo?q=PLACE&output=csv from a place list as "status,accuracy,lat,lon".
 */
public final class MapServer {
    private static final Pattern TILE = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)\\.png");

    /** Lower-cased place name to "lat,lon", from lines "name,lat,lon". */
    private final Map<String, String> places = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/places.csv");
    }

    /**
     * Starts a server on 127.0.0.1 at the port (0: a free one); its address tells the port.
     */
    public static HttpServer start(int port, String placesFile) throws IOException {
        MapServer maps = new MapServer();
        for (String line : Files.readAllLines(Paths.get(placesFile), StandardCharsets.UTF_8)) {
            int comma = line.indexOf(',');
            if (comma > 0) {
                maps.places.put(line.substring(0, comma).trim().toLowerCase(),
                    line.substring(comma + 1).trim());
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", maps::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher tile = TILE.matcher(path);
        // Any digits match, so tiles beyond a zoom level's 2^z columns and rows are drawn too,
        // where a real tile server has no such tile.
        if (tile.matches()) {
            reply(exchange, 200, "image/png",
                drawTile(tile.group(1) + "/" + tile.group(2) + "/" + tile.group(3)));
        } else if (path.equals("/maps/geo")) {
            reply(exchange, 200, "text/plain",
                geocode(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] drawTile(String label) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xcfe3c8));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, 255, 255);
        g.drawString(label, 8, 20);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * 200 with the place's position; 601 when q is missing or empty; 602 for a place not listed.
     */
    private String geocode(String rawQuery) throws IOException {
        String query = "";
        // Only q is read, and output and every other parameter are ignored, so the reply is always
        // this CSV line whatever format was asked for.
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            if (pair.startsWith("q=")) {
                query = URLDecoder.decode(pair.substring(2), "UTF-8").trim();
            }
        }
        if (query.isEmpty()) {
            return "601,0,0,0";
        }
        String position = places.get(query.toLowerCase());
        return position == null ? "602,0,0,0" : "200,4," + position;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
