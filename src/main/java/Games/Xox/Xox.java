/*
 * Runs a networked tic-tac-toe round on a 3x3 byte board in which -1 marks an empty cell. run()
 * turns key and touch input into a cursor cell and sends a move, then keeps input blocked until
 * applyUpdate() reports who moved and fills the cell. An update of type 1 carries the winning
 * cells and switches to the game-over state. paint() redraws the board each frame and rebuilds the
 * touch regions that run() reads on the next tick. initialize() must run before painting, since it
 * loads the images and overlays that drawBoard() uses.
 */
package Games.Xox;

import Games.Common.Classes.GameImages;

import Main.BoardGame;
import Main.GameCanvas;
import Main.Item;
import Main.Resources;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.TextPainter;
import unnamed.KeyFlags;
import unnamed.Point;
import unnamed.Region;
import unnamed.ScreenLayout;
import unnamed.TableCodec;
import unnamed.Unpacker;

/**
 * Game of tic-tac-toe which implemented on 3x3 table.
 * The winning player is player who first arranges his three marks (an X or an O) in a horizontal,
 * vertical, or diagonal row on the board.
 */
public class Xox extends BoardGame {

    /* Name key of the game*/
    private static String gameName = "krestnol";
    /* Size of cells in pixels*/
    private byte cellSize = 45;
    /* Horizontal offsets of crosses and noughts from the center of cell*/
    private byte[][] offsetX = {{2, 3, 1}, {3, 2, 1}, {2, 3, 1}};
    /* Vertical offsets of crosses and noughts from the center of cell*/
    private byte[][] offsetY = {{2, 1, 3}, {3, 2, 2}, {2, 1, 2}};

    /* The playing field*/
    private byte[][] board = {
        {-1, -1, -1},
        {-1, -1, -1},
        {-1, -1, -1}
    };
    /* Horizontal position of cursor*/
    private byte cursorColumn = 0;
    /* Vertical position of cursor*/
    private byte cursorRow = 0;
    /* Horizontal coordinates of matching cells*/
    private byte[] winX = {-1, -1, -1};
    /* Vertical coordinates of matching cells*/
    private byte[] winY = {-1, -1, -1};

    /* Player, who move first*/
    private byte firstPlayer = 1;
    /* the side this player plays */
    private byte playerSide = 1;
    /* Boolean variable which indicates whether the controls are blocked. */
    private boolean waiting = false;


    /**
     * Indices of the images unpacked from the game's pack. images[0] and [1] are the two kinds of
     * marks, and [2] to [5] are grid lines, two of which are reused for straight win lines.
     */
    private int[] imageIds = {
        0, 1, 2, 3, 4, 5
    };

    /* Array of images*/
    private Image[] images = new Image[imageIds.length];

    /* Shared images: cursor and win lines*/
    private Image[] overlays = null;

    public Xox() {
        super((byte) 1);
    }

    /**
     * Called on every tick: state 0 is the running game and state 1 is the finished game, waiting
     * for the player to confirm.
     */
    public void run() {

        runSoftKeys();

        switch (state) {
            case 0: {
                // While waiting is set, the local player may not move, so touches and keys are
                // ignored.
                if (waiting) {
                    break;
                }
                // Each region holds the grid column and row set in drawBoard(), so a touch inside
                // one moves the cursor to that cell. The regions come from the previous paint.
                for (int i = 0; i < touchRegions.size(); i++) {
                    if (((Region) touchRegions.elementAt(i)).contains(touchX, touchY)) {
                        cursorColumn = (byte) ((Region) touchRegions.elementAt(i)).getX();
                        cursorRow = (byte) ((Region) touchRegions.elementAt(i)).getY();
                    }
                }
                if (KeyFlags.down && cursorRow < 2) {
                    KeyFlags.down = false;
                    // Moving the touch point off the board stops the last touch from pulling the
                    // cursor back on the next tick. Each move stops at an edge, which keeps the
                    // cursor within 0..2.
                    touchY = touchX = -100;
                    cursorRow++;
                }
                if (KeyFlags.up && cursorRow > 0) {
                    KeyFlags.up = false;
                    touchY = touchX = -100;
                    cursorRow--;
                }
                if (KeyFlags.right && cursorColumn < 2) {
                    KeyFlags.right = false;
                    touchY = touchX = -100;
                    cursorColumn++;
                }
                if (KeyFlags.left && cursorColumn > 0) {
                    KeyFlags.left = false;
                    touchY = touchX = -100;
                    cursorColumn--;
                }
                if (KeyFlags.fire) {
                    KeyFlags.fire = false;
                    touchY = touchX = -100;
                    // Fire does nothing on an occupied cell. On an empty cell, input is blocked
                    // and a toast is shown before the move is sent, and the cell stays empty until
                    // applyUpdate() fills it.
                    if (board[cursorColumn][cursorRow] == -1) {
                        waiting = true;
                        GameCanvas.getInstance().toastBar.clear();
                        GameCanvas.getInstance().toastBar.add(48, -1);
                        sendMove((byte) 0);
                    }
                }
            }
            break;
            case 1: {
                // Either key leaves the finished game for the end screen.
                if (KeyFlags.rightSoftKey || KeyFlags.fire) {
                    KeyFlags.fire = KeyFlags.rightSoftKey = false;
                    GameCanvas.getInstance().showGameEnd();
                }
            }
            break;
        }
    }

