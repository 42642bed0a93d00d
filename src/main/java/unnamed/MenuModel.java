/*
 * Holds three Vectors of HintItem under keys 0, 1 and 2, each entry pointing at a form from
 * FormFactory. The constructor seeds list 0 with forms 20 and 21, list 1 with form 30, and list 2
 * with form 19. Adding or setting an entry in list 0 or 1 also registers its target form under the
 * next slot counter.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class MenuModel {

	private FormFactory forms = null;
	private Hashtable lists = new Hashtable();
	
	public MenuModel() {
		forms = Main.GameCanvas.getInstance().forms;
		Vector vector;
		(vector = new Vector()).addElement(new HintItem(-1,	Main.Resources.texts[99] , forms.getForm(20)	));
		(vector).addElement(new HintItem(-1,	Main.Resources.texts[171], forms.getForm(21)	));
		lists.put(new Integer(0), vector);
		Vector vector1;
		(vector1 = new Vector()).addElement(new HintItem(-1,	Main.Resources.texts[82] , forms.getForm(30)	));
		lists.put(new Integer(1), vector1);
		Vector vector2;
		(vector2 = new Vector()).addElement(new HintItem(-1,	"", forms.getForm(19)));
		lists.put(new Integer(2), vector2);
	}
	
	/**
	 * An index with no list makes the cast produce null and addElement throw a
	 * NullPointerException; list 2 never registers its target form.
	 */
	public final void add(int index, HintItem item) {
		if (index == 0) {
			forms.putForm(FormFactory.firstSlot, item.target);
			FormFactory.firstSlot++;
		}
		if (index == 1) {
			forms.putForm(FormFactory.secondSlot, item.target);
			FormFactory.secondSlot++;
		}
		((Vector) lists.get(new Integer(index))).addElement(item);		
	}
	
	/**
	 * Replaces the entry at pos, yet still takes a new slot for the target, so the same form can
	 * end up stored under several keys.
	 */
	public final void set(int index, HintItem item, int pos) {
		if (index == 0) {
			forms.putForm(FormFactory.firstSlot, item.target);
			FormFactory.firstSlot++;
		}
		if (index == 1) {
			forms.putForm(FormFactory.secondSlot, item.target);
			FormFactory.secondSlot++;
		}
		((Vector) lists.get(new Integer(index))).setElementAt(item, pos);
	}

	public final Vector getList(int index) {
		return (Vector) lists.get(new Integer(index));
	}

	/**
	 * Linear scan that returns the first entry whose id matches, or null; the seeded entries all
	 * have id -1.
	 */
	public final HintItem find(int list, int id) {
		for (int i = 0; i < ((Vector) lists.get(new Integer(list))).size() ; i++) {
			if (((HintItem) ((Vector) lists.get(new Integer(list))).elementAt(i)).id == id) {
				return (HintItem) ((Vector) lists.get(new Integer(list))).elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Same scan as find, but returns the position, or -1 when no id matches.
	 */
	public final int indexOf(int list, int id) {
		for (int i = 0; i < ((Vector) lists.get(new Integer(list))).size() ; i++) {
			if (((HintItem) ((Vector) lists.get(new Integer(list))).elementAt(i)).id == id) {
				return i;
			}
		}
		return -1;
	}
}
