package Main;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.TextField;

import unnamed.ChatMessage;
import unnamed.CommandItem;
import unnamed.ComponentList;
import unnamed.FileBrowser;
import unnamed.GameRecordStore;
import unnamed.SmileyGrid;
import unnamed.Menu;
import unnamed.PrivateChatView;
import unnamed.TabStrip;
import unnamed.TableCodec;
import unnamed.TextFieldItem;

/**
 * The command dispatcher, GameCanvas.navigator: turns the id of a soft key, button, menu entry or dialog answer into its action.
 * A code below -1 (the main menu's entries for screens no command opens) shows the state -code; codes 1000 and up go to the game.
 */
public class Action {

    private final GameCanvas canvas;
    /** The command the native text form hands back after OK (56, 114, 204); the same id from anywhere else opens the form. */
    private Command2 formCommand = null;
    /** The state that shows the popup menu (22) while it is open. */
    private int menuState = -1;
    /** The chat text being written in MOMidlet.showChatMessageForm, the command that sends it (20 / 24) and the form title. */
    private TextFieldItem chatText = null;
    private int chatCommand = 0;
    private String chatTitle = "";
    /** The user a gift from the catalog (state 29) goes to; GameCanvas.tableId stays the profile on show. */
    private int giftTarget = 0;
    /** The state of the smiley grid while it is up, else -1. */
    private int gridState = -1;

