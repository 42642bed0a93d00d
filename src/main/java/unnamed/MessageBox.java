package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A dialog box. */
public final class MessageBox implements Drawable, Touchable, Runnable
{
	// Layout flags
	private int align = 3;

	// Layout settings
	/** Is not null if this dialog only embeds some arbitrary content. */
	private Paintable	content	= null;

	/**
	 * delay: -1 stays open until a command closes it, above 0 is ticks left, and anything else
	 * counts as finished.
	 */
	private String text 	= "";
	
	/** Number of ticks left (before auto-closing). */
	int delay	= 0;

	/** Scrolling offset in pixels. */
	private int	scrollOffset	= 0;

	/** Computed text height in pixels. */
	private int	textHeight	= 120;

	/** Widget size in real screen pixels. */
	private int	width		= 120;
	int	height		= 120;

	/** Widget position in real screen pixels. */
	private int	x				= 0;
	private int	y				= 0;

	/** This dialogs command buttons. */
	Main.Command2 leftKey, rightKey;

	String leftLabel = "";

	private String rightLabel = "";

	/** True for dialogs whose soft keys only react after a short delay. */
	private boolean timed = false;

	/** Is not null if this dialog only shall show a list of options. */
	private ItemList popup = null;
	private ScrollBar scrollBar = null;

	/** Smoothened content scroller. */
	private Smoother scroller;

	// Touch interaction
	private boolean dragging;
	private int dragY;


	private long startTime = 0;

	public MessageBox()
	{
		this.x = ScreenLayout.screenWidth/2;
		this.y = ScreenLayout.screenHeight/2;
		this.leftKey = new Main.Command2(-1);
		this.rightKey = new Main.Command2(-1);
	}
	
	
	/**
	 * Converts the anchored point to a top-left corner. Example: x 120, width 200, HCENTER gives x
	 * 20.
	 */
	private void layout(int x, int y, int width, int height, int align)
	{
		this.x = x;
		this.y = y;
		this.align = align;

		this.width = width;
		this.height = height;

		// Translate position to top-left anchor
		if ((this.align & Graphics.HCENTER) != 0)
			this.x -= this.width/2;
		else if ((this.align & Graphics.RIGHT) != 0)
			this.x -= this.width;

		if ((this.align & Graphics.VCENTER) != 0)
			this.y -= this.height/2;
		else if ((this.align & Graphics.BOTTOM) != 0)
			this.y -= this.height;

		// Custom layout
		if (this.popup != null)
		{
			Main.Resources.images[22].getHeight();

			this.popup.x = this.x;
			this.popup.y = this.y;
			this.popup.height = height;
			this.popup.width = width;	
			this.popup.refreshLayout(); // the list scrolls within the popup's height, not its form's
		}
	}
	
	
	public final void paint(Graphics g)
	{
		// Anchor 0 makes drawAt treat the stored corner as top-left.
		drawAt(g, this.x, this.y, 0);
	}
	
