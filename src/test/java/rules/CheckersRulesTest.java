package rules;

import static harness.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import Games.Checkers.Checkers;
import Main.BoardGame;
import Main.Item;
import harness.MidletRunner;
import unnamed.KeyFlags;
import unnamed.TableCodec;

/**
 * Checkers' move rules on the client, through the real game: the board comes in by loadState, the player moves the
 * cursor and presses fire (run() with KeyFlags.fire), and the turn goes out by saveState. The game loop is paused so
 * that the test alone feeds the keys. Cells: 1 empty, 0 own man, 4 own king, 2 opponent man; board[row][col].
 */
@RunWith(MidletRunner.class)
public class CheckersRulesTest {
    private Checkers game;
    private String[] texts;

    @Before
    public void start() throws Exception {
        // The loop is paused before the game is switched, so run() is called only by this test.
        // The 200 ms gives the loop time to stop.
        waitState(1);
        canvas().togglePause();
        pause(200);
        game = (Checkers) BoardGame.switchGame(9, true);
        // "gameTexts" is static, so no instance is passed.
        texts = (String[]) get(BoardGame.class, null, "gameTexts");
    }

    /**
     * Reads a private field through reflection; o is null for a static field.
     */
    private static Object get(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Rows from 0 up: '.' empty, 'm' own man, 'K' own king, 'o' opponent man; the player is side 0 (variant 1). */
    private void load(String... rows) throws Exception {
        loadAs(1, rows);
    }

    /** As load, in board variant 1 (side 0) or 2 (side 2, whose board is turned). */
    private void loadAs(int variant, String... rows) throws Exception {
        // Cells are row-major, index = row * 8 + col. For example, an 'o' in row 4 at col 2
        // becomes cells[34] = 2. Missing rows stay empty.
        byte[] cells = new byte[64];
        for (int i = 0; i < 64; i++) {
            char c = i / 8 < rows.length ? rows[i / 8].charAt(i % 8) : '.';
            // "m.o.K".indexOf maps 'm' to 0, '.' to 1, 'o' to 2 and 'K' to 4. Any other character
            // gives -1.
            cells[i] = (byte) "m.o.K".indexOf(c);
        }
        // These two lines make it this client's turn. They are set before loadState reads the
        // board.
        BoardGame.localPlayer = new Item("me", 0, 0, (byte) 9); // this client is player 0
        set(BoardGame.class, game, "playerIds", new int[] {0}); // the player's own turn
        Hashtable t = new Hashtable();
        TableCodec.putBytes(t, 0, cells);
        TableCodec.putByte(t, 1, variant);
        game.loadState(t);
    }

    private byte[][] board() throws Exception {
        return (byte[][]) get(Checkers.class, game, "board");
    }

    /**
     * Sets the cursor directly instead of walking it with the arrows, then lets one run() act on
     * fire.
     */
    private void fire(int col, int row) throws Exception {
        set(Checkers.class, game, "cursorCol", Byte.valueOf((byte) col));
        set(Checkers.class, game, "cursorRow", Byte.valueOf((byte) row));
        KeyFlags.fire = true;
        game.run();
    }

    private String dialog() throws Exception {
        return (String) get(canvas().dialogs.top().getClass(), canvas().dialogs.top(), "text");
    }

    /** Tries a move that must be refused with the given text; the board stays, then the piece is let go. */
    private void refused(int fc, int fr, int tc, int tr, int text) throws Exception {
        // board() returns the live array, so a string copy is taken before the move to compare
        // after it.
        String before = java.util.Arrays.deepToString(board());
        fire(fc, fr);
        fire(tc, tr);
        assertEquals(texts[text], dialog());
        assertEquals(before, java.util.Arrays.deepToString(board()));
        // Firing the chosen piece again lets it go, so the next try starts with nothing chosen.
        fire(fc, fr);
    }

    @Test
    public void aCaptureIsForcedAndTheJumpingManGoesOnToTheLastRowAndBecomesAKing() throws Exception {
        // The man at (1,3) jumps (2,4) to (3,5), then (4,6) to (5,7), the last row.
        load("........", "........", "........", ".m.....m", "..o.....", "........", "....o...", "........");
        fire(7, 3); // the man at (7,3) cannot capture, so it may not be chosen
        assertEquals(texts[5], dialog());
        fire(1, 3);
        fire(0, 4); // a plain step while a capture exists
        assertEquals(texts[5], dialog());
        fire(3, 5);
        assertEquals(1, board()[3][1]);
        assertEquals(0, board()[5][3]);
        // Bit 8 marks a taken piece that stays on the board while the jump goes on.
        assertEquals(8, board()[4][2] & 8);
        fire(7, 3); // another piece while the jump must go on
        assertEquals(texts[4], dialog());
        fire(2, 6); // a plain step while the jump must go on
        assertEquals(texts[5], dialog());
        fire(5, 7);
        byte[][] b = board();
        assertEquals(4, b[7][5]);
        assertEquals(1, b[5][3]);
        assertEquals(8, b[6][4] & 8);
        assertEquals(0, b[3][7]);
        Hashtable sent = game.saveState();
        assertEquals(0, TableCodec.getByte(sent, 0));
        // Field 1's bytes are the path as col,row pairs: (1,3), (3,5), (5,7).
        assertArrayEquals(new byte[] {1, 3, 3, 5, 5, 7}, TableCodec.getBytes(TableCodec.getTable(sent, 1), 0));
    }

    @Test
    public void aKingFliesAlongAClearDiagonalInEachDirectionAndNotPastAPiece() throws Exception {
        // {to col, to row, blocker col, blocker row} from (3,3): up-left, up-right, down-left, down-right
        int[][] moves = {{0, 6, 1, 5}, {7, 7, 5, 5}, {0, 0, 1, 1}, {6, 0, 5, 1}};
        for (int i = 0; i < moves.length; i++) {
            String[] rows = {"........", "........", "........", "...K....", "........", "........", "........", "........"};
            char[] row = rows[moves[i][3]].toCharArray();
            row[moves[i][2]] = 'm';
            rows[moves[i][3]] = new String(row);
            load(rows);
            refused(3, 3, moves[i][0], moves[i][1], 4);
            // Only four rows are given; the rest come out empty.
            load("........", "........", "........", "...K....");
            fire(3, 3);
            fire(moves[i][0], moves[i][1]);
            assertEquals("move " + i, 1, board()[3][3]);
            assertEquals("move " + i, 4, board()[moves[i][1]][moves[i][0]]);
        }
    }

    @Test
    public void theOpponentsLastMoveIsShownWhereTheBoardHasThePiece() throws Exception {
        for (int variant = 1; variant <= 2; variant++) {
            // No rows are given, so the board starts empty, with only the variant set.
            loadAs(variant);
            byte[] cells = new byte[64];
            java.util.Arrays.fill(cells, (byte) 1);
            // 4 * 8 + 1 = 33 is row 4, col 1.
            cells[4 * 8 + 1] = 2; // the opponent's man, moved from (2,5) to (1,4)
            Hashtable data = new Hashtable();
            TableCodec.putBytes(data, 0, cells);
            TableCodec.putBytes(data, 1, new byte[] {2, 5, 1, 4});
            Hashtable update = new Hashtable();
            TableCodec.putByte(update, 0, 0);
            TableCodec.putTable(update, 1, data);
            game.applyUpdate(update);
            byte[] to = (byte[]) ((java.util.Vector) get(Checkers.class, game, "highlights")).lastElement();
            // The highlight is [col, row]. In variant 2 the board is turned, so this checks that
            // the highlight is turned the same way.
            assertEquals("variant " + variant, 2, board()[to[1]][to[0]]);
        }
    }

    @Test
    public void aKingDoesNotJumpAnOpponentWithItsOwnPieceBehindIt() throws Exception {
        // {to col, to row} from (3,3): up-left, up-right, down-left, down-right; on the way an opponent, then an own man
        int[][] moves = {{0, 6}, {6, 6}, {0, 0}, {6, 0}};
        for (int i = 0; i < moves.length; i++) {
            // The step signs come from the target's side of (3,3): a target column below 3 gives
            // dc = -1.
            int dc = moves[i][0] < 3 ? -1 : 1, dr = moves[i][1] < 3 ? -1 : 1;
            char[][] cells = new char[8][];
            String[] rows = new String[8];
            for (int r = 0; r < 8; r++) {
                cells[r] = "........".toCharArray();
            }
            cells[3][3] = 'K';
            // The opponent sits next to the king with the own man right behind it, so there is no
            // empty cell to land on between them.
            cells[3 + dr][3 + dc] = 'o';
            cells[3 + 2 * dr][3 + 2 * dc] = 'm';
            for (int r = 0; r < 8; r++) {
                rows[r] = new String(cells[r]);
            }
            load(rows);
            refused(3, 3, moves[i][0], moves[i][1], 4);
        }
    }

    @Test
    public void aPieceChosenInsteadOfAnotherCapturesAsWhatItIs() throws Exception {
        // King at (0,0) with an opponent at (1,1); man at (5,2) with an opponent at (6,3).
        String[] rows = {"K.......", ".o......", ".....m..", "......o."};
        load(rows);
        fire(0, 0); // the king, then the man instead: the man's jump takes the piece it passes
        fire(5, 2);
        fire(7, 4);
        assertEquals(8, board()[3][6] & 8);
        assertEquals(2, board()[1][1]);
        load(rows);
        fire(5, 2); // the man, then the king instead: it flies past the piece it takes
        fire(0, 0);
        fire(3, 3);
        assertEquals(8, board()[1][1] & 8);
        assertEquals(1, board()[2][2]);
        assertEquals(4, board()[3][3]);
    }

    @Test
    public void illegalMovesAreRefused() throws Exception {
        // Man at (6,2), king at (2,4).
        load("........", "........", "......m.", "........", "..K.....");
        refused(6, 2, 5, 1, 4); // a man steps back
        refused(6, 2, 6, 4, 4); // a man steps straight
        refused(6, 2, 4, 4, 4); // a man jumps over nothing
        refused(2, 4, 5, 4, 4); // a king leaves the diagonal
    }
}
