/*
 * Shows a popup list whose entries each carry a label, a Main.Command2 action and an optional
 * icon, and runs the chosen action through the canvas navigator. layout() fits the width to the
 * widest label, sizes the box from the row heights, places it by anchor and rebuilds the scroll
 * bar and the touch Smoother. run() is called each frame: it reads KeyFlags to move and fire the
 * selection, then derives scrollOffset from the animated selector for keys or from the Smoother
 * for touch. paint() and the touch handlers share the same row origin: top plus half the height of
 * Resources image 5, minus scrollOffset. The constructor must run layout() before any addItem
 * call, because the add methods use scrollState.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu implements Touchable, Drawable, Runnable
{
	/**
	 * While true, firing an entry first performs command 23 and then the entry's own action, in
	 * both run() and onRelease().
	 */
	public static boolean popupOpen = false;
	/**
	 * labels, actions and images are parallel: the add methods append one element to each, so
	 * index i names the same entry in all three.
	 */
	private Vector labels = new Vector();
	private Vector actions = new Vector();
	private Vector images = new Vector();
	/**
	 * Index of the highlighted entry; -1 means none, which is the state in pointer mode until a
	 * row is pressed.
	 */
	private int selected = 0;
	/**
	 * Number of entries in use. Several methods reset it to the vector size when it is zero,
	 * negative or larger than the vectors.
	 */
	private int count = 0;
	private int anchor = 0;
	private int left = 0;
	private int top = 0;
	private int totalHeight = 0;
	private int visibleHeight = 0;
	private int width = 0;
	private int anchorX;
	private int anchorY;
	/**
	 * Animates the highlight band: its current position is the band's top relative to the first
	 * row, and its extra value is the band's height.
	 */
	private SmoothScroller selector = new SmoothScroller();
	private int normalFont = 0;
	private int selectedFont = 1;
	/**
	 * Pixels of content scrolled above the top of the box. The same value shifts the rows in
	 * paint() and in the hit tests.
	 */
	private int scrollOffset = 0;
	private ScrollBar scrollBar = new ScrollBar();
	/**
	 * Touch-scroll physics. layout() replaces it with a new instance, so any fling in progress is
	 * dropped each time the menu is laid out again.
	 */
	private Smoother scrollState;
	private boolean dragging = false;
	private int dragY;
	private Element listener = null;
	private static Menu current;

	/**
	 * stacked is not read. layout() runs here while count is 0, so only the anchor point and
	 * scrollState are set up until entries are added.
	 */
	public Menu(int x, int y, int width, int anchor, boolean stacked)
	{
		this.anchorX = x;
		this.anchorY = y;
		this.width = width;
		this.anchor = anchor;
		this.layout();
	}

	public final void setOrigin(int x, int y, int height)
	{
		this.anchorX = x;
		this.anchorY = y;
		this.setVisibleHeight(height);
		this.layout();
	}

	/**
	 * Recomputes width, heights, position, selector, scroll bar and Smoother from the current
	 * entries and anchor. Every setter calls it.
	 */
	private void layout()
	{
		// Measure and place items
		width = 0;
		// Width is the widest label in the normal font plus the list gap. For example, labels 40
		// and 55 wide with a gap of 10 give 65.
		for (int i = 0; i < this.count; i++)
		{
			TextPainter.setFont(this.normalFont);
			int w;
			if ((w = TextPainter.stringWidth((String) labels.elementAt(i)) + ScreenLayout.getListGap()) > width)
			{
				this.width = w;
			}
		}
		// The width of Resources image 5 is added on top, so with that image 8 wide the 65 above
		// becomes 73.
		this.width += Main.Resources.images[5].getWidth();
		this.totalHeight = getTotalHeight();
		// A height no taller than this image counts as unset, and the box then grows to show every
		// row.
		if (visibleHeight <= ScreenLayout.images[5].getHeight())
		{
			this.visibleHeight = totalHeight;
		}
		this.left = ScreenLayout.alignX(this.anchorX, this.width, this.anchor);
		this.top = ScreenLayout.alignY(this.anchorY, this.visibleHeight, this.anchor);
		// A box anchored above the screen is pinned to the top edge.
		if (this.top < 0)
		{
			this.top = 0;
			this.scrollOffset = 0;
		}
		this.selector.jumpTo(this.getOffsetY(0), this.getItemHeight(0));
		this.scrollBar.setAlternateStyle(1);
		this.scrollBar.setLength(this.totalHeight);
		// The 8-pixel viewport cut and the +4 y offset match the inner clip that paint() uses for
		// the rows (top+4, height-8).
		this.scrollBar.setViewport(this.visibleHeight - 8);
		this.scrollBar.setX(left + this.width - ScreenLayout.getScrollbarWidth());
		this.scrollBar.setY(top + 4);
		this.scrollState = new Smoother(0, 90, 0);
		// Maximum scroll is the content overflow, or 0 when everything fits. For example, 200 of
		// rows in a 120 box give 80.
		this.scrollState.setMaxBound(getTotalHeight() < visibleHeight ? 0 : getTotalHeight() - visibleHeight);
		if (Main.GameCanvas.pointerActive)
		{
			// No menu item selected
			this.selected = -1;
		}
	}

	/**
	 * The listener is only tested for null in onPress(): when it is set, a press outside the box
	 * raises the left soft key, which run() treats as dismiss. The height is then set to the
	 * screen minus the bottom bar, padding and title bar.
	 */
	public final void setListener(Element item)
	{
		this.listener = item;
		this.layout();
		this.setVisibleHeight(ScreenLayout.screenHeight - ScreenLayout.getBarHeight() - ScreenLayout.padding - ScreenLayout.getTitleBarHeight());
	}

	/**
	 * Negative heights are ignored. Larger heights are capped at the rows plus one image 5 height:
	 * with 200 of rows and a 10-pixel image, a request for 300 gives 210.
	 */
	public final void setVisibleHeight(int height)
	{
		if (height < 0)
		{
			return;
		}
		if (height < getTotalHeight() + ScreenLayout.images[5].getHeight())
		{
			this.visibleHeight = height;
		} else
		{
			this.visibleHeight = getTotalHeight() + ScreenLayout.images[5].getHeight();
		}
		this.layout();
	}

	public final void setFontStyle(int normalStyle, int selectedStyle)
	{
		this.normalFont = normalStyle;
		this.selectedFont = selectedStyle;
		this.layout();
	}

	/**
	 * Adding entries does not run layout(), so width and position stay stale until setCount,
	 * setVisibleHeight or another setter runs it. Only the scroll limit is updated.
	 */
	public final void addItem(String label, int code)
	{
		this.labels.addElement(label);
		this.actions.addElement(new Main.Command2(code));
		this.images.addElement(null);
		this.count++;
		this.scrollState.setMaxBound(getTotalHeight() < visibleHeight ? 0 : getTotalHeight() - visibleHeight);
	}

	public final void addItemWithImage(String label, int code, Image icon)
	{
		this.labels.addElement(label);
		this.actions.addElement(new Main.Command2(code));
		this.images.addElement(icon);
		this.count++;
		this.scrollState.setMaxBound(getTotalHeight() < this.visibleHeight ? 0 : getTotalHeight() - this.visibleHeight);
	}

	public final void addItemAction(String label, Main.Command2 action)
	{
		this.labels.addElement(label);
		this.actions.addElement(action);
		this.images.addElement(null);
		this.count++;
		this.scrollState.setMaxBound(this.getTotalHeight() < this.visibleHeight ? 0 : getTotalHeight() - this.visibleHeight);
	}

	/**
	 * -1 means use every label. The call through setVisibleHeight re-clamps the height for the new
	 * count and runs layout().
	 */
	public final void setCount(int count)
	{
		if (count != -1)
		{
			this.count = count;
		} else
		{
			this.count = labels.size();
		}
		this.setVisibleHeight(this.visibleHeight);
	}

	/**
	 * Per-frame key handling. Each flag is cleared as soon as it is handled, so a key press acts
	 * only once.
	 */
	public final void run()
	{
		if (this.count > this.actions.size() || this.count <= 0)
		{
			this.count = this.actions.size();
		}
		// Down and up wrap: with 4 entries, down from 3 goes to 0, and up from 0 goes to 3. From
		// -1, down gives 0.
		if (KeyFlags.down)
		{
			KeyFlags.down = false;
			this.selected++;
			if (this.selected >= this.count)
			{
				this.selected = 0;
			}
		}
		if (KeyFlags.up)
		{
			KeyFlags.up = false;
			this.selected--;
			if (this.selected < 0)
			{
				this.selected = this.count - 1;
			}
		}
		if (KeyFlags.fire || KeyFlags.rightSoftKey || KeyFlags.hash)
		{
			KeyFlags.hash = false;
			KeyFlags.rightSoftKey = false;
			KeyFlags.fire = false;
			// In pointer mode selected is usually -1, so these keys then do nothing.
			if (this.selected >= 0 && this.selected < this.actions.size())
			{
				if (popupOpen)
				{
					Main.GameCanvas.getInstance().navigator.perform(23);
				}
				Main.GameCanvas.getInstance().navigator.perform((Main.Command2) this.actions.elementAt(this.selected));
			}
		}
		// The left soft key or star performs command 23, except while the state machine's current
		// id is 5.
		if ((KeyFlags.leftSoftKey || KeyFlags.star) && Main.GameCanvas.getInstance().stateMachine.getCurrentId() != 5)
		{
			KeyFlags.star = false;
			KeyFlags.leftSoftKey = false;
			Main.GameCanvas.getInstance().navigator.perform(23);
		}
		// Keys animate the band toward the row, while pointer mode snaps it straight there.
		if (this.selected >= 0)
		{
			if (!Main.GameCanvas.pointerActive)
			{
				this.selector.moveTo(this.getOffsetY(this.selected), this.getItemHeight(this.selected));
			} else
			{
				this.selector.jumpTo(this.getOffsetY(this.selected), this.getItemHeight(this.selected));
			}
		}
		// With keys, scrolling follows the band. If its bottom plus the image height overflows the
		// box, it scrolls just enough to show it; if its top is above the view, it scrolls up to
		// it.
		if (!Main.GameCanvas.pointerActive)
		{
			if (ScreenLayout.images[5].getHeight() + this.selector.getCurrentPos() + this.selector.getCurrentExtra() - this.scrollOffset > this.visibleHeight)
			{
				// 2*h/2 equals h. For example, with h=10, band at 150, 20 tall and a 120 box:
				// 10+170-120 gives offset 60.
				this.scrollOffset = 2 * ScreenLayout.images[5].getHeight() / 2 + this.selector.getCurrentPos() + this.selector.getCurrentExtra() - this.visibleHeight;
			} else if (this.selector.getCurrentPos() - this.scrollOffset < 0)
			{
				this.scrollOffset = this.selector.getCurrentPos();
			}
		} else
		{
			// With touch, the offset follows the Smoother. A selection scrolled fully out of view
			// is dropped, with rows placed at selected × the height of row 0.
			this.scrollState.step();
			this.scrollOffset = this.scrollState.getPosition();
			int rowHeight;
			if (this.selected >= 0 && ((rowHeight = this.getItemHeight(0)) * this.selected + rowHeight - this.scrollOffset < 0 || rowHeight * this.selected - this.scrollOffset > this.visibleHeight))
			{
				this.selected = -1;
			}
		}
		// Only the scroll bar is clamped to the Smoother bounds; scrollOffset itself keeps any
		// overshoot.
		this.scrollBar.setPosition(this.scrollOffset);
		if (this.scrollOffset < this.scrollState.getMinBound())
		{
			this.scrollBar.setPosition(this.scrollState.getMinBound());
		}
		if (this.scrollOffset > this.scrollState.getMaxBound())
		{
			this.scrollBar.setPosition(this.scrollState.getMaxBound());
		}
	}

	public final int getItemCount()
	{
		if (this.count > 0)
		{
			return Math.min(this.count, this.labels.size());
		}
		return this.labels.size();
	}

	/**
	 * Sums the heights of the rows before index, giving the selector's y for that row. If an
	 * exception occurs, the partial sum is returned.
	 */
	private int getOffsetY(int index)
	{
		int offset = 0;
		if (this.count > this.labels.size() || this.count <= 0)
		{
			this.count = this.labels.size();
		}
		try
		{
			for (int i = 0; i < index; ++i)
			{
				offset += this.getItemHeight(i);
			}
		} catch (Exception e)
		{
			new StringBuffer().append("=>\t Menu.getSelectorY: ").append(e).toString();
		}
		return offset;
	}

	/**
	 * Indexes past the images vector count as 0 high. Otherwise ScreenLayout derives the height
	 * from the row's icon, which may be null.
	 */
	private int getItemHeight(int index)
	{
		if (index >= this.images.size())
		{
			return 0;
		}
		return ScreenLayout.getRowHeight((Image) this.images.elementAt(index));
	}

	private int getTotalHeight()
	{
		int total = 0;
		for (int i = 0; i < this.count; ++i)
		{
			total += this.getItemHeight(i);
		}
		return total;
	}

	public static Menu getCurrent()
	{
		return current;
	}

	public static void setCurrent(Menu menu)
	{
		current = menu;
	}

	/**
	 * Accepts any point above the bottom bar, not just the box, so taps outside it still reach
	 * onPress() and can dismiss the menu.
	 */
	public final boolean containsPoint(int x, int y)
	{
		boolean inside = false;
		if (y < ScreenLayout.screenHeight - ScreenLayout.getBarHeight())
		{
			inside = true;
		}
		return inside;
	}

	public final void onPress(int x, int y)
	{
		new StringBuffer().append("Pressed on menu: X = ").append(x).append(" Y = ").append(y).toString();
		// The x bounds include both edges; the y bounds exclude both.
		if (x >= this.left && x <= left + width && y > top && y < top + visibleHeight)
		{
			this.dragY = y;
			this.dragging = true;
			// Pressing during a fling locks the Smoother, so the release stops the fling instead
			// of activating a row.
			if (this.scrollState.isMoving())
			{
				this.scrollState.setLocked(true);
			}
			// Same row origin as paint(). A row spans from just below its start down to and
			// including its start plus its height.
			int rowY = this.top + Main.Resources.images[5].getHeight() / 2 - this.scrollOffset;
			for (int i = 0; i < this.count; ++i)
			{
				int rowHeight = this.getItemHeight(i);
				if (y > rowY && y <= rowY + rowHeight)
				{
					this.selected = i;
					this.selector.jumpTo(this.getOffsetY(this.selected), this.getItemHeight(this.selected));
					Main.GameCanvas.getInstance().repaint();
					break;
				}
				rowY += rowHeight;
			}
		} else if (this.listener != null)
		{
			KeyFlags.leftSoftKey = true;
		}
	}

	/**
	 * Fires an action only if the release lands on the row chosen by onPress() and no drag or
	 * fling lock is active. The selection is then cleared whatever happens.
	 */
	public final void onRelease(int x, int y)
	{
		this.dragging = false;
		int rowY = this.top - this.scrollOffset + Main.Resources.images[5].getHeight() / 2;
		for (int i = 0; i < this.count; ++i)
		{
			int rowHeight = this.getItemHeight(i);
			if (!this.scrollState.isLocked() && y > rowY && y <= rowY + rowHeight)
			{
				if (i == this.selected)
				{
					if (popupOpen)
					{
						Main.GameCanvas.getInstance().navigator.perform(23);
					}
					Main.GameCanvas.getInstance().navigator.perform((Main.Command2) this.actions.elementAt(i));
				}
				break;
			}
			rowY += rowHeight;
		}
		if (this.scrollState.isLocked())
		{
			this.scrollState.setLocked(false);
		}
		this.selected = -1;
	}

	/**
	 * Each move pushes the finger's travel into the Smoother and locks it. For example, going from
	 * y=200 to y=190 pushes 10, and that lock blocks activation on release.
	 */
	public final void onDrag(int x, int y)
	{
		if (!this.dragging)
		{
			return;
		}
		if (this.scrollState.isLocked())
		{
			this.scrollState.push(this.dragY - y);
			this.dragY = y;
			return;
		}
		this.scrollState.setLocked(true);
		this.scrollState.push(this.dragY - y);
		this.dragY = y;
	}

	/**
	 * Draws nothing when there are no labels, and then does not register as a touch target either.
	 */
	public final void paint(Graphics graphics)
	{
		Graphics canvas = graphics;
		Menu menu = this;
		if (menu.labels.size() > 0)
		{
			Image frame;
			int firstRowY;
			int rowY;
			int tileWidth;
			int tileX;
			int row;
			int rowHeight;

			ScreenLayout.drawRoundedBox(canvas, menu.left, menu.top, menu.width, menu.visibleHeight, 0, 4);
			ClipStack.pushClip(canvas);
			if (menu.count > menu.labels.size() || menu.count <= 0)
			{
				menu.count = menu.labels.size();
			}
			try
			{
				frame = Main.Resources.images[5];
				// firstRowY keeps row 0's screen y so the band can be placed after rowY advances.
				firstRowY = rowY = menu.top + Main.Resources.images[5].getHeight() / 2 - menu.scrollOffset;
				ScreenLayout.drawDialogFrame(canvas, menu.left, menu.top, menu.width, menu.visibleHeight, 0, frame, frame.getHeight() / 2, frame.getHeight() / 2, frame.getWidth() / 2, frame.getWidth() / 2, null, 2231808);
				menu.getItemHeight(0);
				if (menu.selected >= 0)
				{
					// Clips the band to the frame's inner edge, half an image height in from the
					// top and bottom, so it never paints over the border.
					canvas.setClip(menu.left, rowY + menu.selector.getCurrentPos() - frame.getHeight() / 2 < 0 ? menu.top + frame.getHeight() / 2 : rowY + menu.selector.getCurrentPos(), menu.width, menu.selector.getCurrentExtra() + rowY + menu.selector.getCurrentPos() > menu.top + menu.visibleHeight - frame.getHeight() / 2 ? menu.top + menu.visibleHeight - frame.getHeight() / 2 - (rowY + menu.selector.getCurrentPos()) : menu.selector.getCurrentExtra());
					// Image 17 is tiled across the full width to fill the band, and 1-pixel lines
					// then mark its sides.
					tileWidth = Main.Resources.images[17].getWidth();
					for (tileX = menu.left; tileX < menu.left + menu.width; tileX += tileWidth)
					{
						canvas.drawImage(Main.Resources.images[17], tileX, rowY + menu.selector.getCurrentPos(), Graphics.TOP | Graphics.LEFT);
					}
					canvas.setColor(2231808);
					canvas.fillRect(menu.left, rowY + menu.selector.getCurrentPos(), 1, menu.selector.getCurrentExtra());
					canvas.fillRect(menu.left + menu.width - 1, rowY + menu.selector.getCurrentPos(), 1, menu.selector.getCurrentExtra());
				}
				for (row = 0; row < menu.count; ++row)
				{
					rowHeight = menu.getItemHeight(row);
					// Each row is clipped to the inner area, inset 4 pixels top and bottom.
					canvas.setClip(menu.left, menu.top + 4, menu.width, menu.visibleHeight - 8);
					// Icons are drawn only when ScreenLayout reports a large screen.
					if (ScreenLayout.isLargeScreen() && menu.images.elementAt(row) != null)
					{
						canvas.drawImage((Image) menu.images.elementAt(row), menu.left + ScreenLayout.getListGap() / 2, rowY + rowHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
					}
					// The selected row is drawn three times under three clips: above the band and
					// below it in the normal font, inside it in the selected font. While the band
					// slides, the font changes exactly at its edge.
					if (row == menu.selected)
					{
						// Right-anchored menus right-align labels at the right edge minus the
						// width of image 5; others start one list gap in.
						if ((menu.anchor & Graphics.RIGHT) == Graphics.RIGHT)
						{
							canvas.setClip(menu.left, menu.top, menu.width, firstRowY + menu.selector.getCurrentPos() - menu.top);
							TextPainter.setFont(menu.normalFont);
							TextPainter.drawString((String) menu.labels.elementAt(row), menu.left + menu.width - Main.Resources.images[5].getWidth(), rowY + (rowHeight - TextPainter.getFontHeight()) / 2, Graphics.RIGHT);
							canvas.setClip(0, firstRowY + menu.selector.getCurrentPos() - frame.getHeight() / 2 < 0 ? menu.top + frame.getHeight() / 2 : firstRowY + menu.selector.getCurrentPos(), ScreenLayout.screenWidth, menu.selector.getCurrentExtra() + firstRowY + menu.selector.getCurrentPos() > menu.top + menu.visibleHeight - frame.getHeight() / 2 ? menu.top + menu.visibleHeight - frame.getHeight() / 2 - (firstRowY + menu.selector.getCurrentPos()) : menu.selector.getCurrentExtra());
							TextPainter.setFont(menu.selectedFont);
							TextPainter.drawString((String) menu.labels.elementAt(row), menu.left + menu.width - Main.Resources.images[5].getWidth(), rowY + (rowHeight - TextPainter.getFontHeight()) / 2, Graphics.RIGHT);
							canvas.setClip(0, firstRowY + menu.selector.getCurrentPos() + menu.selector.getCurrentExtra(), ScreenLayout.screenWidth, menu.top + menu.visibleHeight - (firstRowY + menu.selector.getCurrentPos() + menu.selector.getCurrentExtra()));
							TextPainter.setFont(menu.normalFont);
							TextPainter.drawString((String) menu.labels.elementAt(row), menu.left + menu.width - Main.Resources.images[5].getWidth(), rowY + (rowHeight - TextPainter.getFontHeight()) / 2, Graphics.RIGHT);
						} else
						{
							canvas.setClip(menu.left, menu.top, menu.width, firstRowY + menu.selector.getCurrentPos() - menu.top);
							TextPainter.setFont(menu.normalFont);
							TextPainter.drawString((String) menu.labels.elementAt(row), menu.left + ScreenLayout.getListGap(), rowY + (rowHeight - TextPainter.getFontHeight()) / 2, 0);
							canvas.setClip(menu.left, firstRowY + menu.selector.getCurrentPos() - frame.getHeight() / 2 < 0 ? menu.top + frame.getHeight() / 2 : firstRowY + menu.selector.getCurrentPos(), menu.width, menu.selector.getCurrentExtra() + firstRowY + menu.selector.getCurrentPos() > menu.top + menu.visibleHeight - frame.getHeight() / 2 ? menu.top + menu.visibleHeight - frame.getHeight() / 2 - (firstRowY + menu.selector.getCurrentPos()) : menu.selector.getCurrentExtra());
							TextPainter.setFont(menu.selectedFont);
							TextPainter.drawString((String) menu.labels.elementAt(row), menu.left + ScreenLayout.getListGap(), rowY + (rowHeight - TextPainter.getFontHeight()) / 2, 0);
							canvas.setClip(menu.left, firstRowY + menu.selector.getCurrentPos() + menu.selector.getCurrentExtra(), menu.width, menu.top + menu.visibleHeight - (firstRowY + menu.selector.getCurrentPos() + menu.selector.getCurrentExtra()));
							TextPainter.setFont(menu.normalFont);
							TextPainter.drawString((String) menu.labels.elementAt(row), menu.left + ScreenLayout.getListGap(), rowY + (rowHeight - TextPainter.getFontHeight()) / 2, 0);
						}
					} else
					{
						TextPainter.setFont(menu.normalFont);
						if ((menu.anchor & Graphics.RIGHT) == Graphics.RIGHT)
						{
							TextPainter.drawString((String) menu.labels.elementAt(row), menu.left + menu.width - Main.Resources.images[5].getWidth(), rowY + (rowHeight - TextPainter.getFontHeight()) / 2, Graphics.RIGHT);
						} else
						{
							TextPainter.drawString((String) menu.labels.elementAt(row), menu.left + ScreenLayout.getListGap(), rowY + (rowHeight - TextPainter.getFontHeight()) / 2, 0);
						}
					}
					rowY += rowHeight;
				}
			} catch (Exception e)
			{
				new StringBuffer().append("=>\t drawMenu: ").append(e).toString();
			}
			canvas.setClip(menu.left, menu.top, menu.width, menu.visibleHeight);
			menu.scrollBar.paint(canvas);
			ClipStack.popClip(canvas);
			// The menu replaces every other touch target, so while it is painted only it receives
			// taps.
			Main.GameCanvas.touchables.removeAllElements();
			Main.GameCanvas.touchables.addElement(menu);
		}
	}
}
