package harness;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.ByteWriter;
import unnamed.PackReader;
import unnamed.TableCodec;

/**
 * A second client for a test (e.g. the opponent in a game), speaking the frame format of Main/SocketClient through
 * the project's TableCodec and PackReader: u16 id, u32 length (of the payload), 5-byte xor key, payload. A reader
 * thread keeps every message; await(id) takes the first one of that id.
 */
public final class RawClient implements Runnable {
    private Socket socket;
    private OutputStream out;
    /** messages received and not yet taken: {Integer id, Hashtable fields} */
    private final Vector inbox = new Vector();

    public void connect(String host, int port) throws IOException {
        socket = new Socket(host, port);
        out = socket.getOutputStream();
        Thread reader = new Thread(this, "RawClient");
        reader.setDaemon(true);
        reader.start();
    }

    /** Connects to the stand-in on 127.0.0.1:22113 and logs in (request 2); returns message 3. */
    public Hashtable login(String login, String password) throws IOException {
        connect("127.0.0.1", 22113);
        Hashtable r = new Hashtable();
        TableCodec.putString(r, 1, login);
        TableCodec.putString(r, 2, password);
        send(2, r);
        return await(3);
    }

    /**
     * Synchronized so that frames sent from two threads never interleave.
     */
    public synchronized void send(int id, Hashtable fields) throws IOException {
        ByteWriter w = new ByteWriter();
        // Room for the 11-byte header (2 id, 4 length, 5 key), filled in after encoding.
        for (int i = 0; i < 11; i++) {
            w.writeZeroByte();
        }
        TableCodec.encode(fields, w);
        byte[] frame = w.toByteArray(true);
        PackReader.writeShort(frame, 0, id);
        // The length counts only the payload.
        PackReader.writeInt(frame, 2, frame.length - 11);
        byte[] key = {17, 34, 51, 68, 85};
        // The key bytes themselves stay plain; id, length and payload are xored with them, and
        // run() undoes the same steps.
        System.arraycopy(key, 0, frame, 6, 5);
        PackReader.xorBytes(frame, 0, 6, key);
        PackReader.xorBytes(frame, 11, frame.length - 11, key);
        out.write(frame);
        out.flush();
    }

    /** The first message with this id not taken yet, waiting up to 10 s; other messages stay in the inbox. */
    public Hashtable await(int id) {
        long end = System.currentTimeMillis() + 10000;
        synchronized (inbox) {
            while (true) {
                // Scanned oldest first, so messages of one id are taken in arrival order.
                for (int i = 0; i < inbox.size(); i++) {
                    Object[] m = (Object[]) inbox.elementAt(i);
                    if (((Integer) m[0]).intValue() == id) {
                        inbox.removeElementAt(i);
                        return (Hashtable) m[1];
                    }
                }
                // The deadline is fixed at the call, so waits across wake-ups total at most 10 s.
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("RawClient: no message " + id + " within 10 s");
                }
                try {
                    inbox.wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public void close() throws IOException {
        socket.close();
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[11];
            while (true) {
                in.readFully(head);
                byte[] key = new byte[5];
                System.arraycopy(head, 6, key, 0, 5);
                PackReader.xorBytes(head, 0, 6, key);
                byte[] payload = new byte[PackReader.readInt(head, 2)];
                in.readFully(payload);
                PackReader.xorBytes(payload, 0, payload.length, key);
                // An empty payload gives an empty table without decoding.
                Hashtable fields = payload.length == 0 ? new Hashtable() : TableCodec.decode(payload, 0);
                synchronized (inbox) {
                    // Masked so the id is kept in 0..65535.
                    inbox.addElement(new Object[] {new Integer(PackReader.readShort(head, 0) & 0xffff), fields});
                    inbox.notifyAll();
                }
            }
        } catch (IOException e) {
            // closed
        }
    }
}
