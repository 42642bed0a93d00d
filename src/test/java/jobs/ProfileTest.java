package jobs;

import static harness.Phone.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;

import Main.Resources;
import harness.MidletRunner;
import harness.Phone;
import harness.RawClient;
import unnamed.FileBrowser;
import unnamed.ImageManager;
import unnamed.ListView;
import unnamed.Message;
import unnamed.ScreenLayout;

/** Job 8: the own profile is edited, checked and saved (5), its status set (62 -> 52), its photo sent (200 -> 189); another's shows from 7. */
@RunWith(MidletRunner.class)
public class ProfileTest {
    /** Moves the highlight of the own-profile form 3 onto the widget, then fires it. */
    static void choose(int widget) throws Exception {
        Phone.choose(3, widget);
    }

    /** Waits for the file browser to list n entries with one selected, or (n = 0) to show the preview. */
    static void waitBrowser(final int n) throws Exception {
        // The list and mode fields of FileBrowser are private, so they are read by reflection
        // inside the polled condition.
        final Object browser = FileBrowser.getInstance();
        final Field list = FileBrowser.class.getDeclaredField("list");
        final Field mode = FileBrowser.class.getDeclaredField("mode");
        list.setAccessible(true);
        mode.setAccessible(true);
        waitUntil("file browser " + n, new Condition() {
            public boolean holds() {
                try {
                    ListView v = (ListView) list.get(browser);
                    // With n = 0 only mode 2 counts. Otherwise both the count and a selection must
                    // hold, so the next key press has an entry to act on.
                    return n == 0 ? mode.getInt(browser) == 2 : v.count() == n && v.getSelected() != null;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Test
    public void ownAndOthersProfile() throws Exception {
        // The photo sits in the emulator's filesystem under root c/, which the browser lists
        // first.
        File photo = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/owl.png");
        photo.getParentFile().mkdirs();
        // A 7 by 5 image: its width of 7 is what widget 37 reports once the photo is shown.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", photo);
        login("owl", "hoot");
        waitState(5);
        RawClient bat = new RawClient();
        bat.login("bat", "cave");
        // bat names itself Bruce before owl opens bat's profile, so widget 52 can show it later.
        bat.send(5, table(0, "Bruce"));
        press(DOWN);
        press(DOWN);
        press(FIRE); // Profile
        waitState(41);
        waitLog("<- 6 {0:1001}");
        choose(32);
        // The short number makes the first Save fail with the dialog below. Request 5 goes out
        // only after the full number is typed.
        type("+7916"); // too short a phone
        choose(34);
        type("moon");
        choose(35);
        type("moon");
        choose(39); // Save (40)
        waitDialog(Resources.texts[158] + Resources.texts[141]);
        press(FIRE);
        choose(32);
        type("+79161234567");
        choose(39);
        // The parts must all be found: the new password in key 6 and the phone in key 13.
        waitLog("<- 5 ", "6:\"moon\"", "13:\"+79161234567\"");
        waitDialog("Profile of owl saved, password changed.");
        press(FIRE);
        choose(162); // the status (70)
        waitState(12);
        press(DOWN);
        press(DOWN);
        press(FIRE); // Busy
        type("out hunting");
        waitLog("<- 62 {0:", "1:\"out hunting\"}");
        waitUntil("the status shown", new Condition() {
            public boolean holds() {
                return "out hunting".equals(canvas().widgets.getItem(162).label);
            }
        });
        // the photo (widget 37) is selectable for premium users only; the stand-in has none, so it is chosen here
        canvas().widgets.getItem(37).activate();
        waitState(27);
        waitBrowser(1); // the roots: c/
        press(FIRE);
        waitBrowser(2); // ../ owl.png
        press(DOWN);
        press(FIRE);
        waitBrowser(0); // the preview
        press(SOFT_RIGHT); // Select (208 -> 206)
        // The byte count sent equals the file's length, so the file must still exist here. It is
        // deleted only after the photo shows.
        waitLog("<- 200 {1:bytes[" + photo.length() + "]");
        waitUntil("the photo shown", new Condition() {
            public boolean holds() {
                return canvas().widgets.getItem(37).width == 7;
            }
        });
        photo.delete();
        press(RIGHT); // the ratings tab (42), whose Back leaves the profile
        waitState(42);
        press(SOFT_LEFT);
        waitState(5);
        press(UP);
        press(UP);
        press(FIRE); // Chat
        waitState(32);
        press(RIGHT); // Users
        waitCount(1, 2); // bat in the room
        // the statuses of the login reply carry icons on the real server (the stand-in's none): bat's status 1 with image 26
        Message.loadAll(new Hashtable[] {table(1, 1, 2, "Online", 3, 26, 4, 0, 5, (byte) 0, 6, true)});
        press(DOWN);
        press(FIRE);
        press(FIRE); // bat's menu: Profile (26)
        waitLog("<- 6 {0:1002}");
        waitState(41);
        waitUntil("bat's profile", new Condition() {
            public boolean holds() {
                return "Bruce".equals(canvas().widgets.getItem(52).label) && "bat".equals(canvas().widgets.getItem(49).label);
            }
        });
        // the status line (widget 50) is as wide as its text box and the status icon after it
        assertEquals(ScreenLayout.textWidth + ScreenLayout.padding + ImageManager.getImageHeight(26), canvas().widgets.getItem(50).width);
        // Form 4 holds the Like widget 41, so Phone.choose(4, 41) can reach it only if the form is
        // in the current state.
        assertTrue(canvas().stateMachine.getCurrent().getItems().contains(canvas().forms.getForm(4)));
        Phone.choose(4, 41); // Like (180)
        waitLog("<- 177 {0:1002}");
        waitUntil("bat's likes from 179", new Condition() {
            public boolean holds() {
                // The hint reads "1" after this one like.
                return "1".equals(GameTable.field(canvas().widgets.getItem(41), "hint"));
            }
        });
    }

    /** Listing a folder opens each entry to tell folders from files; every such connection is closed again. */
    @Test
    public void listingAFolderLeavesNoFileOpen() throws Exception {
        File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/album");
        waitUntil("the start screen", new Condition() {
            public boolean holds() {
                // canvas and its stateMachine are both checked for null before state() is read,
                // since the midlet may not be up yet.
                return canvas() != null && canvas().stateMachine != null && state() != 0;
            }
        });
        final FileBrowser browser = FileBrowser.getInstance();
        final Field ready = FileBrowser.class.getDeclaredField("ready");
        ready.setAccessible(true);
        Condition listed = new Condition() {
            public boolean holds() {
                try {
                    return ready.getBoolean(browser);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // the emulator's own file connector (not this loader's copy), which keeps the connections not yet closed
        Object files = Class.forName("org.microemu.microedition.ImplFactory", true, ClassLoader.getSystemClassLoader())
                .getMethod("getCGFImplementation", String.class).invoke(null, "file:///");
        Field open = files.getClass().getDeclaredField("openConnection");
        open.setAccessible(true);
        // Only the size of this list is compared, before and after the folder is listed.
        java.util.List<?> connections = (java.util.List<?>) open.get(files);
        waitUntil("the browser listed", listed);
        // Taken after the first listing ends, so connections of the root listing are already
        // counted in before.
        int before = connections.size(), at = browser.getCurrentIndex();
        try {
            new File(dir, "trips").mkdirs();
            new File(dir, "a.png").createNewFile();
            new File(dir, "b.txt").createNewFile();
            // The pushed path and selection at index at + 1 make the browser list the album as if
            // it had been entered.
            browser.getPaths().addElement("file:///c/album/"); // as FileEntry opens a folder
            browser.getSelections().addElement(new Integer(0));
            browser.setCurrentIndex(at + 1);
            // Clearing ready before startThread makes the wait below see this listing, not the one
            // already done.
            ready.setBoolean(browser, false);
            browser.startThread();
            waitUntil("album listed", listed);
            Field list = FileBrowser.class.getDeclaredField("list");
            list.setAccessible(true);
            // b.txt is not among the entries, so there are three rather than four.
            assertEquals(3, ((ListView) list.get(browser)).count()); // ../ trips/ a.png
            assertEquals("file connections left open", before, connections.size());
        } finally {
            // The path, selection and index are restored and the root relisted even on failure, so
            // the browser is left as found.
            browser.getPaths().removeElementAt(at + 1);
            browser.getSelections().removeElementAt(at + 1);
            browser.setCurrentIndex(at);
            ready.setBoolean(browser, false);
            browser.startThread();
            waitUntil("the browser back", listed);
            for (String name : new String[] {"trips", "a.png", "b.txt"}) {
                new File(dir, name).delete();
            }
            // The folder is deleted only after its entries, since a non-empty folder is not
            // removed.
            dir.delete();
        }
    }
}
