/*
 * Tests the wire codec without the MIDlet runner. roundTrip encodes a table into a ByteWriter and
 * decodes the bytes again. The tests check that each value type, an empty list, a flag array and
 * images come back readable, and that decoding can start after leading bytes. A last test covers
 * PackReader's xor of a frame.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The wire codec every job rests on: TableCodec's tables and PackReader's xor of a frame. */
public class TableCodecTest
{
    private static Hashtable roundTrip(Hashtable table)
    {
        ByteWriter out = new ByteWriter();
        TableCodec.encode(table, out);
        // Decoding starts at offset 0 of the bytes toByteArray(true) returns, as in the client.
        return TableCodec.decode(out.toByteArray(true), 0);
    }

    @Test
    public void everyValueTypeSurvivesEncodeAndDecode()
    {
        Hashtable player = new Hashtable();
        TableCodec.putInt(player, 0, 7);
        TableCodec.putString(player, 1, "bob");
        Hashtable other = new Hashtable();
        TableCodec.putInt(other, 0, 8);
        TableCodec.putString(other, 1, "eve");

        Hashtable t = new Hashtable();
        TableCodec.putByte(t, 0, -3);
        // 300 lies outside the byte range, so it comes back through getShort only if its width
        // survives.
        TableCodec.putObject(t, 1, new Short((short) 300));
        TableCodec.putInt(t, 2, 123456789);
        // Cyrillic and Latin in one string check that multibyte characters survive.
        TableCodec.putString(t, 3, "Привет, hi");
        TableCodec.putBoolean(t, 4, true);
        TableCodec.putBytes(t, 5, new byte[] {1, 0, -1});
        TableCodec.putTable(t, 6, player);
        // An array of tables put with putObject reads back with getTables, keeping its order:
        // players[1] is "eve".
        TableCodec.putObject(t, 7, new Hashtable[] {player, other});

        Hashtable back = roundTrip(t);
        assertEquals(-3, TableCodec.getByte(back, 0));
        assertEquals(300, TableCodec.getShort(back, 1));
        assertEquals(123456789, TableCodec.getInt(back, 2));
        assertEquals("Привет, hi", TableCodec.getString(back, 3));
        assertTrue(TableCodec.getBoolean(back, 4));
        assertArrayEquals(new byte[] {1, 0, -1}, TableCodec.getBytes(back, 5));
        assertEquals("bob", TableCodec.getString(TableCodec.getTable(back, 6), 1));
        Hashtable[] players = TableCodec.getTables(back, 7);
        assertEquals(2, players.length);
        assertEquals(8, TableCodec.getInt(players[1], 0));
        assertEquals("eve", TableCodec.getString(players[1], 1));
    }

    @Test
    public void anEmptyListAFlagArrayOrAnImageLeavesTheOtherValuesReadable()
    {
        // Each value sits in its own table at key 5, beside an int and a string that must still
        // decode, whatever the value at key 5 is.
        Object[] values = {new Hashtable[0], new boolean[] {true, false}, new Image(), new Image[] {new Image()}};
        for (int i = 0; i < values.length; i++)
        {
            Hashtable t = new Hashtable();
            TableCodec.putObject(t, 5, values[i]);
            TableCodec.putInt(t, 0, 42);
            TableCodec.putString(t, 1, "bob");
            Hashtable back = roundTrip(t);
            assertEquals(42, TableCodec.getInt(back, 0));
            assertEquals("bob", TableCodec.getString(back, 1));
            if (i == 0)
                assertEquals(0, TableCodec.getTables(back, 5).length);
            if (i == 1)
                assertArrayEquals(new byte[] {1, 0}, TableCodec.getBytes(back, 5));
        }
    }

    @Test
    public void decodesATableStoredAfterOtherBytes()
    {
        Hashtable t = new Hashtable();
        TableCodec.putInt(t, 0, 42);
        TableCodec.putString(t, 1, "bob");
        ByteWriter out = new ByteWriter();
        out.writeBytes(new byte[] {9, 9, 9});
        TableCodec.encode(t, out);
        // Three bytes precede the table, so decode starts at offset 3 to skip them.
        Hashtable back = TableCodec.decode(out.toByteArray(true), 3);
        assertEquals(42, TableCodec.getInt(back, 0));
        assertEquals("bob", TableCodec.getString(back, 1));
    }

    @Test
    public void xorRestartsTheKeyOnEachCallAndUndoesItself()
    {
        byte[] key = {1, 2, 4, 8, 16};
        byte[] frame = {0, 0, 0, 0, 0, 0, 0};
        // Six bytes with a five-byte key: bytes 0 to 4 take 1, 2, 4, 8 and 16, byte 5 wraps to key
        // byte 0 (1), and byte 6 lies outside the count and stays 0.
        PackReader.xorBytes(frame, 0, 6, key);
        assertArrayEquals(new byte[] {1, 2, 4, 8, 16, 1, 0}, frame);
        // The second call starts again at key byte 0, so the same xor restores all zeros.
        PackReader.xorBytes(frame, 0, 6, key);
        assertArrayEquals(new byte[7], frame);
    }
}
