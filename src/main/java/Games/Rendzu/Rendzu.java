/*
 * Runs a stone-placing game on a 15x15 board inside the board-game framework. The local player
 * moves a cursor by keys or touch, and fire sends a move. applyUpdate then places stones for both
 * players and, at the end, stores the winning cells. drawBoard rebuilds one touch region per cell
 * on each paint, and onRelease and run hit-test against those regions. initialize must run first,
 * since it allocates the board, the images and the scrolling view.
 */
package Games.Rendzu;

import Games.Common.Classes.GameImages;
import Games.Common.Classes.SmoothScroller;

import Main.BoardGame;
import Main.GameCanvas;
import Main.Item;
import Main.Resources;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.KeyFlags;
import unnamed.Point;
import unnamed.Region;
import unnamed.ScreenLayout;
import unnamed.TableCodec;
import unnamed.TextPainter;
import unnamed.Unpacker;

public class Rendzu extends BoardGame {
   private static String gameName = "rendzu";
   /**
    * Indexed [x][y]. -1 marks an empty cell; otherwise the value is the side, 0 or 1, whose stone
    * sits there.
    */
   private byte[][] board;
   private byte cursorX = 0;
   private byte cursorY = 0;
   /**
    * resetInput gives the local player side 1 when this is 0, and side 0 otherwise.
    */
   private byte firstTurn = 1;
   private byte playerSide = 1;
   /**
    * True while the local player may not move, from sending a move until the opponent's move
    * arrives.
    */
   private boolean waiting = false;
   private SmoothScroller view = null;
   private int[] imageIndexes = new int[]{0, 1, 2, 3};
   private Image[] tileImages = new Image[this.imageIndexes.length];
   private Image[] iconImages = null;
   private byte cellSize = 15;
   /**
    * Cell of the opponent's last move, or -1 before there is one; the view follows it when
    * followCursor is false.
    */
   private byte lastX = -1;
   private byte lastY = -1;
   /**
    * Cells of the winning line from a type 1 update. -1 in winX[0] means there is no line to draw.
    */
   private byte[] winX = new byte[]{-1, -1, -1, -1, -1};
   private byte[] winY = new byte[]{-1, -1, -1, -1, -1};
   /**
    * An opponent move outside the view clears this, and any key or touch sets it again.
    */
   private boolean followCursor = true;

   /**
    * Shifts the release point by the view offset into board coordinates, hit-tests it against the
    * regions from the last drawBoard, and moves the cursor to the cell that was hit.
    */
   public final void onRelease(int x, int y) {
      super.onRelease(x, y);

      for (int i = 0; i < this.touchRegions.size(); i++) {
         if (((Region)this.touchRegions.elementAt(i)).contains(this.touchX + this.view.getOffsetX(), this.touchY + this.view.getOffsetY())) {
            this.cursorX = (byte)((Region)this.touchRegions.elementAt(i)).getX();
            this.cursorY = (byte)((Region)this.touchRegions.elementAt(i)).getY();
            this.followCursor = true;
            return;
         }
      }
   }

   public Rendzu() {
      super((byte)2);
   }

