/*
 * Defines a static text item whose content height comes from measuring its label. Any negative
 * width falls back to the standard text width. It counts as selectable only when its text is
 * non-blank.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class LabelItem extends Item {
    private void initDefaults() {
        this.height = 0;
        // When measure reports false, the content height falls back to one font line.
        if (!this.measure()) {
            this.contentHeight = TextPainter.getFontHeight();
        }
        if (this.width < 0) {
            this.width = ScreenLayout.textWidth;
        }
        this.type = 0;
    }

    public final void setSize(int w, int h) {
        this.height = 0;
        this.width = w;
        if (this.width < 0) {
            this.width = ScreenLayout.textWidth;
        }
        if (!this.measure()) {
            this.contentHeight = TextPainter.getFontHeight();
        }
    }

    public LabelItem() {
        initDefaults();
    }

    public LabelItem(String aLabel) {
        this.label = aLabel;

        initDefaults();
    }

    public LabelItem(String aLabel, int aWidth) {
        this.label = aLabel;
        this.width = aWidth;

        initDefaults();
    }

    public final void update() {
        return;
    }

    public void paint(Graphics g, int left, int top, int anchor) {
        if (this.label == null) {
            return;
        }
        int lX = ScreenLayout.alignX(left, this.width, anchor);
        int lY = ScreenLayout.alignY(top, this.height, anchor);
        // Shifts the text down by half the difference between the preferred height and the wrapped
        // text height, which centres it vertically.
        lY += (this.getPreferredHeight() - TextPainter.getTextHeight(this.label, this.width, 0)) / 2;

        TextPainter.setFont(1);
        TextPainter.drawText(this.label, lX, lY, this.width, this.contentHeight, 0, anchor);
    }

    public final void activate() {
        return;
    }

    public final void setText(String aText) {
        this.setLabel(aText);

        // A null or whitespace-only text makes the item unselectable, so focus skips empty labels.
        if (aText == null || (aText.trim()).compareTo("") == 0) {
            this.selectable = false;
            return;
        }
        this.selectable = true;
    }
    
    
    public final void readFrom(Hashtable anItems) {
        // The table stores the label under key 1. The wide text width is set before initDefaults,
        // which therefore keeps it.
        this.label = TableCodec.getString(anItems, 1);
        this.width = ScreenLayout.wideTextWidth;
        initDefaults();
        makeSelectable();
    }

}
