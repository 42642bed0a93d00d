package Main;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import unnamed.ClipStack;
import unnamed.ImageManager;
import unnamed.KeyState2;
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
    public int slot = -1, owner = -1;
    private byte kind = -1;
    private byte type = -1;
    public boolean premium = false;
    public boolean      expandable = false;
    public int              price = 0;
    public int              itemID = 0;
    public String       description = "";
    public byte             frameColor = 1;
    
    private boolean scrolling = false;
    private int nScrollOffset = 0;
    private int nTextWidth = 0;
    
    int amount = 0;
    int lastChange = 0;
    public int level = 0;
    public boolean active = false;
    
    public Item () 
        {
        }
    public Item ( String name_, int i, int o, byte type_ )
        {
        name = name_;
        slot = i;
        owner = o;
        kind = type_;
        }
    
    public Item ( String name_, int i, int o, byte type_, boolean ha, boolean ex )
        {
        name = name_;
        slot = i;
        owner = o;
        kind = type_;
        premium = ha;
        expandable = ex;
        }
    
    public String toString () 
        {
        return name;
        }
    
    public final int getHeight2 () 
        {
        return ((GameCanvas.pointerActive && Math.max (TextPainter.getFontHeight (1) + ScreenLayout.padding, ScreenLayout.images [44].getHeight() + 1) < ScreenLayout.touchRowHeight) ?ScreenLayout.touchRowHeight: Math.max (TextPainter.getFontHeight (1) + ScreenLayout.padding, ScreenLayout.images [44].getHeight() + 1));
        }
    
    public final void draw ( Graphics g, int x, int y, boolean selected )
        {
      
        int nTypeIconWidth;
        int nItemTypeIconWidth = 0;
        
        nTypeIconWidth = ScreenLayout.padding + x;
        int nCurTypeIconWidth=0;
        if (itemID>=0)
            nCurTypeIconWidth+= ImageManager.getHeight3(26);
        
        Message message = null;
        // find the table entry matching the current item's id
        for (int i=0; i<GameCanvas.getInstance().lists.getList(17).count(); i++) 
            {
            if ( GameCanvas.getInstance().lists.getList(17).getItem (i).getKind() == itemID) 
                {
                message = (Message)GameCanvas.getInstance().lists.getList(17).getItem(i);
                break;
                }
            }
        
        GameType entry = GameCanvas.getInstance().findGameType(kind);
        
        Item slotItem = this;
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
        g.drawImage( ScreenLayout.images[index], nTypeIconWidth,
                    y + getHeight2 () / 2,
                    Graphics.VCENTER | Graphics.LEFT);
        
        nTypeIconWidth += ScreenLayout.images[index].getWidth();
        
        nTypeIconWidth+=ScreenLayout.padding;
        if (message != null)
            ImageManager.drawClipped(
                         message.getIconId (),
                         g,
                         nTypeIconWidth,
                         y + getHeight2 () / 2,
                         Graphics.VCENTER | Graphics.LEFT,
                         message.getKind2());
        nTypeIconWidth+=nCurTypeIconWidth;
        nTypeIconWidth+=ScreenLayout.padding;
        nCurTypeIconWidth=ScreenLayout.images[index].getWidth() + ScreenLayout.padding;
        
        // draw type icon
        if (entry != null && entry.icon != null)
            {
            g.drawImage (entry.icon,
                         nTypeIconWidth,
                         y + getHeight2 () / 2,
                         Graphics.VCENTER | Graphics.LEFT);
            
            nItemTypeIconWidth = entry.icon.getWidth () + ScreenLayout.padding;
            nTypeIconWidth += nItemTypeIconWidth;
            nCurTypeIconWidth += nItemTypeIconWidth;
            }
        
        ClipStack.pushClip(g);
        String sName = toString ();
        TextPainter.setFont( (selected ? (this.active ? 6 : 1) : (this.active ? 5 : 0)) );
        // draw amount dynamic
        int amountX = x + ScreenLayout.rightEdge - StarRating.rowWidth (slot) - measureWidth() - ScreenLayout.padding;
        int distanceBtwP=y + getHeight2 () / 2;
        
        amountX+=ScreenLayout.padding;
        g.drawImage( ScreenLayout.images[44], amountX,
                     distanceBtwP,
                     Graphics.VCENTER | Graphics.LEFT);
        
        amountX+=ScreenLayout.images[44].getWidth()+1;
        TextPainter.drawString("" + slotItem.amount, amountX,distanceBtwP - TextPainter.getFontHeight() / 2, 0);
        amountX+=TextPainter.stringWidth("" + slotItem.amount) +ScreenLayout.padding;
        g.drawImage( ScreenLayout.images[45], amountX,
                     distanceBtwP,
                     Graphics.VCENTER | Graphics.LEFT);
        amountX+=ScreenLayout.images[45].getWidth()+1;
        TextPainter.drawString(""+Math.abs(slotItem.lastChange), amountX,distanceBtwP - TextPainter.getFontHeight() / 2, 0);
        TextPainter.stringWidth(""+Math.abs(slotItem.lastChange));
       
        g.setClip (nTypeIconWidth , y, ScreenLayout.rightEdge - nTypeIconWidth - ScreenLayout.padding * 2 - StarRating.rowWidth (slot)-measureWidth (), getHeight2 ());
        // draw text name
        TextPainter.drawString(sName,
                               (selected ? nTypeIconWidth - nScrollOffset : nTypeIconWidth),
                               y + (getHeight2 () - TextPainter.getFontHeight ()) / 2,
                               0);
       
        StarRating.draw(g, slot,x + ScreenLayout.rightEdge, y + getHeight2 () / 2, Graphics.VCENTER | Graphics.RIGHT);
        // if the name is scrolling (see setIndex), draw its repeated copy behind it
        if (selected && nScrollOffset > 0)
            {
            TextPainter.drawString(toString(),
                                   nTypeIconWidth - nScrollOffset + TextPainter.stringWidth (toString()) + ScreenLayout.iconColumn,
                                   y + (getHeight2 () - TextPainter.getFontHeight ()) / 2,
                                   0);
            }
        
        // if needed, draw the frame around the name
        if (frameColor == 3 || frameColor == 2)
            {
            int nTextWidth = TextPainter.stringWidth (sName);
            int nFrameEndWidth = (ScreenLayout.rightEdge -  nCurTypeIconWidth) - ScreenLayout.padding -1;
            
            if (nTextWidth + ScreenLayout.padding < nFrameEndWidth)
                nFrameEndWidth = nTextWidth + ScreenLayout.padding;
            
            g.setClip (x,
                       y,
                       (ScreenLayout.rightEdge -  nCurTypeIconWidth) - ScreenLayout.padding * 2,
                       getHeight2 ());

            ScreenLayout.drawFrame (g,
                                    (frameColor == 3 ? (selected ? 0x000000 : 0xffffff) : 0xa44405),
                                    nTypeIconWidth - ScreenLayout.padding / 2 - 1,
                                    y + (getHeight2 () - TextPainter.getFontHeight ()) / 2 - 1,
                                    nFrameEndWidth,
                                    TextPainter.getFontHeight () + 1);
            }
        
        ClipStack.popClip (g);
        }
    
    
    public void load (Hashtable table)
        {
        owner = TableCodec.getInt (table, 0);
        name = TableCodec.getString (table, 1);
        slot = TableCodec.getInt (table, 2);
        kind = TableCodec.getByte (table, 3);
        premium = TableCodec.getBoolean (table, 4);
        expandable = TableCodec.getBoolean (table, 5);
        frameColor = TableCodec.getByte (table, 6);
        amount = TableCodec.getInt (table,10);
        lastChange = TableCodec.getInt (table,11);
        level = TableCodec.getByte(table,12);
        active = TableCodec.getBoolean (table, 13);
        itemID = TableCodec.getInt (table, 14);
        }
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
   public final void drawFocused ( Graphics g, int x, int y )
        {
        }
    
    public void reset ()
        {
        if (KeyState2.softKeyB || KeyState2.fire)
            {
            KeyState2.fire = KeyState2.softKeyB = false;
            Menu m;
          
                {
                m = buildMenu(GameCanvas.getInstance().currentRoom.level);
                }
            
            Menu.setCurrent( m );
            GameCanvas.getInstance().navigator.perform(22);
            }
        }
    
    public final void setIndex ( int width )
        {
        if (scrolling)
            {
            int actualWidth = width-ScreenLayout.padding;
            GameType entry = GameCanvas.getInstance().findGameType(kind);
            actualWidth -= (ScreenLayout.images [69].getWidth() + ScreenLayout.padding);
            if (entry != null && entry.icon != null)
                actualWidth -= entry.icon.getWidth () + ScreenLayout.padding;
           
            // name of the item is pointed, the name moves to the left
            actualWidth-= ((itemID>=0)?ImageManager.getHeight3(26):0)+ScreenLayout.padding; 
            actualWidth-= (StarRating.rowWidth (slot) + ScreenLayout.padding);
            actualWidth-=measureWidth();
            
            nTextWidth = TextPainter.stringWidth(0, toString ()) + ScreenLayout.padding;
            
            if (nTextWidth > actualWidth)
                {
                nScrollOffset++;
              
                if (nScrollOffset > nTextWidth)
                    nScrollOffset -= nTextWidth+ScreenLayout.iconColumn - ScreenLayout.padding;
                }
            }
        }
    
    
    public final void setFocused (boolean f)
        {
        scrolling = f;
        nScrollOffset = 0;
        }
    
    public final int getKind ()
        {
        return owner;
        }
    
    public final boolean isActive ()
        {
        return true;
        }
    
    
    
    
    
    public unnamed.Menu buildMenu( int protectionLevel)
        {
        Hashtable table;
        
        final unnamed.Menu m = new unnamed.Menu (   ScreenLayout.screenWidth,
                                                     ScreenLayout.screenHeight - ScreenLayout.getBarHeight (),
                                                     -1, 40, true);
        
        table = new Hashtable ();
        TableCodec.putInt (table, 1, owner);
        TableCodec.putString (table, 2, name);
        m.addItemAction( Resources.texts [17], new Command2 (26,table));
        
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

    public final void attach (Paintable e)
        {
        Item te=(Item) e;
        owner = te.owner;
        name = te.name;
        slot=te.slot;
        kind = te.kind;
        premium = te.premium;
        expandable = te.expandable;
        frameColor = te.frameColor;
        amount = te.amount;
        lastChange = te.lastChange;
        level = te.level;
        active = te.active;
        itemID=te.itemID;
        }
    }