    public Action(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void perform(int code) {
        perform(new Command2(code));
    }

    public final void perform(Command2 command) {
        Hashtable params = command.getParams();
        int code = command.getCode();
        switch (code) {
            case 1:
                open(32);
                break;
            case 3:
                // The plain player search, so request 95 carries no game, unlike 36.
                canvas.attachGame = false;
                canvas.stateMachine.pushState(11);
                break;
            case 36:
                // the lobby's player search: request 95 then carries the chosen game (keys 6/7)
                canvas.attachGame = true;
                canvas.stateMachine.pushState(11);
                break;
            case 27:
                // invite user p.1 to the open game (request 56, as the answer to 58) from the lobby's search; else the game list first
                if (GameCanvas.game == null || !canvas.attachGame) {
                    canvas.stateMachine.pushState(21);
                    break;
                }
                GameCanvas.tableId = TableCodec.getInt(params, 1);
                GameCanvas.gameType = GameCanvas.game.getGameId();
                canvas.agreeToPlay = true;
                canvas.sendRequest(56);
                break;
            case 28:
                if (params == null) {
                    // message 58 offers tableOffer's table: Yes or No goes back as 56
                    Hashtable yes = new Hashtable();
                    TableCodec.putBoolean(yes, 1, true);
                    Hashtable no = new Hashtable();
                    TableCodec.putBoolean(no, 1, false);
                    GameType type = canvas.findGameType(GameCanvas.gameType);
                    canvas.dialogs.show(canvas.tableOffer.name + Resources.texts[127] + (type == null ? "" : type.name) + "?",
                            Resources.texts[35], new Command2(28, no), Resources.texts[34], new Command2(28, yes));
                } else {
                    // The answer goes to the owner of the offered table.
                    GameCanvas.tableId = canvas.tableOffer.owner;
                    canvas.agreeToPlay = TableCodec.getBoolean(params, 1);
                    canvas.sendRequest(56);
                }
                break;
            case 30:
                canvas.dialogs.show(Resources.texts[129]);
                break;
            case 79:
                // Cancel on the 39 wait: leave the table
                canvas.sendRequest(42);
                break;
            case 99:
                // message 46: the move time is over; a running timer would ask again (BoardGame.checkMoveTimeout)
                GameCanvas.game.stopTimer();
                break;
            case -6:
                // the main menu's Profile: state 6 opens the profile tab strip, for the own profile
                GameCanvas.tableId = canvas.currentRoom.owner;
                showProfile();
                break;
            case 9:
                canvas.stateMachine.pushState(3);
                break;
            case 11:
            case 12:
                canvas.midlet.quit();
                break;
            case 13:
                canvas.reconnect();
                break;
            case 14:
                canvas.connect(1, Resources.texts[42]);
                break;
            case 16:
                canvas.stateMachine.pushState(2);
                break;
            case 19:
                canvas.connect(2, Resources.texts[42]);
                break;
            case 20:
            case 24:
                if (code == chatCommand && chatText != null && canvas.activeInput == chatText) {
                    // Send of the chat form: MOMidlet.commandAction performs cmdIds[i] as a bare int
                    GameCanvas.clearKeys();
                    canvas.lastMessage = chatText.getText();
                    chatText = null;
                    chatCommand = 0;
                    canvas.sendRequest(code == 20 ? 101 : 102); // 102 reads canvas.chatRecipientId (GameCanvas.sendRequest)
                    break;
                }
                // Opening the form: the public chat has a fixed title; a private one takes the
                // user from params {1: id, 2: name}, or from the private chat view on the current
                // screen.
                if (code == 20) {
                    chatTitle = Resources.texts[38];
                } else if (params != null) {
                    canvas.chatRecipientId = TableCodec.getInt(params, 1);
                    chatTitle = TableCodec.getString(params, 2);
                } else {
                    Vector items = canvas.stateMachine.getCurrent().getItems();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.elementAt(i) instanceof PrivateChatView) {
                            canvas.chatRecipientId = ((PrivateChatView) items.elementAt(i)).getPartnerId();
                            chatTitle = items.elementAt(i).toString();
                            break;
                        }
                    }
                }
                // A fresh 64-character field on each opening; compose keeps it across the smiley
                // grid.
                chatText = new TextFieldItem("", "", 64, TextField.ANY, -1, 1);
                // chatCommand marks which of 20 and 24 is the form's Send, so the next one from
                // the form sends instead of reopening.
                chatCommand = code;
                compose();
                break;
            case 21:
                canvas.stateMachine.pushState(5);
                break;
            case 78:
                // Yes after registration: the main menu, and on it the own profile, so that its Back lands there
                perform(21);
                perform(-6);
                break;
            case 22:
                // Nothing opens unless a menu is set; 54 sets one before calling 22.
                if (Menu.getCurrent() != null) {
                    ComponentList popup = new ComponentList(canvas.stateMachine.getCurrent());
                    popup.clearTasks();
                    popup.addInteractive(Menu.getCurrent());
                    // The popup is a new state over the current one; menuState keeps its id so 23
                    // can remove it again.
                    menuState = canvas.stateMachine.addState(popup);
                    canvas.stateMachine.pushState(menuState);
                    Menu.popupOpen = true;
                }
                break;
            case 23:
                // Closes only while the popup is open, so a stray 23 pops no other state.
                if (Menu.popupOpen) {
                    Menu.popupOpen = false;
                    Menu.setCurrent(null);
                    canvas.stateMachine.popState();
                    canvas.stateMachine.removeState(menuState);
                }
                break;
            case 101:
                // after msg 150 (GameCanvas.handleMessage); msg 163 selects its first entry there itself
                if (canvas.lists.getList(2).count() > 0) {
                    canvas.lists.getList(2).setSelected(0);
                }
                break;
            case 115:
                if (params == null) {
                    // the chat form's second command; its text is already in activeInput (MOMidlet.commandAction)
                    GameCanvas.clearKeys();
                    // The grid is its own state above the form's screen; gridState keeps its id
                    // for closeGrid.
                    ComponentList grid = new ComponentList(canvas.stateMachine.getCurrent());
                    grid.clearTasks();
                    grid.add(SmileyGrid.getInstance());
                    grid.add(new CommandItem(-1, Resources.texts[24], -1, Resources.texts[40], -1, ""));
                    grid.addTask(SmileyGrid.getInstance());
                    gridState = canvas.stateMachine.addState(grid);
                    canvas.stateMachine.pushState(gridState);
                } else if (chatText != null) {
                    closeGrid();
                    chatText.setText(chatText.getText() + smiley(TableCodec.getInt(params, 1), TableCodec.getInt(params, 2)) + " ");
                    compose();
                }
                break;
            case 116:
                // Back from the grid: the form returns while a chat text is being written.
                closeGrid();
                if (chatText != null) {
                    compose();
                }
                break;
            case 125: {
                TabStrip strip = canvas.tabStrips.getTabStrip(2);
                Vector items = canvas.stateMachine.getCurrent().getItems();
                for (int i = 0; i < items.size(); i++) {
                    int tab = canvas.tabs.indexOf(items.elementAt(i));
                    if (items.elementAt(i) instanceof PrivateChatView && tab >= 0) {
                        // The state id is read before popState changes the current state.
                        int state = canvas.stateMachine.getCurrentId();
                        canvas.tabs.removeElementAt(tab);
                        // GameCanvas.tabs[i] is tab i + 1 of the strip; after removal the first
                        // tab is selected.
                        strip.removeTab(tab + 1);
                        strip.selectTab(0);
                        canvas.stateMachine.popState();
                        canvas.stateMachine.removeState(state);
                        show(strip);
                        break;
                    }
                }
                break;
            }
            case 180:
            case 181:
                canvas.sendRequest(code == 180 ? 177 : 178);
                break;
            case 25:
            case 42:
            case 45:
            case 128:
                canvas.stateMachine.popState();
                break;
            case 26:
                GameCanvas.tableId = TableCodec.getInt(params, 1);
                showProfile();
                break;
            case 31:
                canvas.playAgain = false;
                canvas.sendRequest(30);
                break;
            case 37:
                // GameType.activate leaves the fire key set: it must not press the lobby's Quick game too
                GameCanvas.clearKeys();
                open(57);
                break;
            case 40:
                if (canvas.validateProfile()) {
                    canvas.sendRequest(5);
                }
                break;
            case 43:
            case 97:
                canvas.sendRequest(42);
                canvas.closeGame();
                break;
            case 44:
                canvas.playAgain = true;
                canvas.sendRequest(30);
                break;
            case 47:
                canvas.sendRequest(15);
                break;
            case 49:
                canvas.sendRequest(247);
                break;
            case 52:
                open(39);
                break;
            case 53:
                canvas.settings.saveMask(GameRecordStore.SECTION_SETTINGS);
                canvas.stateMachine.popState();
                break;
            case 54:
                Menu.setCurrent(GameCanvas.game.buildGameMenu(0));
                perform(22);
                break;
            case 56:
            case 114:
                // Compared by identity: a new Command2 with the same code opens the form instead
                // of sending.
                if (command == formCommand) {
                    GameCanvas.clearKeys();
                    canvas.sendRequest(53);
                } else {
                    // 56 and 114 differ only in the form's title.
                    write(new Command2(code), Resources.texts[code == 56 ? 65 : 166]);
                }
                break;
            case 59:
                canvas.sendRequest(114, params);
                break;
            case 61:
                canvas.openUrl(GameCanvas.pendingUrl);
                break;
            case 62:
                canvas.sendRequest(13);
                break;
            case 70:
                canvas.stateMachine.pushState(12);
                break;
            case 71:
                // the key that opened the native form (Message.activate) must not fire again on the screen below
                GameCanvas.clearKeys();
                canvas.statusText = canvas.activeInput.getText();
                canvas.sendRequest(62, params);
                canvas.stateMachine.popState();
                break;
            case 80:
                canvas.showGameEnd();
                break;
            case 100:
                canvas.sendRequest(100);
                break;
            case 104: {
                // pendingSenders and pendingNames run in step, so both lose their first entry
                // together.
                int sender = ((Integer) canvas.pendingSenders.elementAt(0)).intValue();
                canvas.pendingSenders.removeElementAt(0);
                canvas.pendingNames.removeElementAt(0);
                for (int i = 0; i < canvas.tabs.size(); i++) {
                    if (canvas.tabs.elementAt(i) instanceof PrivateChatView && ((PrivateChatView) canvas.tabs.elementAt(i)).getPartnerId() == sender) {
                        // GameCanvas.tabs[i] sits at index i + 1 of tab strip 2 (insertTab(tabs.size(), ...))
                        canvas.tabStrips.getTabStrip(2).selectTab(i + 1);
                        show(canvas.tabStrips.getTabStrip(2));
                        break;
                    }
                }
                break;
            }
            case 105:
                // Declined: the first pending sender is dropped without opening a chat.
                canvas.pendingSenders.removeElementAt(0);
                canvas.pendingNames.removeElementAt(0);
                break;
            case 106:
                canvas.sendRequest(67);
                break;
            case 108:
                canvas.sendRequest(65);
                break;
            case 138:
                canvas.sendRequest(95);
                canvas.stateMachine.pushState(23);
                break;
            case 151: {
                // the Rooms tab of strip 2 (after the GameCanvas.tabs inserted at 1) toggles between the room search (9) and the rooms found (36)
                TabStrip strip = canvas.tabStrips.getTabStrip(2);
                int state = canvas.stateMachine.getCurrentId() == 36 ? 9 : 36;
                // The Rooms tab sits four places after the private chat tabs, so its index moves
                // with tabs.size().
                strip.setTab(canvas.tabs.size() + 4, Resources.texts[19], null, new Integer(state));
                strip.selectTab(canvas.tabs.size() + 4);
                show(strip);
                break;
            }
            case 111:
            case 112:
            case 113:
            case 123:
                // moderator entries Warn, Kick, Ban, Mute: the request of the same id carries the user {1:id, 2:name}
            case 160:
            case 161:
                canvas.sendRequest(code, params);
                break;
            case 170: {
                GameCanvas.tableId = TableCodec.getInt(params, 1);
                // With no friend request for the user, all three options start checked.
                FriendRequest request = (FriendRequest) canvas.lists.getList(3).findById(GameCanvas.tableId);
                ((unnamed.CheckItem) canvas.widgets.getItem(152)).checked = request == null || request.invitationsAllowed;
                ((unnamed.CheckItem) canvas.widgets.getItem(151)).checked = request == null || request.onlineShown;
                ((unnamed.CheckItem) canvas.widgets.getItem(150)).checked = request == null || request.privateMessagesAllowed;
                canvas.dialogs.showPopup(canvas.forms.getForm(14), Resources.texts[26], 200, "", -1); // 5-arg: sets popup.focused (MessageBox.setPopup) so ItemList fires its button (ItemList.run)
                break;
            }
            case 171:
                // close the form-14 popup first (MessageStack.resetDelay has no caller in the tree), then send
                canvas.dialogs.resetDelay();
                canvas.sendRequest(164);
                break;
            case 58:
            case 172:
                GameCanvas.targetId = TableCodec.getInt(params, 1);
                canvas.sendRequest(117);
                break;
            case 185:
                canvas.sendCode(((TextFieldItem) canvas.widgets.getItem(251)).getText());
                break;
            case 190:
                canvas.openUrl(canvas.offerUrl);
                break;
            case 192:
                GameCanvas.termsAccepted = true;
                break;
            case 193:
                GameCanvas.termsAccepted = false;
                break;
            case 194:
                if (GameCanvas.termsAccepted) {
                    canvas.stateMachine.pushState(((TextFieldItem) canvas.widgets.getItem(7)).getText().equals("") ? 1 : 2);
                }
                break;
            case 200:
                // the dialog (MessageBox) or the wait (Waiter) that ran it closes itself
                break;
            case 206:
                // The image bytes stay on the canvas for request 200, then the current state is
                // popped.
                canvas.imageData = TableCodec.getBytes(params, 1);
                canvas.sendRequest(200);
                canvas.stateMachine.popState();
                break;
            case 207:
                FileBrowser.getInstance().setMode(1);
                break;
            case 208:
                FileBrowser.getInstance().saveData();
                break;
            case 211:
                canvas.contact = (Tariff) TableCodec.getObject(params, 1);
                canvas.sendSms(canvas.buildSmsText(canvas.contact), canvas.contact.price, true);
                break;
            case 195:
                // a pack row (ScrollableItem, ToggleItem {1:id, 2:1 pack or 2 subscription}): buy it; 119 answers.
                // The row leaves the fire key set, which would close that answer at once
                GameCanvas.clearKeys();
                canvas.sendRequest(TableCodec.getInt(params, 2) == 1 ? 155 : 156, params);
                break;
            case 196:
                // profile button 253: the gift catalog for the profile on show
                openCatalog(GameCanvas.tableId);
                break;
            case 201:
            case 205:
                // a user menu's "Give a gift", or a received gift (own gifts tab 52) given back to its sender
                openCatalog(TableCodec.getInt(params, 1));
                break;
            case 204:
                if (command == formCommand) {
                    GameCanvas.clearKeys();
                    Hashtable gift = new Hashtable();
                    // {2: the gift from params key 1, 3: the text written in the form}.
                    TableCodec.putInt(gift, 2, TableCodec.getInt(params, 1));
                    TableCodec.putString(gift, 3, canvas.activeInput.getText());
                    // Request 356 goes out with GameCanvas.tableId set to the receiver; the
                    // profile on show is put back right after.
                    int shown = GameCanvas.tableId;
                    GameCanvas.tableId = giftTarget;
                    canvas.sendRequest(356, gift);
                    GameCanvas.tableId = shown;
                    canvas.stateMachine.popState();
                } else {
                    // The form hands back this very Command2 with the gift in params, so the next
                    // pass takes the branch above.
                    write(new Command2(204, params), Resources.texts[196]);
                }
                break;
            default:
                // E.g. -18 opens state 18; -1 and codes 0..999 without a case do nothing.
                if (code < -1) {
                    open(-code);
                } else if (code >= 1000 && GameCanvas.game != null) {
                    GameCanvas.game.handleEvent(command);
                }
                break;
        }
    }

    /** Shows the chat text form: Send (chatCommand) and Smileys (115), text kept (freeTextInput, MOMidlet.showChatMessageForm). */
    private void compose() {
        canvas.activeInput = chatText;
        // freeTextInput is set only while the form is being shown.
        canvas.freeTextInput = true;
        canvas.midlet.showChatMessageForm(chatTitle, new String[] {Resources.texts[27], Resources.texts[29]},
                new int[] {chatCommand, 115}, Resources.texts[24]);
        canvas.freeTextInput = false;
    }

    /** Drops the grid state; SmileyGrid has popped and pushed it again before 115/116 (SmileyGrid.run). */
    private void closeGrid() {
        if (gridState != -1) {
            canvas.stateMachine.popState();
            canvas.stateMachine.removeState(gridState);
            gridState = -1;
        }
    }

    /** The shortest ASCII text ChatMessage reads as this smiley: code = slot, or pack << 16 | slot (ChatMessage.registerSmileys). */
    static String smiley(int pack, int slot) {
        // E.g. pack 2, slot 5 gives 2 << 16 | 5 = 131077; pack 0 gives the slot alone.
        int code = pack == 0 ? slot : pack << 16 | slot;
        String best = null;
        Enumeration keys = ChatMessage.smileyCodes.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // Keys with any char above 127 are skipped.
            boolean ascii = true;
            for (int i = 0; i < key.length(); i++) {
                ascii = ascii && key.charAt(i) < 128;
            }
            if (ascii && ((Integer) ChatMessage.smileyCodes.get(key)).intValue() == code
                    && (best == null || key.length() < best.length() || key.length() == best.length() && key.compareTo(best) < 0)) {
                best = key;
            }
        }
        // Empty when no ASCII text maps to the code.
        return best == null ? "" : best;
    }

    /** The gift catalog (list 15, state 29) for a gift to the user: request 352, answered by 353. */
    private void openCatalog(int user) {
        // The receiver is kept apart from GameCanvas.tableId, which stays the profile on show;
        // case 204 sends to it.
        giftTarget = user;
        canvas.sendRequest(352);
        canvas.stateMachine.pushState(29);
    }

    /** The profile of user GameCanvas.tableId: request 6, and the profile tab strip (state 6 selects its tab 41). */
    private void showProfile() {
        canvas.sendRequest(6);
        canvas.stateMachine.pushState(6);
    }

    /** The native text form for a free text; after OK it hands cmd back. */
    private void write(Command2 cmd, String title) {
        // The same Command2 comes back from the form; perform tells its OK from a fresh request by
        // identity.
        formCommand = cmd;
        // Each form starts with an empty 64-character field.
        canvas.activeInput = new TextFieldItem("", "", 64, TextField.ANY, -1, 1);
        canvas.freeTextInput = true;
        canvas.showForm(title, Resources.texts[27], Resources.texts[24], cmd);
        canvas.freeTextInput = false;
    }

    /** Pushes the state, after selecting its tab in the tab strip it sits in. */
    private void open(int state) {
        if (state == 18) {
            // news: the first section tab after Feedback
            canvas.tabStrips.getTabStrip(6).selectTab(1);
        }
        // Every tab strip of the target state selects that state's tab before the push.
        Vector items = canvas.stateMachine.getState(state).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) instanceof TabStrip) {
                select((TabStrip) items.elementAt(i), state);
            }
        }
        canvas.stateMachine.pushState(state);
    }

    /** Selects the tab of the state; without one the selection stays. */
    private static void select(TabStrip strip, int state) {
        int previous = strip.getSelectedIndex();
        // The loop ends at the first index the strip does not take, past its last tab, and the
        // earlier selection is restored then.
        for (int i = 0; ; i++) {
            strip.selectTab(i);
            if (strip.getSelectedIndex() != i) {
                strip.selectTab(previous);
                return;
            }
            if (strip.getSelectedId() == state) {
                return;
            }
        }
    }

    /** Shows the selected tab; a strip already on screen switches by itself (TabStrip.run). */
    private void show(TabStrip strip) {
        // A push is needed only when the strip is not on the current screen.
        if (!canvas.stateMachine.getCurrent().getItems().contains(strip)) {
            canvas.stateMachine.pushState(strip.getSelectedId());
        }
    }
}
