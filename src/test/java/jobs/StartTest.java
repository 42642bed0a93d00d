package jobs;

import static harness.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import Main.Resources;
import harness.MidletRunner;

/** Job 1: the MIDlet starts, loads its texts and images, and shows the splash, then the start screen. */
@RunWith(MidletRunner.class)
public class StartTest {
    @Test
    public void theSplashLeadsToTheStartScreen() {
        waitState(1);
        // The widget is compared with text 13, and the next line pins that text itself. A shifted
        // texts table fails here instead of passing with the wrong label.
        assertEquals(Resources.texts[13], canvas().widgets.getItem(12).label);
        assertEquals("Register", Resources.texts[13]);
        assertEquals(120, Resources.images[18].getWidth());
        assertTrue(canvas().forms.getForm(0).getItemCount() > 0);
    }
}
