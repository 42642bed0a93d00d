/*
 * Tests the Friends screen end to end. The phone's user logs in through the UI, and two RawClients
 * log in on their own sockets. Each client sends a friend request, which the phone shows as a
 * dialog. On the requests tab the first request is accepted and the second declined, and on the
 * friends tab the accepted friend is removed. Each step is checked by the request it logs and the
 * dialog it brings.
 */
package jobs;

import static harness.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MidletRunner;
import harness.RawClient;

/** Job 7: Friends (34) sends 100; requests (166) are accepted (170) or declined (172); a friend is removed (58). */
@RunWith(MidletRunner.class)
public class FriendsTest {
    /**
     * Sends request 116 naming user 1001, bear's id in the expected log. The FIRE press closes the
     * dialog before the next request comes.
     */
    static void ask(RawClient who, String name) throws Exception {
        who.send(116, table(0, 1001)); // to bear
        waitDialog(name + " wants to be your friend.");
        press(FIRE);
    }

    @Test
    public void requestsAndFriends() throws Exception {
        login("bear", "honey");
        waitState(5);
        RawClient wolf = new RawClient();
        wolf.login("wolf", "moon");
        RawClient deer = new RawClient();
        deer.login("deer", "grass");
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE); // Friends
        waitState(34);
        waitLog("#1 bear(1001) <- 100 {}");
        ask(wolf, "wolf");
        ask(deer, "deer");
        press(RIGHT); // the requests tab
        waitState(35);
        waitCount(3, 2);
        press(DOWN);
        press(FIRE);
        press(FIRE); // wolf: Add friend (170), the popup of form 14
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE); // Add (171)
        // In the expected logs, wolf is 1002 and deer 1003, following bear's 1001 in login order.
        waitLog("<- 164 {0:1002, 1:false, 2:false, 3:false}");
        waitDialog("wolf is now your friend."); // 160, over 167
        press(FIRE);
        waitDialog("Request of wolf accepted.");
        press(FIRE);
        waitCount(3, 1);
        waitCount(2, 1);
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(FIRE); // deer: decline (172)
        waitLog("<- 117 {0:1003}");
        waitDialog("Request of deer declined."); // 167
        press(FIRE);
        waitCount(3, 0);
        press(LEFT); // the friends tab
        waitState(34);
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        // The press counts follow the popup entry order, so they change if the menus are
        // reordered.
        press(FIRE); // wolf: remove (58)
        waitLog("<- 117 {0:1002}");
        waitDialog("wolf removed from your friends."); // 161
        waitCount(2, 0);
    }
}
