/*
 * A single-line text entry row drawn on the panel image, images[8], whose text scrolls as a
 * marquee while highlighted and which opens an input form when activated. The total width and
 * textAreaWidth differ by two thirds of the panel image width, and setText resizes the field to
 * fit its text within the textWidth and wideTextWidth bounds. update advances scrollX each tick,
 * and paint draws the text twice, one text width plus marqueeGap apart, so the scrolling loops;
 * password fields show asterisks, and the label is shown while the text is empty.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class TextFieldItem extends Item {
    public String text;
    public int textWidth;
    int textAreaWidth = 0;
    public int allowedSymbolFlags = 64;
    public int constraints = 0;
    public int maxSize = -1;
    protected int scrollX = 0;
    int innerPadding;

    public void initialize() {
        // An unset innerPadding, which is 0, becomes 2, and any other value becomes
        // ScreenLayout.padding, so a second call (as readFrom makes) switches to the screen
        // padding.
        this.innerPadding = this.innerPadding == 0 ? 2 : ScreenLayout.padding;
        this.spacing = 2;
        if (this.width < 0) {
            this.setWidth(ScreenLayout.textWidth);
        }
        // The row height always follows the panel image height.
        this.height = Main.Resources.images[8].getHeight();
        this.type = 1;
        this.selectable = true;
    }

    /**
     * newHeight is not read; only the width changes, with a negative width falling back to
     * textWidth.
     */
    public final void setSize(int newWidth, int newHeight) {
        if (this.innerPadding != 2) {
            this.innerPadding = ScreenLayout.padding;
        }
        this.width = newWidth;
        if (this.width < 0) {
            this.setWidth(ScreenLayout.textWidth);
        }
    }

    public TextFieldItem() {
        this.initialize();
    }

    public TextFieldItem(String label, String text, int allowedSymbolFlags, int constraints, int width, int padding) {
        this.label = label;
        this.text = text;
        this.allowedSymbolFlags = allowedSymbolFlags;
        this.constraints = constraints;
        this.setWidth(width);
        this.padding = padding;
        this.textWidth = TextPainter.stringWidth(text);
        this.initialize();
    }

    public TextFieldItem(String label, String text, int allowedSymbolFlags, int constraints, int width, int maxSize,
            int padding) {
        this.label = label;
        this.text = text;
        this.allowedSymbolFlags = allowedSymbolFlags;
        this.constraints = constraints;
        this.maxSize = maxSize;
        this.padding = padding;
        this.textWidth = TextPainter.stringWidth(text);
        this.initialize();
    }

    public void setWidth(int newWidth) {
        this.width = newWidth;
        // Multiplies before dividing; e.g. an image width of 30 gives 20, so a width of 100 leaves
        // a text area of 80.
        this.textAreaWidth = newWidth - 2 * Main.Resources.images[8].getWidth() / 3;
    }

    /**
     * Clamps the total width to between ScreenLayout.textWidth and wideTextWidth; when clamped,
     * setWidth recomputes textAreaWidth from the width, so it can end up differing from the
     * argument.
     */
    public final void setTextAreaWidth(int width) {
        this.textAreaWidth = width;
        this.width = this.textAreaWidth + 2 * Main.Resources.images[8].getWidth() / 3;
        if (this.width > ScreenLayout.wideTextWidth) {
            this.setWidth(ScreenLayout.wideTextWidth);
        }

        if (this.width < ScreenLayout.textWidth) {
            this.setWidth(ScreenLayout.textWidth);
        }

    }

    public final void update() {
        if (this.highlighted) {
            // Scrolls only while highlighted and only when the text is wider than its area, moving
            // by spacing (2) per call.
            if (this.textWidth > this.textAreaWidth) {
                this.scrollX += this.spacing;
                // Wraps by one period; e.g. textWidth 100 and gap 20 take a value of 122 back to
                // 2.
                if (this.scrollX > this.textWidth + ScreenLayout.marqueeGap) {
                    this.scrollX -= this.textWidth + ScreenLayout.marqueeGap;
                }
            }
        } else {
            this.scrollX = 0;
        }

    }

    /**
     * Restarts the marquee and resizes the field to fit the new text.
     */
    public void setText(String value) {
        this.text = value;
        this.scrollX = 0;
        this.textWidth = TextPainter.stringWidth(value);
        this.setTextAreaWidth(this.textWidth);
    }

    public final String getText() {
        return this.text == null ? "" : this.text;
    }

    /**
     * Registers this item as the canvas activeInput and opens a form titled with the label.
     */
    public final void activate() {
        if (this.selectable) {
            this.focused = true;
            Main.GameCanvas.getInstance().activeInput = this;
            Main.GameCanvas.getInstance().showForm(Main.GameCanvas.getInstance().activeInput.label,
                    Main.Resources.texts[27], Main.Resources.texts[24], new Main.Command2(-1));
        }

    }

    public void paint(Graphics g, int x, int y, int align) {
        ClipStack.pushClip(g);

        try {
            x = ScreenLayout.alignX(x, this.width, align);
            y = ScreenLayout.alignY(y, this.getPreferredHeight(), align);
            ScreenLayout.drawPanel(g, x, y + this.getPreferredHeight() / 2, this.width, this.height, Graphics.VCENTER);

            // Clips to the inner area so that scrolling text stays inside the panel edges.
            g.setClip(x + this.innerPadding, y, this.width - 2 * this.innerPadding, this.getPreferredHeight());
            String shown = null;
            if (this.constraints == TextField.PASSWORD) {
                // Null text leaves shown as null, so only the label path draws anything.
                if (this.text != null) {
                    StringBuffer masked = new StringBuffer();

                    for (int i = 0; i < this.text.length(); ++i) {
                        masked.append('*');
                    }

                    shown = masked.toString();
                }
            } else {
                shown = this.text;
            }

            // The first copy is offset by scrollX from the centre; the second is drawn one text
            // width plus gap further right, so it follows as the first leaves the left side.
            int textX = x + this.width / 2 - this.scrollX;
            TextPainter.setFont(0);
            if (this.highlighted && this.scrollX > 0) {
                TextPainter.drawString(shown, textX, y + (this.getPreferredHeight() - TextPainter.getFontHeight()) / 2,
                        Graphics.HCENTER);
                TextPainter.drawString(shown, textX + this.textWidth + ScreenLayout.marqueeGap,
                        y + (this.getPreferredHeight() - TextPainter.getFontHeight()) / 2, Graphics.HCENTER);
            } else {
                TextPainter.drawString(shown, x + this.width / 2,
                        y + (this.getPreferredHeight() - TextPainter.getFontHeight()) / 2, Graphics.HCENTER);
            }

            // The label acts as a placeholder while the text is null or empty.
            if (this.text == null || this.text != null && this.text.compareTo("") == 0) {
                TextPainter.drawString(this.label, x + this.width / 2,
                        y + (this.getPreferredHeight() - TextPainter.getFontHeight()) / 2, Graphics.HCENTER);
            }
        } catch (Exception e) {
            (new StringBuffer()).append("=>\t CFormItem.paint, type = ").append(this.type).append(" : ").append(e)
                    .toString();
        }

        ClipStack.popClip(g);
    }

    /**
     * Takes the label from key 1 of the table and sets the wide width before re-running
     * initialize.
     */
    public final void readFrom(Hashtable table) {
        this.label = TableCodec.getString(table, 1);
        this.setWidth(ScreenLayout.wideTextWidth);
        this.initialize();
    }

}
