/*
 * Draws a reel from three separate images (top, middle and bottom), each showing one frame taken
 * from a vertical strip of equal-height frames centered on centerX and centerY. Each paint method
 * clips to one frame and shifts the strip so the chosen frame sits inside the clip. It then
 * restores the caller's clip. A reel can also hold up to four linked reels by position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Reel
{
  public int centerX;
  public int centerY;
  private Image topImage;
  private Image middleImage;
  private Image bottomImage;
  private int topFrameCount;
  private int middleFrameCount;
  private int bottomFrameCount;
  private int topIndex;
  public int middleIndex; // Middle
  private int bottomIndex;
  public boolean visible = false;
  /**
   * Only positions 0 to 3 exist, so setChild and getChild throw for any other index.
   */
  private Reel[] children = new Reel[4];


  public Reel(int _x, int _y, Image _topImage, Image _middleImage, Image _bottomImage, int _topCount, int _middleCount, int _bottomCount, int _topIndex, int _middleIndex, int _bottomIndex)
  {
    this.centerX = _x;
    this.centerY = _y;
    this.topImage = _topImage;
    this.middleImage = _middleImage;
    this.bottomImage = _bottomImage;
    this.topFrameCount = _topCount;
    this.middleFrameCount = _middleCount;
    this.bottomFrameCount = _bottomCount;
    this.topIndex = _topIndex;
    this.middleIndex = _middleIndex;
    this.bottomIndex = _bottomIndex;
  }


  public final void setChild(int pos, Reel reel)
  {
    children[pos] = reel;
  }


  public final Reel getChild(int pos)
  {
    return this.children[pos];
  }


  public final int getTopWidth()
  {
    return this.topImage.getWidth();
  }


  public final int getTopHeight()
  {
    // The height of one frame is the strip height divided by the frame count, and a count of zero
    // throws ArithmeticException.
    return this.topImage.getHeight() / this.topFrameCount;
  }


  public final void paintTop(Graphics g)
  {
    // The caller's clip is saved here and restored after drawing, so later drawing is not limited
    // to this frame.
    int x1 = g.getClipX();
    int y1 = g.getClipY();
    int x2 = g.getClipWidth();
    int y2 = g.getClipHeight();

    int w = this.topImage.getWidth();
    int h = this.topImage.getHeight() / this.topFrameCount;
    // Moves the strip up by index frames so the chosen frame is centered, e.g. h 100, index 2 and
    // centerY 50 give -200, which places frame 2 at y 0 to 100, exactly inside the clip.
    int displayY = this.centerY - (h * this.topIndex) - (h/2);

    // Only the current frame of the vertical image strip is visible through the clip.
    g.setClip(this.centerX - (w/2), this.centerY - (h/2), w, h);
    g.drawImage(this.topImage, this.centerX, displayY, Graphics.TOP | Graphics.HCENTER);
    g.setClip(x1, y1, x2, y2);
  }


  public final void paintMiddle(Graphics g)
  {
    int x1 = g.getClipX();
    int y1 = g.getClipY();
    int x2 = g.getClipWidth();
    int y2 = g.getClipHeight();

    int w = this.middleImage.getWidth();
    int h = this.middleImage.getHeight() / this.middleFrameCount;
    // Uses the same frame selection as paintTop, with middleIndex, the only public frame index.
    int displayY = this.centerY - (h * this.middleIndex) - (h/2);

    g.setClip(this.centerX - (w/2), this.centerY - (h/2), w, h);
    g.drawImage(this.middleImage, this.centerX, displayY, Graphics.TOP | Graphics.HCENTER);
    g.setClip(x1, y1, x2, y2);
  }


  public final void paintBottom(Graphics g)
  {
    int x1 = g.getClipX();
    int y1 = g.getClipY();
    int x2 = g.getClipWidth();
    int y2 = g.getClipHeight();

    int w = this.bottomImage.getWidth();
    int h = this.bottomImage.getHeight() / this.bottomFrameCount;
    int displayY = this.centerY - (h  * bottomIndex) - (h/2);

    g.setClip(this.centerX - (w/2), this.centerY - (h/2), w, h);
    g.drawImage(this.bottomImage, this.centerX, displayY, Graphics.TOP | Graphics.HCENTER);
    g.setClip(x1, y1, x2, y2);
  }

}
