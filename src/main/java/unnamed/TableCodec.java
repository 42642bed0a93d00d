/*
 * Serializes Hashtables keyed by Byte into bytes and back. encode first writes a description
 * block: a 16-bit total length that counts itself, then a key byte and a type tag per entry, with
 * nested descriptions for tables and arrays. It then writes the values, walking the keys again.
 * decode reads that block into data and walks it entry by entry, while a shared IntHolder cursor
 * consumes the values. Each nesting level gets a fresh TableCodec whose type and data describe
 * that level. Exceptions are swallowed, giving partial tables or null values.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class TableCodec {
    /**
     * Indentation string, extended by one step for each nested codec.
     */
    private String prefix = "";
    /**
     * Type tag of the value this codec reads: 0 null, 1 byte, 2 short, 3 int, 4 string, 5 image, 6
     * table, 7 array, 8 boolean, 9 raw bytes.
     */
    private byte type = 0;
    /**
     * For a table, its whole description block including the length prefix; for an array, the
     * element's type description.
     */
    private byte[] data = null;

    // Reads a type tag (and its nested description) and returns the number of bytes consumed.
    private int __read_type(byte[] src, int pos) {
        int start = pos;
        int clsRead;
        this.type = src[pos++];
        if (this.type == 6) {
            // A table's description block follows its tag inline, so its full length is skipped
            // and kept in data for __read_value.
            pos += this.__read_block(src, pos);
        }

        if (this.type == 7) {
            TableCodec itemFields;
            (itemFields = new TableCodec()).prefix = new StringBuffer().append(this.prefix).append("|   ").toString();
            // The element description is parsed only to learn its length, e.g. 1 byte for an int
            // element, or 1 plus the nested block for a table element. The bytes are copied so
            // __read_value can reparse them.
            clsRead = itemFields.__read_type(src, pos);
            this.data = new byte[clsRead];
            System.arraycopy(src, pos, this.data, 0, clsRead);
            pos += clsRead;
        }

        return pos - start;
    }

    private int __read_block(byte[] src, int pos) {
        // The stored length counts its own two bytes, so the copy starts at pos and __read_table
        // scans from index 2. For example, one int entry gives len, key, 3 with len 4.
        short size = PackReader.readShort(src, pos);
        this.data = new byte[size];
        System.arraycopy(src, pos, this.data, 0, size);
        return this.data.length;
    }

    private Object __read_value(byte[] src, IntHolder pos) {
        // Reads one value of this.type from src at pos.value and moves the cursor past it. Tag 0
        // consumes nothing and yields null; an exception yields null with the cursor wherever it
        // stopped.
        Object res = null;

        try {
            short length;
            Object val = null;
            switch (this.type) {
                case 1:
                    res = new Byte(src[pos.value++]);
                    break;
                case 2:
                    res = new Short(PackReader.readShort(src, pos.value));
                    pos.value += 2;
                    break;
                case 3:
                    res = new Integer(PackReader.readInt(src, pos.value));
                    pos.value += 4;
                    break;
                case 4:
                    // Strings and images carry a 16-bit byte length before their bytes.
                    length = PackReader.readShort(src, pos.value);
                    pos.value += 2;
                    res = PackReader.readUTF(src, pos.value, length);
                    pos.value += length;
                    break;
                case 5:
                    length = PackReader.readShort(src, pos.value);
                    pos.value += 2;
                    res = Image.createImage(src, pos.value, length);
                    pos.value += length;
                    break;
                case 6:
                    res = this.__read_table(src, pos);
                    break;
                case 7:
                    // Arrays carry a 16-bit element count. Every element is read by one codec
                    // built from the stored element description, so all elements share one type
                    // and, for tables, one key layout.
                    length = PackReader.readShort(src, pos.value);
                    pos.value += 2;
                    TableCodec elementCodec;
                    (elementCodec = new TableCodec()).prefix = new StringBuffer().append(this.prefix).append("|   ").toString();
                    elementCodec.__read_type(this.data, 0);
                    int i;
                    // An element tag not listed here leaves val null.
                    switch (elementCodec.type) {
                        case 1:
                            val = new byte[length];

                            for (i = 0; i < length; ++i) {
                                ((byte[]) val)[i] = (Byte) elementCodec.__read_value(src, pos);
                            }
                            break;
                        case 2:
                            val = new short[length];

                            for (i = 0; i < length; ++i) {
                                ((short[]) val)[i] = (Short) elementCodec.__read_value(src, pos);
                            }
                            break;
                        case 3:
                            val = new int[length];

                            for (i = 0; i < length; ++i) {
                                ((int[]) val)[i] = (Integer) elementCodec.__read_value(src, pos);
                            }
                            break;
                        case 4:
                            val = new String[length];

                            for (i = 0; i < length; ++i) {
                                ((String[]) val)[i] = (String) elementCodec.__read_value(src, pos);
                            }
                            break;
                        case 5:
                            val = new Image[length];

                            for (i = 0; i < length; ++i) {
                                ((Image[]) val)[i] = (Image) elementCodec.__read_value(src, pos);
                            }
                            break;
                        case 6:
                            val = new Hashtable[length];

                            for (i = 0; i < length; ++i) {
                                ((Hashtable[]) val)[i] = (Hashtable) elementCodec.__read_value(src, pos);
                            }
                    }

                    res = val;
                    break;
                case 8:
                    // Only the byte 1 reads as true.
                    res = new Boolean(src[pos.value] == 1);
                    ++pos.value;
                    break;
                case 9:
                    // Raw bytes use a 32-bit length, unlike the 16-bit lengths elsewhere.
                    int byteCount = PackReader.readInt(src, pos.value);
                    pos.value += 4;
                    byte[] bytes = new byte[byteCount];
                    System.arraycopy(src, pos.value, bytes, 0, byteCount);
                    res = bytes;
                    pos.value += byteCount;
            }
        } catch (Exception ignored) {
        }

        return res;
    }

    public static Hashtable decode(byte[] src, int pos) {
        TableCodec root;
        (root = new TableCodec()).prefix = "";
        // Values start right after the description block, e.g. a block of length 4 at pos 10 puts
        // the first value at 14.
        int n = pos + root.__read_block(src, pos);
        return root.__read_table(src, new IntHolder(n));
    }

    private Hashtable __read_table(byte[] src, IntHolder pos) {
        Hashtable table = new Hashtable();

        // An exception ends the loop, and the entries read so far are returned.
        try {
            // Index 2 skips the length prefix; each entry is a key byte followed by a type
            // description whose length __read_type returns.
            for (int i = 2; i < this.data.length; ) {
                byte key;
                key = this.data[i++];
                TableCodec cls;
                (cls = new TableCodec()).prefix = new StringBuffer().append(this.prefix).append("|   ").toString();
                i += cls.__read_type(this.data, i);
                // Values come from the shared cursor in description order, so the writer must emit
                // them in that order.
                Object val = cls.__read_value(src, pos);
                table.put(new Byte(key), val);
            }
        } catch (Exception ignored) {
        }

        return table;
    }

    // Writes the type description block: total length, then key and type tag per entry.
    // Images are left out, as __write_values writes no bytes for them.
    private static int __write_block(Hashtable src, ByteWriter dst) {
        int sz = dst.getSize();
        // Placeholder for the length, patched once all entries are written.
        dst.writeZeroShort();
        Enumeration it = src.keys();

        while (it.hasMoreElements()) {
            Byte key = (Byte) it.nextElement();
            if (src.get(key) instanceof Image || src.get(key) instanceof Image[]) {
                continue;
            }
            dst.writeByte(key.byteValue());
            __write_type(src.get(key), dst);
        }

        // The patched length includes the two placeholder bytes, matching __read_block.
        dst.writeShortAt(sz, (short) (dst.getSize() - sz));
        return dst.getSize() - sz;
    }

    private static int __write_type(Object val, ByteWriter dst) {
        // Writes the tag for val plus, for tables and arrays, the nested description, and returns
        // the bytes written.
        int sz = dst.getSize();

        try {
            if (val == null) {
                // Null gets tag 0, which the reader turns into null without reading value bytes;
                // __write_values writes none for it.
                dst.writeByte((byte) 0);
            } else if (val instanceof Byte) {
                dst.writeByte((byte) 1);
            } else if (val instanceof Short) {
                dst.writeByte((byte) 2);
            } else if (val instanceof Integer) {
                dst.writeByte((byte) 3);
            } else if (val instanceof String) {
                dst.writeByte((byte) 4);
            } else if (val instanceof Image) {
                dst.writeByte((byte) 5);
            } else if (val instanceof Boolean) {
                dst.writeByte((byte) 8);
            } else if (val instanceof Hashtable) {
                dst.writeByte((byte) 6);
                __write_block((Hashtable) val, dst);
            } else if (val instanceof byte[]) {
                // byte[] goes out as tag 9 with a 32-bit length rather than as a tag 7 array.
                dst.writeByte((byte) 9);
            } else {
                dst.writeByte((byte) 7);
                // a boolean[] is written as bytes 0/1 and read back as a byte[]
                if (val instanceof byte[] || val instanceof boolean[]) {
                    __write_type(new Byte((byte) 0), dst);
                }

                if (val instanceof short[]) {
                    __write_type(new Short((short) 0), dst);
                }

                if (val instanceof int[]) {
                    __write_type(new Integer(0), dst);
                }

                if (val instanceof String[]) {
                    // Only the tag matters in an element description, so the string's content
                    // isn't written.
                    __write_type("\n", dst);
                }

                if (val instanceof Hashtable[]) {
                    // Elements are described by the first table, or by an empty one when there are
                    // none. The reader applies this one description to every element, so each
                    // element table needs the same keys and value types as the first.
                    __write_type(((Hashtable[]) val).length > 0 ? ((Hashtable[]) val)[0] : new Hashtable(), dst);
                }
            }
        } catch (Exception ignored) {
        }

        return dst.getSize() - sz;
    }

    // Writes the values of all entries in the order of the type description.
    private static int __write_values(Hashtable src, ByteWriter dst) {
        int sz = dst.getSize();

        try {
            Enumeration e = src.keys();

            while (e.hasMoreElements()) {
                Byte key;
                Object val;
                // Null values write nothing, matching their tag 0.
                if ((val = src.get(key = (Byte) e.nextElement())) != null) {
                    int start;
                    if (val instanceof Byte) {
                        dst.writeByte(((Byte) val).byteValue());
                    } else if (val instanceof Short) {
                        dst.writeShort(((Short) val).shortValue());
                    } else if (val instanceof Integer) {
                        dst.writeInt(((Integer) val).intValue());
                    } else if (val instanceof Boolean) {
                        dst.writeByte((byte) (((Boolean) val).booleanValue() ? 1 : 0));
                    } else if (val instanceof String) {
                        // The length is patched after encoding, once the byte count is known; the
                        // cast keeps 16 bits.
                        start = dst.getSize();
                        dst.writeZeroShort();
                        byte[] encoded = PackReader.encodeUTF((String) val);
                        dst.writeBytes(encoded);
                        dst.writeShortAt(start, (short) encoded.length);
                    } else if (!(val instanceof Image)) {
                        int arrLen;
                        if (val instanceof Hashtable) {
                            // Nested tables write only values; their description already sits in
                            // the parent block.
                            __write_values((Hashtable) val, dst);
                        } else if (val instanceof byte[]) {
                            dst.writeInt(((byte[]) val).length);
                            dst.writeBytes((byte[]) val);
                        } else {
                            int i;
                            if (val instanceof short[]) {
                                arrLen = ((short[]) val).length;
                                // Counts are cast to short, matching the 16-bit count the reader
                                // reads.
                                dst.writeShort((short) arrLen);

                                for (i = 0; i < arrLen; ++i) {
                                    dst.writeShort(((short[]) val)[i]);
                                }
                            } else if (val instanceof int[]) {
                                arrLen = ((int[]) val).length;
                                dst.writeShort((short) arrLen);

                                for (i = 0; i < arrLen; ++i) {
                                    dst.writeInt(((int[]) val)[i]);
                                }
                            } else if (val instanceof boolean[]) {
                                arrLen = ((boolean[]) val).length;
                                dst.writeShort((short) arrLen);

                                for (i = 0; i < arrLen; ++i) {
                                    dst.writeByte((byte) (((boolean[]) val)[i] ? 1 : 0));
                                }
                            } else if (val instanceof String[]) {
                                arrLen = ((String[]) val).length;
                                dst.writeShort((short) arrLen);

                                byte[] bytes;
                                for (i = 0; i < arrLen; ++i) {
                                    bytes = PackReader.encodeUTF(((String[]) val)[i]);
                                    // Each string element carries its own 16-bit length, like a
                                    // single string value.
                                    dst.writeShort((short) bytes.length);
                                    dst.writeBytes(bytes);
                                }
                            } else if (!(val instanceof Image[]) && val instanceof Hashtable[]) {
                                arrLen = ((Hashtable[]) val).length;
                                dst.writeShort((short) arrLen);

                                for (i = 0; i < arrLen; ++i) {
                                    __write_values(((Hashtable[]) val)[i], dst);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return dst.getSize() - sz;
    }

    public static int encode(Hashtable table, ByteWriter dst) {
        // Returns the total bytes appended; decode at the starting offset reverses it. For
        // example, key 3 holding int[]{7,9} gives block len, 3, 7, 3 with len 5, then count 2 and
        // two 4-byte ints, 15 bytes in all.
        int sz = dst.getSize();
        __write_block(table, dst);
        __write_values(table, dst);
        return dst.getSize() - sz;
    }

    public static Object getObject(Hashtable table, int k) {
        // Keys are narrowed to byte, so k and k+256 share a slot, e.g. 300 reads key 44.
        return table.get(new Byte((byte) k));
    }

    public static byte getByte(Hashtable table, int k) {
        // Unboxing getters throw NullPointerException when the key is absent; reference getters
        // such as getString return null instead.
        return ((Byte) table.get(new Byte((byte) k))).byteValue();
    }

    public static short getShort(Hashtable table, int k) {
        return ((Short) table.get(new Byte((byte) k))).shortValue();
    }

    public static int getInt(Hashtable table, int k) {
        table.get(new Byte((byte) k));
        return ((Integer) table.get(new Byte((byte) k))).intValue();
    }

    public static String getString(Hashtable table, int k) {
        return (String) table.get(new Byte((byte) k));
    }

    public static byte[] getBytes(Hashtable table, int k) {
        return (byte[]) table.get(new Byte((byte) k));
    }

    public static Hashtable getTable(Hashtable table, int k) {
        return (Hashtable) table.get(new Byte((byte) k));
    }

    public static Hashtable[] getTables(Hashtable table, int k) {
        // A byte[] under the key yields an empty array; other values are cast as they are.
        return table.get(new Byte((byte) k)) instanceof byte[] ? new Hashtable[0] : (Hashtable[]) table.get(new Byte((byte) k));
    }

    public static String[] getStrings(Hashtable table, int k) {
        return (String[]) table.get(new Byte((byte) k));
    }

    public static boolean getBoolean(Hashtable table, int k) {
        return ((Boolean) table.get(new Byte((byte) k))).booleanValue();
    }

    public static void putObject(Hashtable table, int k, Object v) {
        table.put(new Byte((byte) k), v);
    }

    public static void putByte(Hashtable table, int k, int v) {
        // v is narrowed to a byte, so 200 is stored and read back as -56.
        table.put(new Byte((byte) k), new Byte((byte) v));
    }

    public static void putBoolean(Hashtable table, int k, boolean v) {
        table.put(new Byte((byte) k), new Boolean(v));
    }

    public static void putInt(Hashtable table, int k, int v) {
        table.put(new Byte((byte) k), new Integer(v));
    }

    public static void putString(Hashtable table, int k, String v) {
        table.put(new Byte((byte) k), v);
    }

    public static void putBytes(Hashtable table, int k, byte[] v) {
        table.put(new Byte((byte) k), v);
    }

    public static void putTable(Hashtable table, int k, Hashtable v) {
        table.put(new Byte((byte) k), v);
    }
}
