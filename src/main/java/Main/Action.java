package Main;

import java.util.Hashtable;
import java.util.Vector;

import unnamed.ComponentList;
import unnamed.FileBrowser;
import unnamed.GameRecordStore;
import unnamed.Menu;
import unnamed.MenuItem;
import unnamed.TabStrip;
import unnamed.TableCodec;
import unnamed.TextFieldItem;

/**
 * The command dispatcher, GameCanvas.navigator: turns the id of a soft key, button, menu entry or dialog answer into its action.
 * A code below -1 (the main menu's entries for screens no command opens) shows the state -code; codes 1000 and up go to the game.
 */
public class Action {

    private final GameCanvas canvas;
    /** The command the native text form hands back after OK (20, 24, 56, 114); the same id from anywhere else opens the form. */
    private Command2 input = null;
    /** The state that shows the popup menu (22) while it is open. */
    private int menuState = -1;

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
                canvas.stateMachine.pushState(11);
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
                if (command == input) {
                    GameCanvas.clearKeys();
                    canvas.lastMessage = canvas.activeInput.getText();
                    canvas.sendRequest(101);
                } else {
                    write(new Command2(20), Resources.texts[38]);
                }
                break;
            case 21:
                canvas.stateMachine.pushState(5);
                break;
            case 22:
                if (Menu.getCurrent() != null) {
                    ComponentList popup = new ComponentList(canvas.stateMachine.getCurrent());
                    popup.clearTasks();
                    popup.addInteractive(Menu.getCurrent());
                    menuState = canvas.stateMachine.addState(popup);
                    canvas.stateMachine.pushState(menuState);
                    Menu.playClick = true;
                }
                break;
            case 23:
                if (Menu.playClick) {
                    Menu.playClick = false;
                    Menu.setCurrent(null);
                    canvas.stateMachine.popState();
                    canvas.stateMachine.removeState(menuState);
                }
                break;
            case 24:
                if (command == input) {
                    GameCanvas.clearKeys();
                    canvas.selectedIndex = TableCodec.getInt(params, 1);
                    canvas.lastMessage = canvas.activeInput.getText();
                    canvas.sendRequest(102);
                } else if (params != null) {
                    write(new Command2(24, params), TableCodec.getString(params, 2));
                } else {
                    // the fire key of a private chat tab: that tab's partner
                    Vector items = canvas.stateMachine.getCurrent().getItems();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.elementAt(i) instanceof MenuItem) {
                            params = new Hashtable();
                            TableCodec.putInt(params, 1, ((MenuItem) items.elementAt(i)).getValue());
                            TableCodec.putString(params, 2, items.elementAt(i).toString());
                            write(new Command2(24, params), items.elementAt(i).toString());
                            break;
                        }
                    }
                }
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
                canvas.finished = false;
                canvas.sendRequest(30);
                break;
            case 37:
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
                canvas.finished = true;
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
                Menu.setCurrent(GameCanvas.game.buildMoveMenu(0));
                perform(22);
                break;
            case 56:
            case 114:
                if (command == input) {
                    GameCanvas.clearKeys();
                    canvas.sendRequest(53);
                } else {
                    write(new Command2(code), Resources.texts[code == 56 ? 65 : 166]);
                }
                break;
            case 58:
                GameCanvas.targetId = TableCodec.getInt(params, 1);
                canvas.sendRequest(117);
                break;
            case 59:
                canvas.sendRequest(114, params);
                break;
            case 61:
                canvas.openUrl(GameCanvas.pendingConfirm);
                break;
            case 62:
                canvas.sendRequest(13);
                break;
            case 70:
                canvas.stateMachine.pushState(12);
                break;
            case 71:
                // the key that opened the native form (Message.reset) must not fire again on the screen below
                GameCanvas.clearKeys();
                canvas.lastRequest = canvas.activeInput.getText();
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
                int sender = ((Integer) canvas.pendingSenders.elementAt(0)).intValue();
                canvas.pendingSenders.removeElementAt(0);
                canvas.pendingNames.removeElementAt(0);
                for (int i = 0; i < canvas.tabs.size(); i++) {
                    if (canvas.tabs.elementAt(i) instanceof MenuItem && ((MenuItem) canvas.tabs.elementAt(i)).getValue() == sender) {
                        // GameCanvas.tabs[i] sits at index i + 1 of tab strip 2 (insertTab(tabs.size(), ...))
                        canvas.listViews.getScreen(2).selectTab(i + 1);
                        show(canvas.listViews.getScreen(2));
                        break;
                    }
                }
                break;
            }
            case 105:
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
                TabStrip strip = canvas.listViews.getScreen(2);
                int state = canvas.stateMachine.getCurrentId() == 36 ? 9 : 36;
                strip.setTab(canvas.tabs.size() + 4, Resources.texts[19], null, new Integer(state));
                strip.selectTab(canvas.tabs.size() + 4);
                show(strip);
                break;
            }
            case 160:
            case 161:
                canvas.sendRequest(code, params);
                break;
            case 170:
                GameCanvas.targetId = TableCodec.getInt(params, 1);
                canvas.sendRequest(116);
                break;
            case 171:
                canvas.sendRequest(164);
                break;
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
            default:
                if (code < -1) {
                    open(-code);
                } else if (code >= 1000 && GameCanvas.game != null) {
                    GameCanvas.game.handleEvent(command);
                }
                break;
        }
    }

    /** The profile of user GameCanvas.tableId: request 6, and the profile tab strip (state 6 selects its tab 41). */
    private void showProfile() {
        canvas.sendRequest(6);
        canvas.stateMachine.pushState(6);
    }

    /** The native text form for a free text; after OK it hands cmd back. */
    private void write(Command2 cmd, String title) {
        input = cmd;
        canvas.activeInput = new TextFieldItem("", "", 64, 0, -1, 1);
        canvas.dirty = true;
        canvas.showForm(title, Resources.texts[27], Resources.texts[24], cmd);
        canvas.dirty = false;
    }

    /** Pushes the state, after selecting its tab in the tab strip it sits in. */
    private void open(int state) {
        if (state == 18) {
            // news: the first section tab after Feedback
            canvas.listViews.getScreen(6).selectTab(1);
        }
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
        if (!canvas.stateMachine.getCurrent().getItems().contains(strip)) {
            canvas.stateMachine.pushState(strip.getSelectedId());
        }
    }
}
