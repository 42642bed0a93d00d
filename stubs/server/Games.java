/*
 * STAND-IN FOR THE GAME SERVER (not the real one): seats two clients that ask
 * for the same game type at one table, sends 47 to both, checks the shape of
 * each move (request 36), sends it to both as 48 and passes the turn.
 *
 * The game rules stay the real server's and are NOT rebuilt here. The
 * stand-in sends only what the client needs to go on:
 *  - Xox, Rendzu: the mark is placed; no win line is ever detected.
 *  - Reversi: the disc is placed without flips; every empty cell is playable (2).
 *  - Checkers: the piece is moved along the path the client sent, the pieces
 *    it jumped are removed, a man reaching the last row is crowned. A draw
 *    offer (move kind 3) goes to the other as update type 3, its answer (kind
 *    4 {0: yes}) back to the offerer as type 5; accepted, both get 50 {0: 2}.
 *  - Sea Battle: shots are looked up in the fleet the other player sent
 *    (miss / hit / sunk; after a hit the shooter shoots again).
 *  - Racing: one small track read from racing-track.txt (stand-in data); a
 *    refused move is followed by the unchanged position (48), the same
 *    player to move.
 *  - Backgammon: the dice are random; the state and move tables are the ones
 *    the header comment of Games/BackGammon/BackGammon.java defines; the
 *    steps are applied as sent (each must use a die; hits go to the bar).
 * No game ends by its rules here. A player who leaves a running game (42,
 * "Give up") loses: the other gets 50 {0: 1 won, 1: the game's final update
 * (type 1)}. A player who drops out (disconnect) ends it without a result:
 * the other gets 49 {1: text} (the client adds "Play again?").
 * Invitations: a second player asking for a type someone waits for is offered
 * that table (58 {0: table, 1: name, 2: id of the waiting player, 3, 5: type,
 * 6}) while the waiting player is told (39, the invitee's record). The offer
 * is answered with 56 {0: table id, 1: yes} (command 28) or accepted by asking
 * for the game again; the waiting player then gets 59 {0: 1} and both 47, or
 * 59 {0: 0}. A 56 that answers no offer invites user 0 to a table of type 3
 * (command 27) the same way.
 * Icons: request 80 {0: byte[] types} is answered by 81 with a stand-in PNG
 * (a coloured square) per known type.
 */
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Games {

    /*
     * The requests the client's command layer (Main.Action) sends to play and to leave. Adjust here.
     * 30 (commands 31 "Quick game" and 44 "Play again": key 3 = game.getGameId()) asks to play;
     * 42 (commands 43 and 97: key 1 = the match id) leaves the table.
     */
    /** request id -> key carrying the game type (byte/short/int); -1 = the type this client asked for last */
    static final int[][] PLAY_REQUESTS = {{30, 3}};
    /** the answer to an offered table {0: table id, 1: yes}, else an invitation {0: user id, 1: true, 3: type} */
    static final int INVITE_REQUEST = 56;
    /** requests that leave the table */
    static final int[] LEAVE_REQUESTS = {42};
    /** in-game message {0:text} (commands 56 "Reply" and 114), passed to the other player as 54 */
    static final int MESSAGE_REQUEST = 53;
    static final int MOVE_REQUEST = 36;
    /** game icons wanted {0: byte[] types}, answered by 81 */
    static final int ICONS_REQUEST = 80;
    /** seconds per move sent in 47 key 2 */
    static final short MOVE_SECONDS = 300;

    private final GameServer server;
    /** game type -> table with one player waiting for a second */
    private final Map<Integer, Table> waiting = new LinkedHashMap<Integer, Table>();
    private int nextTableId = 1;

    Games(GameServer server) {
        this.server = server;
    }

    static final class Table {
        final int id;
        final int type;
        final Session[] seats = new Session[2];
        Game game;
        boolean started;
        /** seat that moves next; seat 0 (first in the 47 player list) moves first */
        int turn;
        /** the player offered this waiting table (58), or null */
        Session invited;

        Table(int id, int type) {
            this.id = id;
            this.type = type;
        }

        int uid(int seat) {
            return seats[seat].user.id;
        }

        int seatOf(Session s) {
            return seats[0] == s ? 0 : 1;
        }

        void both(int msg, Hashtable h) {
            for (Session s : seats) {
                if (s != null) {
                    s.send(msg, h);
                }
            }
        }

        void pass() {
            turn = 1 - turn;
        }
    }

    /** One running game: its start state and what a move does. */
    abstract static class Game {
        /** 47 key 4 for the player at this seat */
        abstract Hashtable state(Table t, int seat);

        void afterStart(Table t) {
        }

        /** Checks and plays one move; returns why it was refused, or null. */
        abstract String move(Table t, int seat, int kind, Hashtable data);

        /** The final update (type 1) sent in 50 to the player at this seat when the other gives up. */
        Hashtable end(Table t, int seat) {
            return update(1, T.t(0, new byte[0])); // no winning line / no results
        }

        /** Answers a refused move (the client waits for 48). */
        void refused(Table t, int seat, String error) {
            t.seats[seat].send(34, T.t(0, "Move refused by the stand-in server: " + error + "."));
        }
    }

    static Hashtable update(int kind, Hashtable data) {
        return T.t(0, T.b(kind), 1, data);
    }

    // ------------------------------------------------------------------ requests

    boolean handle(Session s, int id, Hashtable r) {
        if (id == ICONS_REQUEST) {
            List<Hashtable> icons = new ArrayList<Hashtable>();
            Object types = r.get(T.k(0));
            for (byte type : types instanceof byte[] ? (byte[]) types : new byte[0]) {
                if (type > 0 && type < GameServer.GAME_NAMES.length && GameServer.GAME_NAMES[type].length() > 0) {
                    icons.add(T.t(0, T.b(type), 1, icon(type)));
                }
            }
            s.send(81, T.t(0, T.list(icons)));
            return true;
        }
        if (id == MOVE_REQUEST) {
            move(s, r);
            return true;
        }
        if (id == MESSAGE_REQUEST) {
            Table t = s.table;
            if (t == null || !t.started) {
                s.send(34, T.t(0, "You are not playing at a table."));
            } else {
                for (Session o : t.seats) {
                    if (o != null && o != s && o.table == t) {
                        o.send(54, T.t(0, s.user.id, 1, T.str(r, 0)));
                    }
                }
            }
            return true;
        }
        if (contains(LEAVE_REQUESTS, id) && s.table != null && s.table.started) {
            Table t = s.table;
            s.log("gives up at table " + t.id);
            for (int seat = 0; seat < 2; seat++) {
                if (t.seats[seat] != s && t.seats[seat].table == t) {
                    t.seats[seat].send(50, T.t(0, T.b(1), 1, t.game.end(t, seat)));
                }
            }
            end(t);
            return true;
        }
        if (contains(LEAVE_REQUESTS, id) && s.table != null) {
            leave(s, "left the table (request " + id + ")");
            return true;
        }
        if (id == INVITE_REQUEST) {
            Table t = s.offered;
            boolean yes = Boolean.TRUE.equals(r.get(T.k(1)));
            if (t != null && t.id == T.num(r, 0, 0) && !t.started && t.seats[0].table == t) {
                s.offered = null;
                if (yes) {
                    leave(s, "joined table " + t.id);
                    s.lastType = t.type;
                    seat(s, t);
                } else {
                    t.invited = null;
                    t.seats[0].send(59, T.t(0, T.b(0)));
                }
            } else if (yes) {
                invite(s, T.num(r, 0, 0), T.num(r, 3, 0));
            }
            return true;
        }
        for (int[] play : PLAY_REQUESTS) {
            if (play[0] == id) {
                int type = play[1] < 0 ? s.lastType : T.num(r, play[1], -1);
                if (type < 0 && contains(LEAVE_REQUESTS, id)) {
                    break; // e.g. 30 carrying no game type: a leave request from a client no longer seated
                } else if (type < 0) {
                    s.send(34, T.t(0, "Choose a game first."));
                } else {
                    play(s, type);
                }
                return true;
            }
        }
        if (contains(LEAVE_REQUESTS, id)) {
            s.log("request " + id + ": not at a table");
            return true;
        }
        return false;
    }

    private static boolean contains(int[] ids, int id) {
        for (int i : ids) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }

    /** Command 27: the user is offered a table of the type at which the inviter waits. */
    private void invite(Session s, int userId, int type) {
        GameServer.User u = server.user(userId);
        Session o = u == null ? null : server.online(u);
        if (o == null || o == s || type <= 0 || type >= GameServer.GAME_NAMES.length) {
            s.send(34, T.t(0, "No other player with id " + userId + " is online for game type " + type + "."));
            return;
        }
        Table w = s.table;
        if (w == null || w.started || w.type != type) {
            leave(s, "invites " + u.login);
            w = new Table(nextTableId++, type);
            w.seats[0] = s;
            s.table = w;
        }
        offer(w, o);
    }

    /** 58 to the player offered the table, 39 to the one waiting at it. */
    private void offer(Table w, Session s) {
        w.invited = s;
        s.offered = w;
        s.log("is offered table " + w.id);
        w.seats[0].send(39, server.userRecord(s.user));
        s.send(58, T.t(0, w.id, 1, w.seats[0].user.login, 2, w.seats[0].user.id, 3, false, 5, T.b(w.type), 6, false));
    }

    private void play(Session s, int type) {
        String name = type > 0 && type < GameServer.GAME_NAMES.length ? GameServer.GAME_NAMES[type] : "";
        String missing = name.length() == 0 ? "there is no game type " + type : unavailable(type);
        if (missing != null) {
            s.log("cannot play type " + type + ": " + missing);
            s.send(34, T.t(0, "Cannot start " + (name.length() > 0 ? name : "the game") + ": " + missing + "."));
            return;
        }
        s.lastType = type;
        if (s.table != null) {
            if (s.table.started) {
                // "Play again" (44) from a finished game: the stand-in detects no game end, so it closes the table
                leave(s, "asked for a new game");
            } else if (s.table.type != type) {
                leave(s, "asked for another game");
            }
        }
        Table w = waiting.get(type);
        if (w != null && w.seats[0] != s) {
            if (w.seats[0].user == s.user) {
                s.log("note: both seats get the same user " + s.user.login);
            }
            if (w.invited == s) {
                seat(s, w);
            } else {
                offer(w, s);
            }
            return;
        }
        if (w == null) {
            w = new Table(nextTableId++, type);
            w.seats[0] = s;
            waiting.put(type, w);
            s.table = w;
            s.log("waits at table " + w.id + " for " + name);
        }
        s.send(40, T.t(0, "Waiting for a second player for " + name + "...", 1, T.b(1), 2, T.s(47)));
    }

    private static String unavailable(int type) {
        if (type == 5 && Racing.track() == null) {
            return "the stand-in Racing track (stubs/server/racing-track.txt) was not found";
        }
        return null;
    }

    private void seat(Session s, Table t) {
        if (waiting.get(t.type) == t) {
            waiting.remove(t.type);
        }
        t.seats[1] = s;
        s.table = t;
        t.game = create(t.type);
        t.started = true;
        t.turn = 0;
        s.log("table " + t.id + ": " + GameServer.GAME_NAMES[t.type] + ", " + t.seats[0].user.login + " (moves first) vs "
                + t.seats[1].user.login);
        if (t.invited == s) {
            t.seats[0].send(59, T.t(0, T.b(1)));
        }
        Object players = T.list(player(t.seats[0]), player(t.seats[1]));
        for (int seat = 0; seat < 2; seat++) {
            t.seats[seat].send(47, T.t(0, T.b(t.type), 1, t.id, 2, T.s(MOVE_SECONDS), 3, players,
                    4, t.game.state(t, seat), 5, false));
        }
        t.game.afterStart(t);
    }

    private Hashtable player(Session s) {
        Hashtable h = server.userRecord(s.user);
        T.put(h, 15, true);
        return h;
    }

    private static Game create(int type) {
        switch (type) {
            case 1:
                return new Marks(3);
            case 2:
                return new Marks(15);
            case 3:
                return new SeaBattle();
            case 4:
                return new BackGammon();
            case 5:
                return new Racing();
            case 6:
                return new Reversi();
            case 9:
                return new Checkers();
            default:
                throw new IllegalArgumentException("game type " + type);
        }
    }

    /** The client leaves its table (request, disconnect or end of game); the other player is told. */
    void leave(Session s, String why) {
        Table t = s.table;
        if (t == null) {
            return;
        }
        s.table = null;
        if (!t.started) {
            if (waiting.get(t.type) == t) {
                waiting.remove(t.type);
            }
            s.log("stops waiting at table " + t.id + ": " + why);
            return;
        }
        s.log("table " + t.id + " closed: " + why);
        for (Session o : t.seats) {
            if (o != null && o != s && o.table == t) {
                o.table = null;
                o.send(49, T.t(1, (s.user != null ? s.user.login : "The other player") + " " + why
                        + ". The game at table " + t.id + " is over."));
            }
        }
    }

    /** A stand-in icon: a square in a colour of the type (or of the image id of request 21), as PNG. */
    static byte[] icon(int type) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.getHSBColor(type / 10f, 0.8f, 0.9f));
        g.fillRect(1, 1, 14, 14);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", png);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return png.toByteArray();
    }

    private void end(Table t) {
        for (Session o : t.seats) {
            if (o != null && o.table == t) {
                o.table = null;
            }
        }
    }

    String waitingSummary() {
        StringBuilder sb = new StringBuilder();
        for (Table t : waiting.values()) {
            sb.append(sb.length() > 0 ? ", " : "").append(GameServer.GAME_NAMES[t.type])
                    .append(" (").append(t.seats[0].user.login).append(")");
        }
        return sb.length() > 0 ? sb.toString() : "nobody";
    }

    private void move(Session s, Hashtable r) {
        Table t = s.table;
        if (t == null || !t.started) {
            s.log("!!! move without a running game");
            s.send(34, T.t(0, "You are not playing at a table."));
            return;
        }
        // 36 = {0: game.getState(), 1: game.getMoves()}; one of them is saveState() = {0:kind, 1:{...}}
        Hashtable mv = null;
        for (int key : new int[]{1, 0}) {
            Object o = r.get(T.k(key));
            if (o instanceof Hashtable && ((Hashtable) o).get(T.k(0)) instanceof Number
                    && ((Hashtable) o).get(T.k(1)) instanceof Hashtable) {
                mv = (Hashtable) o;
                break;
            }
        }
        if (mv == null) {
            s.log("!!! move of unknown shape: no {0:kind, 1:{...}} at key 1 or 0");
            s.send(34, T.t(0, "The stand-in server cannot read that move."));
            return;
        }
        int seat = t.seatOf(s);
        String error = t.game.move(t, seat, T.num(mv, 0, -1), (Hashtable) mv.get(T.k(1)));
        if (error != null) {
            s.log("!!! move refused: " + error);
            t.game.refused(t, seat, error);
        } else if (t.game instanceof Checkers && ((Checkers) t.game).over) {
            end(t);
        }
    }

    // ------------------------------------------------------------------ Xox (3x3), Rendzu (15x15)

    /** Board byte[n*n], index x*n+y as Xox.loadState/Rendzu.loadState copy it; -1 empty, else the side. */
    static class Marks extends Game {
        final int n;
        final byte[] board;

        Marks(int n) {
            this.n = n;
            board = new byte[n * n];
            java.util.Arrays.fill(board, (byte) -1);
        }

        static byte side(int seat) {
            return (byte) (seat == 0 ? 1 : 0);
        }

        Hashtable state(Table t, int seat) {
            return T.t(0, board.clone(), 1, T.b(side(seat)));
        }

        String move(Table t, int seat, int kind, Hashtable d) {
            if (kind != 0) {
                return "unknown move type " + kind;
            }
            if (seat != t.turn) {
                return "it is not your turn";
            }
            int x = T.num(d, 0, -1);
            int y = T.num(d, 1, -1);
            if (x < 0 || y < 0 || x >= n || y >= n) {
                return "cell (" + x + "," + y + ") is not on the board";
            }
            if (board[x * n + y] != -1) {
                return "cell (" + x + "," + y + ") is not empty";
            }
            board[x * n + y] = side(seat);
            t.pass();
            moved(t, seat, x, y);
            return null;
        }

        /** Sends the move to both players (message 48, update type 0). */
        void moved(Table t, int seat, int x, int y) {
            t.both(48, update(0, T.t(0, t.uid(seat), 1, T.b(x), 2, T.b(y), 3, t.uid(t.turn))));
        }
    }

    // ------------------------------------------------------------------ Reversi

    /** Board byte[64], index x*8+y; -1 empty, 0/1 discs, 2 = playable (every empty cell, for the player to move). */
    static final class Reversi extends Marks {
        Reversi() {
            super(8);
            board[3 * 8 + 3] = 1;
            board[4 * 8 + 4] = 1;
            board[3 * 8 + 4] = 0;
            board[4 * 8 + 3] = 0;
        }

        byte[] view(boolean toMove) {
            byte[] b = board.clone();
            for (int i = 0; toMove && i < b.length; i++) {
                if (b[i] == -1) {
                    b[i] = 2;
                }
            }
            return b;
        }

        Hashtable state(Table t, int seat) {
            return T.t(0, view(seat == t.turn), 1, T.b(Marks.side(seat)));
        }

        void moved(Table t, int seat, int x, int y) {
            for (int p = 0; p < 2; p++) {
                t.seats[p].send(48, update(0, T.t(0, t.uid(seat), 1, T.b(x), 2, T.b(y), 3, t.uid(t.turn),
                        4, view(p == t.turn))));
            }
        }
    }

    // ------------------------------------------------------------------ Checkers

    /**
     * Board byte[64] in one orientation for both players, index row*8+col:
     * 1 empty, 0 / 2 men of side 0 / 2, +4 king. Side 0 (seat 0, boardVariant 1)
     * starts on rows 0-2 and crowns on row 7; side 2 (seat 1, boardVariant 2)
     * starts on rows 5-7, crowns on row 0 and sees the board turned by 180
     * degrees (Checkers.flipBoard), so its path coordinates are turned back here.
     */
    static final class Checkers extends Game {
        final byte[] board = new byte[64];
        boolean over;
        /** the seat that offered a draw not answered yet, or -1 */
        int drawOffer = -1;

        Checkers() {
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < 8; c++) {
                    board[r * 8 + c] = (byte) ((r + c) % 2 == 0 && r <= 2 ? 0 : (r + c) % 2 == 0 && r >= 5 ? 2 : 1);
                }
            }
        }

        static int side(int seat) {
            return seat == 0 ? 0 : 2;
        }

        Hashtable state(Table t, int seat) {
            return T.t(0, board.clone(), 1, T.b(seat == 0 ? 1 : 2));
        }

        String move(Table t, int seat, int kind, Hashtable d) {
            if (kind == 3) { // a draw offer (Checkers command 1001): the other is asked (1003)
                drawOffer = seat;
                t.seats[1 - seat].send(48, update(3, new Hashtable()));
                return null;
            }
            if (kind == 4) { // the answer (1004 accept / 1005 decline): the offerer is told (1006)
                if (drawOffer != 1 - seat) {
                    return "no draw was offered to you";
                }
                drawOffer = -1;
                boolean yes = Boolean.TRUE.equals(d.get(T.k(0)));
                t.seats[1 - seat].send(48, update(5, T.t(0, yes)));
                if (yes) { // neither wins
                    t.both(50, T.t(0, T.b(2), 1, update(1, new Hashtable())));
                    over = true;
                }
                return null;
            }
            if (kind != 0) {
                return "unknown move type " + kind;
            }
            if (seat != t.turn) {
                return "it is not your turn";
            }
            Object o = d.get(T.k(0));
            if (!(o instanceof byte[]) || ((byte[]) o).length < 4 || ((byte[]) o).length % 2 != 0) {
                return "the path is not a byte[] of at least two (col,row) cells";
            }
            byte[] path = ((byte[]) o).clone();
            for (int i = 0; i < path.length; i++) {
                if (path[i] < 0 || path[i] > 7) {
                    return "path coordinate " + path[i] + " is off the board";
                }
                if (side(seat) == 2) {
                    path[i] = (byte) (7 - path[i]);
                }
            }
            int side = side(seat);
            int from = path[1] * 8 + path[0];
            byte piece = board[from];
            if (piece == 1 || (piece & 2) != side) {
                return "no own piece at (" + path[0] + "," + path[1] + ")";
            }
            List<Integer> jumped = new ArrayList<Integer>();
            for (int i = 2; i < path.length; i += 2) {
                int c0 = path[i - 2], r0 = path[i - 1], c1 = path[i], r1 = path[i + 1];
                int dc = c1 - c0, dr = r1 - r0;
                if (dc == 0 || Math.abs(dc) != Math.abs(dr)) {
                    return "step (" + c0 + "," + r0 + ")->(" + c1 + "," + r1 + ") is not diagonal";
                }
                if (board[r1 * 8 + c1] != 1 && r1 * 8 + c1 != from) {
                    return "cell (" + c1 + "," + r1 + ") is not empty";
                }
                int sc = Integer.signum(dc), sr = Integer.signum(dr);
                for (int k = 1; k < Math.abs(dc); k++) {
                    int cell = (r0 + k * sr) * 8 + (c0 + k * sc);
                    if (board[cell] != 1) {
                        if ((board[cell] & 2) == side) {
                            return "the path jumps an own piece";
                        }
                        jumped.add(cell);
                    }
                }
            }
            int lastCol = path[path.length - 2], lastRow = path[path.length - 1];
            board[from] = 1;
            for (int cell : jumped) {
                board[cell] = 1;
            }
            if ((piece & 4) == 0 && lastRow == (side == 0 ? 7 : 0)) {
                piece |= 4;
            }
            board[lastRow * 8 + lastCol] = piece;
            t.pass();
            t.seats[seat].send(48, update(2, new Hashtable()));
            t.seats[1 - seat].send(48, update(0, T.t(0, board.clone(), 1, path)));
            return null;
        }
    }

    // ------------------------------------------------------------------ Sea Battle

    /** Fleets byte[100], index row*10+col, as SeaBattle.saveState sends ownBoard: 0 = ship, 5 = blocked, -1 = water. */
    static final class SeaBattle extends Game {
        final byte[][] fleet = new byte[2][];
        final boolean[][] hit = new boolean[2][100];

        Hashtable state(Table t, int seat) {
            return T.t(0, T.b(0)); // 0 = a new game: place the fleet
        }

        Hashtable end(Table t, int seat) { // the enemy fleet is shown
            byte[] water = new byte[100];
            java.util.Arrays.fill(water, (byte) -1);
            return update(1, T.t(0, fleet[1 - seat] != null ? fleet[1 - seat].clone() : water));
        }

        String move(Table t, int seat, int kind, Hashtable d) {
            if (kind == 2) {
                Object o = d.get(T.k(0));
                if (!(o instanceof byte[]) || ((byte[]) o).length != 100) {
                    return "the fleet is not a byte[100]";
                }
                if (fleet[seat] != null) {
                    return "your fleet is already placed";
                }
                int ships = 0;
                for (byte b : (byte[]) o) {
                    ships += b == 0 ? 1 : 0;
                }
                if (ships != 20) {
                    return "the fleet has " + ships + " ship cells instead of 20";
                }
                fleet[seat] = ((byte[]) o).clone();
                if (fleet[1 - seat] != null) {
                    t.both(48, update(3, new Hashtable()));
                } else {
                    t.seats[seat].send(40, T.t(0, "Waiting for the fleet of " + t.seats[1 - seat].user.login + "...",
                            1, T.b(1), 2, T.s(48)));
                }
                return null;
            }
            if (kind != 0) {
                return "unknown move type " + kind;
            }
            if (fleet[0] == null || fleet[1] == null) {
                return "the fleets are not both placed yet";
            }
            if (seat != t.turn) {
                return "it is not your turn";
            }
            int col = T.num(d, 0, -1);
            int row = T.num(d, 1, -1);
            if (col < 0 || row < 0 || col > 9 || row > 9) {
                return "cell (" + col + "," + row + ") is not on the board";
            }
            int other = 1 - seat;
            int result = 0;
            if (fleet[other][row * 10 + col] == 0) {
                hit[other][row * 10 + col] = true;
                result = sunk(other, row, col, new boolean[100]) ? 2 : 1;
            }
            t.turn = result == 0 ? other : seat;
            t.both(48, update(4, T.t(0, t.uid(seat), 1, T.b(col), 2, T.b(row), 3, T.b(result), 4, t.uid(t.turn))));
            return null;
        }

        /** Every cell of the ship through (row,col) is hit. */
        private boolean sunk(int owner, int row, int col, boolean[] seen) {
            if (row < 0 || col < 0 || row > 9 || col > 9) {
                return true;
            }
            int i = row * 10 + col;
            if (seen[i] || fleet[owner][i] != 0) {
                return true;
            }
            seen[i] = true;
            return hit[owner][i] && sunk(owner, row + 1, col, seen) && sunk(owner, row - 1, col, seen)
                    && sunk(owner, row, col + 1, seen) && sunk(owner, row, col - 1, seen);
        }
    }

    // ------------------------------------------------------------------ Racing

    /**
     * The track is stand-in data (racing-track.txt), sent as update type 2 after
     * 47. A move is one of the nine cells around position + velocity.
     */
    static final class Racing extends Game {
        private static Hashtable track;
        private static int width, height;
        private static final List<int[]> starts = new ArrayList<int[]>();
        static final int[] COLORS = {0xcc0000, 0x0000cc};

        final int[] x = new int[2], y = new int[2], vx = new int[2], vy = new int[2];

        Racing() {
            for (int i = 0; i < 2; i++) {
                x[i] = starts.get(i)[0];
                y[i] = starts.get(i)[1];
            }
        }

        /** Reads racing-track.txt once; null if it is missing or broken. */
        static synchronized Hashtable track() {
            if (track != null) {
                return track;
            }
            File file = findTrackFile();
            if (file == null) {
                return null;
            }
            List<Hashtable> sections = new ArrayList<Hashtable>();
            List<Hashtable> lines = new ArrayList<Hashtable>();
            starts.clear();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                        StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    String[] w = line.split("\\s+");
                    int[] v = new int[w.length - 1];
                    for (int i = 1; i < w.length; i++) {
                        v[i - 1] = Integer.parseInt(w[i]);
                    }
                    if (w[0].equals("size")) {
                        width = v[0];
                        height = v[1];
                    } else if (w[0].equals("border")) {
                        List<Hashtable> points = new ArrayList<Hashtable>();
                        for (int i = 0; i + 1 < v.length; i += 2) {
                            points.add(T.t(0, T.s(v[i] * 10), 1, T.s(v[i + 1] * 10)));
                        }
                        sections.add(T.t(0, T.list(points)));
                    } else if (w[0].equals("line")) {
                        lines.add(T.t(0, T.b(v[0]), 1, T.b(v[1]), 2, T.b(v[2]), 3, T.b(v[3])));
                    } else if (w[0].equals("start")) {
                        starts.add(new int[]{v[0], v[1]});
                    }
                }
                in.close();
            } catch (Exception e) {
                GameServer.log("!!! cannot read " + file + ": " + e);
                return null;
            }
            if (width <= 0 || sections.isEmpty() || lines.isEmpty() || starts.size() < 2) {
                GameServer.log("!!! " + file + " needs size, border, line and two start lines");
                return null;
            }
            GameServer.log("Racing track read from " + file);
            track = T.t(0, T.b(width), 1, T.b(height), 2, T.list(sections), 3, T.list(lines));
            return track;
        }

        private static File findTrackFile() {
            List<File> candidates = new ArrayList<File>();
            if (System.getProperty("racing.track") != null) {
                candidates.add(new File(System.getProperty("racing.track")));
            }
            candidates.add(new File("stubs/server/racing-track.txt"));
            try { // next to target/classes, in the source tree
                URL self = Games.class.getProtectionDomain().getCodeSource().getLocation();
                File classes = new File(self.toURI());
                candidates.add(new File(classes, "../../stubs/server/racing-track.txt"));
                candidates.add(new File(classes, "server/racing-track.txt"));
            } catch (Exception e) {
                // not from a directory
            }
            for (File f : candidates) {
                if (f.isFile()) {
                    return f;
                }
            }
            GameServer.log("!!! racing-track.txt not found (tried " + candidates + ")");
            return null;
        }

        Hashtable state(Table t, int seat) {
            return new Hashtable(); // Racing.loadState reads nothing; the track follows as update type 2
        }

        void afterStart(Table t) {
            List<Hashtable> players = new ArrayList<Hashtable>();
            for (int i = 0; i < 2; i++) {
                players.add(T.t(0, t.uid(i), 1, T.list(T.t(0, T.b(x[i]), 1, T.b(y[i]))), 2, T.b(0), 3, T.b(0),
                        4, COLORS[i]));
            }
            t.both(48, update(2, T.t(0, track(), 1, T.list(players))));
        }

        String move(Table t, int seat, int kind, Hashtable d) {
            if (kind != 0) {
                return "unknown move type " + kind;
            }
            if (seat != t.turn) {
                return "it is not your turn";
            }
            int nx = T.num(d, 0, -999);
            int ny = T.num(d, 1, -999);
            if (Math.abs(nx - (x[seat] + vx[seat])) > 1 || Math.abs(ny - (y[seat] + vy[seat])) > 1) {
                return "(" + nx + "," + ny + ") is not one of the nine cells around ("
                        + (x[seat] + vx[seat]) + "," + (y[seat] + vy[seat]) + ")";
            }
            if (nx < 0 || ny < 0 || nx > width || ny > height) {
                return "(" + nx + "," + ny + ") is off the map";
            }
            vx[seat] = nx - x[seat];
            vy[seat] = ny - y[seat];
            x[seat] = nx;
            y[seat] = ny;
            t.pass();
            t.both(48, position(t, seat));
            return null;
        }

        /** Update type 0: the car of this seat, where it heads (position + velocity) and who moves next. */
        Hashtable position(Table t, int seat) {
            return update(0, T.t(0, t.uid(seat), 1, T.b(x[seat]), 2, T.b(y[seat]), 3, T.b(x[seat] + vx[seat]),
                    4, T.b(y[seat] + vy[seat]), 5, t.uid(t.turn)));
        }

        void refused(Table t, int seat, String error) {
            super.refused(t, seat, error);
            if (seat == t.turn) {
                t.seats[seat].send(48, position(t, seat));
            }
        }
    }

    // ------------------------------------------------------------------ Backgammon

    /**
     * Tables as the header comment of Games/BackGammon/BackGammon.java defines
     * them. Kept here from seat 0's view (seat 0 moves from point 24 towards
     * point 1): pts[1..24] signed, + seat 0, - seat 1; bar[seat]; off[seat].
     * Seat 1's view turns the board: its point p is point 25-p here.
     */
    static final class BackGammon extends Game {
        private static final java.util.Random RANDOM = new java.util.Random();
        final int[] pts = new int[25];
        final int[] bar = new int[2], off = new int[2];
        byte[] dice;

        BackGammon() {
            pts[24] = 2;
            pts[13] = 5;
            pts[8] = 3;
            pts[6] = 5;
            pts[1] = -2;
            pts[12] = -5;
            pts[17] = -3;
            pts[19] = -5;
            dice = roll();
        }

        static byte[] roll() {
            return new byte[]{(byte) (1 + RANDOM.nextInt(6)), (byte) (1 + RANDOM.nextInt(6))};
        }

        /** byte[28] from this seat's view: [0..23] points 1..24, [24]/[25] bar mine/theirs, [26]/[27] off mine/theirs. */
        int[] view(int seat) {
            int[] v = new int[28];
            for (int p = 1; p <= 24; p++) {
                v[p - 1] = seat == 0 ? pts[p] : -pts[25 - p];
            }
            v[24] = bar[seat];
            v[25] = bar[1 - seat];
            v[26] = off[seat];
            v[27] = off[1 - seat];
            return v;
        }

        void store(int seat, int[] v) {
            for (int p = 1; p <= 24; p++) {
                if (seat == 0) {
                    pts[p] = v[p - 1];
                } else {
                    pts[25 - p] = -v[p - 1];
                }
            }
            bar[seat] = v[24];
            bar[1 - seat] = v[25];
            off[seat] = v[26];
            off[1 - seat] = v[27];
        }

        static byte[] bytes(int[] v) {
            byte[] b = new byte[v.length];
            for (int i = 0; i < v.length; i++) {
                b[i] = (byte) v[i];
            }
            return b;
        }

        Hashtable state(Table t, int seat) {
            return T.t(0, bytes(view(seat)), 1, dice.clone(), 2, T.b(seat));
        }

        Hashtable end(Table t, int seat) { // type 1 {0: the final board}
            return update(1, T.t(0, bytes(view(seat))));
        }

        String move(Table t, int seat, int kind, Hashtable d) {
            if (kind != 0) {
                return "unknown move type " + kind;
            }
            if (seat != t.turn) {
                return "it is not your turn";
            }
            Object o = d.get(T.k(0));
            if (!(o instanceof byte[]) || ((byte[]) o).length % 2 != 0) {
                return "the steps are not a byte[] of (from,to) pairs";
            }
            byte[] steps = (byte[]) o;
            List<Integer> left = new ArrayList<Integer>();
            for (int i = 0; i < (dice[0] == dice[1] ? 4 : 2); i++) {
                left.add((int) dice[i % 2]);
            }
            if (steps.length / 2 > left.size()) {
                return (steps.length / 2) + " steps with " + left.size() + " dice";
            }
            int[] v = view(seat);
            for (int i = 0; i < steps.length; i += 2) {
                int from = steps[i], to = steps[i + 1];
                if (from < 1 || from > 25 || to < 0 || to > 24 || to >= from) {
                    return "step " + from + "->" + to + " is not a step towards point 1";
                }
                if (from == 25 ? v[24] <= 0 : v[from - 1] <= 0) {
                    return "no own checker at " + (from == 25 ? "the bar" : "point " + from);
                }
                if (to > 0 && v[to - 1] < -1) {
                    return "point " + to + " holds " + (-v[to - 1]) + " opposing checkers";
                }
                int die = -1;
                for (int k = 0; k < left.size(); k++) {
                    int n = left.get(k);
                    if ((n == from - to || (to == 0 && n > from)) && (die < 0 || n < left.get(die))) {
                        die = k;
                    }
                }
                if (die < 0) {
                    return "no die left for the step " + from + "->" + to;
                }
                left.remove(die);
                v[from == 25 ? 24 : from - 1]--;
                if (to == 0) {
                    v[26]++;
                } else if (v[to - 1] == -1) {
                    v[to - 1] = 1;
                    v[25]++;
                } else {
                    v[to - 1]++;
                }
            }
            store(seat, v);
            t.pass();
            dice = roll();
            for (int p = 0; p < 2; p++) {
                t.seats[p].send(48, update(0, T.t(0, t.uid(seat), 1, bytes(view(p)), 2, dice.clone(), 3, t.uid(t.turn))));
            }
            return null;
        }

        /** The header: an illegal move is answered with type 0, the unchanged board and the same player. */
        void refused(Table t, int seat, String error) {
            if (seat == t.turn) {
                t.seats[seat].send(48, update(0, T.t(0, t.uid(seat), 1, bytes(view(seat)), 2, dice.clone(),
                        3, t.uid(seat))));
            }
            super.refused(t, seat, error);
        }
    }
}
