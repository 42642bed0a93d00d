package Games.SeaBattle;

import Games.Common.Classes.GameImages;

import javax.microedition.lcdui.Graphics;

final class Ship {

    private int x, y, length;
    private boolean horizontal;
    private final SeaBattle game;

    public Ship(SeaBattle game, int x, int y, int length, boolean horizontal) {
        this.game = game;
        this.x = x;
        this.y = y;
        this.length = length;
        this.horizontal = horizontal;
    }

    public final void paint(Graphics g) {
        if (horizontal) {
            GameImages.drawCardFrame(g, x, y, GameImages.getTileSize(), length * GameImages.getTileSize());
        } else {
            GameImages.drawCardFrame(g, x, y, length * GameImages.getTileSize(), GameImages.getTileSize());
        }
    }

    public final void paintShifted(Graphics g) {
        g.translate(-SeaBattle.getViewport(game).getOffsetX(), -SeaBattle.getViewport(game).getOffsetY());
        if (horizontal) {
            GameImages.drawCardFrame(g, x, y, GameImages.getTileSize(), length * GameImages.getTileSize());
        } else {
            GameImages.drawCardFrame(g, x, y, length * GameImages.getTileSize(), GameImages.getTileSize());
        }
        g.translate(SeaBattle.getViewport(game).getOffsetX(), SeaBattle.getViewport(game).getOffsetY());
    }
}
