/*
 * Represents one row in the file browser list, either a directory or a file. Activating a
 * directory row pushes or pops a level on the browser's parallel path and selection stacks and
 * then starts a new listing thread. Activating a file row starts an ImageFileLoader on the file's
 * full URL.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import Main.GameCanvas;

public final class FileEntry implements Paintable {
    private String path;
    private String name;
    private boolean isDirectory;
    /**
     * Position of this row in its listing. It is saved as the parent level's selection when the
     * row is entered.
     */
    private int index;


    public FileEntry() {
    }
    
    public FileEntry(int aIndex, String aName, boolean aIsDirectory, String aPath) {
        this.index = aIndex;
        this.name = aName;
        this.isDirectory = aIsDirectory;
        this.path = aPath;
    }
    
    public final int getId() {
        return this.index;
    }
    
    public final int getHeight() {
        // On touch screens the row grows to the touch row height if the font height plus padding
        // would be smaller.
        if (GameCanvas.pointerActive && TextPainter.getFontHeight(1) + ScreenLayout.padding < ScreenLayout.touchRowHeight) {
            return ScreenLayout.touchRowHeight;
        }
        return TextPainter.getFontHeight(1) + ScreenLayout.padding;
    }
    
    public final void draw(Graphics g, int left, int top, boolean focused) {
        if (this.isDirectory) {
            int lX = left;
            lX += ScreenLayout.padding;
            if (this.name.equals("../")) {
                // The parent entry "../" gets its own icon. The text offset always uses the width
                // of icon 74, so all names line up.
                g.drawImage(ScreenLayout.images[72], lX, top + getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
                lX += (ScreenLayout.images[74].getWidth() + ScreenLayout.padding);
            } else {
                g.drawImage(ScreenLayout.images[74], lX, top + getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
                lX += (ScreenLayout.images[74].getWidth() + ScreenLayout.padding);
            }

            // The focused row is drawn in font 1 and the others in font 0.
            TextPainter.setFont(focused ? 1 : 0);
            TextPainter.drawString(this.name, lX, top + getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
        } else {
            int lX = left;
            lX += ScreenLayout.padding;
            g.drawImage(ScreenLayout.images[73], lX, top + getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            lX += (ScreenLayout.images[74].getWidth() + ScreenLayout.padding);
            TextPainter.setFont(focused ? 1 : 0);
            TextPainter.drawString(this.name, lX, top + getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
        }
    }

    public final void activate() {
        KeyFlags.fire = KeyFlags.rightSoftKey = false; // the key opens one entry, not also the first of the list it loads
        if (this.isDirectory) {
            int lIdx = FileBrowser.getInstance().getCurrentIndex();
            if (this.name.equals("../")) {
                // Going up removes the top level from both stacks and steps the index back. The
                // new top is the parent, whose saved selection is still stored.
                FileBrowser.getInstance().getPaths().removeElementAt(lIdx);
                FileBrowser.getInstance().getSelections().removeElementAt(lIdx);
                FileBrowser.getInstance().setCurrentIndex(lIdx - 1);
            } else {
                Vector lPath = FileBrowser.getInstance().getPaths();
                String lFullPath = lPath.elementAt(lIdx).toString();
                FileBrowser.getInstance().setCurrentIndex(lIdx + 1);
                lPath.addElement(lFullPath + this.name);
                FileBrowser.getInstance().setPaths(lPath);
                FileBrowser.getInstance().getSelections().setElementAt(new Integer(this.index), lIdx);
                FileBrowser.getInstance().getSelections().addElement(new Integer(0));
            }

            // Both branches reload the listing for the new top of the path stack.
            FileBrowser.getInstance().startThread();
        } else {
            // A file load starts only while the browser's load state is 1; other states ignore the
            // key.
            switch (FileBrowser.getInstance().getLoadState()) {
                case 1: {
                    FileBrowser lBrowser = FileBrowser.getInstance();
                    String lFile = new StringBuffer().append(this.path).append(this.name).toString();
                    Thread lTh = new Thread(new ImageFileLoader(lBrowser, lFile));
                    lTh.start();
                }
                break;
            }
        }
    }

    public final void updateFrom(Paintable item) {
    }

    public final void scrollStep(int index) {
    }

    public final void setFocused(boolean focused) {
    }

    public final boolean isActive() {
        return false;
    }

    public final void drawBackground(Graphics g, int left, int top) {
    }
}
