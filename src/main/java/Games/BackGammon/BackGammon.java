package Games.BackGammon;

import Main.BoardGame;
import Main.GameCanvas;
import Main.Item;
import Main.Resources;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import unnamed.KeyFlags;
import unnamed.Point;
import unnamed.Region;
import unnamed.ScreenLayout;
import unnamed.TableCodec;
import unnamed.TextPainter;

/**
 * Backgammon (type 4). Rules, dice and winner are the server's; the client shows the board, collects the
 * steps of one turn and checks only the obvious (my checker at the start, not 2+ opposing checkers at the end,
 * an unused die, the bar first).
 *
 * Board, byte[28], always from the receiver's view (I move from point 24 towards point 1; my home is 1..6):
 *   [0..23] points 1..24, signed count: + mine, - the opponent's; [24] mine on the bar, [25] the opponent's
 *   on the bar, [26] mine borne off, [27] the opponent's borne off.
 * Step (from, to): from 1..24 or 25 = the bar; to 1..24 or 0 = borne off; each step uses one die
 *   (to = from - die; bearing off also with a die greater than from). At most 4 steps (doubles).
 * loadState {0: byte[28] board, 1: byte[] dice of the player to move (2 values 1..6), 2: byte my colour
 *   (0 white, 1 black)}; the player to move first is playerIds[0], as in the other games.
 * saveState {0: updateType byte (0), 1: {0: byte[] steps from,to,from,to,... (0..4 pairs; none = pass)}}.
 * applyUpdate type 0 {0: int mover, 1: byte[28] board after the move, 2: byte[] dice for the next turn,
 *   3: int next player id}; an illegal move is answered with type 0, the unchanged board and the same player.
 * applyUpdate type 1 (game over) {0: byte[28] final board}; the result itself comes with message 50.
 */
public class BackGammon extends BoardGame {

    /**
     * The name returned by getName; the title shown comes from gameTexts[0].
     */
    private static String gameName = "backgammon";
    /* board from the server, and the same with this turn's steps applied */
    private byte[] board = new byte[28];
    private byte[] work = new byte[28];
    /* dice from the server, and the ones still unused this turn (doubles count four times) */
    private byte[] dice = new byte[0];
    /**
     * Four slots cover doubles; entries at diceCount and above are left over and never read.
     */
    private byte[] diceLeft = new byte[4];
    private int diceCount = 0;
    private byte side = 0;
    private MoveList steps = new MoveList(this);
    /* cursor cell: column 0..13 (6 = bar, 13 = dice above and borne off below), row 0 top, 1 bottom */
    private int cursorColumn = 12;
    private int cursorRow = 1;
    /* start point of the step being made, -1 = none */
    private int from = -1;
    /**
     * Set from a sent move, or while the opponent is to move, until an update names me as the next
     * player; run ignores input meanwhile.
     */
    private boolean waiting = false;

    public BackGammon() {
        super((byte) 4);
    }

    public void run() {
        runSoftKeys();
        switch (state) {
            case 0:
                if (waiting) {
                    break;
                }
                // A touch moves the cursor to the cell under it, on every frame while touchX and
                // touchY stay there.
                for (int i = 0; i < touchRegions.size(); i++) {
                    if (((Region) touchRegions.elementAt(i)).contains(touchX, touchY)) {
                        cursorColumn = ((Region) touchRegions.elementAt(i)).getX();
                        cursorRow = ((Region) touchRegions.elementAt(i)).getY();
                    }
                }
                if (KeyFlags.up || KeyFlags.down) {
                    KeyFlags.up = KeyFlags.down = false;
                    // Keys move the touch point off screen, or the loop above would pull the
                    // cursor back to the touched cell on the next frame.
                    touchY = touchX = -100;
                    // The row is only ever 0 or 1, so up and down both flip it.
                    cursorRow = 1 - cursorRow;
                }
                if (KeyFlags.left && cursorColumn > 0) {
                    KeyFlags.left = false;
                    touchY = touchX = -100;
                    cursorColumn--;
                }
                if (KeyFlags.right && cursorColumn < 13) {
                    KeyFlags.right = false;
                    touchY = touchX = -100;
                    cursorColumn++;
                }
                if (KeyFlags.clearKey) {
                    KeyFlags.clearKey = false;
                    // Clear undoes every step of this turn: work and the dice go back to the
                    // server's values.
                    newTurn();
                }
                if (KeyFlags.fire) {
                    KeyFlags.fire = false;
                    touchY = touchX = -100;
                    select(pointAt(cursorColumn, cursorRow));
                }
                break;
            // Game over: only moving on to the end screen is left.
            case 1:
                if (KeyFlags.rightSoftKey || KeyFlags.fire) {
                    KeyFlags.fire = KeyFlags.rightSoftKey = false;
                    GameCanvas.getInstance().showGameEnd();
                }
                break;
        }
    }

