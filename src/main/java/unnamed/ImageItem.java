/*
 * A text label that can show a picture after its text: either a ready Image or one square frame
 * from a strip loaded through ImageManager. The label's width is kept in step with whichever
 * picture is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Элемент графического тега.
 */
public final class ImageItem extends LabelItem {

	/**
	 * Объект изображения.
	 */
	private Image icon = null;
	
	/**
	 * Идентификатор изображения.
	 */
	private int iconId = -1;
	
	/**
	 * Номер кадра в ленте изображения, заданного идентификатором.
	 */
	private int iconFrame = 0;
	
	/**
	 * Конструктор для текстового тега указанного текста.
	 * 
	 * @param text текст
	 * @param image изображение (может быть null)
	 */
	public ImageItem(String text, Image image) {
		super(text);
		this.icon = image;
		// Width grows by one padding plus the image width, e.g. 60 + 2 + 16 = 78.
		if (icon != null)
			width += ScreenLayout.padding + icon.getWidth();
	}

	public final void paint(Graphics g, int x, int y, int anchor) {		
		x = ScreenLayout.alignX(x, this.width, anchor);
		int top = ScreenLayout.alignY(y, this.contentHeight, anchor);
		if (this.label != null) {
			TextPainter.setFont(1);
			TextPainter.drawText(this.label, x, top, this.width, this.contentHeight, 0, anchor);
		}
		// изображение центрируется по исходной координате y
		if (icon != null) {
			// The picture starts one padding past the drawn text and is centred on the original y,
			// not on the aligned top.
			int ix = x + ScreenLayout.padding + TextPainter.stringWidth(label);
			g.drawImage(icon, ix, y + contentHeight / 2, Graphics.LEFT | Graphics.VCENTER);
		} else if (iconId != -1) {
			int ix = x + ScreenLayout.padding + TextPainter.stringWidth(label);
			ImageManager.drawClipped(iconId, g,ix, y + contentHeight / 2 , Graphics.LEFT | Graphics.VCENTER, iconFrame);
		} 
	}

	public final void setImage(Image image) {
		// Subtracts the old picture's share of the width before adding the new one's, so repeated
		// calls do not keep growing the width.
		if (icon != null)
			width -= icon.getWidth() + ScreenLayout.padding;
		if (image != null)
			width += image.getWidth() + ScreenLayout.padding;
		icon = image;
	}
	
	/**
	 * A strip frame is square with its side equal to the strip's height, so that height is used as
	 * the width here.
	 */
	public final void setIcon(int iconId, int frame) {
		if (icon != null)
			width -= icon.getWidth() + ScreenLayout.padding;
		else if (this.iconId != -1)
			width -= ImageManager.getImageHeight(this.iconId) + ScreenLayout.padding;
		// Dropping the Image makes paint take the strip branch.
		icon = null;
		if (iconId != -1)
			width += ImageManager.getImageHeight(iconId) + ScreenLayout.padding;
		this.iconId = iconId;
		this.iconFrame = frame;
	}
}
