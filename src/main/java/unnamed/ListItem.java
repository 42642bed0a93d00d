/*
 * Drop-down choice item whose closed box shows the selected string. Activating it enters editing,
 * where update moves the selection with up and down, wrapping at both ends, and fire or the right
 * soft key closes it. While editing, paint lists every entry below the box and highlights the
 * selected one. Strings come from key 1 of a table via readFrom.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class ListItem extends Item
{
  private String[] items;
  /**
   * Index into items, or -1 when nothing is chosen. readFrom resets it to -1 when items is null or
   * too short for it.
   */
  private int selectedIndex;

  public ListItem()
  {
    this.items = null;

    this.selectedIndex = -1;

    // A negative size falls back to textWidth and a 20 px row height.
    if (this.width < 0)
      this.width = ScreenLayout.textWidth;
    if (this.height < 0) {
      this.height = 20;
    }
    this.type = 6;
  }

  /**
   * Each handled key flag is cleared so that one press moves exactly one step. With three items,
   * down from 2 wraps to 0 and up from 0 wraps to 2; from -1, down gives 0.
   */
  public final void update() {
    try {
      if (this.editing) {
        if (KeyFlags.down) {
          KeyFlags.down = false;
          this.selectedIndex += 1;
          if (this.selectedIndex >= this.items.length) this.selectedIndex = 0;
        }
        if (KeyFlags.up) {
          KeyFlags.up = false;
          this.selectedIndex -= 1;
          if (this.selectedIndex < 0) this.selectedIndex = (this.items.length - 1);
        }
        // Both flags are cleared so the closing press is not handled again elsewhere.
        if ((KeyFlags.rightSoftKey) || (KeyFlags.fire)) {
          KeyFlags.rightSoftKey = false;
          KeyFlags.fire = false;
          this.editing = false;
        }
      }

    }
    catch (Exception e)
    {
      new StringBuffer().append("=>\t CList.run: ").append(e).toString();
    }
  }

  public final void activate()
  {
    if (this.selectable)
      this.editing = true;
  }

  public final void paint(Graphics graphics, int left, int top, int anchor)
  {
    try { int y = top;
      graphics.setColor(16777215);

      if (this.label != null) {
        TextPainter.setFont(1);

        TextPainter.drawString(this.label, left, top, 0);

        // A label sits above the box, which then starts one font height lower.
        y = top + TextPainter.getFontHeight();
      }

      ScreenLayout.drawPanel(graphics, left, y, this.width, this.height, 0);

      if (this.selectedIndex >= 0) {
        TextPainter.setFont(1);

        TextPainter.drawString(this.items[this.selectedIndex], left + 2, y, 0);
      }

      // expanded: every entry below the box, the current one highlighted
      if (this.editing) {
        // Rows are one box height tall and stack downward. The selected row gets a different fill
        // and font 0; the others use font 1.
        y += this.height;
        for (int i = 0; i < this.items.length; i++) {
          graphics.setColor(i == this.selectedIndex ? 11175936 : 2236962);

          graphics.fillRect(left, y, this.width, this.height - 1);
          TextPainter.setFont(i == this.selectedIndex ? 0 : 1);

          TextPainter.drawString(this.items[i], left + 2, y + (this.height - TextPainter.getFontHeight()) / 2, 0);

          y += this.height;
        }
      }
    }
    catch (Exception e)
    {
      new StringBuffer().append("=>\t CFormItem.paint, type = ").append(this.type).append(" : ").append(e).toString();
    }
  }

  public final void readFrom(Hashtable content)
  {
    this.items = TableCodec.getStrings(content, 1);
    if ((this.items == null) || (this.selectedIndex >= this.items.length)) this.selectedIndex = -1;
    // Here the width fallback is wideTextWidth, while the constructor and setSize fall back to
    // textWidth.
    if (this.width < 0) this.width = ScreenLayout.wideTextWidth;
    if (this.height < 0) this.height = 20;
  }

  public final void setSize(int width, int height)
  {
    this.width = width;
    if (this.width < 0) this.width = ScreenLayout.textWidth;
    this.height = height;
    if (this.height < 0) this.height = 20; 
  }
}