    /* the point of a cursor cell: 1..24, 25 = bar, 0 = borne off, 26 = dice */
    private static int pointAt(int column, int row) {
        if (column == 6) {
            return 25;
        }
        if (column == 13) {
            return row == 0 ? 26 : 0;
        }
        // The top row runs 13..18 left of the bar and 19..24 right of it, e.g. column 0 gives 13,
        // column 12 gives 24.
        if (row == 0) {
            return column < 6 ? 13 + column : 12 + column;
        }
        // The bottom row runs 12..7 and 6..1, so column 12 row 1 is point 1 (the start cursor) and
        // the right half is my home.
        return column < 6 ? 12 - column : 13 - column;
    }

    /* fire on a point: pick the start, then the end of a step; fire on the dice sends the steps made */
    private void select(int point) {
        if (point == 26) {
            send();
        } else if (from == -1) {
            if (point == 25 ? work[24] > 0 : point > 0 && work[point - 1] > 0) {
                from = point;
            }
        } else if (point == from) {
            from = -1;
        } else {
            int die = findDie(from, point);
            // Rejected with no die for the distance, while a checker of mine is on the bar and the
            // step does not start there, or onto a point with two or more opposing checkers.
            if (die < 0 || (work[24] > 0 && from != 25) || (point > 0 && work[point - 1] < -1)) {
                GameCanvas.getInstance().dialogs.show(gameTexts[4]);
            } else {
                // The used die is removed by moving the last one into its slot, so diceLeft keeps
                // no order.
                diceLeft[die] = diceLeft[--diceCount];
                steps.add((byte) from, (byte) point);
                // The bar is index 24, point p is index p - 1.
                work[from == 25 ? 24 : from - 1]--;
                if (point == 0) {
                    work[26]++;
                } else if (work[point - 1] == -1) {
                    work[point - 1] = 1;
                    work[25]++;
                } else {
                    work[point - 1]++;
                }
                // With no die left the steps go out at once.
                if (diceCount == 0) {
                    send();
                }
            }
            from = -1;
        }
    }

    /* the smallest unused die that makes the step, -1 if none */
    private int findDie(int start, int end) {
        int found = -1;
        for (int i = 0; i < diceCount; i++) {
            // Bearing off with a die above the start also fits. The smallest fitting die keeps the
            // larger ones: from 3 to 0 with dice 5 and 3 uses the 3; from the bar (25) to 20 needs
            // a 5.
            if ((diceLeft[i] == start - end || (end == 0 && diceLeft[i] > start)) && (found < 0 || diceLeft[i] < diceLeft[found])) {
                found = i;
            }
        }
        return found;
    }

    private void send() {
        from = -1;
        waiting = true;
        sendMove((byte) 0);
        GameCanvas.getInstance().toastBar.clear();
        GameCanvas.getInstance().toastBar.add(48, -1);
        GameCanvas.getInstance().toastBar.add(50, -1);
    }

    /* back to the server's board and dice, no steps made */
    private void newTurn() {
        // board must hold at least 28 bytes, or the copy throws.
        System.arraycopy(board, 0, work, 0, work.length);
        diceCount = 0;
        // Only the first two dice count; an empty array, as after game over, leaves no die.
        for (int i = 0; i < dice.length && i < 2; i++) {
            diceLeft[diceCount++] = dice[i];
        }
        // Doubles give four steps: 3,3 becomes 3,3,3,3.
        if (diceCount == 2 && dice[0] == dice[1]) {
            diceLeft[2] = diceLeft[3] = dice[0];
            diceCount = 4;
        }
        steps.reset();
        from = -1;
    }

