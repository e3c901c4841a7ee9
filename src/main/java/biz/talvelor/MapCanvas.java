package biz.talvelor;

import biz.talvelor.tiles.TileItem;
import biz.talvelor.ui.MainMenu;
import biz.talvelor.ui.PaymentForm;

import java.io.IOException;
import java.util.Date;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * This class is the main Canvas class for outdoor map canvas
 *
 */
public final class MapCanvas extends Canvas implements CommandListener {
    /**
     * Four vehicle markers drawn over the map in screen coordinates.
     */
    private XmlParser[] markers = new XmlParser[4];
    private Command exitCommand;
    private Command backCommand;
    private Display display = null;
    private Midlet midlet;
    /**
     * Indexed [x][y] with the centre tile at [1][1]; null slots are skipped when painting.
     */
    private TileItem[][] tileGrid = new TileItem[3][3];
    private double[] position;
    /**
     * One loader serves every request; each load call starts a new worker thread.
     */
    private MapLoader loader= new MapLoader();
    // map zoom level
    private int zoom = 14;
    /**
     * Screen position of the centre tile's top-left corner. Slot x is drawn at originX - w + w*x,
     * so with w = 256 and origin 0 the slots sit at -256, 0 and 256.
     */
    private int originX = 0;
    private int originY = 0;
    private TileItem nearestTile = null;
    // animation related fields
    private boolean busy = false;
    /**
     * Read once at construction; the busy animation is positioned with these values, not the live
     * size.
     */
    private int width = this.getWidth(); // holds the whole screen width
    private int height = this.getHeight(); // holds the whole screen height
    private int busyImageWidth = 0; // whole width of animation images
    private int busyImageHeight = 0; // the height of animation images
    private Image busyImage = null; // The sequence of animation images
    private Timer timer = null;
    private AnimationTask animationTask = null;
    private int frame = 0; // the current frames of animation
    /**
     * busy.png is a horizontal strip of 12 frames. A 360-pixel-wide strip gives 30-pixel frames.
     */
    private int frameCount = 12; // the count of animation frames
    private int frameWidth = 0; // the calculated width of single animation frame
    private int frameHeight = 0; // the calculated height of animation frame
    
