package jobs;

import static harness.Phone.*;
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import Main.GameCanvas;
import Main.Resources;
import harness.MidletRunner;

/** Job 3: a wrong login shows the server's message; login fills the lists; a dropped socket or 183 shows the disconnect dialog. */
@RunWith(MidletRunner.class)
public class LoginTest {
    @Test
    public void logInReconnectAndQuit() throws Exception {
        login("walrus", ""); // the stand-in answers 10 to an empty password
        waitLog("<- 2 ", "1:\"walrus\"");
        waitDialog("Login failed: the password is empty.");
        press(SOFT_RIGHT);
        press(UP);
        press(UP);
        press(FIRE);
        type("tusk");
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitState(5);
        // Seven types, as many as the game list shows.
        assertTrue(canvas().lists.getList(0).count() >= 7); // game types
        assertTrue(canvas().forms.getForm(10).getItemCount() > 0); // tariffs
        assertTrue(canvas().lists.getList(18).count() > 0); // statuses

        // a dropped socket: the stand-in closes the connection on a frame it refuses
        Field connection = GameCanvas.class.getDeclaredField("connection");
        connection.setAccessible(true);
        Object client = connection.get(canvas());
        // Write straight to the socket's stream, past the client's own encoding.
        Field output = client.getClass().getDeclaredField("output");
        output.setAccessible(true);
        ((OutputStream) output.get(client)).write(new byte[] {0, 0, -1, -1, -1, -1, 0, 0, 0, 0, 0}); // length -1
        waitDialog(Resources.texts[114]);
        press(SOFT_RIGHT); // Log in: reconnect (13)
        waitLog("#3 <- 2 ", "1:\"walrus\"", "2:\"tusk\""); // #1 the wrong login, #2 the right one
        waitUntil("the main menu again", new Condition() {
            public boolean holds() {
                // All three conditions are needed: state 5 alone can come while the dialog is
                // still open or before the lists are refilled.
                return state() == 5 && dialog() == null && canvas().lists.getList(0).count() >= 7;
            }
        });

        inject(183, new Hashtable()); // the stand-in never sends 183
        waitDialog(Resources.texts[114]);
        // Take the MIDlet before Exit, so that its destruction shows as a change.
        final Object midlet = MIDletBridge.getCurrentMIDlet();
        press(SOFT_LEFT); // Exit: quit (12)
        waitUntil("the MIDlet destroyed", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
    }
}
