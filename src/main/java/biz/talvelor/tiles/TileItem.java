package biz.talvelor.tiles;

import javax.microedition.lcdui.Image;

/**
 * Holds the data of a single map tile.
 */
public final class TileItem
{

  private Image image;
  private int left;
  private int top;
  private int right;
  private int bottom;
  private String title;
  private int amount;
  private int count;

  // Construction / initialization
  public TileItem()
  {
    // A new item has no image, zero bounds, amount and count, and an empty title.
    this.image = null;
    this.left = 0;
    this.top = 0;
    this.right = 0;
    this.bottom = 0;
    this.title = "";
    this.amount = 0;
    this.count = 0;

  }

  public int getAmount() {
    return amount;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public Image getImage() {
    return image;
  }

  public void setImage(Image image) {
    this.image = image;
  }

  public int getLeft() {
    return left;
  }

  /**
   * Bounds are stored as given, with no check that right is not left of left or bottom above top.
   */
  public void setLeft(int left) {
    this.left = left;
  }

  public int getTop() {
    return top;
  }

  public void setTop(int top) {
    this.top = top;
  }

  public int getRight() {
    return right;
  }

  public void setRight(int right) {
    this.right = right;
  }

  public int getBottom() {
    return bottom;
  }

  public void setBottom(int bottom) {
    this.bottom = bottom;
  }
}
