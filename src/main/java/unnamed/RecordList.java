/*
 * Static list of CheckItems rebuilt from stored tables, with key 0 as the text and key 1 as the
 * checked flag. initCreateRoomForm shows these entries, and getFlags turns their checked states
 * back into bytes.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class RecordList {

	private static Vector records = new Vector();
	
	public static void load(Hashtable[] stored) {
		CheckItem item;
		records.removeAllElements();
			for (int i = 0; i < stored.length; i++) {
				records.addElement(item = new CheckItem(TableCodec.getString(stored[i], 0), ScreenLayout.wideTextWidth));
				item.checked = TableCodec.getBoolean(stored[i], 1);
			}
	}
	
	/**
	 * One byte per entry in list order, 1 if checked and 0 if not; e.g. checked, unchecked,
	 * checked gives {1,0,1}.
	 */
	public static byte[] getFlags() {
		byte[] result = new byte[records.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) (((CheckItem) records.elementAt(i)).checked ? 1 : 0);
		}
		return result;
	}
	
	public static int size() {
		return records.size();
	}
	
	public static CheckItem getEntry(int index) {
		return (CheckItem) records.elementAt(index);
	}
}
