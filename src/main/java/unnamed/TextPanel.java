/*
 * Read-only, selectable item (type 10) that shows a wrapped label above a framed window holding
 * wrapped text. The constructor measures the text height at the usable width and, when given no
 * height, sizes the item to fit it. paint() draws the label within contentHeight, then the window
 * below it, then the text inset by padding. setText re-measures, allowing for the scroll bar
 * width, and resets the horizontal scroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPanel extends TextFieldItem
{
	private int lineHeight, textHeight;
	/**
	 * Negative width or height fall back to the ScreenLayout text width and content height.
	 */
	public final void initialize()
	{
		this.type = 10;
		this.selectable = true;
		if (this.height < 0)
		{
			this.height = ScreenLayout.contentH;
		}
		if (this.width < 0)
		{
			this.width = ScreenLayout.textWidth;
		}
		this.lineHeight = TextPainter.getFontHeight();
	}

	public TextPanel(String label, String text, int width, int height)
	{
		this.label = label;
		this.text = text;
		this.width = width;
		// The usable width excludes the inner padding and the width of Resources image 21.
		this.textHeight = TextPainter.getTextHeight(text, width - this.innerPadding - Main.Resources.images[21].getWidth(), 0);
		if (height > 0)
		{
			this.height = height;
		} else
		{
			this.height = this.textHeight + 2 * this.innerPadding;
		}
		this.measure();
		this.initialize();
	}

	public TextPanel()
	{
		this.initialize();
	}

	public final void paint(Graphics graphics, int x, int y, int anchor)
	{
		int iconWidth = Main.Resources.images[21].getWidth();
		TextPainter.setWrapArea(x, y, this.width, this.contentHeight);
		TextPainter.setFont(1);
		TextPainter.drawWrapped(this.label, 0, anchor);
		int boxY = y + this.contentHeight;
		// A padding of 0 is replaced by 2 on the first paint and kept from then on.
		this.innerPadding = this.innerPadding == 0 ? 2 : this.innerPadding;
		ScreenLayout.drawWindow(graphics, x + this.innerPadding, boxY + this.innerPadding, this.width - 2 * this.innerPadding, this.height - 2 * this.innerPadding, this.textHeight <= this.height - 4 * this.innerPadding ? -1 : 0 / (this.textHeight - (this.height - 4 * this.innerPadding)), this.textHeight);
		TextPainter.setFont(1);
		TextPainter.setWrapArea(x + 2 * this.innerPadding, boxY + 2 * this.innerPadding, this.width - iconWidth - 4 * this.innerPadding, this.height - 4 * this.innerPadding);
		TextPainter.drawWrapped(this.text, 0, anchor);
	}

	public final void setText(String text)
	{
		this.text = text;
		this.textHeight = TextPainter.getTextHeight(text, this.width - 2 * this.innerPadding - ScreenLayout.getScrollbarWidth(), 0);
		this.scrollX = 0;
	}
}
