/*
 * Tracks a position that eases toward a target, together with a scroll offset that keeps it within
 * margins of a view inside a larger area. Callers call moveTo or moveToLoose once per frame and
 * read the position and offset back. loadSection is a separate helper that reads one named section
 * of a text resource into lines.
 */
package Games.Common.Classes;

import java.io.DataInputStream;
import java.util.Vector;

import unnamed.TextPainter;

public class SmoothScroller
{
	/**
	 * pos is the eased position, target is the latest requested one, and offset is the scroll of
	 * the view within the area.
	 */
	private int posX, posY, offsetX, offsetY, targetX, targetY, marginX, marginY, viewWidth, areaWidth, viewHeight, areaHeight;

	public final void snapX(int x) { offsetX = x; posX = x; }
	public final void snapY(int y) { offsetY = y; posY = y; }

	public SmoothScroller(int areaWidth, int areaHeight, int viewWidth, int viewHeight, int marginX, int marginY)
	{
		this.areaWidth  = areaWidth; this.areaHeight = areaHeight;
		this.viewWidth  = viewWidth; this.viewHeight = viewHeight;
		offsetX = 0; targetX = 0; posX = 0;
		offsetY = 0; targetY = 0; posY = 0;
		this.marginX = marginX; this.marginY = marginY;
	}

	/**
	 * Each call moves pos halfway to the target, rounding toward the target. From 0 toward 10 it
	 * goes 5, then 8, then 9, then 10, because 10 - 1/2 is 10.
	 */
	public final void moveTo(int x, int y)
	{
		targetX = x; if (targetX != posX) posX = (targetX - (targetX - posX)/2);
		targetY = y; if (targetY != posY) posY = (targetY - (targetY - posY)/2);

		// The view only scrolls while pos is still moving and the area is larger than the view.
		// The offset keeps pos at least margin from each view edge and is clamped to 0 through
		// areaHeight - viewHeight.
		if (targetY != posY && viewHeight < areaHeight) /* vertical */
		{
			if ((posY - offsetY) - marginY < 0) /* item too high */
			{
				offsetY = (posY - marginY);
				if (offsetY < 0) offsetY = 0; /* clamp */
			}
			if ((posY - offsetY) > viewHeight - marginY) /* item too low */
			{
				offsetY = ((posY - viewHeight) + marginY);
				if (offsetY > (areaHeight - viewHeight)) offsetY = (areaHeight - viewHeight); /* clamp */
			}
		}

		if (targetX != posX && viewWidth < areaWidth) /* horizontal */
		{
			if (posX - offsetX - marginX < 0)/* item too left */
			{
				offsetX = (posX - marginX);
				if (offsetX < 0) offsetX = 0; /* clamp */
			}
			if (posX - offsetX > viewWidth - marginX) /* item too right */
			{
				offsetX = ((posX - viewWidth) + marginX);
				if (offsetX > areaWidth - viewWidth) offsetX = areaWidth - viewWidth; /* clamp */
			}
		}
	}

	/**
	 * Same as moveTo, but the offset is not clamped at 0, so it can go negative near the top or
	 * left.
	 */
	public final void moveToLoose(int x, int y)
	{
		targetX = x; if (targetX != posX) posX = (targetX - (targetX - posX)/2);
		targetY = y; if (targetY != posY) posY = (targetY - (targetY - posY)/2);

		if (targetY != posY && viewHeight < areaHeight) /* vertical */
		{
			if ((posY - offsetY) - marginY < 0) /* item too high */
				offsetY = (posY - marginY);
			if ((posY - offsetY) > viewHeight - marginY) /* item too low */
			{
				offsetY = ((posY - viewHeight) + marginY);
				if (offsetY > (areaHeight - viewHeight)) offsetY = (areaHeight - viewHeight); /* clamp */
			}
		}

		if (targetX != posX && viewWidth < areaWidth) /* horizontal */
		{
			if (posX - offsetX - marginX < 0)/* item too left */
				offsetX = (posX - marginX);
			if (posX - offsetX > viewWidth - marginX) /* item too right */
			{
				offsetX = ((posX - viewWidth) + marginX);
				if (offsetX > areaWidth - viewWidth) offsetX = areaWidth - viewWidth; /* clamp */
			}
		}
	}

	public final int getX()           { return posX;               }
	public final int getY()           { return posY;               }
	public final int getOffsetX()     { return offsetX;            }
	public final int getOffsetY()     { return offsetY;            }
	/**
	 * Uses strict comparisons, so points exactly on the edges are outside.
	 */
	public final boolean contains(int x, int y)
	{
		if (x > posX - offsetX && x < posX - offsetX + viewWidth &&
		    y > posY - offsetY && y < posY - offsetY + viewHeight) return true;
		return false;
	}
	public final void setAreaHeight(int areaHeight) { this.areaHeight = areaHeight; }
	public final void setAreaWidth(int areaWidth)   { this.areaWidth = areaWidth;   }

	public final int getAreaHeight() { return areaHeight; }
	public final int getViewHeight() { return viewHeight; }
	public final int getViewWidth()  { return viewWidth;  }

	/**
	 * Leaves every field at 0 until the snap and set methods are used.
	 */
	public SmoothScroller()
	{
	}

	/**
	 * Collects the lines of every section whose [name] matches, up to a closing '~'. A resource
	 * that cannot be opened yields an empty array.
	 */
	public static String[] loadSection(String filename, String section)
	{
		Vector items = new Vector();
		StringBuffer pak = new StringBuffer();
		StringBuffer buf = new StringBuffer();
		try
		{
			// The path is resolved through java.util's class, so filename needs a leading '/' to
			// be absolute.
			DataInputStream dis = new DataInputStream(items.getClass().getResourceAsStream(filename));
			try
			{
				while (true) pak.append(TextPainter.toChar(dis.readByte()));
			}
			catch (Exception eof)
			{
				dis.close();
			}
		} catch (Exception open) { }
		(new StringBuffer()).append("Resources::loadTextSection (").append(filename).append(", ").append(section).append(") pak length = ").append(pak.length()).toString();

		// Section names are read up to ']' and line text up to '~', with no bounds checks, so both
		// must be present.
		for (int i = 0; i < pak.length(); ++i)
		{
			char c;
			if ((c = pak.charAt(i)) == '[')
			{
				buf.setLength(0);
				while (c != ']')
				{
					c = pak.charAt(++i);
					if (c == ']') continue;
					buf.append(c);
				}
				if (buf.toString().equals(section))
				{
					// Skips the character just after ']'; lines then end at '\r', and '\n' is
					// dropped.
					++i;
					while (c != '~')
					{
						buf.setLength(0);
						c = 'a';
						while (c != '\r')
						{
							c = pak.charAt(++i);
							if (c == '~') break;
							if (c == '\r' || c == '\n') { continue; }
							// A backslash followed by n becomes a newline. For any other backslash
							// pair, only the second character is kept.
							if (c == '\\' && (c = pak.charAt(++i)) == 'n')
							{
								buf.append('\n');
								continue;
							}
							buf.append(c);
						}
						// The piece cut off by '~' is not added, so text before '~' on the last
						// line is lost.
						if (c != '~') items.addElement(buf.toString());
					}
				}
			}
		}

		String[] itemArray = new String[items.size()];
		for (int i = 0; i < items.size(); ++i)
			itemArray[i] = (String) items.elementAt(i);
		return itemArray;
	}
} // class SmoothScroller