   public void run() {
      this.runSoftKeys();
      switch (this.state) {
         case 0:
            // Input is read only on the local player's turn. While waiting, this case breaks
            // without moving the view.
            if (!this.waiting) {
               if (GameCanvas.pointerActive) {
                  this.inputState.setActive(true);
               }

               if (KeyFlags.up || KeyFlags.down || KeyFlags.left || KeyFlags.right || KeyFlags.touchDown) {
                  this.followCursor = true;
               }

               if (KeyFlags.touchDown) {
                  for (int i = 0; i < this.touchRegions.size(); i++) {
                     if (((Region)this.touchRegions.elementAt(i)).contains(this.touchX + this.view.getOffsetX(), this.touchY + this.view.getOffsetY())) {
                        this.cursorX = (byte)((Region)this.touchRegions.elementAt(i)).getX();
                        this.cursorY = (byte)((Region)this.touchRegions.elementAt(i)).getY();
                        break;
                     }
                  }
               }

               // Each key moves one cell, staying within 0..14, and consumes its flag; the stored
               // touch point is set to -100.
               if (KeyFlags.down && this.cursorY < 14) {
                  KeyFlags.down = false;
                  this.touchX = this.touchY = -100;
                  this.cursorY++;
               }

               if (KeyFlags.up && this.cursorY > 0) {
                  KeyFlags.up = false;
                  this.touchX = this.touchY = -100;
                  this.cursorY--;
               }

               if (KeyFlags.right && this.cursorX < 14) {
                  KeyFlags.right = false;
                  this.touchX = this.touchY = -100;
                  this.cursorX++;
               }

               if (KeyFlags.left && this.cursorX > 0) {
                  KeyFlags.left = false;
                  this.touchX = this.touchY = -100;
                  this.cursorX--;
               }

               if (KeyFlags.fire) {
                  KeyFlags.fire = false;
                  this.touchX = this.touchY = -100;
                  // A move goes out only onto an empty cell. waiting is set first, so no further
                  // move can be sent before the reply.
                  if (this.board[this.cursorX][this.cursorY] == -1) {
                     this.waiting = true;
                     GameCanvas.getInstance().toastBar.clear();
                     GameCanvas.getInstance().toastBar.add(48, -1);
                     this.sendMove((byte)0);
                  }
               }

               // Targets the cursor cell, or the last opponent move, in board pixels with a
               // two-cell margin: cell 7 with cellSize 15 gives 7 * 15 + 30 = 135.
               this.view
                  .moveToLoose(
                     (this.followCursor ? this.cursorX : this.lastX) * this.cellSize + 2 * this.cellSize,
                     (this.followCursor ? this.cursorY : this.lastY) * this.cellSize + 2 * this.cellSize
                  );
               return;
            }
            break;
         case 1:
            // Once the game is over, fire or the right soft key leaves for the end screen.
            if (KeyFlags.rightSoftKey || KeyFlags.fire) {
               KeyFlags.fire = false;
               KeyFlags.rightSoftKey = false;
               GameCanvas.getInstance().showGameEnd();
            }

            // Centres the view on the third winning cell.
            this.view.moveToLoose(this.winX[2] * this.cellSize + 2 * this.cellSize, this.winY[2] * this.cellSize + 2 * this.cellSize);
      }
   }

   public void paint(Graphics g) {
      switch (this.state) {
         case 0:
            this.drawBoard(g, false);
            ScreenLayout.drawTopBackground(g);
            // While waiting, the header shows text 109 followed by the opponent's name, or text
            // 111 when that opponent's owner is 0. On the local player's turn it shows text 110.
            TextPainter.drawString(
               this.waiting
                  ? new StringBuffer().append(Resources.texts[109]).append(" ").append(this.firstOpponent().owner != 0 ? this.firstOpponent().name : Resources.texts[111]).toString()
                  : Resources.texts[110],
               ScreenLayout.screenWidth / 2,
               (ScreenLayout.getBarHeight() - TextPainter.getFontHeight()) / 2,
               Graphics.HCENTER
            );
            this.softKeys.paint(g);
            break;
         case 1:
            this.drawBoard(g, true);
            ScreenLayout.drawTopBackground(g);
            TextPainter.drawString(Resources.texts[64], ScreenLayout.screenWidth / 2, (ScreenLayout.getBarHeight() - TextPainter.getFontHeight()) / 2, Graphics.HCENTER);
            this.softKeys.paint(g);
      }

      // Re-registers the game as touchable on every paint.
      GameCanvas.touchables.addElement(this);
   }

