package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * A text field item in an form.
 * 
 **/
public final class TextFormItem extends TextFieldItem
{

    /** Update the view layout. */
    private void updateLayout()
    {
        // contentHeight is the header's wrapped height in font 1, or one font line when the header
        // is null or empty. A width of zero or less is replaced by wideTextWidth before measuring,
        // and that width is kept.
        boolean isPrepared = false;

        if (header != null && header.compareTo("") != 0)
        {
            // Measure the header text
            if (width <= 0)
                width = ScreenLayout.wideTextWidth;
            TextPainter.setFont(1);

            contentHeight = TextPainter.getTextHeight(header, width, 0);
            isPrepared = true;
        }
        if (!isPrepared)
        {
            contentHeight = TextPainter.getFontHeight();
        }
    }

    private String header; // the header part of the text

    /** Constructor using the default label and value position. */
    public TextFormItem(String headerText)
    {
        header = headerText;
        updateLayout();
    }

    /** The constructor with the field's text, header, allowed symbols, constraints and width. */
    public TextFormItem(String originalText, String text, String headerText, int allowedSymbolFlags, int constraints, int width, int maxSize)
    {
        super(null, text, allowedSymbolFlags, constraints, width, 0);
        header = headerText;
        updateLayout();
    }

    /** The constructor with the field's text, header, allowed symbols, constraints and width. */
    public TextFormItem(String originalText, String text, String headerText, int allowedSymbolFlags, int constraints, int width, int maxSize, int padding)
    {
        super(null, text, allowedSymbolFlags, constraints, width, maxSize, padding);
        header = headerText;
        updateLayout();
    }

    /** Paint this component. */
    public final void paint(Graphics g, int x, int y, int justifyMode)
    {
        ClipStack.pushClip(g);
        try
        {
            // The header block (contentHeight) sits above the field (height), and the pair is
            // centred in the preferred height. For example, preferred 40, height 20 and
            // contentHeight 12 give an offset of 20 - 16 = 4.
            int tx = ScreenLayout.alignX(x, width, justifyMode);
            int ty = ScreenLayout.alignY(y, getPreferredHeight(), justifyMode);
            ty += getPreferredHeight() / 2 - (height + contentHeight) / 2;

            // Draw the frame label (header part) first
            if (header != null)
            {
                TextPainter.setFont(1);
                TextPainter.drawText(header, tx, ty, width, contentHeight, 0, justifyMode);
            }
            // Move to the vertical center of the value field
            ty += contentHeight + height / 2;

            //  Then render as a recess
            ScreenLayout.drawPanel(g, tx, ty, width, height, Graphics.VCENTER);
            // Clipped to the field interior, less innerPadding on each side, so scrolled text
            // stays inside the frame. ty is the field centre, so the clip top is ty - height/2.
            g.setClip(tx + innerPadding, ty - height/2, width - 2 * innerPadding, height);

            String finalText = null;
            // Passwords show one asterisk per character; null text leaves finalText null.
            if (constraints == TextField.PASSWORD)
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
            // The text is centred and still unless the item is highlighted and scrolled. Then it
            // is drawn twice, the second copy textWidth + marqueeGap further right, so it wraps
            // around as scrollX grows.
            if (!highlighted || scrollX <= 0)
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
            new StringBuffer().append("=>\t CFormItem.paint, type = ").append(type).append(" : ").append(e).toString();
        }
        // The catch above lets this always run, keeping each pushClip paired with a popClip.
        ClipStack.popClip(g);
    }

    /** Set content value. */
    public final void setText(String t)
    {
        text = t;
        // A new value starts unscrolled, and the text area width follows the measured text width.
        scrollX = 0;
        textWidth = TextPainter.stringWidth(t);
        setTextAreaWidth(textWidth);
        updateLayout();
    }

    /** Set the text width. */
    public final void setWidth(int w)
    {
        width = w;
        // Two thirds of image 8's width are taken off in integer arithmetic; for example, image
        // width 30 and width 100 give 100 - 20 = 80.
        textAreaWidth = width - 2*Main.Resources.images[8].getWidth()/3;
        updateLayout();
    }
}
