/*
 * Button showing its label wrapped to width in font 1 and vertically centred in the preferred
 * height. Whenever measure returns false, the content height falls back to one font line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends Button
{
  public TextItem(String label, Main.Command2 cmd)
  {
    this.label = label;
    this.padding = 1;
    this.command = cmd;

    if (!measure()) {
      this.contentHeight = TextPainter.getFontHeight();
    }
    this.height = 0;
    this.selectable = true;
  }

  public final void paint(Graphics g, int left, int top, int anchor)
  {
    if (this.label != null) {
      int dLeft = ScreenLayout.alignX(left, getPreferredWidth(), anchor);
      int dTop = ScreenLayout.alignY(top, getPreferredHeight(), anchor) + (getPreferredHeight() - TextPainter.getTextHeight(this.label, this.width, 0)) / 2;

      TextPainter.setFont(1);
      TextPainter.drawText(this.label, dLeft, dTop, this.width, this.contentHeight, 0, anchor);
    }
  }

  /**
   * The new label is measured again so that the content height matches the new text.
   */
  public final void setLabel(String label)
  {
    this.label = label;
    if (!measure()) this.contentHeight = TextPainter.getFontHeight();
  }
}