    /**
     * Constructor
     *
     */
    public MapCanvas(double[] coords, Midlet midlet) {
        exitCommand = new Command("Exit", Command.EXIT, 1);
        backCommand = new Command("Back", Command.OK, 1);
        try {
            busyImage = Image.createImage("/busy.png");
            busyImageWidth = busyImage.getWidth();
            busyImageHeight = busyImage.getHeight();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // We will simulate vehicles which are WITHIN THE MAP 
        // have 16 types and are randomly placed based on phone time        
        Random randomGen = new Random();
        // Seeded from the clock so marker types and places differ per start.
        randomGen.setSeed(new Date().getTime());
        for (int i = 0; i < 4; i++) {
            XmlParser mapicon = new XmlParser();
            // Icon type is in 0..15.
            mapicon.setIconType(randomGen.nextInt(16));
            Image icon = mapicon.getIcon();
            // The bounds subtract the icon size so each marker lies fully on screen.
            mapicon.randomizePosition(this.getWidth()-icon.getWidth(),
                this.getHeight()-icon.getHeight(), randomGen);
            markers[i] = mapicon;
        }        
        System.out.println("Created the map!" + this.toString());
        this.midlet = midlet;
        // creates this=canvas
        display = Display.getDisplay(midlet);
        this.addCommand(backCommand);
        this.addCommand(exitCommand);
        this.setCommandListener(this);  
        // everything is created and hidden until we have position
        if (coords != null) {
            position = coords;
            loadMap();
        }
    }

    /**
     * Starts the busy animation and loads the map tiles for the current position
     */    
    private void loadMap() {
        // Animation starts before the load; the loader's run() calls stopAnimation when it
        // finishes.
        this.startAnimation();
        loader.loadTilesAt(this.getWidth(), this.getHeight(), 
            position[0], position[1], this.zoom, "png32", this);
    }
    /**
     * Sets next tile when it is loaded
     */
    public final void setTile(TileItem tile, int x, int y) {
        // Called from the loader thread; repaint only schedules a paint.
        tileGrid[x][y] = tile;
        this.repaint();        
    }
    
    /**
     * Canvas paint method
     */
    protected final void paint(Graphics g) {
        // Only tiles whose Manhattan distance to the screen centre is below width + height can
        // become nearest.
        int dist = this.getWidth() + this.getHeight();
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                if (tileGrid[x][y] != null) {
                    int mapW = tileGrid[x][y].getImage().getWidth();
                    int mapH = tileGrid[x][y].getImage().getHeight();
                    g.drawImage(tileGrid[x][y].getImage(), originX - mapW +
                        mapW * x, originY - mapH + mapH * y, 0);
                    // The drawn top-left is stored so re-centring can move the origin onto this
                    // tile.
                    tileGrid[x][y].setScreenX(originX - mapW + mapW * x);
                    tileGrid[x][y].setScreenY(originY - mapH + mapH * y);
                    // calculate distance to screen centre
                    int a1 = tileGrid[x][y].getScreenX() + tileGrid[x][y]. getImage().getWidth() / 2;
                    int a2 = this.getWidth() / 2;
                    int a = 0;
                    // a = |tile centre x - screen centre x| done by cases; a1 = -40 with a2 = 120
                    // gives 160.
                    if (a1 < a2) {
                        a = a2 - a1;
                    } else {
                        a = a1 - a2;
                    }
                    int b1 = tileGrid[x][y].getScreenY() + tileGrid[x][y].getImage().getHeight() / 2;
                    int b2 = this.getHeight() / 2;
                    int b = 0;
                    if (b1 < b2) {
                        b = b2 - b1;
                    } else {
                        b = b1 - b2;
                    }
                    int dtemp = a + b;
                    if (dtemp < dist) {
                        dist = dtemp;
                        nearestTile = tileGrid[x][y];
                    }
                }
            }
        }
        // very dumb centering algoritm
        // basically it checks if it holds needed tile and if not gets it
        // and centres the map on it
        if (nearestTile != null && !busy && (nearestTile.getGridX() != 1 || 
            nearestTile.getGridY() != 1)) {
            // Re-centres when the nearest tile is not in slot 1:1 and no load is running. The
            // origin jumps to that tile's drawn position and a new grid around its column and row
            // is requested. The busy flag set by startAnimation keeps later paints from starting a
            // second load.
            originX = nearestTile.getScreenX();
            originY = nearestTile.getScreenY();
            // The old grid is dropped so stale tiles are not drawn relative to the new origin.
            tileGrid = new TileItem[3][3];
            this.startAnimation();
            System.out.println("Going to retrieve new centre "+
                nearestTile.getGridX()+":"+nearestTile.getGridY());
            loader.loadTileGrid(nearestTile.getColumn(), nearestTile.
                getRow(), zoom, this);
        }
        
        if (tileGrid != null) {
            // put markers of nearby vehicles
            for (int i = 0; i < markers.length; i++) {
                g.drawImage(markers[i].getIcon(), markers[i].getPosition()[0], 
                    markers[i].getPosition()[1], 0);
            }
        }
                
