/*
 * An integer form item edited with the up and down keys in fixed steps, clamped to a minimum and
 * maximum. activate puts it into editing mode, then update applies and consumes key presses until
 * fire or the right soft key ends editing. paint draws the label followed by a framed box holding
 * the value, with end caps while editing. Settings come from the full constructor or from an
 * attribute table through readFrom.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class StepCounter extends Item
{
	private int	value = 0;
	private int	step = 1;
	private int	min = 2;
	private int	max = 3;

	
	
	/** Initialize properties to sensible defaults. */
	private void initDefaults()
	{
		if (this.width < 0)
			this.width = defaultWidth;
		// The height fits the taller of image 8 and the label wrapped into the width left after
		// one and a half image widths and the padding.
		if (this.height < 0)
			this.height = Math.max(Main.Resources.images[8].getHeight(), TextPainter.getTextHeight(this.label, this.width - 3 * Main.Resources.images[8].getWidth()/2 - ScreenLayout.padding, 0));
		
		// These overwrite the field initializers, so a default-constructed counter spans 0 to 100
		// in steps of 1; the full constructor then replaces them.
		this.step = 1;
		this.min = 0;
		this.max = 100;
		
		this.type = 9;		

		this.selectable = true;
	}
	
	public final void setSize(int width, int height)
	{		
		this.width = width;
		if (this.width < 0)
			this.width = defaultWidth;
		
		this.height = height;
		if (this.height < 0)
			this.height = Math.max(Main.Resources.images[8].getHeight(), TextPainter.getTextHeight(this.label, this.width - 3 * Main.Resources.images[8].getWidth()/2 - ScreenLayout.padding, 0));
	}


	/** Constructor. */
	public StepCounter()
	{
		super();
		this.initDefaults();
	}


	/** Constructor. */
	public StepCounter(String label_, int min_, int max_, int step_, int value_)
	{
		super();
		this.initDefaults();
		
		this.label = label_;
		this.min = min_;
		this.max = max_;
		this.step = step_;
		this.value = value_;
	}
	
	
	public final void update()
	{
		try
		{
			if (this.editing)
			{
				if (KeyFlags.up)
				{
					KeyFlags.up = false;
					// With value 98, step 5 and max 100, the result is 100; each flag is cleared,
					// so one press moves one step.
					this.value += this.step;
					if (this.value > this.max)
						this.value = this.max;
				}
				
				if (KeyFlags.down)
				{
					KeyFlags.down = false;
					this.value -= this.step;
					if (this.value < this.min)
						this.value = this.min;
				}
				
				// Accept or cancel
				if (KeyFlags.rightSoftKey || KeyFlags.fire)
				{
					// Both flags are cleared so the confirming press is consumed here.
					KeyFlags.rightSoftKey = false;
					KeyFlags.fire = false;
					this.editing = false;
				}
			}
		}
		catch (Exception e)
		{
			new StringBuffer().append("=>\t CValue.run: ").append(e).toString();
		}
	}

	public final void activate()
	{
		if (this.selectable)
		{
			this.focused = true;
			this.editing = true;	
		}
	}

	/**
	 * Draws the label followed by the value box.
	 * @param g
	 * @param x
	 * @param y
	 * @param anchor
	 */
	public final void paint(Graphics g, int x, int y, int anchor)
	{
	
		try
		{
			// Align to anchor
			x = ScreenLayout.alignX(x, width, anchor);
			y = ScreenLayout.alignY(y, getPreferredHeight(), anchor);

			final int bw =  Main.Resources.images[8].getWidth();
			// The middle section is bw/3 wide unless the value text is wider than bw-4; it is then
			// sized from the width of max, so with bw 30 and that width 28, 28-30+4+10 gives 12.
			final int valWidth = TextPainter.stringWidth("" + this.value) > bw - 4 ?  TextPainter.stringWidth(""  + max ) - bw + 4 + bw/3 : bw/3;

			// Render label
			if (this.label != null)
			{
				// Text label

				TextPainter.setFont(1);
				TextPainter.drawString(this.label, x, y + getPreferredHeight()/2, Graphics.VCENTER);

				x += TextPainter.stringWidth(this.label) + ScreenLayout.padding;
			}

			// Render value
			final int bh = Main.Resources.images[8].getHeight();

			// The box spans valWidth plus two end sections of bw/3 and is centred vertically on
			// the row; the value text is centred on its middle section.
			ScreenLayout.drawTiledHorizontal(g, Main.Resources.images[8], x, y + getPreferredHeight()/2 - bh/2, valWidth + 2*bw/3, bh, bw/3, bw/3, bw/3, 0);

			if (this.editing)
				ScreenLayout.drawEndCaps(g, x + bw/3 + valWidth/2, y - 1 + getPreferredHeight()/2, bh, Graphics.VCENTER | Graphics.HCENTER);			

			// Render text
			TextPainter.setFont(0);
			TextPainter.drawString("" + this.value, x + bw/3 + valWidth/2, y + getPreferredHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
		}
		catch (Exception e)
		{
			new StringBuffer().append("=>\t CValue.paint: ").append(e).toString();
		}

	}

	public final int getValue()
	{
		return this.value;
	}

	/** Loads the settings from an attribute table. */
	public final void readFrom(Hashtable attr)
	{
		this.label = TableCodec.getString(attr, 1);

		if (this.width < 0)
			this.width = ScreenLayout.wideTextWidth;
		
		if (this.height < 0)
			this.height = Math.max(Main.Resources.images[8].getHeight(), TextPainter.getTextHeight(this.label, this.width, 0));
		
		// Keys 1 to 5 hold the label, step, min, max and value; the value read here is not clamped
		// to the range.
		this.step = TableCodec.getByte(attr, 2);
		this.min = TableCodec.getShort(attr, 3);
		this.max = TableCodec.getShort(attr, 4);
		this.value = TableCodec.getShort(attr, 5);
		
		this.height = Math.max(Main.Resources.images[8].getHeight(), TextPainter.getTextHeight(this.label, this.width - 3 * Main.Resources.images[8].getWidth()/2 - ScreenLayout.padding, 0));
	}
}