   /**
    * Lays out the board, rebuilds the 225 cell regions and draws the stones, cursor, input widget
    * and, when gameOver is true, the winning line. All of this is drawn in board coordinates
    * shifted by the view offset.
    */
   private void drawBoard(Graphics g, boolean gameOver) {
      this.touchRegions.removeAllElements();
      // Shifts drawing by the view offset; the matching translate at the end restores it, so the
      // header and soft keys drawn after this stay in place.
      g.translate(-this.view.getOffsetX(), -this.view.getOffsetY());
      // Centres a 16-cell-tall area, minus the border icon's height, plus one cell; the result is
      // clamped at 0 on small screens.
      int top = (ScreenLayout.screenHeight - 16 * this.cellSize) / 2 - this.iconImages[1].getHeight() + this.cellSize;
      if (top < 0) {
         top = 0;
      }

      int left = (ScreenLayout.screenWidth - 16 * this.cellSize) / 2 - this.iconImages[5].getWidth();
      if (left < 0) {
         left = 0;
      }

      GameImages.drawPaper(g, left, top, 15, 15);
      // Cell 0 starts past the border icon and half a cell in.
      int tileStartX = left + (this.iconImages[5].getWidth() + this.cellSize / 2);
      top += this.iconImages[1].getHeight() + this.cellSize / 2;
      int tileStartY = top;
      int cursorPixelX = -100;
      int cursorPixelY = -100;

      for (byte y = 0; y < 15; y++) {
         left = tileStartX;

         for (byte x = 0; x < 15; x++) {
            // The cursor image is anchored half a cell plus one pixel into the cursor's cell.
            if (this.cursorX == x && this.cursorY == y) {
               cursorPixelX = left + this.cellSize / 2 + 1;
               cursorPixelY = top + this.cellSize / 2 + 1;
            }

            // Regions are added in row-major order right after removeAllElements, so the new
            // region sits at index y*15+x. setX and setY record its cell there.
            this.touchRegions
               .addElement(new Region(new Point(left, top), new Point(left + this.cellSize, top + this.cellSize)));
            ((Region)this.touchRegions.elementAt(y * 15 + x)).setX(x);
            ((Region)this.touchRegions.elementAt(y * 15 + x)).setY(y);
            // Side 0 is drawn with tileImages[1] and side 1 with tileImages[0]; empty cells draw
            // nothing.
            if (this.board[x][y] == 0) {
               g.drawImage(this.tileImages[1], left, top, 0);
            }

            if (this.board[x][y] == 1) {
               g.drawImage(this.tileImages[0], left, top, 0);
            }

            left += this.cellSize;
         }

         top += this.cellSize;
      }

      if (cursorPixelX != -100) {
         g.drawImage(this.iconImages[17], cursorPixelX, cursorPixelY, Graphics.BOTTOM | Graphics.LEFT);
      }

      if (this.inputState.isActive() && this.state != 1) {
         if (cursorPixelX != -100) {
            this.inputState.setX(cursorPixelX);
            this.inputState.setY(cursorPixelY);
            // placeZonesAt takes screen coordinates, so the view offset is subtracted back out.
            this.inputState.placeZonesAt(this.inputState.getX() - this.view.getOffsetX(), this.inputState.getY() - this.view.getOffsetY());
         }

         this.inputState.draw(g);
      }

      if (gameOver && this.winX[0] != -1) {
         // The first two winning cells choose the shape: same column means a vertical strip, same
         // row means a horizontal strip, and equal x and y steps mean a diagonal running down to
         // the right.
         if (this.winX[0] == this.winX[1]) {
            g.drawImage(this.tileImages[3], tileStartX + this.winX[0] * this.cellSize + this.cellSize / 2, tileStartY + this.winY[0] * this.cellSize, 0);
         } else if (this.winY[0] == this.winY[1]) {
            g.drawImage(
               this.tileImages[2],
               tileStartX + this.winX[0] * this.cellSize,
               tileStartY + this.winY[0] * this.cellSize + this.cellSize / 2 + (isSmallScreen() ? 1 : 0),
               Graphics.VCENTER | Graphics.LEFT
            );
         } else if (this.winX[0] - this.winX[1] == this.winY[0] - this.winY[1]) {
            Image image = this.iconImages[15];
            int minX = tileStartX + Math.min(this.winX[0], this.winX[4]) * this.cellSize;
            int minY = tileStartY + Math.min(this.winY[0], this.winY[4]) * this.cellSize;
            int maxX = minX + Math.abs(this.winX[0] - this.winX[4]) * this.cellSize + this.cellSize;
            int maxY = minY + Math.abs(this.winY[0] - this.winY[4]) * this.cellSize + this.cellSize;

            // Steps by 4/5 of the image width so the copies overlap, moving down as far as right;
            // with a 10-pixel image the step is 8. A last copy is pinned to the far corner.
            for (int i = minX; i < maxX - image.getWidth(); i += 4 * image.getWidth() / 5) {
               g.drawImage(image, i, minY + i - minX, 0);
            }

            g.drawImage(image, maxX, maxY, Graphics.BOTTOM | Graphics.RIGHT);
         } else {
            Image image = this.iconImages[14];
            int minX = tileStartX + Math.min(this.winX[0], this.winX[4]) * this.cellSize;
            int minY = tileStartY + Math.min(this.winY[0], this.winY[4]) * this.cellSize;
            int maxX = minX + Math.abs(this.winX[0] - this.winX[4]) * this.cellSize + this.cellSize;
            int maxY = minY + Math.abs(this.winY[0] - this.winY[4]) * this.cellSize + this.cellSize;

            // The other diagonal is drawn from the right end leftwards, moving down as x falls,
            // with a last copy pinned at the bottom-left corner.
            for (int i = maxX; i > minX + image.getWidth(); i -= 4 * image.getWidth() / 5) {
               g.drawImage(image, i, minY + maxX - i, Graphics.TOP | Graphics.RIGHT);
            }

            g.drawImage(image, minX, maxY, Graphics.BOTTOM | Graphics.LEFT);
         }
      }

      g.translate(this.view.getOffsetX(), this.view.getOffsetY());
   }

