/*
 * A top bar that paints the top background and, when its text is non-empty, one line of text at
 * the left padding, centred vertically in the bar height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//////////////////////////////////////////////////
// Top bar showing a single line of text
//////////////////////////////////////////////////
public final class TextLabel implements Drawable
{
	private String text;
	
	public TextLabel()
	{
		return;
	}

	public TextLabel(String text)
	{
		this.text = text;
		return;
	}
	
	
	//////////////////////////////////////////////////
	public final void setText(String text)
	//////////////////////////////////////////////////
	{
		this.text = text;
		return;
	}
	
	
	//////////////////////////////////////////////////
	public final void paint(Graphics g)
	//////////////////////////////////////////////////
	{
		ScreenLayout.drawTopBackground(g);

		// Null and empty text both leave only the background.
		if (text!=null && text.compareTo("")!=0)
		{
			TextPainter.setFont(0);
			TextPainter.drawString(text, ScreenLayout.padding, (ScreenLayout.getBarHeight()-TextPainter.getFontHeight())/2, 0);
		} 

		return;
	}

	
}
