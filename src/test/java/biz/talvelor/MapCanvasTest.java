/*
 * Drives the map screen end to end on the emulated phone. The GPS position is set through system
 * properties, and tiles and geocoding come from a local MapServer that the app reaches as its HTTP
 * proxy. Each test waits on the canvas's private fields tileGrid, busy, position and markers, read
 * by reflection. All tests share one phone, one server and one TileCache for the class, so any
 * system property a test changes must be restored before it ends.
 */
package biz.talvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import biz.talvelor.tiles.TileItem;
import biz.talvelor.ui.PaymentForm;
import biz.talvelor.ui.SearchForm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import mapserver.MapServer;

public class MapCanvasTest {
    /**
     * Port 0 lets the server take a free port. Setting http.proxyHost and http.proxyPort to it
     * sends the app's HTTP requests to this server whatever host their URLs name.
     */
    @BeforeClass
    public static void startPhoneAndMapServer() throws Exception {
        Phone.start();
        int port = MapServer.start(0, "stubs/places.csv").getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** The zoom-14 slippy-map tile column and row under a position. */
    private static int[] tileUnder(double lat, double lon) {
        // At lat 0, lon 0: (0+180)/360*16384 = 8192, and tan 0 + 1/cos 0 = 1, whose log is 0, so
        // (1-0)/2*16384 = 8192. That is why a map with no fix is expected at 8192,8192; 16384 is
        // 2^14 tiles a side.
        double rad = Math.toRadians(lat);
        return new int[] {(int) Math.floor((lon + 180) / 360 * 16384),
            (int) Math.floor((1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * 16384)};
    }

    private static TileItem[][] grid(MapCanvas map) throws Exception {
        // Indexed [x][y] with x across; assertGridAround and the scrolling test rely on that
        // order.
        return (TileItem[][]) Phone.field(map, "tileGrid");
    }

    /** Waits until the map has all nine tiles and its busy animation has stopped. */
    private static void awaitTiles(MapCanvas map) throws Exception {
        // A null slot means a tile is still loading, and busy is read only once all nine are in.
        // Phone.waitFor fails the test after 15 seconds.
        Phone.waitFor(() -> {
            for (TileItem[] column : grid(map)) {
                for (TileItem tile : column) {
                    if (tile == null) {
                        return false;
                    }
                }
            }
            return !((Boolean) Phone.field(map, "busy")).booleanValue();
        });
    }

    private static MapCanvas navigate(String lat, String lon) throws Exception {
        if (lat == null) {
            // With both properties cleared, getLocation in the location package throws "No
            // position fix".
            System.clearProperty("location.latitude");
            System.clearProperty("location.longitude");
        } else {
            System.setProperty("location.latitude", lat);
            System.setProperty("location.longitude", lon);
        }
        // Picking the menu entry again waits for a screen other than the one showing, so each call
        // gets the map that this navigation opened.
        MapCanvas map = (MapCanvas) Phone.choose((List) Phone.firstScreen, "Navigate Current");
        awaitTiles(map);
        return map;
    }

    private static void assertGridAround(MapCanvas map, int column, int row) throws Exception {
        TileItem[][] grid = grid(map);
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                // For example, with the centre at 8192,8192, grid[0][0] must be 8191,8191 and
                // grid[2][2] must be 8193,8193. The 256-pixel width shows that the image came from
                // the server's tiles.
                assertEquals(column - 1 + x, grid[x][y].getColumn());
                assertEquals(row - 1 + y, grid[x][y].getRow());
                assertEquals(256, grid[x][y].getImage().getWidth());
            }
        }
    }

