/*
 * Checks MOMidlet.checkAllowedSymbols with the flag masks of the login field (widget 7) and the
 * phone field (widget 32), then drives the login field's native text form. A refused string leaves
 * the field empty and shows the hint labelled with text 0. An accepted string is stored, and the
 * display goes back to the canvas.
 */
package rules;

import static harness.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import Main.MOMidlet;
import Main.Resources;
import harness.MidletRunner;
import unnamed.TextFieldItem;

/** MOMidlet.checkAllowedSymbols: a field's flags (its allowedSymbolFlags) name the symbol sets of [AllowedSymbols] it takes. */
@RunWith(MidletRunner.class)
public class AllowedSymbolsTest {
    @Test
    public void eachFieldTakesOnlyTheSymbolsOfItsSets() {
        waitState(1);
        int login = ((TextFieldItem) canvas().widgets.getItem(7)).allowedSymbolFlags; // 1|4|8: latin, digits, _ -
        int phone = ((TextFieldItem) canvas().widgets.getItem(32)).allowedSymbolFlags; // 4|32: digits, +
        assertTrue(MOMidlet.checkAllowedSymbols("Walrus_07-x", login));
        // The space is in none of sets 1, 4 and 8, so one such character rejects the whole string.
        assertFalse(MOMidlet.checkAllowedSymbols("wal rus", login));
        assertFalse(MOMidlet.checkAllowedSymbols("walrus+", login));
        assertTrue(MOMidlet.checkAllowedSymbols("+79161234567", phone));
        assertFalse(MOMidlet.checkAllowedSymbols("+7916x", phone));
        assertFalse(MOMidlet.checkAllowedSymbols("+7 916", phone));
        // Flag 64 alone takes a string with spaces, '+', '@' and '#'.
        assertTrue(MOMidlet.checkAllowedSymbols("any thing: +@ #", 64));
        assertTrue(MOMidlet.checkAllowedSymbols("Yes,ok.(Go!)", 1 | 16)); // 16: punctuation .,:;!?()-
        // '+' is in neither set 1 nor set 16, so the string fails.
        assertFalse(MOMidlet.checkAllowedSymbols("Yes,ok+", 1 | 16));
    }

    @Test
    public void theNativeFormShowsTheHintAndKeepsTheTextOnARefusedCharacter() {
        waitState(1);
        MOMidlet midlet = (MOMidlet) MIDletBridge.getCurrentMIDlet();
        TextFieldItem login = (TextFieldItem) canvas().widgets.getItem(7);
        login.activate(); // what choosing the login field does: activeInput = it, then midlet.showForm
        type("bad name");
        Form form = (Form) midlet.display.getCurrent();
        assertEquals(Resources.texts[0], ((StringItem) form.get(1)).getLabel());
        // The refused input is not copied into the field, and the native form stays shown.
        assertEquals("", login.getText());
        type("good_name");
        assertEquals("good_name", login.getText());
        // An accepted entry closes the native form and puts the canvas back on the display.
        assertSame(canvas(), midlet.display.getCurrent());
    }
}
