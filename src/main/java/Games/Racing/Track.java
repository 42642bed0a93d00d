/*
 * Holds a loaded racing track: its size, a list of closed border polylines stored as Trail
 * objects, and a list of line segments. The first segment gets extra drawing with images and a
 * tiled band. load fills all of this from a TableCodec table, multiplying the size and segment
 * ends by the game's gridScale; draw turns them back into pixels with scale / gridScale. draw
 * needs load to have run, because it reads sections and segment 0. The constructor and clear leave
 * the track empty, which isEmpty reports.
 */
package Games.Racing;

import Main.BoardGame;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import unnamed.ClipStack;
import unnamed.ScreenLayout;
import unnamed.TableCodec;

final class Track {
   private final Racing game;
   /**
    * Width and height are kept in gridScale units; Marker reads them through getWidth and
    * getHeight.
    */
   private int height;
   private int width;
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

   final boolean isEmpty() {
      return this.sections == null;
   }

   final void clear() {
      this.width = 0;
      this.height = 0;
      this.sections = null;
      this.startX = null;
      this.startY = null;
      this.endX = null;
      this.endY = null;
   }

   public final void load(Hashtable track) {
      // Keys 0 and 1 give the size in grid cells. For example, 20 cells at gridScale 4 are stored
      // as 80.
      this.width = TableCodec.getByte(track, 0) * this.game.gridScale;
      this.height = TableCodec.getByte(track, 1) * this.game.gridScale;
      Hashtable[] borders = TableCodec.getTables(track, 2);
      this.sections = new Trail[borders.length];

      for (int i = 0; i < this.sections.length; i++) {
         this.sections[i] = new Trail(this.game);
         // Each border table's key 0 holds point tables, with x under key 0 and y under key 1 as
         // shorts. Points are added unscaled.
         Hashtable[] points = TableCodec.getTables(borders[i], 0);

         for (int j = 0; j < points.length; j++) {
            short x = TableCodec.getShort(points[j], 0);
            short y = TableCodec.getShort(points[j], 1);
            this.sections[i].addPoint(x, y);
         }

         // Repeats the first point at the end so the polyline closes. This reads xs[0], so each
         // border needs at least one point.
         this.sections[i].addPoint(this.sections[i].xs[0], this.sections[i].ys[0]);
      }

      // Key 3 lists the segments; each one carries four bytes (start x, start y, end x, end y),
      // all multiplied by gridScale.
      Hashtable[] lines = TableCodec.getTables(track, 3);
      this.startX = new short[lines.length];
      this.startY = new short[lines.length];
      this.endX = new short[lines.length];
      this.endY = new short[lines.length];

      for (int i = 0; i < lines.length; i++) {
         this.startX[i] = (short)(TableCodec.getByte(lines[i], 0) * this.game.gridScale);
         this.startY[i] = (short)(TableCodec.getByte(lines[i], 1) * this.game.gridScale);
         this.endX[i] = (short)(TableCodec.getByte(lines[i], 2) * this.game.gridScale);
         this.endY[i] = (short)(TableCodec.getByte(lines[i], 3) * this.game.gridScale);
      }
   }

