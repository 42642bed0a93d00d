/*
 * Draws a ship as a card frame that spans length tiles along its orientation and one tile across
 * it. The frame is drawn either at the stored coordinates or moved by the game's current viewport
 * offset.
 */
package Games.SeaBattle;

import Games.Common.Classes.GameImages;

import javax.microedition.lcdui.Graphics;

final class Ship {

    private int x, y, length;
    private boolean vertical;
    private final SeaBattle game;

    public Ship(SeaBattle game, int x, int y, int length, boolean vertical) {
        this.game = game;
        this.x = x;
        this.y = y;
        this.length = length;
        this.vertical = vertical;
    }

    public final void paint(Graphics g) {
        // Example: with tile size 20, a vertical ship of length 3 gets a frame 20 wide and 60
        // tall.
        if (vertical) {
            GameImages.drawCardFrame(g, x, y, GameImages.getTileSize(), length * GameImages.getTileSize());
        } else {
            GameImages.drawCardFrame(g, x, y, length * GameImages.getTileSize(), GameImages.getTileSize());
        }
    }

    public final void paintShifted(Graphics g) {
        // Translating by the negative offset draws the ship where the viewport shows it. The
        // translate after drawing undoes the shift, so later painting on g is not moved.
        g.translate(-SeaBattle.getViewport(game).getOffsetX(), -SeaBattle.getViewport(game).getOffsetY());
        if (vertical) {
            GameImages.drawCardFrame(g, x, y, GameImages.getTileSize(), length * GameImages.getTileSize());
        } else {
            GameImages.drawCardFrame(g, x, y, length * GameImages.getTileSize(), GameImages.getTileSize());
        }
        g.translate(SeaBattle.getViewport(game).getOffsetX(), SeaBattle.getViewport(game).getOffsetY());
    }
}
