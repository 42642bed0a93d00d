/*
 * Singleton picker that shows a grid of smileys in pages of 5 × 5 cells. Page -1 is cut from
 * ChatMessage.smileySheet, and each added pack id gets a further page drawn through ImageManager.
 * The inherited SmoothScroller scrolls the view vertically, and run() moves it each frame to the
 * selected row before reading KeyFlags. Fire or the right soft key re-enters the current state and
 * sends command 115 with the pack id and slot; the left soft key sends 116. A touch release on a
 * cell sets the selection and raises the fire flag, so the next run() sends it; other taps go to
 * the TouchControls cursor.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SmileyGrid extends Games.Common.Classes.SmoothScroller implements Touchable, Runnable, Drawable
{
	private static SmileyGrid instance = null;
	private static int gap = 2;
	// Smiley grid data
	private int selectedSlot;
	/**
	 * Cells per page; each page has 5 columns, so its 25 cells make 5 rows.
	 */
	private int slotCount = 25;
	/**
	 * -1 is the built-in sheet page; 0 and up index smileyPacks.
	 */
	private int selectedPack = -1;
	// Keys of the added image sets
	private Vector smileyPacks;
	private TouchControls cursor;

	/**
	 * Content and view are both one page: for cells 16 wide with a gap of 2, that is 18*5-2 = 88
	 * pixels.
	 */
	private SmileyGrid(int width, int height, int viewWidth, int viewHeight, int stepX, int stepY)
	{
		super(width, height, viewWidth, viewHeight, stepX, stepY);
		this.selectedSlot = 0;
		this.smileyPacks = new Vector();
		this.cursor = new TouchControls((byte) 3);
	}

	/**
	 * In pointer mode every call re-centres the cursor, rebuilds its zones and activates it, even
	 * on the existing instance.
	 */
	public static SmileyGrid getInstance()
	{
		if (instance == null)
		{
			instance = new SmileyGrid((ChatMessage.cellWidth + gap) * 5 - gap, (ChatMessage.cellHeight + gap) * 5 - gap, (ChatMessage.cellWidth + gap) * 5 - gap, (ChatMessage.cellHeight + gap) * 5 - gap, ChatMessage.cellWidth, ChatMessage.cellHeight + gap);
		}
		if (Main.GameCanvas.pointerActive)
		{
			instance.cursor.setX(ScreenLayout.screenWidth / 2);
			instance.cursor.setY(ScreenLayout.screenHeight / 2);
			instance.cursor.rebuildZones();
			instance.cursor.setActive(true);
		}
		return instance;
	}

	/**
	 * The target y skips (pack+1) pages plus the slot's row, using the sheet height plus the gap
	 * per row. For example, with a 16-pixel sheet, gap 2, pack 0 and slot 12: 90 + 2*18 = 126.
	 */
	public final void run()
	{
		// keep the scroller on the selected row, then handle the keys
		super.moveTo(0, (this.selectedPack + 1) * (ChatMessage.smileySheet.getHeight() + gap) * 5 + this.selectedSlot / 5 * (ChatMessage.smileySheet.getHeight() + gap));
		// Right and left step one cell and wrap into the next or previous page. Past the last pack
		// comes page -1, and before page -1 comes the last pack.
		if (KeyFlags.right)
		{
			KeyFlags.right = false;
			this.selectedSlot++;
			if (this.selectedSlot >= this.slotCount)
			{
				this.selectedSlot = 0;
				this.selectedPack++;
				if (this.selectedPack >= this.smileyPacks.size())
				{
					this.selectedPack = -1;
				}
			}
		}
		if (KeyFlags.left)
		{
			KeyFlags.left = false;
			this.selectedSlot--;
			if (this.selectedSlot < 0)
			{
				this.selectedSlot = this.slotCount - 1;
				this.selectedPack--;
				if (this.selectedPack < -1)
				{
					this.selectedPack = this.smileyPacks.size() - 1;
				}
			}
		}
		// Down and up keep the column and cross into the adjacent page. For example, slot 22 down
		// gives 27-25 = 2 on the next page.
		if (KeyFlags.down)
		{
			KeyFlags.down = false;
			this.selectedSlot += 5;
			if (this.selectedSlot >= this.slotCount)
			{
				this.selectedSlot -= this.slotCount;
				this.selectedPack++;
				if (this.selectedPack >= this.smileyPacks.size())
				{
					this.selectedPack = -1;
				}
			}
		}
		if (KeyFlags.up)
		{
			KeyFlags.up = false;
			this.selectedSlot -= 5;
			if (this.selectedSlot < 0)
			{
				this.selectedSlot += this.slotCount;
				this.selectedPack--;
				if (this.selectedPack < -1)
				{
					this.selectedPack = this.smileyPacks.size() - 1;
				}
			}
		}
		if (KeyFlags.fire || KeyFlags.rightSoftKey)
		{
			KeyFlags.rightSoftKey = false;
			KeyFlags.fire = false;
			// Popping the current state and pushing its id back re-enters the same state before
			// the result is sent.
			int state = Main.GameCanvas.getInstance().stateMachine.getCurrentId();
			Main.GameCanvas.getInstance().stateMachine.popState();
			Main.GameCanvas.getInstance().stateMachine.pushState(state);
			Hashtable params;
			// Key 1 carries the pack id, or 0 for the built-in page; key 2 carries the slot.
			TableCodec.putInt(params = new Hashtable(), 1, this.selectedPack < 0 ? 0 : ((Integer) this.smileyPacks.elementAt(this.selectedPack)).intValue());
			TableCodec.putInt(params, 2, this.selectedSlot);
			Main.GameCanvas.getInstance().navigator.perform(new Main.Command2(115, params));
		}
		if (KeyFlags.leftSoftKey)
		{
			KeyFlags.leftSoftKey = false;
			int state = Main.GameCanvas.getInstance().stateMachine.getCurrentId();
			Main.GameCanvas.getInstance().stateMachine.popState();
			Main.GameCanvas.getInstance().stateMachine.pushState(state);
			Main.GameCanvas.getInstance().navigator.perform(116);
		}
	}

	public final void paint(Graphics graphics)
	{
		// The box is 6 cells wide and 6 cells tall, one cell larger than the 5-cell grid, so half
		// a cell of margin surrounds it.
		int x = (ScreenLayout.screenWidth - (ChatMessage.cellWidth + gap) * 6 - gap) / 2;
		int y = (ScreenLayout.screenHeight - (ChatMessage.cellHeight + gap) * 6 - gap) / 2;
		Image frame = ScreenLayout.images[29];
		int boxWidth = (ChatMessage.cellWidth + gap) * 6 - gap;
		int boxHeight = (ChatMessage.cellHeight + gap) * 6 - gap;
		ScreenLayout.drawRoundedBox(graphics, x, y, boxWidth, boxHeight, 0, 4);
		ScreenLayout.drawDialogFrame(graphics, x, y, boxWidth, boxHeight, 0, frame, frame.getHeight() / 2, frame.getHeight() / 2, frame.getWidth() / 2, frame.getWidth() / 2, null, 16218409);
		ScreenLayout.drawScrollBar(graphics, 0, x + boxWidth - ScreenLayout.getScrollbarWidth(), y + ChatMessage.cellHeight / 2, this.getViewHeight(), this.getAreaHeight(), this.getOffsetY());
		ClipStack.pushClip(graphics);
		// Origin of the first grid cell
		x += (ChatMessage.cellWidth + gap) / 2;
		y += (ChatMessage.cellHeight + gap) / 2;
		int cellX = x;
		int cellY = y - this.getOffsetY();
		int index;
		// Each cell is clipped to the view and then to itself, and the sheet is drawn shifted left
		// by index cell widths so only frame index shows. This relies on the sheet's frames lying
		// side by side, one cell width apart.
		for (index = 0; index < this.slotCount; ++index)
		{
			graphics.setClip(x - 1, y - 1, this.getViewWidth() + 2, this.getViewWidth() + 2);
			graphics.clipRect(cellX, cellY, ChatMessage.cellWidth, ChatMessage.cellHeight);
			graphics.drawImage(ChatMessage.smileySheet, cellX - index * ChatMessage.cellWidth, cellY, 0);
			if (index == this.selectedSlot && this.selectedPack == -1)
			{
				graphics.setClip(x - 1, y - 1, this.getViewWidth() + 2, this.getViewWidth() + 2);
				ScreenLayout.drawFrame(graphics, 16777215, cellX - 1, cellY - 1, ChatMessage.cellWidth + 1, ChatMessage.cellHeight + 1);
			}
			cellX += ChatMessage.cellWidth + gap;
			// After every 5 cells the row advances. cellY keeps running into the pack loop, so
			// packs stack below the built-in page.
			if ((index + 1) % 5 == 0)
			{
				cellY += ChatMessage.cellHeight + gap;
				cellX = x;
			}
		}
		for (index = 0; index < this.smileyPacks.size(); ++index)
		{
			for (int slot = 0; slot < this.slotCount; ++slot)
			{
				graphics.setClip(x - 1, y - 1, this.getViewWidth() + 2, this.getViewWidth() + 2);
				graphics.clipRect(cellX, cellY, ChatMessage.cellWidth, ChatMessage.cellHeight);
				// Each pack id is looked up in ChatMessage.smileyImages to get the ImageManager
				// id, and that image is cut the same way as the sheet.
				ImageManager.draw(((Integer) ChatMessage.smileyImages.get(this.smileyPacks.elementAt(index))).intValue(), graphics, cellX - slot * ChatMessage.cellWidth, cellY, 0);
				if (slot == this.selectedSlot && index == this.selectedPack)
				{
					graphics.setClip(x - 1, y - 1, this.getViewWidth() + 2, this.getViewWidth() + 2);
					ScreenLayout.drawFrame(graphics, 16777215, cellX - 1, cellY - 1, ChatMessage.cellWidth + 1, ChatMessage.cellHeight + 1);
				}
				cellX += ChatMessage.cellWidth + gap;
				if ((slot + 1) % 5 == 0)
				{
					cellY += ChatMessage.cellHeight + gap;
					cellX = x;
				}
			}
		}
		ClipStack.popClip(graphics);
		if (Main.GameCanvas.pointerActive && this.cursor.isActive())
		{
			this.cursor.draw(graphics);
		}
		// ahead of the cursor, which takes every tap above the soft keys: a cell is picked, the rest goes to the cursor
		Main.GameCanvas.touchables.insertElementAt(this, 0);
	}

	/**
	 * A duplicate id is ignored. Each new pack grows the scroll area by one page of 5 rows.
	 */
	public final void addSmileyPack(int packId)
	{
		if (!this.smileyPacks.contains(new Integer(packId)))
		{
			this.smileyPacks.addElement(new Integer(packId));
			this.setAreaHeight(this.getAreaHeight() + (ChatMessage.cellHeight + gap) * 5);
		}
	}

	/**
	 * Shrinks the scroll area back to the built-in page alone.
	 */
	public final void clearSmileyPacks()
	{
		this.smileyPacks.removeAllElements();
		this.setAreaHeight((ChatMessage.cellHeight + gap) * 5 - gap);
	}

	public final boolean containsPoint(int x, int y) { return this.cursor.containsPoint(x, y); }
	public final void onPress(int x, int y) { }

	/** A tap on a cell picks it as fire does; elsewhere the cursor's arrows and centre act as their keys. */
	public final void onRelease(int x, int y)
	{
		// the first cell's corner, as paint places it
		int left = (ScreenLayout.screenWidth - (ChatMessage.cellWidth + gap) * 6 - gap) / 2 + (ChatMessage.cellWidth + gap) / 2;
		int top = (ScreenLayout.screenHeight - (ChatMessage.cellHeight + gap) * 6 - gap) / 2 + (ChatMessage.cellHeight + gap) / 2;
		if (x >= left && x < left + this.getViewWidth() && y >= top && y < top + this.getViewWidth())
		{
			// row is counted in content coordinates, so the scroll offset is included. For
			// example, with 16×16 cells, gap 2 and offset 90, a tap 20 down and 40 right gives row
			// 6: pack 0, slot 5+2 = 7.
			int row = (y - top + this.getOffsetY()) / (ChatMessage.cellHeight + gap);
			this.selectedPack = row / 5 - 1;
			this.selectedSlot = row % 5 * 5 + (x - left) / (ChatMessage.cellWidth + gap);
			KeyFlags.fire = true;
		}
		else
		{
			this.cursor.handleClick(x, y);
		}
	}
	public final void onDrag(int x, int y) { }
}