   /**
    * Draws the borders, then every segment in one colour, then the images and tiled band for
    * segment 0 inside a saved clip. offsetX and offsetY are the pixel position of the track
    * origin.
    */
   public final void draw(Graphics g, int offsetX, int offsetY) {
      for (int i = 0; i < this.sections.length; i++) {
         this.sections[i].drawOnScreen(g, offsetX, offsetY);
      }

      g.setColor(2500134);

      for (int i = 0; i < this.endX.length; i++) {
         // Multiplying before dividing keeps precision in integer maths: with scale 8 and
         // gridScale 4, a stored 12 lands 24 pixels from offsetX.
         g.drawLine(
            offsetX + this.startX[i] * Racing.scale / this.game.gridScale,
            offsetY + this.startY[i] * Racing.scale / this.game.gridScale,
            offsetX + this.endX[i] * Racing.scale / this.game.gridScale,
            offsetY + this.endY[i] * Racing.scale / this.game.gridScale
         );
      }

      // Saves the current clip so the clip narrowed below can be undone by popClip at the end.
      ClipStack.pushClip(g);
      // Equal x ends mean segment 0 is vertical. Otherwise it is handled as horizontal, with its y
      // taken from startY alone.
      if (this.startX[0] == this.endX[0]) {
         int minY = Math.min(offsetY + this.startY[0] * Racing.scale / this.game.gridScale, offsetY + this.endY[0] * Racing.scale / this.game.gridScale);
         int maxY = Math.max(offsetY + this.startY[0] * Racing.scale / this.game.gridScale, offsetY + this.endY[0] * Racing.scale / this.game.gridScale);
         int lineX = offsetX + this.startX[0] * Racing.scale / this.game.gridScale;
         // The local player's trail, looked up by owner id, decides the side. If its first point
         // lies left of the line, images[2] go to the right of the band at both its ends;
         // otherwise images[1] go to its left.
         if (((Trail)this.game.trails.get(new Integer(BoardGame.localPlayer.owner))).xs[0] < this.startX[0]) {
            g.drawImage(this.game.images[2], lineX + this.game.images[5].getWidth(), minY, 0);
            g.drawImage(this.game.images[2], lineX + this.game.images[5].getWidth(), maxY - this.game.images[2].getHeight(), 0);
         } else {
            g.drawImage(this.game.images[1], lineX - this.game.images[5].getWidth() - this.game.images[1].getWidth(), minY, 0);
            g.drawImage(
               this.game.images[1], lineX - this.game.images[5].getWidth() - this.game.images[1].getWidth(), maxY - this.game.images[1].getHeight(), 0
            );
         }

         // Clips to the screen between the top and bottom bars, then narrows to the segment's span
         // so the last tile is cut off at maxY.
         g.setClip(0, ScreenLayout.getBarHeight(), ScreenLayout.screenWidth, ScreenLayout.screenHeight - 2 * ScreenLayout.getBarHeight());
         g.clipRect(0, minY, ScreenLayout.screenWidth, maxY - minY);

         // Tiles images[5] down the segment from minY, stepping by the image's height.
         for (int i = minY; i < maxY; i += this.game.images[5].getHeight()) {
            g.drawImage(this.game.images[5], lineX, i, 0);
         }
      } else {
         int minX = Math.min(offsetX + this.startX[0] * Racing.scale / this.game.gridScale, offsetX + this.endX[0] * Racing.scale / this.game.gridScale);
         int maxX = Math.max(offsetX + this.startX[0] * Racing.scale / this.game.gridScale, offsetX + this.endX[0] * Racing.scale / this.game.gridScale);
         int lineY = offsetY + this.startY[0] * Racing.scale / this.game.gridScale;
         // A trail whose first point lies below the line puts images[3] above the band at both
         // ends; otherwise images[0] go below it.
         if (((Trail)this.game.trails.get(new Integer(BoardGame.localPlayer.owner))).ys[0] > this.startY[0]) {
            g.drawImage(
               this.game.images[3],
               minX,
               offsetY + this.startY[0] * Racing.scale / this.game.gridScale - this.game.images[5].getHeight() - this.game.images[3].getHeight(),
               0
            );
            g.drawImage(
               this.game.images[3],
               maxX - this.game.images[3].getWidth(),
               offsetY + this.startY[0] * Racing.scale / this.game.gridScale - this.game.images[5].getHeight() - this.game.images[3].getHeight(),
               0
            );
         } else {
            g.drawImage(this.game.images[0], minX, offsetY + this.startY[0] * Racing.scale / this.game.gridScale + this.game.images[5].getHeight(), 0);
            g.drawImage(
               this.game.images[0],
               maxX - this.game.images[0].getWidth(),
               offsetY + this.startY[0] * Racing.scale / this.game.gridScale + this.game.images[5].getHeight(),
               0
            );
         }

         g.setClip(0, ScreenLayout.getBarHeight(), ScreenLayout.screenWidth, ScreenLayout.screenHeight - 2 * ScreenLayout.getBarHeight());
         g.clipRect(minX, 0, maxX - minX, ScreenLayout.screenHeight);

         // Tiles images[5] across the segment from minX, stepping by the image's width.
         for (int i = minX; i < maxX; i += this.game.images[5].getWidth()) {
            g.drawImage(this.game.images[5], i, lineY, 0);
         }
      }

      ClipStack.popClip(g);
   }

   /**
    * Static accessors for the size in gridScale units.
    */
   static int getHeight(Track track) {
      return track.height;
   }

   static int getWidth(Track track) {
      return track.width;
   }
}
