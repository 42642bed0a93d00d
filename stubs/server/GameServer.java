/*
 * STAND-IN FOR THE GAME SERVER. This is not the real game server and does not
 * rebuild it: it is a small loopback stand-in that lets the MIDlet be tried
 * (issue 8). Every answer is built from what the request carries and from the
 * users and tables this process has seen; nothing is stored on disk.
 *
 * Start:  mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt &&
 *         java -cp "target/classes:$(cat target/cp.txt)" server.GameServer [host] [port]
 * Host and port default to tcp_host / tcp_port of res/data.xml (127.0.0.1:22113).
 * Every request and reply is logged on one line to stdout.
 * Console: each line typed on its standard input, "<login> <message id> <table>"
 * with the table written as the log prints it, e.g.  bob 34 {0:"Hello"}, sends
 * that message to that user's session (for what the real server sends on its own).
 *
 * The request ids are those the client sends: GameCanvas.sendRequest builds
 * them and the command layer (Main.Action) chooses which; they are collected
 * in the ROUTES comment below and in Games.PLAY_REQUESTS.
 */
package server;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameServer {

    /*
     * ROUTES (request -> reply; shapes in GameCanvas.sendRequest, the command
     * of Main.Action that sends each in brackets):
     *   1 / 2  register [14] / log in [19, reconnect 13] -> 3 (+18, 249 on registration), 9 level, 63 room,
     *          12 + 14 news, 353 gift catalog, 105s; a banned login -> 10
     *   5   save own profile [40]                      -> 34
     *   6   profile {0:userId} [26, main-menu Profile]  -> 7 (awards, gifts) + 112 (that user's packs, lists 10-13)
     *   13  news section {1:id} [62]                    -> 14
     *   15  feedback [47]                               -> 34
     *   62  set status {0:statusId, 1:text} [71]        -> 52
     *   65  create a room [108]                         -> 34
     *   67  room search [106]                           -> 61 (rooms found: {1:id, 2:name, 3:short users})
     *   69  games I play [pop of state 53]             -> 34
     *   74  SMS failed (client's own report)            -> log only
     *   95  player search [138]                         -> 29
     *   100 friends [push of state 34]                  -> 150 + 163
     *   101 / 102 public / private chat line [20 / 24]  -> 109
     *   116 / 164 add friend or accept a request [164: 171 in the popup of 170] -> 34 + 166 to the other / 167 + 160
     *   160 / 161 refuse / accept a trade offer {1:id} [160/161] -> 118 (the offer goes) + 34
     *   117 decline a request or remove a friend [172, 58] -> 167 / 161
     *   137 payment code of the SMS tariff [185]        -> 4 (never paid)
     *   200 photo [206]                                 -> 189
     *   201 code {0:short}                              -> 4
     *   155 / 156 buy a pack / subscription {0:id} [195] -> 119 (refused: never sold)
     *   352 gift catalog [196, 201, 205]                -> 353
     *   356 give a gift {1:to, 2:gift, 3:note} [204]    -> 34; shown in the receiver's 7
     *   21  image {1:id} (unnamed/ImageManager.getImage) -> 22 {1:id, 2:placeholder PNG}
     *   177 / 178 like / dislike {0:userId} [180 / 181] -> 179
     *   111 / 123 / 112 / 113 warn / mute / kick / ban {1:userId, 2:name} [same ids] -> 34; the user gets 4 (warn), its
     *          chat lines stop (mute), or 183 and its session closes (kick; ban also refuses its later logins)
     *   114 report a chat line {0:userId, 1:text, 2:time} [59] -> 34
     *   247 phone for SMS payment [49]                  -> 248 (the SMS text)
     * Game requests (30 play, 36 move, 42 leave, 53 in-game message): see Games.
     */

    static final int[] GAME_TYPES = {1, 2, 3, 4, 5, 6, 9};
    static final String[] GAME_NAMES = {"", "Xox", "Rendzu", "Sea Battle", "Backgammon", "Racing", "Reversi",
            "", "", "Checkers"};
    static final String[] STATUS_TEXTS = {"", "Online", "Ready to play", "Busy", "Away"};
    /** The news section (message 12 lists it, 14 fills it); no state id of the client (its news tabs hold state ids). */
    static final int NEWS = 100;

    /** A user known to the stand-in (kept in memory only). */
    static final class User {
        final int id;
        final String login;
        String password;
        int balance = 100;
        int rating = 1000;
        byte gender;
        byte day = 1, month = 1, year = 90;
        String firstName = "", lastName = "", city = "", about = "", phone = "";
        /**
         * Room style (message 3 key 6, key 6 of the user record) and level (message 9 key 2, 7 key 4): a login
         * starting with "mod" is a moderator, 3 (the Offers tab, all moderator menu entries); everyone else has 1.
         */
        final byte style;
        /** banned by a moderator (113): later logins are refused */
        boolean banned;
        byte[] photo = new byte[0];
        int statusId = 1;
        String statusText = STATUS_TEXTS[1];
        final Set<Integer> friends = new HashSet<Integer>();
        /** ids of users who asked this user to be friends */
        final Set<Integer> requestsFrom = new HashSet<Integer>();
        /** gifts given by others (request 356), and likes / dislikes (177 / 178) */
        final List<Hashtable> gifts = new ArrayList<Hashtable>();
        final int[] likes = new int[2];

        User(int id, String login, String password) {
            this.id = id;
            this.login = login;
            this.password = password;
            this.style = (byte) (login.toLowerCase().startsWith("mod") ? 3 : 1);
        }
    }

    private final Map<String, User> usersByLogin = new LinkedHashMap<String, User>();
    private final Map<Integer, User> usersById = new LinkedHashMap<Integer, User>();
    private final List<Session> sessions = new ArrayList<Session>();
    private int nextUserId = 1001;
    final Games games = new Games(this);

    public static void main(String[] args) throws Exception {
        String[] conf = readDataXml();
        String host = args.length > 0 ? args[0] : conf[0];
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.parseInt(conf[1]);
        new GameServer().serve(host, port);
    }

    /** tcp_host and tcp_port of res/data.xml (class path first, then the source tree). */
    private static String[] readDataXml() {
        String[] conf = {"127.0.0.1", "22113"};
        String xml = null;
        try {
            InputStream in = GameServer.class.getResourceAsStream("/res/data.xml");
            if (in == null) {
                File f = new File("src/main/resources/res/data.xml");
                if (f.isFile()) {
                    in = new java.io.FileInputStream(f);
                }
            }
            if (in != null) {
                java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                in.close();
                xml = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            log("cannot read res/data.xml: " + e);
        }
        if (xml != null) {
            Matcher h = Pattern.compile("<tcp_host>\\s*([^<\\s]+)\\s*</tcp_host>").matcher(xml);
            Matcher p = Pattern.compile("<tcp_port>\\s*(\\d+)\\s*</tcp_port>").matcher(xml);
            if (h.find()) {
                conf[0] = h.group(1);
            }
            if (p.find()) {
                conf[1] = p.group(1);
            }
        } else {
            log("res/data.xml not found, using " + conf[0] + ":" + conf[1]);
        }
        return conf;
    }

    private void serve(String host, int port) throws Exception {
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName(host));
        log("STAND-IN game server listening on " + host + ":" + port);
        Thread keepalive = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(60000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                    synchronized (GameServer.this) {
                        for (Session s : sessions) {
                            if (s.user != null) {
                                s.send(180, new Hashtable());
                            }
                        }
                    }
                }
            }
        }, "keepalive");
        keepalive.setDaemon(true);
        keepalive.start();
        // only when the stand-in is the program: in the test JVM (MidletRunner) surefire talks over standard input
        if (System.getProperty("sun.java.command", "").startsWith(GameServer.class.getName())) {
            Thread console = new Thread(new Runnable() {
                public void run() {
                    java.util.Scanner in = new java.util.Scanner(System.in, "UTF-8");
                    while (in.hasNextLine()) {
                        console(in.nextLine().trim());
                    }
                }
            }, "console");
            console.setDaemon(true);
            console.start();
        }
        while (true) {
            Socket socket = listener.accept();
            Session session = new Session(this, socket);
            synchronized (this) {
                sessions.add(session);
            }
            new Thread(session, "client-" + session.no).start();
        }
    }

    static synchronized void log(String line) {
        System.out.println(Session.now() + " " + line);
        System.out.flush();
    }

    /** A console line "<login> <message id> <table>": that message to that user's session. */
    private synchronized void console(String line) {
        if (line.length() == 0) {
            return;
        }
        String[] w = line.split("\\s+", 3);
        try {
            Hashtable h = w.length > 2 ? T.parse(w[2]) : new Hashtable();
            User u = usersByLogin.get(w[0].toLowerCase());
            Session s = u == null ? null : online(u);
            if (s == null) {
                log("console: " + w[0] + " is not logged in; nothing sent");
            } else {
                s.send(Integer.parseInt(w[1]), h);
            }
        } catch (RuntimeException e) {
            log("console: cannot read \"" + line + "\" (" + e + "); write <login> <message id> <table>");
        }
    }

    // ------------------------------------------------------------------ dispatch

    synchronized void handle(Session s, int id, Hashtable r) {
        if (id == 196) {
            reportUnreadable(s, r);
            return;
        }
        if (s.user == null && id != 1 && id != 2 && id != 186 && id != 181) {
            s.log("request " + id + " before login: ignored");
            return;
        }
        switch (id) {
            case 1:
                login(s, r, true);
                break;
            case 2:
                login(s, r, false);
                break;
            case 5:
                saveProfile(s, r);
                break;
            case 6:
                profile(s, r);
                break;
            case 13:
                s.send(14, news(T.num(r, 1, NEWS)));
                break;
            case 15: {
                String text = T.str(r, 0);
                s.send(34, T.t(0, text.trim().length() == 0 ? "Your message is empty."
                        : "Thank you, " + s.user.login + ". Your message (" + text.length()
                        + " characters) was received."));
                break;
            }
            case 67: {
                String name = T.str(r, 0).trim();
                if (name.length() > 0 && !"main room".startsWith(name.toLowerCase())) {
                    s.send(61, T.t(0, new byte[0]));
                } else {
                    s.send(61, T.t(0, T.list(room())));
                }
                break;
            }
            case 160:
            case 161: {
                int offer = T.num(r, 1, 0);
                s.send(118, T.t(0, offer));
                s.send(34, T.t(0, "Offer " + offer + (id == 161 ? " accepted." : " refused.")));
                break;
            }
            case 65:
                s.send(34, T.t(0, "The stand-in server has one room only; room \"" + T.str(r, 0) + "\" was not created."));
                break;
            case 100:
                s.send(150, T.t(0, T.list(records(s.user.friends, false))));
                s.send(163, T.t(0, T.list(records(s.user.requestsFrom, true))));
                break;
            case 101:
                chat(s, 0, T.str(r, 0));
                break;
            case 102:
                chat(s, T.num(r, 0, 0), T.str(r, 1));
                break;
            case 95:
                search(s, r);
                break;
            case 116:
                addFriend(s, T.num(r, 0, T.num(r, 1, 0)));
                break;
            case 117:
                removeFriend(s, T.num(r, 0, T.num(r, 1, 0)));
                break;
            case 62: {
                int status = T.num(r, 0, 0);
                if (status < 1 || status >= STATUS_TEXTS.length) {
                    s.send(34, T.t(0, "There is no status " + status + "."));
                    break;
                }
                s.user.statusId = status;
                String text = r.get(T.k(1)) instanceof String ? T.str(r, 1) : "";
                s.user.statusText = text.length() > 0 ? text : STATUS_TEXTS[status];
                s.send(52, T.t(1, status, 2, s.user.statusText));
                break;
            }
            case 69:
                s.send(34, T.t(0, "Settings saved (" + r.size() + " values)."));
                break;
            case 164:
                addFriend(s, T.num(r, 0, 0));
                break;
            case 155:
            case 156:
                // a pack bought with coins: purchases stay unpaid here (key 4 = 0 enables nothing, 6 = 0 shows key 2)
                s.send(119, T.t(1, T.num(r, 0, 0), 2, "No purchase: the stand-in server sells nothing.", 3, s.user.id, 4, 0,
                        6, T.b(0)));
                break;
            case 352:
                s.send(353, catalog());
                break;
            case 356:
                gift(s, T.num(r, 1, 0), T.num(r, 2, 0), T.str(r, 3));
                break;
            case 21:
                s.send(22, T.t(1, T.num(r, 1, 0), 2, Games.icon(T.num(r, 1, 0))));
                break;
            case 111:
            case 112:
            case 113:
            case 123:
                moderate(s, id, T.num(r, 1, 0));
                break;
            case 114:
                s.send(34, T.t(0, "Your report on the message \"" + T.str(r, 1) + "\" was received."));
                break;
            case 177:
            case 178: {
                User u = usersById.get(T.num(r, 0, 0));
                if (u != null) {
                    u.likes[id - 177]++;
                    s.send(179, T.t(0, u.id, 1, u.likes[0], 2, u.likes[1]));
                }
                break;
            }
            case 137: {
                String code = T.str(r, 1);
                s.log("payment report for tariff " + T.num(r, 0, 0) + ": no SMS payment ever arrives here");
                if (code.length() > 0) {
                    s.send(4, T.t(0, T.b(1), 1, "The code " + code + " is wrong. No payment has arrived."));
                }
                break;
            }
            case 201:
                s.send(4, T.t(0, T.b(1), 1, "The code " + T.num(r, 0, 0) + " is wrong."));
                break;
            case 74:
                s.log("the client could not send an SMS to " + T.str(r, 1));
                break;
            case 247:
                s.send(248, T.t(0, "PAY " + s.user.id + " " + T.str(r, 0)));
                break;
            case 200: {
                Object img = r.get(T.k(1));
                if (!(img instanceof byte[])) {
                    s.log("!!! photo request without bytes at key 1");
                    break;
                }
                s.user.photo = (byte[]) img;
                s.send(189, T.t(1, s.user.photo));
                break;
            }
            case 186:
                s.send(185, new Hashtable());
                break;
            case 181:
                break; // answer to our keepalive 180
            default:
                if (!games.handle(s, id, r)) {
                    s.log("request " + id + " has no handler in the stand-in: no reply");
                }
        }
    }

    private void reportUnreadable(Session s, Hashtable r) {
        Object payload = r.get(T.k(3));
        String line = "!!!!!!!! CLIENT COULD NOT READ MESSAGE " + T.num(r, 1, -1) + ": " + T.str(r, 2)
                + (payload instanceof byte[] ? " payload " + Session.hex((byte[]) payload, 400) : "");
        s.log("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        s.log(line);
        s.log("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        System.err.println(line);
    }

    synchronized void disconnected(Session s) {
        sessions.remove(s);
        games.leave(s, "disconnected");
        if (s.user != null && online(s.user) == null) {
            for (Session o : sessions) {
                if (o.user != null) {
                    o.send(106, T.t(0, s.user.id));
                }
            }
        }
    }

    // ------------------------------------------------------------------ login

    private void login(Session s, Hashtable r, boolean register) {
        String login = T.str(r, 1).trim();
        String password = T.str(r, 2);
        s.log((register ? "registration" : "login") + " of \"" + login + "\", client game types "
                + Session.format(r.get(T.k(register ? 12 : 13))));
        if (login.length() == 0 || password.length() == 0) {
            s.send(10, T.t(0, (register ? "Registration" : "Login") + " failed: "
                    + (login.length() == 0 ? "the login is empty." : "the password is empty.")));
            return;
        }
        User u = usersByLogin.get(login.toLowerCase());
        if (register && u != null) {
            s.send(10, T.t(0, "Registration failed: the login " + login + " is taken."));
            return;
        }
        if (u != null && !u.password.equals(password)) {
            s.send(10, T.t(0, "Login failed: wrong password for " + login + "."));
            return;
        }
        if (u != null && u.banned) {
            s.send(10, T.t(0, "Login failed: " + login + " is banned."));
            return;
        }
        if (u == null) {
            u = new User(nextUserId++, login, password);
            usersByLogin.put(login.toLowerCase(), u);
            usersById.put(u.id, u);
        }
        if (s.user != null && s.user != u) {
            games.leave(s, "logged in again");
        }
        boolean wasOnline = online(u) != null;
        s.user = u;
        if (register) {
            s.send(18, T.t(1, login));
            s.send(249, T.t(1, password));
        }
        s.send(362, T.t(1, (int) (System.currentTimeMillis() / 1000L)));
        s.send(3, loginReply(u));
        s.send(9, T.t(0, u.balance, 1, false, 2, (int) u.style));
        s.send(63, T.t(0, room(), 1, 0xfff0a0)); // key 1: the colour behind chat lines that start with this user's name
        s.send(12, T.t(0, T.list(T.t(0, NEWS, 1, "News", 2, T.b(2), 3, T.b(-1)))));
        s.send(14, news(NEWS));
        s.send(353, catalog());
        if (!wasOnline) {
            for (Session o : sessions) {
                if (o != s && o.user != null) {
                    o.send(105, userRecord(u));
                }
            }
        }
        for (Session o : sessions) {
            if (o.user != null) {
                s.send(105, userRecord(o.user));
            }
        }
    }

    private Hashtable loginReply(User u) {
        List<Hashtable> types = new ArrayList<Hashtable>();
        for (int type : GAME_TYPES) {
            types.add(T.t(0, T.b(type), 1, GAME_NAMES[type], 3, false));
        }
        List<Hashtable> statuses = new ArrayList<Hashtable>();
        for (int i = 1; i < STATUS_TEXTS.length; i++) {
            statuses.add(T.t(1, i, 2, STATUS_TEXTS[i], 3, -1, 4, 0, 5, T.b(0), 6, true));
        }
        // Main/StarRating rows {0:from rating, 1:icon type 1-3 (images 41-43), 2:icon count}
        Object league = T.list(T.t(0, 0, 1, T.b(1), 2, T.b(1)), T.t(0, 1200, 1, T.b(1), 2, T.b(2)),
                T.t(0, 1500, 1, T.b(2), 2, T.b(2)), T.t(0, 2000, 1, T.b(3), 2, T.b(3)));
        return T.t(1, u.id, 2, u.balance, 3, 1, 4, T.s(0), 5, T.s(0), 6, T.b(u.style),
                7, tariffs(), 8, "Paid by SMS? Enter the code of the reply:",
                9, T.list(types), 10, league, 11, T.b(1), 12, T.s(0), 15, 0,
                16, false, 17, "", 18, false, 19, T.list(statuses));
    }

    private static Object tariffs() {
        return T.list(
                T.t(1, 1, 2, T.b(1), 3, T.b(1), 4, "MOG", 5, "7132", 6, "1 EUR", 7, T.s(100), 8, T.s(100)),
                T.t(1, 2, 2, T.b(1), 3, T.b(1), 4, "MOG", 5, "7132", 6, "4 EUR", 7, T.s(500), 8, T.s(500)),
                T.t(1, 3, 2, T.b(1), 3, T.b(3), 4, "MOGP", 5, "7132", 6, "3 EUR", 7, T.s(30),
                        8, T.s(30)));
    }

    /** The one room (unnamed/RoomItem.readFrom: {1:int id, 2:String name, 3:short users}). */
    private Hashtable room() {
        int users = 0;
        for (Session o : sessions) {
            if (o.user != null) {
                users++;
            }
        }
        return T.t(1, 1, 2, "Main room", 3, T.s(users));
    }

    // ------------------------------------------------------------------ users

    Session online(User u) {
        for (Session o : sessions) {
            if (o.user == u) {
                return o;
            }
        }
        return null;
    }

    /**
     * The gift catalog (list 15, state 29): Main/MenuEntry {1:id, 2:title, 3:text, 4:icon, 5:price}. The icons (and
     * the award's, 100) are the stand-in's own ids, none that the client preloads (1-5, 26): it asks for them with 21.
     */
    private static Hashtable catalog() {
        return T.t(0, T.list(T.t(1, 1, 2, "Rose", 3, "A red rose", 4, 101, 5, 10),
                T.t(1, 2, 2, "Cake", 3, "A birthday cake", 4, 102, 5, 25)));
    }

    /** Request 356 (command 204): paid from the giver's coins, the gift shows in the receiver's profile (message 7 key 24). */
    private void gift(Session s, int to, int giftId, String note) {
        User u = usersById.get(to);
        Object[] gifts = (Object[]) catalog().get(T.k(0));
        if (u == null || giftId < 1 || giftId > gifts.length) {
            s.send(34, T.t(0, "Gift " + giftId + " to user " + to + ": no such user or gift."));
            return;
        }
        Hashtable g = (Hashtable) gifts[giftId - 1];
        int price = T.num(g, 5, 0);
        if (s.user.balance < price) {
            s.send(34, T.t(0, "Not enough coins: " + g.get(T.k(2)) + " costs " + price + ", you have " + s.user.balance + "."));
            return;
        }
        s.user.balance -= price;
        s.send(9, T.t(0, s.user.balance, 1, false, 2, (int) s.user.style));
        u.gifts.add(given(g, s.user.id, s.user.login, note));
        s.send(34, T.t(0, "Your " + g.get(T.k(2)) + " was given to " + u.login + "."));
    }

    /** A gift of the catalog as given (message 7 key 24): {1:id, 2:title, 3:text, 4:icon, 6:from id, 7:from name, 8:message}. */
    private static Hashtable given(Hashtable g, int fromId, String from, String note) {
        return T.t(1, g.get(T.k(1)), 2, g.get(T.k(2)), 3, g.get(T.k(3)), 4, g.get(T.k(4)), 6, fromId, 7, from, 8, note);
    }

    User user(int id) {
        return usersById.get(id);
    }

    /** The user record of Main/Item.load (keys 0-14). */
    Hashtable userRecord(User u) {
        return T.t(0, u.id, 1, u.login, 2, u.rating, 3, T.b(0), 4, false, 5, true, 6, T.b(u.style),
                10, u.balance, 11, 0, 12, T.b(u.gender), 13, online(u) != null, 14, u.statusId);
    }

    private List<Hashtable> records(Set<Integer> ids, boolean request) {
        List<Hashtable> list = new ArrayList<Hashtable>();
        for (Integer id : ids) {
            User u = usersById.get(id);
            if (u != null) {
                Hashtable h = userRecord(u);
                if (request) { // Main/FriendRequest.load reads 7, 8, 9 on friend requests
                    T.put(h, 7, false, 8, false, 9, false);
                }
                list.add(h);
            }
        }
        return list;
    }

    private void profile(Session s, Hashtable r) {
        int id = T.num(r, 0, 0);
        User u = id == 0 ? s.user : usersById.get(id);
        if (u == null) {
            s.send(34, T.t(0, "There is no user with id " + id + "."));
            return;
        }
        Hashtable ratings = new Hashtable();
        for (int type : GAME_TYPES) {
            ratings.put(T.k(type), u.rating);
        }
        // awards: Main/ImageTextItem {1:icon, 2:label, 3:action}; gifts: see given; every user has the stand-in's
        // welcome rose
        Object awards = T.list(T.t(1, 100, 2, "Newcomer: " + u.login + " joined", 3, ""));
        List<Hashtable> gifts = new ArrayList<Hashtable>(u.gifts);
        gifts.add(0, given((Hashtable) ((Object[]) catalog().get(T.k(0)))[0], 0, "stand-in", "Welcome, " + u.login + "!"));
        s.send(7, T.t(25, false, 0, u.id, 1, u.balance, 2, u.gender, 3, u.login, 4, (int) u.style, 5, false,
                7, u.firstName, 8, u.lastName, 9, u.city, 10, "", 11, u.day, 12, u.month, 13, u.year,
                14, u.about, 15, u.photo, 16, awards, 17, new Hashtable(), 18, ratings,
                19, u.likes[0], 20, u.likes[1], 21, u.phone, 22, u.statusId, 23, u.statusText, 24, T.list(gifts)));
        // that user's packs (message 112; unnamed/TextItemBase {1:id, 2:1 pack or 2 subscription, 3:caption, 4,
        // 5:price, 6:image, 7}): lists 10 and 12 for the own profile, 11 and 13 for another's (states 38 and 40)
        s.send(112, T.t(1, T.list(T.t(1, 1, 2, 1, 3, "Smileys", 4, "", 5, 50, 6, -1, 7, 0),
                T.t(1, 2, 2, 2, 3, "Stickers", 4, "", 5, 30, 6, -1, 7, 0)), 2, T.list(), 3, u.id));
    }

    private void saveProfile(Session s, Hashtable r) {
        User u = s.user;
        u.firstName = T.str(r, 0);
        u.lastName = T.str(r, 1);
        u.city = T.str(r, 2);
        Object date = r.get(T.k(4));
        if (date instanceof byte[] && ((byte[]) date).length >= 3) {
            byte[] d = (byte[]) date;
            u.day = d[0];
            u.month = d[1];
            u.year = d[2];
        }
        u.about = T.str(r, 5);
        String password = T.str(r, 6);
        if (password.length() > 0) {
            u.password = password;
        }
        u.gender = (byte) T.num(r, 12, u.gender);
        u.phone = T.str(r, 13);
        s.send(34, T.t(0, "Profile of " + u.login + " saved" + (password.length() > 0 ? ", password changed." : ".")));
    }

    private void search(Session s, Hashtable r) {
        String name = T.str(r, 0).trim().toLowerCase();
        List<Hashtable> found = new ArrayList<Hashtable>();
        for (User u : usersById.values()) {
            if (u.login.toLowerCase().contains(name)) {
                found.add(userRecord(u));
            }
        }
        s.send(29, T.t(0, T.list(found), 1, found.size()));
    }

    // ------------------------------------------------------------------ chat and moderation

    private void chat(Session s, int to, String text) {
        if (s.muted) {
            s.log("is muted: the chat line is not passed on");
            return;
        }
        User target = to == 0 ? null : usersById.get(to);
        if (to != 0 && target == null) {
            s.send(34, T.t(0, "There is no user with id " + to + "."));
            return;
        }
        Hashtable line = T.t(0, s.user.id, 1, s.user.login, 2, to, 3, target == null ? "" : target.login,
                4, text, 5, (int) (System.currentTimeMillis() / 1000L), 6, 0x2040a0, 7, 0x000000,
                8, -1, 10, -1, 11, "");
        for (Session o : new ArrayList<Session>(sessions)) {
            if (o.user != null && (to == 0 || o.user == s.user || o.user == target)) {
                o.send(109, line);
            }
        }
    }

    /** 111 warn, 123 mute, 112 kick, 113 ban the user {1:userId}, by a moderator only; the moderator gets a 34. */
    private void moderate(Session s, int id, int userId) {
        User u = usersById.get(userId);
        if (s.user.style != 3 || u == null) {
            s.send(34, T.t(0, s.user.style != 3 ? "Only a moderator can do that." : "There is no user with id " + userId + "."));
            return;
        }
        u.banned |= id == 113;
        int n = 0;
        for (Session o : new ArrayList<Session>(sessions)) {
            if (o.user != u) {
                continue;
            }
            n++;
            if (id == 111) {
                o.send(4, T.t(0, T.b(1), 1, "Moderator " + s.user.login + " warns you."));
            } else if (id == 123) {
                o.muted = true;
            } else {
                o.send(183, new Hashtable());
                o.close();
            }
        }
        String done = id == 111 ? "warned" : id == 123 ? "muted" : id == 112 ? "kicked out" : "banned";
        s.send(34, T.t(0, n > 0 || id == 113 ? u.login + " was " + done + "." : u.login + " is not online."));
    }

    // ------------------------------------------------------------------ friends

    private void addFriend(Session s, int id) {
        User me = s.user;
        User other = usersById.get(id);
        if (other == null || other == me) {
            s.send(34, T.t(0, "There is no other user with id " + id + "."));
        } else if (me.friends.contains(id)) {
            s.send(34, T.t(0, other.login + " is already your friend."));
        } else if (me.requestsFrom.remove(id)) { // accept
            me.friends.add(other.id);
            other.friends.add(me.id);
            s.send(167, T.t(0, other.id, 1, "Request of " + other.login + " accepted."));
            s.send(160, T.t(0, userRecord(other), 1, other.login + " is now your friend."));
            Session o = online(other);
            if (o != null) {
                o.send(160, T.t(0, userRecord(me), 1, me.login + " accepted your friend request."));
            }
        } else if (other.requestsFrom.add(me.id)) { // ask
            s.send(34, T.t(0, "Friend request sent to " + other.login + "."));
            Session o = online(other);
            if (o != null) {
                Hashtable h = userRecord(me);
                T.put(h, 7, false, 8, false, 9, false);
                o.send(166, T.t(0, h, 1, me.login + " wants to be your friend."));
            }
        } else {
            s.send(34, T.t(0, "You have already asked " + other.login + "."));
        }
    }

    private void removeFriend(Session s, int id) {
        User me = s.user;
        User other = usersById.get(id);
        if (other == null) {
            s.send(34, T.t(0, "There is no user with id " + id + "."));
        } else if (me.requestsFrom.remove(id)) { // decline
            s.send(167, T.t(0, other.id, 1, "Request of " + other.login + " declined."));
        } else if (me.friends.remove(id)) { // remove
            other.friends.remove(me.id);
            s.send(161, T.t(0, other.id, 1, other.login + " removed from your friends."));
            Session o = online(other);
            if (o != null) {
                o.send(161, T.t(0, me.id, 1, me.login + " removed you from friends."));
            }
        } else {
            s.send(34, T.t(0, other.login + " is not your friend and has not asked you."));
        }
    }

    // ------------------------------------------------------------------ news

    private Hashtable news(int section) {
        StringBuilder who = new StringBuilder();
        int n = 0;
        for (Session o : sessions) {
            if (o.user != null) {
                who.append(n++ > 0 ? ", " : "").append(o.user.login);
            }
        }
        return T.t(0, section, 1, "News", 2, T.b(2), 3, T.b(0), 4, T.list(
                T.t(0, T.b(0), 1, "This is the stand-in game server."),
                T.t(0, T.b(0), 1, "Players online: " + n + (n > 0 ? " (" + who + ")" : "")),
                T.t(0, T.b(0), 1, "Known players: " + usersById.size()),
                T.t(0, T.b(0), 1, "Waiting for an opponent: " + games.waitingSummary())));
    }
}
