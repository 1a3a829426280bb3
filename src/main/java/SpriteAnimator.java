/*
 * Moves a sprite over a set of Reel points and, while it follows a path of offsets around its
 * target, copies the backdrop image into the buffer at each position, so the backdrop shows
 * through wherever the sprite has passed. A non-negative pathIndex means a path is running; step
 * advances it, marks the target visible when the path ends and, in auto mode, picks another
 * unvisited point. Outside a path, handleKey and goToIndex only change the target, and step glides
 * the sprite there. While a path runs, a looping sound plays at a volume shared by all instances.
 * paintGradient and blendColor fill a two-tone vertical background.
 */
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public abstract class SpriteAnimator
{
  /**
   * Image the revealed areas build up in; draw paints it first and the sprite on top of it.
   */
  public Image buffer = null;
  public Image backdrop = null;
  /**
   * Reel points the sprite can visit; a point counts as visited once its visible flag is true.
   */
  public Vector points = new Vector();
  public DrawInfo ticket = null;
  public Reel target = null;
  public boolean visible = true;
  public Image spriteImage = null;
  public int posX = 0;

  public int posY = 0;
  public int targetX = 0;

  public int targetY = 0;

  /**
   * path[0] holds x offsets and path[1] y offsets from the target's centre; both rows must have
   * the same length.
   */
  private short[][] path = null;
  private int spriteSize;
  private int speed;
  /**
   * -1 means no path is running; isMoving relies on this value.
   */
  private int pathIndex = -1;
  private final Random random = new Random(System.currentTimeMillis());
  public int width;
  public int height;
  public boolean idle = true;

  private boolean autoMove = false;

  private Player music = null;
  private static int volume = 80;

  public SpriteAnimator(int width, int height, DrawInfo ticket) {
    this.width = width;
    this.height = height;
    this.ticket = ticket;
    // Sprite is hidden for default tickets, which handleKey also ignores.
    this.visible = (!ticket.isDefault);
  }

  public final void beginMove(Image sprite, Reel target)
  {
    if (isMoving()) {
      return;
    }
    this.spriteImage = sprite;
    setTarget(target);
    // Unlike a plain setTarget, the sprite jumps straight to the new target instead of gliding to
    // it.
    this.posX = this.targetX;
    this.posY = this.targetY;
  }

  public final void goToIndex(int index)
  {
    if ((index >= 0) && (index <= this.points.size() - 1))
      setTarget((Reel)this.points.elementAt(index));
  }

  private final void setTarget(Reel target)
  {
    if ((isMoving()) || (target == null)) {
      return;
    }
    this.target = target;
    // Resting spot sits right of and below the target's centre, by half its top width minus 5 and
    // by half its top height.
    this.targetX = 
      (target.centerX + 
      target.getTopWidth() / 2 - 5);
    this.targetY = 
      (target.centerY + 
      target.getTopHeight() / 2);
  }

  public final void setPath(short[][] path, int spriteSize, int speed)
  {
    this.path = path;
    this.spriteSize = spriteSize;
    this.speed = speed;
  }

  public final void addPoint(Reel reel) {
    this.points.addElement(reel);
  }

  public final void step()
  {
    if (isMoving()) {
      // A waypoint counts as reached only on an exact pixel match, which the snapping below
      // guarantees.
      if ((this.targetX == this.posX) && (this.targetY == this.posY)) {
        this.pathIndex += 1;
        // After the last offset the path stops; in auto mode a random unvisited point is chosen
        // and its path starts at once.
        if (this.pathIndex == this.path[0].length) {
          stopPath();
          this.target.visible = true;
          if ((this.autoMove) && (!allVisited())) {
            setTarget(pickUnvisited());
            startPath();
          }
        } else {
          this.targetX = 
            (this.target.centerX + 
            this.path[0][this.pathIndex]);
          this.targetY = 
            (this.target.centerY + 
            this.path[1][this.pathIndex]);
        }
      }
      // Called on every step of a running path, so each intermediate position is copied into the
      // buffer.
      drawAtPosition();
    }

    // Each step covers about 1/speed of the remaining distance, rounded up for positive gaps;
    // speed must not be 0. Example: a gap of 10 with speed 4 gives (10+3)/4 = 3.
    int dx = (this.targetX - this.posX + this.speed - 1) / this.speed;
    int dy = (this.targetY - this.posY + this.speed - 1) / this.speed;

    // When the division yields 0 but the sprite has not arrived, it snaps the rest of the way.
    // Example: a gap of -2 with speed 4 gives 1/4 = 0, so dx becomes -2.
    if ((dx == 0) && (this.posX != this.targetX)) {
      dx = this.targetX - this.posX;
    }
    if ((dy == 0) && (this.posY != this.targetY)) {
      dy = this.targetY - this.posY;
    }
    this.posX += dx;
    this.posY += dy;
  }

  private final void drawAtPosition() {
    Graphics g = this.buffer.getGraphics();
    // Copies the backdrop through two overlapping squares offset by one pixel, one shifted left
    // and one shifted up, so the trail is a little wider than the sprite.
    g.setClip(this.posX - 2, this.posY - 1, this.spriteSize, 
      this.spriteSize);
    g.drawImage(this.backdrop, 0, 0, 20);
    g.setClip(this.posX - 1, this.posY - 2, this.spriteSize, 
      this.spriteSize);
    g.drawImage(this.backdrop, 0, 0, 20);
  }

  public final boolean isMoving() {
    if (this.pathIndex != -1) {
      return true;
    }
    return false;
  }

  public final boolean allVisited()
  {
    Enumeration e = this.points.elements();
    while (e.hasMoreElements()) {
      Reel point = (Reel)e.nextElement();
      if (!point.visible)
        return false;
    }
    return true;
  }

  public final void startPath() {
    // A path starts only on a target that has not yet been revealed and only when no path is
    // running; the sprite snaps to the first waypoint.
    if ((this.target.visible) || (isMoving())) {
      return;
    }
    this.pathIndex = 0;

    this.targetX = (this.target.centerX + this.path[0][this.pathIndex]);
    this.targetY = (this.target.centerY + this.path[1][this.pathIndex]);
    this.posX = this.targetX;
    this.posY = this.targetY;
    this.idle = false;
    try
    {
      // The sound starts only when volume is above zero and no player exists yet; any media
      // failure is printed and the path continues silently.
      if ((volume > 0) && (this.music == null)) {
        this.music = 
          Manager.createPlayer(
          getClass().getResourceAsStream("/scratch.amr"), 
          "audio/amr");
        this.music.realize();
        this.music.prefetch();
        this.music.setLoopCount(-1);
        VolumeControl vol = 
          (VolumeControl)this.music.getControl("VolumeControl");
        volume = volume < 0 ? 80 : volume;
        vol.setLevel(volume);
        this.music.start();
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public final void stopPath() {
    // Clearing pathIndex first means isMoving is false even if closing the player fails.
    this.pathIndex = -1;
    if (this.music != null) {
      try {
        this.music.stop();
        this.music.close();
      } catch (MediaException e) {
        e.printStackTrace();
      }
    }
    this.music = null;
  }

  public final void draw(Graphics g) {
    drawBackdrop(g);
    paintSprite(g);
  }

  public final void drawBackdrop(Graphics g) {
    g.drawImage(this.buffer, 0, 0, 20);
  }

  public void paintSprite(Graphics g) {
    if (!this.visible)
      return;
    g.drawImage(this.spriteImage, this.posX, this.posY, 36);
  }

  public final void handleKey(int keyCode)
  {
    if ((this.ticket.isDefault) || (isMoving()))
      return;
    // Codes -3, -4, UP and DOWN select children 0 to 3 of the current target; fire starts the path
    // on it if it is still hidden.
    if (keyCode == -3) {
      setTarget(this.target.getChild(0));
    } else if (keyCode == -4) {
      setTarget(this.target.getChild(1));
    } else if (keyCode == KeyCodes.UP) {
      setTarget(this.target.getChild(2));
    } else if (keyCode == KeyCodes.DOWN) {
      setTarget(this.target.getChild(3));
    } else if ((keyCode == KeyCodes.FIRE) && (!this.target.visible)) {
      startPath();
    }
  }

  public final void paintGradient(Graphics g, int top, int bottom) {
    g.setColor(top);
    // Top half is solid; the bottom half blends from top to bottom one line at a time.
    g.fillRect(0, 0, this.width, this.height / 2);

    int rt = (top & 0xFF0000) >> 16;
    int gt = (top & 0xFF00) >> 8;
    int bt = (top & 0xFF) >> 0;
    int rb = (bottom & 0xFF0000) >> 16;
    int gb = (bottom & 0xFF00) >> 8;
    int bb = (bottom & 0xFF) >> 0;
    int y = this.height / 2;
    int h = this.height / 2;
    for (int yy = 0; yy < h; yy++) {
      g.setColor(blendColor(rt, gt, bt, rb, gb, bb, h, yy));
      g.drawLine(0, y + yy, this.width, y + yy);
    }
  }

  public final int blendColor(int r1, int g1, int b1, int r2, int g2, int b2, int h, int n)
  {
    // Blends in 8-bit fixed point. Example: r1 255, r2 0, h 100 and n 50 give (65280/100)*50 >> 8
    // = 127, so r = 128.
    int r = r1 - ((r1 - r2 << 8) / h * n >> 8);
    int g = g1 - ((g1 - g2 << 8) / h * n >> 8);
    int b = b1 - ((b1 - b2 << 8) / h * n >> 8);
    return r << 16 | g << 8 | b << 0;
  }

  private final Reel pickUnvisited() {
    if ((allVisited()) || (this.points.isEmpty())) {
      return null;
    }
    while (true)
    {
      // Remainder of a random int can be negative, so abs keeps the index within 0 to size-1;
      // draws repeat until an unvisited point comes up.
      int idx = Math.abs(this.random.nextInt() % this.points.size());
      Reel candidate = (Reel)this.points.elementAt(idx);
      if (!candidate.visible)
        return candidate;
    }
  }

  private final void markAllVisited() {
    if ((allVisited()) || (this.points.isEmpty())) {
      return;
    }
    for (int i = 0; i < this.points.size(); i++) {
      Reel point = (Reel)this.points.elementAt(i);
      point.visible = true;
    }
    // Sets idle back to true, which startPath had set to false.
    this.idle = true;
  }

  public final void finishPath(boolean stopNow) {
    // With true, every point is revealed at once and the whole backdrop is copied into the buffer;
    // with false, auto mode visits the remaining points one path after another.
    if (stopNow) {
      markAllVisited();
      this.buffer.getGraphics().drawImage(this.backdrop, 0, 0, 20);
    } else {
      this.autoMove = true;
      setTarget(pickUnvisited());
      startPath();
    }
  }

  public void onPathEnd()
  {
  }

  public final void setMute(boolean value) {
    // Static volume, so muting applies to every animator and to players started later; a running
    // player is adjusted at once.
    volume = value ? 0 : 80;
    if (this.music != null) {
      VolumeControl vol = 
        (VolumeControl)this.music.getControl("VolumeControl");
      vol.setLevel(volume);
    }
  }
}
