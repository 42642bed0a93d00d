/*
 * An editable day.month.year field stored as three bytes and drawn as a labelled panel with
 * two-digit parts. activate puts it in editing mode; while editing, update consumes the direction
 * flags from KeyFlags to change the part under the cursor or move the cursor, and fire or the
 * right soft key ends editing. paint draws the label, the panel, end caps around the part being
 * edited, and the date text, which stays hidden for an all-zero date unless editing.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

//////////////////////////////////////////////////
public final class DateField extends Item
//////////////////////////////////////////////////
{
	/**
	 * Day, month and year as stored, the year being two digits; getDate hands out this same array,
	 * so changes made by a caller show up here.
	 */
	private byte[] date=new byte[3];
	/**
	 * Highest value per part, indexed like date; stepping wraps between 0 and these, so a day or
	 * month of 0 can be chosen.
	 */
	private final byte[] maxValues={31,12,99};
	private byte cursor=0;
	
	//////////////////////////////////////////////////
	private void init()
	//////////////////////////////////////////////////
	{
		// A negative width gets the default of the placeholder text width plus padding on both
		// sides; a zero width is kept as it is.
		if(this.width<0) this.width=TextPainter.stringWidth("__.__.__")+2*ScreenLayout.padding;
		this.height=Main.Resources.images[8].getHeight();
		if(!measure()) this.contentHeight=TextPainter.getFontHeight();
		new TouchControls(true);
		this.type=4;
		this.selectable=true;
	}
	
	
	//////////////////////////////////////////////////
	public final void setSize(int width, int height)
	//////////////////////////////////////////////////
	{
		this.width=width;
	    if(this.width<0) this.width=TextPainter.stringWidth("__.__.__")+2*ScreenLayout.padding;
		this.height=Main.Resources.images[8].getHeight();
	    if(!measure()) this.contentHeight=TextPainter.getFontHeight();
	}
	

	//////////////////////////////////////////////////
	public DateField(String label)
	//////////////////////////////////////////////////
	{
		super();
		this.label=label;
		this.init();
	}
	
	
	//////////////////////////////////////////////////
	public DateField()
	//////////////////////////////////////////////////
	{
		super();
		this.init();
	}
	
	
	//////////////////////////////////////////////////
	public final void setDate(int day, int month, int year)
	//////////////////////////////////////////////////
	{
		this.date[0]=(byte)day;
		this.date[1]=(byte)month;
		this.date[2]=(byte)year;
	}
	
	
	//////////////////////////////////////////////////
	public final byte[] getDate()
	//////////////////////////////////////////////////
	{
		return this.date;
	}

	
	//////////////////////////////////////////////////
	public final void update()
    //////////////////////////////////////////////////
    {
		try
		{
			if(this.editing)
			{
				if(KeyFlags.up)
				{
					KeyFlags.up=false;
					// Each flag is cleared as it is read, so one press changes the value once.
					// Wrapping: day 31 up gives 32, above 31, so 0; month 0 down gives -1, so 12.
					this.date[this.cursor]++;
					if(this.date[this.cursor]>this.maxValues[this.cursor]) this.date[this.cursor]=0;
				}
				if(KeyFlags.down)
				{
					KeyFlags.down=false;
					this.date[this.cursor]--;
					if(this.date[this.cursor]<0) this.date[this.cursor]=this.maxValues[this.cursor];
				}
				if(KeyFlags.left)
				{
					KeyFlags.left=false;
					// The cursor wraps over the three parts: left from day goes to year, right
					// from year goes back to day.
					this.cursor--;
					if(this.cursor<0) this.cursor=2;
				}
				if(KeyFlags.right)
				{
					KeyFlags.right=false;
					this.cursor++;
					if(this.cursor>=3) this.cursor=0; 
				}
				if(KeyFlags.rightSoftKey || KeyFlags.fire)
				{
					KeyFlags.rightSoftKey=false;
					KeyFlags.fire=false;
					this.editing=false;
				}
			}
		} catch(Exception e)
		{
			new StringBuffer().append("=>\t CDate.run: ").append(e).toString();
		}
    }
    
	
	//////////////////////////////////////////////////
	public final void activate()
    //////////////////////////////////////////////////
    {
		if(this.selectable)
		{
			this.focused=true;
			this.editing=true;
		}	
    }
    

	//////////////////////////////////////////////////
	public final void paint(Graphics g, int x, int y, int anchor)
	//////////////////////////////////////////////////
	{
		ClipStack.pushClip(g);
		try
		{
			int left = ScreenLayout.alignX(x, this.width, anchor);
			y = ScreenLayout.alignY(y, this.getPreferredHeight(), anchor);
			// Label and panel are stacked, and the pair is centred on the middle of the preferred
			// height.
			int top=y+this.getPreferredHeight()/2-(this.height+this.contentHeight)/2;
			int n=Main.Resources.images[8].getHeight();
			if(this.label != null)
			{
				TextPainter.setFont(1);
				TextPainter.drawString(this.label, left, top, 0);
			} 

			top+=this.contentHeight+this.height/2;
			ScreenLayout.drawPanel(g, left, top, this.width, this.height, Graphics.VCENTER);
			
			if(this.editing)
			{
				int localX=0;
				int localW=0;
				// The marker's x is summed part by part: for the year it is left plus padding plus
				// the day width, a dot, the month width and a dot, and localW ends as the width of
				// the part under the cursor, whose middle receives the end caps.
				if(this.cursor == 0 || this.cursor == 1 || this.cursor == 2)
				{
					localX+=left+ScreenLayout.padding;
					localW=TextPainter.stringWidth(new StringBuffer().append("").append(this.date[0]<10 ? new StringBuffer().append("0").append(this.date[0]).toString() : new StringBuffer().append("").append(this.date[0]).toString()).toString());
				}
				if(this.cursor == 1 || this.cursor == 2)
				{
					localX+=localW+TextPainter.stringWidth(".");
					localW=TextPainter.stringWidth(new StringBuffer().append("").append(this.date[1]<10 ? new StringBuffer().append("0").append(this.date[1]).toString() : new StringBuffer().append("").append(this.date[1]).toString()).toString());
				}
				if(this.cursor == 2)
				{
					localX+=localW+TextPainter.stringWidth(".");
					localW=TextPainter.stringWidth(new StringBuffer().append("").append(this.date[2]<10 ? new StringBuffer().append("0").append(this.date[2]).toString() : new StringBuffer().append("").append(this.date[2]).toString()).toString());
				}
				ScreenLayout.drawEndCaps(g, localX+localW/2, top, n-1, Graphics.VCENTER | Graphics.HCENTER);
			}
			TextPainter.setFont(0);
			// Parts below 10 get a leading zero, so 5, 3 and 7 show as 05.03.07.
			if(this.editing||(this.date[0]!=0 || this.date[1]!=0 || this.date[2]!=0))
				TextPainter.drawString(new StringBuffer().append("")
					    .append(this.date[0]<10 ? new StringBuffer().append("0").append(this.date[0]).toString() 
	    		   		    			                     		   : new StringBuffer().append("").append(this.date[0]).toString()).append(".")
	    				.append(this.date[1]<10 ? new StringBuffer().append("0").append(this.date[1]).toString() 
	    		   		    			                     		   : new StringBuffer().append("").append(this.date[1]).toString()).append(".")
	    				.append(this.date[2]<10 ? new StringBuffer().append("0").append(this.date[2]).toString() 
	    		   		    			                     		   : new StringBuffer().append("").append(this.date[2]).toString()).toString(),
								      left+ScreenLayout.padding, top, Graphics.VCENTER);
		} catch(Exception e)
		{
			new StringBuffer().append("=>\t CFormItem.paint, type = ").append(this.type)
					                 .append(" : ").append(e).toString();
		}
		ClipStack.popClip(g);
	}
	
	
	//////////////////////////////////////////////////
	public final void readFrom(Hashtable values)
	//////////////////////////////////////////////////
	{
		// Only re-applies the default sizing; the table is not read and the stored date stays.
		this.init();
	}
	
	
}
