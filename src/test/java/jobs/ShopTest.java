package jobs;

import static harness.Phone.*;
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;

import Main.Resources;
import harness.MidletRunner;

/**
 * Job 19: tariffs (state 39) and the SMS form (43) pay by SMS, which MicroEmulator cannot send: request 74 and the
 * client's dialog; a code goes out (137), found wrong; 11 refills the tariffs; 61 fills state 36 (rooms, the "shop").
 */
@RunWith(MidletRunner.class)
public class ShopTest {
    /**
     * Waits for the paid-by-SMS request 74 with this number, then closes the client's dialog with
     * the right soft key. The tariff and SMS-form paths both end here.
     */
    static void unpaid(String number) {
        // The pattern ends at the opening quote of field 2, so whatever text field 2 holds does
        // not affect the match.
        waitLog("<- 74 {1:\"" + number + "\", 2:\"");
        waitDialog(Resources.texts[95]);
        press(SOFT_RIGHT);
    }

    /**
     * Presses the key the given number of times; zero or a negative count presses nothing.
     */
    static void repeat(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    @Test
    public void smsPaymentCodeTariffsAndRooms() {
        login("payer", "pw");
        menu(2); // Profile (state 41): message 7 selects Top up (52)
        waitUntil("Top up", new Condition() {
            public boolean holds() {
                // FIRE must only go once the profile is shown with index 9 (Top up) selected;
                // pressing earlier would hit another item.
                return state() == 41 && canvas().forms.getForm(3).selectedIndex == 9;
            }
        });
        press(FIRE);
        waitState(39);
        press(FIRE); // the first tariff (211)
        unpaid("7132");
        // Moves from the first tariff down to the code field.
        repeat(DOWN, 3);
        press(FIRE); // the code field (251)
        type("1234");
        press(DOWN);
        press(FIRE); // Confirm (185)
        waitLog("<- 137 {0:1, 1:\"1234\", 2:0b}");
        waitDialog("The code 1234 is wrong. No payment has arrived.");
        press(SOFT_RIGHT);
        // One tariff whose field 5 is the same number the tariff path sent with 74.
        Hashtable tariff = table(1, 7, 2, new Byte((byte) 1), 3, new Byte((byte) 1), 4, "MOG", 5, "7132", 6, "2 EUR",
                7, new Short((short) 200), 8, new Short((short) 200));
        inject(11, table(3, new Hashtable[] {tariff}, 4, "New prices")); // the stand-in never sends 11
        assertEquals(4, canvas().forms.getForm(10).getItemCount()); // one tariff, the notice, the code, Confirm
        assertEquals("New prices", canvas().widgets.getItem(250).label);

        tab(LEFT, 40); // the subscriptions (list 12), whose Back returns to the profile
        press(FIRE); // buy (195)
        waitLog("<- 156 {0:2}");
        waitDialog("No purchase: the stand-in server sells nothing.");
        press(FIRE);
        // the own subscription 2 ends (120, state 2): turned off in list 12; the history (0) fills list 15
        inject(120, table(0, new Hashtable[] {table(1, 5, 2, "Stickers", 3, "ended", 4, -1, 5, 1)}, 1, 2, 2, 2));
        assertEquals(Boolean.FALSE, GameTable.field(canvas().lists.getList(12).findById(2), "enabled"));
        assertEquals("Stickers", GameTable.field(canvas().lists.getList(15).getItem(0), "title"));
        press(SOFT_LEFT);
        waitState(41);
        tab(RIGHT, 43); // the Phone tab: form 5
        press(DOWN);
        press(FIRE); // the phone field (127)
        type("+71234567890");
        press(DOWN);
        press(FIRE); // Send (49): request 247; the stand-in's 248 has the SMS text
        unpaid("+71234567890");
        tab(LEFT, 42); // the Rating tab (a list), whose Back returns to the main menu
        press(SOFT_LEFT);
        menu(5); // Rooms: state 36, its Search (151) shows the room search, state 9
        waitState(36);
        press(SOFT_LEFT);
        search();
        waitState(36); // 61 filled list 5 and toggled back to 36
        assertEquals("Main room (1)", canvas().lists.getList(5).getSelected().toString());
        press(SOFT_LEFT);
        waitState(9);
        // Five UPs bring the selection back from Search to the room name.
        repeat(UP, 5);
        press(FIRE); // the room name (134)
        type("zzz");
        repeat(DOWN, 3);
        press(FIRE); // "only with free places" (141) on
        search();
        waitLog("<- 67 {0:\"zzz\", 1:true, 2:true, 3:true, 4:false}");
        waitDialog(Resources.texts[165]); // no rooms found
    }

    /** DOWN to Search (146) on the room search (state 9, form 8) and press it: request 67. */
    static void search() {
        waitState(9);
        // Works from any item above Search (index 5); if Search or a later item is already
        // selected, it presses nothing.
        while (canvas().forms.getForm(8).selectedIndex < 5) {
            press(DOWN);
        }
        press(FIRE);
    }
}
