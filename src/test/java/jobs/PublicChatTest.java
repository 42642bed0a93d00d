package jobs;

import static harness.Phone.*;
import static jobs.GameTable.field;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import Main.Item;
import harness.MidletRunner;
import harness.RawClient;
import unnamed.SmileyGrid;
import unnamed.ListView;
import unnamed.ScreenLayout;
import unnamed.Smoother;

/** Job 5: the room's users fill from 105/106; a line written in the chat tab goes out as 101 and comes back as 109. */
@RunWith(MidletRunner.class)
public class PublicChatTest {
    @Test
    public void writeInTheRoom() throws Exception {
        login("seal", "fish");
        waitState(5);
        press(FIRE); // Chat
        waitState(32);
        RawClient gull = new RawClient();
        gull.login("gull", "sky");
        press(RIGHT); // the Users tab
        waitState(33);
        // List 1 holds seal and gull once both are in the room.
        waitCount(canvas().lists.getList(1), 2);
        press(LEFT);
        waitState(32);
        press(FIRE); // Write (20)
        type("hi ", 1); // Smileys (115): the grid
        waitUntil("the smiley grid", new Condition() {
            public boolean holds() {
                return canvas().stateMachine.getCurrent().getTasks().contains(SmileyGrid.getInstance());
            }
        });
        press(RIGHT);
        press(FIRE); // the second smiley goes into the text, and the form shows again
        ok(form());
        waitLog("<- 101 {0:\"hi ");
        gull.send(101, table(0, "hello seal"));
        waitCount(canvas().publicChat, 2);
        Object mine = canvas().publicChat.getItem(0);
        assertEquals("seal", field(mine, "sender"));
        assertTrue(((String) field(mine, "text")).startsWith("hi "));
        assertEquals(1, ((int[]) field(mine, "smileyIds")).length); // the text of the picked smiley shows as one
        // The time is HH:MM:SS followed by a space.
        assertTrue(((String) field(mine, "timeText")).matches("\\d\\d:\\d\\d:\\d\\d "));
        assertEquals("gull", field(canvas().publicChat.getItem(1), "sender"));
        RawClient tern = new RawClient();
        tern.login("tern", "sea");
        ListView users = canvas().lists.getList(1);
        // tern must be listed before RIGHT, so two DOWNs land on it as the third entry.
        waitCount(users, 3);
        press(RIGHT); // Users: seal, gull, tern
        waitState(33);
        press(DOWN);
        press(DOWN);
        assertEquals("tern", field(users.getSelected(), "name"));
        gull.close(); // the stand-in sends 106
        waitCount(users, 2);
        // gull's removal moves tern from index 2 to 1. The selection follows the entry, not the
        // index.
        assertEquals("tern", field(users.getSelected(), "name")); // the selection stays on tern
        // by touch: a drag past the end of the chat and a little back leaves it at its end, not sliding to the top
        press(LEFT);
        waitState(32);
        int lines = canvas().publicChat.count();
        // 15 extra lines give the chat a scroll range, so there is an end to drag past.
        for (int i = 0; i < 15; i++) {
            tern.send(101, table(0, "line " + i));
        }
        waitCount(canvas().publicChat, lines + 15);
        tap(ScreenLayout.screenWidth / 2, ScreenLayout.screenHeight - 2); // the soft-key bar: the touch layout
        Smoother scroll = (Smoother) field(canvas().publicChat, "scroller");
        int x = ScreenLayout.screenWidth / 2, y = ScreenLayout.screenHeight / 2;
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Up to 31 swipes, each followed by a pause long enough for the glide to stop. The loop
        // ends as soon as the end is reached.
        for (int step = 0; step <= 30 && scroll.getPosition() < scroll.getMaxBound(); step++) {
            display.pointerPressed(x, y + 60); // up to the end, where it comes to rest
            display.pointerDragged(x, y - 60);
            display.pointerReleased(x, y - 60);
            pause(1000);
        }
        assertEquals(scroll.getMaxBound(), scroll.getPosition());
        display.pointerPressed(x, y);
        // The drag starts at y: first 5 past the end, then back to 1 past it.
        int[] drags = {y - 5, y - 1}; // 5 past the end, then 4 back
        for (int i = 0; i < drags.length; i++) {
            pause(50);
            display.pointerDragged(x, drags[i]);
        }
        pause(50);
        display.pointerReleased(x, y - 1);
        pause(1500);
        // A slack of 2 allows for the rest position after the drag back.
        assertTrue(scroll.getPosition() + " of " + scroll.getMaxBound(), scroll.getPosition() >= scroll.getMaxBound() - 2);
        // a user with no status (14: 0, none of message 3's) is drawn without a status icon
        inject(105, table(0, 77, 1, "owl", 2, 0, 3, new Byte((byte) 0), 4, false, 5, false, 6, new Byte((byte) 1), 10, 0,
                11, 0, 12, new Byte((byte) 0), 13, true, 14, 0));
        ((Item) canvas().lists.getList(1).findById(77)).draw(Image.createImage(240, 40).getGraphics(), 0, 0, true);
    }
}
