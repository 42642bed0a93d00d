/*
 * Builds seven tab strips keyed by int ids and hands them out by id. Each strip except key 1 gets
 * a label array and a state array paired by index, label i with state i. Every strip given labels
 * here spans the screen minus the padding on each side, and resizeAll reapplies that width after
 * the screen size changes.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

//////////////////////////////////////////////////
public final class TabStripRegistry
//////////////////////////////////////////////////
{
	private Hashtable tabStrips;

	
	
	//////////////////////////////////////////////////
	public TabStripRegistry()
	//////////////////////////////////////////////////
	{	
		// The labels come from Resources.texts and the widths from ScreenLayout, so both must be
		// ready before construction; LoadingTask builds this registry in step 2, after step 0 has
		// sized the layout.
		this.tabStrips = new Hashtable();
		
		String[] chatLabels = {Main.Resources.texts[16], Main.Resources.texts[36], Main.Resources.texts[81], 
				   Main.Resources.texts[152], Main.Resources.texts[19], Main.Resources.texts[31]};
		Integer[] chatStates = {new Integer(32),
            			      new Integer(33),
        			          new Integer(34),
        			          new Integer(35),
        			          new Integer(9),
        			          new Integer(37)};
		
		String[] shopLabels = {Main.Resources.texts[215], Main.Resources.texts[216], 
				  		    Main.Resources.texts[56]};
		// These states are not in ascending order: the second shop label pairs with state 40 and
		// the third with 39. In the same way, the chat strip's fifth label pairs with state 9.
		Integer[] shopStates = {new Integer(38),
							   new Integer(40),
							   new Integer(39)};

		String[] profileLabels = {Main.Resources.texts[84], Main.Resources.texts[43],
				            Main.Resources.texts[194], Main.Resources.texts[198],
				            Main.Resources.texts[159]};
		Integer[] profileStates = {new Integer(41),
				    		   new Integer(42), 
				  			   new Integer(51), 
				  			   new Integer(52),
				  			   new Integer(43)};
		
		String[] feedbackLabels = {Main.Resources.texts[82]};
		Integer[] feedbackStates = {new Integer(54)};
		
		String[] playLabels = {Main.Resources.texts[15], Main.Resources.texts[228]};
		Integer[] playStates = {new Integer(57),
				  			   new Integer(58)};
		
		String[] alertLabels = {Main.Resources.texts[99]};
		Integer[] alertStates = {new Integer(55)};
		
		// Key 1 gets the no-argument TabStrip, with no labels or states from this class.
		this.tabStrips.put(new Integer(1), new TabStrip());
		// The strip sits at x equal to the padding and y 0, with a width of screenWidth minus
		// twice the padding: 232 on a 240-wide screen with padding 4.
		this.tabStrips.put(new Integer(2), new TabStrip(ScreenLayout.padding, 0, 
															  ScreenLayout.screenWidth-2*ScreenLayout.padding,
															  chatLabels, chatStates));
		
		this.tabStrips.put(new Integer(3), new TabStrip(ScreenLayout.padding, 0, 
				  													   ScreenLayout.screenWidth-2*ScreenLayout.padding,
				  													   shopLabels, shopStates));
		
		this.tabStrips.put(new Integer(4), new TabStrip(ScreenLayout.padding, 0, 
				   													 			ScreenLayout.screenWidth-2*ScreenLayout.padding,
				   													 			profileLabels, profileStates));
		
		this.tabStrips.put(new Integer(6), new TabStrip(ScreenLayout.padding, 0, 
																	ScreenLayout.screenWidth-2*ScreenLayout.padding,
																	feedbackLabels, feedbackStates));
		

		this.tabStrips.put(new Integer(5), new TabStrip(ScreenLayout.padding, 0, 
		 		 													 		   ScreenLayout.screenWidth-2*ScreenLayout.padding,
		 		 													 		   playLabels, playStates));
		
		this.tabStrips.put(new Integer(0), new TabStrip(ScreenLayout.padding, 0, 
		   													 				ScreenLayout.screenWidth-2*ScreenLayout.padding,
		   													 				alertLabels, alertStates));
		
		
		return;
	}
	
	
	//////////////////////////////////////////////////
	public final void resizeAll()
	//////////////////////////////////////////////////
	{
		// Only the width changes, for every key including 1; x stays at the padding taken at
		// construction.
		Enumeration keys = this.tabStrips.keys();
		while (keys.hasMoreElements())
		{
			((TabStrip)tabStrips.get(keys.nextElement()))
						.setViewWidth(ScreenLayout.screenWidth - 2*ScreenLayout.padding);
		}
		
		return;
	}
	
	
	//////////////////////////////////////////////////
	public final TabStrip getTabStrip(int itemId)
	//////////////////////////////////////////////////
	{
		// A new Integer key matches by value, and an id with no strip, such as 7, returns null.
		return (TabStrip)this.tabStrips.get(new Integer(itemId));
	}
	
	
}
