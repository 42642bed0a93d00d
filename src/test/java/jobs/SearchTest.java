package jobs;

import static harness.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import Main.Item;
import harness.MidletRunner;
import harness.RawClient;

/**
 * Job 9: Search (state 11) sends request 95 with the typed name; 29 fills the results (state 23) and their count.
 * Opened from the lobby (Invite a friend, 36), the search carries the chosen game and a player found is invited (27).
 */
@RunWith(MidletRunner.class)
public class SearchTest {
    @Test
    public void searchPlayers() throws Exception {
        login("lynx", "paw");
        waitState(5);
        RawClient lion = new RawClient();
        lion.login("lion", "mane");
        // lioness also matches "lio", which gives the two results.
        new RawClient().login("lioness", "mane");
        press(DOWN);
        press(FIRE); // Play
        waitState(21);
        press(FIRE); // Xox
        waitState(57);
        choose(6, 16); // Invite a friend (36)
        waitState(11);
        press(FIRE); // the name field 153
        type("lio");
        // Four DOWNs take the highlight from the name field to Search.
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(FIRE); // Search (138)
        // Key 6 carries the game chosen in the lobby.
        waitLog("<- 95 {0:\"lio\"", "6:1b");
        waitState(23);
        waitCount(6, 2); // 2 players found
        assertEquals("lion", ((Item) canvas().lists.getList(6).getItem(0)).name);
        // Item 1 of the current state holds the count text in a private field.
        Field text = canvas().stateMachine.getCurrent().getItems().elementAt(1).getClass().getDeclaredField("text");
        text.setAccessible(true);
        assertEquals("Users found: 2.", text.get(canvas().stateMachine.getCurrent().getItems().elementAt(1)));
        press(FIRE); // lion's menu
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE); // Invite to game (27)
        // 1002 is lion's id: lynx took 1001, and lion logged in next.
        waitLog("<- 56 {0:1002, 1:true, 3:1b");
        // The invitation 58 names the inviter in key 1.
        assertEquals("lynx", lion.await(58).get(new Byte((byte) 1)));
    }
}
