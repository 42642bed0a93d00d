package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Only the last dialog is painted and run. Dialogs below wait until it finishes.
 */
public final class MessageStack implements Drawable, java.lang.Runnable
{
	private Vector items = new Vector();
	
	public MessageStack()
	{
	}
	
	public final void paint(Graphics g)
	{

		if (this.items.size() > 0)
		{
			((MessageBox) this.items.lastElement()).paint(g);
		}
	}
	
	public final void run()
	{

		if (this.items.size() > 0)
		{
			((MessageBox) this.items.lastElement()).run();
			
			// Disappearing
			if (((MessageBox) this.items.lastElement()).isFinished())
			{
				// The finished top dialog is dropped, and the one below shows from the next tick.
				this.items.removeElement(this.items.lastElement());

				if (this.items.size() == 0)
					return;
			}
		}
	}
	
	public final MessageBox top()
	{
		// Vector.lastElement throws NoSuchElementException when the stack is empty.
		return (MessageBox) this.items.lastElement();
	}
	
	
	
	public final void show(String text, boolean top)
	{
		show(text, top, false);
	}
	
	/** Show a simple text dialog*/
	public final void show(String text, boolean top, boolean timed)
	{
		// No text, no dialog: an empty one would never run nor leave the stack, and hide those shown below it
		if (text == null || text.length() == 0)
			return;

		// Show
		MessageBox dialog = new MessageBox();
		dialog.setText(text, timed);
		
		// top false puts the dialog at the bottom, so it shows only after all the others finish.
		if (top) 
			this.items.addElement(dialog);
		else
			this.items.insertElementAt(dialog, 0);
	}
	
	/** Shows a text dialog with command buttons*/
	public final void show(String text, boolean top, String leftLbl, Main.Command2 leftCmd, String rightLbl, Main.Command2 rightCmd)
	{
		show(text, top, false, leftLbl, leftCmd, rightLbl, rightCmd);
	}
	
	/** Shows a text dialog with command buttons*/
	public final void show(String text, boolean top, boolean timed, String leftLbl, Main.Command2 leftCmd, String rightLbl, Main.Command2 rightCmd)
	{
		// Show
		MessageBox dialog = new MessageBox();
		// Null text returns early, which leaves the new dialog with delay 0. It counts as finished
		// and is removed on the first run.
		dialog.setText(text, timed, leftLbl, leftCmd, rightLbl, rightCmd);
		
		if (top) 
			this.items.addElement(dialog);
		else
			this.items.insertElementAt(dialog, 0);
	}
	
	/** Shows a text dialog with command buttons*/
	public final void show(String text, boolean top, String leftLbl, int leftCmd, String rightLbl, int rightCmd)
	{
		show(text, top, leftLbl, new Main.Command2(leftCmd), rightLbl, new Main.Command2(rightCmd));
	}
	
	/** Shows a feature dialog with text and command buttons, always on top*/
	public final void show(Paintable content, boolean top, String leftLbl, int leftCmd, String rightLbl, int rightCmd)
	{
		MessageBox dialog = new MessageBox();
		// Content dialogs always go on top, whatever top says.
		dialog.setContent(content, true, leftLbl, new Main.Command2(leftCmd), rightLbl, new Main.Command2(rightCmd));
		
		this.items.addElement(dialog);
	}
	
	/** Show a simple text dialog on top*/
	public final void show(String text)
	{
		show(text, true, false);
	}

	/** Shows a text dialog with command buttons*/
	public final void show(String text, String leftLbl, int leftCmd, String rightLbl, int rightCmd)
	{
		show(text, true, leftLbl, leftCmd, rightLbl, rightCmd);
	}

	/** Shows a text dialog with command buttons*/
	public final void show(String text, String leftLbl, Main.Command2 leftCmd, String rightLbl, Main.Command2 rightCmd)
	{
		show(text, true, leftLbl, leftCmd, rightLbl, rightCmd);
	}

	public final void showPopup(ItemList list, boolean top)
	{
		// Show
		MessageBox dialog = new MessageBox();
		dialog.setPopup(list, false);
		
		if (top) 
			this.items.addElement(dialog);
		else
			this.items.insertElementAt(dialog, 0);
	}
	
	
	/** Shows a popup list with command buttons*/
	public final void showPopup(ItemList list, String leftLbl, int leftCmd, String rightLbl, int rightCmd)
	{
		// Show
		MessageBox dialog = new MessageBox();
		dialog.setPopup(list, false, leftLbl, new Main.Command2(leftCmd), rightLbl, new Main.Command2(rightCmd));
		
		if (true) 
			this.items.addElement(dialog);
		else
			this.items.insertElementAt(dialog, 0);
	}

	
	/** Returns true if a message is being shown. */
	public final boolean isBusy()
	{
		if (this.items.size() > 0)
		{
			MessageBox mb = (MessageBox) this.items.lastElement();
			// Busy while the top dialog waits for a command or still has ticks left.
			if (mb.delay > 0 || mb.delay == -1)
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	/** Resets the current message delay. */
	public final void resetDelay()
	{
		if (this.items.size() > 0)
		{
			MessageBox mb = (MessageBox) this.items.lastElement();
			// Marks the top dialog finished, so the next run removes it.
			mb.delay = 0;
		}
	}

	/**  Clear all messages. */
	public final void clear()
	{
		if (this.items.size() > 0)
			this.items.removeAllElements();
	}

	
}
