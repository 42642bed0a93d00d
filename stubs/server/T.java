/*
 * STAND-IN FOR THE GAME SERVER (not the real one): small helpers to build and
 * read the Hashtables that unnamed.TableCodec puts on the wire.
 */
package server;

import java.util.Hashtable;
import java.util.List;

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
     * A list of tables. An empty list is sent as an empty byte[]: TableCodec
     * cannot write an empty Hashtable[] and its getTables() reads byte[] as none.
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
}
