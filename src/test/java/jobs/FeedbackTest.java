package jobs;

import static harness.Phone.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MidletRunner;

/** Job 23: the Feedback screen (state 54): the text typed into field 121 goes out with request 15 when Send (47) is pressed. */
@RunWith(MidletRunner.class)
public class FeedbackTest {
    @Test
    public void theTypedTextIsSent() {
        login("critic", "pw");
        menu(8); // Feedback
        waitState(54);
        press(FIRE); // the text field (121) opens the native form
        type("The board is too small");
        press(DOWN);
        press(FIRE); // Send
        waitLog("critic(1001) <- 15 {0:\"The board is too small\"}");
        waitDialog("Thank you, critic. Your message (22 characters) was received.");
    }
}
