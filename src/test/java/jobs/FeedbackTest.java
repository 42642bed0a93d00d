package jobs;

import static harness.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import harness.MidletRunner;
import unnamed.ScreenLayout;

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
        // 22 is the length of "The board is too small".
        waitDialog("Thank you, critic. Your message (22 characters) was received.");

        // a text box whose text is longer than the box draws the scroll thumb with both its ends (ScreenLayout.drawWindow)
        Image shot = Image.createImage(120, 120), thumb = Main.Resources.images[21];
        ScreenLayout.drawWindow(shot.getGraphics(), 10, 10, 100, 100, 0, 100);
        int w = thumb.getWidth(), h = thumb.getHeight();
        int[] want = new int[w * h], got = new int[w * h];
        thumb.getRGB(want, 0, w, 0, 0, w, h);
        // The top half of the thumb goes into rows 0..h/2-1 of got.
        shot.getRGB(got, 0, w, 10, 10, w, h / 2); // the top end: the thumb's upper half at the top of the box
        // The lower half comes from the bottom of the box into the lower rows of got. With h = 10,
        // rows 0..4 come from y 10..14 and rows 5..9 from y 105..109.
        shot.getRGB(got, w * (h - h / 2), w, 10, 110 - h / 2, w, h / 2); // the bottom end: its lower half
        for (int i = 0; i < want.length; i++) {
            // Only fully opaque pixels of the thumb are compared. Elsewhere the box shows through.
            if (want[i] >>> 24 == 0xFF) {
                assertEquals("pixel " + i, want[i] & 0xFFFFFF, got[i] & 0xFFFFFF);
            }
        }
    }
}
