/*
 * Bitmap font built from a sheet image plus a header describing its glyphs. The constructor
 * decodes the image, then packs the glyphs left to right into rows of the sheet. Widths are looked
 * up by character to measure strings.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ImageFont
{
  int size;
  Image sheet = null;

  private int sheetWidth = 0; private int charCount = 0;

  private String chars = null;
  public short[] charX = null; public short[] charRow = null; public short[] charWidths = null;
  public short rowHeight = 1;

  public int fontId = 0;
  public int spacing = 1;
  public int letterGap = 0;
  int spaceWidth = 3;

  public ImageFont(int fontId, byte[] header, byte[] imageData, int size)
     {
    this.fontId = fontId;
    this.size = size;
    try
    {
      try {
        this.sheet = Image.createImage(imageData, 0, imageData.length);
        this.sheetWidth = this.sheet.getWidth();

        this.sheet.getHeight();
      }
      catch (Exception e) {
        throw new Exception(new StringBuffer().append("can't create image from this data:").append(e).toString());
      }

      int pos = 0;
      try
      {
        // Header layout: byte 0 is the row height, bytes 1 and 2 are the big-endian glyph count,
        // then each glyph takes two bytes, its character and its width.
        this.rowHeight = header[pos++];

        this.charCount = header[pos++] << 8 | header[pos++] & 0xFF;
        this.charX = new short[this.charCount];
        this.charWidths = new short[this.charCount];
        this.charRow = new short[this.charCount];

        this.chars = "";
        this.charX[0] = 0; this.charRow[0] = 0;
        for (int idx = 0; idx < this.charCount; ++idx)
        {
          this.chars = new StringBuffer().append(this.chars).append(TextPainter.toChar(header[pos++])).toString();
          this.charWidths[idx] = header[pos++];
          // The space width is never below 4 pixels, whatever its header width says.
          if (this.chars.charAt(idx) == ' ') this.spaceWidth = Math.max(this.charWidths[idx], 4);
          if (idx > 0) {
            this.charX[idx] = (short)(this.charX[(idx - 1)] + this.charWidths[(idx - 1)]);
            this.charRow[idx] = this.charRow[(idx - 1)];
          }
          // A glyph that would pass the sheet's right edge moves to x 0 on the next row. E.g. with
          // sheet width 100 and a glyph at 96, width 5 gives 101, so it wraps; later glyphs
          // continue after it.
          if (this.charX[idx] + this.charWidths[idx] <= this.sheetWidth) continue;
          this.charX[idx] = 0;
          this.charRow[idx] = (short)(this.charRow[idx] + this.rowHeight);
        }
      }
      catch (Exception e)
      {
        throw new Exception(new StringBuffer().append("can't read inifile[], ").append(e).toString());
      }
    } catch (Throwable error) {
		 throw rethrow(error);
		 }
  }

  // rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }

  /**
   * Space uses spaceWidth, and characters not in the font measure 0.
   */
  private int charWidth(char c)
  {
    if (c == ' ') return this.spaceWidth;
    try
    {
      int idx = this.chars.indexOf(c);
      if (idx < 0) return 0;
      return this.charWidths[idx];
    }
    catch (Exception e) {
      new StringBuffer().append("==== FontManager.charWidth():\n\t\t").append(e).toString();
    }return 0;
  }

  public final int charIndex(char c)
  {
    try
    {
      int idx = this.chars.indexOf(c);
      if (idx < 0) return 0;
      return idx;
    }
    catch (Exception e) {
      new StringBuffer().append("==== FontManager.charIndex():\n\t\t").append(e).toString();
    }return 0;
  }

  public final int stringWidth(String s)
  {
    if (s == null) return 0;
    int width = 0;
    for (int idx = 0; idx < s.length(); ++idx)
    {
      // Every character adds spacing, the last one included; e.g. "ab" with widths 3 and 4 and
      // spacing 1 measures 9.
      width += charWidth(s.charAt(idx)) + this.spacing;
    }
    return width;
  }
}
