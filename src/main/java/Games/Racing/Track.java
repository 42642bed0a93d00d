package Games.Racing;

import Main.BoardGame;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import unnamed.ClipStack;
import unnamed.ScreenLayout;
import unnamed.TableCodec;

final class Track {
   private final Racing game;
   private int originY;
   private int originX;
   Trail[] sections;
   short[] startX;
   short[] startY;
   short[] endX;
   short[] endY;

   Track(Racing game) {
      this.game = game;
      this.sections = null;
      this.startX = null;
      this.startY = null;
      this.endX = null;
      this.endY = null;
   }

   public final void load(Hashtable track) {
      this.originX = TableCodec.getByte(track, 0) * this.game.scale;
      this.originY = TableCodec.getByte(track, 1) * this.game.scale;
      Hashtable[] trails = TableCodec.getTables(track, 2);
      this.sections = new Trail[trails.length];

      for (int i = 0; i < this.sections.length; i++) {
         this.sections[i] = new Trail(this.game);
         Hashtable[] track1 = TableCodec.getTables(trails[i], 0);

         for (int i1 = 0; i1 < track1.length; i1++) {
            short x = TableCodec.getShort(track1[i1], 0);
            short y = TableCodec.getShort(track1[i1], 1);
            this.sections[i].addPoint(x, y);
         }

         this.sections[i].addPoint(this.sections[i].xs[0], this.sections[i].ys[0]);
      }

      Hashtable[] lines = TableCodec.getTables(track, 3);
      this.startX = new short[lines.length];
      this.startY = new short[lines.length];
      this.endX = new short[lines.length];
      this.endY = new short[lines.length];

      for (int i = 0; i < lines.length; i++) {
         this.startX[i] = (short)(TableCodec.getByte(lines[i], 0) * this.game.scale);
         this.startY[i] = (short)(TableCodec.getByte(lines[i], 1) * this.game.scale);
         this.endX[i] = (short)(TableCodec.getByte(lines[i], 2) * this.game.scale);
         this.endY[i] = (short)(TableCodec.getByte(lines[i], 3) * this.game.scale);
      }
   }

   public final void draw(Graphics g, int offsetX, int offsetY) {
      for (int i = 0; i < this.sections.length; i++) {
         this.sections[i].drawOnScreen(g, offsetX, offsetY);
      }

      g.setColor(2500134);

      for (int i = 0; i < this.endX.length; i++) {
         g.drawLine(
            offsetX + this.startX[i] * Racing.cellSize / this.game.scale,
            offsetY + this.startY[i] * Racing.cellSize / this.game.scale,
            offsetX + this.endX[i] * Racing.cellSize / this.game.scale,
            offsetY + this.endY[i] * Racing.cellSize / this.game.scale
         );
      }

      ClipStack.pushClip(g);
      if (this.startX[0] == this.endX[0]) {
         int minY = Math.min(offsetY + this.startY[0] * Racing.cellSize / this.game.scale, offsetY + this.endY[0] * Racing.cellSize / this.game.scale);
         int maxY = Math.max(offsetY + this.startY[0] * Racing.cellSize / this.game.scale, offsetY + this.endY[0] * Racing.cellSize / this.game.scale);
         int lineX = offsetX + this.startX[0] * Racing.cellSize / this.game.scale;
         if (((Trail)this.game.trails.get(new Integer(BoardGame.pendingMoveData.id))).xs[0] < this.startX[0]) {
            g.drawImage(Racing.trackImagesOf(this.game)[2], lineX + Racing.trackImagesOf(this.game)[5].getWidth(), minY, 0);
            g.drawImage(Racing.trackImagesOf(this.game)[2], lineX + Racing.trackImagesOf(this.game)[5].getWidth(), maxY - Racing.trackImagesOf(this.game)[2].getHeight(), 0);
         } else {
            g.drawImage(Racing.trackImagesOf(this.game)[1], lineX - Racing.trackImagesOf(this.game)[5].getWidth(), minY, 0);
            g.drawImage(
               Racing.trackImagesOf(this.game)[1], lineX - Racing.trackImagesOf(this.game)[5].getWidth() - Racing.trackImagesOf(this.game)[1].getWidth(), maxY - Racing.trackImagesOf(this.game)[1].getHeight(), 0
            );
         }

         g.setClip(0, ScreenLayout.getTopBarHeight(), ScreenLayout.screenWidth, ScreenLayout.screenHeight - 2 * ScreenLayout.getTopBarHeight());
         g.clipRect(0, minY, ScreenLayout.screenWidth, maxY - minY);

         for (int i = minY; i < maxY; i += Racing.trackImagesOf(this.game)[5].getHeight()) {
            g.drawImage(Racing.trackImagesOf(this.game)[5], lineX, i, 0);
         }
      } else {
         int minX = Math.min(offsetX + this.startX[0] * Racing.cellSize / this.game.scale, offsetX + this.endX[0] * Racing.cellSize / this.game.scale);
         int maxX = Math.max(offsetX + this.startX[0] * Racing.cellSize / this.game.scale, offsetX + this.endX[0] * Racing.cellSize / this.game.scale);
         int lineY = offsetY + this.startY[0] * Racing.cellSize / this.game.scale;
         if (((Trail)this.game.trails.get(new Integer(BoardGame.pendingMoveData.id))).ys[0] > this.startY[0]) {
            g.drawImage(
               Racing.trackImagesOf(this.game)[3],
               minX,
               offsetY + this.startY[0] * Racing.cellSize / this.game.scale - Racing.trackImagesOf(this.game)[5].getHeight() - Racing.trackImagesOf(this.game)[3].getHeight(),
               0
            );
            g.drawImage(
               Racing.trackImagesOf(this.game)[3],
               maxX - Racing.trackImagesOf(this.game)[3].getWidth(),
               offsetY + this.startY[0] * Racing.cellSize / this.game.scale - Racing.trackImagesOf(this.game)[5].getHeight() - Racing.trackImagesOf(this.game)[3].getHeight(),
               0
            );
         } else {
            g.drawImage(Racing.trackImagesOf(this.game)[0], minX, offsetY + this.startY[0] * Racing.cellSize / this.game.scale + Racing.trackImagesOf(this.game)[5].getHeight(), 0);
            g.drawImage(
               Racing.trackImagesOf(this.game)[0],
               maxX - Racing.trackImagesOf(this.game)[0].getWidth(),
               offsetY + this.startY[0] * Racing.cellSize / this.game.scale + Racing.trackImagesOf(this.game)[5].getHeight(),
               0
            );
         }

         g.setClip(0, ScreenLayout.getTopBarHeight(), ScreenLayout.screenWidth, ScreenLayout.screenHeight - 2 * ScreenLayout.getTopBarHeight());
         g.clipRect(minX, 0, maxX - minX, ScreenLayout.screenHeight);

         for (int i = minX; i < maxX; i += Racing.trackImagesOf(this.game)[5].getWidth()) {
            g.drawImage(Racing.trackImagesOf(this.game)[5], i, lineY, 0);
         }
      }

      ClipStack.popClip(g);
   }

   static int getOriginY(Track track) {
      return track.originY;
   }

   static int getOriginX(Track track) {
      return track.originX;
   }
}
