/*
 * Builds, caches and stacks the screen states of the game canvas. Each ComponentList is assembled
 * once per integer id from the canvas's forms, lists, tab strips and command items, then kept in
 * stateCache until popState or removeState drops it. pushState puts a cached or newly built state
 * on stateStack and makes it current. popState unwinds it and clears chosen cache entries so those
 * screens are rebuilt, with fresh selections, on their next push. getOverlayState wraps the
 * current state with the toast bar or dialog stack when either is active. getCurrentId maps the
 * current state back to its id by searching the cache.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class StateManager {
    /**
     * Static counter for ids handed out by addState. Starting at 1000 keeps them clear of the
     * built-in ids, the highest of which in getState is 59. It is shared by every StateManager
     * instance.
     */
    private static int nextId = 1000;

    /**
     * Maps Integer ids to built ComponentLists. getState, addState, removeState and the removals
     * in popState are its only writers, and getCurrentId reads it to turn currentState back into
     * an id.
     */
    private Hashtable stateCache = new Hashtable(); // cache for each state object

    /**
     * The top of the stack is the last element. The same ComponentList may appear several times in
     * a row, and popState collapses such runs.
     */
    private Vector stateStack = new Vector(); // stack of states

    /**
     * Set by pushState and popState to the top of stateStack; removeState does not reassign it.
     */
    private ComponentList currentState; // the current state

    private Main.GameCanvas canvas;

    public StateManager(Main.GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** Returns the cached state for the id, building and caching it on first use. */
    public final ComponentList getState(int id) {
        // A cache hit returns the stored list without rerunning any setup below, so selection
        // resets and owner checks only happen when the id is built.
        ComponentList state = (ComponentList) stateCache.get(new Integer(id));
        if (state != null) {
            return state;
        } else {
            state = new ComponentList();

            // Ids without a case, such as 7 or an unknown id, fall through to default and are
            // cached as an empty ComponentList.
            switch (id) {
                case 0:
                    state.addInteractive(canvas.forms.getForm(31));
                    break;

                case 1:
                    state.addInteractive(new CommandItem(11, Main.Resources.texts[33],
                                                         -1, "", -1, ""));
                    state.addInteractive(canvas.forms.getForm(0));
                    break;

                case 2:
                    System.gc(); // Now is the time to do some garbage collection
                    // The command chosen here depends on whether state 1 has already been built
                    // and cached, so the order of earlier pushes decides between code 42 and code
                    // 11.
                    if (stateCache.get(new Integer(1)) != null) {
                        state.addInteractive(new CommandItem(42, Main.Resources.texts[24],
                                                             -1, "", -1, ""));
                    } else {
                        state.addInteractive(new CommandItem(11, Main.Resources.texts[33],
                                                             -1, "", -1, ""));
                    }
                    state.addInteractive(canvas.forms.getForm(1));
                    break;

                case 3:
                    state.addInteractive(new CommandItem(42, Main.Resources.texts[24],
                                                         -1, "", -1, ""));
                    state.addInteractive(canvas.forms.getForm(2));
                    break;

                case 4:
                    state.addInteractive(canvas.tabStrips.getTabStrip(3));
                    break;

                case 5:
                    state.addInteractive(Main.GameCanvas.mainMenu);
                    state.addInteractive(new CommandItem(11, Main.Resources.texts[33],
                                                         -1, Main.Resources.texts[40], -1, ""));
                    break;

                case 6:
                    // Tab 0 is reselected on every build. popState drops id 6 from the cache, so
                    // each push after a pop starts on the first tab again.
                    canvas.tabStrips.getTabStrip(4).selectTab(0);
                    state.addInteractive(canvas.tabStrips.getTabStrip(4));
                    break;

                case 9:
                    state.addInteractive(canvas.forms.getForm(8));
                    state.addInteractive(canvas.tabStrips.getTabStrip(2));
                    state.addInteractive(new CommandItem(151, Main.Resources.texts[89],
                                                         -1, "", -1, ""));
                    break;

                case 10:
                    state.addInteractive(canvas.forms.getForm(15));
                    state.addInteractive(new CommandItem(11, Main.Resources.texts[33],
                                                         -1, "", -1, ""));
                    break;

                case 11:
                    if (canvas.forms.getForm(9).getItemCount() == 0) // initSearchForm (message 3) already put it first
                    canvas.forms.getForm(9).addItem(canvas.widgets.getItem(153));
                    state.addInteractive(canvas.forms.getForm(9));
                    state.add(new TextLabel(Main.Resources.texts[83]));
                    state.addInteractive(new CommandItem(42, Main.Resources.texts[24], -1, "", -1, ""));
                    break;

                case 12:
                    // Index 0 is selected only when the list has entries, and this reset happens
                    // once per build, not once per push.
                    if (canvas.lists.getList(18).count() > 0) {
                        canvas.lists.getList(18).setSelected(0);
                    }
                    state.addInteractive(canvas.lists.getList(18));
                    state.add(new TextLabel(Main.Resources.texts[218]));
                    state.addInteractive(new CommandItem(42, Main.Resources.texts[26], -1, "", -1, ""));
                    break;

                case 14:
                    state.addInteractive(canvas.tabStrips.getTabStrip(2));
                    break;

                case 18:
                    // Unlike the other cases, the tab strip is added through addTask rather than
                    // addInteractive.
                    state.addTask(canvas.tabStrips.getTabStrip(6));
                    break;

                case 20:
                    state.addInteractive(canvas.tabStrips.getTabStrip(0));
                    break;

                case 21:
                    state.addInteractive(new CommandItem(45, Main.Resources.texts[24], -1, Main.Resources.texts[27], -1, ""));
                    state.addInteractive(canvas.lists.getList(0));
                    state.add(new TextLabel(Main.Resources.texts[214]));
                    break;

                case 22:
                    state.addInteractive(canvas.lists.getList(19));
                    state.addInteractive(new CommandItem(21, Main.Resources.texts[24], -1, "", -1, ""));
                    state.add(new TextLabel(Main.Resources.texts[54]));
                    break;

                case 23:
                    state.addInteractive(canvas.lists.getList(6));
                    state.add(new TextLabel(Main.Resources.texts[142]));
                    state.addInteractive(new CommandItem(21, Main.Resources.texts[24], -1, Main.Resources.texts[147], -1, ""));
                    break;

                case 25:
                    // Ids 25 and 26 each get their own LoadingTask, built against the same canvas.
                    state.add(new LoadingTask(canvas));
                    break;

                case 26:
                    state.add(new LoadingTask(canvas));
                    break;

                case 27:
                    state.addInteractive(FileBrowser.getInstance());
                    state.addInteractive(new CommandItem(42, Main.Resources.texts[26], -1, Main.Resources.texts[40], -1, ""));
                    state.add(new TextLabel(Main.Resources.texts[212]));
                    break;

                case 28:
                    // Holds whatever Main.GameCanvas.game refers to at build time. popState
                    // removes id 28 from the cache, so a later push picks up the current game
                    // object.
                    state.addInteractive(Main.GameCanvas.game);
                    break;

                case 29:
                    if (canvas.lists.getList(15) != null) {
                        // Switching MenuEntry to mode 1 here is paired with restoreMode in
                        // popState when leaving 29 back to state 52. The list is added only when
                        // list 15 exists, while the label and command are added either way.
                        Main.MenuEntry.setMode(1);
                        state.addInteractive(canvas.lists.getList(15));
                    }
                    state.add(new TextLabel(Main.Resources.texts[138]));
                    state.addInteractive(new CommandItem(42, Main.Resources.texts[26], -1, Main.Resources.texts[40], -1, ""));
                    break;

                case 31:
                    state.addInteractive(canvas.tabStrips.getTabStrip(5));
                    break;

                case 32:
                    state.addInteractive(canvas.publicChat);
                    state.addInteractive(canvas.tabStrips.getTabStrip(2));
                    state.addInteractive(new CommandItem(25, Main.Resources.texts[24],
                                                         22, Main.Resources.texts[147],
                                                         20, Main.Resources.texts[38]));
                    break;

                case 33:
                    state.addInteractive(canvas.lists.getList(1));
                    state.addInteractive(canvas.tabStrips.getTabStrip(2));
                    state.addInteractive(new CommandItem(25, Main.Resources.texts[24],
                                                         22, Main.Resources.texts[37],
                                                         -1, ""));
                    break;

                case 34:
                    state.addInteractive(canvas.lists.getList(2));
                    state.addInteractive(canvas.tabStrips.getTabStrip(2));
                    state.addInteractive(new CommandItem(25, Main.Resources.texts[24],
                                                         22, Main.Resources.texts[147],
                                                         -1, ""));
                    break;

                case 35:
                    state.addInteractive(canvas.lists.getList(3));
                    state.addInteractive(canvas.tabStrips.getTabStrip(2));
                    state.addInteractive(new CommandItem(25, Main.Resources.texts[24],
                                                         22, Main.Resources.texts[147],
                                                         -1, ""));
                    break;

                case 36:
                    state.addInteractive(canvas.lists.getList(5));
                    state.addInteractive(canvas.tabStrips.getTabStrip(2));
                    state.addInteractive(new CommandItem(151, Main.Resources.texts[83],
                                                         107, Main.Resources.texts[27],
                                                         -1, ""));
                    break;

                case 37:
                    state.addInteractive(canvas.forms.getForm(7));
                    state.addInteractive(canvas.tabStrips.getTabStrip(2));
                    state.addInteractive(new CommandItem(25, Main.Resources.texts[24], -1, "", -1, ""));
                    break;

                case 38:
                    // The owner check picks list 10 or list 11 once, at build time. popState never
                    // drops id 38, so the choice stays cached until removeState clears it.
                    if (Main.GameCanvas.tableId == canvas.currentRoom.owner) {
                        if (canvas.lists.getList(10).count() > 0) {
                            canvas.lists.getList(10).setSelected(0);
                        }
                        state.addInteractive(canvas.lists.getList(10));
                    } else {
                        if (canvas.lists.getList(11).count() > 0) {
                            canvas.lists.getList(11).setSelected(0);
                        }
                        state.addInteractive(canvas.lists.getList(11));
                    }
                    state.addInteractive(canvas.tabStrips.getTabStrip(3));
                    state.addInteractive(new CommandItem(42, Main.Resources.texts[24], -1, "", -1, ""));
                    break;

                case 39:
                    state.addInteractive(canvas.forms.getForm(10));
                    state.addInteractive(canvas.tabStrips.getTabStrip(3));
                    state.addInteractive(new CommandItem(42, Main.Resources.texts[24], -1, "", -1, ""));
                    break;

                case 40:
                    if (Main.GameCanvas.tableId == canvas.currentRoom.owner) {
                        if (canvas.lists.getList(12).count() > 0) {
                            canvas.lists.getList(12).setSelected(0);
                        }
                        state.addInteractive(canvas.lists.getList(12));
                    } else {
                        if (canvas.lists.getList(13).count() > 0) {
                            canvas.lists.getList(13).setSelected(0);
                        }
                        state.addInteractive(canvas.lists.getList(13));
                    }
                    state.addInteractive(canvas.tabStrips.getTabStrip(3));
                    state.addInteractive(new CommandItem(42, Main.Resources.texts[24], -1, "", -1, ""));
                    break;

                case 41:
                    if (Main.GameCanvas.tableId == canvas.currentRoom.owner) {
                        // Form 3 or form 4 is chosen by the same owner comparison and reset to its
                        // first item. Id 41 is dropped on pop, so both checks rerun on the next
                        // push.
                        canvas.forms.getForm(3).setSelectedIndex(0);
                        state.addInteractive(canvas.forms.getForm(3));
                    } else {
                        canvas.forms.getForm(4).setSelectedIndex(0);
                        state.addInteractive(canvas.forms.getForm(4));
                    }

                    state.addInteractive(new CommandItem(128, Main.Resources.texts[24], -1, "", -1, ""));
                    // Tab strip 4 is forced back to its first tab only when another tab is
                    // selected.
                    if (canvas.tabStrips.getTabStrip(4).getSelectedIndex() != 0)
                    {
                        canvas.tabStrips.getTabStrip(4).selectTab(0);
                    }
                    state.addInteractive(canvas.tabStrips.getTabStrip(4));
                    break;

                case 42:
                    if (canvas.lists.getList(7).count() > 0) {
                        canvas.lists.getList(7).setSelected(0);
                    }
                    state.addInteractive(canvas.lists.getList(7));
                    state.addInteractive(canvas.tabStrips.getTabStrip(4));
                    state.addInteractive(new CommandItem(128, Main.Resources.texts[24], -1, "", -1, ""));
                    break;

                case 43:
                    state.addInteractive(canvas.forms.getForm(5));
                    state.addInteractive(canvas.tabStrips.getTabStrip(4));
                    state.addInteractive(new CommandItem(128, Main.Resources.texts[24], -1, "", -1, ""));
                    break;

                case 50:
                    if (canvas.forms.getForm(16) != null) {
                        state.addInteractive(new CommandItem(42, Main.Resources.texts[24], -1, "", -1, ""));
                    } else {
                        popState();
                    }
                    state.addInteractive(canvas.tabStrips.getTabStrip(4));
                    break;

                case 51:
                    if (canvas.lists.getList(9).count() > 0) {
                        canvas.lists.getList(9).setSelected(0);
                    }
                    state.addInteractive(canvas.lists.getList(9));
                    state.addInteractive(canvas.tabStrips.getTabStrip(4));
                    state.addInteractive(new CommandItem(128, Main.Resources.texts[24], -1, "", -1, ""));
                    break;

                case 52:
                    if (canvas.lists.getList(16).count() > 0) {
                        canvas.lists.getList(16).setSelected(0);
                    }
                    state.addInteractive(canvas.lists.getList(16));
                    state.addInteractive(canvas.tabStrips.getTabStrip(4));
                    state.addInteractive(new CommandItem(128, Main.Resources.texts[24], -1, "", -1, ""));
                    break;

                case 53:
                    state.addInteractive(canvas.forms.getForm(18));
                    state.addInteractive(canvas.tabStrips.getTabStrip(4));
                    state.addInteractive(new CommandItem(128, Main.Resources.texts[24], -1, "", -1, ""));
                    break;

                case 54:
                    state.addInteractive(canvas.forms.getForm(30));
                    state.addInteractive(new CommandItem(21, Main.Resources.texts[24], -1, "", -1, ""));
                    state.addInteractive(canvas.tabStrips.getTabStrip(6));
                    break;

                case 55:
                    state.addInteractive(canvas.forms.getForm(20));
                    state.addInteractive(new CommandItem(53, Main.Resources.texts[24], -1, "", -1, ""));
                    state.addInteractive(canvas.tabStrips.getTabStrip(0));
                    break;

                case 56:
                    state.addInteractive(canvas.forms.getForm(21));
                    state.addInteractive(new CommandItem(53, Main.Resources.texts[24], -1, "", -1, ""));
                    state.addInteractive(canvas.tabStrips.getTabStrip(0));
                    break;

                case 57:
                    state.addInteractive(new CommandItem(42, Main.Resources.texts[24], -1, Main.Resources.texts[27], -1, ""));
                    state.addInteractive(canvas.forms.getForm(6));
                    state.addInteractive(canvas.tabStrips.getTabStrip(5));
                    break;

                case 58:
                    state.addInteractive(new CommandItem(42, Main.Resources.texts[24], -1, "", -1, ""));
                    state.addInteractive(canvas.forms.getForm(19));
                    state.addInteractive(canvas.tabStrips.getTabStrip(5));
                    break;

                case 59:
                    state.addInteractive(canvas.lists.getList(4));
                    state.add(new TextLabel(Main.Resources.texts[36]));
                    state.addInteractive(new CommandItem(42, Main.Resources.texts[83], -1, Main.Resources.texts[147], -1, ""));
                    break;

                // Unmatched ids still produce and cache an empty state.
                default:
                    break;
            }

            // Caching after the switch means a later getState or pushState for this id reuses this
            // exact object, which getCurrentId relies on for its identity comparison.
            stateCache.put(new Integer(id), state);
            return state;
        }
    }

    /**
     * Builds or fetches the state for stateId and pushes it even when it is already on top;
     * popState unwinds such duplicates together.
     */
    public final void pushState(int stateId) {
        ComponentList state = getState(stateId);
        stateStack.addElement(state);
        currentState = state;

        // Only id 34 triggers navigator action 100, and it does so on every push, whether or not
        // the state came from the cache.
        if (stateId == 34) {
        	canvas.navigator.perform(100);
		}

        new StringBuffer().append("pushState: ").append(stateId).toString();
    }

    public final void popState() {
        // The id must be read before anything changes, because getCurrentId searches the cache for
        // currentState and the cache cleanup below is keyed on this value.
        int lastId = getCurrentId();

        ComponentList lastState;
        // Removes the top entry, then keeps removing while the new top equals the removed state,
        // so a state pushed three times in a row is undone by a single pop. At least one different
        // state must remain underneath, since Vector.lastElement throws NoSuchElementException on
        // an empty stack.
        do {
            lastState = (ComponentList) stateStack.lastElement();
            stateStack.removeElementAt(stateStack.size() - 1);
        } while (lastState.equals(stateStack.lastElement()));
        // The new current state may be one whose cache entry an earlier pop removed, in which case
        // getCurrentId returns -1.
        currentState = (ComponentList) stateStack.lastElement();

        new StringBuffer().append("popState: ").append(getCurrentId()).toString();

        // Some states are dropped from the cache so they are rebuilt on the next push
        switch (lastId) {
            // Removing an entry makes the next getState call rebuild that state from scratch,
            // rerunning its selection and tab resets.
            case 6:
                stateCache.remove(new Integer(6));
                return;

            case 28:
                stateCache.remove(new Integer(28));
                break;

            // Leaving 29 for state 52 restores the MenuEntry mode that was set when 29 was built.
            // Leaving it for any other state keeps that mode as it is.
            case 29:
                stateCache.remove(new Integer(29));
                if (getCurrentId() == 52) {
                    Main.MenuEntry.restoreMode();
                    return;
                }
                break;

            case 41:
                stateCache.remove(new Integer(41));
                return;

            case 42:
                stateCache.remove(new Integer(42));
                return;

            case 43:
                stateCache.remove(new Integer(43));
                return;

            case 50:
                stateCache.remove(new Integer(50));
                return;

            case 51:
                stateCache.remove(new Integer(51));
                return;

            case 52:
                stateCache.remove(new Integer(52));
                return;

            case 53:
                // The selected games are saved before id 53 is dropped from the cache.
                canvas.saveSelectedGames();
                stateCache.remove(new Integer(53));
                return;

            default:
                break;
        }
    }

    /**
     * Registers a caller-built state under a fresh id without pushing it. The caller then passes
     * the returned id to pushState, which finds it in the cache. For example, the first call
     * returns 1000 and the next returns 1001.
     */
    public final int addState(ComponentList s) {
        stateCache.put(new Integer(nextId), s);
        return nextId++;
    }

    public final void removeState(int id) {
        // Drops the cache entry and the first occurrence of that state in the stack. If it was the
        // current state, currentState still points at it and getCurrentId then returns -1.
        ComponentList state = (ComponentList) stateCache.remove(new Integer(id));
        stateStack.removeElement(state);
    }

    /**
     * Picks the effective state: a pending toast bar takes priority, then a busy dialog stack, and
     * otherwise the current state itself. Each overlay variant is a new ComponentList constructed
     * from currentState with its tasks cleared, then given the toast bar or dialogs plus a
     * CommandItem. It is rebuilt on every call and never cached.
     */
    public final ComponentList getOverlayState() {
        ComponentList s = null;

        if (Main.GameCanvas.getInstance().toastBar != null && Main.GameCanvas.getInstance().toastBar.isPending()) {
            // When the smiley grid is among the current tasks, the toast bar does not take over.
            // The dialog branch below is skipped for the same reason, so the current state is
            // returned.
            if (currentState.getTasks().contains(SmileyGrid.getInstance())) {
                // do nothing currently
            } else {
                s = new ComponentList(currentState);
                s.clearTasks();
                s.addInteractive(Main.GameCanvas.getInstance().toastBar);
                MessageBox msg = Main.GameCanvas.getInstance().toastBar.getMessageBox();
                // The command labels come from the toast's message box. With no box, an unexpired
                // toast gets blank labels and an expired one gets texts[89] on the left.
                if (msg != null) {
                    s.addInteractive(new CommandItem(-1, msg.getLeftLabel(), -1, msg.getRightLabel(), -1, ""));
                } else if (!Main.GameCanvas.getInstance().toastBar.isExpired()) {
                    s.addInteractive(new CommandItem(-1, "", -1, "", -1, ""));
                } else {
                    s.addInteractive(new CommandItem(-1, Main.Resources.texts[89], -1, "", -1, ""));
                }
            }
        }

        if (s == null) {
            s = null;

            if (Main.GameCanvas.getInstance().dialogs != null && Main.GameCanvas.getInstance().dialogs.isBusy()
                    && !currentState.getTasks().contains(SmileyGrid.getInstance())) {
                s = new ComponentList(currentState);
                s.clearTasks();
                s.addInteractive(Main.GameCanvas.getInstance().dialogs);
                // top() is read only after isBusy() returned true, and its left and right labels
                // become the command's labels.
                MessageBox msg = Main.GameCanvas.getInstance().dialogs.top();
                s.addInteractive(new CommandItem(-1, msg.getLeftLabel(), -1, msg.getRightLabel(), -1, ""));
            }

            if (s == null) {
                // Neither overlay applies, so the live current state is returned rather than a new
                // list.
                s = currentState;
            }
        }

        return s;
    }

    /**
     * Finds the id by identity, scanning every cache key, and returns -1 when currentState is not
     * cached. If one list were stored under two ids, Hashtable enumeration order would decide
     * which id is returned.
     */
    public final int getCurrentId() {
        Enumeration e = stateCache.keys();
        while (e.hasMoreElements()) {
            Integer id = (Integer) e.nextElement();
            if (stateCache.get(id) == currentState) {
                return id.intValue();
            }
        }
        return -1;
    }

    public final ComponentList getCurrent() {
        // Returns the stack top as is, without the overlays that getOverlayState may add.
        return currentState;
    }
}
