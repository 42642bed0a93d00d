/*
 * Runs the client side of a networked 8x8 Reversi match inside the BoardGame framework. Legality
 * is not computed here: cells holding 2 in the board received from updates are treated as
 * playable, and firing on one sends the cursor cell through saveState. initialize loads images,
 * allocates both arrays and resets. loadState and applyUpdate then overwrite board from received
 * tables, and run handles input each frame while stepping shownBoard toward board to animate
 * flips. paint draws shownBoard through a scrolling viewport and rebuilds the touch regions that
 * onRelease and drags hit-test; state 0 is play and state 1 is the finished game.
 */
package Games.Reversi;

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

public class Reversi extends BoardGame {

    private static String gameName = "reversi";
    private byte cellSize = 9; // size of a reversi cell in pixels.
    private byte[][] board; // board state - indexed as board[column][row]
    /**
     * What is actually drawn, kept apart from board so flips can animate: run moves each cell one
     * step per frame toward board, using 3 and 4 as intermediate frames.
     */
    private byte[][] shownBoard;
    private byte cursorX = 0, cursorY = 0; // position of the cursor on the grid.
    private int blackCount, whiteCount; // number of pieces of each side, counted when the game ends.

    private byte firstPlayer = 1;
    private byte playerSide = firstPlayer; // the side this player plays
    /**
     * True while the local player may not move, set after sending a move or from the next-player
     * id of an update; run ignores keys and fire while it is set, and isMoveTimeUp ignores the
     * clock.
     */
    private boolean waiting = false;
    
    /**
     * indices of the piece images loaded from the game pack.
     */
    private int[] imageIndices = {0, 3, 4, 1};
    private Image[] boardImages = new Image[imageIndices.length];
    private Image[] uiImages = null;
    private SmoothScroller viewport = null;
    /**
     * When false, run keeps the viewport on cell (1,1) instead of following the cursor.
     */
    private boolean useCursor = true;



    /**
     * Passes 6, the same id getGameId returns.
     */
    public Reversi() {
        super((byte) 6);
    }

    /**
     * Touch regions are stored in unscrolled board coordinates, so the screen touch point is
     * shifted by the viewport offset before testing; the first matching region wins, and since
     * paint rebuilds the list, nothing is selected before the first paint.
     */
    public final void onRelease(int x, int y) {
        super.onRelease(x, y);
        // select the cell under the released pointer.
        for (int i = 0; i < touchRegions.size(); i++) {
            if (((Region) touchRegions.elementAt(i)).contains(
                    touchX + viewport.getOffsetX(), touchY + viewport.getOffsetY())) {
                cursorX = (byte) ((Region) touchRegions.elementAt(i)).getX();
                cursorY = (byte) ((Region) touchRegions.elementAt(i)).getY();
                break;
            }
        }
    }

