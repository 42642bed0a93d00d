package jobs;

import static harness.Phone.*;
import static jobs.GameTable.field;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import harness.MidletRunner;
import unnamed.DateField;
import unnamed.Item;
import unnamed.ItemList;
import unnamed.ScreenLayout;
import unnamed.Smoother;

/** Job 8 by touch: a tap on the birthday (widget 36) shows the arrow overlay, whose taps change and close it; Save sends it (5). */
@RunWith(MidletRunner.class)
public class BirthdayTouchTest {
    /** Drags the own-profile form until the widget is in view, then taps it. */
    static void tapItem(int widget) {
        ItemList form = canvas().forms.getForm(3);
        Vector items = (Vector) field(form, "items");
        int i = items.indexOf(canvas().widgets.getItem(widget));
        Item item = (Item) items.elementAt(i);
        int offset = ((Integer) ((Vector) field(form, "itemOffsets")).elementAt(i)).intValue();
        // Four pixels in from the item's left edge, so the press lands on the item and not on its
        // border.
        int x = ((Integer) ((Vector) field(form, "itemXs")).elementAt(i)).intValue() + 4;
        // At most ten drags; stop once the item's bottom edge is inside the visible band from
        // scrollY to scrollY plus the form's height.
        for (int n = 0; n < 10 && offset + item.getPreferredHeight() > (Integer) field(form, "scrollY") + form.height; n++) {
            // Start 5 px above the form's lower edge, so the press still falls inside the form.
            int y = form.y + form.height - 5;
            MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
            // Eight 10-pixel steps, 30 ms apart, move the finger 80 px upwards.
            for (int step = 1; step <= 8; step++) {
                pause(30);
                MIDletBridge.getMIDletAccess().getDisplayAccess().pointerDragged(x, y - step * 10);
            }
            MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x, y - 80);
            pause(300);
            // A release can leave the form still moving. Reading scrollY before it stops would aim
            // the next drag or the tap at a stale position.
            final Smoother scroll = form.scroller;
            waitUntil("the form at rest", new Condition() {
                public boolean holds() {
                    return !scroll.isMoving();
                }
            });
            pause(100);
        }
        // Form coordinates to screen: form.y 20, offset 300, scrollY 250 and an item 30 high give
        // y = 20 + 300 - 250 + 15 = 85.
        tap(x, form.y + offset - (Integer) field(form, "scrollY") + item.getPreferredHeight() / 2);
    }

    @Test
    public void birthdayByTaps() {
        login("lark", "pw");
        waitState(5);
        press(DOWN);
        press(DOWN);
        press(FIRE); // Profile
        waitState(41);
        final DateField birthday = (DateField) canvas().widgets.getItem(36);
        waitUntil("the birthday from 7", new Condition() {
            public boolean holds() {
                // The first byte is the one the first "up" changes, and the second is reached with
                // "right". That turns {1, 1, 90} into {2, 2, 90}.
                return java.util.Arrays.equals(new byte[] {1, 1, 90}, birthday.getDate());
            }
        });
        tap(ScreenLayout.screenWidth / 2, ScreenLayout.screenHeight - 2); // the soft-key bar: the touch layout
        pause(300);
        tapItem(36);
        waitUntil("the arrow overlay", new Condition() {
            public boolean holds() {
                return birthday.editing;
            }
        });
        // The arrows sit 60 px from the screen centre. The centre itself ends the edit.
        int cx = ScreenLayout.screenWidth / 2, cy = ScreenLayout.screenHeight / 2;
        tap(cx, cy - 60); // up: the day
        tap(cx + 60, cy); // right: to the month
        tap(cx, cy - 60); // up
        tap(cx, cy); // the centre: done, and the overlay goes
        waitUntil("the birthday done", new Condition() {
            public boolean holds() {
                return !birthday.editing;
            }
        });
        assertArrayEquals(new byte[] {2, 2, 90}, birthday.getDate());
        tapItem(39); // Save (40), a tap the overlay no longer takes
        waitLog("<- 5 ", "4:bytes[3](2 2 90)");
    }
}
