package jobs;

import static harness.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import Main.Item;
import Main.Resources;
import harness.MidletRunner;
import harness.RawClient;
import unnamed.ListView;
import unnamed.Menu;

/**
 * Job 25: a "mod" user (level 3 from the stand-in's 9) sees Warn, Mute, Kick, Ban in another user's menu; Kick sends
 * 112 with the user, whom the stand-in drops (183) while the moderator gets its 34. At level 1 the entries are gone.
 */
@RunWith(MidletRunner.class)
public class ModerationTest {
    /** On the Users tab: selects the user with this id, opens its menu and returns the entries it shows. */
    static List<?> menuOf(int id) {
        ListView users = canvas().lists.getList(1);
        // At most five presses. If the id is not reached, the menu of whoever is selected opens.
        for (int i = 0; i < 5 && ((Item) users.getSelected()).owner != id; i++) {
            press(DOWN);
        }
        // Keep the current menu, so that the wait can tell when a new one replaces it.
        final Menu before = Menu.getCurrent();
        press(FIRE);
        waitUntil("the menu", new Condition() {
            public boolean holds() {
                return Menu.getCurrent() != before;
            }
        });
        Menu menu = Menu.getCurrent();
        // labels can hold more entries than the menu shows, so only the first getItemCount() are
        // returned.
        return ((Vector) GameTable.field(menu, "labels")).subList(0, menu.getItemCount());
    }

    @Test
    public void kick() throws Exception {
        login("mod_kim", "pw");
        // pat and quin get 1002 and 1003, after the moderator's 1001.
        new RawClient().login("pat", "pw");
        RawClient quin = new RawClient();
        quin.login("quin", "pw");
        menu(0); // Chat
        tab(RIGHT, 33); // Users, after the Offers tab of a moderator
        waitCount(1, 3); // pat and quin in the room
        List<String> moderation = Arrays.asList(Resources.texts[30], Resources.texts[134], Resources.texts[52],
                Resources.texts[55]);
        List<?> entries = menuOf(1003);
        assertTrue(entries.containsAll(moderation));
        // selected is an Integer, and it equals the boxed index of Kick.
        while (!GameTable.field(Menu.getCurrent(), "selected").equals(entries.indexOf(Resources.texts[52]))) {
            press(DOWN);
        }
        press(FIRE); // Kick (112)
        waitLog("<- 112 {1:1003, 2:\"quin\"}");
        quin.await(183);
        waitLog("quin(1003) disconnected");
        waitDialog("quin was kicked out.");
        press(FIRE);
        // Field 2 brings level 1, so the moderation entries must disappear from the menu.
        inject(9, table(0, 100, 1, false, 2, 1)); // the level of an ordinary user
        assertTrue(Collections.disjoint(menuOf(1002), moderation));
    }
}