    @Test
    public void navigateLoadsTheTilesAroundTheGpsPosition() throws Exception {
        // The expected tile comes from the same zoom-14 formula, so this checks that the map
        // centres on the tile under the fix.
        int[] tile = tileUnder(-26.2041, 28.0473);
        assertGridAround(navigate("-26.2041", "28.0473"), tile[0], tile[1]);
        // No fix: the map is loaded at 0,0.
        assertGridAround(navigate(null, null), 8192, 8192);
        // A GPS that can't get within the 500 m asked for gives no provider, and no fix.
        System.setProperty("location.accuracy", "1000");
        try {
            assertGridAround(navigate("-26.2041", "28.0473"), 8192, 8192);
        } finally {
            // Cleared in finally so that a failed assertion can't leave later tests, which share
            // the JVM's properties, without a provider.
            System.clearProperty("location.accuracy");
        }
    }

    @Test
    public void scrollingRecentresOnTheNearestTileFromTheCache() throws Exception {
        MapCanvas map = navigate("-29.8587", "31.0218");
        int[] tile = tileUnder(-29.8587, 31.0218);
        TileItem centre = grid(map)[1][1];
        TileItem west = grid(map)[0][1];
        // 8 px a press: the west tile is as near to the centre as this one after half a screen.
        int presses = 0;
        // busy turns true once the canvas starts recentring, which ends the loop. The 40-press
        // bound allows screens up to 640 px wide, since (320+7)/8 = 40.
        while (!((Boolean) Phone.field(map, "busy")).booleanValue()) {
            assertTrue(presses < 40);
            map.keyPressed(map.getKeyCode(Canvas.RIGHT));
            presses++;
            map.serviceRepaints();
        }
        // presses = ceil(width/2 / 8). For example, a 240-px screen gives (120+7)/8 = 15.
        assertEquals((map.getWidth() / 2 + 7) / 8, presses);
        // Each RIGHT press lowers the longitude by 0.0006 degrees, so 15 presses give 31.0218 -
        // 0.009 = 31.0128.
        assertEquals(31.0218 - presses * 0.0006, ((double[]) Phone.field(map, "position"))[1], 1e-9);
        awaitTiles(map);
        assertGridAround(map, tile[0] - 1, tile[1]);
        // The new centre is one column west, and the old west and centre tiles move one slot east
        // as the same objects rather than being fetched again.
        assertSame(west, grid(map)[1][1]);
        assertSame(centre, grid(map)[2][1]);
    }

    @Test
    public void tilesAddedByLoaderThreadsAtOnceAreAllCached() throws Exception {
        // Four threads add 500 tiles each at the same time into the shared cache. Every column and
        // row must then be found, so no add may be lost when two of them overlap.
        Thread[] loaders = new Thread[4];
        for (int i = 0; i < loaders.length; i++) {
            // Columns -1 to -4 are on no map.
            int column = -1 - i;
            loaders[i] = new Thread(() -> {
                for (int row = 0; row < 500; row++) {
                    TileItem tile = new TileItem();
                    tile.setColumn(column);
                    tile.setRow(row);
                    TileCache.getInstance().add(tile);
                }
            });
            loaders[i].start();
        }
        for (Thread loader : loaders) {
            loader.join();
        }
        for (int row = 0; row < 500; row++) {
            for (int column = -1; column >= -loaders.length; column--) {
                assertEquals(row, TileCache.getInstance().find(column, row).getRow());
            }
        }
    }

    @Test
    public void fireOpensPaymentOfTheMarkerNearestTheCentre() throws Exception {
        MapCanvas map = navigate("-25.7479", "28.2293");
        XmlParser nearest = null;
        int best = Integer.MAX_VALUE;
        for (XmlParser marker : (XmlParser[]) Phone.field(map, "markers")) {
            int[] at = marker.getPosition();
            // Distance is Manhattan, in pixels from the screen centre. On a tie the first marker
            // is kept, and the canvas must choose the same one.
            int dist = Math.abs(at[0] - map.getWidth() / 2) + Math.abs(at[1] - map.getHeight() / 2);
            if (dist < best) {
                best = dist;
                nearest = marker;
            }
        }
        // FIRE must open a PaymentForm whose third item (index 2) names this marker's description.
        map.keyPressed(map.getKeyCode(Canvas.FIRE));
        Form form = (Form) Phone.next(map);
        assertTrue(form instanceof PaymentForm);
        String line = ((StringItem) form.get(2)).getText();
        assertTrue(line, line.startsWith("You selected to purchase " + nearest.getDescription()));
    }

