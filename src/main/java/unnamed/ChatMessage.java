/*
 * Holds one chat line and lays it out once, when it is built. The constructor turns the seconds
 * timestamp into a time label. It then word-wraps the text into positioned text runs and smiley
 * cells, using the static fonts, cell size and width limit that setResources sets. draw and
 * drawBackground paint the sender row and the body from those stored offsets. Built-in smiley
 * codes below 100 index smileySheet. Codes added by registerSmileys pack a set id into the high 16
 * bits and a cell index into the low bits, and they match only when this message's allowed flags
 * permit. activate and buildMenu offer a context menu for the line.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChatMessage implements Element, Paintable
{

  String sender;
  int senderId;
  private int timestamp;
  private String timeText;
  private int nameColor;
  private int textColor;
  private int backgroundColor;
  /**
   * A negative id reserves no icon slot in the sender row.
   */
  private int statusId;
  private String link;
  /**
   * -1 turns highlighting off; otherwise it is the fill color for messages whose first run starts
   * with the current room's name.
   */
  public static int highlightColor;
  private String text = " ";
  private static int maxWidth;
  /**
   * Parallel arrays filled by layoutText: each run's text and its x/y offset inside the body,
   * which starts below the sender row.
   */
  private String[] lines;
  private int[] lineX;
  private int[] lineY;
  /**
   * Smiley codes with their body offsets, indexed in the same way as the runs.
   */
  private int[] smileyIds;
  private int[] smileyX;
  private int[] smileyY;
  public static int cellWidth;
  public static int cellHeight;
  public static Image smileySheet;
  private static Font timeFont;
  private static Font senderFont;
  private static Font textFont;
  private boolean isPrivate;
  /**
   * Maps smiley text to its code; it holds the built-in keys and any keys added by
   * registerSmileys.
   */
  public static Hashtable smileyCodes;
  private int[] allowedFlags;
  public static Hashtable smileyImages;

  /**
   * Must run before any ChatMessage is constructed, because the constructor and layoutText read
   * these static fonts, the cell size and maxWidth.
   */
  public static void setResources(Image smileySheet, Font timeFont, Font senderFont, Font textFont, int maxWidth)
  {
    ChatMessage.smileySheet = smileySheet;
    cellHeight = smileySheet.getHeight();
    // The sheet is treated as one row of 25 equal cells; e.g. a 250-pixel-wide sheet gives
    // 10-pixel cells.
    cellWidth = (smileySheet.getWidth() / 25);
    ChatMessage.timeFont = timeFont;
    ChatMessage.senderFont = senderFont;
    ChatMessage.textFont = textFont;
    ChatMessage.maxWidth = maxWidth;
  }

  private int height;

  /**
   * The total height is the sender-row height plus the body height that layoutText returns.
   */
  public ChatMessage(int timestamp, int senderId, String sender, boolean isPrivate, int nameColor, String text, int textColor, int backgroundColor, int[] smileyFlags, int statusId, String link)
  {
    this.allowedFlags = new int[0];

    this.text = " ";
    this.backgroundColor = backgroundColor;
    this.timestamp = timestamp;
    // The timestamp is in seconds and is widened to long before the multiplication, because
    // seconds times 1000 passes the int range after about 2.1 million seconds.
    long t = this.timestamp * 1000L;
    Calendar date = Calendar.getInstance();
    date.setTime(new Date(t));
    this.isPrivate = isPrivate;
    int hh = date.get(Calendar.HOUR_OF_DAY);
    int mm = date.get(Calendar.MINUTE);
    int ss = date.get(Calendar.SECOND);
    this.timeText = (Main.GameCanvas.formatTime(hh, mm, ss) + " ");
    this.sender = sender;
    this.senderId = senderId;
    this.height = senderFont.getHeight();
    this.nameColor = nameColor;
    // Must be assigned before layoutText runs, because findSmileyAt filters extended smileys by
    // these flags while wrapping.
    this.allowedFlags = smileyFlags;
    this.text = text;
    this.height += layoutText(text, textFont);
    this.textColor = textColor;
    this.statusId = statusId;
    this.link = link;
  }

  /**
   * Makes one pass over the text, gathering characters into a word buffer. The buffer is flushed
   * as a positioned run at a smiley, a backslash-n pair, a wrap or the end of the text. Returns
   * the body height, which is the y below the last row. An exception is printed, and y is returned
   * as far as it had got.
   */
  private int layoutText(String text, Font font)
  {
    // Null text gives height 0 and leaves the run and smiley arrays unassigned; empty text gives
    // height 0 with empty arrays.
    if (text == null) return 0;
    int x = 0; int y = 0; int wordWidth = 0;
    try
    {
      // Entry k of each text vector describes the same run, and likewise for the smiley vectors;
      // all are copied into the arrays at the end.
      Vector textStack = new Vector();
      Vector textXStack = new Vector();
      Vector textYStack = new Vector();
      Vector smileyStack = new Vector();
      Vector smileyXStack = new Vector();
      Vector smileyYStack = new Vector();
      int rowHeight = font.getHeight();
      StringBuffer word = new StringBuffer();

      for (int i = 0; i < text.length(); ++i)
      {
        char c;
        int width;
        String smileyText;
        // smileys directly following each other are placed before the next character
        do
        {
          c = text.charAt(i);
          width = font.charWidth(c);
          // findSmileyAt returns the longest allowed key starting at i. The pending word is
          // flushed first, so the smiley sits after it on the same row.
          if ((smileyText = findSmileyAt(text, i)) != null)
          {
            if (word.length() != 0) {
              textStack.addElement(word.toString());
              textXStack.addElement(new Integer(x));
              textYStack.addElement(new Integer(y));
              x += wordWidth;
              word.delete(0, word.length());
              wordWidth = 0;
            }
            // Wraps before the smiley when its cell would reach maxWidth; e.g. with maxWidth 100,
            // cellWidth 10 and x 90, the smiley starts a new row at x 0.
            if (x + cellWidth >= maxWidth)
            {
              x = 0;
              y += rowHeight;
            }
            smileyStack.addElement(smileyCodes.get(smileyText));
            smileyXStack.addElement(new Integer(x));
            smileyYStack.addElement(new Integer(y));
            x += cellWidth;
            // Once a smiley is on the row, later row steps use the taller of the cell and the
            // font.
            rowHeight = (cellHeight > font.getHeight()) ? cellHeight : font.getHeight();
            // Skips past the smiley text. If the smiley ends the text, the row height is added
            // here, because the end-of-text flush below tests i == length - 1, which no longer
            // holds.
            i += smileyText.length();
            if (i >= text.length()) {
              y += rowHeight;
              break;
            }

          }
        } while (smileyText != null);

        // A literal backslash followed by 'n' (two characters, not a newline char) forces a row
        // break; the extra ++i consumes the 'n'.
        if ((c == '\\') && (i + 1 < text.length()) && (text.charAt(i + 1) == 'n')) {
          if (word.length() > 0) {
            textStack.addElement(word.toString());
            textXStack.addElement(new Integer(x));
            textYStack.addElement(new Integer(y));
            word.delete(0, word.length());
          }
          x = 0;
          wordWidth = 0;
          y += rowHeight;
          ++i;
        }
        else
        {
          // At a space, measures the next word: from this space up to the next one, plus a
          // trailing space.
          if (c == ' ')
          {
            int wordStart = i;
            int wordEnd = text.indexOf(32, wordStart + 1);
            int newlineIndex = text.indexOf("\\n", i + 1);
            String nextWord = wordEnd >= 0 ? text.substring(wordStart, wordEnd) + " " : text.substring(wordStart);
            int curWordWidth = font.stringWidth(nextWord);
            // When a backslash-n pair falls inside that word, its drawn width is taken off.
            if (newlineIndex >= 0 && newlineIndex < wordEnd) curWordWidth -= font.stringWidth("\\n");
            // Ends the row after this space when the next word would overflow but still fits on an
            // empty row. E.g. maxWidth 100, x plus wordWidth 80 and a 30-wide word: 110 is at
            // least 100, so the row breaks. A 120-wide word fails the second test and is split
            // character by character below.
            if ((x + wordWidth + curWordWidth >= maxWidth) && (curWordWidth < maxWidth))
            {
              word.append(c);
              textStack.addElement(word.toString());
              textXStack.addElement(new Integer(x));
              textYStack.addElement(new Integer(y));

              word.delete(0, word.length());

              x = 0;
              y += rowHeight;
              wordWidth = 0;
              rowHeight = font.getHeight();
              continue;
            }
          }

          // Character-level wrap: the partial word is flushed at its own x, and this character
          // starts the next row at x 0.
          if (x + wordWidth + width >= maxWidth)
          {
            if (word.length() > 0) {
              textStack.addElement(word.toString());
              textXStack.addElement(new Integer(x));
              textYStack.addElement(new Integer(y));

              word.delete(0, word.length());
            }
            x = 0;

            y += rowHeight;
            wordWidth = 0;
            rowHeight = font.getHeight();
          }
          word.append(c);
          wordWidth += width;

          // Flushes the last run; adding its row height makes y the total body height.
          if (i == text.length() - 1)
          {
            textStack.addElement(word.toString());
            textXStack.addElement(new Integer(x));
            textYStack.addElement(new Integer(y));
            word.delete(0, word.length());

            wordWidth = 0;
            y += rowHeight;
          }
        }
      }

      this.lines = new String[textStack.size()];
      this.lineX = new int[textStack.size()];
      this.lineY = new int[textStack.size()];
      for (int i = 0; i < textStack.size(); ++i)
      {
        this.lines[i] = ((String)textStack.elementAt(i));
        this.lineX[i] = ((Integer)textXStack.elementAt(i)).intValue();
        this.lineY[i] = ((Integer)textYStack.elementAt(i)).intValue();
      }

      this.smileyIds = new int[smileyStack.size()];
      this.smileyX = new int[smileyStack.size()];
      this.smileyY = new int[smileyStack.size()];
      for (int i = 0; i < smileyStack.size(); ++i)
      {
        this.smileyIds[i] = ((Integer)smileyStack.elementAt(i)).intValue();
        this.smileyX[i] = ((Integer)smileyXStack.elementAt(i)).intValue();
        this.smileyY[i] = ((Integer)smileyYStack.elementAt(i)).intValue();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return y;
  }

  /**
   * Draws one cell by clipping to a cell-sized rectangle and drawing the whole sheet shifted left,
   * so only the wanted cell shows. The clip is pushed and then popped on both paths, so the
   * caller's clip is restored.
   */
  private void drawSmiley(int smileyCode, Graphics g, int x, int y)
  {
    try
    {
      ClipStack.pushClip(g);
      g.clipRect(x, y, cellWidth, cellHeight);

      // For extended codes, the first allowed flag whose bits are all set in the high half picks
      // the registered image, and the low 8 bits pick the cell. E.g. code (3<<16)|5 with flag 3
      // draws cell 5 of set 3's image.
      if (smileyCode >= 100) {
        for (int i = 0; i < this.allowedFlags.length; ++i)
        {
          if ((smileyCode >> 16 & this.allowedFlags[i]) == this.allowedFlags[i])
          {
            int smileySetId = ((Integer)smileyImages.get(new Integer(this.allowedFlags[i]))).intValue();
            g.drawImage(ImageManager.getImage(smileySetId), x - (smileyCode & 0xFF) * cellWidth, y, 0);
            break;
          }
        }
      }
      else
      {
        g.drawImage(smileySheet, x - smileyCode * cellWidth, y, 0);
      }

      ClipStack.popClip(g);
    }
    catch (Exception e)
    {
      ClipStack.popClip(g);
    }
  }

  /**
   * Checks every key and keeps the longest one that starts at pos and is allowed. Because
   * Hashtable order is arbitrary, only this length comparison makes ":-)" win over a shorter
   * match. Returns null when no key matches.
   */
  private String findSmileyAt(String str, int pos)
  {
    String foundKey = null;
    try
    {
      Enumeration keys = smileyCodes.keys();

      String smileyKey = "";
      while (keys.hasMoreElements()) {
        smileyKey = (String)keys.nextElement();
        // Built-in codes below 100 are always allowed; an extended code needs its high bits to
        // share at least one bit with any allowed flag.
        boolean isAllowed = ((Integer)smileyCodes.get(smileyKey)).intValue() < 100;
        for (int i = 0; i < this.allowedFlags.length; ++i)
        {
          if ((((Integer)smileyCodes.get(smileyKey)).intValue() >> 16 & this.allowedFlags[i]) > 0)
            isAllowed = true;
        }
        if ((str.startsWith(smileyKey, pos)) && (isAllowed) && ((foundKey == null) || (foundKey.length() < smileyKey.length())))
          foundKey = smileyKey;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return foundKey;
  }

  /**
   * While pointer input is active, returns at least touchRowHeight; otherwise returns the laid-out
   * height.
   */
  public final int getHeight() {
    if ((Main.GameCanvas.pointerActive) && (this.height < ScreenLayout.touchRowHeight))
      return ScreenLayout.touchRowHeight;
    return this.height;
  }

  /**
   * Paints the header row first, then shifts y below it. The text runs and smileys are drawn at
   * their layout offsets relative to x + 2.
   */
  public final void draw(Graphics g, int x, int y, boolean active)
  {
    try
    {
      int nameDrawX = 0;
      if (this.statusId >= 0)
      {
        // The icon slot is as wide as image 26 is tall plus padding, and it is reserved even when
        // no status item matches.
        nameDrawX += ImageManager.getImageHeight(26) + ScreenLayout.padding;
      }

      Message status = null;
      // Looks up the item with this status id in list 17; when none matches, status stays null and
      // no icon is drawn.
      for (int i = 0; i < Main.GameCanvas.getInstance().lists.getList(17).count(); ++i)
      {
        if (Main.GameCanvas.getInstance().lists.getList(17).getItem(i).getId() != this.statusId) continue;
        status = (Message)Main.GameCanvas.getInstance().lists.getList(17).getItem(i);
        break;
      }

      g.setColor(this.nameColor);
      g.setFont(timeFont);
      // The time is placed after the width of ">> " plus the sender name, and is shifted down so
      // its bottom lines up with the bottom of the sender row.
      g.drawString(this.timeText + " ", x + 2 + senderFont.stringWidth(new StringBuffer().append(">> ").append(this.sender).toString()) + nameDrawX, y + senderFont.getHeight() - timeFont.getHeight(), 0);

      g.setFont(senderFont);
      g.drawString(this.sender, x + 2 + nameDrawX, y, 0);

      if (status != null)
      {
        ImageManager.drawClipped(status.getIconId(), g, x + 2, y + senderFont.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT, status.getIconFrame());

      }

      y += senderFont.getHeight();

      g.setFont(textFont);
      g.setColor(this.textColor);

      for (int i = 0; i < this.lines.length; ++i)
      {
        g.drawString(this.lines[i], x + 2 + this.lineX[i], y + this.lineY[i], 0);
      }

      for (int i = 0; i < this.smileyIds.length; ++i)
      {
        drawSmiley(this.smileyIds[i], g, x + 2 + this.smileyX[i], y + this.smileyY[i]);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  /**
   * Reacts only to the right soft key. The flag is cleared so one press opens the menu once; then
   * the menu for the current room's level is shown and navigator action 22 runs.
   */
  public final void activate() {
    if (KeyFlags.rightSoftKey) {
      KeyFlags.rightSoftKey = false;
      Menu.setCurrent(buildMenu(Main.GameCanvas.getInstance().currentRoom.level));
      Main.GameCanvas.getInstance().navigator.perform(22);
    }
  }
  public final void scrollStep(int index) {
  }

  public int getId()
  {
    return this.senderId;
  }
  public final boolean isActive() { return true; } 
  public final void setFocused(boolean focused) { } 
  /**
   * Most actions share one params table holding the sender id, name, timestamp and text under keys
   * 1 to 4; the link action gets its own table holding only the link. Lines from the room owner
   * get a short set of items; other lines get more, with extra items at level 2 or 3.
   */
  public Menu buildMenu(int level) {
    Menu chatLineMenu = new Menu(ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getBarHeight(), -1, Graphics.BOTTOM | Graphics.RIGHT, true);

    Hashtable params = new Hashtable();
    TableCodec.putInt(params, 1, this.senderId);
    TableCodec.putString(params, 2, this.sender);
    TableCodec.putInt(params, 3, this.timestamp);
    TableCodec.putString(params, 4, this.text);
    if (getId() != Main.GameCanvas.getInstance().currentRoom.owner)
    {
      chatLineMenu.addItemAction(Main.Resources.texts[39], new Main.Command2(24, params));

      chatLineMenu.addItemAction(Main.Resources.texts[149], new Main.Command2(69, params));

    }
    else if (this.isPrivate) {
      Main.Command2 writeCmd = this.isPrivate ? new Main.Command2(24, params) : new Main.Command2(20, params);

      chatLineMenu.addItemAction(Main.Resources.texts[38], writeCmd);
    }

    chatLineMenu.addItemAction(Main.Resources.texts[17], new Main.Command2(26, params));
    if (getId() != Main.GameCanvas.getInstance().currentRoom.owner)
    {
      chatLineMenu.addItemAction(Main.Resources.texts[41], new Main.Command2(27, params));

      chatLineMenu.addItemAction(Main.Resources.texts[79], new Main.Command2(57, params));

      chatLineMenu.addItemAction(Main.Resources.texts[151], new Main.Command2(170, params));

      chatLineMenu.addItemAction(Main.Resources.texts[135], new Main.Command2(59, params));

      Hashtable linkParams = new Hashtable();
      TableCodec.putString(linkParams, 1, this.link);
      chatLineMenu.addItemAction(Main.Resources.texts[225], new Main.Command2(198, linkParams));

      if (this.isPrivate) {
        chatLineMenu.addItemAction(Main.Resources.texts[196], new Main.Command2(201, params));

      }

      // Levels 2 and 3 both get these two items; level 3 adds two more below.
      if ((level == 2) || (level == 3))
      {
        chatLineMenu.addItemAction(Main.Resources.texts[30], new Main.Command2(111, params));

        chatLineMenu.addItemAction(Main.Resources.texts[134], new Main.Command2(123, params));

      }

      if (level == 3)
      {
        chatLineMenu.addItemAction(Main.Resources.texts[52], new Main.Command2(112, params));

        chatLineMenu.addItemAction(Main.Resources.texts[55], new Main.Command2(113, params));
      }

    }
    else
    {
      chatLineMenu.addItem(Main.Resources.texts[226], 70);
    }

    if (this.isPrivate) {
      chatLineMenu.addItem(Main.Resources.texts[136], 125);

    }

    chatLineMenu.setListener(this);

    return chatLineMenu;
  }

  /**
   * Fills only the body area below the sender row, screen-wide and height minus the sender height
   * minus 1 tall. The highlight is painted after the background color, so it covers it.
   */
  public final void drawBackground(Graphics g, int x, int y)
  {
    try {
      y += senderFont.getHeight();

      if (this.backgroundColor != -1) {
        g.setColor(this.backgroundColor);
        g.fillRect(x, y, ScreenLayout.screenWidth, this.height - senderFont.getHeight() - 1);
      }

      if ((highlightColor != -1) && (this.lines.length > 0))
      {
        if (this.lines[0].startsWith(Main.GameCanvas.getInstance().currentRoom.name)) {
          g.setColor(highlightColor);
          g.fillRect(x, y, ScreenLayout.screenWidth, this.height - senderFont.getHeight() - 1);
        }

      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
	 public final void updateFrom(Paintable parent) {} 

  /**
   * Maps the set id to its image id and stores each smiley's text (key 1) as id<<16 | cell index
   * (key 2). E.g. id 2 with index 7 gives 131079. An existing key is overwritten, and this must
   * run before messages using these codes are constructed.
   */
  public static void registerSmileys(int id, int imageID, Hashtable[] smileys) {
    smileyImages.put(new Integer(id), new Integer(imageID));
    for (int i = 0; i < smileys.length; ++i)
      smileyCodes.put(TableCodec.getString(smileys[i], 1), new Integer(id << 16 | TableCodec.getInt(smileys[i], 2)));
  }

  /**
   * Built-in codes 0 to 24 are cell indexes into smileySheet. Several spellings share one code,
   * and all of them are below 100, so findSmileyAt always allows them.
   */
  static
  {
    smileyCodes = new Hashtable();

    smileyCodes.put(":)", new Integer(0));
    smileyCodes.put(":-)", new Integer(0));
    smileyCodes.put(";)", new Integer(1));
    smileyCodes.put(";-)", new Integer(1));
    smileyCodes.put(":(", new Integer(2));
    smileyCodes.put(":-(", new Integer(2));
    smileyCodes.put(":D", new Integer(3));
    smileyCodes.put(":-D", new Integer(3));
    smileyCodes.put("XD", new Integer(4));
    smileyCodes.put("X-D", new Integer(4));
    smileyCodes.put(":'(", new Integer(5));
    smileyCodes.put(":'-(", new Integer(5));
    smileyCodes.put(":P", new Integer(6));
    smileyCodes.put(":-P", new Integer(6));
    smileyCodes.put(":\u0420\u00a0", new Integer(6));
    smileyCodes.put(":-\u0420\u00a0", new Integer(6));
    smileyCodes.put("%)", new Integer(7));
    smileyCodes.put("%-)", new Integer(7));
    smileyCodes.put("=-O", new Integer(8));
    smileyCodes.put("=O", new Integer(8));
    smileyCodes.put("=-0", new Integer(8));
    smileyCodes.put("=0", new Integer(8));
    smileyCodes.put("=-O", new Integer(8));
    smileyCodes.put("=O", new Integer(8));
    smileyCodes.put(":E", new Integer(9));
    smileyCodes.put(":-E", new Integer(9));
    smileyCodes.put(":\u0420\u2022", new Integer(9));
    smileyCodes.put(":-\u0420\u2022", new Integer(9));
    smileyCodes.put(":[", new Integer(10));
    smileyCodes.put(":-[", new Integer(10));
    smileyCodes.put(":CRAZY:", new Integer(11));
    smileyCodes.put(":crazy:", new Integer(11));
    smileyCodes.put(":!", new Integer(12));
    smileyCodes.put(":-!", new Integer(12));
    smileyCodes.put(":/", new Integer(13));
    smileyCodes.put(":-/", new Integer(13));
    smileyCodes.put(":\\", new Integer(13));
    smileyCodes.put(":-\\", new Integer(13));
    smileyCodes.put(":|", new Integer(14));
    smileyCodes.put(":-|", new Integer(14));
    smileyCodes.put(":*", new Integer(15));
    smileyCodes.put(":-*", new Integer(15));
    smileyCodes.put("=*", new Integer(15));

    smileyCodes.put(":LOVE:", new Integer(16));
    smileyCodes.put(":love:", new Integer(16));
    smileyCodes.put(":CARDS:", new Integer(17));
    smileyCodes.put(":cards:", new Integer(17));
    smileyCodes.put(":GAMMON:", new Integer(18));
    smileyCodes.put(":gammon:", new Integer(18));
    smileyCodes.put(":SEA:", new Integer(19));
    smileyCodes.put(":sea:", new Integer(19));
    smileyCodes.put(":CAR:", new Integer(20));
    smileyCodes.put(":car:", new Integer(20));
    smileyCodes.put(":CHESS:", new Integer(21));
    smileyCodes.put(":chess:", new Integer(21));
    smileyCodes.put(":!:", new Integer(22));
    smileyCodes.put(":?:", new Integer(23));
    smileyCodes.put(":stop:", new Integer(24));
    smileyCodes.put(":STOP:", new Integer(24));

    smileyImages = new Hashtable();
  }
}
