/*
 * Carries one map tile's state as plain mutable fields: its image, its slot in the map's tile
 * grid, its tile column and row, its url and its screen position. No setter checks or derives
 * anything, so the caller keeps the fields consistent with one another. The tests look tiles up by
 * column and row and expect a loaded tile's image to be 256 pixels wide.
 */
package biz.talvelor.tiles;

import javax.microedition.lcdui.Image;

/**
 * Holds the data of a single map tile.
 */
public final class TileItem
{

  private Image image;
  private int gridX;
  private int gridY;
  /**
   * In MapCanvasTest, column and row are zoom-14 tile indices, and the map's grid slot [x][y] must
   * hold column-1+x, row-1+y around the centre tile.
   */
  private int column;
  private int row;
  private String url;
  private int screenX;
  private int screenY;

  // Construction / initialization
  public TileItem()
  {
    // A new item has no image, zero grid slot, column, row and screen position, and an empty url.
    this.image = null;
    this.gridX = 0;
    this.gridY = 0;
    this.column = 0;
    this.row = 0;
    this.url = "";
    this.screenX = 0;
    this.screenY = 0;

  }

  public int getScreenX() {
    return screenX;
  }

  public void setScreenX(int screenX) {
    this.screenX = screenX;
  }

  public int getScreenY() {
    return screenY;
  }

  public void setScreenY(int screenY) {
    this.screenY = screenY;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public Image getImage() {
    return image;
  }

  public void setImage(Image image) {
    this.image = image;
  }

  public int getGridX() {
    return gridX;
  }

  public void setGridX(int gridX) {
    this.gridX = gridX;
  }

  public int getGridY() {
    return gridY;
  }

  public void setGridY(int gridY) {
    this.gridY = gridY;
  }

  public int getColumn() {
    return column;
  }

  public void setColumn(int column) {
    this.column = column;
  }

  public int getRow() {
    return row;
  }

  public void setRow(int row) {
    this.row = row;
  }
}
