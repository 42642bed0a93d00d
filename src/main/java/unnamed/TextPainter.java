package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The text facade: font slots over MIDP Font, each with its own colour, drawn into the Graphics of the frame
 * (init is called at the start of every paint). Slots: 0 text, 1 selected text, 2 bold text, 3/4 menu row
 * normal/selected, 5/6 active row normal/selected.
 */
public final class TextPainter
{
    /**
     * Indexed by slot, in step with colors; both need one entry for each slot 0..6.
     */
    private static final Font[] fonts = {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL)
    };
    private static final int[] colors = { 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFAE00, 0xFFFFFF, 0xFFF0A0, 0xFFFFFF };

    /** CP1251 0x80..0xBF; 0xC0..0xFF are U+0410..U+044F. */
    private static final String cp1251 =
        "\u0402\u0403\u201A\u0453\u201E\u2026\u2020\u2021\u20AC\u2030\u0409\u2039\u040A\u040C\u040B\u040F"
      + "\u0452\u2018\u2019\u201C\u201D\u2022\u2013\u2014\uFFFD\u2122\u0459\u203A\u045A\u045C\u045B\u045F"
      + "\u00A0\u040E\u045E\u0408\u00A4\u0490\u00A6\u00A7\u0401\u00A9\u0404\u00AB\u00AC\u00AD\u00AE\u0407"
      + "\u00B0\u00B1\u0406\u0456\u0491\u00B5\u00B6\u00B7\u0451\u2116\u0454\u00BB\u0458\u0405\u0455\u0457";

    private static Graphics graphics = null;
    private static int current = 0;
    private static int wrapX = 0, wrapY = 0, wrapW = 0, wrapH = 0;

    private TextPainter()
    {
    }

    public static void init(Graphics g)
    {
        graphics = g;
    }

    /**
     * Not range-checked: a slot outside 0..6 fails at the next measure or draw with
     * ArrayIndexOutOfBoundsException.
     */
    public static void setFont(int font)
    {
        current = font;
    }

    public static int getFontHeight()
    {
        return fonts[current].getHeight();
    }

    public static int getFontHeight(int font)
    {
        return fonts[font].getHeight();
    }

    public static int stringWidth(String s)
    {
        return stringWidth(current, s);
    }

    public static int stringWidth(int font, String s)
    {
        if (s == null) return 0;
        return fonts[font].stringWidth(s);
    }

    /** One line; anchor as MIDP (LEFT/HCENTER/RIGHT, TOP/VCENTER/BOTTOM), 0 = top-left. */
    public static void drawString(String s, int x, int y, int anchor)
    {
        // Before init, or for null text, nothing is drawn.
        if (s == null || graphics == null) return;
        Font font = fonts[current];
        graphics.setFont(font);
        graphics.setColor(colors[current]);
        graphics.drawString(s, ScreenLayout.alignX(x, font.stringWidth(s), anchor), ScreenLayout.alignY(y, font.getHeight(), anchor), Graphics.TOP | Graphics.LEFT);
    }

    /** Word-wrapped into the box (x,y = its top-left), moved by scrollY; each line aligned by the anchor's horizontal bits. */
    public static void drawText(String s, int x, int y, int w, int h, int scrollY, int anchor)
    {
        // Wrapped and spaced in the current font, so the font must be set before calling.
        String[] lines = wrapText(s, w);
        int lineHeight = getFontHeight();
        for (int i = 0; i < lines.length; ++i)
        {
            int lineX = x;
            if ((anchor & Graphics.HCENTER) != 0) lineX = x + (w - stringWidth(lines[i])) / 2;
            else if ((anchor & Graphics.RIGHT) != 0) lineX = x + w - stringWidth(lines[i]);
            drawString(lines[i], lineX, y + scrollY + i * lineHeight, 0);
        }
    }

    public static void setWrapArea(int x, int y, int w, int h)
    {
        wrapX = x;
        wrapY = y;
        wrapW = w;
        wrapH = h;
    }

    public static void drawWrapped(String s, int scrollY, int anchor)
    {
        drawText(s, wrapX, wrapY, wrapW, wrapH, scrollY, anchor);
    }

    public static int getTextHeight(String s, int w, int extra)
    {
        // extra is added after every line, the last included: 3 lines of 14 pixels with extra 2
        // give 48.
        return wrapText(s, w).length * (getFontHeight() + extra);
    }

    /** Lines of s in the current font at most w wide: breaks at '\n', then between words, then inside a word too long. */
    public static String[] wrapText(String s, int w)
    {
        Vector lines = new Vector();
        if (s != null)
        {
            int start = 0;
            // Using <= makes text ending in '\n' yield a final empty line, and "" yield one empty
            // line; null yields none.
            while (start <= s.length())
            {
                int end = s.indexOf('\n', start);
                if (end < 0) end = s.length();
                wrapLine(s.substring(start, end), w, lines);
                start = end + 1;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static void wrapLine(String line, int w, Vector lines)
    {
        while (line.length() > 1 && stringWidth(line) > w)
        {
            int cut = 1;
            while (cut < line.length() - 1 && stringWidth(line.substring(0, cut + 1)) <= w) ++cut;
            int space = line.lastIndexOf(' ', cut);
            // A space at index 0 is not used; with no other space before cut, the word is split at
            // cut.
            if (space > 0) cut = space;
            lines.addElement(line.substring(0, cut));
            // The space at the break is dropped.
            line = line.substring(space > 0 ? cut + 1 : cut);
        }
        lines.addElement(line);
    }

    /** A byte of a .res text file: CP1251. */
    public static char toChar(byte b)
    {
        int c = b & 0xFF;
        if (c < 0x80) return (char) c;
        // For example, 0xC0 gives U+0410 and 0xFF gives U+044F.
        if (c >= 0xC0) return (char) (0x0410 + c - 0xC0);
        return cp1251.charAt(c - 0x80);
    }
}
