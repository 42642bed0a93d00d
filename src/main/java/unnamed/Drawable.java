/*
 * Declares the single paint-onto-Graphics contract for drawable components.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable {
    /**
     * Paint the component.
     * 
     **/
    public void paint(Graphics g);
}