    public void run() {
        runSoftKeys();

        switch (state) {
            case 0:
                // Unlike onRelease this loop has no break, so if several regions contain the point
                // the last one wins; drags still move the cursor while waiting.
                if (KeyFlags.touchDragged) {
                    for (int i = 0; i < touchRegions.size(); i++) {
                        if (((Region) touchRegions.elementAt(i)).contains(
                                touchX + viewport.getOffsetX(), touchY + viewport.getOffsetY())) {
                            cursorX = (byte) ((Region) touchRegions.elementAt(i)).getX();
                            cursorY = (byte) ((Region) touchRegions.elementAt(i)).getY();
                        }
                    }
                }
                if (waiting) {
                    break;
                }
                if (GameCanvas.pointerActive) {
                    inputState.setActive(true);
                }
                // Each direction flag is consumed only when the cursor can move, keeping it in
                // 0..7; the stored touch point is parked at -100 so keys take over from the last
                // touch.
                if (KeyFlags.down) {
                    if (cursorY < 7) {
                        KeyFlags.down = false; // consume the event
                        touchY = -100;
                        touchX = -100;
                        cursorY++;
                    }
                }
                if (KeyFlags.up) {
                    if (cursorY > 0) {
                        KeyFlags.up = false; // consume the event
                        touchY = -100;
                        touchX = -100;
                        cursorY--;
                    }
                }
                if (KeyFlags.right) {
                    if (cursorX < 7) {
                        KeyFlags.right = false; // consume the event
                        touchY = -100;
                        touchX = -100;
                        cursorX++;
                    }
                }
                if (KeyFlags.left) {
                    if (cursorX > 0) {
                        KeyFlags.left = false; // consume the event
                        touchY = -100;
                        touchX = -100;
                        cursorX--;
                    }
                }
                if (KeyFlags.fire) {
                    KeyFlags.fire = false;
                    touchY = -100;
                    touchX = -100;
                    if (board[cursorX][cursorY] == 2) { // this is a legal move
                        // Input stays blocked until an update names the local player as next
                        // mover.
                        waiting = true;
                        sendMove((byte) 0);
                        GameCanvas.getInstance().toastBar.clear();
                        // Before the new messages are queued, the toast bar is cleared so only
                        // they stay visible.
                        GameCanvas.getInstance().toastBar.add(48, -1);
                        GameCanvas.getInstance().toastBar.add(50, -1);
                    } else {
                        GameCanvas.getInstance().dialogs.show(gameTexts[4]);
                    }
                }
                // The viewport target is the cell's pixel offset past a two-cell margin, e.g.
                // cellSize 9 and cursorX 4 give 18 + 36 = 54.
                if (useCursor) {
                    viewport.moveToLoose(2 * cellSize + cursorX * cellSize, 2 * cellSize + cursorY * cellSize);
                } else {
                    viewport.moveToLoose(2 * cellSize + 1 * cellSize, 2 * cellSize + 1 * cellSize);
                }
                break;
            case 1:
                // After the game ends either key leaves for the end screen; both flags are cleared
                // so the press is not seen again.
                if (KeyFlags.rightSoftKey || KeyFlags.fire) {
                    KeyFlags.fire = false;
                    KeyFlags.rightSoftKey = false;
                    GameCanvas.getInstance().showGameEnd();
                }
                break;
        }
        
        // A flip from 1 to 0 shows 1, 3, 4, 0 on successive frames and a flip from 0 to 1 shows 0,
        // 4, 3, 1; a cell starting from any other value jumps straight to the target.
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                if (shownBoard[x][y] != board[x][y]) { // only animate cells that have changed.
                    if (board[x][y] == 0) {
                        if(shownBoard[x][y] == 1) {
                            shownBoard[x][y] = 3;
                        } else if(shownBoard[x][y] == 3) {
                            shownBoard[x][y] = 4;
                        } else {
                            shownBoard[x][y] = 0;
                        }
                    } else if (board[x][y] == 1) {
                        if(shownBoard[x][y] == 0) {
                            shownBoard[x][y] = 4;
                        } else if(shownBoard[x][y] == 4) {
                            shownBoard[x][y] = 3;
                        } else {
                            shownBoard[x][y] = 1;
                        }
                    } else {
                        shownBoard[x][y] = board[x][y];
                    }
                }
            }
        }
    }

    public void paint(Graphics g) {
        runSoftKeys();

        switch (state) {
            case 0:
                drawBoard(g);
                ScreenLayout.drawTopBackground(g);
                // While waiting the bar names the opponent, or texts[111] when its owner is 0; the
                // text is centred vertically by splitting the spare bar height evenly.
                TextPainter.drawString(
                        waiting ? Resources.texts[109] + " "
                        + (firstOpponent().owner == 0 ? Resources.texts[111]
                        : firstOpponent().name)
                        : Resources.texts[110],
                        ScreenLayout.screenWidth / 2, (ScreenLayout.getBarHeight() - TextPainter.getFontHeight()) / 2, Graphics.HCENTER);
                softKeys.paint(g);
                drawTimer(g);
                break;
            case 1:
                drawBoard(g);
                ScreenLayout.drawTopBackground(g);
                TextPainter.drawString(
                        Resources.texts[64],
                        ScreenLayout.screenWidth / 2, (ScreenLayout.getBarHeight() - TextPainter.getFontHeight()) / 2, Graphics.HCENTER);
                softKeys.paint(g);
                break;
        }
        GameCanvas.touchables.addElement(this);
    }

    /**
     * Draws paper, frame, pieces, cursor and input overlay in scrolled coordinates, and rebuilds
     * touchRegions from scratch on every call.
     */
    private void drawBoard(Graphics g) {

        touchRegions.removeAllElements();

        // Shifts all board drawing by the scroll offset; undone at the end of this method.
        g.translate(-viewport.getOffsetX(), -viewport.getOffsetY());
        // draw paper
        int offsetX
                = (ScreenLayout.screenWidth
                - cellSize * 9) / 2;
        // The paper is centred for a nine-cell width, e.g. screen width 176 and cellSize 9 give
        // (176 - 81) / 2 = 47; vertically it is raised by the height of uiImages[1] and lowered by
        // half a cell.
        int offsetY
                = (ScreenLayout.screenHeight
                - cellSize * 9) / 2
                - uiImages[1].getHeight()
                + cellSize / 2;

        GameImages.drawPaper(g, offsetX, offsetY, 8, 8);

        // draw board

        int frameBoardX = offsetX + cellSize / 2 + uiImages[5].getWidth();
        int frameBoardY = offsetY + cellSize / 2 + uiImages[1].getHeight();

        // The frame starts 3 px outside the grid and spans 8 cells plus 7 by 8 cells plus 5, i.e.
        // 79 by 77 with cellSize 9.
        GameImages.drawCardFrame(g, frameBoardX - 3, frameBoardY - 3, (cellSize << 3) + 7, (cellSize << 3) + 5);

        int boardX = frameBoardX + 1;
        int boardY = frameBoardY + 1;

        int cursorXAbs = -100; // x absolute position of the cursor. Used for drawing. Must be initialized outside the boundaries.
        int cursorYAbs = -100; // y absolute position

        for (int y = 0; y < 8; y++) {
            int xpos = boardX;
            for (int x = 0; x < 8; x++) {
                boolean cursorVisible = (cursorX == x && cursorY == y);

                // Playable cells get a tiled highlight one pixel smaller than the cell; -1 cells
                // draw nothing.
                if (shownBoard[x][y] == 2) {
                    ScreenLayout.drawTiled(g, ScreenLayout.images[39], xpos, boardY, cellSize - 1, cellSize - 1);
                }

                switch (shownBoard[x][y]) {
                    case 0:
                        g.drawImage(boardImages[1], xpos, boardY, 0);
                        break;
                    case 1:
                        g.drawImage(boardImages[0], xpos, boardY, 0);
                        break;
                    case 3:
                        g.drawImage(boardImages[3], xpos, boardY, 0);
                        break;
                    case 4:
                        g.drawImage(boardImages[4], xpos, boardY, 0);
                        break;
                }
                // Regions are appended in row-major order, so index (y << 3) + x addresses the one
                // just added, e.g. cell (2,1) is index 10; the cell coordinates are stored on it
                // for the touch lookups.
                touchRegions.addElement(new Region(new Point(xpos, boardY),
                        new Point(xpos + cellSize, boardY + cellSize)));
                ((Region) touchRegions.elementAt((y << 3) + x)).setX(x);
                ((Region) touchRegions.elementAt((y << 3) + x)).setY(y);
                if (cursorVisible) {
                    // The cursor image is anchored by its bottom-left corner at the cell centre.
                    cursorXAbs = xpos + (cellSize / 2);
                    cursorYAbs = boardY + (cellSize / 2);
                }
                xpos += cellSize;
            }
            boardY += cellSize;
        }
        // draw the cursor.
        if (cursorXAbs != -100) {
            g.drawImage(uiImages[17], cursorXAbs, cursorYAbs, Graphics.BOTTOM | Graphics.LEFT);
        }

        if (inputState.isActive() && state != 1) {
            if (cursorXAbs != -100) {
                inputState.setX(cursorXAbs);
                inputState.setY(cursorYAbs);
                // The overlay position is kept in board coordinates, while its zones are placed in
                // screen coordinates by removing the scroll offset.
                inputState.placeZonesAt(inputState.getX() - viewport.getOffsetX(), inputState.getY() - viewport.getOffsetY());
            }
            inputState.draw(g);
        }

        // Restores the translation so the top bar and soft keys drawn afterwards do not scroll.
        g.translate(viewport.getOffsetX(), viewport.getOffsetY());
    }

    /**
     * Sets every cell to -1 and places the standard four centre pieces, two of each value on the
     * diagonals, with the cursor on (4,4).
     */
    public final void resetInput() {
        super.resetInput();
        // create the board.
        for (int x = 0; x < board.length; x++) {
            for (int y = 0; y < board[x].length; y++) {
                board[x][y] = -1;
            }
        }
        board[3][3] = 1;
        board[4][4] = 1;
        board[3][4] = 0;
        board[4][3] = 0;
        cursorX = 4;
        cursorY = 4;
        // The local side is the opposite of firstPlayer, so with firstPlayer at 1 playerSide is 0
        // and waiting starts true.
        playerSide = (byte) (firstPlayer == 0 ? 1 : 0);
        waiting = (playerSide == 0);
        state = 0;
    }

    /**
     * Clears match and player lists, then overrides resetInput so a fresh game lets this player
     * move first as side 1.
     */
    public final void resetGame() {
        resetInput();
        matchId = 0;
        opponents.removeAllElements();
        otherPlayers.removeAllElements();
        playerSide = 1;
        waiting = false;
    }

    public final byte getGameId() {
        return 6;
    }

    public final String getName() {
        return gameName;
    }

    public final void loadState(Hashtable recData) {

        resetInput();
        // Whose turn it is comes from the first player id, not from the saved data.
        waiting = playerIds[0] != localPlayer.owner;

        // With no opponents listed, a placeholder entry is added so the top bar has a name to
        // show.
        if (opponents.size() == 0) {
            addPlayerEntry(new Item(Resources.texts[25],
                    localPlayer.rating, 0, (byte) 6), true);
        }
        int pos = 0;
        byte[] serialized = TableCodec.getBytes(recData, 0);
        // The saved bytes are column-major, byte x*8 + y going to board[x][y], and need at least
        // 64 bytes; shownBoard is copied too so a restored game appears without animation.
        for (int x = 0; x < board.length; x++) {
            System.arraycopy(serialized, pos, board[x], 0, board[x].length);
            System.arraycopy(board[x], 0, shownBoard[x], 0, board[x].length);
            pos += board[x].length;
        }
        playerSide = TableCodec.getByte(recData, 1);
        // Announces which side the player holds, gameTexts[2] for side 0 and gameTexts[3]
        // otherwise.
        GameCanvas.getInstance().dialogs.show(gameTexts[1] + (playerSide == 0 ? gameTexts[2] : gameTexts[3]));
        state = 0;
    }

    public final String getGameTitle() {
        return gameTexts[0];
    }

    /**
     * Type 0 is a move carrying mover id, cell, next mover id and the full board at keys 0 to 4;
     * type 1 ends the game.
     */
    public final void applyUpdate(Hashtable recData) {

        updateType = TableCodec.getByte(recData, 0);

        Hashtable moveData = TableCodec.getTable(recData, 1);
        switch (updateType) {
            case 0: {
                int moverId = TableCodec.getInt(moveData, 0);

                byte x, y;
                x = TableCodec.getByte(moveData, 1);
                y = TableCodec.getByte(moveData, 2);

                // A cell of -1 in either coordinate leaves the cursor where it is.
                if (x != -1 && y != -1) {
                    cursorX = x;
                    cursorY = y;
                }
                int nextPlayerId = TableCodec.getInt(moveData, 3);

                int pos = 0;
                byte[] serialized = TableCodec.getBytes(moveData, 4);
                // Only board is replaced, so run animates the difference in shownBoard over the
                // following frames.
                for (int i = 0; i < board.length; i++) {
                    System.arraycopy(serialized, pos, board[i], 0, board[i].length);
                    pos += board[i].length;
                }

                waiting = nextPlayerId != localPlayer.owner;
                // The touch overlay is hidden when the move came from another player.
                if (moverId != localPlayer.owner) {
                    inputState.setActive(false);
                }
                GameCanvas.getInstance().notifyEvent(4);
                break;
            }
            // Counts the last received board, value 1 into whiteCount and 0 into blackCount, then
            // switches to the end state.
            case 1: {
                whiteCount = 0;
                blackCount = 0;
                for (int x = 0; x < 8; x++) {
                    for (int y = 0; y < 8; y++) {
                        if (board[x][y] == 1) {
                            whiteCount++;
                        } else if (board[x][y] == 0) {
                            blackCount++;
                        }
                    }
                }
                state = 1;
                runSoftKeys();
                break;
            }
        }
    }

    /**
     * Sends the update type with the cursor cell at keys 0 and 1 of the inner table for a move;
     * any other type sends an empty table.
     */
    public final Hashtable saveState() {

        Hashtable stateData = new Hashtable();
        TableCodec.putByte(stateData, 0, updateType);

        Hashtable moveData = new Hashtable();

        switch (updateType) {
            case 0:
                TableCodec.putByte(moveData, 0, cursorX);
                TableCodec.putByte(moveData, 1, cursorY);
                break;
        }
        TableCodec.putTable(stateData, 1, moveData);
        return stateData;
    }

    /**
     * Screens narrower than 160 px use the small image pack and small UI set.
     */
    private static boolean isSmallScreen() {
        return ScreenLayout.screenWidth < 160;
    }

    /**
     * The move clock only counts while it is the local player's turn.
     */
    public final boolean isMoveTimeUp() {
        return !waiting && isTimedOut();
    }

    public final void initialize() {
        state = 0;
        // cellSize afterwards comes from the UI tile size, replacing the default of 9.
        boardImages = Unpacker.loadImages(gameResourcePath + (isSmallScreen() ? "_s.pak" : ".pak"), 268634500, imageIndices);
        uiImages = GameImages.load(isSmallScreen() ? 1 : 2);
        cellSize = (byte) GameImages.getTileSize(); // cell size taken from the ui pack.
        // The scrollable content is 16 cells each way, 144 px with cellSize 9, shown in the screen
        // area left between the two bars.
        viewport = new SmoothScroller(cellSize << 4, cellSize << 4, ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getBarHeight() * 2, cellSize << 1, cellSize << 1); // view of 8x8 items, the cursor kept 2 cells from its edges

        // The arrays must exist before resetInput, which writes into them.
        board = new byte[8][8];
        shownBoard = new byte[8][8];
        resetInput();
    }

    /**
     * After this, initialize must run again before run or paint, since both arrays are gone.
     */
    public final void dropGame() {
        board = null;
        shownBoard = null;
        releaseImages(boardImages);
    }
}
