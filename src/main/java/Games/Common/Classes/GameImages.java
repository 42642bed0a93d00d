/*
 * Keeps one static image set, either paper or cards, loaded on demand and shared by the drawing
 * helpers. load swaps the set only when a different type is asked for. drawPaper and drawCardFrame
 * read fixed indices from whatever set is current, so load must run first. getTileSize and
 * getPaperWidth derive sizes from the loaded type, so they are only meaningful after a paper type
 * has been loaded.
 */
package Games.Common.Classes;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ClipStack;
import unnamed.Unpacker;

public final class GameImages
{
	/**
	 * images and imageType are shared by all methods and record which set is loaded; imageType 0
	 * means none yet.
	 */
	private static Image[] images = null;
	private static int imageType = 0;

	private static int[] paperOrder   = new int[]{4, 7, 8, 9, 5, 6, 1, 0, 2, 3, 10, 11, 12, 13, 14, 15, 16, 17, 18};
	private static int[] cardOrder    = new int[]{1, 0, 5, 4, 2, 3};

	/**
	 * Returns the cached array when the same type is asked for again, or when type is 5. Types 1
	 * and 2 are small and large paper; types 3 and 4 are small and large cards.
	 */
	public static Image[] load(int type)
	{
		if (type == imageType || type == 5)
		{
			return images;
		}

		try
		{
			// Types outside 1 to 4 load nothing but still become imageType, so the previous array
			// stays in use under the new type.
			switch (type)
			{
				case 1: images = Unpacker.loadImages("/Games/Common/Paper/paper_s.pak", 268634500, paperOrder);
				         break;
				case 2: images = Unpacker.loadImages("/Games/Common/Paper/paper.pak", 268634500, paperOrder);
				         break;
				case 3: images = Unpacker.loadImages("/Games/Common/Cards/cards_s.pak", 268634500, cardOrder);
				         break;
				case 4: images = Unpacker.loadImages("/Games/Common/Cards/cards.pak", 268634500, cardOrder);
				         break;
			}
			// This is reached only if loading did not throw. On an exception, images and imageType
			// keep their old values and the old array is returned.
			imageType = type;
		}
		catch (Exception ioe)
		{
			(new StringBuffer()).append("Common.GameRes.getImages, type = ").append(type).append(": ").append(ioe).toString();
		}
		return images;
	} // load()

	/**
	 * width and height are counted in squares the size of images[4]. The layout is a corner, a top
	 * edge, rows of left edge, fill and right edge, and a bottom row. It needs a paper set loaded.
	 */
	public static void drawPaper(Graphics g, int x, int y, int width, int height)
	{


		ClipStack.pushClip(g);
		g.setClip(x, y, images[0].getWidth(), images[0].getHeight());
		g.drawImage(images[0], x, y, 0); /* corner */

		// The top-right piece is chosen by the parity of width, and that parity also sets topWidth
		// below.
		Image topRight = width % 2 == 0 ? images[3] : images[2];

		int squareSize    = images[4].getWidth();
		int leftSide      = x;
		x += images[0].getWidth();

		int totalWidth    = (width + 1) * squareSize;
		int totalHeight   = (height + 1) * squareSize;
		// For example, width 6 with 9-pixel squares gives 4 * 9 = 36, and width 5 gives 3 * 9 - 9
		// = 18.
		int topWidth      = ((width - 2) * squareSize) - (width % 2 == 0 ? 0 : squareSize);
		int topHeight = images[1].getHeight();


		g.setClip(x, y, topWidth, images[1].getHeight());
		for (int paperx = x; paperx < x + topWidth; paperx += 2 * squareSize) /* top */
			g.drawImage(images[1], paperx, y, 0);
		Image rightEdge   = images[6];
		Image bottomLeft  = images[8];
		Image bottomEdge = images[7];
		g.setClip(x + topWidth, y, topRight.getWidth(), topRight.getHeight());
		g.drawImage(topRight, x + topWidth, y, 0);
		y += topHeight;


		int sy = y;
		// Rows step by one square until totalHeight is covered, giving height + 1 rows. In each
		// row the fill stops at the first sx past totalWidth, and the right edge is drawn there.
		for (; sy < y + totalHeight; sy += squareSize) /* side */
		{
			g.setClip(leftSide, sy, totalWidth + (2 * images[5].getWidth()), images[4].getHeight());
			g.drawImage(images[5], leftSide, sy, 0);
			int sx = leftSide + images[5].getWidth();
			for (; sx < leftSide + totalWidth; sx += squareSize)
				g.drawImage(images[4], sx, sy, 0);
			g.drawImage(rightEdge, sx, sy, 0);
		}

		// The bottom row uses the bottom-left piece, edge tiles across the same span, and
		// images[9] where the tiles stop.
		g.setClip(leftSide, sy, totalWidth + (2 * images[5].getWidth()), images[7].getHeight());
		g.drawImage(bottomLeft, leftSide, sy, 0);
		int paperx = leftSide + images[5].getWidth();
		for (; paperx < leftSide + images[5].getWidth() + totalWidth; paperx += squareSize) /* last side */
			g.drawImage(bottomEdge, paperx, sy, 0);
		g.drawImage(images[9], paperx, sy, 0);
		ClipStack.popClip(g);
	} // drawPaper()

