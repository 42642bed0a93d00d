/*
 * Defines a selector item that cycles through options on each activation and shows the current
 * option's icon next to its label. Options live in four parallel vectors (values, flags, labels,
 * icons) that addItem always extends together, so a single index selects across all of them.
 * getSelectedValue and paint both guard against an empty list or an out-of-range index.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectorItem extends Item {
    // Fields of class CCheck
    private int selectedIndex;

    private Vector flags = new Vector();
    private Vector labels = new Vector();
    private Vector icons = new Vector();
    private Vector values = new Vector();

    // Methods of class CCheck
    private void initDefaults() {
        if (this.width < 0) {
            this.width = ScreenLayout.wideTextWidth;
        }
        if (this.height < 0) {
            // The height is measured with 40 pixels plus padding reserved beside the text for the
            // option icon.
            this.height = TextPainter.getTextHeight(this.label, this.width - 40 - ScreenLayout.padding, 0);
        }
        this.type = 3;
        this.selectable = true;
    }

    public final void setSize(int w, int h) {
        this.width = w;
        if (this.width < 0) {
            this.width = ScreenLayout.wideTextWidth;
        }
        this.height = h;
        if (this.height < 0) {
            this.height = TextPainter.getTextHeight(this.label, this.width - 40 - ScreenLayout.padding, 0);
        }
    }

    public SelectorItem() {
        this.selectedIndex = 0;

        initDefaults();
    }

    public final void addItem(int aId, String aLabel, Image anIcon, int aSize) {
        this.values.addElement(new Integer(aId));
        // Every option's flag starts at -1.
        this.flags.addElement(new Integer(-1));
        this.labels.addElement(aLabel);
        this.icons.addElement(anIcon);
    }

    public final int getSelectedValue() {
        // An empty list or an out-of-range index yields 0 rather than throwing.
        if (this.values.size() == 0) {
            return 0;
        }
        if (this.selectedIndex < 0 || this.selectedIndex >= this.values.size()) {
            return 0;
        }
        return ((Integer) this.values.elementAt(this.selectedIndex)).intValue();
    }

    public SelectorItem(String aLabel) {
        this.selectedIndex = 0;

        this.label = aLabel;

        initDefaults();
    }

    public final void update() {
        return;
    }

    public final void activate() {
        if (this.labels.size() == 0) {
            return;
        }
        if (!this.selectable) {
            return;
        }
        // Advancing past the last option wraps to the first. For example, with 3 options the index
        // goes 2, then 0.
        ++this.selectedIndex;
        this.focused = true;
        if (this.selectedIndex >= this.labels.size()) {
            this.selectedIndex = 0;
        }
    }

    public final void selectByValue(int anId) {
        // The loop does not stop early, so when values repeat the last match wins. An unknown id
        // leaves the selection unchanged.
        for (int i = 0; i < this.values.size(); ++i) {
            if (((Integer) this.values.elementAt(i)).intValue() == anId) {
                this.selectedIndex = i;
            }
        }
    }

    public final void paint(Graphics g, int left, int top, int anchor) {
        if (this.labels.size() == 0) {
            return;
        }
        if (this.selectedIndex < 0 || this.selectedIndex >= this.labels.size()) {
            return;
        }
        try {
            int lY0 = 0;
            int lX = 0;

            g.setColor(16777215);
            lY0 = this.getPreferredHeight();
            // The icon is centred vertically in the preferred height. For example, 30 minus a
            // 20-pixel icon puts it 5 below top.
            lY0 = lY0 - ((Image) this.icons.elementAt(this.selectedIndex)).getHeight();
            lY0 /= 2;
            g.drawImage((Image) this.icons.elementAt(this.selectedIndex), left, top + lY0, Graphics.TOP | Graphics.LEFT);
            // The text starts after the icon and padding, and its width is the remainder of the
            // item width.
            lX = left + (((Image) this.icons.elementAt(this.selectedIndex)).getWidth() + ScreenLayout.padding);
            TextPainter.setFont(1);
            // A null or blank option label falls back to the item's own label.
            if (this.labels.elementAt(this.selectedIndex) == null || ((String) this.labels.elementAt(this.selectedIndex)).trim().equals("")) 
            {
                TextPainter.drawText(this.label, lX, top, left + this.width - lX, this.getPreferredHeight(), (this.getPreferredHeight() - TextPainter.getTextHeight(this.label, left + this.width - lX, 0)) / 2, anchor);
            } else {
                TextPainter.drawText((String) this.labels.elementAt(this.selectedIndex), lX, top, left + this.width - lX, this.getPreferredHeight(), (this.getPreferredHeight() - TextPainter.getTextHeight((String) this.labels.elementAt(this.selectedIndex), left + this.width - lX, 0)) / 2, anchor);
            }
        } catch (Exception e) {
            new StringBuffer().append("=>\t CCheck.paint: ").append(e).toString();
        }
    }

    public final void readFrom(Hashtable anItems) {
        this.label = TableCodec.getString(anItems, 1);
        // The height is the larger of the reference image height and the label text height wrapped
        // beside that image. It is set before initDefaults, which keeps a non-negative height.
        this.height = Math.max(Main.Resources.images[3].getHeight(), TextPainter.getTextHeight(this.label, this.width - Main.Resources.images[3].getWidth() - ScreenLayout.padding, 0));

        initDefaults();
    }
}
