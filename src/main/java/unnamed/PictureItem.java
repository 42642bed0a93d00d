/*
 * Defines a picture item that shows a label above an image, or a frame when no image is set.
 * Activating it opens the file browser filtered to image types, whose result can later arrive
 * through readFrom as encoded bytes. A loaded image sets the item's width and height to its own
 * size. Otherwise negative sizes fall back to the icon size.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Main.GameCanvas;

public final class PictureItem extends Item {
    // Fields of class PictureItem
    private Image image;

    // Methods of class PictureItem
    private void initDefaults() {
        // Negative width and height fall back to the icon size. A size already taken from the
        // image is positive and is kept.
        if (this.width < 0) {
            this.width = ScreenLayout.iconSize;
        }
        if (this.height < 0) {
            this.height = ScreenLayout.iconSize;
        }
        this.measure();
        this.type = 7;
        this.selectable = true;
    }

    public final void setSize(int w, int h) {
        this.width = w;
        if (this.width < 0) {
            this.width = ScreenLayout.iconSize;
        }
        this.height = h;
        if (this.height < 0) {
            this.height = ScreenLayout.iconSize;
        }
        // A present image overrides the requested size, so setSize only matters for the
        // placeholder frame.
        if (this.image != null) {
            this.width = this.image.getWidth();
            this.height = this.image.getHeight();
        }
        this.measure();
    }

    public PictureItem(String aLabel) {
        this.image = null;
        this.label = aLabel;

        initDefaults();
    }

    public PictureItem(String aLabel, Image anImage) {
        this.image = null;

        this.label = aLabel;
        this.image = anImage;

        if (this.image != null) {
            this.width = this.image.getWidth();
            this.height = this.image.getHeight();
        }
        initDefaults();
    }

    public final void paint(Graphics g, int left, int top, int anchor) {
        try {
            int lX = ScreenLayout.alignX(left, this.width, anchor);
            int lY = ScreenLayout.alignY(top, this.getPreferredHeight(), anchor);
            TextPainter.setFont(1);
            TextPainter.drawText(this.label, lX, lY, this.width, this.contentHeight, 0, anchor);
            // The image or frame goes below the label's content height.
            lY += this.contentHeight;
            if (this.image != null) {
                g.drawImage(this.image, lX, lY + this.getPreferredHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            } else {
                // With no image, a frame outlining the item's width and height is drawn as a
                // placeholder.
                ScreenLayout.drawFrame(g, 0xFFDD88, lX, top, this.width - 1, this.height - 1);
            }
        } catch (Exception e) {
            new StringBuffer().append("=>\t PictureItem.paint, type = ").append(this.type).append(" : ").append(e).toString();
        }
    }

    public final void setImage(Image anImage) {
        this.image = anImage;
        if (this.image != null) {
            this.width = this.image.getWidth();
            this.height = this.image.getHeight();
        }
    }

    public final void update() {
        return;
    }

    public final void activate() {
        // getInstance runs first because the constructor sets the API flag that the next line
        // reads.
        FileBrowser.getInstance();
        if (FileBrowser.isFileApiAvailable()) {
            String[] lExt = {"png", "jpg", "jpe", "jpeg", "gif"};
            // The browser is limited to the listed image suffixes.
            GameCanvas.getInstance().showFileBrowser(lExt);
        } else {
            // Without the file API, resource text 211 is shown in a dialog instead.
            GameCanvas.getInstance().dialogs.show(Main.Resources.texts[211], true, false);
        }
    }

    public final void readFrom(Hashtable anItems) {
        try {
            // Decodes the bytes stored under key 1 into an Image. If decoding fails, the previous
            // image and size are kept and only the defaults are reapplied.
            this.image = Image.createImage(TableCodec.getBytes(anItems, 1), 0, TableCodec.getBytes(anItems, 1).length);
            this.width = this.image.getWidth();
            this.height = this.image.getHeight();
        } catch (Exception e) {
            new StringBuffer().append("=>\t : ").append(e).toString();
        }
        this.initDefaults();
    }
}
