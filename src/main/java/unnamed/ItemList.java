/*
 * Shows Items in a vertical, scrolling list and drives them by keys or by touch. Four parallel
 * vectors hold each item's x, its top offset in content coordinates and its anchor. run() is
 * called once per frame: it reads the shared KeyFlags to move the selection, updates items, fires
 * the selected item, and scrolls so the animated highlight stays in view. paint() draws the
 * visible rows shifted up by scrollY, and draws the one item that is editing last.
 * Main.GameCanvas.pointerActive picks the mode: key mode scrolls through the ScrollBar, while
 * touch mode scrolls through the Smoother that onPress, onDrag and onRelease drive.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemList implements Touchable, Drawable, Runnable {

    /**
     * Uses the field defaults for geometry: x and y are 0, width is the screen width and height is
     * the screen height minus 20.
     */
    public ItemList() {
        initLayout();
    }

    /**
     * Keeps y, width and height, but x is always 0. It then builds the touch controls, the scroll
     * bar and the scroller from those values.
     */
    public ItemList(int px, int py, int pwidth, int pheight, int pstyle) {
        this.x = 0;
        this.y = py;
        this.width = pwidth;
        this.height = pheight;
        initLayout();
    }

    /**
     * Resets geometry on a list that already exists. It keeps the existing Smoother and only
     * resets its bound and position, but it rebuilds the scroll bar. It takes spacing and defaultX
     * again from ScreenLayout, which does not move offsets already stored, and finally selects the
     * first selectable item.
     */
    public final void setBounds(int px, int py, int pwidth, int pheight, int pstyle) {
        x = 0;
        y = py;
        width = pwidth;
        height =pheight;
        spacing = ScreenLayout.itemSpacing;
        defaultX = ScreenLayout.listMargin;
        touchControls.setX(ScreenLayout.screenWidth / 2);
        touchControls.setY(ScreenLayout.screenHeight / 2);
        touchControls.rebuildZones();
        // The bar sits at the list's right edge, inset by the scrollbar width, and is as tall as
        // the viewport.
        scrollBar = new ScrollBar(0, this.getContentHeight(), height, x + width - ScreenLayout.getScrollbarWidth(), y);
        // The maximum scroll is content height minus viewport height, or 0 when the content fits.
        // For example, content 500 with height 300 gives 200, and content 200 gives 0.
        scroller.setMaxBound(this.getContentHeight() < height? 0 : this.getContentHeight() - height);
        scroller.setPosition(0);
        scrollY = 0;
        this.selectFirstEnabled();
    }

    /**
     * Only items already in the list are changed; an item that is not found leaves the vectors
     * untouched.
     */
    public final void setItemX(Item item, int x) {
        int pos = items.indexOf(item);
        if(pos >= 0)
            itemXs.setElementAt(new Integer(x), pos);
    }

    /**
     * Sets this item's top and moves every later item by the same delta, so the gaps after it are
     * kept. For example, offsets 10,40,70 with item 1 set to 50 give delta 10 and offsets
     * 10,50,80. Scroll bounds are not recomputed here.
     */
    public final void setItemOffset(Item item, int offset,boolean needMoveToOtherItem) {
        int pos = items.indexOf(item), delta;
        if(pos < 0) return;
        delta = offset - ((Integer)itemOffsets.elementAt(pos)).intValue();
        itemOffsets.setElementAt(new Integer(offset), pos);
        for(int i = pos + 1 ; i < items.size() ; i++) {
            itemOffsets.setElementAt(new Integer(((Integer)itemOffsets.elementAt(i)).intValue() + delta), i);
        }
    }

    /**
     * Rebuilds all offsets from the item heights. The first item starts at spacing, and each later
     * one starts spacing below the previous bottom. For example, spacing 4 and heights 20,30 give
     * 4 and 28. This uses setElementAt, so itemOffsets must already have one entry per item, and
     * it overwrites offsets given to insertItem.
     */
    public final void layoutItems() {
        int last_offset = spacing, i, offset;
        for(i = 0 ; i < items.size() ; i++) {
            offset = last_offset;
            last_offset += spacing + ((Item)items.elementAt(i)).getPreferredHeight();
            itemOffsets.setElementAt(new Integer(offset), i);
        }
    }

    /**
     * Passes w as the width and -1 as the height to every item.
     */
    public final void applyToItems(int w, int h) {
        for(int i = 0 ; i < items.size() ; i++) {
            ((Item)items.elementAt(i)).setSize(w, -1);
        }
    }
    /**
     * Must run before addItem or insertItem, because both call scrollBar and scroller. The touch
     * controls are centred on the screen.
     */
    private void initLayout() {
        touchControls = new TouchControls(true);
        touchControls.setX(ScreenLayout.screenWidth / 2);
        touchControls.setY(ScreenLayout.screenHeight / 2);
        touchControls.rebuildZones();
        scrollBar = new ScrollBar(0, this.getContentHeight(), height, x + width - ScreenLayout.getScrollbarWidth(), y);
        scroller = new Smoother(0, 90, 50);
        scroller.setMaxBound(this.getContentHeight() < height? 0 : this.getContentHeight() - height);
        scroller.setPosition(0);
    }

    /**
     * Appends one entry to each parallel vector, so index i means the same item in all four. The
     * new offset is the last offset plus the last item's height plus spacing. For example, spacing
     * 5 with a last item at 5 and 20 tall gives 30. The scroll length and bound then grow to fit.
     */
    public final void addItem(Item item) {
        item.focused = false;

        // In key mode, the first selectable item added while nothing is selected sets the
        // selection to index 0.
        if(selectedIndex == -1 && item.selectable && !Main.GameCanvas.pointerActive) {
            selectedIndex = 0;
        }

        if(items.size() == 0) {
            itemXs.addElement(new Integer(defaultX));
            itemOffsets.addElement(new Integer(spacing));
            itemAlignments.addElement(new Integer(0));
        }
        else {
            itemXs.addElement(new Integer(defaultX));
            // The items vector still ends with the previous item here, because the new item is
            // appended only afterwards.
            itemOffsets.addElement(new Integer(((Integer)itemOffsets.lastElement()).intValue() +
                ((Item)items.lastElement()).getPreferredHeight() +
                spacing));
            itemAlignments.addElement(new Integer(0));
        }
        items.addElement(item);
        scrollBar.setLength(this.getContentHeight());
        scroller.setMaxBound(this.getContentHeight() < height? 0 : this.getContentHeight() - height);
        item.addParentList(this);
    }

    /**
     * Works like addItem but with a chosen x, offset and anchor. A negative x or offset falls back
     * to defaultX or to the offset stacked after the last item. It returns the offset actually
     * stored; for example, passing -1 after an item at 5 that is 20 tall, with spacing 5, returns
     * 30. Unlike addItem, it does not clear the item's focused flag.
     */
    public final int insertItem(Item item, int itemX, int offset, int alignment) {
        if(selectedIndex == -1 && item.selectable && !Main.GameCanvas.pointerActive) {
            selectedIndex = 0;
        }

        if(itemX >= 0) itemXs.addElement(new Integer(itemX));
        else itemXs.addElement(new Integer(defaultX));

        if(offset >= 0) itemOffsets.addElement(new Integer(offset));
        else if(items.size() == 0) {
            itemOffsets.addElement(new Integer(spacing));
            offset = spacing;
        }
        else {
            itemOffsets.addElement(new Integer(((Integer)itemOffsets.lastElement()).intValue() +
                ((Item)items.lastElement()).getPreferredHeight() +
                spacing));
            // Reads back the value just stored so the caller receives the computed offset.
            offset = ((Integer)itemOffsets.lastElement()).intValue();
        }
        itemAlignments.addElement(new Integer(alignment));
        items.addElement(item);
        scrollBar.setLength(this.getContentHeight());
        item.addParentList(this);
        scroller.setMaxBound(this.getContentHeight() < height? 0 : this.getContentHeight() - height);

        return offset;
    }

    /**
     * Per-frame logic, in this order: update a type-5 item that is selected, move the selection by
     * key, update the other items, fire on the fire key, move the highlight, then scroll. The key
     * flags are cleared as they are used, so a press acts only once.
     */
    public final void run() {
        int last_selection = selectedIndex;
        int it;

        // Only a selected type-5 item is updated in this pass, and its editing flag sets
        // activeIndex. Because i == selectedIndex is tested first, getSelectedItem is never called
        // while the selection is -1.
        for(int i = 0 ; i < items.size() ; i++) {
                if(i == selectedIndex && getSelectedItem().type == 5){
                    ((Item)items.elementAt(i)).update();
                    if(((Item)items.elementAt(i)).editing){
                        this.activeIndex = i;
                    } else {
                        this.activeIndex = -1;
                    }

                }
        }

        // Arrow keys move the selection only when the selected item is not a type-5 item that is
        // editing and no item is active.
        if(selectedIndex != -1 && getSelectedItem() != null)
            if(getSelectedItem().type != 5 || !getSelectedItem().editing){
                // handle selection changes
                if(activeIndex == -1){
                    last_selection = selectedIndex;

                    // Down moves the selection only if the next selectable item's top is above the
                    // viewport bottom; otherwise it sets scrollLocked. For example, with scrollY
                    // 100 and height 200, an item at 320 is not selected and auto-scroll is
                    // blocked.
                    if(KeyFlags.down) {
                        if((it = findNextSelectable()) != -1) {
                            if(((Integer)itemOffsets.elementAt(it)).intValue() < scrollY + height) {
                                selectedIndex = it;
                                scrollLocked = false;
                            }
                            else
                                scrollLocked = true;
                        }
                        KeyFlags.down = false;
                    }

                    if(KeyFlags.up) {
                        if((it = findPrevSelectable()) != -1) {
                            // This mirrors the Down case: the previous selectable item's bottom
                            // must still be below the viewport top for the selection to move.
                            if(((Integer)itemOffsets.elementAt(it)).intValue() + ((Item)items.elementAt(it)).getPreferredHeight() > scrollY) {
                                selectedIndex = it;
                                scrollLocked = false;
                            }
                            else
                                scrollLocked = true;
                        }
                        KeyFlags.up = false;
                    }

                        // Landing on a type-5 item by key switches it to editing at once, and both
                        // direction flags are cleared.
                        if(last_selection != selectedIndex && selectedIndex >= 0 && selectedIndex < items.size() && ((Item)items.elementAt(selectedIndex)).type == 5){
                            ((Item)items.elementAt(selectedIndex)).editing = true;
                            KeyFlags.down = false; KeyFlags.up = false;
                        }
                }
            }
        // activeIndex is recomputed from every item's editing flag, so the last item that is
        // editing wins.
        activeIndex = -1;

        // Every item gets highlighted set from the selection. Each item is updated here except a
        // selected type-5 item, which was already updated above, so no item is updated twice in
        // one frame. With no selection, the i != selectedIndex test short-circuits.
        for(int i = 0 ; i < items.size() ; i++){
             if(((Item)items.elementAt(i)).editing)
                this.activeIndex = i;
            ((Item)items.elementAt(i)).highlighted = (i == selectedIndex);
            if(i != selectedIndex || getSelectedItem().type != 5)
                 ((Item)items.elementAt(i)).update();

        }


        // The first CommandItem in the current state's items decides firing. The selected item
        // fires only when that command's fire code is -1 or this list is focused, and only if the
        // item is selectable.
        if(selectedIndex != -1 ) {
            CommandItem cmd=null;
            Vector es = Main.GameCanvas.getInstance().stateMachine.getCurrent().getItems();
            for(int i=0;i<(es).size();i++)
                if((es).elementAt(i) instanceof CommandItem){
                    cmd = (CommandItem)es.elementAt(i); break;
                }


            if(((cmd!=null && cmd.getFireCommand().getCode() == -1) || this.focused) && ((Item)items.elementAt(selectedIndex)).selectable) {
                items.elementAt(selectedIndex);

                // fire the selected item on the fire key (the left soft key stays with the screen's or dialog's left command)
                if(KeyFlags.fire) {
                    // Both the fire and left soft key flags are cleared, so the same press does
                    // not act again this frame.
                    KeyFlags.leftSoftKey = false;
                    KeyFlags.fire = false;
                    ((Item)items.elementAt(selectedIndex)).activate();
                }
            }
        }
        else
        {
             Vector es = Main.GameCanvas.getInstance().stateMachine.getCurrent().getItems();
             for(int i=0;i<(es).size();i++)
                if((es).elementAt(i) instanceof CommandItem){
                    es.elementAt(i);break;
                }

        }

        // In key mode the highlight animates to the item's offset plus its highlight offset; in
        // touch mode it jumps there.
        if(getSelectedItem() != null && getSelectedItem().selectable) {
            if(!Main.GameCanvas.pointerActive)highlight.moveTo(getSelectedOffset() + getSelectedItem().getHighlightOffset(), getSelectedItem().getHighlightHeight());
            else highlight.jumpTo(getSelectedOffset() + getSelectedItem().getHighlightOffset(), getSelectedItem().getHighlightHeight());
        }


        // In key mode scrollY comes from the scroll bar. In touch mode the Smoother is stepped and
        // its position becomes scrollY, while the bar is only given that position.
        if(!Main.GameCanvas.pointerActive){
            scrollY = scrollBar.computePosition(scrollY);
        }else{
            scrollBar.computePosition(scrollY);
            scroller.step();
            scrollY = scroller.getPosition();

            // In touch mode the selection is dropped once the item leaves the viewport. For
            // example, an item at 50 that is 20 tall, with scrollY 80, gives 50+20-80 = -10, which
            // is below 0, so the selection is cleared.
            if(selectedIndex >= 0 && getSelectedItem().selectable && (((Integer)itemOffsets.elementAt(selectedIndex)).intValue() + ((Item)items.elementAt(selectedIndex)).getPreferredHeight() - scrollY < 0 ||  ((Integer)itemOffsets.elementAt(selectedIndex)).intValue() - scrollY > height))
                this.selectedIndex = -1;
        }
        // Auto-scroll in key mode keeps the highlight one itemHeight inside each edge. It runs
        // only when scrollLocked is off and the item is shorter than the viewport.
        if(!Main.GameCanvas.pointerActive){
            if(selectedIndex != -1 && !scrollLocked && ((Item)items.elementAt(selectedIndex)).getPreferredHeight() < height) {
                if(highlight.getCurrentPos() < scrollY + ScreenLayout.itemHeight && findNextSelectable() != -1) {
                    // For example, with itemHeight 20, a highlight at 110 and scrollY 100, scrollY
                    // becomes 90.
                    scrollY = highlight.getCurrentPos() - ScreenLayout.itemHeight;
                    if(scrollY < 0) scrollY = 0;
                }

                if(highlight.getCurrentPos() + highlight.getCurrentExtra() > scrollY + height - ScreenLayout.itemHeight && findPrevSelectable() != -1) {
                    // For example, a highlight at 300 with extra 20, height 200 and itemHeight 20
                    // gives scrollY 140. That value is then clamped to content minus height and to
                    // 0.
                    scrollY = highlight.getCurrentPos() + highlight.getCurrentExtra() - height + ScreenLayout.itemHeight;
                    int contentHeight = this.getContentHeight();
                    if(scrollY > contentHeight - height)
                        scrollY = contentHeight - height;
                    if(contentHeight < height && scrollY > 0) scrollY = 0;
                    if(scrollY < 0) scrollY = 0;
                }
            }
        }
    }


    /**
     * Draws the rows, then the scroll bar, then the touch controls.
     */
    public final void paint(Graphics g) { // без подложки
        // draw items
        int i, scroll =scrollY;

        // The caller's clip is saved before it is narrowed to the list and restored after drawing.
        // The translation lets items draw in content coordinates.
        ClipStack.pushClip(g);
        g.setClip(x, y, width, height);
        g.translate(x, y - scroll);



       // draw high_light
        if(selectedIndex >= 0) {
              if(focused) {
                    if(highlight.getCurrentExtra() > 0) {
                        g.setColor(14637056);
                        g.fillRect(0, highlight.getCurrentPos() - 1, width, highlight.getCurrentExtra() + 2);
                    }
                } else if(highlight.getCurrentExtra() > 0){
                        g.setColor(16218409);
                        g.fillRect(0, highlight.getCurrentPos() - 1, ScreenLayout.screenWidth , highlight.getCurrentExtra() + 2);
                }
        }

        for(i = 0 ; i < items.size() ; i++) {
            // An item is drawn only if its top is above the viewport bottom and its bottom is
            // below the viewport top. The active item is skipped here.
            if (i!= activeIndex && ((Integer)itemOffsets.elementAt(i)).intValue() - scroll < height && ((Integer)itemOffsets.elementAt(i)).intValue() + ((Item)items.elementAt(i)).getPreferredHeight() - scroll > 0) {
                int offset = ((Integer)itemOffsets.elementAt(i)).intValue();

                // The y passed to paint follows the anchor: VCENTER adds half the height and
                // BOTTOM adds the full height. For example, an item at 40 that is 20 tall with
                // VCENTER is drawn at 50.
                if((((Integer)itemAlignments.elementAt(i)).intValue() & Graphics.VCENTER) == Graphics.VCENTER)
                offset += ((Item)items.elementAt(i)).getPreferredHeight() / 2;
                else
                if((((Integer)itemAlignments.elementAt(i)).intValue() & Graphics.BOTTOM) == Graphics.BOTTOM)
                offset += ((Item)items.elementAt(i)).getPreferredHeight();

                ((Item)items.elementAt(i)).paint(g, ((Integer)itemXs.elementAt(i)).intValue(),
                                                 offset,
                                                 ((Integer)itemAlignments.elementAt(i)).intValue());
            }
        }
        // The active item is drawn last, with no visibility test, so it covers the rows drawn
        // before it.
        if ( activeIndex >= 0 && activeIndex < items.size()) {
             int offset = ((Integer)itemOffsets.elementAt(activeIndex )).intValue();
                 if((((Integer)itemAlignments.elementAt(activeIndex)).intValue() & Graphics.VCENTER) == Graphics.VCENTER)
                offset += ((Item)items.elementAt(activeIndex)).getPreferredHeight() / 2;
                else
                if((((Integer)itemAlignments.elementAt(activeIndex)).intValue() & Graphics.BOTTOM) == Graphics.BOTTOM)
                offset += ((Item)items.elementAt(activeIndex)).getPreferredHeight();

            ((Item)items.elementAt(activeIndex)).paint(g, ((Integer)itemXs.elementAt(activeIndex)).intValue(),
                                                 offset,
                                                 ((Integer)itemAlignments.elementAt(activeIndex)).intValue());
        }
        // The translation must be undone before popClip and before the scroll bar, which draws in
        // screen coordinates.
        g.translate(-x, -y + scroll);

        ClipStack.popClip(g);
        // draw scrollbars
        scrollBar.paint(g);

        // Registers the list for touch dispatch on every paint.
        Main.GameCanvas.touchables.addElement(this);

        if(touchControls.isActive())
            touchControls.draw(g);
    }

    private Item getSelectedItem() {
        if(selectedIndex == -1) return null;
        else return (Item)items.elementAt(selectedIndex);
    }

    /**
     * Empties the four vectors together and resets selection, scroll and highlight. defaultX
     * becomes 2 here rather than the ScreenLayout margin.
     */
    public final void clear() {
        items.removeAllElements();
        itemXs.removeAllElements();
        itemOffsets.removeAllElements();
        itemAlignments.removeAllElements();
        selectedIndex = -1;
        activeIndex = -1;
        spacing     = ScreenLayout.itemSpacing;
        scrollY     = 0;
        scroller.setPosition(0);
        defaultX= 2;
        scrollBar.reset();
        highlight.reset();
    }


    /**
     * Works only in key mode; an index out of range is ignored.
     */
    public final void setSelectedIndex(int i){
        try {
            if((i >= 0) && (i < items.size())) {
                if(!Main.GameCanvas.pointerActive)selectedIndex = i;
            }
        }
        catch(Exception e) {
            ("=>\t setSelected(CItem): " + e).toString();
        }
    }

    /**
     * In touch mode the selection is cleared first. In either mode the first selectable item is
     * then chosen; if there is none, touch mode ends at -1 and key mode keeps its old index.
     */
    public final void selectFirstEnabled() {
        try {
            if(Main.GameCanvas.pointerActive)selectedIndex = -1;
            for(int i = 0 ; i < items.size() ; i++) {
                if(((Item)items.elementAt(i)).selectable) {
                    selectedIndex = i;
                    return;
                    }
                }
            }
        catch(Exception e) {
            ("=>\t setSelected(CItem): " + e).toString();
        }
    }

    /**
     * Selects the given item only in key mode; an item that is not in the list changes nothing.
     */
    public final void setSelectedItem(Item i) {

        try {
            if(items.indexOf(i)>=0){
                if(!Main.GameCanvas.pointerActive)selectedIndex = items.indexOf(i);
            }
        } catch(Exception e) {
            ("=>\t setSelected(CItem): " + e).toString();
        }
    }

    /**
     * Measured from the last item in the vector: its offset plus its height, so an item at 100
     * that is 30 tall gives 130. No trailing spacing is added, and an empty list gives 0.
     */
    public final int getContentHeight() {
        return (items.size() > 0 ? (((Integer)itemOffsets.lastElement()).intValue() + ((Item)items.lastElement()).getPreferredHeight()) : 0);
    }

    /**
     * Builds one Item per sub-table from key 0 of TableCodec.getTables. The byte at key 0 of each
     * picks the class, the item reads its own fields, and addItem stacks it below the others.
     * Index 0 is selected if anything loaded.
     */
    public final void loadItems(Hashtable table) {
        Hashtable itemTables[] = TableCodec.getTables(table, 0), attributes;
        Item tmpItem = null;
        int i;

        for(i = 0 ; i < itemTables.length ; i++) {
            attributes = itemTables[i];
            switch(TableCodec.getByte(attributes, 0)) {
                case 0:                           tmpItem = new LabelItem(null, width);
                                                  break;
                case 1:                           tmpItem = new TextFieldItem();
                                                  break;
                case 2:                           tmpItem = new Button(null, -1, width, -1);
                                                  break;
                case 3:                           tmpItem = new CheckItem("",width);
                                                  break;
                case 4:                           tmpItem = new DateField(null);
                                                  break;
                case 5:                           tmpItem = new RadioGroup(null, width);
                                                  break;
                case 6:                           tmpItem = new ListItem();
                                                  break;
                case 7:                           tmpItem = new PictureItem(null);
                                                  break;
                case 8:
                                                  tmpItem = new Separator();
                                                  tmpItem.width = width;
                                                  break;
                case 9:
                                                  tmpItem = new StepCounter(null, 0, 0, 0, 0);
                                                  break;
                case 10:
                                                  tmpItem = new TextPanel(null, null, width, -1);
                                                  break;
                default:
                                                  break;
            }
            tmpItem.readFrom(attributes);
            this.addItem(tmpItem);
        }

        if(itemTables.length > 0)
            selectedIndex = 0;
    }

    /**
     * Scrolls back to the top and refits the scroll bar and the scroller bound after item sizes
     * change.
     */
    public final void refreshLayout() {
        scrollY = 0;
        scrollBar.setLength(this.getContentHeight());
        scroller.setMaxBound(this.getContentHeight() < height? 0 : this.getContentHeight() - height);
    }

    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }


    /**
     * Returns -1 when nothing valid is selected.
     */
    private int getSelectedOffset() {
        return ((selectedIndex >= 0 && selectedIndex < items.size()) ? ((Integer)itemOffsets.elementAt(selectedIndex)).intValue() : -1);
    }

    /**
     * A linear search back from the selection; it returns -1 with no selection or no earlier
     * selectable item.
     */
    private int findPrevSelectable() {
          if(selectedIndex < 0 || selectedIndex >= items.size()) return -1;
          for(int i = selectedIndex - 1 ; i >= 0 ; i--) {
              if(((Item)items.elementAt(i)).selectable) {
                  return i;
              }
          }
          return -1;
      }

    /**
     * A linear search forward from the selection; it returns -1 with no selection or no later
     * selectable item.
     */
    private int findNextSelectable() {
          if(selectedIndex < 0 || selectedIndex >= items.size()) return -1;
          for(int i = selectedIndex + 1 ; i < items.size() ; i++) {
              if(((Item)items.elementAt(i)).selectable) {
                  return i;
              }
          }
          return -1;
      }

    public final boolean anyItemActive() {
        for(int i = 0 ; i < items.size() ; i++){
            if(((Item)items.elementAt(i)).isFocused())
                return true;
        }
        return false;
    }

    public final void clearItemFlags() {
        for(int i = 0 ; i < items.size() ; i++){
            ((Item)items.elementAt(i)).focused = false;
        }
    }

    /**
     * Returns both the key-mode scrollY and the touch scroller to the top.
     */
    public final void resetScroll(int pos) {
        scroller.setPosition(0);
        scrollY = 0;
    }

    /**
     * The left and right edges count as inside; the top and bottom do not. For example, with y 20
     * and height 100, py 20 is outside and py 21 to 119 are inside.
     */
    public final boolean containsPoint(int px,int py) {
        boolean inside=false;
            if(px>= x && px<=x + width && py > y && py< y+height)
                inside=true;

        return inside;
    }

    /**
     * Stores pressY for drag deltas. If the scroller is still moving, locking it makes this press
     * only stop the scroll, because onRelease will not activate while locked. Hit tests use
     * anchor-aligned bounds shifted by the list origin and scrollY. The last selectable item hit
     * becomes selected and its highlight jumps there.
     */
    public final void onPress(int ax,int ay) {
        ("Pressed on form: X = " + ax + " Y = " +ay).toString();
        pressY=ay;
        pressed = true;
        if(scroller.isMoving())scroller.setLocked(true);
        for(int i = 0 ; i < items.size() ; i++) {
            int ix=ScreenLayout.alignX(((Integer)itemXs.elementAt(i)).intValue(), ((Item)items.elementAt(i)).width, ((Integer)itemAlignments.elementAt(i)).intValue());
            int iy=ScreenLayout.alignY(((Integer)itemOffsets.elementAt(i)).intValue(), ((Item)items.elementAt(i)).getPreferredHeight(), ((Integer)itemAlignments.elementAt(i)).intValue());
            if(ix+x<ax && ix+x + ((Item)items.elementAt(i)).width > ax && iy + y-scrollY<ay && iy+((Item)items.elementAt(i)).getPreferredHeight() +y-scrollY>ay && ((Item)items.elementAt(i)).selectable){
                selectedIndex = i;
                highlight.jumpTo(getSelectedOffset() + getSelectedItem().getHighlightOffset(), getSelectedItem().getHighlightHeight());
                Main.GameCanvas.getInstance().repaint();
            }
        }
    }

    /**
     * An item activates only when the release lands on the same item the press selected and no
     * drag or scroll stop locked the scroller. If the item is then editing, the touch controls are
     * shown. Afterwards the scroller is unlocked and the selection cleared, so touch mode keeps no
     * lasting selection.
     */
    public final void onRelease(int ax,int ay){
         ("Up on form: X = " + ax + " Y = " +ay).toString();
        pressed = false;

        for(int i = 0 ; i < items.size() ; i++) {
            int ix=ScreenLayout.alignX(((Integer)itemXs.elementAt(i)).intValue(), ((Item)items.elementAt(i)).width, ((Integer)itemAlignments.elementAt(i)).intValue());
            int iy=ScreenLayout.alignY(((Integer)itemOffsets.elementAt(i)).intValue(), ((Item)items.elementAt(i)).getPreferredHeight(), ((Integer)itemAlignments.elementAt(i)).intValue());
            if(!scroller.isLocked() && ix+x<ax && ix+x + ((Item)items.elementAt(i)).width > ax && iy + y-scrollY<ay && iy+((Item)items.elementAt(i)).getPreferredHeight() +y-scrollY>ay && ((Item)items.elementAt(i)).selectable){
                if(i == selectedIndex) {
                    ((Item)items.elementAt(i)).activate();
                    if(((Item)items.elementAt(i)).editing)
                        touchControls.setActive(true);
                }
                break;
            }
        }

        if(scroller.isLocked())
            scroller.setLocked(false);
        selectedIndex = -1;
    }

    /**
     * Drags count only after onPress. Each move pushes the change since the last point and locks
     * the scroller, which blocks activation on release. For example, moving from 200 to 180 pushes
     * 20.
     */
    public final void onDrag(int ax,int ay) {
        if(!pressed)return;
        if(scroller.isLocked()) {
            scroller.push(pressY-ay);
            pressY=ay;
        } else {
            scroller.setLocked(true);
            scroller.push(pressY-ay);
            pressY=ay;
        }
    }



    public int width = ScreenLayout.screenWidth, height = ScreenLayout.screenHeight - 20;
    public String label=""; // text 

    /**
     * These four vectors must stay the same length and in the same order. Offsets are tops in
     * content coordinates, and paint subtracts scrollY from them.
     */
    private Vector
        items           = new Vector(),     // all items
        itemXs      = new Vector(),     // item x
        itemOffsets     = new Vector(),     // item offset
        itemAlignments  = new Vector();     // item alignments
    /**
     * -1 means nothing is selected, which is the normal state in touch mode.
     */
    public int
        selectedIndex   = -1;
    /**
     * The index of the item that is editing, drawn on top; -1 if none.
     */
    private int
        activeIndex     = -1;
    private int
        spacing         = ScreenLayout.itemSpacing,     // item spacing
        defaultX    = ScreenLayout.listMargin,    // default x
        scrollY         =0;       // adjusted y value for scrolling
    public int x = 0, y = 0;
    /**
     * Its position and extra give the highlight's top and height in content coordinates.
     */
    private SmoothScroller
        highlight       = new SmoothScroller();  // used to animate the highlight

    public boolean focused = false;
    private  ScrollBar scrollBar;
    /**
     * Set when the next or previous item is out of view; it stops the key-mode auto-scroll.
     */
    private boolean scrollLocked = false;
    /**
     * Used only in touch mode; it stays locked while a drag or a scroll stop is in progress.
     */
    public  Smoother scroller;
    private boolean pressed = false;
    /**
     * The y of the last press or drag point, used to compute drag deltas.
     */
    private int pressY;

    private TouchControls touchControls;

}
