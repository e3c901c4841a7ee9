package biz.talvelor;

import biz.core.events.CacheEvent;
import biz.talvelor.tiles.TileItem;

/**
 * This class is for in memory caching of already informations about tiles
 *
 */
public final class TileCache  {
    /**
     * Eager singleton shared by every loader thread.
     */
    private static final TileCache instance = new TileCache(); 
    private TileItem[] tiles;
    /**
     * Constructor. It is private as we wish a singleton
     */
    private TileCache() {
        // Starts empty. Each add copies the whole array to grow it by one, and entries are never
        // removed.
        tiles = new TileItem[0];
    }
    public static TileCache getInstance() {
        return TileCache.instance;
    }
    /**
     * Does nothing.
     */
    public final void onEvent(CacheEvent value) {
    }
    /**
     * Adds a new tile to cache
     */
    public final synchronized void add(TileItem tile) {
        System.out.println("Cash Tile "+tile.getColumn()+":"+tile.getRow());
        TileItem[] oldTiles = tiles;
        tiles = new TileItem[oldTiles.length + 1];
        for (int i = 0; i < oldTiles.length; i++) {
            tiles[i] = oldTiles[i];
        }
        // Duplicates are not checked for; find returns the earliest match.
        tiles[oldTiles.length]= tile;
    }
    /**
     * Finds tile in cache
     */
    public final synchronized TileItem find(int x, int y) {
        // Linear search on column and row only; null means no hit.
        TileItem result = null;
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i].getColumn() == x && tiles[i].getRow() == y) {
                result = tiles[i];
                break;
            }
        }
        return result;
        // returns null in no hit
    }
}