	/**
	 * Builds a frame from images[11] alone, with corners getTileSize() / 2 + 1 pixels square (5
	 * for tile 9). It needs a paper type, because getTileSize is 0 otherwise.
	 */
	public static void drawCardFrame(Graphics g, int x, int y, int width, int height)
	{
		ClipStack.pushClip(g);
		g.setClip(x, y, getTileSize() / 2 + 1, getTileSize() / 2 + 1);
		g.drawImage(images[11], x, y, 0); /* corner */
		int paperx = x + getTileSize() / 2 + 1;
		boolean found = false;

		// Each tile-wide slice of the image is shifted left by the corner size; the last slice is
		// clipped to the width that remains.
		for (; paperx < (x + width) - (getTileSize() / 2 + 1); paperx += getTileSize()) /* top */
		{
			int sideWidth = (x + width) - (getTileSize() / 2 + 1) - paperx;
			g.setClip(paperx, y, sideWidth < getTileSize() ? sideWidth : getTileSize(), getTileSize());
			g.drawImage(images[11], paperx - (getTileSize() / 2 + 1), y, 0);
			found = true;
		}
		// When edge slices were drawn, the right corner's clip moves one pixel left.
		g.setClip(x + width - (getTileSize() / 2) - (found ? 1 : 0), y, getTileSize() / 2 + 1, getTileSize() / 2 + 1);
		g.drawImage(images[11], x + width, y, Graphics.RIGHT | Graphics.TOP);


		int papery = y + getTileSize() / 2 + 1;
		found = false;
		for (; papery < (y + height) - (getTileSize() / 2 + 1); papery += getTileSize()) /* mid */
		{
			int sideHeight = (y + height) - (getTileSize() / 2 + 1) - papery;

			g.setClip(x, papery, getTileSize(), sideHeight < getTileSize() ? sideHeight : getTileSize());
			g.drawImage(images[11], x, papery - (getTileSize() / 2 + 1), 0);
			g.setClip(x + width - getTileSize(), papery, getTileSize(), sideHeight < getTileSize() ? sideHeight : getTileSize());
			g.drawImage(images[11], x + width - (getTileSize() * 2) - 1, papery - (getTileSize() / 2 + 1), 0);
			found = true;
		}

		// The bottom corners and edge are anchored to y + height, using the same one-pixel shift
		// when middle rows were drawn.
		int bottomY = (y + height) - (getTileSize() / 2) - (found ? 1 : 0);
		g.setClip(x, bottomY, getTileSize() / 2 + 1, getTileSize() / 2 + 1);
		g.drawImage(images[11], x, y + height, Graphics.LEFT | Graphics.BOTTOM); /* bottom */
		paperx = x + getTileSize() / 2 + 1;
		found = false;
		for (; paperx < (x + width) - (getTileSize() / 2 + 1); paperx += getTileSize()) /* bottom */
		{
			int sideWidth = (x + width) - (getTileSize() / 2 + 1) - paperx;
			g.setClip(paperx, bottomY, sideWidth < getTileSize() ? sideWidth : getTileSize(), getTileSize());
			g.drawImage(images[11], (paperx - (getTileSize() / 2 + 1)), y + height, Graphics.LEFT | Graphics.BOTTOM); /* bottom */
			found = true;
		}
		g.setClip(x + width - (getTileSize() / 2) - (found ? 1 : 0), bottomY, getTileSize() / 2 + 1, getTileSize() / 2 + 1);
		g.drawImage(images[11], x + width, y + height, Graphics.RIGHT | Graphics.BOTTOM); /* rightbottom */
		ClipStack.popClip(g);
	} // drawCardFrame()

	/* global data about images */
	public static int getTileSize()
	{

		// Only paper sets have a tile size: 9 for small and 15 for large; any other type gives 0.
		switch (imageType)
		{
			case 1: return 9;
			case 2: return 15;
			default: return 0;
		}
	}

	/**
	 * Adds the left and right edge widths to width + 1 squares. For example, width 4 with the
	 * small set gives the edges plus 45.
	 */
	public static int getPaperWidth(int width)
	{

		switch (imageType)
		{
			case 1: return images[5].getWidth() + images[6].getWidth() + ((width + 1) * 9);
			case 2: return images[5].getWidth() + images[6].getWidth() + ((width + 1) * 15);
			default: return 0;
		}
	}
}// class
