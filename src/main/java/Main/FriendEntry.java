/*
 * Builds the pop-up action menu for one friend row; all actions share one parameter table, and the
 * protection level decides the count passed to the menu.
 */
package Main;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import unnamed.Menu;
import unnamed.ScreenLayout;
import unnamed.TableCodec;

public final class FriendEntry extends Item
{

	public final Menu buildMenu(int protectionLevel)
	{
		Menu menu = new Menu(ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getBarHeight(), -1, Graphics.BOTTOM | Graphics.RIGHT, true);
		// One table is shared by every command: key 1 holds owner and key 2 holds name.
		Hashtable r = new Hashtable();
		TableCodec.putInt(r, 1, owner);
		TableCodec.putString(r, 2, name);
		menu.addItemAction(Resources.texts[17], new Command2(26, r));
		if(expandable)
		{
			menu.addItemAction(Resources.texts[39], new Command2(24, r));
			menu.addItemAction(Resources.texts[41], new Command2(27, r));
		}
		menu.addItemAction(Resources.texts[80], new Command2(58, r));
		if (expandable)
			menu.addItemAction(Resources.texts[151], new Command2(170, r));

		menu.addItemAction(Resources.texts[196], new Command2(201, r));
		menu.addItem(Resources.texts[83], 3);
		// i counts the entries up to and including the texts[83] item: 4 when the entry is not
		// expandable, 7 when it is.
		int i = menu.getItemCount() ;
		menu.addItemAction(Resources.texts[30], new Command2(111, r));
		menu.addItemAction(Resources.texts[134], new Command2(123, r));
		menu.addItemAction(Resources.texts[52], new Command2(112, r));
		menu.addItemAction(Resources.texts[55], new Command2(113, r));

		// Level 1 passes i to setCount and level 2 passes i + 2; any other level leaves the count
		// as built.
		switch(protectionLevel)
		{
			case 1: menu.setCount( i );
			        break;
			
			case 2: menu.setCount( i + 2 );
			        break;
		}
		
		menu.setListener(this);
		return menu;
	}

}
