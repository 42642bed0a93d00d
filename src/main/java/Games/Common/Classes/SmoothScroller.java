package Games.Common.Classes;

import java.io.DataInputStream;
import java.util.Vector;

import unnamed.TextPainter;

public class SmoothScroller
{
	private int posX, posY, offsetX, offsetY, targetX, targetY, marginX, marginY, itemWidth, areaWidth, itemHeight, areaHeight;

	public final void snapX(int x) { offsetX = x; posX = x; }
	public final void snapY(int y) { offsetY = y; posY = y; }

	public SmoothScroller(int areaWidth, int areaHeight, int itemWidth, int itemHeight, int marginX, int marginY)
	{
		this.areaWidth  = areaWidth; this.areaHeight = areaHeight;
		this.itemWidth  = itemWidth; this.itemHeight = itemHeight;
		offsetX = 0; targetX = 0; posX = 0;
		offsetY = 0; targetY = 0; posY = 0;
		this.marginX = marginX; this.marginY = marginY;
	}

	public final void moveTo(int x, int y)
	{
		targetX = x; if (targetX != posX) posX = (targetX - (targetX - posX)/2);
		targetY = y; if (targetY != posY) posY = (targetY - (targetY - posY)/2);

		if (targetY != posY && itemHeight < areaHeight) /* vertical */
		{
			if ((posY - offsetY) - marginY < 0) /* item too high */
			{
				offsetY = (posY - marginY);
				if (offsetY < 0) offsetY = 0; /* clamp */
			}
			if ((posY - offsetY) > itemHeight - marginY) /* item too low */
			{
				offsetY = ((posY - itemHeight) + marginY);
				if (offsetY > (areaHeight - itemHeight)) offsetY = (areaHeight - itemHeight); /* clamp */
			}
		}

		if (targetX != posX && itemWidth < areaWidth) /* horizontal */
		{
			if (posX - offsetX - marginX < 0)/* item too left */
			{
				offsetX = (posX - marginX);
				if (offsetX < 0) offsetX = 0; /* clamp */
			}
			if (posX - offsetX > itemWidth - marginX) /* item too right */
			{
				offsetX = ((posX - itemWidth) + marginX);
				if (offsetX > areaWidth - itemWidth) offsetX = areaWidth - itemWidth; /* clamp */
			}
		}
	}

	public final void moveToLoose(int x, int y)
	{
		targetX = x; if (targetX != posX) posX = (targetX - (targetX - posX)/2);
		targetY = y; if (targetY != posY) posY = (targetY - (targetY - posY)/2);

		if (targetY != posY && itemHeight < areaHeight) /* vertical */
		{
			if ((posY - offsetY) - marginY < 0) /* item too high */
				offsetY = (posY - marginY);
			if ((posY - offsetY) > itemHeight - marginY) /* item too low */
			{
				offsetY = ((posY - itemHeight) + marginY);
				if (offsetY > (areaHeight - itemHeight)) offsetY = (areaHeight - itemHeight); /* clamp */
			}
		}

		if (targetX != posX && itemWidth < areaWidth) /* horizontal */
		{
			if (posX - offsetX - marginX < 0)/* item too left */
				offsetX = (posX - marginX);
			if (posX - offsetX > itemWidth - marginX) /* item too right */
			{
				offsetX = ((posX - itemWidth) + marginX);
				if (offsetX > areaWidth - itemWidth) offsetX = areaWidth - itemWidth; /* clamp */
			}
		}
	}

	public final int getX()           { return posX;               }
	public final int getY()           { return posY;               }
	public final int getOffsetX()     { return offsetX;            }
	public final int getOffsetY()     { return offsetY;            }
	public final boolean contains(int x, int y)
	{
		if (x > posX - offsetX && x < posX - offsetX + itemWidth &&
		    y > posY - offsetY && y < posY - offsetY + itemHeight) return true;
		return false;
	}
	public final void setAreaHeight(int areaHeight) { this.areaHeight = areaHeight; }
	public final void setAreaWidth(int areaWidth)   { this.areaWidth = areaWidth;   }

	public final int getAreaHeight() { return areaHeight; }
	public final int getItemHeight() { return itemHeight; }
	public final int getItemWidth()  { return itemWidth;  }

	public SmoothScroller()
	{
	}

	public static String[] loadSection(String filename, String section)
	{
		Vector items = new Vector();
		StringBuffer pak = new StringBuffer();
		StringBuffer buf = new StringBuffer();
		try
		{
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
							if (c == '\\' && (c = pak.charAt(++i)) == 'n')
							{
								buf.append('\n');
								continue;
							}
							buf.append(c);
						}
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
