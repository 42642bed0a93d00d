package jobs;

import static harness.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MidletRunner;
import harness.RawClient;
import unnamed.ListView;

/**
 * Job 18: the profile tabs Rating (42), Awards (51) and Gifts (52) fill from message 7; the rating stars from the league
 * table of message 3; the gift catalog (list 15, shown by state 29) from message 353.
 */
@RunWith(MidletRunner.class)
public class RatingsTest {
    ListView list(int id) {
        return canvas().lists.getList(id);
    }

    @Test
    public void ratingsAwardsGiftsAndCatalog() throws Exception {
        login("fan", "pw");
        // maxCount is static, hence getInt(null). It is set from message 3 once the login is done.
        Field stars = Class.forName("Main.StarRating").getDeclaredField("maxCount");
        stars.setAccessible(true);
        waitState(5);
        assertEquals(3, stars.getInt(null)); // the league table's largest row: 3 stars
        RawClient idol = new RawClient();
        idol.login("idol", "pw");
        // Key 1 is fan's id. The reply 34 is awaited before the profile opens, so the Gifts tab
        // holds the cake.
        idol.send(356, table(1, 1001, 2, 2, 3, "for you")); // a cake for fan
        idol.await(34);
        menu(2); // Profile
        waitState(41);
        tab(RIGHT, 42);
        // List 7 is counted with seven entries, one per game type.
        waitCount(7, 7); // a rating for each of the seven game types
        tab(RIGHT, 51);
        assertEquals(1, list(9).count()); // the stand-in's Newcomer award
        press(FIRE); // its action text is empty: no dialog, and none left in the way of later ones
        inject(4, table(0, (byte) 0, 1, "Server notice")); // a server dialog, not modal: shown below any other
        waitDialog("Server notice");
        press(FIRE);
        tab(RIGHT, 52);
        assertEquals(2, list(16).count()); // the stand-in's welcome rose and idol's cake
        press(DOWN);
        press(FIRE);
        waitDialog("A birthday cake\n\nfor you");
        press(SOFT_RIGHT); // Thank (205): the catalog for a gift back to idol
        waitState(29);
        waitLog("fan(", "<- 352 {}");
        // The catalog comes from 353 with two gifts. FIRE then opens the first, the rose.
        waitCount(15, 2); // the catalog from 353: a rose and a cake
        press(FIRE);
        waitDialog("A red rose");
        press(SOFT_RIGHT); // Give a gift (204)
        type("thank you");
        waitLog("fan(", "<- 356 {1:1002, 2:1, 3:\"thank you\"}");
        waitState(52);
        waitDialog("Your Rose was given to idol.");
        // price falls by the rose's 10 coins once the gift is given.
        assertEquals(90, canvas().currentRoom.price); // 9: the rose's 10 coins paid
    }
}
