package jobs;

import static harness.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MidletRunner;
import unnamed.ListView;
import unnamed.TextItemBase;

/**
 * Job 22: a profile's packs ("challenges", message 112 on request 6) fill the lists of states 38 and 40, and 119 (injected)
 * updates one; trade offers (115, injected; the stand-in's "mod" users, moderators, have the Offers tab) are accepted from
 * their dialog (request 161) or refused from the offer's menu (160), and the stand-in's 118 takes each away.
 */
@RunWith(MidletRunner.class)
public class TradeTest {
    ListView list(int id) {
        return canvas().lists.getList(id);
    }

    /**
     * Field 3 is this player's id, read from the current room when the offer is built. Fields 2
     * and 4 are the names the dialog shows ("from seller", "for mod_trader").
     */
    Hashtable offer(int id, String text) {
        int me = canvas().currentRoom.owner;
        return table(0, id, 1, 2001, 2, "seller", 3, me, 4, "mod_trader", 5, "Sword", 6, text, 7, 0, 8, 50, 9, 0, 10, 0);
    }

    @Test
    public void packsAndOffers() throws Exception {
        login("mod_trader", "pw");
        menu(2); // Profile (41), Top up selected: the tab strip of states 38-40
        waitUntil("Top up", new Condition() {
            public boolean holds() {
                return state() == 41 && canvas().forms.getForm(3).selectedIndex == 9;
            }
        });
        press(FIRE);
        tab(LEFT, 40);
        // Waits until list 12 holds one entry before leaving the tab.
        waitCount(12, 1); // the subscription (kind 2)
        tab(LEFT, 38);
        assertEquals(1, list(10).count()); // the pack (kind 1)
        // Field 3 is again the own id, so the update is for this player's pack 1.
        inject(119, table(1, 1, 2, "Smileys are yours", 3, canvas().currentRoom.owner, 4, 1, 5, "", 6, new Byte((byte) 0)));
        waitDialog("Smileys are yours");
        // "enabled" is private to TextItemBase, so it is read through reflection.
        Field enabled = TextItemBase.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        assertTrue(enabled.getBoolean(list(10).findById(1)));
        press(SOFT_RIGHT);
        press(SOFT_LEFT); // Back (42) to the profile
        waitState(41);
        tab(RIGHT, 42);
        press(SOFT_LEFT); // Back (128) to the main menu
        menu(0); // Chat

        inject(115, offer(7, "A fine sword"));
        waitDialog("Offer for mod_trader from seller with the message: A fine sword");
        press(SOFT_RIGHT); // Accept (161)
        waitLog("<- 161 {1:7}");
        waitDialog("Offer 7 accepted.");
        press(SOFT_RIGHT);
        inject(115, offer(8, "A blunt sword"));
        waitDialog("Offer for mod_trader from seller with the message: A blunt sword");
        press(SOFT_LEFT); // Close (200)
        // At most four presses, stopping once the state reaches 1000, so the loop ends even if the
        // tab never comes.
        for (int i = 0; i < 4 && state() < 1000; i++) {
            press(RIGHT); // the Offers tab
        }
        // The list is taken once and is final so the Condition below can watch its count.
        final ListView offers = (ListView) canvas().stateMachine.getCurrent().getItems().elementAt(0);
        assertEquals(1, offers.count()); // offer 7 went with the stand-in's 118
        press(SOFT_RIGHT); // the offer's menu: Accept, Decline
        press(DOWN);
        press(FIRE); // Decline (160)
        waitLog("<- 160 {1:8}");
        waitUntil("offer 8 gone", new Condition() {
            public boolean holds() {
                return offers.count() == 0;
            }
        });
    }
}
