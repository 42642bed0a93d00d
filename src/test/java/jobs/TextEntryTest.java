package jobs;

import static harness.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.junit.runner.RunWith;

import Main.MOMidlet;
import Main.Resources;
import harness.MidletRunner;
import unnamed.TextFieldItem;

/** Job 24: choosing a text field opens the native form with its allowed symbols; a refused character shows the hint. */
@RunWith(MidletRunner.class)
public class TextEntryTest {
    @Test
    public void theLoginFieldTakesOnlyItsSymbols() {
        waitState(1);
        press(DOWN);
        press(FIRE); // Log in
        waitState(2);
        press(FIRE); // the login field (7)
        type("bad name");
        // The native form replaces the canvas while shown, so it is read from the MIDlet's
        // display.
        MOMidlet midlet = (MOMidlet) org.microemu.MIDletBridge.getCurrentMIDlet();
        Form form = (Form) midlet.display.getCurrent(); // still shown
        StringItem hint = (StringItem) form.get(1);
        assertEquals("Allowed: latin letters; digits; symbols _ -.", hint.getText());
        assertEquals(Resources.texts[0], hint.getLabel()); // Invalid characters!
        // A refused text is not copied into the field; it stays empty.
        assertEquals("", ((TextFieldItem) canvas().widgets.getItem(7)).getText());
        type("walrus_1");
        // An accepted text returns the display to the canvas.
        assertSame(canvas(), midlet.display.getCurrent());
        assertEquals("walrus_1", ((TextFieldItem) canvas().widgets.getItem(7)).getText());
    }
}
