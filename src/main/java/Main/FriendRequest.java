/*
 * Holds a pending friend request: load reads three flags from keys 7, 8 and 9 after the base
 * fields, and buildMenu offers two actions that carry the owner id under key 1.
 */
package Main;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import unnamed.Menu;
import unnamed.ScreenLayout;
import unnamed.TableCodec;

public final class FriendRequest extends Item
{
	public boolean privateMessagesAllowed = false;
	public boolean onlineShown = false;
	public boolean invitationsAllowed = false;

	public final void activate()
	{
		super.activate();
	}

	public final Menu buildMenu(int protectionLevel)
	{
		Menu menu = new Menu(ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getBarHeight(), -1, Graphics.BOTTOM | Graphics.RIGHT, true);
		// Unlike a friend entry, this table carries only the owner under key 1, with no name.
		Hashtable r = new Hashtable();
		TableCodec.putInt(r, 1, owner);
		menu.addItemAction(Resources.texts[28], new Command2(170, r));
		menu.addItemAction(Resources.texts[86], new Command2(172, r));
		menu.setListener(this);
		return menu;
	}

	public final void load(Hashtable r)
	{
		super.load(r);

		invitationsAllowed = TableCodec.getBoolean(r, 7);
		onlineShown = TableCodec.getBoolean(r, 8);
		privateMessagesAllowed = TableCodec.getBoolean(r, 9);
	}

}
