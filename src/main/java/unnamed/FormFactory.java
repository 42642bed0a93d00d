/*
 * Builds and keeps the app's list screens as ItemList objects in a Hashtable keyed by integer,
 * filling them with widgets taken from the canvas's shared ItemTable. The constructor creates
 * every fixed screen at once. The init methods clear and refill the screens whose contents depend
 * on runtime data: profile, user info, payment, search and record list. updateForms recomputes
 * positions and bounds after the screen metrics change, and putForm lets MenuModel register extra
 * screens under the slot counters. Widgets are shared instances, so the same item can sit in
 * several forms, and any change to its state shows in each of them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class FormFactory {

	/**
	 * Next free keys for forms registered through MenuModel.add and MenuModel.set; each
	 * registration uses the current value and then increments it. Being static, the counters are
	 * shared by every FormFactory and MenuModel.
	 */
	public static int firstSlot = 23;
	public static int secondSlot = 31;
	
	/**
	 * The canvas's widget table; every getItem call below depends on it, so the constructor sets
	 * it before building any form.
	 */
	private ItemTable resources = null;
	/**
	 * Maps an Integer form key to its ItemList; keys with no entry make getForm return null.
	 */
	private Hashtable forms = new Hashtable();
	 
	/**
	 * Main.GameCanvas must already hold its widgets when this runs, because initForms reads them
	 * right away.
	 */
	public FormFactory() {
		resources = Main.GameCanvas.getInstance().widgets;
		initForms();
	}
	
	private void initForms() {
		try {
		ItemList form = null;
		int y, width, height;
		
		// Content area between the title bar and the bottom bar, with one padding above and one
		// below; e.g. screen 240x320, title bar 20, bar 30, padding 2 gives y=22, width=240,
		// height=320-20-30-4=266.
		y = ScreenLayout.getTitleBarHeight() + ScreenLayout.padding;
		width = ScreenLayout.screenWidth;
		height = ScreenLayout.screenHeight - ScreenLayout.getTitleBarHeight() - ScreenLayout.getBarHeight() - 2 * ScreenLayout.padding;
		 		
		// Form 31 covers the whole screen and holds only item 5, centred both ways: x is half the
		// width with HCENTER, y is (screenHeight - item height)/2, e.g. (320-40)/2=140.
		// updateForms repeats the same arithmetic.
		form = new ItemList(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight, ScreenLayout.centerX);
		form.insertItem(resources.getItem(5), ScreenLayout.screenWidth / 2,(ScreenLayout.screenHeight - resources.getItem(5).getPreferredHeight()) / 2, Graphics.HCENTER);
		forms.put(new Integer(31), form);  
		
		// Forms 0, 1 and 2 start at the top and stop one padding above the bottom bar; their items
		// are anchored TOP|HCENTER at centerX.
		form = new ItemList(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getBarHeight() - ScreenLayout.padding, ScreenLayout.centerX);
		form.insertItem(resources.getItem(6) , ScreenLayout.centerX, -1, Graphics.TOP | Graphics.HCENTER);
		form.insertItem(resources.getItem(12), ScreenLayout.centerX, -1, Graphics.TOP | Graphics.HCENTER);
		form.insertItem(resources.getItem(14), ScreenLayout.centerX, -1, Graphics.TOP | Graphics.HCENTER);
		form.insertItem(resources.getItem(13), ScreenLayout.centerX, -1, Graphics.TOP | Graphics.HCENTER);
		// Preselects index 1 rather than index 0.
		form.setSelectedIndex(1);
		forms.put(new Integer(0), form);
		form = new ItemList(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getBarHeight() - ScreenLayout.padding, ScreenLayout.centerX);
		form.insertItem(resources.getItem(6) , ScreenLayout.centerX, -1, Graphics.TOP | Graphics.HCENTER);
		form.insertItem(resources.getItem(7) , ScreenLayout.centerX, -1, Graphics.TOP | Graphics.HCENTER);
		form.insertItem(resources.getItem(8) , ScreenLayout.centerX, -1, Graphics.TOP | Graphics.HCENTER);
		// Item 9 is anchored LEFT, so its x is moved left by half its total width to put its
		// middle on centerX; e.g. centerX 120 and width 80 give x=80.
		form.insertItem(resources.getItem(9) , ScreenLayout.centerX - ((CheckItem) resources.getItem(9)).getTotalWidth() / 2, -1,  Graphics.TOP | Graphics.LEFT);
		form.insertItem(resources.getItem(10), ScreenLayout.centerX, -1, Graphics.TOP | Graphics.HCENTER);
		form.insertItem(resources.getItem(13), ScreenLayout.centerX, -1, Graphics.TOP | Graphics.HCENTER);
		forms.put(new Integer(1), form);
		form = new ItemList(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getBarHeight() - ScreenLayout.padding, ScreenLayout.centerX);
		form.insertItem(resources.getItem(6) , ScreenLayout.centerX, -1, Graphics.TOP | Graphics.HCENTER);
		form.insertItem(resources.getItem(7) , ScreenLayout.centerX, -1, Graphics.TOP | Graphics.HCENTER);
		form.insertItem(resources.getItem(8) , ScreenLayout.centerX, -1, Graphics.TOP | Graphics.HCENTER);
		form.insertItem(resources.getItem(9) , ScreenLayout.centerX - ((CheckItem) resources.getItem(9)).getTotalWidth() / 2, -1,  Graphics.TOP | Graphics.LEFT);
		form.insertItem(resources.getItem(11), ScreenLayout.centerX, -1, Graphics.TOP | Graphics.HCENTER);
		// Item 7 is the same instance that sits in form 1, so it is selected here by reference.
		form.setSelectedItem(resources.getItem(7));
		forms.put(new Integer(2), form);

		form = new ItemList(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getBarHeight() - ScreenLayout.padding, ScreenLayout.centerX);
		// Form 15 uses addItem, which takes no coordinates, unlike the insertItem calls above.
		form.addItem(resources.getItem(0));
		form.addItem(resources.getItem(3));
		form.addItem(resources.getItem(1));
		form.addItem(resources.getItem(4));
		form.setSelectedItem(resources.getItem(1));
		forms.put(new Integer(15), form);
		
		// From here most forms use the content-area bounds computed at the top, with halfWidth as
		// the last argument.
		form = new ItemList(0, y, width, height, ScreenLayout.halfWidth);
		((CheckItem) resources.getItem(18)).checked = true;
		form.addItem(resources.getItem(15));
		form.addItem(resources.getItem(16));
		form.addItem(resources.getItem(19));
		form.setSelectedItem(resources.getItem(15));
		forms.put(new Integer(6), form);
		
		// Forms 3, 4, 7 and 9 start empty; initOwnProfileForm, initUserInfo, initCreateRoomForm
		// and initSearchForm fill them later.
		form = new ItemList(0, y, width, height, ScreenLayout.halfWidth);
		forms.put(new Integer(3), form);
		
		form = new ItemList(0, y, width, height, ScreenLayout.halfWidth);
		forms.put(new Integer(4), form);
		
		form = new ItemList(0, y, width, height, ScreenLayout.halfWidth);
		forms.put(new Integer(7), form);
		
		form = new ItemList(0, y, width, height, ScreenLayout.halfWidth);
		form.addItem(resources.getItem(134));
		form.addItem(resources.getItem(143));
		form.addItem(resources.getItem(142));
		form.addItem(resources.getItem(141));
		form.addItem(resources.getItem(144));
		form.addItem(resources.getItem(146));
		form.setSelectedItem(resources.getItem(134));
		forms.put(new Integer(8), form);
		
		form = new ItemList(0, y, width, height, ScreenLayout.halfWidth);
		forms.put(new Integer(9), form);
				
		form = new ItemList(0, y, width, height, ScreenLayout.halfWidth);
		form.addItem(resources.getItem(148));
		form.setSelectedItem(resources.getItem(148));
		forms.put(new Integer(13), form);

		// Form 14 uses the no-argument ItemList, and its last entry is a Button created here
		// rather than taken from the widget table.
		form = new ItemList();
		form.addItem(resources.getItem(149));
		form.addItem(resources.getItem(150));
		form.addItem(resources.getItem(151));
		form.addItem(resources.getItem(152));
		form.addItem(new Button(Main.Resources.texts[156], 171));
		form.setSelectedIndex(1);
		forms.put(new Integer(14), form);

		form = new ItemList(0, y, width, height, ScreenLayout.halfWidth);
		form.addItem(resources.getItem(126));
		form.addItem(resources.getItem(127));
		form.addItem(resources.getItem(129));
		form.setSelectedItem(resources.getItem(127));
		forms.put(new Integer(5), form);

		form = new ItemList(0, y, width, height, ScreenLayout.halfWidth);
		forms.put(new Integer(17), form);
		
		form = new ItemList(0, y, width, height, ScreenLayout.halfWidth);
		forms.put(new Integer(18), form);

		form = new ItemList(0, y, width, height, ScreenLayout.halfWidth);
		forms.put(new Integer(16), form);

		// Forms 10 and 11 share the same top; form 11 is built without bounds, so only its y is
		// set. initPaymentInfo2 sets both y values again after clearing them.
		ItemList list = new ItemList(0, y, width, height, ScreenLayout.halfWidth);
		
		ItemList list3 = new ItemList();
		list3.y = list.y = ScreenLayout.padding + ScreenLayout.getTitleBarHeight();
		
		forms.put(new Integer(10), list);
		forms.put(new Integer(11), list3);
		
		list = new ItemList(0, y, width, height, ScreenLayout.halfWidth);
		forms.put(new Integer(12), list);
		
		list = new ItemList(0, y, width, height, ScreenLayout.halfWidth);
		// Adds one item per entry in ItemTable.labels, starting at widget 68; e.g. five labels add
		// widgets 68 through 72.
		for (int i = 0; i < ItemTable.labels.length; i++) {
			list.addItem(resources.getItem(i + 68));
		}
		list.setSelectedIndex(0);
		forms.put(new Integer(20), list);

		list = new ItemList(0, y, width, height, ScreenLayout.halfWidth);
		forms.put(new Integer(21), list);

		list = new ItemList(0, y, width, height, ScreenLayout.halfWidth);
		list.addItem(resources.getItem(121));
		list.addItem(resources.getItem(122));
		list.setSelectedItem(resources.getItem(121));
		forms.put(new Integer(30), list);

		list = new ItemList(0, y, width, height, ScreenLayout.halfWidth);
		list.addItem(resources.getItem(17));
		// Sets the selection index field directly instead of going through a setter.
		list.selectedIndex = 0;
		forms.put(new Integer(19), list);
		} catch (Exception ex) {
			new StringBuffer().append("=>\t initForms: ").append(ex).toString();
			ex.printStackTrace();
		}
	}
	
	/**
	 * Boxes the index for the lookup and returns null for any key that was never stored. The init
	 * methods below assume their form exists.
	 */
	public final ItemList getForm(int index) {
		return (ItemList) forms.get(new Integer(index));
	}
	
	
	/**
	 * Rebuilds form 7 from scratch on every call: fixed items separated by new Spacer objects,
	 * then one CheckItem per RecordList entry in order. RecordList.load must run first for the
	 * current entries to appear. The selection returns to item 133.
	 */
	public final void initCreateRoomForm() {
		getForm(7).clear();
		getForm(7).addItem(resources.getItem(133));
		getForm(7).addItem(new Spacer());
		getForm(7).addItem(resources.getItem(136));
		getForm(7).addItem(new Spacer());
		getForm(7).addItem(resources.getItem(138));
		getForm(7).addItem(new Spacer());
		for (int i = 0; i < RecordList.size(); i++) {
			getForm(7).addItem(RecordList.getEntry(i));
		}
		getForm(7).addItem(new Spacer());
		getForm(7).addItem(resources.getItem(147));
		getForm(7).setSelectedItem(resources.getItem(133));
	}
	
	/**
	 * Refills form 3. Item 25 has its vertical offset set to half the height difference from item
	 * 37, e.g. (48-16)/2=16, and item 37 sits right-aligned one padding from the screen edge.
	 */
	public final void initOwnProfileForm() {
		getForm(3).clear();
		getForm(3).insertItem(resources.getItem(25),
				-1,(resources.getItem(37).getPreferredHeight() - resources.getItem(25).getPreferredHeight()) / 2, 0);
		
		// Item 37 can only be selected when the current room is premium; the same flag adds item
		// 253 below when the room is not premium.
		resources.getItem(37).selectable = Main.GameCanvas.getInstance().currentRoom.premium;
		getForm(3).insertItem(resources.getItem(37),
				ScreenLayout.screenWidth - ScreenLayout.padding, 0, Graphics.RIGHT);
		
		getForm(3).addItem(resources.getItem(162));
		
		getForm(3).addItem(resources.getItem(23));
		getForm(3).addItem(resources.getItem(32));
		getForm(3).addItem(resources.getItem(41));
		getForm(3).addItem(resources.getItem(42));
		
		getForm(3).addItem(resources.getItem(26));
		getForm(3).addItem(resources.getItem(21));
		getForm(3).addItem(resources.getItem(22));
		if(!Main.GameCanvas.getInstance().currentRoom.premium)
			getForm(3).addItem(resources.getItem(253));
		
		getForm(3).addItem(resources.getItem(28));
		getForm(3).addItem(resources.getItem(29));
		getForm(3).addItem(resources.getItem(31));
		getForm(3).addItem(resources.getItem(36));
		getForm(3).addItem(resources.getItem(38));
		getForm(3).addItem(resources.getItem(34));
		getForm(3).addItem(resources.getItem(35));
		getForm(3).addItem(resources.getItem(39));
		getForm(3).setSelectedItem(resources.getItem(22));
		// Runs after every item has been added, so it applies to the final contents of the form.
		getForm(3).clearItemFlags();
	}
	
	/**
	 * Refills form 4 with a header like form 3's, but here item 58 is always made unselectable.
	 * Each optional label/value pair is added only when the value item's label is non-null and not
	 * empty; item 56 is compared against "00.00.00" instead. An exception leaves the form partly
	 * filled.
	 */
	public final void initUserInfo(boolean authorized) {
		try {
		getForm(4).clear();
		getForm(4).insertItem(resources.getItem(49),
				-1, (resources.getItem(58).getPreferredHeight() - resources.getItem(49).getPreferredHeight()) / 2, 0);
		
		getForm(4).insertItem(resources.getItem(58),
				ScreenLayout.screenWidth - ScreenLayout.padding, 0, Graphics.RIGHT);
		resources.getItem(58).selectable = false;
		
		getForm(4).addItem(resources.getItem(50));
		getForm(4).addItem(resources.getItem(24));
		getForm(4).addItem(resources.getItem(41));
		getForm(4).addItem(resources.getItem(42));
		getForm(4).addItem(resources.getItem(51));
		
		if (resources.getItem(52).label != null && !resources.getItem(52).label.equals("")) {
			getForm(4).addItem(resources.getItem(43));
			getForm(4).addItem(resources.getItem(52));
		}
		if (resources.getItem(53).label != null && !resources.getItem(53).label.equals("")) {
			getForm(4).addItem(resources.getItem(44));
			getForm(4).addItem(resources.getItem(53));
		}
		if (resources.getItem(55).label != null && !resources.getItem(55).label.equals("")) {
			getForm(4).addItem(resources.getItem(46));
			getForm(4).addItem(resources.getItem(55));
		}
		if (resources.getItem(56).label != null && !resources.getItem(56).label.equals("00.00.00")) {
			getForm(4).addItem(resources.getItem(47));
			getForm(4).addItem(resources.getItem(56));
		}
		if (resources.getItem(57).label != null && !resources.getItem(57).label.equals("")) {
			getForm(4).addItem(resources.getItem(48));
			getForm(4).addItem(resources.getItem(57));
		}
		getForm(4).addItem(resources.getItem(22));
		if (!authorized) {
			getForm(4).addItem(resources.getItem(253));
		}
		getForm(4).setSelectedItem(resources.getItem(41));
		} catch (Exception ex) {
			new StringBuffer().append("=>\t initUserInfo: ").append(ex).toString();
			
		}
	}
	
	/**
	 * Clears forms 10 and 11 and resets their tops. Then, for each Tariff in the canvas contacts,
	 * it wraps the tariff in a table under key 1 and makes a TextItem carrying Command2 211. Each
	 * item is registered in the widget table under 255 and appended to form 10. The notice text
	 * goes into item 250, and items 250 to 252 follow. Form 11 stays empty here.
	 */
	public final void initPaymentInfo2() {
		try {
		getForm(10).clear();
		getForm(11).clear();
		getForm(10).y = getForm(11).y = 
			ScreenLayout.padding + ScreenLayout.getTitleBarHeight();
		for (int i = 0; i < Main.GameCanvas.getInstance().contacts.size(); i++) {
			Hashtable data;
			Main.Tariff t = (Main.Tariff) Main.GameCanvas.getInstance().contacts.elementAt(i);
			TableCodec.putObject(data = new Hashtable(), 1, t);
			TextItem item = new TextItem(t.toString(), new Main.Command2(211, data));
			resources.addItem(255, item);
			getForm(10).addItem(item);
		}
		((LabelItem) resources.getItem(250)).setText(Main.GameCanvas.getInstance().notice);
		getForm(10).addItem(resources.getItem(250));
		getForm(10).addItem(resources.getItem(251));
		getForm(10).addItem(resources.getItem(252));
		getForm(10).selectFirstEnabled();
		} catch (Exception ex) {
			new StringBuffer().append("=>\t initPaymentInfo(): ").append(ex).toString();
			ex.printStackTrace();
		}
	}
	
	/**
	 * Item 155 is placed at x = width of item 154's label minus width of item 155's label plus
	 * one; e.g. 70 and 50 give x=21.
	 */
	public final void initSearchForm() {
		int labelWidthDiff = TextPainter.stringWidth(resources.getItem(154).getLabel()) - 
						TextPainter.stringWidth(resources.getItem(155).getLabel());
		getForm(9).clear();
		getForm(9).addItem(resources.getItem(153));
		getForm(9).addItem(resources.getItem(158));
		getForm(9).addItem(resources.getItem(154));
		getForm(9).insertItem(resources.getItem(155), labelWidthDiff+1, -1,
				0);
		getForm(9).addItem(resources.getItem(159));
		getForm(9).setSelectedItem(resources.getItem(153));
		
	}
	
	/**
	 * Puts the header items of forms 3 and 4 back in position, then lays out every form and gives
	 * it the content-area bounds. After that, forms 0, 1, 2, 15, 16 and 31 get their own bounds.
	 * This order matters: the loop would otherwise overwrite those special bounds. The null checks
	 * cover forms missing after a failed construction.
	 */
	public final void updateForms() {
		int y, width, height;
		
		y = ScreenLayout.getTitleBarHeight() + ScreenLayout.padding;
		width = ScreenLayout.screenWidth;
		height = ScreenLayout.screenHeight - ScreenLayout.getTitleBarHeight() - ScreenLayout.getBarHeight() - 2 * ScreenLayout.padding;
		
		Enumeration enumeration = forms.keys();
		Integer key;
		try {
			if (getForm(3) != null) {
				getForm(3).setItemX(resources.getItem(37), ScreenLayout.screenWidth - ScreenLayout.padding);
				getForm(3).setItemOffset(resources.getItem(25), (resources.getItem(37).getPreferredHeight() - resources.getItem(25).getPreferredHeight()) / 2, true);
				
				getForm(3).setItemOffset(resources.getItem(37), 0, true);
			}		
			if (getForm(4) != null) {
				getForm(4).setItemX(resources.getItem(58), ScreenLayout.screenWidth - ScreenLayout.padding);
				getForm(4).setItemOffset(resources.getItem(49), (resources.getItem(58).getPreferredHeight() - resources.getItem(49).getPreferredHeight()) / 2, true);
				
				getForm(4).setItemOffset(resources.getItem(58), 0, true);
			}		
			while (enumeration.hasMoreElements()) {
				key = (Integer) enumeration.nextElement();
				if (forms.get(key) != null) {
					((ItemList) forms.get(key)).layoutItems();
					((ItemList) forms.get(key)).setBounds(0, y, width, height, ScreenLayout.halfWidth);
				}
			}
			if (getForm(0) != null) {
				getForm(0).setItemX(resources.getItem(6)
						, ScreenLayout.centerX);
				getForm(0).setItemX(resources.getItem(12), ScreenLayout.centerX);
				getForm(0).setItemX(resources.getItem(14), ScreenLayout.centerX);
				getForm(0).setItemX(resources.getItem(13), ScreenLayout.centerX);
				getForm(0).setBounds(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getBarHeight() - ScreenLayout.padding, ScreenLayout.centerX);
			}

			if (getForm(1) != null) {
				getForm(1).setItemX(resources.getItem(6)
						, ScreenLayout.centerX);
				getForm(1).setItemX(resources.getItem(7), ScreenLayout.centerX);
				getForm(1).setItemX(resources.getItem(8), ScreenLayout.centerX);
				getForm(1).setItemX(resources.getItem(9), ScreenLayout.centerX - ((CheckItem) resources.getItem(9)).getTotalWidth() / 2);
				getForm(1).setItemX(resources.getItem(10), ScreenLayout.centerX);
				getForm(1).setItemX(resources.getItem(13), ScreenLayout.centerX);
				getForm(1).setBounds(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getBarHeight() - ScreenLayout.padding, ScreenLayout.centerX);
			}
			if (getForm(2) != null) {
				getForm(2).setItemX(resources.getItem(6)
						, ScreenLayout.centerX);
				getForm(2).setItemX(resources.getItem(7), ScreenLayout.centerX);
				getForm(2).setItemX(resources.getItem(8), ScreenLayout.centerX);
				getForm(2).setItemX(resources.getItem(9), ScreenLayout.centerX - ((CheckItem) resources.getItem(9)).getTotalWidth() / 2);
				getForm(2).setItemX(resources.getItem(11), ScreenLayout.centerX);
				getForm(2).setBounds(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getBarHeight() - ScreenLayout.padding, ScreenLayout.centerX);
			}
			if (getForm(15) != null) {
				getForm(15).setBounds(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getBarHeight() - ScreenLayout.padding, ScreenLayout.centerX);
			}		
			if (getForm(16) != null) {
				// Form 16 gets 0 as the last argument instead of halfWidth.
				getForm(16).setBounds(0, y, width, height, 0);
			}
			if (getForm(31) != null) {
				getForm(31).setBounds(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight, ScreenLayout.halfWidth);
				getForm(31).setItemX(resources.getItem(5), ScreenLayout.screenWidth / 2);
				getForm(31).setItemOffset(resources.getItem(5), (ScreenLayout.screenHeight - resources.getItem(5).getPreferredHeight()) / 2, true);
			}
		} catch (Exception ex) {
			new StringBuffer().append("=>\t updateForms: ").append(ex).toString();
			ex.printStackTrace();
			
		}
	}

	/**
	 * Ignores null; a form stored under an existing key replaces the earlier one.
	 */
	public final void putForm(int formIndex, ItemList form) {
		if (form != null)
			forms.put(new Integer(formIndex), form);
	}
}
