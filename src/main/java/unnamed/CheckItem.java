/*
 * A selectable check box form item that draws image 3 every time and image 2 centred over it when
 * checked, with the label wrapped to the right of both. Width and height come from layout or
 * setSize, using the label's single-line width in font 1, capped at ScreenLayout.wideTextWidth.
 * Activating the item flips checked and passes the navigator the command id that setValues stored
 * for the new state. Both ids are -1 until setValues is called.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class CheckItem extends Item
{
  /**
   * Flipped by activate and read by paint to decide whether image 2 is drawn over image 3.
   */
  public boolean checked;

  /**
   * Id sent to the navigator when activate turns the box on; -1 until setValues runs.
   */
  private int checkedCommand;

  /**
   * Id sent to the navigator when activate turns the box off; -1 until setValues runs.
   */
  private int uncheckedCommand;

  /**
   * Only widens width, never narrows it, to fit image 3, the padding and the one-line label,
   * capped at wideTextWidth. Height is set only while it is still negative: the taller of image 2
   * and the label wrapped to the remaining width, plus one pixel.
   */
  private void layout()
  {
    int w = -1;
    if (this.label != null) w = Main.Resources.images[3].getWidth() + ScreenLayout.padding + TextPainter.stringWidth(1, this.label);

    // A negative w means there is no label, so the cap is used. For example, a 300 px label with
    // wideTextWidth 200 becomes 200.
    if ((w > ScreenLayout.wideTextWidth) || (w < 0)) w = ScreenLayout.wideTextWidth;

    if (this.width < w) this.width = w;

    if (this.height < 0) {
      this.height = (Math.max(Main.Resources.images[2].getHeight(), TextPainter.getTextHeight(this.label, this.width - Main.Resources.images[2].getWidth() - ScreenLayout.padding, 0)) + 1);
    }
    this.type = 3;
    this.selectable = true;
  }

  /**
   * Unlike layout, this first overwrites width and then raises it to the capped label width. A
   * negative height asks for the computed height; any other value is kept as given.
   */
  public final void setSize(int width, int height)
  {
    this.width = width;

    int w = width;
    if (this.label != null) w = Main.Resources.images[3].getWidth() + ScreenLayout.padding + TextPainter.stringWidth(1, this.label);

    if ((w > ScreenLayout.wideTextWidth) || (w < 0)) w = ScreenLayout.wideTextWidth;

    if (this.width < w) this.width = w;

    this.height = (height < 0 ? 
      Math.max(Main.Resources.images[2].getHeight(), TextPainter.getTextHeight(this.label, this.width - Main.Resources.images[2].getWidth() - ScreenLayout.padding, 0)) + 1 : height);
  }

  public CheckItem() {
    this.checked = false;







    this.checkedCommand = -1;

    this.uncheckedCommand = -1;
    new Main.Command2(-1);
    layout();
  }

  public CheckItem(String label) {
    this.checked = false;







    this.checkedCommand = -1;

    this.uncheckedCommand = -1;
    new Main.Command2(-1);
    this.label = label;
    layout();
  }

  public CheckItem(String label, int width) {
    this.checked = false;







    this.checkedCommand = -1;

    this.uncheckedCommand = -1;
    new Main.Command2(-1);
    this.label = label;

    // A positive width is stored before layout so that layout can only widen it.
    if (width > 0) {
      this.width = width;
    }
    layout();
  }

  public final void update()
  {
  }

  /**
   * Does nothing unless selectable. Flipping before perform means ticking sends checkedCommand and
   * unticking sends uncheckedCommand.
   */
  public final void activate()
  {
    if (this.selectable) {
      this.focused = true;
      this.checked = (!this.checked);

      Main.GameCanvas.getInstance().navigator.perform(this.checked ? this.checkedCommand : this.uncheckedCommand);
    }
  }

  public final void paint(Graphics graphics, int left, int top, int anchor)
  {
    // Aligns the box against the anchor using width and preferred height; image 3 is vertically
    // centred at the left edge.
    int xPos = ScreenLayout.alignX(left, this.width, anchor);
    int yPos = ScreenLayout.alignY(top, getPreferredHeight(), anchor);
    try {
      graphics.setColor(16777215);
      graphics.drawImage(Main.Resources.images[3], xPos, yPos + getPreferredHeight() / 2, Graphics.VCENTER | Graphics.LEFT);

      if (this.checked) {
        graphics.drawImage(Main.Resources.images[2], xPos + Main.Resources.images[2].getWidth() / 2, yPos + getPreferredHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
      }

      xPos += Main.Resources.images[3].getWidth() + ScreenLayout.padding;
      if (this.label != null) {
        TextPainter.setFont(1);

        // The label is drawn from the top when its wrapped height equals the preferred height, and
        // is otherwise centred. For example, a preferred height of 30 and text 20 high put the
        // label at yPos + 5.
        TextPainter.drawText(
          this.label, 
          xPos, 
          getPreferredHeight() == TextPainter.getTextHeight(this.label, this.width - Main.Resources.images[2].getWidth() - ScreenLayout.padding, 0) ? yPos : yPos + (getPreferredHeight() - TextPainter.getTextHeight(this.label, this.width - Main.Resources.images[2].getWidth() - ScreenLayout.padding, 0)) / 2, 
          this.width - Main.Resources.images[3].getWidth() - ScreenLayout.padding, 
          this.height, 0, anchor);
      }
    }
    catch (Exception e)
    {
      new StringBuffer().append("=>\t CCheck.paint: ").append(e).toString();
    }
  }

  /**
   * Reads the label from key 1 of the table and sets height to the taller of image 3 and the
   * wrapped text. The height is never negative, so layout leaves it alone and only widens width.
   */
  public final void readFrom(Hashtable content)
  {
    this.label = TableCodec.getString(content, 1);
    this.height = Math.max(Main.Resources.images[3].getHeight(), TextPainter.getTextHeight(this.label, this.width - Main.Resources.images[3].getWidth() - ScreenLayout.padding, 0));

    layout();
  }

  public final void setValues(int checkedId, int uncheckedId)
  {
    this.checkedCommand = checkedId;
    this.uncheckedCommand = uncheckedId;
  }

  /**
   * Returns the width already set by layout or setSize.
   */
  public final int getTotalWidth()
  {
    int w = Main.Resources.images[3].getWidth();
    if (this.label != null) w = TextPainter.stringWidth(1, this.label);

    return this.width;
  }
}
