/*
 * Checks GameCanvas's text helpers and its profile form check. pluralForm, formatTime and
 * isValidPhone are called as plain static methods. The chat time stamp and validateProfile need
 * the running MIDlet, so those tests wait for state 1 first. validate fills three fields of the
 * form, runs the check and reads the text of the dialog it opened.
 */
package rules;

import static harness.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;

import Main.GameCanvas;
import Main.Resources;
import harness.MidletRunner;
import unnamed.ChatMessage;
import unnamed.TextFieldItem;

/** GameCanvas's text rules: plural forms, times, phone numbers, and the profile form's check. */
@RunWith(MidletRunner.class)
public class ProfileRulesTest {
    /**
     * getDeclaredField looks only at the object's own runtime class, so a field inherited from a
     * superclass is not found here.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void russianPluralFormsGoByTheLastTwoDigits() {
        // Only the last two digits count: 111 ends in 11 and takes "many" although its last digit
        // is 1, while 21 and 101 take "one" and 22 takes "few".
        int[][] cases = {{1, 21, 101}, {2, 4, 22}, {0, 5, 11, 12, 14, 111}};
        String[] forms = {"one", "few", "many"};
        for (int f = 0; f < cases.length; f++) {
            for (int i = 0; i < cases[f].length; i++) {
                // The number is the assertion message, so a failure names the case that broke.
                assertEquals(cases[f][i] + "", forms[f], GameCanvas.pluralForm(cases[f][i], "one", "few", "many"));
            }
        }
    }

    @Test
    public void timesArePaddedAndAChatStampShowsTheLocalTime() throws Exception {
        assertEquals("09:05:00", GameCanvas.formatTime(9, 5, 0));
        assertEquals("10:59:10", GameCanvas.formatTime(10, 59, 10));
        // An hour of -1 leaves the hours out, giving minutes and seconds only.
        assertEquals("00:07", GameCanvas.formatTime(-1, 0, 7));
        waitState(1);
        ChatMessage m = new ChatMessage(1700000000, 0, "bob", false, 0, "hi", 0, 0, new int[0], 1, null);
        // The expected text formats the same instant (1700000000 seconds, as milliseconds) in the
        // JVM's default zone, so the test holds in any zone. The stamp ends in one space.
        String local = new SimpleDateFormat("HH:mm:ss").format(new Date(1700000000000L));
        assertEquals(local + " ", field(m, "timeText"));
    }

    @Test
    public void aPhoneIsAPlusAndElevenToThirteenDigits() {
        assertTrue(GameCanvas.isValidPhone("+79161234567"));
        // Spaces are skipped: the plus and 13 digits pass. 10 digits, 14 digits, a missing plus
        // and a second plus all fail. An empty phone passes, but null does not.
        assertTrue(GameCanvas.isValidPhone("+7  916 123 456 789"));
        assertTrue(GameCanvas.isValidPhone(""));
        assertFalse(GameCanvas.isValidPhone("+7916123456"));
        assertFalse(GameCanvas.isValidPhone("+79161234567890"));
        assertFalse(GameCanvas.isValidPhone("79161234567"));
        assertFalse(GameCanvas.isValidPhone("+7916+234567"));
        assertFalse(GameCanvas.isValidPhone(null));
    }

    /** Fills the profile form's new password (34), its repeat (35) and phone (32), validates, returns the dialog shown. */
    private String validate(String password, String repeat, String phone, boolean valid) throws Exception {
        GameCanvas c = canvas();
        ((TextFieldItem) c.widgets.getItem(34)).setText(password);
        ((TextFieldItem) c.widgets.getItem(35)).setText(repeat);
        ((TextFieldItem) c.widgets.getItem(32)).setText(phone);
        // A valid form returns null without reading any dialog. Otherwise the dialog on top is the
        // one the check opened.
        assertEquals(valid, c.validateProfile());
        return valid ? null : (String) field(c.dialogs.top(), "text");
    }

    @Test
    public void theProfileNeedsALongEnoughRepeatedPasswordAndAValidPhone() throws Exception {
        waitState(1);
        // "abc" is shorter than 4, so the message is texts[121], then the number 4, then
        // texts[107]. The following cases trip an empty repeat (119), a different repeat (122) and
        // a bad phone (158 + 141).
        assertEquals(Resources.texts[121] + 4 + Resources.texts[107], validate("abc", "abc", "", false));
        assertEquals(Resources.texts[119], validate("abcd", "", "", false));
        assertEquals(Resources.texts[122], validate("abcd", "abce", "", false));
        assertEquals(Resources.texts[158] + Resources.texts[141], validate("abcd", "abcd", "12345", false));
        validate("abcd", "abcd", "+7 916 123 45 67", true);
        validate("", "other", "", true); // no new password: the repeat is not checked
    }
}