   /**
    * Clears the board, puts the cursor in the corner, and derives the local side from firstTurn.
    * Side 0 starts out waiting.
    */
   public final void resetInput() {
      super.resetInput();

      for (int y = 0; y < this.board.length; y++) {
         for (int x = 0; x < this.board[y].length; x++) {
            this.board[y][x] = -1;
         }
      }

      this.cursorX = this.cursorY = 0;
      this.playerSide = (byte)(this.firstTurn == 0 ? 1 : 0);
      this.state = 0;
      this.followCursor = true;
      this.waiting = this.playerSide == 0;
      this.lastX = this.lastY = -1;
   }

   /**
    * After resetInput, forces side 1 and a free turn, and drops the match id and player lists.
    */
   public final void resetGame() {
      this.resetInput();
      this.matchId = 0;
      this.opponents.removeAllElements();
      this.otherPlayers.removeAllElements();
      this.playerSide = 1;
      this.waiting = false;
   }

   public final byte getGameId() {
      return 2;
   }

   public final String getName() {
      return gameName;
   }

   public final void loadState(Hashtable data) {
      this.resetInput();
      // The local player moves first only when it is listed first in playerIds.
      this.waiting = this.playerIds[0] != localPlayer.owner;
      if (this.opponents.size() == 0) {
         // Without opponents, a placeholder entry with text 25 and the local rating is added.
         this.addPlayerEntry(new Item(Resources.texts[25], localPlayer.rating, 0, (byte)2), true);
      }

      int offset = 0;
      byte[] serialized = TableCodec.getBytes(data, 0);

      // Copies the serialized bytes 15 at a time into board[0], board[1] and so on. Because the
      // first index is x elsewhere, each run of 15 is one column.
      for (int y = 0; y < this.board.length; y++) {
         System.arraycopy(serialized, offset, this.board[y], 0, this.board[y].length);
         offset += this.board[y].length;
      }

      this.cursorX = this.cursorY = 5;
      // Key 1 holds the local side, which is also announced in a dialog.
      this.playerSide = TableCodec.getByte(data, 1);
      GameCanvas.getInstance().dialogs.show(new StringBuffer().append(gameTexts[1]).append(this.playerSide == 0 ? gameTexts[2] : gameTexts[3]).toString());
      this.state = 0;
   }

   public final String getGameTitle() {
      return gameTexts[0];
   }

