/*
 * A scrollable, clipped vertical list of Paintable rows that supports both key navigation and
 * touch dragging. Items are kept in a Vector, and totalHeight caches the sum of their heights;
 * each mutator updates that sum and resets the scroller's max bound to totalHeight minus
 * viewHeight, or 0 when the content fits. run is meant to be called once per tick: it consumes the
 * KeyFlags up, down and fire flags, moves the highlight animation toward the selected row, and
 * derives scrollOffset either from the highlight (key mode) or from the Smoother (pointer mode).
 * paint draws the rows in two passes and adds the list to Main.GameCanvas.touchables, and the
 * onPress, onDrag and onRelease handlers move the selection and the scroller.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ListView implements Drawable, Touchable, Runnable {
    /**
     * Index of the focused row, or -1 when nothing is selected; onRelease always sets it back to
     * -1.
     */
    protected int currentIndex;
    private int originX;
    private int originY;
    private int viewWidth;
    private int viewHeight;
    /**
     * Pixels of content scrolled above originY; 0 puts the first row at the top of the view.
     */
    protected int scrollOffset = 0;
    /**
     * Cached sum of all item heights, kept in step by each add, insert and remove method; call
     * recalcHeight after an item's own height changes.
     */
    private int totalHeight = 0;
    private Vector items = new Vector();
    private String emptyText = "";
    /**
     * When true, down on the last row goes to row 0 and up on row 0 goes to the last row.
     */
    private boolean wrap;
    /**
     * When not -1, activation runs this navigator command instead of calling the selected item's
     * activate.
     */
    private int pendingId = -1;
    /**
     * Animates the highlight bar toward the selected row: its position is the row's offset from
     * the content top and its extra value is the row height.
     */
    private SmoothScroller highlight = new SmoothScroller();
    private ScrollBar scrollBar = null;
    /**
     * Drives scrollOffset in pointer mode; its max bound always tracks totalHeight minus
     * viewHeight, floored at 0.
     */
    protected Smoother scroller;
    private boolean pressed = false;
    /**
     * Last pointer y seen; onDrag pushes the difference from it to the scroller and then moves it
     * to the new y.
     */
    private int pressY;

    /**
     * Fills the full screen width, from one pixel below the title bar down to the bottom bar.
     */
    public ListView() {
        layout(0, ScreenLayout.getTitleBarHeight() + 1, ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getTitleBarHeight() - ScreenLayout.getBarHeight() - 1, true);
    }

    public ListView(int x, int y, int width, int height) {
        this.layout(x, y, width, height, true);
    }

    /**
     * The boolean argument is never read; this constructor only differs in turning wrapping off.
     */
    public ListView(int x, int y, int width, int height, boolean ignored) {
        this.layout(x, y, width, height, false);
    }

    /**
     * Resets the selection and scroll position and rebuilds the scroll bar and scroller, but keeps
     * the items and totalHeight, so the new max bound is computed from the existing content.
     */
    private void layout(int x, int y, int width, int height, boolean wrap) {
        this.wrap = wrap;
        this.currentIndex = -1;
        this.viewWidth = width;
        this.viewHeight = height;
        this.originX = x;
        this.originY = y;
        // The scroll bar sits inside the right edge of the view, one scrollbar width in from x +
        // width.
        this.scrollBar = new ScrollBar(0, 0, height, x + width - ScreenLayout.getScrollbarWidth(), y);
        this.scroller = new Smoother(0, 90, 50);
        this.scroller.setMaxBound(this.totalHeight < height ? 0 : this.totalHeight - height);
        this.scrollOffset = 0;
    }

    public final void refresh() {
        // Reapplies the full-screen layout while keeping the current wrap mode, then tries to
        // select row 0; setSelected does nothing on an empty list or in pointer mode.
        layout(0, ScreenLayout.getTitleBarHeight() + 1, ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getTitleBarHeight() - ScreenLayout.getBarHeight() - 1, this.wrap);
        setSelected(0);
    }

    public void run() {
        if (this.items.size() != 0) {
            this.getSelected();
            if (KeyFlags.down) {
                KeyFlags.down = false;
                // With wrapping, e.g. three rows at index 2: the increment gives 3, which is out
                // of range, so the index becomes 0.
                if (this.wrap) {
                    this.deselectCurrent();
                    ++this.currentIndex;
                    if (this.currentIndex >= this.items.size()) {
                        this.currentIndex = 0;
                    }

                    this.selectCurrent();
                } else if (this.currentIndex + 1 < this.items.size()) {
                    this.deselectCurrent();
                    ++this.currentIndex;
                    this.selectCurrent();
                }
            }

            // With wrapping, moving up from index 0 gives -1, which becomes size - 1.
            if (KeyFlags.up) {
                KeyFlags.up = false;
                if (this.wrap) {
                    this.deselectCurrent();
                    --this.currentIndex;
                    if (this.currentIndex < 0) {
                        this.currentIndex = this.items.size() - 1;
                    }

                    this.selectCurrent();
                } else if (this.currentIndex - 1 >= 0) {
                    this.deselectCurrent();
                    --this.currentIndex;
                    this.selectCurrent();
                }
            }

            // Fire and the right soft key both activate the row; activateSelected clears these
            // flags only on its pendingId path.
            if (KeyFlags.fire || KeyFlags.rightSoftKey) {
                this.activateSelected();
            }
        } else {
            this.currentIndex = -1;
        }

        // Guards against an index left out of range, for example after rows were removed.
        if (this.currentIndex < 0 || this.currentIndex >= this.items.size())
            this.currentIndex = -1;

        // Lets the focused row advance its own per-tick animation, given the view width.
        if (this.currentIndex >= 0) {
            ((Paintable) this.getSelected()).scrollStep(this.viewWidth);
        }

        // Key mode animates the highlight toward the row; pointer mode snaps it there so a tap
        // shows at once.
        if (this.currentIndex >= 0) {
            if (!Main.GameCanvas.pointerActive) {
                this.highlight.moveTo(this.selectedOffset(), this.selectedHeight());
            } else {
                this.highlight.jumpTo(this.selectedOffset(), this.selectedHeight());
            }
        }

        // Key mode keeps the highlight at least one itemHeight away from both the top and bottom
        // edges of the view.
        if (!Main.GameCanvas.pointerActive) {
            if (this.highlight.getCurrentPos() < this.scrollOffset + ScreenLayout.itemHeight) {
                this.scrollOffset = this.highlight.getCurrentPos() - ScreenLayout.itemHeight;
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
            }

            // Example: viewHeight 200, itemHeight 20, scrollOffset 0, highlight at 190 with height
            // 20 gives 210 > 180, so the offset becomes 210 - 200 + 20 = 30, then is clamped to
            // totalHeight - viewHeight.
            if (this.highlight.getCurrentPos() + this.highlight.getCurrentExtra() > this.scrollOffset + this.viewHeight - ScreenLayout.itemHeight) {
                this.scrollOffset = this.highlight.getCurrentPos() + this.highlight.getCurrentExtra() - this.viewHeight + ScreenLayout.itemHeight;
                if (this.scrollOffset > this.totalHeight - this.viewHeight) {
                    this.scrollOffset = this.totalHeight - this.viewHeight;
                }

                // When content is shorter than the view, the clamp above yields a negative value,
                // so the offset is forced back to 0.
                if (this.totalHeight < this.viewHeight && this.scrollOffset > 0) {
                    this.scrollOffset = 0;
                }

                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
            }
        } else {
            // In pointer mode the scroller owns the offset, and the highlight does not move it.
            this.scroller.step();
            this.scrollOffset = this.scroller.getPosition();
            // in pointer mode the selection is dropped once it scrolls out of view
            int itemHeight;
            // Uses the height of the first row for every row, so this visibility test holds only
            // for rows of equal height; e.g. height 30, index 5, offset 200 gives a bottom of 180
            // - 200 < 0.
            if (this.currentIndex >= 0 && ((itemHeight = ((Paintable) this.items.elementAt(0)).getHeight()) * this.currentIndex + itemHeight - this.scrollOffset < 0 || itemHeight * this.currentIndex - this.scrollOffset > this.viewHeight)) {
                this.currentIndex = -1;
            }
        }

        this.scrollBar.setLength(this.totalHeight);
        this.scrollBar.setPosition(this.scrollOffset);
        // In key mode the scroll bar position is clamped into the scroller's bounds even if
        // scrollOffset lies outside them.
        if (this.scrollOffset < this.scroller.getMinBound() && !Main.GameCanvas.pointerActive) {
            this.scrollBar.setPosition(this.scroller.getMinBound());
        }

        if (this.scrollOffset > this.scroller.getMaxBound() && !Main.GameCanvas.pointerActive) {
            this.scrollBar.setPosition(this.scroller.getMaxBound());
        }
    }

    public void paint(Graphics g) {
        // Empty-state text is drawn only when there are no rows and the text is not empty;
        // otherwise the rows are drawn, even if there are none.
        if ((this.items == null || this.items.isEmpty()) && this.emptyText != null && !this.emptyText.equals("")) {
            TextPainter.setFont(0);
            TextPainter.drawText(this.emptyText, ScreenLayout.padding, ScreenLayout.getBarHeight(),
                    ScreenLayout.screenWidth - 2 * ScreenLayout.padding, ScreenLayout.screenHeight, 0, Graphics.HCENTER);
        } else {
            // Screen y of the top of the current row; it starts above originY by the scroll
            // offset.
            int drawY = this.originY - this.scrollOffset;
            ClipStack.pushClip(g);
            // Clips to the view so that partly visible rows at either edge are cut off.
            g.setClip(this.originX, this.originY, this.viewWidth, this.viewHeight);

            int index;
            int itemHeight;
            for (index = 0; index < this.items.size(); ++index) {
                itemHeight = ((Paintable) this.items.elementAt(index)).getHeight();
                // Skips rows whose bottom lies above the view; the loop stops after the first row
                // that starts at or below the view's bottom edge.
                if (drawY + itemHeight - this.originY >= 0) {
                    ((Paintable) this.items.elementAt(index)).drawBackground(g, this.originX, drawY);
                }

                if (drawY >= this.originY + this.viewHeight) {
                    break;
                }

                drawY += itemHeight;
            }

            // Reset to the content top because the highlight position is relative to the first
            // row.
            drawY = this.originY - this.scrollOffset;
            if (this.currentIndex >= 0) {
                if (this.highlight.getCurrentExtra() > 0) {
                    // The highlight bar spans the whole screen width and is drawn only while its
                    // animated height is positive.
                    g.setColor(0xf77929);
                    g.fillRect(0, drawY + this.highlight.getCurrentPos(), ScreenLayout.screenWidth,
                            this.highlight.getCurrentExtra());
                }

            }

            // Second pass draws the row contents over the backgrounds and the highlight, telling
            // each row whether it is the current one.
            for (index = 0; index < this.items.size(); ++index) {
                itemHeight = ((Paintable) this.items.elementAt(index)).getHeight();
                if (drawY + itemHeight - this.originY >= 0) {
                    ((Paintable) this.items.elementAt(index)).draw(g, this.originX, drawY, index == this.currentIndex);
                }

                if (drawY >= this.originY + this.viewHeight) {
                    break;
                }

                drawY += itemHeight;
            }

            this.scrollBar.paint(g);

            ClipStack.popClip(g);
            // The list adds itself to the canvas touchables each time it paints its rows.
            Main.GameCanvas.touchables.addElement(this);
        }
    }

    public final Object getSelected() {
        return this.currentIndex >= 0 && this.currentIndex < this.items.size() ? this.items.elementAt(this.currentIndex)
                : null;
    }

    public final void setSelected(int index) {
        // Ignored in pointer mode and for out-of-range indices; otherwise it moves the focus flag
        // from the old row to the new one.
        if (index >= 0 && index < items.size() && !Main.GameCanvas.pointerActive) {
            deselectCurrent();

            currentIndex = index;

            selectCurrent();
        }
    }

    /**
     * Does nothing on an empty list; a pending command takes priority over the selected row's own
     * activate.
     */
    private void activateSelected() {
        if (this.items.size() == 0) {
            return;
        }

        if (this.pendingId != -1) {
            Main.GameCanvas.getInstance().navigator.perform(this.pendingId);
            KeyFlags.rightSoftKey = false;
            KeyFlags.fire = false;
            return;
        }
        if (this.currentIndex >= 0 && this.currentIndex < this.items.size()) {
            ((Paintable) this.items.elementAt(this.currentIndex)).activate();
            return;
        }
    }

    /**
     * Unlike removeAll, this also drops the selection and resets the scroll bar.
     */
    public final void clear() {
        this.items.removeAllElements();
        this.totalHeight = 0;
        this.currentIndex = -1;
        this.scrollBar.reset();
        this.scroller.setMaxBound(0);
    }

    /**
     * The selection moves to the row before the removed one; removing row 0 leaves -1.
     */
    public final void removeSelected() {
        if (this.currentIndex >= 0 && this.currentIndex < this.items.size()) {
            this.totalHeight -= ((Paintable) this.items.elementAt(this.currentIndex)).getHeight();
            this.items.removeElementAt(this.currentIndex);
            --this.currentIndex;
            this.scroller.setMaxBound(this.totalHeight < this.viewHeight ? 0 : this.totalHeight - this.viewHeight);
        }
    }

    /**
     * Removes every row with a matching id; decrementing index re-checks the slot that the next
     * row shifted into. Removing a row at or before the selection shifts the selection up by one.
     */
    public final void removeById(int id) {
        for (int index = 0; index < this.items.size(); ++index) {
            if (id == ((Paintable) this.items.elementAt(index)).getId()) {
                this.totalHeight -= ((Paintable) this.items.elementAt(index)).getHeight();
                this.items.removeElementAt(index);
                if (index <= this.currentIndex) {
                    --this.currentIndex;
                }

                this.scroller.setMaxBound(this.totalHeight < this.viewHeight ? 0 : this.totalHeight - this.viewHeight);
                --index;
            }
        }

    }

    public final boolean containsItem(Paintable item) {
        return this.items.contains(item);
    }

    public final boolean containsId(int id) {
        for (int index = 0; index < this.items.size(); ++index) {
            if (id == ((Paintable) this.items.elementAt(index)).getId()) {
                return true;
            }
        }

        return false;
    }

    public final void add(Paintable item) {
        if (item != null) {
            this.items.addElement(item);
            this.totalHeight += item.getHeight();
            this.scroller.setMaxBound(this.totalHeight < this.viewHeight ? 0 : this.totalHeight - this.viewHeight);
        }
    }

    public final Paintable getItem(int index) {
        return (Paintable) this.items.elementAt(index);
    }

    /**
     * Keeps currentIndex; run then resets it to -1 as out of range.
     */
    public final void removeAll() {
        this.items.removeAllElements();
        this.totalHeight = 0;
        this.scroller.setMaxBound(0);
    }

    /**
     * Only rows before the selection shift it; removing the selected row itself leaves the index
     * on the row that moved into its place, or past the end.
     */
    public final void removeAt(int index) {
        if (index >= 0 && index < this.items.size()) {
            this.totalHeight -= ((Paintable) this.items.elementAt(index)).getHeight();
            this.items.removeElementAt(index);
            if (index < this.currentIndex) {
                --this.currentIndex;
            }

            this.scroller.setMaxBound(this.totalHeight < this.viewHeight ? 0 : this.totalHeight - this.viewHeight);
        }
    }

    /**
     * An index equal to the size appends; other out-of-range indices insert nothing, but the max
     * bound is still recomputed. The selection index is not shifted by an insert.
     */
    public final void insertAt(Paintable item, int index) {
        if (item == null) {
            return;
        }

        if (index >= 0 && index < this.items.size()) {
            this.items.insertElementAt(item, index);
            this.totalHeight += item.getHeight();
        } else if (index == this.items.size()) {
            this.items.addElement(item);
            this.totalHeight += item.getHeight();
        }

        this.scroller.setMaxBound(this.totalHeight < this.viewHeight ? 0 : this.totalHeight - this.viewHeight);
    }

    /**
     * Replaces the first row with the same id in place, adjusting totalHeight by the height
     * difference, and otherwise appends; item must not be null because getId is called first.
     */
    public final void replaceOrAdd(Paintable item) {
        int kind = item.getId();

        for (int index = 0; index < this.items.size(); ++index) {
            if (kind == ((Paintable) this.items.elementAt(index)).getId()) {
                this.totalHeight -= ((Paintable) this.items.elementAt(index)).getHeight();
                this.items.setElementAt(item, index);
                this.totalHeight += item.getHeight();
                this.scroller.setMaxBound(this.totalHeight < this.viewHeight ? 0 : this.totalHeight - this.viewHeight);
                return;
            }
        }

        this.add(item);
    }

    public final Paintable findById(int id) {
        for (int index = 0; index < this.items.size(); ++index) {
            if (id == ((Paintable) this.items.elementAt(index)).getId()) {
                return (Paintable) this.items.elementAt(index);
            }
        }

        return null;
    }

    public final int count() {
        return this.items.size();
    }

    public final void recalcHeight() {
        this.totalHeight = 0;

        for (int index = 0; index < this.items.size(); ++index) {
            this.totalHeight += ((Paintable) this.items.elementAt(index)).getHeight();
        }

        this.scroller.setMaxBound(this.totalHeight < this.viewHeight ? 0 : this.totalHeight - this.viewHeight);
    }

    /**
     * Sums the heights of the rows above the selection; e.g. heights 20, 30 and 25 with index 2
     * give 50. Returns 0 when nothing is selected.
     */
    private int selectedOffset() {
        if (this.currentIndex >= 0 && this.currentIndex < this.items.size()) {
            int height = 0;

            for (int index = 0; index < this.currentIndex && index < this.items.size(); ++index) {
                height += ((Paintable) this.items.elementAt(index)).getHeight();
            }

            return height;
        } else {
            return 0;
        }
    }

    private int selectedHeight() {
        return this.currentIndex >= 0 && this.currentIndex < this.items.size()
                ? ((Paintable) this.items.elementAt(this.currentIndex)).getHeight() : 0;
    }

    protected final void deselectCurrent() {
        if (this.currentIndex >= 0 && this.currentIndex < this.items.size()) {
            ((Paintable) this.items.elementAt(this.currentIndex)).setFocused(false);
        }

    }

    protected final void selectCurrent() {
        if (this.currentIndex >= 0 && this.currentIndex < this.items.size()) {
            ((Paintable) this.items.elementAt(this.currentIndex)).setFocused(true);
        }

    }

    public final int getSelectedId() {
        return this.currentIndex >= 0 && this.currentIndex < this.items.size()
                ? ((Paintable) this.items.elementAt(this.currentIndex)).getId() : -1;
    }

    public final void setPendingId(int id) {
        this.pendingId = id;
    }

    /**
     * Updates every row whose id matches through updateFrom, leaving the row objects in place, and
     * returns how many matched.
     */
    public final int replaceMatching(Paintable item) {
        int matches = 0;

        for (int index = 0; index < this.items.size(); ++index) {
            if (this.getItem(index).getId() == item.getId()) {
                this.getItem(index).updateFrom(item);
                ++matches;
            }
        }

        return matches;
    }

    public final void setEmptyText(String text) {
        this.emptyText = text;
    }

    /**
     * x is inclusive at both edges, while y excludes both the top and bottom edges.
     */
    public final boolean containsPoint(int x, int y) {
        boolean inside = false;
        if (x >= this.originX && x <= this.originX + this.viewWidth && y > this.originY
                && y < this.originY + this.viewHeight) {
            inside = true;
        }

        return inside;
    }

    public final void onPress(int x, int y) {
        (new StringBuffer()).append("Pressed on list: X = ").append(x).append(" Y = ").append(y).toString();
        this.pressY = y;
        this.pressed = true;
        // A press during a fling locks the scroller, so the following release does not activate a
        // row.
        if (this.scroller.isMoving()) {
            this.scroller.setLocked(true);
        }

        int rowTop = this.originY - this.scrollOffset;

        for (int index = 0; index < this.items.size(); ++index) {
            int rowHeight = ((Paintable) this.items.elementAt(index)).getHeight();

            // A row owns the range from just below its top to its bottom inclusive; the first row
            // containing y becomes current, and the highlight snaps to it.
            if (y > rowTop && y <= rowTop + rowHeight) {
                this.currentIndex = index;
                this.highlight.jumpTo(this.selectedOffset(), this.selectedHeight());
                Main.GameCanvas.getInstance().repaint();
                return;
            }

            rowTop += rowHeight;
        }

    }

    public final void onRelease(int x, int y) {
        this.pressed = false;
        int rowTop = this.originY - this.scrollOffset;

        int index;
        for (index = 0; index < this.items.size(); ++index) {
            int rowHeight = ((Paintable) this.items.elementAt(index)).getHeight();

            // A locked scroller, set by a drag or by a press during a fling, blocks activation on
            // release.
            if (!this.scroller.isLocked() && y > rowTop && y <= rowTop + rowHeight) {
                // Tapping the row that is already selected in pointer mode sets the right soft key
                // flag when the row reports isActive, before activateSelected runs.
                if (index == this.currentIndex && Main.GameCanvas.pointerActive) {
                    if (((Paintable) this.items.elementAt(index)).isActive()) {
                        KeyFlags.rightSoftKey = true;
                    }
                }

                this.activateSelected();
                break;
            }

            rowTop += rowHeight;
        }

        if (this.scroller.isLocked()) {
            this.scroller.setLocked(false);
        }

        // The selection is always dropped after release, so each tap selects afresh.
        this.currentIndex = -1;
    }

    public final void onDrag(int x, int y) {
        if (!this.pressed) {
            return;
        }

        // Both branches push the same delta, pressY - y, which is positive when the finger moves
        // up; only the first drag after a press has to lock the scroller.
        if (this.scroller.isLocked()) {
            this.scroller.push(this.pressY - y);
            this.pressY = y;
        } else {
            this.scroller.setLocked(true);
            this.scroller.push(this.pressY - y);
            this.pressY = y;
        }

    }
}