    public void paint(Graphics g) {
        drawBoard(g);
        ScreenLayout.drawTopBackground(g);
        TextPainter.setFont(0);
        TextPainter.drawString(state == 1 ? Resources.texts[64]
                : waiting ? Resources.texts[109] + " " + (firstOpponent().owner == 0 ? Resources.texts[111] : firstOpponent().name)
                : Resources.texts[110],
                ScreenLayout.screenWidth / 2, (ScreenLayout.getBarHeight() - TextPainter.getFontHeight()) / 2, Graphics.HCENTER);
        softKeys.paint(g);
        if (state == 0) {
            drawTimer(g);
        }
        GameCanvas.touchables.addElement(this);
    }

    private void drawBoard(Graphics g) {
        // Regions are rebuilt on each paint, so run hit-tests the layout last drawn.
        touchRegions.removeAllElements();
        int cw = ScreenLayout.screenWidth / 14;
        // The two rows share the height between the top and bottom bars less 4 pixels; e.g. 320
        // high with 20-pixel bars gives rh = 138.
        int rh = (ScreenLayout.screenHeight - 2 * ScreenLayout.getBarHeight() - 4) / 2;
        // Centres the 14 columns: 240 wide gives cw = 17 and x0 = 1.
        int x0 = (ScreenLayout.screenWidth - 14 * cw) / 2;
        int y0 = ScreenLayout.getBarHeight() + 2;
        g.setColor(0x8B5A2B);
        g.fillRect(x0, y0, 14 * cw, 2 * rh);
        TextPainter.setFont(0);
        for (int row = 0; row < 2; row++) {
            int y = y0 + row * rh;
            for (int column = 0; column < 14; column++) {
                int x = x0 + column * cw;
                int point = pointAt(column, row);
                if (point >= 1 && point <= 24) {
                    int base = row == 0 ? y : y + rh;
                    g.setColor((column + row) % 2 == 0 ? 0xE8D0A0 : 0xA03020);
                    // Triangles point from the board's edge towards the middle.
                    g.fillTriangle(x, base, x + cw, base, x + cw / 2, row == 0 ? y + rh - 4 : y + 4);
                    drawStack(g, x, y, cw, rh, row, work[point - 1]);
                } else {
                    g.setColor(0x5C3A1A);
                    g.fillRect(x, y, cw, rh);
                }
                if (point == 25) {
                    // The opponent's bar count is negated so those checkers draw in the opponent's
                    // colour; mine are in the bottom cell.
                    drawStack(g, x, y, cw, rh, row, row == 0 ? -work[25] : work[24]);
                } else if (point == 0 || point == 26) {
                    // Column 13 shows borne-off counts, the opponent's on top and mine at the
                    // bottom.
                    TextPainter.drawString(String.valueOf(row == 0 ? work[27] : work[26]), x + cw / 2, row == 0 ? y : y + rh, row == 0 ? Graphics.HCENTER : Graphics.BOTTOM | Graphics.HCENTER);
                }
                // Unused dice stack upwards from the bottom of the top cell of column 13.
                for (int i = 0; point == 26 && i < diceCount; i++) {
                    g.setColor(0x202020);
                    g.fillRect(x + 1, y + rh - (i + 1) * cw, cw - 2, cw - 2);
                    TextPainter.drawString(String.valueOf(diceLeft[i]), x + cw / 2, y + rh - (i + 1) * cw + cw / 2, Graphics.VCENTER | Graphics.HCENTER);
                }
                Region region = new Region(new Point(x, y), new Point(x + cw, y + rh));
                // The region carries the cell's column and row in its x and y; run reads them back
                // as the cursor.
                region.setX(column);
                region.setY(row);
                touchRegions.addElement(region);
                // A start on the bar marks both bar cells, as both map to 25.
                if (point == from) {
                    g.setColor(0x00FF00);
                    g.drawRect(x + 1, y + 1, cw - 3, rh - 3);
                }
                if (column == cursorColumn && row == cursorRow && state == 0) {
                    g.setColor(0xFFFF00);
                    g.drawRect(x, y, cw - 1, rh - 1);
                }
            }
        }
    }

