/*
 * Five square touch zones around a centre point turn a released tap into one KeyFlags direction or
 * fire. The zones are fire in the middle, then left, right, up and down. setX and setY rebuild the
 * zones around the stored centre, while placeZonesAt builds them at a given point without moving
 * the drawn buttons. draw paints all five buttons from one image strip and inserts this control at
 * the front of the canvas touchables on every call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TouchControls implements Touchable
{
  private Image[] images;
  private boolean active;
  private byte mode;
  private int x;
  private int y;
  public Vector zones;

  public final int getX()
  {
    return this.x;
  }

  public final void setX(int x) {
    this.x = x;
    rebuildZones();
  }

  public final int getY() {
    return this.y;
  }

  public final void setY(int y) {
    this.y = y;
    rebuildZones();
  }
	 public final void onPress(int x, int y) { } 
  public final boolean isActive()
  {
    return this.active;
  }

  /**
   * Deactivating moves the drawn centre off screen to (-100, -100); the zones are not rebuilt
   * here.
   */
  public final void setActive(boolean active) {
    if (!active)
    {
      this.x = -100;
      this.y = -100;
    }
    this.active = active;
  }
	 public final void onRelease(int x, int y) { handleClick(x, y); } 
	 public final void onDrag(int x, int y) {  } 

  /**
   * Ignored while inactive or after a drag. The first matching zone wins, in the order
   * rebuildZones adds them: 0 fire, 1 left, 2 right, 3 up, 4 down. A fire tap also deactivates the
   * control.
   */
  public final void handleClick(int x, int y)
  {
    if (!this.active) return;
    if (KeyFlags.touchDragged) {
      return;
    }

    for (int i = 0; i < this.zones.size(); ++i)
    {
      if (((Region)this.zones.elementAt(i)).contains(x, y))
      {
        switch (i)
        {
        case 0:
          KeyFlags.fire = true;
          this.active = false;
          return;
        case 1:
          KeyFlags.left = true;
          return;
        case 2:
          KeyFlags.right = true;
          return;
        case 3:
          KeyFlags.up = true;
          return;
        case 4:
          KeyFlags.down = true;
          return;
        }
        return;
      }
    }
  }

  /**
   * Mode 2 claims every point, mode 3 every point above the bottom bar, and mode 4 only points
   * inside a zone; mode 1 and any other mode claim none.
   */
  public final boolean containsPoint(int x, int y)
  {
    switch (this.mode)
    {
    case 2:
      return true;
    case 3:
      return y <= ScreenLayout.screenHeight - ScreenLayout.getBarHeight();
    case 4:
      for (int i = 0; i < this.zones.size(); ++i) {
        if (((Region)this.zones.elementAt(i)).contains(x, y)) return true;
      }
    case 1:
    }return false;
  }

  /**
   * Enabled controls get mode 2 and disabled ones mode 1. The zones stay empty until setX, setY or
   * placeZonesAt runs.
   */
  public TouchControls(boolean enabled)
  {
    this.images = new Image[1];

    this.active = false;

    new Point(-100, -100);

    this.x = -100; this.y = -100;

    this.zones = new Vector();

    loadImages();
    if (!enabled)
    {
      this.mode = 1;

      return;
    }

    this.mode = 2;
  }

  /**
   * Always sets mode 3.
   */
  public TouchControls(byte mode)
  {
    this.images = new Image[1];

    this.active = false;

    new Point(-100, -100);

    this.x = -100; this.y = -100;

    this.zones = new Vector();
    this.mode = 3;

    loadImages();
  }

  /**
   * Each zone is 60 by 60. The centre zone spans x-30 to x+30, and the others are moved 60 pixels
   * left, right, up or down; e.g. with centre (100, 200) the left zone spans x 10 to 70.
   */
  public final void rebuildZones()
  {
    this.zones.removeAllElements();

    this.zones.addElement(new Region(new Point(this.x - 30, this.y - 30), new Point(this.x - 30 + 60, this.y - 30 + 60)));

    this.zones.addElement(new Region(new Point(this.x - 90, this.y - 30), new Point(this.x - 90 + 60, this.y - 30 + 60)));

    this.zones.addElement(new Region(new Point(this.x + 30, this.y - 30), new Point(this.x + 30 + 60, this.y - 30 + 60)));

    this.zones.addElement(new Region(new Point(this.x - 30, this.y - 90), new Point(this.x - 30 + 60, this.y - 90 + 60)));

    this.zones.addElement(new Region(new Point(this.x - 30, this.y + 30), new Point(this.x - 30 + 60, this.y + 30 + 60)));
  }

  public final void placeZonesAt(int x, int y)
  {
    this.zones.removeAllElements();

    this.zones.addElement(new Region(new Point(x - 30, y - 30), new Point(x - 30 + 60, y - 30 + 60)));

    this.zones.addElement(new Region(new Point(x - 90, y - 30), new Point(x - 90 + 60, y - 30 + 60)));

    this.zones.addElement(new Region(new Point(x + 30, y - 30), new Point(x + 30 + 60, y - 30 + 60)));

    this.zones.addElement(new Region(new Point(x - 30, y - 90), new Point(x - 30 + 60, y - 90 + 60)));

    this.zones.addElement(new Region(new Point(x - 30, y + 30), new Point(x - 30 + 60, y + 30 + 60)));
  }

  private void loadImages()
  {
    this.images[0] = Main.Resources.images[76];
  }

  /**
   * Each 40-by-40 button is clipped in place, and the strip is shifted so the right frame shows.
   * The frames are the centre 0, left 1, right 2, up 3 and down 4, so the image is drawn 40 times
   * the frame number to the left of its clip.
   */
  public final void draw(Graphics g)
  {
    ClipStack.pushClip(g);

    g.setClip(this.x - 20, this.y - 20, 40, 40);
    g.drawImage(this.images[0], this.x - 20, this.y - 20, 0);

    g.setClip(this.x - 80, this.y - 20, 40, 40);
    g.drawImage(this.images[0], this.x - 120, this.y - 20, 0);

    g.setClip(this.x + 40, this.y - 20, 40, 40);
    g.drawImage(this.images[0], this.x - 40, this.y - 20, 0);

    g.setClip(this.x - 20, this.y - 80, 40, 40);
    g.drawImage(this.images[0], this.x - 140, this.y - 80, 0);

    g.setClip(this.x - 20, this.y + 40, 40, 40);
    g.drawImage(this.images[0], this.x - 180, this.y + 40, 0);

    ClipStack.popClip(g);

    Main.GameCanvas.touchables.insertElementAt(this, 0);
  }
}