	public final void drawAt(Graphics g, int x, int y, int anchor)
	{

		x = ScreenLayout.alignX(x, this.width, anchor);
		y = ScreenLayout.alignY(y, this.height, anchor);

		// Disappearing messages do not process touch events
		if (this.delay > 0 || this.delay == -1)
		{
			if (this.content != null)
			{
				g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
				ClipStack.pushClip(g);

				// Render content frame
				Image frameImage = ScreenLayout.images[29];

				ScreenLayout.drawRoundedBox(g, x, y, width, height, 0, 4);
				ScreenLayout.drawDialogFrame(g, x, y, width, height, 0, frameImage, frameImage.getHeight()/2, frameImage.getHeight()/2, frameImage.getWidth()/2, frameImage.getWidth()/2, null, 16218409);

				// Clip and clear
				g.setClip(x, y, width, height);

				// Draw content
				content.draw(g, x, y - scrollOffset + frameImage.getHeight()/2, false);

				// Right-aligned scroll bar
				scrollBar.paint(g); 

				ClipStack.popClip(g);

				// Clears touchables so that only this dialog takes touches while it is open.
				Main.GameCanvas.touchables.removeAllElements();
			}

			if (this.popup != null)
			{
				g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);

				// Render content frame
				Image frameImage = ScreenLayout.images[29];

				ScreenLayout.drawRoundedBox(g, x, y, width, height, 0, 4);
				ScreenLayout.drawDialogFrame(g, x, y, width, height, 0, frameImage, frameImage.getHeight()/2, frameImage.getHeight()/2, frameImage.getWidth()/2, frameImage.getWidth()/2, null, 16218409);

				// Left-aligned item list
				this.popup.paint(g);

				Main.GameCanvas.touchables.removeAllElements();

				TextPainter.setFont(1);
				TextPainter.drawString(this.popup.label, ScreenLayout.screenWidth/2, 0, Graphics.HCENTER);
			}
			else
			{
				// Message must have content
				if (this.text == null)
					return;
				// A blank message draws nothing and does not register for touches.
				if (this.text.trim().equals(""))
					return;

				Image frameImage = Main.Resources.images[29];
				ScreenLayout.drawRoundedBox(g, x, y, width, height, 0, 4);
				ScreenLayout.drawDialogFrame(g, x, y, width, height, 0, frameImage, frameImage.getHeight()/2, frameImage.getHeight()/2, frameImage.getWidth()/2, frameImage.getWidth()/2, null, 16218409);

				// Draw text
				TextPainter.setFont(1);
				TextPainter.setWrapArea(x + 4, y + frameImage.getHeight()/2, width - ScreenLayout.getScrollbarWidth() - 4, this.height - frameImage.getHeight());
				TextPainter.drawWrapped(this.text, -this.scrollOffset, Graphics.HCENTER);

				// Scroller
				this.scrollBar.paint(g); 


				Main.GameCanvas.touchables.removeAllElements();

				// Timed dialogs drop the left label after a delay
				if (this.timed)
					if (System.currentTimeMillis() - this.startTime > 800)
					{
						this.leftLabel = "";
					}  
			}

			Main.GameCanvas.touchables.addElement(this);
		}

	}

	/** Fades the message out after a certain amount of ticks. */
	public final void run()
	{
		if (this.delay > 0)
			--this.delay;
		else if (this.delay == -1)
			; // no op
		else
			this.delay = 0;

		if (this.popup != null)
		{
			this.popup.run();
		}
		else
		{  
			// Without a pointer, the scroll bar drives the offset. While touching, the smoother
			// drives it and the bar follows.
			if (!Main.GameCanvas.pointerActive)
				this.scrollOffset = this.scrollBar.updatePosition();
			else
			{
				this.scroller.step();
				this.scrollOffset = this.scroller.getPosition();
				this.scrollBar.setPosition(this.scrollOffset);
			}
		}

		// OK and Cancel
		if (KeyFlags.rightSoftKey || KeyFlags.fire)
		{
			// The key flags are consumed even when the timed lock ignores the press.
			KeyFlags.rightSoftKey = false;
			KeyFlags.fire = false;

			// Input soft keys can be unlocked after a delay
			if ((System.currentTimeMillis() - this.startTime > 800) || !this.timed)
			{
				new StringBuffer().append("delay = 800; startTime = ").append(this.startTime).append("; sout = ").append(System.currentTimeMillis()).toString();
				Main.GameCanvas.getInstance().navigator.perform(this.rightKey);

				// A command code of -1 means no action, and the dialog stays open. Delay 0 lets
				// the stack remove it on its next run.
				if (this.rightKey.getCode() != -1)
				{
					this.delay = 0;
				}
			}
		}

		// NOK
		if (KeyFlags.leftSoftKey)
		{

			KeyFlags.leftSoftKey = false;
			// Input soft keys can be unlocked after a delay
			if (!this.timed || (System.currentTimeMillis() - this.startTime > 800))
			{
				Main.GameCanvas.getInstance().navigator.perform(this.leftKey);

				if (this.leftKey.getCode() != -1)
				{
					this.delay = 0;
				}
			}
		}
	}

	/** Sets a plain text message. */
	public final void setText(String text, boolean timedDialog)
	{
		// A null or empty text leaves the dialog unchanged.
		if (text == null)
			return;
		if (text.compareTo("") == 0)
			return;

		this.timed = timedDialog;

		// -1 keeps the message until a soft key closes it.
		this.delay = -1;
		this.scrollOffset = 0;

		this.rightLabel =  Main.Resources.texts[27];
		this.rightKey = new Main.Command2(200);

		this.leftLabel = "";
		this.leftKey =  new Main.Command2(-1);
		this.text = text;

		// Wraps to the same width drawAt uses: dialog width minus 4 pixels of padding and the
		// scroll bar.
		this.textHeight = TextPainter.getTextHeight(text, ScreenLayout.dialogWidth - 4 - ScreenLayout.getScrollbarWidth(), 0);

		this.fitHeight(this.textHeight);


		this.scroller = new Smoother(0, 90, 0);
		// Maximum scroll offset. Example: text 300, box 200, frame 20 gives 120. Text shorter than
		// the box gives 0.
		this.scroller.setMaxBound(this.textHeight < this.height ? 0 : this.textHeight - this.height + ScreenLayout.images[29].getHeight());  
	}



	/** Set a retrospective dialog with OK and Cancel buttons */
	public final void setText(String text, boolean timed, String leftLbl, Main.Command2 leftCmd, String rightLbl, Main.Command2 rightCmd)
	{
		// Unlike the plain variant, an empty string is accepted here.
		if (text == null)
			return;
		this.timed = timed;

		this.text = text;
		this.delay = -1;
		this.scrollOffset = 0;

		this.rightKey = rightCmd;
		this.rightLabel = rightLbl;
		this.leftKey = leftCmd;
		this.leftLabel = leftLbl;

		Main.Resources.images[21].getHeight();
		this.textHeight = TextPainter.getTextHeight(text, ScreenLayout.dialogWidth - 4 - Main.Resources.images[21].getWidth(), 0);

		this.fitHeight(this.textHeight);


		this.scroller = new Smoother(0, 90, 0);
		this.scroller.setMaxBound(this.textHeight < this.height ? 0 : this.textHeight - this.height + ScreenLayout.images[29].getHeight());
	}


	/** Set a text dialog with command buttons given by their codes. */
	public final void setText(String text, boolean timed, String leftLbl, int leftCmd, String rightLbl, int rightCmd)
	{
		this.setText(text, timed, leftLbl, new Main.Command2(leftCmd), rightLbl, new Main.Command2(rightCmd));
	}

	/** Set a retrospective dialog with OK and Cancel buttons */
	public final void setContent(Paintable _content, boolean onTop, String leftLbl, Main.Command2 leftCmd, String rightLbl, Main.Command2 rightCmd)
	{
		if (_content == null)
			return;
		// Content dialogs are always timed, so their commands wait 800 ms after startTime.
		this.timed = true;

		this.text = null;
		this.content = _content;
		this.delay = -1;
		this.scrollOffset = 0;

		this.rightKey = rightCmd;
		this.rightLabel = rightLbl;
		this.leftKey = leftCmd;
		this.leftLabel = leftLbl;

		Main.Resources.images[21].getHeight();
		this.textHeight = content.getHeight();

		{
			// The box grows with the content up to dialogHeight and scrolls beyond that.
			if (this.textHeight < ScreenLayout.dialogHeight)
				this.layout(ScreenLayout.screenWidth/2, ScreenLayout.screenHeight/2, ScreenLayout.dialogWidth, this.textHeight + ScreenLayout.images[29].getHeight(), Graphics.HCENTER | Graphics.VCENTER);
			else
				this.layout(ScreenLayout.screenWidth/2, ScreenLayout.screenHeight/2, ScreenLayout.dialogWidth, ScreenLayout.dialogHeight, Graphics.HCENTER | Graphics.VCENTER);

			// Right-aligned scroll bar
			int sx = this.x + this.width - ScreenLayout.getScrollbarWidth();
			int sy = this.y + ScreenLayout.images[29].getHeight()/2;

			// Scroller (does not scroll buttons)
			this.scrollBar = new ScrollBar(0, this.textHeight, this.height - ScreenLayout.images[29].getHeight(), sx, sy);
		}

		this.scroller = new Smoother(0, 90, 0);
		this.scroller.setMaxBound(this.textHeight < this.height ? 0 : this.textHeight - this.height + ScreenLayout.images[29].getHeight());

		// Display options only after a delay
		this.startTime = System.currentTimeMillis();
	}

	/** Set a popup list with a single close button */
	public final void setPopup(ItemList list, boolean onTop)
	{
		if (list == null)
			return;

		this.timed = false;
		this.delay = -1;
		this.scrollOffset = 0;

		this.rightLabel = "";
		this.rightKey = new Main.Command2(-1);

		this.leftLabel =  Main.Resources.texts[89];
		// A popup closes only through the left key. The right key has code -1 and does nothing.
		this.leftKey = new Main.Command2(200);

		this.popup = list;

		this.textHeight =  list.getContentHeight();

		this.fitHeight(this.textHeight);


		this.scroller = new Smoother(0, 90, 0);
		this.scroller.setMaxBound(this.textHeight < this.height ? 0 : this.textHeight - this.height + ScreenLayout.images[29].getHeight());
	}


	/** Set a popup list with command buttons */
	public final void setPopup(ItemList list, boolean onTop, String leftLbl, Main.Command2 leftCmd, String rightLbl, Main.Command2 rightCmd)
	{
		if (list == null)
			return;

		this.timed = false;
		this.popup = list;
		this.delay = -1;
		this.scrollOffset = 0;

		this.rightKey = rightCmd;
		this.rightLabel = rightLbl;
		this.leftKey = leftCmd;
		this.leftLabel = leftLbl;

		this.textHeight = list.getContentHeight();

		this.fitHeight(this.textHeight);


		// Focus lets the list take key input through its own run.
		this.popup.focused = true;
		this.scroller = new Smoother(0, 90, 0);
		this.scroller.setMaxBound(this.textHeight < this.height ? 0 : this.textHeight - this.height + ScreenLayout.images[29].getHeight());

	}

	/** Layout after setting a dialog box text.  */
	private void fitHeight(int textHeight)
	{
		// Box height is text plus frame, capped at dialogHeight, centred on screen. Example: text
		// 150, frame 20, cap 200 gives 170. Text 250 gives 200 and scrolls.
		if (textHeight < ScreenLayout.dialogHeight)
			this.layout(ScreenLayout.screenWidth/2, ScreenLayout.screenHeight/2, ScreenLayout.dialogWidth, textHeight + ScreenLayout.images[29].getHeight(), Graphics.HCENTER | Graphics.VCENTER);
		else
			this.layout(ScreenLayout.screenWidth/2, ScreenLayout.screenHeight/2, ScreenLayout.dialogWidth, ScreenLayout.dialogHeight, Graphics.HCENTER | Graphics.VCENTER);

		// Right-aligned scroll bar
		int sx = this.x + this.width - ScreenLayout.getScrollbarWidth();
		int sy = this.y + ScreenLayout.images[29].getHeight()/2;

		this.scrollBar = new ScrollBar(0, textHeight, this.height - ScreenLayout.images[29].getHeight(), sx, sy);

		// Display options only after a delay
		this.startTime = System.currentTimeMillis();

	}

	/** A finished retrospetive messages can be removed from the stack.  */
	public final boolean isFinished()
	{
		if (this.delay > 0 || this.delay == -1)
			return false;
		else
			return true;
	}


	// Touchable


	public final boolean containsPoint(int mx, int my)
	{
		// Edges count as inside.
		if (mx >= this.x && mx <= this.x + this.width && my >= this.y && my <= this.y + this.height)
			return true;
		return false;
	}


	public final void onPress(int mx, int my)
	{
		if (this.popup != null)
		{
			this.popup.onPress(mx, my);
		}
		else
		{
			this.dragging = true;
			this.dragY = my;

			// A press during a fling stops it by locking the scroller. The release then only
			// unlocks instead of dismissing.
			if(this.scroller.isMoving())
				this.scroller.setLocked(true);
		}

	}

	/**
	 * Confirm the press event.
	 */
	public final void onRelease(int mx, int my)
	{
		if (this.popup != null)
		{
			this.popup.onRelease(mx, my);
		}
		else
		{  
			this.dragging = false;


			// Dismiss dialog
			if(!this.scroller.isLocked())
				KeyFlags.rightSoftKey = true;

			// Update scroller
			if(this.scroller.isLocked())
				this.scroller.setLocked(false);
		}

	}

	public final void onDrag(int mx, int my)
	{
		if (this.popup != null)
		{
			this.popup.onDrag(mx, my); 
		}
		else
		{
			if (!this.dragging)
				return;

			if (this.scroller.isLocked())
			{
				// A finger moving up gives a positive push.
				this.scroller.push(this.dragY - my);
				this.dragY = my;
			}
			else
			{
				this.scroller.setLocked(true);
				this.scroller.push(this.dragY - my);
				this.dragY = my;
			}
		}
	}

	public final String getLeftLabel()
	{
		return this.leftLabel;
	}

	public final String getRightLabel()
	{
		return this.rightLabel;
	}

}
