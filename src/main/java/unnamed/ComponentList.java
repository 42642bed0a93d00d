/*
 * Holds one screen's drawables, painted in insertion order, and its tasks, run in order each tick;
 * addInteractive puts the same object in both lists. The copy constructor copies both lists'
 * references into new vectors, while getItems and getTasks hand out the live vectors.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Stores a list of Drawables/ Runnables. */
public final class ComponentList
{
	private Vector items = new Vector();
	private Vector tasks;

	public ComponentList()
	{
		this.tasks	= new Vector();
	}

	public ComponentList(ComponentList screen)
	{
		for (int i = 0; i < screen.items.size(); i++)
			this.items.addElement(screen.items.elementAt(i));
		this.tasks = new Vector();
		for (int i = 0; i < screen.tasks.size(); i++)
			this.tasks.addElement(screen.tasks.elementAt(i));
	}

	public final void paintAll(Graphics g)
	{
		for (int i = 0; i < this.items.size(); i++)
		{
			// Null entries are skipped rather than cast and painted.
			if (this.items.elementAt(i) != null)
			{
				((Drawable) this.items.elementAt(i)).paint(g);
			}
		}
	}

	/** Runs all added tasks; stops once this list is no longer the current screen. */
	public final void runTasks()
	{
		for (int i = 0; i < this.tasks.size(); i++)
		{
			if (this.tasks.elementAt(i) != null)
			{
				((Runnable) this.tasks.elementAt(i)).run();
				// A task that switches the current screen away from this list stops the remaining
				// tasks, unless the toast bar or the dialogs are among this list's tasks.
				if (Main.GameCanvas.getInstance().stateMachine.getCurrent() != this && !this.tasks.contains(Main.GameCanvas.getInstance().toastBar) && !this.tasks.contains(Main.GameCanvas.getInstance().dialogs))
					break;
			}
		}
	}
	
	public final void clearTasks()
	{
		this.tasks.removeAllElements();
	}

	// Accessors
	public final void add(Drawable gameObj)
	{
		this.items.addElement(gameObj);
	}
	
	public final void addTask(Runnable task)
	{
		this.tasks.addElement(task);
	}

	public final void addInteractive(Drawable gameObj)
	{
		this.items.addElement(gameObj);
		this.tasks.addElement(gameObj);
	}

	public final Vector getItems()
	{
		return this.items;
	}

	public final Vector getTasks()
	{
		return this.tasks;
	}


}
