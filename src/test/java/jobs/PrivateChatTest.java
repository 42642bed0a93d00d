package jobs;

import static harness.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MidletRunner;
import harness.RawClient;
import unnamed.ListView;
import unnamed.PrivateChatView;

/** Job 6: Private message (24) from a user's menu sends 102 and opens a tab; an incoming private 109 offers it; Reply writes there. */
@RunWith(MidletRunner.class)
public class PrivateChatTest {
    @Test
    public void privateDialogue() throws Exception {
        login("fox", "den");
        waitState(5);
        RawClient hen = new RawClient();
        hen.login("hen", "egg");
        press(FIRE); // Chat
        waitState(32);
        press(RIGHT); // Users
        waitState(33);
        // Two users: fox and hen.
        waitCount(1, 2); // hen in the room
        press(DOWN); // hen
        press(FIRE); // her menu
        press(DOWN);
        press(FIRE); // Private message (24)
        type("psst");
        // 1002 is hen's id, and 1001 below is fox's.
        waitLog("<- 102 {0:1002, 1:\"psst\"}");
        waitUntil("a tab for hen", new Condition() {
            public boolean holds() {
                return canvas().tabStrips.getTabStrip(2).containsLabel("hen");
            }
        });
        hen.send(102, table(0, 1001, 1, "hi fox"));
        waitUntil("the popup of hen's line", new Condition() {
            public boolean holds() {
                return canvas().dialogs.isBusy();
            }
        });
        pause(900);
        press(SOFT_RIGHT); // Reply (104): the private tab
        waitUntil("hen's tab", new Condition() {
            public boolean holds() {
                // Private tabs have state ids from 1000 up, and the one shown must be the selected
                // tab.
                return state() >= 1000 && state() == canvas().tabStrips.getTabStrip(2).getSelectedId();
            }
        });
        final ListView tab = (ListView) canvas().stateMachine.getCurrent().getItems().elementAt(0);
        assertTrue(tab instanceof PrivateChatView);
        // One line sent, one received.
        assertEquals(2, tab.count()); // psst, hi fox
        press(FIRE); // Write (24) to hen
        type("bye");
        waitLog("<- 102 {0:1002, 1:\"bye\"}");
        waitUntil("3 lines", new Condition() {
            public boolean holds() {
                return tab.count() == 3;
            }
        });
        press(SOFT_RIGHT); // the line's menu (22)
        // Up from the first entry wraps to the last one.
        press(UP); // its last entry: Close chat (125)
        press(FIRE);
        waitState(32);
        // Closing the chat removes hen's tab from the strip.
        assertFalse(canvas().tabStrips.getTabStrip(2).containsLabel("hen"));
    }
}
