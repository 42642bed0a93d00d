/*
 * STAND-IN FOR THE GAME SERVER. This is not the real game server and does not
 * rebuild it: it is a small loopback stand-in that lets the MIDlet be tried.
 *
 * One connected client: reads frames on its own thread, writes frames, logs
 * every request and reply on one line each. The frame is the one of
 * Main/SocketClient: u16 id, u32 length, 5-byte xor key, payload
 * (unnamed.TableCodec). The length is the payload's size both ways.
 */
package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import unnamed.ByteWriter;
import unnamed.PackReader;
import unnamed.TableCodec;

final class Session implements Runnable {
    private static int counter = 0;
    private static final Random RANDOM = new Random();

    final int no;
    private final Socket socket;
    private final OutputStream out;
    private final GameServer server;

    /** the logged-in user, null before login */
    GameServer.User user;
    /** the last game type this client asked for (-1 = none) */
    int lastType = -1;
    /** the table this client sits or waits at, or null */
    Games.Table table;
    /** the waiting table offered to this player (58), or null */
    Games.Table offered;
    /** muted by a moderator (123): its chat lines are not passed on */
    boolean muted;
    private volatile boolean closed;

    Session(GameServer server, Socket socket) throws IOException {
        synchronized (Session.class) {
            this.no = ++counter;
        }
        this.server = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    public void run() {
        log("connected from " + socket.getRemoteSocketAddress());
        try {
            InputStream in = socket.getInputStream();
            byte[] head = new byte[11];
            while (readFully(in, head)) {
                byte[] key = new byte[5];
                System.arraycopy(head, 6, key, 0, 5);
                PackReader.xorBytes(head, 0, 6, key);
                int id = PackReader.readShort(head, 0) & 0xffff;
                int size = PackReader.readInt(head, 2);
                if (size < 0 || size > (16 << 20)) {
                    log("!!! BAD FRAME: request " + id + " with length " + size + "; closing");
                    break;
                }
                byte[] payload = new byte[size];
                if (!readFully(in, payload)) {
                    log("!!! connection closed in the middle of request " + id);
                    break;
                }
                PackReader.xorBytes(payload, 0, size, key);
                Hashtable table;
                try {
                    table = size == 0 ? new Hashtable() : TableCodec.decode(payload, 0);
                } catch (RuntimeException e) {
                    log("!!! request " + id + ": payload of " + size + " bytes does not decode: " + e
                            + " " + hex(payload, 64));
                    continue;
                }
                log("<- " + id + " " + format(table));
                checkLength(id, table, size);
                server.handle(this, id, table);
            }
        } catch (IOException e) {
            if (!closed) {
                log("read error: " + e);
            }
        } catch (RuntimeException e) {
            log("!!! server error: " + e);
            e.printStackTrace(System.out);
        } finally {
            close();
            server.disconnected(this);
            log("disconnected");
        }
    }

    /** Decoding must consume the whole payload; a difference shows a codec or decompilation slip. */
    private void checkLength(int id, Hashtable table, int size) {
        if (size == 0) {
            return;
        }
        try {
            ByteWriter w = new ByteWriter();
            TableCodec.encode(table, w);
            if (w.getSize() != size) {
                log("!!! request " + id + ": the decoded table re-encodes to " + w.getSize()
                        + " bytes, the payload had " + size + " (part of the table was lost)");
            }
        } catch (RuntimeException e) {
            log("!!! request " + id + ": cannot re-encode the decoded table: " + e);
        }
    }

    private static boolean readFully(InputStream in, byte[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int n = in.read(buf, off, buf.length - off);
            if (n < 0) {
                return false;
            }
            off += n;
        }
        return true;
    }

    /** Encodes and sends one message; logs it on one line. */
    synchronized void send(int id, Hashtable table) {
        if (closed) {
            return;
        }
        ByteWriter w = new ByteWriter();
        TableCodec.encode(table, w);
        byte[] payload = w.toByteArray(true);
        int size = w.getSize();
        byte[] frame = new byte[11 + size];
        PackReader.writeShort(frame, 0, id);
        PackReader.writeInt(frame, 2, size);
        byte[] key = new byte[5];
        for (int i = 0; i < 5; i++) {
            key[i] = (byte) RANDOM.nextInt(255);
            frame[6 + i] = key[i];
        }
        System.arraycopy(payload, 0, frame, 11, size);
        PackReader.xorBytes(frame, 0, 6, key);
        PackReader.xorBytes(frame, 11, size, key);
        log("-> " + id + " " + format(table));
        try {
            out.write(frame);
            out.flush();
        } catch (IOException e) {
            log("write error: " + e);
            close();
        }
    }

    void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    String who() {
        return "#" + no + (user != null ? " " + user.login + "(" + user.id + ")" : "");
    }

    void log(String text) {
        GameServer.log(who() + " " + text);
    }

    // ---- one-line rendering of tables for the log ----

    static String format(Object o) {
        StringBuilder sb = new StringBuilder();
        format(o, sb);
        return sb.toString();
    }

    private static void format(Object o, StringBuilder sb) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Byte) {
            sb.append(o).append('b');
        } else if (o instanceof Short) {
            sb.append(o).append('s');
        } else if (o instanceof Integer || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof String) {
            String s = (String) o;
            if (s.length() > 160) {
                s = s.substring(0, 160) + "...";
            }
            sb.append('"').append(s.replace("\n", "\\n")).append('"');
        } else if (o instanceof byte[]) {
            byte[] b = (byte[]) o;
            sb.append("bytes[").append(b.length).append(']');
            if (b.length > 0 && b.length <= 100) {
                sb.append('(');
                for (int i = 0; i < b.length; i++) {
                    sb.append(i > 0 ? " " : "").append(b[i]);
                }
                sb.append(')');
            }
        } else if (o instanceof short[]) {
            sb.append("shorts").append(java.util.Arrays.toString((short[]) o));
        } else if (o instanceof int[]) {
            sb.append("ints").append(java.util.Arrays.toString((int[]) o));
        } else if (o instanceof Object[]) {
            Object[] a = (Object[]) o;
            sb.append('[');
            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                format(a[i], sb);
            }
            sb.append(']');
        } else if (o instanceof Hashtable) {
            Hashtable h = (Hashtable) o;
            List<Integer> keys = new ArrayList<Integer>();
            for (Enumeration e = h.keys(); e.hasMoreElements(); ) {
                Object k = e.nextElement();
                keys.add(k instanceof Number ? ((Number) k).intValue() : Integer.MIN_VALUE);
            }
            Collections.sort(keys);
            sb.append('{');
            boolean first = true;
            for (Integer k : keys) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(k).append(':');
                format(h.get(new Byte(k.byteValue())), sb);
            }
            sb.append('}');
        } else {
            sb.append(o.getClass().getSimpleName()).append('?');
        }
    }

    static String hex(byte[] b, int max) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length && i < max; i++) {
            sb.append(String.format("%02x", b[i] & 0xff));
        }
        return sb.append(b.length > max ? "..." : "").toString();
    }

    static String now() {
        return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
    }
}
