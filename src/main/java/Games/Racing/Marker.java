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
      if (!Racing.inputStateOf(this.game).isActive()) {
         // the touch regions 0..8 form a 3x3 grid: rows map to up/down, columns to left/right
         for (int i = 0; i < Racing.touchRegionsOf(this.game).size(); i++) {
            if (((Region)Racing.touchRegionsOf(this.game).elementAt(i)).contains(Racing.pointerXOf(this.game) + this.game.camera.getOffsetX(), Racing.pointerYOf(this.game) + this.game.camera.getOffsetY())) {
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
            && this.game.startY + (this.cellY + this.offsetY) * Racing.scale - this.game.camera.getOffsetY() > this.game.headerY
            && this.game.startY + (this.cellY + this.offsetY) * Racing.scale - this.game.camera.getOffsetY() < this.game.headerY + Racing.viewHeight) {
            this.slot -= 3;
         } else if ((this.game.marker.cellY + this.game.marker.offsetY + this.game.dragY) * Racing.scale > this.game.startY) {
            this.game.dragY -= 4;
         }
      }

      if (KeyState2.down) {
         KeyState2.down = false;
         if (this.slot < 6
            && this.game.startY + (this.cellY + this.offsetY) * Racing.scale - this.game.camera.getOffsetY() > this.game.headerY
            && this.game.startY + (this.cellY + this.offsetY) * Racing.scale - this.game.camera.getOffsetY() < this.game.headerY + Racing.viewHeight) {
            this.slot += 3;
         } else if ((this.game.marker.cellY + this.game.marker.offsetY + this.game.dragY) * Racing.scale
            < this.game.startY + Racing.scale * Track.getOriginY(this.game.track) / this.game.gridScale) {
            this.game.dragY += 4;
         }
      }

      if (KeyState2.left) {
         KeyState2.left = false;
         if (this.slot % 3 > 0
            && this.game.startX + (this.cellX + this.offsetX) * Racing.scale - this.game.camera.getOffsetX() > 0
            && this.game.startX + (this.cellX + this.offsetX) * Racing.scale - this.game.camera.getOffsetX() < Racing.viewWidth) {
            this.slot--;
         } else if ((this.game.marker.cellX + this.game.marker.offsetX + this.game.dragX) * Racing.scale > this.game.startX) {
            this.game.dragX -= 4;
         }
      }

      if (KeyState2.right) {
         KeyState2.right = false;
         if (this.slot % 3 < 2
            && this.game.startX + (this.cellX + this.offsetX) * Racing.scale - this.game.camera.getOffsetX() > 0
            && this.game.startX + (this.cellX + this.offsetX) * Racing.scale - this.game.camera.getOffsetX() < Racing.viewWidth) {
            this.slot++;
         } else if ((this.game.marker.cellX + this.game.marker.offsetX + this.game.dragX) * Racing.scale
            < this.game.startX + Racing.scale * Track.getOriginX(this.game.track) / this.game.gridScale) {
            this.game.dragX += 4;
         }
      }

      if (KeyState2.fire) {
         KeyState2.fire = false;
         this.game.spectating = true;
         this.game.sendMove((byte)0);
      }
   }

   final void draw(Graphics g, int x, int y, int color) {
      if (this.slot >= 0 && this.slot < 9) {
         g.setColor(color);
         g.drawLine(x + this.cellX * Racing.scale, y + this.cellY * Racing.scale, x + (this.cellX + this.offsetX + Racing.markerDx[this.slot]) * Racing.scale, y + (this.cellY + this.offsetY + Racing.markerDy[this.slot]) * Racing.scale);
      }

      for (int i = 0; i < Racing.markerDx.length; i++) {
         g.drawImage(this.game.tiles[18], x + (this.cellX + this.offsetX + Racing.markerDx[i]) * Racing.scale, y + (this.cellY + this.offsetY + Racing.markerDy[i]) * Racing.scale, 3);
      }

      if (this.slot >= 0 && this.slot < 9) {
         g.drawImage(this.game.tiles[17], x + (this.cellX + this.offsetX + Racing.markerDx[this.slot]) * Racing.scale - 2, y + (this.cellY + this.offsetY + Racing.markerDy[this.slot]) * Racing.scale, 36);
         Racing.inputStateOf(this.game).setX(x + (this.cellX + this.offsetX + Racing.markerDx[this.slot]) * Racing.scale - 2);
         Racing.inputStateOf(this.game).setY(y + (this.cellY + this.offsetY + Racing.markerDy[this.slot]) * Racing.scale);
      }

      if (Racing.inputStateOf(this.game).isActive() && this.game.state != 1) {
         Racing.inputStateOf(this.game).draw(g);
      }
   }
}
