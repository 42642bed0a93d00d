/*
 * Horizontal tab bar that draws labels inside viewWidth, slides a highlight under the selected tab
 * and scrolls when the tabs are wider than the view. labels, extras and ids are parallel vectors
 * that every add, insert and remove changes together. run is called each frame: it keeps the state
 * machine on the selected tab's id and applies left and right keys. It then either animates the
 * highlight and scrolls it into view, for keys, or follows the kinetic scroller, for touch. In
 * touch mode onPress records the tab hit, onRelease selects it when released on the same tab, and
 * onDrag pushes the scroller.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TabStrip
  implements Drawable,
  Touchable,
  Runnable
{
  /**
   * Index i of labels, extras and ids always describes the same tab.
   */
  private Vector labels;
  private Vector extras;
  /**
   * Shifted by insert and remove so it keeps pointing at the same tab where that tab still exists.
   */
  private int selectedIndex;
  private Vector ids;
  private int originX;
  private int originY;
  /**
   * Animated position and width of the highlight in strip coordinates, before scrollOffset is
   * subtracted.
   */
  private SmoothScroller highlight;
  private int viewWidth;
  /**
   * Pixels the strip is shifted left; every tab and highlight x is reduced by it when painting and
   * hit testing.
   */
  private int scrollOffset;
  /**
   * Kinetic scroller for touch mode, bounded by the overflow totalWidth - viewWidth, or 0 when the
   * tabs fit.
   */
  private Smoother scroller;
  private boolean dragging;
  /**
   * Last pointer x, so each drag pushes by the distance moved since the previous event.
   */
  private int pressX;
  private Timer timer;
  /**
   * Tab under the latest press, or -1; a release on that same tab selects it.
   */
  private int pendingIndex;
  private int delayMillis;
  /**
   * Set once a RefreshTask is scheduled so that each stop schedules only one; cleared by
   * clampScroll and onPress.
   */
  private boolean settleScheduled;

  /**
   * labelArray and idArray are read in step, so idArray must be at least as long as labelArray.
   */
  public TabStrip(int originX, int unusedY, int viewWidth, String[] labelArray, Integer[] idArray)
  {
    this.labels = new Vector();
    this.extras = new Vector();

    this.selectedIndex = 0;

    this.ids = new Vector();

    this.highlight = new SmoothScroller();

    this.viewWidth = 0;


    this.dragging = false;

    this.pendingIndex = -1;

    this.delayMillis = 2000;

    this.originX = originX;
    this.originY = 0;
    this.viewWidth = viewWidth;

    for (int i = 0; i < labelArray.length; i++) {
      this.labels.addElement(labelArray[i]);
      this.extras.addElement(null);
      this.ids.addElement(idArray[i]);
    }

    initState();
  }

  /**
   * Jumps the highlight to position 0 with width 20, replaces the scroller with a new one and
   * creates the timer only the first time. addTab calls this too, so adding a tab resets the
   * highlight and scroll bounds.
   */
  private void initState()
  {
    this.highlight.jumpTo(0, 20);

    this.scroller = new Smoother(0, 90, 0);
    if (this.timer == null) this.timer = new Timer();
  }

  public TabStrip()
  {
    this.labels = new Vector();
    this.extras = new Vector();

    this.selectedIndex = 0;

    this.ids = new Vector();

    this.highlight = new SmoothScroller();

    this.viewWidth = 0;


    this.dragging = false;

    this.pendingIndex = -1;

    this.delayMillis = 2000;

    this.originX = 0;
    this.originY = 0;

    initState();
  }

  /**
   * After the append the scroll bound becomes the overflow. For example, tabs totalling 300 px in
   * a 240 px view allow scrolling over 0..60; tabs narrower than the view allow none.
   */
  public final void addTab(String label, Image image, Integer id)
  {
    this.labels.addElement(label);
    this.extras.addElement(null);
    this.ids.addElement(id);

    initState();
    this.scroller.setMaxBound(
      totalWidth() < this.viewWidth ?
      0 : totalWidth() - this.viewWidth);
  }

  /**
   * Returns false and changes nothing for an out-of-range index. The bound is recomputed because
   * the new label can change the total width.
   */
  public final boolean setTab(int index, String label, Image image, Integer id)
  {
    if ((index < 0) || (index >= this.labels.size()))
      return false;
    this.labels.setElementAt(label, index);
    this.extras.setElementAt(null, index);
    this.ids.setElementAt(id, index);
    this.scroller.setMaxBound(
      totalWidth() < this.viewWidth ?
      0 : totalWidth() - this.viewWidth);
    return true;
  }

  /**
   * Only an index before an existing tab is accepted, so this never appends. A selection at or
   * after the index moves up one to stay on the same tab.
   */
  public final boolean insertTab(int index, String label, Image image, Integer id, boolean selected)
  {
    if ((index < 0) || (index >= this.labels.size()))
      return false;
    this.labels.insertElementAt(label, index);
    this.extras.insertElementAt(null, index);
    this.ids.insertElementAt(id, index);

    if (this.selectedIndex >= index) this.selectedIndex += 1;
    this.scroller.setMaxBound(
      totalWidth() < this.viewWidth ?
      0 : totalWidth() - this.viewWidth);
    return true;
  }

  /**
   * The selection moves down when an earlier tab goes, or when it sat on the last tab and that tab
   * was removed. With 3 tabs and selection 2, removing tab 2 leaves selection 1; removing the only
   * tab leaves 0 on an empty strip.
   */
  public final boolean removeTab(int index)
  {
    if ((index < 0) || (index >= this.labels.size()))
      return false;
    this.labels.removeElementAt(index);
    this.extras.removeElementAt(index);
    this.ids.removeElementAt(index);

    if ((this.selectedIndex > index) || ((this.selectedIndex > 0) && (this.selectedIndex == this.labels.size()))) this.selectedIndex -= 1;
    this.scroller.setMaxBound(
      totalWidth() < this.viewWidth ?
      0 : totalWidth() - this.viewWidth);
    return true;
  }

  /**
   * Removes only the first tab whose label equals the argument, adjusting the selection as
   * removeTab does; returns false when none matches.
   */
  public final boolean removeTabByLabel(String label)
  {
    for (int i = 0; i < this.labels.size(); i++) {
      if (((String)this.labels.elementAt(i)).equals(label)) {
        this.labels.removeElementAt(i);
        this.extras.removeElementAt(i);
        this.ids.removeElementAt(i);
        if ((this.selectedIndex > i) || ((this.selectedIndex > 0) && (this.selectedIndex == this.labels.size()))) this.selectedIndex -= 1;
        this.scroller.setMaxBound(
          totalWidth() < this.viewWidth ?
          0 : totalWidth() - this.viewWidth);
        return true;
      }
    }
    return false;
  }

  /**
   * selectedIndex is left unchanged. getSelectedId, offsetOfSelected and tabWidth all check the
   * range before using it.
   */
  public final void clearTabs()
  {
    this.labels.removeAllElements();
    this.extras.removeAllElements();
    this.ids.removeAllElements();
    this.scroller.setMaxBound(
      totalWidth() < this.viewWidth ? 
      0 : totalWidth() - this.viewWidth);
  }

  /**
   * When the state machine's current id differs from the selected tab's id, its top state is
   * replaced with that id. Left and right move one tab and stop at the ends; both flags are
   * cleared so a press is handled only once.
   */
  public final void run()
  {
    if (Main.GameCanvas.getInstance().stateMachine.getCurrentId() != getSelectedId()) {
      Main.GameCanvas.getInstance().stateMachine.popState();
      Main.GameCanvas.getInstance().stateMachine.pushState(getSelectedId());
    }
    if (KeyFlags.left) {
      KeyFlags.right = (KeyFlags.left = false);
      if (this.selectedIndex > 0)
        this.selectedIndex -= 1;
    }
    if (KeyFlags.right) {
      KeyFlags.right = (KeyFlags.left = false);
      if (this.selectedIndex < this.labels.size() - 1)
        this.selectedIndex += 1;
    }
    if (this.selectedIndex >= 0)
    {
      // Keys animate the highlight toward the selected tab; in touch mode it jumps there.
      if (!Main.GameCanvas.pointerActive)
        this.highlight.moveTo(offsetOfSelected(), tabWidth(this.selectedIndex));
      else {
        this.highlight.jumpTo(offsetOfSelected(), tabWidth(this.selectedIndex));
      }

    }

    if (!Main.GameCanvas.pointerActive)
    {
      // Scrolls just enough to show the highlight: its right edge is aligned when it passes the
      // view and the highlight fits, otherwise its left edge when that is off the left. Position
      // 200, width 60, offset 0 and view 240 give an offset of 20.
      if ((this.highlight.getCurrentPos() + this.highlight.getCurrentExtra() - this.scrollOffset > this.viewWidth) && (this.highlight.getCurrentExtra() < this.viewWidth))
      {
        this.scrollOffset = (this.highlight.getCurrentPos() + this.highlight.getCurrentExtra() - this.viewWidth);
      }
      else if (this.highlight.getCurrentPos() - this.scrollOffset < 0) {
        this.scrollOffset = this.highlight.getCurrentPos();
      }
    } else {
      // touch mode: follow the kinetic scroller and commit a pending tap later
      this.scroller.step();
      this.scrollOffset = this.scroller.getPosition();

      // Once the scroller stops with a valid pending tap and nothing yet scheduled, a RefreshTask
      // is scheduled after delayMillis.
      if ((!this.scroller.isMoving()) && (this.pendingIndex >= 0) && (this.pendingIndex < this.labels.size()) && (!this.settleScheduled)) {
        this.timer.schedule(new RefreshTask(this), this.delayMillis);
        this.settleScheduled = true;
      }
    }
  }

  /**
   * Draws the background and top line, then the highlight and all labels when there are two or
   * more tabs, or only the single label at originX. Each paint also adds the strip to the canvas
   * touch targets.
   */
  public final void paint(Graphics graphics) {
    try {
      ScreenLayout.drawTopBackground(graphics);
      ScreenLayout.drawTopLine(graphics, 0);
      if (this.labels.size() > 1)
      {
        // highlight behind the selected tab, tiled from the three-part image
        if ((this.selectedIndex >= 0) && (this.selectedIndex < this.labels.size()) && (this.labels.elementAt(this.selectedIndex) != null) && (!this.labels.elementAt(this.selectedIndex).equals("")))
        {
          // Image 23 is used as three equal slices: the left slice at the highlight start, the
          // middle slice repeated and clipped on its last step, and the right slice ending at the
          // highlight's right edge.
          int imgWidth = ScreenLayout.images[23].getWidth();
          int headerHeight = ScreenLayout.getTitleBarHeight();
          ClipStack.pushClip(graphics);
          int yPos = this.originY;
          int xPos = this.originX + this.highlight.getCurrentPos() - this.scrollOffset;
          graphics.setClip(xPos, yPos + 1, imgWidth / 3, headerHeight);
          graphics.drawImage(ScreenLayout.images[23], xPos, yPos + 1, Graphics.TOP | Graphics.LEFT);

          // A 30 px image (10 px slices) and a 55 px highlight give the left slice at 0..10,
          // middles at 10, 20 and 30, a fourth middle clipped to 40..45, and the right slice at
          // 45..55.
          for (int x = xPos + imgWidth / 3; x < xPos + this.highlight.getCurrentExtra() - imgWidth / 3; x += imgWidth / 3)
          {
            if (xPos + this.highlight.getCurrentExtra() - imgWidth / 3 - x > imgWidth / 3)
              graphics.setClip(x, yPos + 1, imgWidth / 3, headerHeight);
            else {
              graphics.setClip(x, yPos + 1, xPos + this.highlight.getCurrentExtra() - imgWidth / 3 - x, headerHeight);
            }

            graphics.drawImage(ScreenLayout.images[23], x - imgWidth / 3, yPos + 1, 0);
          }

          graphics.setClip(xPos + this.highlight.getCurrentExtra() - imgWidth / 3, yPos + 1, imgWidth / 3, headerHeight);

          graphics.drawImage(ScreenLayout.images[23], xPos + this.highlight.getCurrentExtra(), yPos + 1, Graphics.TOP | Graphics.RIGHT);

          graphics.setClip(0, yPos + 1, ScreenLayout.screenWidth, ScreenLayout.screenHeight);

          // When the title bar is taller than the image, the band below the image is filled with a
          // solid colour across the highlight width.
          if (headerHeight > ScreenLayout.images[23].getHeight()) {
            graphics.setColor(14637056);
            graphics.fillRect(xPos, yPos + 1 + ScreenLayout.images[23].getHeight(), this.highlight.getCurrentExtra(), headerHeight - ScreenLayout.images[23].getHeight() - 1);
          }

          ClipStack.popClip(graphics);
        }
        // Labels start one slice in from the scrolled origin.
        int pos = this.originX - this.scrollOffset + ScreenLayout.images[23].getWidth() / 3;
        ClipStack.pushClip(graphics);
        int width;
        int i; for (i = 0; i < this.labels.size(); i++) {
          width = tabWidth(i);
          // A tab starting left of originX but within one viewWidth of it shows the left half of
          // image 40 just before originX as a left arrow.
          if ((pos < this.originX) && (pos + this.viewWidth >= this.originX))
          {
            if (i >= 0) {
              int arrowWidth = ScreenLayout.images[40].getWidth();
              graphics.setClip(this.originX - arrowWidth / 2 - 2, this.originY + ScreenLayout.getTitleBarHeight() / 2 - arrowWidth / 2, arrowWidth / 2 + 1, arrowWidth);

              graphics.drawImage(ScreenLayout.images[40], this.originX - arrowWidth / 2 - 2, this.originY + ScreenLayout.getTitleBarHeight() / 2 - arrowWidth / 2, 0);
            }
          }

          // the label is drawn three times, clipped to the parts inside, before and after the highlight
          if (pos + width >= this.originX) {
            // Three passes: font 1 inside the highlight, then font 0 left of it, then font 0 right
            // of it, each clip also intersected with the view rectangle.
            graphics.setClip(this.originX - this.scrollOffset + this.highlight.getCurrentPos(), this.originY, this.highlight.getCurrentExtra(), ScreenLayout.getTitleBarHeight());
            graphics.clipRect(this.originX, this.originY, this.viewWidth, ScreenLayout.getTitleBarHeight());

            TextPainter.setFont(1);

            TextPainter.drawString((String)this.labels.elementAt(i), pos, this.originY + (ScreenLayout.getTitleBarHeight() - TextPainter.getFontHeight()) / 2, 0);

            graphics.setClip(this.originX, this.originY, this.highlight.getCurrentPos() - this.scrollOffset, ScreenLayout.getTitleBarHeight());

            graphics.clipRect(this.originX, this.originY, this.viewWidth, ScreenLayout.getTitleBarHeight());

            TextPainter.setFont(0);

            TextPainter.drawString((String)this.labels.elementAt(i), pos, this.originY + (ScreenLayout.getTitleBarHeight() - TextPainter.getFontHeight()) / 2, 0);

            graphics.setClip(this.originX - this.scrollOffset + this.highlight.getCurrentPos() + this.highlight.getCurrentExtra(), this.originY, ScreenLayout.screenWidth - (this.originX - this.scrollOffset + this.highlight.getCurrentPos() + this.highlight.getCurrentExtra()), ScreenLayout.getTitleBarHeight());

            graphics.clipRect(this.originX, this.originY, this.viewWidth, ScreenLayout.getTitleBarHeight());

            TextPainter.drawString((String)this.labels.elementAt(i), pos, this.originY + (ScreenLayout.getTitleBarHeight() - TextPainter.getFontHeight()) / 2, 0);
          }

          pos += width;
          // The loop stops at the first tab reaching the view's right edge. The right half of
          // image 40 marks more content when tabs remain or this tab is cut by more than half its
          // width.
          if (pos >= this.originX + this.viewWidth) {
            if ((i < this.labels.size() - 1) || (pos - (this.originX + this.viewWidth) > width / 2))
            {
              int arrowWidth = ScreenLayout.images[40].getWidth();
              graphics.setClip(this.originX + this.viewWidth + 1, this.originY + ScreenLayout.getTitleBarHeight() / 2 - arrowWidth / 2, arrowWidth / 2 + 1, arrowWidth);

              graphics.drawImage(ScreenLayout.images[40], this.originX + this.viewWidth + 1 - arrowWidth / 2, this.originY + ScreenLayout.getTitleBarHeight() / 2 - arrowWidth / 2, 0);
            }

            break;
          }
        }

        ClipStack.popClip(graphics);
      } else if (this.labels.size() > 0)
      {
        TextPainter.setFont(0);
        TextPainter.drawString((String)this.labels.elementAt(0), this.originX, this.originY + ScreenLayout.getTitleBarHeight() / 2 - TextPainter.getFontHeight() / 2, 0);
      }
    }
    catch (Exception e)
    {
      new StringBuffer().append("=>\t drawTabs: ").append(e).toString();
    }
    Main.GameCanvas.touchables.addElement(this);
  }

  /**
   * Two image slices, or 4 px when image 23 is absent, plus tabWidthAdjust plus the label width.
   * The label is measured in font 1 for the selected tab and font 0 otherwise, and the result is 0
   * out of range. A 30 px image, adjust 2 and a 40 px label give 62.
   */
  private int tabWidth(int index)
  {
    if ((index < 0) || (index >= this.labels.size())) {
      return 0;
    }
    int result = 0;
    result += (
      ScreenLayout.images[23] != null ? 
      2 * ScreenLayout.images[23].getWidth() / 3 : 4) + ScreenLayout.tabWidthAdjust;

    result += 
      index == this.selectedIndex ? 
      TextPainter.stringWidth(1, (String)
      this.labels.elementAt(index)) : TextPainter.stringWidth(0, (String)
      this.labels.elementAt(index));

    return result;
  }

  /**
   * Changes when the selection moves, because the selected tab is measured in a different font.
   */
  private int totalWidth() {
    int sum = 0;
    for (int i = 0; i < this.labels.size(); i++) sum += tabWidth(i);
    return sum;
  }

  public final void setViewWidth(int width)
  {
    // The no-argument constructor leaves viewWidth 0; this stores the real width and recomputes
    // the scroll bound.
    this.viewWidth = width;
    this.scroller.setMaxBound(
      totalWidth() < this.viewWidth ? 
      0 : totalWidth() - this.viewWidth);
  }

  /**
   * Left edge of the selected tab in strip coordinates, the sum of the widths before it; 0 when
   * the selection is out of range.
   */
  private int offsetOfSelected() {
    int offset = 0;
    if ((this.selectedIndex >= 0) && (this.selectedIndex < this.labels.size())) {
      for (int i = 0; i < this.selectedIndex; i++) offset += tabWidth(i);
  }
    return offset;
  }

  /**
   * Ignores out-of-range indices. In touch mode the highlight jumps to the tab, the offset is
   * adjusted against the screen width, and clampScroll hands the scroller its goal. In key mode,
   * run animates the highlight on the next frame.
   */
  public final void selectTab(int index) {
    if ((index >= 0) && (index < this.labels.size())) {
      this.selectedIndex = index;

      if (Main.GameCanvas.pointerActive) {
        this.highlight.jumpTo(offsetOfSelected(), tabWidth(this.selectedIndex));

        int offset = 0;
        for (int i = 0; i < this.selectedIndex; i++) offset += tabWidth(i);
        if (this.highlight.getCurrentPos() - this.scrollOffset < 0)
          this.scrollOffset = offset;
        if (this.highlight.getCurrentPos() + this.highlight.getCurrentExtra() - this.scrollOffset > ScreenLayout.screenWidth)
        {
          this.scrollOffset = (offset + tabWidth(this.selectedIndex) - ScreenLayout.screenWidth);
        }

        clampScroll();
      }
    }
  }

  public final int getSelectedIndex() {
    return this.selectedIndex;
  }

  public final int getSelectedId() {
    if ((this.selectedIndex >= 0) && (this.selectedIndex < this.labels.size())) {
      return ((Integer)this.ids.elementAt(this.selectedIndex)).intValue();
    }
    return -1;
  }

  public final boolean containsLabel(String label) {
    return this.labels.contains(label);
  }

  /**
   * Sets the smallest change of scrollOffset that shows the whole highlight, and the scroller
   * settles there. A highlight at 200..260 in a 240 px view at offset 0 gives a goal of 20.
   * settleScheduled is always cleared; the pending tap is cleared only when the selection is in
   * range.
   */
  public final void clampScroll() {
    this.settleScheduled = false;
    if ((this.selectedIndex >= 0) && (this.selectedIndex < this.labels.size())) {
      int goalPos = this.scrollOffset;
      if (this.highlight.getCurrentPos() - this.scrollOffset < 0)
        goalPos = this.highlight.getCurrentPos();
      if (this.highlight.getCurrentPos() + this.highlight.getCurrentExtra() - this.scrollOffset > this.viewWidth)
      {
        goalPos = this.highlight.getCurrentPos() + this.highlight.getCurrentExtra() - this.viewWidth;
      }
      this.scroller.settleAt(goalPos);
      this.pendingIndex = -1;
    }
  }

  /**
   * The hit area spans the full screen width and the title bar height below originY, with both y
   * edges excluded.
   */
  public final boolean containsPoint(int x, int y) {
    return (x >= 0) && (x <= ScreenLayout.screenWidth) && (y > this.originY) && (y < this.originY + ScreenLayout.getTitleBarHeight());
  }

  /**
   * Scheduled tasks are dropped by cancelling and replacing the timer, since a cancelled Timer
   * cannot schedule again. A still-moving scroller is locked so the press stops it, and the tab
   * under x, with its left edge excluded and right edge included, becomes pendingIndex.
   */
  public final void onPress(int x, int y)
  {
    new StringBuffer().append("Pressed on tabs: X = ").append(x).append(" Y = ").append(y).toString();
    this.pressX = x;
    this.dragging = true;
    try {
      this.timer.cancel();
      this.timer = new Timer();
      this.settleScheduled = false;
    }
    catch (Exception e)
    {
    }
    if (this.scroller.isMoving()) this.scroller.setLocked(true);

    int xOffset = this.originX - this.scrollOffset;
    for (int i = 0; i < this.labels.size(); i++) {
      int width = tabWidth(i);
      if ((x > xOffset) && (x <= xOffset + width)) {
        new StringBuffer().append("tabIndex = ").append(i).append(" selContent = ").append(((Integer)this.ids.elementAt(i)).toString()).toString();

        this.pendingIndex = i;

        break;
      }
      xOffset += width;
    }
  }

  /**
   * Selects the tab under x only when it is the pressed tab and the scroller is not locked. A
   * drag, or a press that stopped a moving scroller, therefore leaves the selection unchanged; the
   * lock is released at the end.
   */
  public final void onRelease(int x, int y)
  {
    this.dragging = false;
    int xOffset = this.originX - this.scrollOffset;
    for (int i = 0; i < this.labels.size(); i++) {
      int width = tabWidth(i);
      if ((!this.scroller.isLocked()) && (x > xOffset) && (x <= xOffset + width))
      {
        if (i == this.pendingIndex) this.selectedIndex = i;

        this.pendingIndex = -1;

        break;
      }
      xOffset += width;
    }

    if (this.scroller.isLocked()) this.scroller.setLocked(false);
  }

  /**
   * Pushes pressX - x, so a drag from 100 to 80 pushes 20. The first drag also locks the scroller,
   * which makes onRelease ignore the tap.
   */
  public final void onDrag(int x, int y)
  {
    if (!this.dragging) return;

    if (this.scroller.isLocked()) {
      this.scroller.push(this.pressX - x);
      this.pressX = x;
    } else {
      this.scroller.setLocked(true);
      this.scroller.push(this.pressX - x);
      this.pressX = x;
    }
  }
}