    public void paint(Graphics g) {

        switch (state) {
            case 0: {
                drawBoard(g, false);
                ScreenLayout.drawTopBackground(g);
                softKeys.paint(g);
                TextPainter.setFont(0);
                // While waiting, the bar shows a text plus the opponent's name, or a fixed text
                // when the first opponent's owner is 0; otherwise it shows a single fixed text.
                TextPainter.drawString(waiting ? new StringBuffer().append(Resources.texts[109]).append(" ").append(
                        (firstOpponent().owner != 0) ? firstOpponent().name : Resources.texts[111]).toString() : Resources.texts[110], ScreenLayout.screenWidth / 2, (ScreenLayout.getBarHeight() - TextPainter.getFontHeight()) / 2, Graphics.HCENTER);
                drawTimer(g);
            }
            break;
            case 1: {
                drawBoard(g, true);
                ScreenLayout.drawTopBackground(g);
                TextPainter.setFont(0);
                TextPainter.drawString(Resources.texts[64], ScreenLayout.screenWidth / 2, (ScreenLayout.getBarHeight() - TextPainter.getFontHeight()) / 2, Graphics.HCENTER);
                softKeys.paint(g);
            }
            break;
        }
        GameCanvas.touchables.addElement(this);
    }

    private void drawBoard(Graphics g, boolean gameOver) {

        // Regions are rebuilt on every draw, so they always follow the current cell size and
        // screen.
        touchRegions.removeAllElements();
        // The board is three cells plus two 1-pixel gaps, centred on the screen. With cellSize 45
        // on a 240-pixel-wide screen, boardLeft is (240 - 135 - 2) / 2 = 51.
        int rowTop = (ScreenLayout.screenHeight - 3 * cellSize - 2) / 2;
        int boardLeft = (ScreenLayout.screenWidth - 3 * cellSize - 2) / 2;
        GameImages.drawPaper(g, boardLeft - cellSize / 4, rowTop - 2 * cellSize / 3, 10, 10);
        // The grid lines sit on the boundaries after the first and second rows and after the first
        // and second columns.
        g.drawImage(images[2], boardLeft, rowTop + cellSize, 0);
        g.drawImage(images[3], boardLeft, rowTop + 2 * cellSize, 0);
        g.drawImage(images[4], boardLeft + cellSize, rowTop, 0);
        g.drawImage(images[5], boardLeft + 2 * cellSize, rowTop, 0);

        // A value of -100 stays only if the cursor lies outside the grid, and then no cursor is
        // drawn.
        int keyY = -100, keyX = -100;
        for (int y = 0; y < 3; y++) {
            int cellLeft = (ScreenLayout.screenWidth - 3 * cellSize - 2) / 2;
            for (int x = 0; x < 3; x++) {
                if ((y == cursorRow) && (x == cursorColumn)) {
                    keyX = cellLeft + cellSize / 2;
                    keyY = rowTop + cellSize / 2;
                }
                // Each region reaches one pixel past its cell into the gap. Its index y * 3 + x
                // matches the row-major order of this loop.
                touchRegions.addElement(new Region(new Point(cellLeft, rowTop), new Point(cellLeft + cellSize + 1, rowTop + cellSize + 1)));
                ((Region) touchRegions.elementAt(y * 3 + x)).setX(x);
                ((Region) touchRegions.elementAt(y * 3 + x)).setY(y);
                // board is indexed [column][row]. A 1 draws images[0] and any other mark draws
                // images[1], moved from the cell centre by that cell's offsets.
                if (board[x][y] != -1) {
                    g.drawImage(((board[x][y] == 1) ? images[0] : images[1]), cellLeft + cellSize / 2 + offsetX[x][y],
                            rowTop + cellSize / 2 + offsetY[x][y],
                            Graphics.VCENTER | Graphics.HCENTER);
                }
                cellLeft += cellSize + 1;
            }
            rowTop += cellSize + 1;
        }

        // The cursor image is drawn only while no pointer is in use, anchored at the centre of the
        // selected cell.
        if (!GameCanvas.pointerActive && (keyX != -100)) {
            g.drawImage(overlays[17], keyX, keyY, Graphics.BOTTOM | Graphics.LEFT);
        }

        if (gameOver && (winX[0] != -1)) {
            // Only the first two winning cells decide the line. The same column gives a vertical
            // line through that column's centre, and the same row gives a horizontal one.
            if (winX[0] == winX[1]) {
                g.drawImage(images[4], (ScreenLayout.screenWidth - 3 * cellSize - 2) / 2 + winX[0] * (cellSize + 1) + cellSize / 2, (ScreenLayout.screenHeight - 3 * cellSize - 2) / 2, 0);
            } else if (winY[0] == winY[1]) {
                g.drawImage(images[2], (ScreenLayout.screenWidth - 3 * cellSize - 2) / 2, (ScreenLayout.screenHeight - 3 * cellSize - 2) / 2 + winY[0] * (cellSize + 1) + cellSize / 2, 0);
            } else if (winX[0] - winX[1] == winY[0] - winY[1]) {
                Image lineImage = overlays[15];
                for (int i = (ScreenLayout.screenWidth - 3 * cellSize - 2) / 2; i < ScreenLayout.screenWidth - (ScreenLayout.screenWidth - 3 * cellSize - 2) / 2 - lineImage.getWidth(); i += 4 * lineImage.getWidth() / 5) {
                    g.drawImage(lineImage, i, (ScreenLayout.screenHeight - 3 * cellSize - 2) / 2 + i - (ScreenLayout.screenWidth - 3 * cellSize - 2) / 2, 0);
                }
                g.drawImage(lineImage, ScreenLayout.screenWidth - (ScreenLayout.screenWidth - 3 * cellSize - 2) / 2 - 3, (ScreenLayout.screenHeight - 3 * cellSize - 2) / 2 + ScreenLayout.screenWidth - (ScreenLayout.screenWidth - 3 * cellSize - 2) / 2 - 3 - (ScreenLayout.screenWidth - 3 * cellSize - 2) / 2, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                // Otherwise the cells lie on the other diagonal, which is drawn from the right
                // edge leftwards and downwards.
                Image lineImage = overlays[14];
                for (int i = ScreenLayout.screenWidth - (ScreenLayout.screenWidth - 3 * cellSize - 2) / 2; i > (ScreenLayout.screenWidth - 3 * cellSize - 2) / 2 + lineImage.getWidth(); i -= 4 * lineImage.getWidth() / 5) {
                    g.drawImage(lineImage, i, (ScreenLayout.screenHeight - 3 * cellSize - 2) / 2 - i + ScreenLayout.screenWidth - (ScreenLayout.screenWidth - 3 * cellSize - 2) / 2, Graphics.TOP | Graphics.RIGHT);
                }
                g.drawImage(lineImage, (ScreenLayout.screenWidth - 3 * cellSize - 2) / 2, (ScreenLayout.screenHeight - 3 * cellSize - 2) / 2 + (ScreenLayout.screenWidth - (ScreenLayout.screenWidth - 3 * cellSize - 2)), Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /**
     * Clears the board and cursor and restarts the move timer. The side is set opposite to
     * firstPlayer, and side 0 starts with input blocked, so with firstPlayer 1 the local player
     * waits.
     */
    public final void resetInput() {
        for (int y = 0; y < board.length; y++) {
            for (int x = 0; x < board[y].length; x++) {
                board[y][x] = -1;
            }
        }
        cursorColumn = 0;
        cursorRow = 0;
        playerSide = (byte) ((firstPlayer == 0) ? 1 : 0);
        waiting = (playerSide == 0) ? true : false;
        state = 0;
        startTimer();
    }

    public final void resetGame() {
        resetInput();
        matchId = 0;
        opponents.removeAllElements();
        otherPlayers.removeAllElements();
        // After the reset, the side is forced to 1 with input open, replacing what resetInput()
        // chose.
        playerSide = 1;
        waiting = false;
    }

    public final byte getGameId() {
        return 1;
    }

    public final String getName() {
        return gameName;
    }

    public final String getGameTitle() {
        return gameTexts[0];
    }

    public final void loadState(Hashtable table) {
        resetInput();
        // Input is blocked unless the first listed player is the local owner.
        waiting = ((playerIds[0] != localPlayer.owner) ? true : false);
        // With no opponents listed, an entry built from a fixed text and the local rating is
        // added.
        if (opponents.size() == 0) {
            addPlayerEntry(new Item(Resources.texts[25], localPlayer.rating, 0, (byte) 1), true);
        }
        byte[] serialized = TableCodec.getBytes(table, 0);
        int index = 0;
        // Copies the serialized bytes three at a time into each board row. On null or short data
        // it stops and leaves the rest empty, so 7 bytes fill only the first two rows.
        for (int row = 0; row < board.length; row++) {
            if (serialized == null || index + board[row].length > serialized.length) {
                break;
            }
            System.arraycopy(serialized, index, board[row], 0, board[row].length);
            index += board[row].length;
        }
        // The side read here replaces the one resetInput() derived, and it picks the text of the
        // dialog.
        playerSide = TableCodec.getByte(table, 1);
        GameCanvas.getInstance().dialogs.show(gameTexts[1] + ((playerSide == 1) ? gameTexts[2] : gameTexts[3]));
    }

    public final void applyUpdate(Hashtable table) {
        updateType = TableCodec.getByte(table, 0);
        Hashtable context = TableCodec.getTable(table, 1);
        switch (updateType) {
            case 0: {
                int moveOwner = TableCodec.getInt(context, 0);
                byte x = TableCodec.getByte(context, 1);
                byte y = TableCodec.getByte(context, 2);
                // Coordinates outside the board are dropped without changing the turn or the
                // timer.
                if (x < 0 || x >= board.length || y < 0 || y >= board[x].length) {
                    break;
                }
                if (board[x][y] != -1) {
                    new StringBuffer().append("ERROR: Position (").append(x).append(";  ").append(y).append(") is NOT EMPTY").toString();
                }
                // After the local player's own move, input stays blocked; an opponent's move opens
                // it. Either way the timer restarts.
                waiting = (moveOwner == localPlayer.owner) ? true : false;
                startTimer();
                // Sides are 0 and 1, so the opponent's mark is 1 - playerSide. For example, side 1
                // places 1 and the opponent places 0.
                board[x][y] = (moveOwner == localPlayer.owner) ? playerSide : (byte) (1 - playerSide);
                if (moveOwner != localPlayer.owner) {
                    GameCanvas.getInstance().notifyEvent(4);
                }
            }
            break;
            case 1: {
                Hashtable[] matches = TableCodec.getTables(context, 0);
                // Copies at most three winning cells, limited by both the number of tables and the
                // size of the win arrays.
                for (int index = 0; index < matches.length && index < winX.length && index < winY.length; index++) {
                    winX[index] = TableCodec.getByte(matches[index], 0);
                    winY[index] = TableCodec.getByte(matches[index], 1);
                }
                state = 1;
                runSoftKeys();
            }
            break;
        }
    }

    /**
     * Writes the update type under key 0 and a context under key 1. For type 0, the context holds
     * the cursor column and row.
     */
    public final Hashtable saveState() {
        Hashtable data;
        TableCodec.putByte(data = new Hashtable(), 0, updateType);
        Hashtable context = new Hashtable();

        switch (updateType) {
            case 0: {
                TableCodec.putByte(context, 0, cursorColumn);
                TableCodec.putByte(context, 1, cursorRow);
            }
            break;
        }
        TableCodec.putTable(data, 1, context);
        return data;
    }

    private static boolean isSmallScreen() {
        return (ScreenLayout.screenWidth < 200) ? true : false;
    }

    /**
     * Only the player whose turn it is can run out of time; while waiting, no timeout is reported.
     */
    public final boolean isMoveTimeUp() {
        if (waiting) {
            return false;
        }
        if (isTimedOut()) {
            return true;
        }
        return false;
    }

    public final void initialize() {
        state = 0;
        // Screens narrower than 200 pixels use 30-pixel cells, the small image pack and overlay
        // set 1.
        cellSize = (byte) (isSmallScreen() ? 30 : 45);
        images = Unpacker.loadImages(gameResourcePath + (isSmallScreen() ? "_s.pak" : ".pak"), 268634500, imageIds);
        overlays = GameImages.load(isSmallScreen() ? 1 : 2);
    }

    /**
     * Releases the images unpacked in initialize().
     */
    public final void dropGame() {
        BoardGame.releaseImages(images);
    }
}
