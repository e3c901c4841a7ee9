package biz.talvelor;

import biz.talvelor.tiles.TileItem;
import biz.talvelor.ui.SearchForm;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * This class loads required map tiles and geocodes queries
 *
 */
public final class MapLoader implements Runnable {
    /**
     * Nibble-to-hex lookup for percent-encoding; index 0-15 gives the uppercase digit.
     */
    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
    private TileItem[][] tiles = null;
    private String url = "";
    private MapCanvas canvas = null;
    // for geocoding
    private SearchForm listener = null;
    /**
     * Selects the branch run() takes; it must be set before the worker thread starts.
     */
    private boolean geocoding = false;

    /**
     * Sends search request to geocoder
     */
    public final void geocode(String query, SearchForm sform) {
        listener  = sform;
        // output=csv makes the reply a comma-separated line, which run() splits with splitCsv.
        url = new StringBuffer().append("http://maps.google.com/maps/geo?q=").
            append(MapLoader.urlEncode(query)).append("&output=csv").toString();
        // Set before the thread starts so run() takes the geocoding branch.
        geocoding = true;
        
        System.out.println("Got the url: "+url);
        (new Thread(this)).start();
    }
    /**
     * Sends request of required tiles to the tile loader
     */
    public final void loadTilesAt(int width, int height, double latitude, 
        double longitude, int zoom, String type, MapCanvas c) {
        geocoding = false;
        canvas = c;
        // The grid is indexed [x][y]; slot [1][1] holds the tile under the given position.
        TileItem[][] lTiles = new TileItem[3][3]; 

        // Calculate start X:Y
        int startX = (int)Math.floor((longitude + 180.0) / 360.0 * (1 << zoom));
        // ln(tan(lat) + sec(lat)) is computed by hand from the exponent
        // and a short series on the mantissa
        double mercator = Math.tan(Math.toRadians(latitude)) +
            1.0 / Math.cos(Math.toRadians(latitude));
        // ln(v) is split as exponent * ln 2 + ln(mantissa). For v = 3 the exponent is 1 and the
        // mantissa is 1.5. This holds for positive normal doubles; tan + sec is positive for
        // latitudes strictly between -90 and 90.
        long bits = Double.doubleToLongBits(mercator);
        // Bits 52-62 hold the biased exponent; 1023 is the IEEE 754 bias.
        long exponent = ((0x7ff0000000000000L & bits) >> 52) - 1023L;
        // The low 52 bits divided by 2^52 (4.503599627370496E15), plus the implicit leading 1,
        // give a mantissa in [1, 2).
        double mantissa = (0xfffffffffffffL & bits) / 4.503599627370496E15 + 1.0;
        double series = 0.0;
        // ln(m) = 2 * atanh(r) with r = (m-1)/(m+1). For m in [1, 2), r stays in [0, 1/3), so few
        // terms are needed.
        double ratio = (mantissa - 1.0) / (mantissa + 1.0);
        // k takes 1, 3 and 5, giving the series r + r^3/3 + r^5/5.
        for (int k = 1; k < 7; k += 2) {
            double power = ratio;
            for (int j = k; j > 1; j--) {
                power *= ratio;
            }
            series = series + power / k;
        }
        // Slippy-map row: (1 - ln(tan + sec)/pi) / 2 * 2^zoom. At lat 0 the series is 0, so at
        // zoom 14 the row is 0.5 * 16384 = 8192.
        int startY = (int)Math.floor((1.0 - (series * 2.0 + exponent * 0.6931471805599453) /
            Math.PI) / 2.0 * (1 << zoom));
        // request starting position
        String requrl = new StringBuffer("http://tile.openstreetmap.org/").
            append(zoom).toString();
        // Covers columns startX-1..startX+1 and rows startY-1..startY+1. At zoom 14 with startX =
        // startY = 8192, slot [0][0] is .../14/8191/8191.png.
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                lTiles[x][y] = new TileItem();
                lTiles[x][y].setUrl(new StringBuffer().append(requrl).
                    append("/").append(startX - 1 + x).append("/").
                    append(startY - 1 + y).append(".png").toString());
                // TileCache uses the column and row as its lookup key.
                lTiles[x][y].setColumn(startX - 1 + x);
                lTiles[x][y].setRow(startY - 1 + y);
            }
        }
        // The field is assigned only after every slot is filled; the thread started next reads it.
        tiles = lTiles;
        Thread t = new Thread(this);
        t.start();
    }
    /**
     * Sends a request of required tiles to the tile loader
     */
    public final void loadTileGrid(int column, int row, int zoom, MapCanvas c) 
        {
        // Cleared so run() takes the tile branch.
        geocoding = false;
        canvas = c;
        // The new 3x3 grid is centred on the given column and row, in the same zoom/x/y layout as
        // loadTilesAt.
        tiles = new TileItem[3][3]; 
        String requrl = new StringBuffer("http://tile.openstreetmap.org/").
            append(zoom).toString();
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                tiles[x][y] = new TileItem();
                tiles[x][y].setUrl(new StringBuffer().append(requrl).
                    append("/").append(column - 1 + x).append("/").
                    append(row - 1 + y).append(".png").toString());
                tiles[x][y].setColumn(column - 1 + x);
                tiles[x][y].setRow(row - 1 + y);
            }
        }
        // set the tiles
        // and graphicaly notify we have tilelist update
        Thread t = new Thread(this);
        t.start();
    }    
    /**
     * Percent-encodes the UTF-8 bytes of a string.
     *
     * @param s the <code>String</code> to convert
     * @return converted string value
     */
    private static String urlEncode(String s) {        
        StringBuffer sbuf = new StringBuffer();
        byte[] bytes = null;
        try {
            ByteArrayOutputStream barray = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(barray);
            // writeUTF emits a 2-byte length and then modified UTF-8. It allows at most 65535
            // encoded bytes.
            dos.writeUTF(s);
            bytes = barray.toByteArray();
        } catch (IOException e) {
        }
        // Characters in this set are copied as they are; every other byte is written as %XX.
        String unreserved =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.~";
        // Encode result, skipping the two length bytes written by writeUTF
        for (int i = 2; i < bytes.length; i++) {
            // Bytes are signed, so values from 0x80 up are negative and never match the set. The &
            // 0xf masks remove the sign extension, so byte 0xC3 becomes "%C3" and a space becomes
            // "%20".
            int c = bytes[i];
            if (unreserved.indexOf(c) >= 0) {
                sbuf.append((char) c);
            } else {
                sbuf.append('%').
                    append(hexDigits[(c >> 4) & 0xf]).
                    append(hexDigits[c & 0xf]);
            }
        }
        return sbuf.toString();
    }     
    /**
     * Fetches image from internet
     */
    private static byte[] fetchBytes(String url) throws IOException {
        // Make the connection (or fail).
        byte[] data;
        HttpConnection hc = (HttpConnection)Connector.open(url);
        try {
            hc.setRequestMethod(HttpConnection.GET);

            InputStream is = hc.openInputStream();
            try {

                // Read the response data.
                int length = (int)hc.getLength();
                if (length > 0) {
                    data = new byte[length];
                    // Read the data until the given length is reached.
                    int offset = 0;
                    // read may return fewer bytes than asked for, so it is repeated until the
                    // declared length is filled.
                    while (offset < length) {
                        int len = length - offset;
                        int read = is.read(data, offset, len);
                        if (read < 0) {
                            throw new IOException("Stream ended before " + length + " bytes");
                        }
                        offset += read;
                    }
                } else {
                    // Read the data using unknown length of input stream.
                    ByteArrayOutputStream baos =
                        new ByteArrayOutputStream();
                    byte[] chunk = new byte[512];

                    // Read data using the chunk-byte. If the end of the stream 
                    // is not reached, write the chunk to byte-array.
                    int read;
                    // read returns -1 at end of stream; 0-byte reads write nothing.
                    while ((read = is.read(chunk)) >= 0) {
                        baos.write(chunk, 0, read);
                    }
                    data = baos.toByteArray();
                }

            } finally {
                // The stream is closed before the connection, and each close sits in a finally, so
                // it runs when reading throws.
                is.close();
            }
        } finally {
            hc.close();
        }

        return data;
    }    
    /**
     * Parses csv string into array of strings - splitted by given delimiter
     */
    private static String[] splitCsv(String origin, int delim) {
        // so we have to parse incomming string
        Vector buffer = new Vector();
        int sindex = 0;
        int index = 0;
        // Empty fields are kept. "200,6,1.5,2.5" gives 4 elements, a string without the delimiter
        // gives 1, and a trailing delimiter gives a trailing "".
        while ((index = origin.indexOf(delim, sindex)) >= 0) {
            buffer.addElement(origin.substring(sindex, index));
            sindex = index + 1;
        }
        buffer.addElement(origin.substring(sindex));
        String[] str = new String[buffer.size()];
        buffer.copyInto(str);
        return str; 
    }

    /**
     * run() method of MapLoader class
     */    
    public final void run() {
        if (geocoding) {
            try {
                byte[] response = MapLoader.fetchBytes(url);
                // Re-checked after the fetch. If a tile load cleared the flag meanwhile, the
                // geocoder reply is dropped.
                if (geocoding) {
                    // Field 0 is the status, fields 2 and 3 are latitude and longitude; field 1 is
                    // not read.
                    String[] codes = MapLoader.splitCsv(new String(response), ',');
                    if (!codes[0].equals("200")) {
                        String msg;
                        int code = Integer.parseInt(codes[0]);
                        switch (code) {
                            case 400:
                                msg = "Bad request";
                                break;
                            case 500:
                                msg = "Server error";
                                break;
                            case 601:
                                msg = "Missing query";
                                break;
                            case 602:
                                msg = "Unknown address";
                                break;
                            case 603:
                                msg = "Unavailable address";
                                break;
                            case 604:
                                msg = "Unknown directions";
                                break;
                            case 620:
                                msg = "Too many queries";
                                break;
                            default:
                                msg = "Generic error";
                        }
                        // Returning here means showRoute is only reached on status "200".
                        listener.showError(msg);
                        return;
                    }
                    double[] result = new double[2]; // lat, lon
                    result[0] = Double.parseDouble(codes[2]);
                    result[1] = Double.parseDouble(codes[3]);
                    listener.showRoute(result);
                }
            } catch (IOException e) {
                e.printStackTrace();
                listener.showError("Network error");
            } catch (NumberFormatException e) {
                listener.showError("Generic error");
            }
        } else {
            // loads tiles to canvas
            System.out.println("Starting mapping thread");
    		try {
                // Middle of the screen                
                // Try in Cash            
                TileItem t;
                // The centre tile is fetched first so it appears before its neighbours.
                t = TileCache.getInstance().find(tiles[1][1].getColumn(),
                    tiles[1][1].getRow());
                    if (t == null) {
                    // and get from web if null
                    System.out.println("WEB Loading 1:1");
                    byte[] tmp = fetchBytes(tiles[1][1].getUrl());
                    tiles[1][1].setImage(Image.createImage(tmp, 0, tmp.length));
                    // The grid slot is recorded; paint re-centres whenever the nearest tile's
                    // slot is not 1:1.
                    tiles[1][1].setGridX(1);
                    tiles[1][1].setGridY(1);
                    // Put to cache
                    TileCache.getInstance().add(tiles[1][1]);
                } else {
                    System.out.println("Found cashed 1:1");
                    // The cached object replaces the new item. Its slot is overwritten because it
                    // may have been stored while at another slot.
                    tiles[1][1] = t;
                    tiles[1][1].setGridX(1);
                    tiles[1][1].setGridY(1);
                }
                // pass it to the front
                canvas.setTile(tiles[1][1], 1, 1);
                // and load these around                
                for (int y = 0; y < 3; y++) {
                    for (int x = 0; x < 3; x++) {
                        // Try in Cash            
                        t = TileCache.getInstance().find(tiles[x][y].getColumn(),
                            tiles[x][y].getRow());
                        if (t == null) {
                            // and get from web if null
                            System.out.println("Web Loading "+tiles[x][y].getColumn()
                                +":"+tiles[x][y].getRow());
                            byte[] tmp = fetchBytes(tiles[x][y].getUrl());
                            tiles[x][y].setImage(Image.createImage(tmp, 0, tmp.length));
                            tiles[x][y].setGridX(x);
                            tiles[x][y].setGridY(y);
                            // Put to cache
                            TileCache.getInstance().add(tiles[x][y]);
                        } else {
                            System.out.println("Found cashed "+tiles[x][y].getColumn()
                                +":"+tiles[x][y].getRow());
                            tiles[x][y] = t;
                            tiles[x][y].setGridX(x);
                            tiles[x][y].setGridY(y);
                        }
                        // pass it to canvas
                        canvas.setTile(tiles[x][y], x, y);
                    }
                }
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        	// Reached after success or after an IOException, because the catch does not rethrow.
        	canvas.stopAnimation();
        }
    }
}