   /**
    * Key 0 is the update type and key 1 its parameters. Type 0 places a stone and type 1 ends the
    * game with the winning cells.
    */
   public final void applyUpdate(Hashtable update) {
      this.updateType = TableCodec.getByte(update, 0);
      Hashtable params = TableCodec.getTable(update, 1);
      switch (this.updateType) {
         case 0:
            int playerId = TableCodec.getInt(params, 0);
            byte x = TableCodec.getByte(params, 1);
            byte y = TableCodec.getByte(params, 2);
            TableCodec.getInt(params, 3);
            // An update for an occupied cell is dropped with no changes.
            if (this.board[x][y] != -1) {
               new StringBuffer().append("ERROR: Position (").append(x).append(";  ").append(y).append(") is NOT EMPTY").toString();
               return;
            }

            // An opponent's move hides the input widget and moves both the cursor and lastX/lastY
            // onto it.
            if (playerId != localPlayer.owner) {
               this.inputState.setActive(false);
               this.cursorX = this.lastX = x;
               this.cursorY = this.lastY = y;
               // If the move lies outside the view, the camera switches to following lastX/lastY.
               if (!this.view.contains(x * this.cellSize + 2 * this.cellSize, y * this.cellSize + 2 * this.cellSize)) {
                  this.followCursor = false;
               }
            }

            // The turn passes: after the local player's own move comes back it waits, and after
            // the opponent's move it may play.
            this.waiting = playerId == localPlayer.owner;
            // Example: with playerSide 0, the local player's stones are stored as 0 and the
            // opponent's as 1.
            this.board[x][y] = playerId == localPlayer.owner ? this.playerSide : (byte)(1 - this.playerSide);
            if (playerId != localPlayer.owner) {
               GameCanvas.getInstance().notifyEvent(4);
            }
         // Case 0 falls through to default's break.
         default:
            break;
         case 1:
            // Up to five cells fit, the size of winX and winY.
            Hashtable[] path = TableCodec.getTables(params, 0);

            for (int i = 0; i < path.length; i++) {
               this.winX[i] = TableCodec.getByte(path[i], 0);
               this.winY[i] = TableCodec.getByte(path[i], 1);
            }

            this.state = 1;
            this.runSoftKeys();
      }
   }

   /**
    * Writes key 0 as updateType and key 1 as a parameter table. For type 0 the table carries the
    * cursor cell under keys 0 and 1.
    */
   public final Hashtable saveState() {
      Hashtable data = new Hashtable();
      TableCodec.putByte(data, 0, this.updateType);
      Hashtable params = new Hashtable();
      switch (this.updateType) {
         case 0:
            TableCodec.putByte(params, 0, this.cursorX);
            TableCodec.putByte(params, 1, this.cursorY);
      }

      TableCodec.putObject(data, 1, params);
      return data;
   }

   /**
    * A screen narrower than 200 pixels counts as small; this picks the _s.pak tiles and icon set
    * 1.
    */
   private static boolean isSmallScreen() {
      return ScreenLayout.screenWidth >= 200 ? false : true;
   }

   /**
    * The move clock only counts while it is the local player's turn.
    */
   public final boolean isMoveTimeUp() {
      return !this.waiting && this.isTimedOut();
   }

   public final void initialize() {
      this.state = 0;
      this.tileImages = Unpacker.loadImages(this.gameResourcePath + (isSmallScreen() ? "_s.pak" : ".pak"), 268634500, this.imageIndexes);
      this.iconImages = GameImages.load(isSmallScreen() ? 1 : 2);
      this.cellSize = (byte)GameImages.getTileSize();
      // The scroller is sized from cellSize and from the screen height minus the top and bottom
      // bars (barHeight shifted left by 1 is twice the bar height).
      this.view = new SmoothScroller(
         this.cellSize * 30,
         this.cellSize * 30,
         ScreenLayout.screenWidth,
         ScreenLayout.screenHeight - (ScreenLayout.getBarHeight() << 1),
         this.cellSize * 6,
         this.cellSize * 6
      );
      // Every cell starts empty at -1.
      this.board = new byte[15][];

      for (int i = 0; i < 15; i++) {
         this.board[i] = new byte[15];

         for (int j = 0; j < 15; j++) {
            this.board[i][j] = -1;
         }
      }
   }

   /**
    * Drops the board and the tile images, so initialize must run again before the next game is
    * drawn.
    */
   public final void dropGame() {
      this.board = null;
      releaseImages(this.tileImages);
   }
}
