/*
 * Represents one row of a list: it holds an entry's name, rating, owner, game type, amount and
 * status, fills them from an integer-keyed Hashtable in load or from another row in updateFrom,
 * and paints them in draw. From the left, draw places a level icon, a status icon, a game type
 * icon and the clipped name, then right-aligns an amount group in front of the star rating. While
 * the row is focused, repeated scrollStep calls slide a long name as a marquee, and setFocused
 * resets it. activate opens the context menu from buildMenu, whose commands all share one table
 * carrying the owner and name.
 */
package Main;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import unnamed.ClipStack;
import unnamed.ImageManager;
import unnamed.KeyFlags;
import unnamed.Element;
import unnamed.Menu;
import unnamed.Message;
import unnamed.Paintable;
import unnamed.ScreenLayout;
import unnamed.TableCodec;
import unnamed.TextPainter;

public class Item implements Element, Paintable
    {
    public String name;
    /**
     * owner also serves as the row's id (see getId), and buildMenu compares it with the current
     * room's owner to decide which actions appear.
     */
    public int rating = -1, owner = -1;
    /**
     * Looked up with findGameType to get the type icon; no icon is drawn and no width is reserved
     * when no entry or icon is found.
     */
    private byte gameType = -1;
    private byte type = -1;
    public boolean premium = false;
    public boolean      expandable = false;
    public int              price = 0;
    /**
     * Matched against the ids in list 17 to pick the status icon; any value of zero or more also
     * reserves width for that icon, even when no entry matches.
     */
    public int              statusId = 0;
    public String       statusText = "";
    /**
     * Values 2 and 3 draw a frame around the name: 3 in black when selected and white otherwise, 2
     * in one fixed color.
     */
    public byte             style = 1;
    
    /**
     * Marquee state: scrolling is set by setFocused, nScrollOffset is how far the name is shifted
     * left in pixels, and nTextWidth holds the name width plus padding measured in scrollStep.
     */
    private boolean scrolling = false;
    private int nScrollOffset = 0;
    private int nTextWidth = 0;
    
    /**
     * Shown in the amount group; lastChange is drawn as its absolute value, so its sign never
     * appears.
     */
    int amount = 0;
    int lastChange = 0;
    /**
     * Selects the level icon: 1 uses image 70, 2 uses image 71, and any other value uses image 69.
     */
    public int level = 0;
    public boolean active = false;
    
    public Item () 
        {
        }
    public Item ( String name, int rating, int owner, byte gameType )
        {
        this.name = name;
        this.rating = rating;
        this.owner = owner;
        this.gameType = gameType;
        }
    
    public Item ( String name, int rating, int owner, byte gameType, boolean premium, boolean expandable )
        {
        this.name = name;
        this.rating = rating;
        this.owner = owner;
        this.gameType = gameType;
        this.premium = premium;
        this.expandable = expandable;
        }
    
    public String toString () 
        {
        return name;
        }
    
    public final int getHeight () 
        {
        // The height is the larger of font height plus padding and image 44's height plus one;
        // with pointer input it is raised to touchRowHeight when smaller. Example: font 14,
        // padding 2 and image height 12 give max(16, 13) = 16, which a touch row height of 24
        // raises to 24.
        return ((GameCanvas.pointerActive && Math.max (TextPainter.getFontHeight (1) + ScreenLayout.padding, ScreenLayout.images [44].getHeight() + 1) < ScreenLayout.touchRowHeight) ?ScreenLayout.touchRowHeight: Math.max (TextPainter.getFontHeight (1) + ScreenLayout.padding, ScreenLayout.images [44].getHeight() + 1));
        }
    
    public final void draw ( Graphics g, int x, int y, boolean selected )
        {
      
        int nextX;
        int nItemTypeIconWidth = 0;
        
        nextX = ScreenLayout.padding + x;
        int nCurTypeIconWidth=0;
        // Space for the status icon is reserved whenever statusId is zero or more, even if the
        // search below finds nothing, so the type icon and name stay in their column.
        if (statusId>=0)
            nCurTypeIconWidth+= ImageManager.getImageHeight(26);
        
        Message status = null;
        // find the table entry matching the current item's id
        for (int i=0; i<GameCanvas.getInstance().lists.getList(17).count(); i++) 
            {
            // Linear search: the first entry whose id equals statusId wins, and status stays null
            // when none does.
            if ( GameCanvas.getInstance().lists.getList(17).getItem (i).getId() == statusId) 
                {
                status = (Message)GameCanvas.getInstance().lists.getList(17).getItem(i);
                break;
                }
            }
        
        GameType entry = GameCanvas.getInstance().findGameType(gameType);
        
        // draw level icon
        int index = 69;
        switch (level)
            {
            case 1:
                index = 70;
                break;
            case 2:
                index = 71;
                break;
            }
        g.drawImage( ScreenLayout.images[index], nextX,
                    y + getHeight () / 2,
                    Graphics.VCENTER | Graphics.LEFT);
        
        nextX += ScreenLayout.images[index].getWidth();
        
        nextX+=ScreenLayout.padding;
        if (status != null)
            ImageManager.drawClipped(
                         status.getIconId (),
                         g,
                         nextX,
                         y + getHeight () / 2,
                         Graphics.VCENTER | Graphics.LEFT,
                         status.getIconFrame());
        nextX+=nCurTypeIconWidth;
        nextX+=ScreenLayout.padding;
        // From here nCurTypeIconWidth is the width used left of the name by the level icon and, if
        // present, the type icon; the frame code below uses it to bound the frame.
        nCurTypeIconWidth=ScreenLayout.images[index].getWidth() + ScreenLayout.padding;
        
        // draw type icon
        if (entry != null && entry.icon != null)
            {
            g.drawImage (entry.icon,
                         nextX,
                         y + getHeight () / 2,
                         Graphics.VCENTER | Graphics.LEFT);
            
            nItemTypeIconWidth = entry.icon.getWidth () + ScreenLayout.padding;
            nextX += nItemTypeIconWidth;
            nCurTypeIconWidth += nItemTypeIconWidth;
            }
        
        // The clip is saved because setClip below replaces it for the name and frame; popClip at
        // the end restores it for whatever is drawn next.
        ClipStack.pushClip(g);
        String sName = toString ();
        // Font choice: 6 when selected and active, 1 when only selected, 5 when only active, 0
        // otherwise.
        TextPainter.setFont( (selected ? (this.active ? 6 : 1) : (this.active ? 5 : 0)) );
        // draw amount dynamic
        int amountX = x + ScreenLayout.rightEdge - StarRating.rowWidth (rating) - measureWidth() - ScreenLayout.padding;
        int midY=y + getHeight () / 2;
        
        amountX+=ScreenLayout.padding;
        g.drawImage( ScreenLayout.images[44], amountX,
                     midY,
                     Graphics.VCENTER | Graphics.LEFT);
        
        amountX+=ScreenLayout.images[44].getWidth()+1;
        TextPainter.drawString("" + amount, amountX,midY - TextPainter.getFontHeight() / 2, 0);
        amountX+=TextPainter.stringWidth("" + amount) +ScreenLayout.padding;
        g.drawImage( ScreenLayout.images[45], amountX,
                     midY,
                     Graphics.VCENTER | Graphics.LEFT);
        amountX+=ScreenLayout.images[45].getWidth()+1;
        TextPainter.drawString(""+Math.abs(lastChange), amountX,midY - TextPainter.getFontHeight() / 2, 0);
        TextPainter.stringWidth(""+Math.abs(lastChange));
       
        // Limits the name to the space left of the amount group and stars, so a long name is cut
        // instead of overlapping them; when selected, the name is drawn shifted left by
        // nScrollOffset.
        g.setClip (nextX , y, ScreenLayout.rightEdge - nextX - ScreenLayout.padding * 2 - StarRating.rowWidth (rating)-measureWidth (), getHeight ());
        // draw text name
        TextPainter.drawString(sName,
                               (selected ? nextX - nScrollOffset : nextX),
                               y + (getHeight () - TextPainter.getFontHeight ()) / 2,
                               0);
       
        StarRating.draw(g, rating,x + ScreenLayout.rightEdge, y + getHeight () / 2, Graphics.VCENTER | Graphics.RIGHT);
        // if the name is scrolling (see scrollStep), draw its repeated copy behind it
        if (selected && nScrollOffset > 0)
            {
            // The copy starts one text width plus marqueeGap after the shifted name, so it slides
            // in as the first copy slides out.
            TextPainter.drawString(toString(),
                                   nextX - nScrollOffset + TextPainter.stringWidth (toString()) + ScreenLayout.marqueeGap,
                                   y + (getHeight () - TextPainter.getFontHeight ()) / 2,
                                   0);
            }
        
        // if needed, draw the frame around the name
        if (style == 3 || style == 2)
            {
            // Shadows the marquee field; this is the name width in the current font.
            int nTextWidth = TextPainter.stringWidth (sName);
            // The frame hugs the name at text width plus padding unless that exceeds the room left
            // of the icons. Example: name width 40, padding 2 and room 100 give a frame width of
            // 42.
            int nFrameEndWidth = (ScreenLayout.rightEdge -  nCurTypeIconWidth) - ScreenLayout.padding -1;
            
            if (nTextWidth + ScreenLayout.padding < nFrameEndWidth)
                nFrameEndWidth = nTextWidth + ScreenLayout.padding;
            
            g.setClip (x,
                       y,
                       (ScreenLayout.rightEdge -  nCurTypeIconWidth) - ScreenLayout.padding * 2,
                       getHeight ());

            ScreenLayout.drawFrame (g,
                                    (style == 3 ? (selected ? 0x000000 : 0xffffff) : 0xa44405),
                                    nextX - ScreenLayout.padding / 2 - 1,
                                    y + (getHeight () - TextPainter.getFontHeight ()) / 2 - 1,
                                    nFrameEndWidth,
                                    TextPainter.getFontHeight () + 1);
            }
        
        ClipStack.popClip (g);
        }
    
    
    /**
     * Overwrites the row from a decoded table; price and statusText are not read, and the marquee
     * state is left as it was.
     */
    public void load (Hashtable table)
        {
        owner = TableCodec.getInt (table, 0);
        name = TableCodec.getString (table, 1);
        rating = TableCodec.getInt (table, 2);
        gameType = TableCodec.getByte (table, 3);
        premium = TableCodec.getBoolean (table, 4);
        expandable = TableCodec.getBoolean (table, 5);
        style = TableCodec.getByte (table, 6);
        amount = TableCodec.getInt (table,10);
        lastChange = TableCodec.getInt (table,11);
        level = TableCodec.getByte(table,12);
        active = TableCodec.getBoolean (table, 13);
        statusId = TableCodec.getInt (table, 14);
        }
    /**
     * Returns the width of the amount group: a leading padding, image 44 plus one, the amount text
     * plus padding, image 45 plus one, and the absolute change text. Example: padding 2, image
     * widths 10 and 8, and text widths 12 and 6 give 2 + 11 + 14 + 9 + 6 = 42.
     */
    private int measureWidth ( )
        {
        int paintAmountWidth=0;
        paintAmountWidth+=ScreenLayout.padding;
        
        paintAmountWidth+=ScreenLayout.images[44].getWidth()+1;
        
        paintAmountWidth+=TextPainter.stringWidth("" + amount)+ScreenLayout.padding;
        
        paintAmountWidth+=ScreenLayout.images[45].getWidth()+1;
        
        paintAmountWidth+=TextPainter.stringWidth(""+Math.abs(lastChange));
        return paintAmountWidth;
        }
   public final void drawBackground ( Graphics g, int x, int y )
        {
        }
    
    public void activate ()
        {
        // Acts only on the fire or right soft key; both flags are cleared so that one press opens
        // the menu once.
        if (KeyFlags.rightSoftKey || KeyFlags.fire)
            {
            KeyFlags.fire = KeyFlags.rightSoftKey = false;
            Menu m;
          
                {
                // The current room's level becomes the protection level that trims the menu.
                m = buildMenu(GameCanvas.getInstance().currentRoom.level);
                }
            
            Menu.setCurrent( m );
            GameCanvas.getInstance().navigator.perform(22);
            }
        }
    
    /**
     * Called repeatedly while the row is focused; it moves the name one pixel per call, but only
     * when the name does not fit.
     */
    public final void scrollStep ( int width )
        {
        if (scrolling)
            {
            // The available name width is the row width minus the same pieces draw puts around the
            // name; the level icon is always counted at image 69's width.
            int actualWidth = width-ScreenLayout.padding;
            GameType entry = GameCanvas.getInstance().findGameType(gameType);
            actualWidth -= (ScreenLayout.images [69].getWidth() + ScreenLayout.padding);
            if (entry != null && entry.icon != null)
                actualWidth -= entry.icon.getWidth () + ScreenLayout.padding;
           
            // name of the item is pointed, the name moves to the left
            actualWidth-= ((statusId>=0)?ImageManager.getImageHeight(26):0)+ScreenLayout.padding; 
            actualWidth-= (StarRating.rowWidth (rating) + ScreenLayout.padding);
            actualWidth-=measureWidth();
            
            nTextWidth = TextPainter.stringWidth(0, toString ()) + ScreenLayout.padding;
            
            if (nTextWidth > actualWidth)
                {
                // On wrap, the offset drops by text width plus marqueeGap minus padding, which
                // puts the first copy where the trailing copy was. Example: nTextWidth 80, gap 20
                // and padding 2: at offset 81 the copy sits 17 pixels right of the start, and the
                // new offset of minus 17 draws the name there.
                nScrollOffset++;
              
                if (nScrollOffset > nTextWidth)
                    nScrollOffset -= nTextWidth+ScreenLayout.marqueeGap - ScreenLayout.padding;
                }
            }
        }
    
    
    public final void setFocused (boolean f)
        {
        // Focusing starts the marquee from an unshifted name; losing focus stops scrollStep and
        // also unshifts the name.
        scrolling = f;
        nScrollOffset = 0;
        }
    
    public final int getId ()
        {
        return owner;
        }
    
    public final boolean isActive ()
        {
        // Every row reports itself active, whatever the active field holds.
        return true;
        }
    
    
    
    
    
    public unnamed.Menu buildMenu( int protectionLevel)
        {
        Hashtable table;
        
        // The menu is as wide as the screen, fits above the bar and is anchored at its bottom
        // right.
        final unnamed.Menu m = new unnamed.Menu (   ScreenLayout.screenWidth,
                                                     ScreenLayout.screenHeight - ScreenLayout.getBarHeight (),
                                                     -1, Graphics.BOTTOM | Graphics.RIGHT, true);
        
        // This one table, with owner under key 1 and name under key 2, is shared by every command
        // in the menu.
        table = new Hashtable ();
        TableCodec.putInt (table, 1, owner);
        TableCodec.putString (table, 2, name);
        m.addItemAction( Resources.texts [17], new Command2 (26,table));
        
        // Actions after the first are offered only when the row's owner differs from the current
        // room's owner; expandable rows get three extra ones.
        if (owner != GameCanvas.getInstance().currentRoom.owner)
            {
            if (expandable)
                {
                m.addItemAction( Resources.texts [39], new Command2(24, table));
                m.addItemAction( Resources.texts [149], new Command2(69, table));
                m.addItemAction( Resources.texts [41], new Command2(27, table));
                }
            m.addItemAction( Resources.texts [79], new Command2(57, table) );
            m.addItemAction( Resources.texts [151], new Command2(170, table));
            m.addItemAction( Resources.texts [196], new Command2(201, table) );
            }
        
        m.addItem( Resources.texts [83], 3);
        
        // miniItems counts the items up to and including the plain item with id 3; the protection
        // level below can cut the menu back to it.
        int miniItems = m.getItemCount();
        
        if (owner != GameCanvas.getInstance().currentRoom.owner)
            {
            m.addItemAction( Resources.texts [30], new Command2(111, table));
            m.addItemAction( Resources.texts [134], new Command2(123, table) );
            m.addItemAction( Resources.texts [52], new Command2(112, table));
            m.addItemAction( Resources.texts [55], new Command2(113, table));
            }
        
        if (owner != GameCanvas.getInstance().currentRoom.owner)
            {
            // Level 1 keeps only the first miniItems items and drops the four later actions; level
            // 2 keeps the first two of them; any other level keeps all. Example: a row that is not
            // expandable has 5 items before the cut, so level 1 keeps 5 of 9 and level 2 keeps 7.
            switch(protectionLevel)
                {
                case 1:
                    m.setCount (miniItems);
                    break;
                case 2:
                    m.setCount (miniItems + 2);
                    break;
                default:
                    break;
                }
            }
        m.setListener (this);
        return m;
        }

    public final void updateFrom (Paintable e)
        {
        // The argument must be an Item or the cast throws ClassCastException; the marquee state is
        // kept, so a refreshed row keeps scrolling.
        Item other=(Item) e;
        owner = other.owner;
        name = other.name;
        rating=other.rating;
        gameType = other.gameType;
        premium = other.premium;
        expandable = other.expandable;
        style = other.style;
        amount = other.amount;
        lastChange = other.lastChange;
        level = other.level;
        active = other.active;
        statusId=other.statusId;
        }
    }