    @Test
    public void searchOpensTheMapAtThePlaceOrShowsTheGeocoderError() throws Exception {
        SearchForm search = (SearchForm) Phone.choose((List) Phone.firstScreen, "Search for Location");
        TextField place = (TextField) search.get(0);

        // The server looks places up by their lower-cased name in stubs/places.csv, so "cape town"
        // must be listed there at -33.9249,18.4241.
        place.setString("cape town");
        Phone.press(search, "searchCommand");
        MapCanvas map = (MapCanvas) Phone.next(search);
        // Its tiles are in before the proxy is pointed elsewhere below.
        awaitTiles(map);
        double[] position = (double[]) Phone.field(map, "position");
        assertEquals(-33.9249, position[0], 1e-9);
        assertEquals(18.4241, position[1], 1e-9);

        place.setString("");
        // An empty q makes the server answer 601, which the app must show as "Missing query".
        Phone.press(search, "searchCommand");
        // The map is the current screen, so next waits for something other than it; each later
        // step passes the previous alert the same way.
        Alert missing = (Alert) Phone.next(map);
        assertEquals("Missing query", missing.getString());

        place.setString("Atlantis");
        // A place not in the list gets 602, shown as "Unknown address".
        Phone.press(search, "searchCommand");
        Alert unknown = (Alert) Phone.next(missing);
        assertEquals("Unknown address", unknown.getString());

        // The connection drops before the 20 bytes it declared have come.
        answerNextRequestWith("HTTP/1.0 200 OK\r\nContent-Length: 20\r\n\r\n200,4");
        // The body "200,4" is 5 of the 20 bytes declared, so the stream ends early and the app
        // must report "Network error".
        Phone.press(search, "searchCommand");
        Alert dropped = (Alert) Phone.next(unknown);
        assertEquals("Network error", dropped.getString());

        // A reply without a status code, such as an error page.
        answerNextRequestWith("HTTP/1.0 200 OK\r\nContent-Length: 13\r\n\r\n<html></html>");
        // 13 is exactly the length of "<html></html>", so the body arrives whole, and only its
        // lack of a status code leads to "Generic error".
        Phone.press(search, "searchCommand");
        assertEquals("Generic error", ((Alert) Phone.next(dropped)).getString());
    }

    /** Sends the next proxied request to a server that gives it this raw reply and closes. */
    private static void answerNextRequestWith(String reply) throws IOException {
        // Listens on loopback with a backlog of 1; port 0 takes a free port.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // setProperty returns the previous value, which is the map server's port, kept so it can
        // be put back.
        String mapServerPort = System.setProperty("http.proxyPort",
            String.valueOf(server.getLocalPort()));
        new Thread(() -> {
            try (ServerSocket once = server; Socket client = once.accept()) {
                // The map server's port is restored as soon as this one connection is accepted, so
                // only the next request comes here and later ones reach MapServer again.
                System.setProperty("http.proxyPort", mapServerPort);
                BufferedReader request = new BufferedReader(
                    new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
                // Reads header lines up to the blank line that ends them, so the reply goes out
                // only after the whole request head has been read.
                while (!request.readLine().isEmpty()) {
                }
                // Status line, headers and body are written as raw bytes, and closing the socket
                // at the end of the try cuts a short body off.
                client.getOutputStream().write(reply.getBytes("ISO-8859-1"));
            } catch (IOException e) {
                // This runs on the helper thread, so the exception doesn't reach JUnit directly;
                // the test then fails through its alert checks or waitFor's timeout.
                throw new UncheckedIOException(e);
            }
        }).start();
    }
}