        if (busy) {
            // The clip limits drawing to one frame, centred on the stored screen size.
            int busyImageX = width / 2 - busyImageWidth / frameCount / 2;
            int busyImageY = height / 2 - busyImageHeight / 2;
            frameWidth = busyImageWidth / frameCount;
            frameHeight = busyImageHeight;
            g.setClip(busyImageX, busyImageY, frameWidth, frameHeight);
            // Source x = frameWidth * frame picks the frame.
            g.drawRegion(busyImage, frameWidth * frame, 0, frameWidth, 
                frameHeight, Sprite.TRANS_NONE, busyImageX, busyImageY,
                Graphics.TOP | Graphics.LEFT);
        }
    }
    /**
     * Catches keypress and does fundamentals according to it
     */
    protected final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        // Keys are ignored while busy, so origin and position stay fixed during a load.
        if (!busy) {
            // do nothing while busy
            switch (action) {
                case Canvas.UP:
                    // Each press shifts the stored position by 0.0006 degrees and scrolls 8
                    // pixels. The position is used only when loadMap runs again.
                    position[0] = position[0] - 0.0006d;
                    scrollBy(0, -8);
                    break;
                case Canvas.DOWN:
                    position[0] = position[0] + 0.0006d;
                    scrollBy(0, 8);
                    break;
                case Canvas.LEFT:
                    position[1] = position[1] + 0.0006d;
                    scrollBy(-8, 0);
                    break;
                case Canvas.RIGHT:
                    position[1] = position[1] - 0.0006d;
                    scrollBy(8, 0);
                    break;
                case Canvas.FIRE: // "OK" is FIRE
                    // navigate to nearest available marker
                    int x = this.getWidth() / 2;
                    int y = this.getHeight() / 2;
                    // Nearest marker by Manhattan distance from screen centre; on a tie the
                    // earlier marker wins because of the strict <.
                    int dist = this.getWidth() + this.getHeight();
                    XmlParser which = null;
                    for (int i = 0; i < markers.length; i++) {                        
                        int[] pos = markers[i].getPosition();
                        int a = pos[0] - x;
                        int b = pos[1] - y;
                        // get absolute values
                        if (a < 0) {
                            a = -a;
                        }
                        if (b < 0) {
                            b = -b;
                        }
                        if (a + b < dist) {
                            dist = a + b;
                            which = markers[i];
                        }
                    }
                    PaymentForm form = new PaymentForm(which.getDescription(), which.getIcon(), 
                    	which.getTicketCount(), this.midlet);
                    display.setCurrent(form);
                    break;
            }
            this.repaint();
        }
    }
    /**
     * Does the translation of screen origin.
     */
    private void scrollBy(int x, int y) {
        // The position array is changed in place and then set back on the marker.
        for (int i = 0; i < markers.length; i++) {
            int[] temp = markers[i].getPosition();
            temp[0] = temp[0] + x;
            temp[1] = temp[1] + y;
            markers[i].setPosition(temp);
        }
        originX = originX + x;
        originY = originY + y;
    }
    /**
     * Sets the position where maps are loaded
     */
    public final void setPosition(double[] coords) {
        // The array is kept, not copied; key presses later modify it directly.
        position = coords;
        loadMap();
    }
    /**
     * Starts fetching the location in a separate thread
     */
    public final void startLoading() {
        LocationFetcher fetcher = new LocationFetcher(this);
        (new Thread(fetcher)).start();        
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            MainMenu mainMenu = new MainMenu("Main Menu", Choice.IMPLICIT, this.midlet);            
            display.setCurrent(mainMenu);
        }
        if (c == exitCommand) {
            this.midlet.notifyDestroyed();
        }
    }
    /**
     * Starts animation
     */
    private void startAnimation() {
        busy = true;
        // Every call makes a new Timer that fires immediately and then every 200 ms.
        timer = new Timer();
        animationTask = new AnimationTask(this);
        timer.schedule(animationTask, 0, 200);
        System.out.println("Scheduled the timer ");
    }
    /**
     * Stops animation
     */
    public final void stopAnimation() {
        // Cleared first so paint stops drawing the frame and can re-centre again.
        busy = false;
        if (animationTask != null) {
                animationTask.cancel();
                animationTask = null;
                System.out.println("Cancelled animate " + busy);
            }
        if (timer != null) {
        	timer.cancel();
        	timer = null;
        	System.out.println("Cancelled timer " + busy);
        }
        this.repaint();
    }
    /**
     * Animates the frame and tell its time to animation task
     */
    public final void advanceFrame() {
        // Repaints only the frame rectangle, at the same place paint draws it; frame cycles 0..11.
        int busyImageX = width / 2 - busyImageWidth / frameCount / 2;
        int busyImageY = height / 2 - busyImageHeight / 2;
        frame = frame + 1;
        if (frame == frameCount) {
            frame = 0;
        }
        this.repaint(busyImageX, busyImageY, busyImageWidth / frameCount, busyImageHeight); 
    }
}
