/*
 * Draws an 8 by 8 board by cutting up one packed image that holds a two-by-two block of cells
 * framed by a border. The constructor picks one of three art sizes from the screen width and
 * derives the cell and border sizes. draw then centres the board on the screen and builds it in
 * pieces: corners, inner 2x2 blocks, side strips and top and bottom strips, each clipped out of
 * that image. Coordinate labels follow on the two larger sizes.
 */
package Games.Common.Board;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ClipStack;
import unnamed.ScreenLayout;
import unnamed.TextPainter;
import unnamed.Unpacker;

public final class BoardView
{
	private Image image;
	private int width, sizeIndex, cellSize, borderSize;

	public BoardView(int screenWidth)
	{
		// Picks one of three art sizes from the screen width: under 176 gives 0, over 230 gives 2,
		// and anything else (for example 200) gives 1.
		sizeIndex = screenWidth < 176 ? 0 :
		            screenWidth > 230 ? 2 : 1;

		Image[] images = Unpacker.loadImages("/Games/Common/Board/Board.pak", 268634500, new int[]{0, 1, 2});

		switch (sizeIndex)
		{
			case 0: image = images[0]; cellSize = 11; break;
			case 1: image = images[1]; cellSize = 18; break;
			case 2: image = images[2]; cellSize = 24; break;
		}

		image.getHeight();
		width      = image.getWidth();

		// The image is two cells plus a border on each side, so each border is half of what is
		// left after two cells.
		borderSize = (width - (2 * cellSize)) / 2;
	}

	public final void draw(Graphics g, byte playerColor)
	{
		int imageWidth = image.getWidth();

		// The image already spans two cells and both borders, so six more cells make the full
		// eight. With cellSize 18 and a 20-pixel border, the image is 76 wide and the board 184.
		int boardSize   = imageWidth + (cellSize * 6);
		int boardTop    = ((ScreenLayout.screenHeight - boardSize) / 2) + 1;
		int boardLeft   = (ScreenLayout.screenWidth  - boardSize) / 2;

		// Each corner is clipped to a border-sized square and drawn with the whole image anchored
		// to that same corner, so only the matching corner of the image shows.
		ClipStack.pushClip(g);
		g.setClip(boardLeft, boardTop, borderSize, borderSize);
		g.drawImage(image, boardLeft, boardTop, 0);
		g.setClip(boardLeft + boardSize - borderSize, boardTop, borderSize, borderSize);
		g.drawImage(image, boardLeft + boardSize, boardTop, Graphics.RIGHT | Graphics.TOP);
		g.setClip(boardLeft, boardTop + boardSize - borderSize, borderSize, borderSize);
		g.drawImage(image, boardLeft, boardTop + boardSize, Graphics.LEFT | Graphics.BOTTOM);
		g.setClip(boardLeft + boardSize - borderSize, boardTop + boardSize - borderSize, borderSize, borderSize);
		g.drawImage(image, boardLeft + boardSize, boardTop + boardSize, Graphics.RIGHT  | Graphics.BOTTOM);

		/* big cells */
		for (int y = boardTop + borderSize; y < (boardTop + boardSize - borderSize); y += (2 * cellSize))
		{
			for (int x = boardLeft + borderSize; x < (boardLeft + boardSize - borderSize); x += (2 * cellSize))
			{
				g.setClip(x, y, cellSize << 1, cellSize << 1);
				// Shifting the image back by borderSize puts its inner two-by-two cell area under
				// the clip, so the interior is tiled in 2x2 blocks.
				g.drawImage(image, x - borderSize, y - borderSize, 0);
			}
		}

		/* side cells */
		for (int y = boardTop + borderSize; y < (boardTop + boardSize - borderSize); y += (2 * cellSize))
		{
			/* left */
			g.setClip(boardLeft, y, borderSize << 1, cellSize << 1);
			// Each step covers two cells of height using the image's left border column; the right
			// column is anchored at the board's right edge.
			g.drawImage(image, boardLeft, y - borderSize, 0);
			/* right */
			g.setClip(boardLeft + boardSize - borderSize, y, borderSize, cellSize << 1);
			g.drawImage(image, boardLeft + boardSize, y - borderSize, Graphics.RIGHT | Graphics.TOP);
		}
		/* top-bottom cells */
		for (int x = boardLeft + borderSize; x < (boardLeft + boardSize - borderSize); x += (2 * cellSize))
		{
			/* top */
			g.setClip(x, boardTop, cellSize << 1, borderSize << 1);
			// The top and bottom border rows are copied the same way, two cells wide per step.
			g.drawImage(image, x - borderSize, boardTop, 0);
			/* bottom */
			g.setClip(x, boardTop + boardSize - borderSize, cellSize << 1, borderSize);
			g.drawImage(image, x - borderSize, boardTop + boardSize, Graphics.LEFT | Graphics.BOTTOM);
		}

		// Restores the caller's clip before the labels so the text is not cut to the last strip's
		// clip.
		ClipStack.popClip(g);

		// Labels are skipped on the smallest size; the largest size pushes them two pixels further
		// out, above the top edge and below the bottom edge.
		if (sizeIndex != 0)
		{
			int offset = 0;
			if (sizeIndex == 2) offset = 2;

			/* draw column letters */
			char[] columnLetters = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h'};
			TextPainter.setFont(1);

			int x = boardLeft + borderSize;
			for (int i = 0; i < 8; ++i) /* 8 columns */
			{
				// Letters run a to h from left to right when playerColor is 1, and h to a
				// otherwise, each centred at x + cellSize / 2.
				TextPainter.drawString(columnLetters[playerColor == 1 ? i : 7 - i] + "", x + (cellSize / 2), boardTop - offset, Graphics.TOP | Graphics.HCENTER);
				TextPainter.drawString(columnLetters[playerColor == 1 ? i : 7 - i] + "", x + (cellSize / 2),
				         boardTop + offset + boardSize - TextPainter.getFontHeight(), Graphics.HCENTER);
				x += cellSize;
			}

			int y = boardTop + borderSize;
			for (int i = 0; i < 8; ++i) /* 8 rows */
			{
				// Rank numbers run from 8 down to 1 from the top when playerColor is 1, and from 1
				// up to 8 otherwise. They are centred in the left and right borders, two pixels in
				// from the outer edge.
				TextPainter.drawString(((playerColor == 1 ? 8 - i : i + 1) + ""), boardLeft + 2 + ((borderSize - 2) / 2),
				         y + ((cellSize - TextPainter.getFontHeight()) / 2), Graphics.HCENTER);
				TextPainter.drawString(((playerColor == 1 ? 8 - i : i + 1) + ""), boardLeft + boardSize - 2 - ((borderSize - 2) / 2),
				         y + ((cellSize - TextPainter.getFontHeight()) / 2), Graphics.HCENTER);
				y += cellSize;
			}
		}
	}

	public final Image getImage() { return image;      }
	public final int getCellSize(){ return cellSize;   }
	public final int getWidth()   { return width;      }
	public final int getBorderSize() { return borderSize; }
}
