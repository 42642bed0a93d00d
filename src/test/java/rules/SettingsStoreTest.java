package rules;

import static harness.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import Main.GameCanvas;
import harness.MidletRunner;
import unnamed.GameRecordStore;
import unnamed.SelectorItem;
import unnamed.TextFieldItem;

/**
 * GameRecordStore keeps the login and the notification settings in RMS; start-up (LoadingTask) reads them back with
 * loadMask. Headless MicroEmulator keeps RMS in memory, so a restart is: save, clear the widgets, loadMask.
 */
@RunWith(MidletRunner.class)
public class SettingsStoreTest {
    /**
     * Sets the login (widget 7), the password (8) and the six selectors 68-73 to first+i mod 4.
     * With first 2 they read 2, 3, 0, 1, 2, 3.
     */
    private void fill(String login, String password, int first) {
        GameCanvas c = canvas();
        ((TextFieldItem) c.widgets.getItem(7)).setText(login);
        ((TextFieldItem) c.widgets.getItem(8)).setText(password);
        for (int i = 0; i < 6; i++) {
            ((SelectorItem) c.widgets.getItem(68 + i)).selectByValue((first + i) % 4);
        }
    }

    @Test
    public void theLoginAndTheNotificationSettingsComeBackAtStartUp() {
        waitState(1);
        GameRecordStore store = canvas().settings;
        fill("walrus_7", "old", 1);
        store.save(GameRecordStore.SECTION_LOGIN, true);
        fill("walrus_8", "s3cret", 2); // saved again: the records now exist and are updated in place
        store.save(GameRecordStore.SECTION_LOGIN, true);
        store.save(GameRecordStore.SECTION_SETTINGS, true);
        // Clears every widget, so the asserts below pass only if loadMask puts the saved values
        // back.
        fill("", "", 0);
        store.loadMask(GameRecordStore.SECTION_CONNECT | GameRecordStore.SECTION_LOGIN | GameRecordStore.SECTION_SETTINGS
                | GameRecordStore.SECTION_OFFER | GameRecordStore.SECTION_SELECTED_GAMES | GameRecordStore.SECTION_IMAGES
                | GameRecordStore.SECTION_SENSOR); // as LoadingTask does
        assertEquals("walrus_8", ((TextFieldItem) canvas().widgets.getItem(7)).getText());
        assertEquals("s3cret", ((TextFieldItem) canvas().widgets.getItem(8)).getText());
        for (int i = 0; i < 6; i++) {
            // These are the values of the second fill, so the second save must have replaced the
            // first in place.
            assertEquals((2 + i) % 4, ((SelectorItem) canvas().widgets.getItem(68 + i)).getSelectedValue());
        }
    }
}
