/*
 * A list entry loaded from a value table, with an icon, text and group, kept in a static id index
 * and in the canvas lists 17 and 18. loadAll builds the entries and files them; iconFor and
 * iconFrameFor read the index, draw and getHeight render a row, activate opens a text form whose
 * command carries the id, and removeGroup prunes list 18 by group.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

//////////////////////////////////////////////////
public final class Message implements Paintable
//////////////////////////////////////////////////
{
	private int id;
	
	private String text;//text of the message
	private int iconId;//id of the icon-image
	private int groupId;
	private byte iconFrame;
	private boolean selectable;
	
	/**
	 * Id to Message; a later table with the same id replaces the earlier entry here.
	 */
	private static Hashtable byId = new Hashtable();

	//////////////////////////////////////////////////
	public static void loadAll(Hashtable[] items)
	//////////////////////////////////////////////////
	{
		for(int i = 0; i < items.length; i++)
		{
			Message message = new Message(items[i]);
			Message.byId.put(new Integer(message.id), message);

			if (!Main.GameCanvas.getInstance().lists.getList(17)
							.containsItem(message))
				Main.GameCanvas.getInstance().lists.getList(17)
							.add(message);

			// List 18 is deduplicated by id rather than by object, and only selectable entries
			// join it.
			boolean isNew = true;
			for (int j=0; j<Main.GameCanvas.getInstance().lists.getList(18)
			.count(); j++)
				if (((Message)Main.GameCanvas.getInstance().lists.getList(18)
						.getItem(j)).id == message.id)
				{
					isNew = false;
					break;
				}

			if (isNew && message.selectable)
			{
				Main.GameCanvas.getInstance().lists.getList(18)
						.add(message);
			}
		}
	}
		
		
	//////////////////////////////////////////////////
	private Message(Hashtable values)
	//////////////////////////////////////////////////
	{
		this.id = TableCodec.getInt(values, 1);
		this.text = TableCodec.getString(values, 2);
		this.iconId = TableCodec.getInt(values, 3);
		this.groupId = TableCodec.getInt(values, 4);
		this.iconFrame = TableCodec.getByte(values, 5);
		this.selectable = TableCodec.getBoolean(values, 6);

		return;
	}
	
	
	//////////////////////////////////////////////////
	public final int getId()
	//////////////////////////////////////////////////
	{
		return this.id;
	}

	
	public final int getIconId()
	{
		return this.iconId;
	}
	
	public final byte getIconFrame()
	{
		return this.iconFrame;
	}
	

	
	public final static int iconFor(int id)
	{
		Message msg = (Message)Message.byId.get(new Integer(id));

		if (msg != null) return msg.iconId;
		// -1 when no entry with that id was loaded; iconFrameFor does the same.
		return -1;
	}
	
	
	
	public final static int iconFrameFor(int id)
	{
		Message msg = (Message)Message.byId.get(new Integer(id));

		if (msg != null) return msg.iconFrame;
		return -1;
	}
	
	public  final int getHeight()
	{
		// Row height is the taller of icon and font; in pointer mode it is raised to at least the
		// touch row height.
		if(Main.GameCanvas.pointerActive)
		{
			if(Math.max(ImageManager.getImageHeight(this.iconId), TextPainter.getFontHeight(0)) 
					< ScreenLayout.touchRowHeight)
				return ScreenLayout.touchRowHeight;
		}
		return Math.max(ImageManager.getImageHeight(this.iconId), TextPainter.getFontHeight(0));
	}
	
	
	//////////////////////////////////////////////////
	public final void draw(Graphics g, int x, int y, boolean focused)
	//////////////////////////////////////////////////
	{
		ImageManager.drawClipped(this.iconId, g, x, y+this.getHeight()/2, Graphics.VCENTER | Graphics.LEFT, this.iconFrame);
		
		x += ImageManager.getImageHeight(this.iconId)+ScreenLayout.padding;
		// Text starts after the icon's height plus padding and uses font 1 when focused.
		TextPainter.setFont((focused)?1:0);
		TextPainter.drawString(this.text, x, y+(this.getHeight()-TextPainter.getFontHeight())/2, 0);

		return;
	}
	
	
	//////////////////////////////////////////////////
	public final void drawBackground(Graphics g, int x, int y)
	//////////////////////////////////////////////////
	{
		
		return;
	}
	
	
	public final void activate()
	{
		Hashtable items = new Hashtable();
		TableCodec.putInt(items, 1, this.id);

		// The form's text field starts with the message text, up to 64 characters; command 71
		// carries the id under key 1.
		Main.GameCanvas.getInstance().activeInput = new TextFieldItem("", this.text, 64, TextField.ANY, -1, 1);

		 Main.GameCanvas.getInstance().showForm(
				 this.text, 
				 Main.Resources.texts[27], Main.Resources.texts[26], 
				 new Main.Command2(71, items));

		return;

	}
	
	public final boolean isActive()
	{
		return false;
	}
	
	
	public final void scrollStep(int value){}
	public final void setFocused(boolean focus){}
	public final void updateFrom(Paintable focus){}
	
	
	public final static void removeGroup(int groupId)
	{
		for (int i = 0;
				i<Main.GameCanvas.getInstance().lists.getList(18)
					.count();
				i++)
		{
			Message msg = (Message)Main.GameCanvas.getInstance().lists.getList(18)
							.getItem(i);
			if (msg.groupId == groupId)
			{
				Main.GameCanvas.getInstance().lists.getList(18)
							.removeAt(i);
				// removeAt shifts later entries down, so the index is stepped back to test the
				// entry that moved into this slot; e.g. with groups 5, 5, 2 and groupId 5 both
				// leading entries go.
				i--;
			}
		}
		return;
	}

}
