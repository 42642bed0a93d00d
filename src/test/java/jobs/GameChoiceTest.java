package jobs;

import static harness.Phone.*;
import static jobs.GameTable.*;
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;

import Main.BoardGame;
import Main.GameCanvas;
import Main.GameType;
import Main.Resources;
import harness.MidletRunner;
import harness.RawClient;
import unnamed.ListView;
import unnamed.MessageBox;

/** Job 10: the game list from message 3 with icons from 81; a type fills form 19 and the lobby; invitations (39/58/59) refused and taken, and 47. */
@RunWith(MidletRunner.class)
public class GameChoiceTest {
    @Test
    public void aGameIsChosenAndTheTableFilledByInvitation() throws Exception {
        assertNull(BoardGame.switchGame(0, true)); // no game has id 0, and none is current yet
        choose("gina", 6);
        final ListView list = canvas().lists.getList(0);
        String names = "";
        for (int i = 0; i < list.count(); i++) {
            names += ((GameType) list.getItem(i)).name + ",";
        }
        // The order is the one the list from message 3 gives. Type 6 is Reversi, as the invitation
        // dialog shows.
        assertEquals("Xox,Rendzu,Sea Battle,Backgammon,Racing,Reversi,Checkers,", names);
        waitUntil("the icons from 81", new Condition() {
            public boolean holds() {
                for (int i = 0; i < list.count(); i++) {
                    if (((GameType) list.getItem(i)).icon == null) {
                        return false;
                    }
                }
                // Icons being set is not enough: 81's answer must also be in gina's log.
                return findLog("gina(", "-> 81 {0:[{0:1b, 1:bytes[") != null;
            }
        });
        // Choosing type 6 has already made that game current.
        assertEquals(6, GameCanvas.game.getGameId());
        assertEquals(GameCanvas.game.getGameTitle(), canvas().widgets.getItem(17).label);
        press(FIRE); // Quick game
        // "6b" is how the log writes a Byte 6.
        waitLog("gina(", "<- 30 ", "3:6b");
        RawClient bob = new RawClient();
        bob.login("gina2", "pw");
        bob.send(30, t(3, b(6)));
        Hashtable offer = bob.await(58);
        assertEquals("gina", offer.get(b(1)));
        assertEquals(b(6), offer.get(b(5)));
        waitUntil("39's toast", new Condition() {
            public boolean holds() {
                MessageBox toast = canvas().toastBar.getMessageBox();
                return toast != null && ((String) field(toast, "text")).startsWith(Resources.texts[125] + "gina2 (");
            }
        });
        bob.send(56, t(0, offer.get(b(0)), 1, false)); // refuses the table: 59 {0:0} (command 30)
        waitDialog(Resources.texts[129]);
        // The refusal also clears the pending toast, so no second dialog follows.
        assertFalse(canvas().toastBar.isPending());
        press(FIRE);
        bob.send(30, t(3, b(6))); // offered again: 39's toast, whose Cancel (79) leaves the table (42)
        bob.await(58);
        waitUntil("39's toast again", new Condition() {
            public boolean holds() {
                return canvas().toastBar.isPending();
            }
        });
        // The key is pressed only after the toast has been up for a while.
        pause(900);
        press(SOFT_LEFT);
        waitLog("gina(", "stops waiting at table 1");
        bob.send(56, t(0, canvas().currentRoom.owner, 1, true, 3, b(6))); // bob invites gina (the request of command 27)
        waitDialog("gina2" + Resources.texts[127] + "Reversi?"); // 58 (command 28)
        press(SOFT_RIGHT); // Yes: 56 takes the table, 59 {0:1} tells bob, then 47 to both
        waitLog("gina(", "<- 56 {", "1:true");
        // Field 0 of 59 is 1 when the table is taken and 0 when it is refused.
        assertEquals(b(1), bob.await(59).get(b(0)));
        waitState(28);
        // The game type is the one taken from the invitation, Reversi.
        assertEquals(6, GameCanvas.gameType);
    }
}
