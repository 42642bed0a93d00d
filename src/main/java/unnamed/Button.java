/*
 * A selectable push button drawn as a horizontally tiled frame image with its label centred on
 * top. Constructors and readFrom set the label and command, then layout clamps the size against
 * the screen text widths and the frame image height. activate hands the command to the canvas
 * navigator, first storing the button's url when the command code is 61, which readFrom picks when
 * the table's flag is 1. paint positions frame and label from the anchor, and paintFrame switches
 * images while the button is highlighted.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

//////////////////////////////////////////////////
public class Button extends Item
//////////////////////////////////////////////////
{
	/**
	 * Placeholder command with code -1, kept by the protected constructor; the public constructors
	 * replace it, and readFrom replaces it only for url buttons.
	 */
	Main.Command2 command=new Main.Command2(-1);
	private String url;
	
	//////////////////////////////////////////////////
	private void layout()
	//////////////////////////////////////////////////
	{
		// Width rules in order: a non-positive width takes the default text width, then grows to
		// fit the label plus frame ends, then is capped at the wide text width, so the cap wins
		// over a label too long to fit; height is raised to at least the frame image height.
		if(this.width <= 0) this.width=ScreenLayout.textWidth;
		if(this.getPreferredWidth() > this.width) this.width=this.getPreferredWidth();
		if(this.width > ScreenLayout.wideTextWidth) this.width=ScreenLayout.wideTextWidth;
		if(this.height < ScreenLayout.images[1].getHeight()) this.height=ScreenLayout.images[1].getHeight();
		this.type = 2;
		this.selectable=true;
	}


	//////////////////////////////////////////////////
	public final void setSize(int width, int height)
	//////////////////////////////////////////////////
	{
		this.width=width;
		if(this.width <= 0) this.width=ScreenLayout.textWidth;
		if(this.getPreferredWidth() > this.width) this.width=this.getPreferredWidth();
		if(this.width > ScreenLayout.wideTextWidth) this.width=ScreenLayout.wideTextWidth;
		this.height=height;
		if(this.height < ScreenLayout.images[1].getHeight()) this.height=ScreenLayout.images[1].getHeight();
	}
	
	
	protected Button()
	{
		return;
	}
	
	
	//////////////////////////////////////////////////
	public Button(String label, int code)
	//////////////////////////////////////////////////
	{
		super();
		this.label = label;
		this.padding = 1;
		this.height = TextPainter.getFontHeight();
		this.command = new Main.Command2(code);
		this.layout();
		return;
	}
	
	
	//////////////////////////////////////////////////
	public Button(String label, int code, int width, int height)
	//////////////////////////////////////////////////
	{
		super();
		this.label = label;
		this.width = width;
		this.height = height;
		this.padding = 0;
		this.command = new Main.Command2(code);
		this.layout();
		return;
	}

	//////////////////////////////////////////////////
	public final void update()
    //////////////////////////////////////////////////
    {
	}
    
    
    
    //////////////////////////////////////////////////
	public final void activate()
	//////////////////////////////////////////////////
	{
		if(this.selectable)
		{
			// Code 61 opens a link: the url is stored in pendingUrl before perform runs, so it is
			// already set when the command is handled.
			if(this.command.getCode() == 61) Main.GameCanvas.pendingUrl=this.url;
			Main.GameCanvas.getInstance().navigator.perform(this.command);
		}
		return;
	}
    

	//////////////////////////////////////////////////
	public void paint(Graphics g, int x, int y, int anchor)
    //////////////////////////////////////////////////
    {
		try
		{
			x = ScreenLayout.alignX(x, this.width, anchor);
			y = ScreenLayout.alignY(y, this.getPreferredHeight(), anchor);
			g.setColor(0xFFFFFF);

			if(this.label != null)
			{
				int l=TextPainter.stringWidth(this.label);

				// The frame is centred on the middle of the preferred height, and the label is
				// centred horizontally in the width and vertically within that same height.
				paintFrame(g, x, y+this.getPreferredHeight()/2, Graphics.VCENTER);
				TextPainter.setFont(0);
				TextPainter.drawString(this.label, x+this.width/2, y+(this.getPreferredHeight()-TextPainter.getFontHeight())/2, Graphics.HCENTER);
			} 
		} catch(Exception e)
		{
			new StringBuffer().append("=>\t CButton.paint: ").append(e).toString();
		}
	}

    
    //////////////////////////////////////////////////
	public final void readFrom(Hashtable values)
    //////////////////////////////////////////////////
    {
		this.label = TableCodec.getString(values, 1);
		if(TableCodec.getByte(values, 2) == 1)
		{
			this.url = TableCodec.getString(values, 3);
			this.command = new Main.Command2(61);
		}
			
		// Width starts at the bare label width; layout then raises it to the preferred width,
		// which adds the frame ends.
		if (this.label!=null && this.label.compareTo("")!=0)
			this.width = TextPainter.stringWidth(this.label);
		this.layout();
    }
    
    
    //////////////////////////////////////////////////
	public final void paintFrame(Graphics g, int x, int y, int anchor)
    //////////////////////////////////////////////////
    {
		x = ScreenLayout.alignX(x, this.width, anchor);
		y = ScreenLayout.alignY(y, this.height, anchor);
		ClipStack.pushClip(g);
		// image 31 is the highlighted frame, image 1 the normal one
		int index = this.highlighted ? 31 : 1;
		int frameWidth = Main.Resources.images[index].getWidth();
		int frameHeight = Main.Resources.images[index].getHeight();
		ScreenLayout.drawTiledHorizontal(g, Main.Resources.images[index], x, y, this.width, frameHeight,
				frameWidth/3, frameWidth/3, frameWidth/3, 0);
		ClipStack.popClip(g);
    }
    
    
    public final int getPreferredWidth()
    {
    	// Label width plus two thirds of the normal frame image width, matching the two end thirds
    	// that paintFrame tiles around the middle; e.g. a 60-pixel label and a 30-pixel frame
    	// image give 80.
    	return TextPainter.stringWidth(this.label)+2*Main.Resources.images[1].getWidth()/3;
    }
    
    
    public void setLabel(String label)
    {
    	this.label = label;
    	this.selectable = true;
    }
}
