/*
 * Exercises the client's decoding and reporting paths under MidletRunner. Some tests build a table
 * with TableCodec and decode it again, or capture the frame SocketClient writes. Others call
 * GameCanvas's private handleMessage through reflection, or inject server messages and read the
 * canvas's picture list. The tests that touch the canvas first wait for state 1 so that the MIDlet
 * is running.
 */
package rules;

import static harness.Phone.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;

import Main.GameCanvas;
import Main.PictureEntry;
import Main.SocketClient;
import harness.MidletRunner;
import unnamed.ByteWriter;
import unnamed.ListView;
import unnamed.PackReader;
import unnamed.TableCodec;

/** What the client does with lists and fields it cannot take as they come: empty lists, wrong types (request 196), and a picture (173) it does not list yet. */
@RunWith(MidletRunner.class)
public class MessageDecodeTest {
    @Test
    public void anEmptyListSentAsNoBytesDecodesToAnEmptyArray() {
        Hashtable t = new Hashtable();
        TableCodec.putBytes(t, 0, new byte[0]); // how a server sends a list with no tables
        TableCodec.putString(t, 1, "after");
        ByteWriter out = new ByteWriter();
        TableCodec.encode(t, out);
        Hashtable back = TableCodec.decode(out.toByteArray(true), 0);
        // getTables reads the zero-length byte entry as a list of no tables rather than failing,
        // and field 1 still decodes, so the empty entry used no bytes beyond its own.
        assertEquals(0, TableCodec.getTables(back, 0).length);
        assertEquals("after", TableCodec.getString(back, 1));
    }

    @Test
    public void aRequestFrameCarriesThePayloadSizeAsTheClientReadsIt() throws Exception {
        SocketClient client = new SocketClient(null);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // output is private, so reflection swaps in a ByteArrayOutputStream that collects what
        // send writes, without any socket.
        Field output = SocketClient.class.getDeclaredField("output");
        output.setAccessible(true);
        output.set(client, sent);
        client.send(101, table(0, "hi"));
        byte[] frame = sent.toByteArray();
        // Bytes 6 to 10 of the frame are the key, and xoring the first 6 bytes with it restores
        // the id (short at 0) and the payload size (int at 2). Byte 5 wraps back to key byte 0.
        PackReader.xorBytes(frame, 0, 6, Arrays.copyOfRange(frame, 6, 11));
        assertEquals(101, PackReader.readShort(frame, 0));
        assertEquals(frame.length - 11, PackReader.readInt(frame, 2)); // the payload, without the 11-byte header
    }

    @Test
    public void aFieldOfTheWrongTypeIsReportedToTheServerWithRequest196() throws Exception {
        waitState(1);
        canvas().connect(181, ""); // opens the connection; the stand-in leaves 181 unanswered
        Hashtable room = new Hashtable();
        TableCodec.putString(room, 1, "not an int"); // message 3 reads field 1 as the owner's int id
        // handleMessage is private; calling it directly lets the test hand message 3 a table whose
        // field 1 is a String, so the int cast throws.
        Method handle = GameCanvas.class.getDeclaredMethod("handleMessage", int.class, Hashtable.class, byte[].class);
        handle.setAccessible(true);
        handle.invoke(canvas(), 3, room, new byte[] {3, 1, 4});
        // The client reports the failure with request 196, and the server log shows the exception
        // and the raw payload {3, 1, 4} as hex 030104.
        waitLog("CLIENT COULD NOT READ MESSAGE 3: java.lang.ClassCastException", "payload 030104");
    }

    @Test
    public void aPictureUpdateAddsAPictureNotListedAndUpdatesItByItsId() throws Exception {
        waitState(1);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 3 by 2 PNG from ImageIO gives image bytes that decode, and key 2 carries their
        // length.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = png.toByteArray();
        inject(173, table(0, 5, 1, "sunset", 2, bytes.length, 3, (byte) 0, 4, bytes, 5, (byte) 1));
        // Same id 5 (key 0) as the first update, so this one renames the entry to "dawn" and its
        // key 5 of 0 turns it off, rather than adding a second entry.
        inject(173, table(0, 5, 1, "dawn", 2, bytes.length, 3, (byte) 0, 4, bytes, 5, (byte) 0));
        ListView pictures = canvas().lists.getList(14);
        assertEquals(1, pictures.count());
        assertEquals("dawn", ((PictureEntry) pictures.getItem(0)).name);
        assertFalse(((PictureEntry) pictures.getItem(0)).enabled);
    }
}
