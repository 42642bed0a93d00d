package Games.Racing;

import javax.microedition.lcdui.Graphics;

import unnamed.KeyState2;
import unnamed.Region;

final class Marker {
   private final Racing game;
   byte cellX;
   byte cellY;
   byte offsetX;
   byte offsetY;
   int slot;

   Marker(Racing game) {
      this.game = game;
      this.slot = 4;
   }

   final void update() {
      if (!Racing.inputStateOf(this.game).isVisible()) {
         // the touch regions 0..8 form a 3x3 grid: rows map to up/down, columns to left/right
         for (int i = 0; i < Racing.touchRegionsOf(this.game).size(); i++) {
            if (((Region)Racing.touchRegionListOf(this.game).elementAt(i)).contains(Racing.pointerXOf(this.game) + Racing.viewOf(this.game).getOffsetX(), Racing.pointerYOf(this.game) + Racing.viewOf(this.game).getOffsetY())) {
               if (i < 3) {
                  KeyState2.up = true;
               } else if (i > 5) {
                  KeyState2.down = true;
               }
               if (i == 0 || i == 3 || i == 6) {
                  KeyState2.left = true;
               }
               if (i == 2 || i == 5 || i == 8) {
                  KeyState2.right = true;
               }
               break;
            }
         }
      }

      if (KeyState2.up) {
         KeyState2.up = false;
         if (this.slot >= 3
            && this.game.boardY + (this.cellY + this.offsetY) * Racing.cellSize - Racing.viewOf(this.game).getOffsetY() > this.game.viewTop
            && this.game.boardY + (this.cellY + this.offsetY) * Racing.cellSize - Racing.viewOf(this.game).getOffsetY() < this.game.viewTop + Racing.viewHeight) {
            this.slot -= 3;
         } else if ((this.game.marker.cellY + this.game.marker.offsetY + Racing.shiftYOf(this.game)) * Racing.cellSize > this.game.boardY) {
            Racing.moveUp(this.game, 4);
         }
      }

      if (KeyState2.down) {
         KeyState2.down = false;
         if (this.slot < 6
            && this.game.boardY + (this.cellY + this.offsetY) * Racing.cellSize - Racing.viewOf(this.game).getOffsetY() > this.game.viewTop
            && this.game.boardY + (this.cellY + this.offsetY) * Racing.cellSize - Racing.viewOf(this.game).getOffsetY() < this.game.viewTop + Racing.viewHeight) {
            this.slot += 3;
         } else if ((this.game.marker.cellY + this.game.marker.offsetY + Racing.shiftYOf(this.game)) * Racing.cellSize
            < this.game.boardY + Racing.cellSize * Track.getOriginY(this.game.track) / this.game.scale) {
            Racing.moveDown(this.game, 4);
         }
      }

      if (KeyState2.left) {
         KeyState2.left = false;
         if (this.slot % 3 > 0
            && this.game.boardX + (this.cellX + this.offsetX) * Racing.cellSize - Racing.viewOf(this.game).getOffsetX() > 0
            && this.game.boardX + (this.cellX + this.offsetX) * Racing.cellSize - Racing.viewOf(this.game).getOffsetX() < Racing.viewWidth) {
            this.slot--;
         } else if ((this.game.marker.cellX + this.game.marker.offsetX + Racing.shiftXOf(this.game)) * Racing.cellSize > this.game.boardX) {
            Racing.moveLeft(this.game, 4);
         }
      }

      if (KeyState2.right) {
         KeyState2.right = false;
         if (this.slot % 3 < 2
            && this.game.boardX + (this.cellX + this.offsetX) * Racing.cellSize - Racing.viewOf(this.game).getOffsetX() > 0
            && this.game.boardX + (this.cellX + this.offsetX) * Racing.cellSize - Racing.viewOf(this.game).getOffsetX() < Racing.viewWidth) {
            this.slot++;
         } else if ((this.game.marker.cellX + this.game.marker.offsetX + Racing.shiftXOf(this.game)) * Racing.cellSize
            < this.game.boardX + Racing.cellSize * Track.getOriginX(this.game.track) / this.game.scale) {
            Racing.moveRight(this.game, 4);
         }
      }

      if (KeyState2.fire) {
         KeyState2.fire = false;
         Racing.setConfirmed(this.game, true);
         this.game.setMove((byte)0);
      }
   }

   final void draw(Graphics g, int x, int y, int color) {
      if (this.slot >= 0 && this.slot < 9) {
         g.setColor(color);
         g.drawLine(x + this.cellX * Racing.cellSize, y + this.cellY * Racing.cellSize, x + (this.cellX + this.offsetX + Racing.slotDx[this.slot]) * Racing.cellSize, y + (this.cellY + this.offsetY + Racing.slotDy[this.slot]) * Racing.cellSize);
      }

      for (int i = 0; i < Racing.slotDx.length; i++) {
         g.drawImage(Racing.iconImagesOf(this.game)[18], x + (this.cellX + this.offsetX + Racing.slotDx[i]) * Racing.cellSize, y + (this.cellY + this.offsetY + Racing.slotDy[i]) * Racing.cellSize, 3);
      }

      if (this.slot >= 0 && this.slot < 9) {
         g.drawImage(Racing.iconImagesOf(this.game)[17], x + (this.cellX + this.offsetX + Racing.slotDx[this.slot]) * Racing.cellSize - 2, y + (this.cellY + this.offsetY + Racing.slotDy[this.slot]) * Racing.cellSize, 36);
         Racing.inputStateForX(this.game).setX(x + (this.cellX + this.offsetX + Racing.slotDx[this.slot]) * Racing.cellSize - 2);
         Racing.inputStateForY(this.game).setY(y + (this.cellY + this.offsetY + Racing.slotDy[this.slot]) * Racing.cellSize);
      }

      if (Racing.inputStateForCheck(this.game).isVisible() && this.game.state != 1) {
         Racing.inputStateForPaint(this.game).paint(g);
      }
   }
}
