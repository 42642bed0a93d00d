/*
 * STAND-IN FOR THE GAME SERVER (not the real one): small helpers to build and
 * read the Hashtables that unnamed.TableCodec puts on the wire.
 */
package server;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class T {
    private T() {
    }

    static Byte k(int key) {
        return new Byte((byte) key);
    }

    static Byte b(int v) {
        return new Byte((byte) v);
    }

    static Short s(int v) {
        return new Short((short) v);
    }

    /** t(key, value, key, value, ...): ints become Integer, use b()/s() for Byte/Short. */
    static Hashtable t(Object... kv) {
        return put(new Hashtable(), kv);
    }

    static Hashtable put(Hashtable h, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            h.put(k(((Number) kv[i]).intValue()), kv[i + 1]);
        }
        return h;
    }

    /**
     * A list of tables. An empty list is sent as an empty byte[], which
     * TableCodec's getTables() reads as none.
     * All elements must be built alike (same keys, same order): the client
     * decodes every element with the schema of the first one.
     */
    static Object list(Hashtable... items) {
        return items.length == 0 ? (Object) new byte[0] : items;
    }

    static Object list(List<Hashtable> items) {
        return list(items.toArray(new Hashtable[0]));
    }

    /** A number sent as Byte, Short or Integer (the client's put() may use any). */
    static int num(Hashtable h, int key, int def) {
        Object v = h.get(k(key));
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    static String str(Hashtable h, int key) {
        Object v = h.get(k(key));
        return v instanceof String ? (String) v : "";
    }

    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|bytes\\[\\d+\\](?:\\([-\\d ]*\\))?|-?\\d+[bs]?|true|false|[{}\\[\\]:,])");

    /**
     * Reads a table written as the log prints it (Session.format): {0:7, 1:"text", 2:1b, 3:2s, 4:true,
     * 5:[{...}, {...}], 6:bytes[2](1 2)}; bytes[n] without the numbers are n zeros.
     */
    static Hashtable parse(String text) {
        List<String> tokens = new ArrayList<String>();
        Matcher m = TOKEN.matcher(text);
        int end = 0;
        while (m.find() && m.start() == end) {
            tokens.add(m.group(1));
            end = m.end();
        }
        int[] at = {0};
        Hashtable table = (Hashtable) value(tokens, at);
        if (at[0] < tokens.size() || text.substring(end).trim().length() > 0) {
            throw new IllegalArgumentException("more after the table");
        }
        return table;
    }

    private static Object value(List<String> tokens, int[] at) {
        String t = tokens.get(at[0]++);
        if (t.equals("{") || t.equals("[")) {
            Hashtable h = new Hashtable();
            List<Hashtable> items = new ArrayList<Hashtable>();
            while (!tokens.get(at[0]).equals(t.equals("{") ? "}" : "]")) {
                if (h.size() + items.size() > 0 && !tokens.get(at[0]++).equals(",")) {
                    throw new IllegalArgumentException("no comma before " + tokens.get(at[0] - 1));
                }
                if (t.equals("[")) {
                    items.add((Hashtable) value(tokens, at));
                } else if (tokens.get(at[0] + 1).equals(":")) {
                    Byte key = k(Integer.parseInt(tokens.get(at[0])));
                    at[0] += 2;
                    h.put(key, value(tokens, at));
                } else {
                    throw new IllegalArgumentException("no colon after " + tokens.get(at[0]));
                }
            }
            at[0]++;
            return t.equals("{") ? h : list(items);
        }
        if (t.startsWith("\"")) {
            return t.substring(1, t.length() - 1).replace("\\n", "\n").replace("\\\"", "\"");
        }
        if (t.startsWith("bytes")) {
            byte[] bytes = new byte[Integer.parseInt(t.substring(6, t.indexOf(']')))];
            String[] v = t.endsWith(")") ? t.substring(t.indexOf('(') + 1, t.length() - 1).split(" ") : new String[0];
            for (int i = 0; i < v.length; i++) {
                bytes[i] = Byte.parseByte(v[i]);
            }
            return bytes;
        }
        if (t.equals("true") || t.equals("false")) {
            return Boolean.valueOf(t);
        }
        String digits = t.replaceAll("[bs]$", "");
        return t.endsWith("b") ? Byte.valueOf(digits) : t.endsWith("s") ? (Object) Short.valueOf(digits)
                : Integer.valueOf(digits);
    }
}
