package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text field item in an form.
 * 
 **/
public final class TextFormItem extends TextFieldItem
{

    /** Update the view layout. */
    private void updateLayout()
    {
        boolean isPrepared = false;

        if (text2 != null && text2.compareTo("") != 0)
        {
            // Measure the header text
            if (width <= 0)
                width = ScreenLayout.wideTextWidth;
            TextPainter.setFont(1);

            contentHeight = TextPainter.getTextHeight(text2, width, 0);
            isPrepared = true;
        }
        if (!isPrepared)
        {
            contentHeight = TextPainter.getFontHeight();
        }
    }

    private String text2; // the header part of the text

    /** Constructor using the default label and value position. */
    public TextFormItem(String th)
    {
        text2 = th;
        updateLayout();
    }

    /** The constructor where the label and value position is adjustable. */
    public TextFormItem(String originalText, String tl, String th, int posX, int posY, int w, int h)
    {
        super(null, tl, posX, posY, w, 0);
        text2 = th;
        updateLayout();
    }

    /** The constructor where the label and value position is adjustable. */
    public TextFormItem(String originalText, String tl, String th, int posX, int posY, int w, int h, int p)
    {
        super(null, tl, posX, posY, w, h, p);
        text2 = th;
        updateLayout();
    }

    /** Paint this component. */
    public final void paint(Graphics g, int x, int y, int justifyMode)
    {
        ClipStack.pushClip(g);
        try
        {
            int tx = ScreenLayout.alignX(x, width, justifyMode);
            int ty = ScreenLayout.alignY(y, getPreferredHeight(), justifyMode);
            ty += getPreferredHeight() / 2 - (height + contentHeight) / 2;

            // Draw the frame label (header part) first
            if (text2 != null)
            {
                TextPainter.setFont(1);
                TextPainter.drawText(text2, tx, ty, width, contentHeight, 0, justifyMode);
            }
            // Move to the vertical center of the value field
            ty += contentHeight + height / 2;

            //  Then render as a recess
            ScreenLayout.drawPanel(g, tx, ty, width, height, 2);
            g.setClip(tx + padding2, ty - height/2, width - 2 * padding2, height);

            String finalText = null;
            if (inputMode == 65536)
            {
                if (text != null)
                {
                    StringBuffer sb = new StringBuffer();
                    for (int k = 0; k < text.length(); k++)
                    {
                        sb.append('*');
                    }
                    finalText = sb.toString();
                }
            }
            else
            {
                finalText = text;
            }

            int textAnchor = tx + width / 2;
            textAnchor -= scrollX;

            TextPainter.setFont(0);
            if (!dirty || scrollX <= 0)
            {
                TextPainter.drawString(finalText, tx + width / 2, ty, Graphics.VCENTER | Graphics.HCENTER);
            }
            else
            {
                TextPainter.drawString(finalText, textAnchor, ty, Graphics.VCENTER | Graphics.HCENTER);
                TextPainter.drawString(finalText, textAnchor + textWidth + ScreenLayout.marqueeGap, ty, Graphics.VCENTER | Graphics.HCENTER);
            }

            // Add the default text when text is not set
            if (text == null || (text != null && text.compareTo("") == 0))
            {
                TextPainter.drawString(label, tx + width / 2, ty, Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        catch (Exception e)
        {
            new StringBuffer().append("=>\t CFormItem.paint, type = ").append(id).append(" : ").append(e).toString();
        }
        ClipStack.popClip(g);
    }

    /** Set content value. */
    public final void setText(String t)
    {
        text = t;
        scrollX = 0;
        textWidth = TextPainter.stringWidth(t);
        setCursorX(textWidth);
        updateLayout();
    }

    /** Set the text width. */
    public final void setX(int w)
    {
        width = w;
        cursorX = width - 2*Main.Resources.images[8].getWidth()/3;
        updateLayout();
    }
}