    /* checkers from the outer edge inwards: count > 0 mine, < 0 the opponent's; the number if they do not fit */
    private void drawStack(Graphics g, int x, int y, int cw, int rh, int row, int count) {
        // Checkers are cw - 2 across and as many as fit in rh are drawn, e.g. 138 / 15 = 9.
        int d = cw - 2;
        int shown = Math.min(Math.abs(count), rh / d);
        for (int i = 0; i < shown; i++) {
            int top = row == 0 ? y + i * d : y + rh - (i + 1) * d;
            // Mine are white when side is 0 and black when it is 1; the opponent's get the other
            // colour.
            g.setColor((count > 0) == (side == 0) ? 0xF0F0F0 : 0x202020);
            g.fillArc(x + 1, top, d, d, 0, 360);
            g.setColor(0x808080);
            g.drawArc(x + 1, top, d - 1, d - 1, 0, 360);
        }
        if (Math.abs(count) > shown) {
            TextPainter.setFont(1);
            // The full count is written over the centre of the last checker shown.
            TextPainter.drawString(String.valueOf(Math.abs(count)), x + cw / 2, row == 0 ? y + shown * d - d / 2 : y + rh - shown * d + d / 2, Graphics.VCENTER | Graphics.HCENTER);
            TextPainter.setFont(0);
        }
    }

    public final void resetInput() {
        super.resetInput();
        cursorColumn = 12;
        cursorRow = 1;
        state = 0;
        newTurn();
    }

    public final void resetGame() {
        resetInput();
        matchId = 0;
        opponents.removeAllElements();
        otherPlayers.removeAllElements();
        waiting = false;
    }

    public final byte getGameId() {
        return 4;
    }

    public final String getName() {
        return gameName;
    }

    public final String getGameTitle() {
        return gameTexts[0];
    }

    public final void loadState(Hashtable table) {
        resetInput();
        waiting = playerIds[0] != localPlayer.owner;
        // With no opponent yet, an entry titled Resources.texts[25] with the local rating is
        // added.
        if (opponents.size() == 0) {
            addPlayerEntry(new Item(Resources.texts[25], localPlayer.rating, 0, (byte) 4), true);
        }
        board = TableCodec.getBytes(table, 0);
        dice = TableCodec.getBytes(table, 1);
        side = TableCodec.getByte(table, 2);
        // Loading drops any steps begun and rebuilds the dice from the new state.
        newTurn();
        GameCanvas.getInstance().dialogs.show(gameTexts[1] + (side == 0 ? gameTexts[2] : gameTexts[3]));
    }

    public final void applyUpdate(Hashtable table) {
        updateType = TableCodec.getByte(table, 0);
        Hashtable data = TableCodec.getTable(table, 1);
        switch (updateType) {
            case 0:
                board = TableCodec.getBytes(data, 1);
                dice = TableCodec.getBytes(data, 2);
                turnPlayerId = TableCodec.getInt(data, 3);
                waiting = turnPlayerId != localPlayer.owner;
                newTurn();
                // The event is raised only for moves made by someone else.
                if (TableCodec.getInt(data, 0) != localPlayer.owner) {
                    GameCanvas.getInstance().notifyEvent(4);
                }
                break;
            case 1:
                board = TableCodec.getBytes(data, 0);
                // No dice after game over, so none is drawn.
                dice = new byte[0];
                newTurn();
                state = 1;
                // Soft keys are refreshed at once for the game-over state.
                runSoftKeys();
                break;
        }
    }

    public final Hashtable saveState() {
        Hashtable data = new Hashtable();
        TableCodec.putByte(data, 0, updateType);
        Hashtable move = new Hashtable();
        switch (updateType) {
            case 0:
                // Only the used pairs go out; no pair at all is a pass.
                byte[] pairs = new byte[steps.getCount() * 2];
                System.arraycopy(steps.getData(), 0, pairs, 0, pairs.length);
                TableCodec.putBytes(move, 0, pairs);
                break;
        }
        TableCodec.putTable(data, 1, move);
        return data;
    }

    public final boolean isMoveTimeUp() {
        // The move clock counts against me only while it is my turn.
        return !waiting && isTimedOut();
    }

    public final void initialize() {
        state = 0;
        resetInput();
    }

    public final void dropGame() {
    }
}
