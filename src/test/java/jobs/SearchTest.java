package jobs;

import static harness.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import Main.Item;
import harness.MidletRunner;
import harness.RawClient;

/** Job 9: Search (state 11) sends request 95 with the typed name; 29 fills the results (state 23) and their count. */
@RunWith(MidletRunner.class)
public class SearchTest {
    @Test
    public void searchPlayers() throws Exception {
        login("lynx", "paw");
        waitState(5);
        new RawClient().login("lion", "mane");
        new RawClient().login("lioness", "mane");
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(FIRE); // Search (3)
        waitState(11);
        press(FIRE); // the name field 153
        type("lio");
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(FIRE); // Search (138)
        waitLog("<- 95 {0:\"lio\"");
        waitState(23);
        waitUntil("2 players found", new Condition() {
            public boolean holds() {
                return canvas().dataTables.getList(6).count() == 2;
            }
        });
        assertEquals("lion", ((Item) canvas().dataTables.getList(6).getItem(0)).name);
        Field text = canvas().stateMachine.getCurrent().getItems().elementAt(1).getClass().getDeclaredField("text");
        text.setAccessible(true);
        assertEquals("Users found: 2.", text.get(canvas().stateMachine.getCurrent().getItems().elementAt(1)));
    }
}
