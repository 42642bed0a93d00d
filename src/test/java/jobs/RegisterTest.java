package jobs;

import static harness.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import Main.Resources;
import harness.MidletRunner;

/** Job 2: the start screen's Register opens the form; Sign up sends request 1; after 18/249/3 the user is logged in; Yes opens the own profile over the main menu. */
@RunWith(MidletRunner.class)
public class RegisterTest {
    @Test
    public void registerAndGoOnToTheMainMenu() {
        waitState(1);
        // Register is selected first, so FIRE opens the form without moving.
        press(FIRE); // Register (widget 12, selected first)
        waitState(3);
        press(FIRE);
        type("otter");
        press(DOWN);
        press(FIRE);
        type("river7");
        press(DOWN);
        press(DOWN);
        press(FIRE); // Sign up (widget 11)
        waitLog("<- 1 ", "1:\"otter\", 2:\"river7\"");
        // The server's 249 reply carries the password just sent.
        waitLog("-> 249 {1:\"river7\"}");
        waitDialog(Resources.texts[123]); // Registration complete! Fill in your profile now?
        // 1001 is the id the server gives the first user.
        assertEquals(1001, canvas().currentRoom.owner);
        press(SOFT_RIGHT); // Yes (78): the own profile, on the main menu
        waitState(41);
        waitLog("<- 6 {0:1001}");
        // The profile was opened over the main menu, so Back leads to state 5.
        press(SOFT_LEFT); // Back (128)
        waitState(5);
    }
}
