package jobs;

import static harness.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MidletRunner;
import unnamed.ItemList;

/** Job 20: messages 12 and 14 build the news tab and its form; a server form (190) and the server's dialogs show and take their keys. */
@RunWith(MidletRunner.class)
public class NewsTest {
    static Object item(ItemList form, int i) throws Exception {
        // items is declared on ItemList itself, so it is looked up there and not on the form's
        // class.
        Field items = ItemList.class.getDeclaredField("items");
        items.setAccessible(true);
        return ((Vector) items.get(form)).elementAt(i);
    }

    @Test
    public void newsTabsServerFormAndDialogs() throws Exception {
        login("newsreader", "pw");
        menu(6); // News: tab 1 of strip 6, after Feedback
        waitUntil("the news section's state", new Condition() {
            public boolean holds() {
                return state() >= 1000;
            }
        });
        ItemList form = canvas().sections.find(1, 100).target; // section 100 from message 12, its form from 14
        // The news form is the first item of the current state.
        assertSame(form, canvas().stateMachine.getCurrent().getItems().elementAt(0));
        assertEquals(4, form.getItemCount());
        assertEquals("This is the stand-in game server.", ((unnamed.Item) item(form, 0)).label);
        // Message 12 was read without an error in the log.
        assertNull(findLog("COULD NOT READ MESSAGE 12"));

        // Each dialog is closed before the next inject, so they never stack.
        answer(250, table(0, new Byte((byte) 0), 1, "A notice"), "A notice", SOFT_RIGHT); // OK: 200
        answer(75, table(0, "To the shop?"), "To the shop?", SOFT_LEFT); // Cancel: 200
        answer(255, table(1, "Sure?"), "Sure?", SOFT_RIGHT); // OK: 41, which the code does not explain
        answer(130, table(0, "Update?", 1, "http://example.org/new.jad"), "Update?", SOFT_LEFT); // No: 200
        // message 190: a server form (a label) shows over the screen
        inject(190, table(0, new Byte((byte) 1), 1, "Poll", 2, table(0, new Hashtable[] {table(0, new Byte((byte) 0), 1, "Rate us!")})));
        waitUntil("the server form", new Condition() {
            public boolean holds() {
                // The server form shows as a dialog with the empty text. That tells it apart from
                // no dialog at all (null).
                return "".equals(dialog());
            }
        });
        // 131's Yes (61) opens its link: the client leaves for the browser and closes its connection
        inject(131, table(0, "Must update", 1, "http://example.org/must.jad"));
        waitDialog("Must update");
        press(SOFT_RIGHT);
        // The disconnect in the log shows the connection was closed.
        waitLog("newsreader(1001) disconnected");
    }

    /** Injects a dialog message, waits for its text, presses the key and sees the dialog close. */
    static void answer(int id, Hashtable fields, String text, int key) {
        inject(id, fields);
        waitDialog(text);
        press(key);
        waitUntil("dialog " + id + " closed", new Condition() {
            public boolean holds() {
                // isBusy is false only when no dialog is shown or queued.
                return !canvas().dialogs.isBusy();
            }
        });
    }
}
