/*
 * Holds twenty default full-screen ListViews keyed by the Integer ids 0 to 19 and gives lists 9
 * and 16 their empty-state text. refreshAll and clearAll apply refresh or clear to every stored
 * list.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ListViewRegistry {

    private int[] ids = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    private Hashtable lists = new Hashtable();

    public ListViewRegistry() {
        for (int i = 0; i < ids.length; i++) {
            lists.put(new Integer(ids[i]), new ListView());
        }

        this.getList(9).setEmptyText(Main.Resources.texts[193]);
        this.getList(16).setEmptyText(Main.Resources.texts[201]);
    }

    public final void refreshAll() {
        // The loop body is empty; the refresh call runs in the update clause, once for each key.
        for (Enumeration keys = this.lists.keys(); keys.hasMoreElements(); ((ListView) this.lists.get(keys.nextElement()))
                .refresh()) {
        }
    }

    public final void clearAll() {
        for (Enumeration keys = this.lists.keys(); keys.hasMoreElements(); ((ListView) this.lists.get(keys.nextElement())).clear()) {
        }
    }

    public final ListView getList(int id) {
        // Returns null for an id outside 0 to 19.
        return (ListView) this.lists.get(new Integer(id));
    }

}
