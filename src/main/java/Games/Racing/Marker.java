/*
 * Keeps the racing game's move selector. It holds a cell position, an offset, and a choice among
 * nine target points that form a 3x3 grid, numbered 0 to 8 row by row. update turns touches into
 * direction flags. Each flag then either moves the choice within the grid or, if that is not
 * possible, scrolls the game by 4. Fire submits the move. draw paints every candidate point and a
 * line to the chosen one, and places the game's input widget on the chosen point.
 */
package Games.Racing;

import javax.microedition.lcdui.Graphics;

import unnamed.KeyFlags;
import unnamed.Region;

final class Marker {
   private final Racing game;
   byte cellX;
   byte cellY;
   byte offsetX;
   byte offsetY;
   /**
    * Chosen target, used as an index into Racing.markerDx/markerDy. Its row is selected / 3 and
    * its column is selected % 3, so 4 is the centre, which is where the constructor starts it.
    */
   int selected;

   Marker(Racing game) {
      this.game = game;
      this.selected = 4;
   }

   /**
    * Touch is read only while the input widget is inactive; the touch regions are hit-tested at
    * the pointer shifted by the camera offset. The key flags are then consumed one by one, so a
    * single call can act on several directions.
    */
   final void update() {
      if (!Racing.inputStateOf(this.game).isActive()) {
         // the touch regions 0..8 form a 3x3 grid: rows map to up/down, columns to left/right
         for (int i = 0; i < Racing.touchRegionsOf(this.game).size(); i++) {
            if (((Region)Racing.touchRegionsOf(this.game).elementAt(i)).contains(Racing.pointerXOf(this.game) + this.game.camera.getOffsetX(), Racing.pointerYOf(this.game) + this.game.camera.getOffsetY())) {
               // Example: region 6 is the bottom-left cell, so it sets both down and left; region
               // 4, the centre, sets no flag at all.
               if (i < 3) {
                  KeyFlags.up = true;
               } else if (i > 5) {
                  KeyFlags.down = true;
               }
               if (i == 0 || i == 3 || i == 6) {
                  KeyFlags.left = true;
               }
               if (i == 2 || i == 5 || i == 8) {
                  KeyFlags.right = true;
               }
               // Only the first region that contains the pointer counts.
               break;
            }
         }
      }

      if (KeyFlags.up) {
         KeyFlags.up = false;
         // Moves up one row only from rows 1 and 2. It also needs the projected point's screen Y
         // to lie strictly between headerY and headerY + viewHeight; that Y is startY plus (cellY
         // + offsetY) * scale, minus the camera offset. Otherwise the view scrolls instead.
         // Example: selected 4 becomes 1.
         if (this.selected >= 3
            && this.game.startY + (this.cellY + this.offsetY) * Racing.scale - this.game.camera.getOffsetY() > this.game.headerY
            && this.game.startY + (this.cellY + this.offsetY) * Racing.scale - this.game.camera.getOffsetY() < this.game.headerY + Racing.viewHeight) {
            this.selected -= 3;
         } else if ((this.game.marker.cellY + this.game.marker.offsetY + this.game.scrollY) * Racing.scale > this.game.startY) {
            this.game.scrollY -= 4;
         }
      }

      if (KeyFlags.down) {
         KeyFlags.down = false;
         // Same on-screen test as for up, but allowed only from rows 0 and 1, so 4 becomes 7.
         if (this.selected < 6
            && this.game.startY + (this.cellY + this.offsetY) * Racing.scale - this.game.camera.getOffsetY() > this.game.headerY
            && this.game.startY + (this.cellY + this.offsetY) * Racing.scale - this.game.camera.getOffsetY() < this.game.headerY + Racing.viewHeight) {
            this.selected += 3;
         } else if ((this.game.marker.cellY + this.game.marker.offsetY + this.game.scrollY) * Racing.scale
            < this.game.startY + Racing.scale * Track.getHeight(this.game.track) / this.game.gridScale) {
            this.game.scrollY += 4;
         }
      }

      if (KeyFlags.left) {
         KeyFlags.left = false;
         // The column is selected % 3, so left is allowed from columns 1 and 2. The on-screen test
         // here checks the projected X against 0 and viewWidth.
         if (this.selected % 3 > 0
            && this.game.startX + (this.cellX + this.offsetX) * Racing.scale - this.game.camera.getOffsetX() > 0
            && this.game.startX + (this.cellX + this.offsetX) * Racing.scale - this.game.camera.getOffsetX() < Racing.viewWidth) {
            this.selected--;
         } else if ((this.game.marker.cellX + this.game.marker.offsetX + this.game.scrollX) * Racing.scale > this.game.startX) {
            this.game.scrollX -= 4;
         }
      }

      if (KeyFlags.right) {
         KeyFlags.right = false;
         if (this.selected % 3 < 2
            && this.game.startX + (this.cellX + this.offsetX) * Racing.scale - this.game.camera.getOffsetX() > 0
            && this.game.startX + (this.cellX + this.offsetX) * Racing.scale - this.game.camera.getOffsetX() < Racing.viewWidth) {
            this.selected++;
         } else if ((this.game.marker.cellX + this.game.marker.offsetX + this.game.scrollX) * Racing.scale
            < this.game.startX + Racing.scale * Track.getWidth(this.game.track) / this.game.gridScale) {
            this.game.scrollX += 4;
         }
      }

      // Fire sets spectating before the move is sent.
      if (KeyFlags.fire) {
         KeyFlags.fire = false;
         this.game.spectating = true;
         this.game.sendMove((byte)0);
      }
   }

   final void draw(Graphics g, int x, int y, int color) {
      // A selected value outside 0..8 draws no line and leaves the widget position unchanged.
      if (this.selected >= 0 && this.selected < 9) {
         g.setColor(color);
         // The line runs from the current cell to the chosen point, which is the cell plus the
         // offset plus that point's grid delta, all scaled.
         g.drawLine(x + this.cellX * Racing.scale, y + this.cellY * Racing.scale, x + (this.cellX + this.offsetX + Racing.markerDx[this.selected]) * Racing.scale, y + (this.cellY + this.offsetY + Racing.markerDy[this.selected]) * Racing.scale);
      }

      // tiles[18] marks every candidate point, centred on it.
      for (int i = 0; i < Racing.markerDx.length; i++) {
         g.drawImage(this.game.tiles[18], x + (this.cellX + this.offsetX + Racing.markerDx[i]) * Racing.scale, y + (this.cellY + this.offsetY + Racing.markerDy[i]) * Racing.scale, Graphics.VCENTER | Graphics.HCENTER);
      }

      if (this.selected >= 0 && this.selected < 9) {
         // tiles[17] is anchored bottom-left, 2 pixels left of the chosen point. The input widget
         // is given the same spot, so its controls sit on the marker.
         g.drawImage(this.game.tiles[17], x + (this.cellX + this.offsetX + Racing.markerDx[this.selected]) * Racing.scale - 2, y + (this.cellY + this.offsetY + Racing.markerDy[this.selected]) * Racing.scale, Graphics.BOTTOM | Graphics.LEFT);
         Racing.inputStateOf(this.game).setX(x + (this.cellX + this.offsetX + Racing.markerDx[this.selected]) * Racing.scale - 2);
         Racing.inputStateOf(this.game).setY(y + (this.cellY + this.offsetY + Racing.markerDy[this.selected]) * Racing.scale);
      }

      // The widget is drawn only while it is active and the game is not in state 1.
      if (Racing.inputStateOf(this.game).isActive() && this.game.state != 1) {
         Racing.inputStateOf(this.game).draw(g);
      }
   }
}
