/*
 * Represents one selectable game kind in a list. readFromHashtable fills its kind, name and rated
 * flag and builds a CheckItem labelled from toString. loadImage picks its icon from a packed image
 * blob, and draw lays the icon and label into a row whose height comes from getHeight. activate
 * switches the running game to this kind only after setAvailable(true); otherwise it shows a
 * message.
 */
package Main;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.CheckItem;
import unnamed.HintItem;
import unnamed.Element;
import unnamed.Paintable;
import unnamed.ScreenLayout;
import unnamed.TableCodec;
import unnamed.TextPainter;

public final class GameType implements Element, unnamed.Paintable
{
	public byte type = 0;
	public String name = null;
	private boolean rated;
	public Image icon = null;
	private boolean available = false;
	public CheckItem checkItem;

	public final String toString()
	{
		// Rated kinds get the texts[205] suffix, and this same string labels checkItem.
		return new StringBuffer().append(name).append(rated ? Resources.texts[205] : "").toString();
	}

	public final void readFromHashtable(Hashtable r)
	{
		try
		{
			type = TableCodec.getByte(r, 0 /*_KIND*/);
			new StringBuffer().append("MOGameType.type = ").append(type).toString();
			name = TableCodec.getString(r, 1);
			rated = TableCodec.getBoolean(r, 3);
			// checkItem is created only here, so setRated depends on readFromHashtable having run
			// first.
			checkItem = new CheckItem(toString());
		}
		catch (Exception e)
		{
			new StringBuffer().append("=>\t MOGameType.readFromHashtable: ").append(e).toString();
		}
	}

	/**
	 * Row height is the icon height plus padding, or the height of font 0 when there is no icon,
	 * raised to touchRowHeight under pointer input; for example a 16-pixel icon, padding 2 and
	 * touchRowHeight 30 give 30 with touch and 18 without.
	 */
	public final int getHeight()
	{
		if (icon != null)
		{
			if (GameCanvas.pointerActive && icon.getHeight() + ScreenLayout.padding < ScreenLayout.touchRowHeight)
				return ScreenLayout.touchRowHeight;
			else
				return icon.getHeight() + ScreenLayout.padding;
		}
		else
		{
			if (GameCanvas.pointerActive && TextPainter.getFontHeight(0) < ScreenLayout.touchRowHeight)
				return ScreenLayout.touchRowHeight;
			else
				return TextPainter.getFontHeight(0);
		}
	}

	public final void draw(Graphics g, int x, int y, boolean focused)
	{
		x += ScreenLayout.padding;

		if (icon != null)
		{
			g.drawImage(icon, x, y + (getHeight() - icon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);

			// The overlay image is drawn at the icon's position to mark a kind that is not
			// available.
			if (!available)
				g.drawImage(ScreenLayout.images[50], x, y + (getHeight() - icon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);

			x += icon.getWidth() + ScreenLayout.padding;
		}
		TextPainter.setFont(focused ? 1 : 0);
		TextPainter.drawString(toString(), x, y + (getHeight() - TextPainter.getFontHeight(1)) / 2, Graphics.LEFT | Graphics.TOP);
	}

	public final void activate()
	{
		if (available)
		{
			// The game and rated flag are set before navigating, and then form 19, widget 17 and
			// the first hint of section list 2 are updated to match the new game.
			GameCanvas.game = BoardGame.switchGame(type, rated);
			GameCanvas.ratedGame = rated;
			GameCanvas.getInstance().navigator.perform(37);
			GameCanvas.getInstance().forms.getForm(19).setSelectedIndex(0);
			GameCanvas.getInstance().widgets.getItem(17).setLabel(GameCanvas.game.getGameTitle());
			GameCanvas.getInstance().widgets.getItem(17).makeSelectable();
			HintItem section = (HintItem)GameCanvas.getInstance().sections.getList(2).elementAt(0);
			if (section.target != null)
				section.target.refreshLayout();
		}
		else
		{
			GameCanvas.getInstance().dialogs.show(new StringBuffer().append(Resources.texts[178]).append(Resources.texts[179]).toString());
		}
	}

	public final void scrollStep(int i)
	{
	}

	public final void setFocused(boolean focused)
	{
	}

	public final int getId()
	{
		return type;
	}

	public final boolean isActive()
	{
		return false;
	}

	public final boolean isAvailable()
	{
		return available;
	}

	public final void setAvailable(boolean flagged)
	{
		this.available = flagged;
	}

	// entries: kind (byte), length (short), image data
	public final boolean loadImage(byte images_array[])
	{
		// Entries are scanned in order; for example an entry of kind 3 with length 10 takes 13
		// bytes, so the next kind byte is at index 13. With no match, icon keeps its previous
		// value and false is returned.
		boolean found = false;
        for (int i = 0; i < images_array.length;)
        {
	        byte kind = images_array[i++];
	        short len = unnamed.PackReader.readShort(images_array, i);
	        i += 2;
	
	        if (type == kind)
	        {
	        	found = true;
                icon = Image.createImage(images_array, i, len);
                break;
	        }
	        i += len;
        }
        return found;
	}

	public final void drawBackground(Graphics g, int x, int y)
	{
	}

	public final void setRated(boolean m)
	{
		rated = m;
		checkItem.label = toString();
	}

	public final boolean isRated()
	{
		return rated;
	}

	public final void updateFrom(Paintable painter)
	{
	}

}
