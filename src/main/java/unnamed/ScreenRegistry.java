package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

//////////////////////////////////////////////////
public final class ScreenRegistry
//////////////////////////////////////////////////
{
	private Hashtable screens;

	
	
	//////////////////////////////////////////////////
	public ScreenRegistry()
	//////////////////////////////////////////////////
	{	
		this.screens = new Hashtable();
		
		String[] labels = {Main.Resources.texts[16], Main.Resources.texts[36], Main.Resources.texts[81], 
				   Main.Resources.texts[152], Main.Resources.texts[19], Main.Resources.texts[31]};
		Integer[] commands = {new Integer(32),
            			      new Integer(33),
        			          new Integer(34),
        			          new Integer(35),
        			          new Integer(9),
        			          new Integer(37)};
		
		String[] labels1 = {Main.Resources.texts[215], Main.Resources.texts[216], 
				  		    Main.Resources.texts[56]};
		Integer[] commands1 = {new Integer(38),
							   new Integer(40),
							   new Integer(39)};

		String[] labels2 = {Main.Resources.texts[84], Main.Resources.texts[43],
				            Main.Resources.texts[194], Main.Resources.texts[198],
				            Main.Resources.texts[159]};
		Integer[] commands2 = {new Integer(41),
				    		   new Integer(42), 
				  			   new Integer(51), 
				  			   new Integer(52),
				  			   new Integer(43)};
		
		String[] labels3 = {Main.Resources.texts[82]};
		Integer[] commands3 = {new Integer(54)};
		
		String[] labels4 = {Main.Resources.texts[15], Main.Resources.texts[228]};
		Integer[] commands4 = {new Integer(57),
				  			   new Integer(58)};
		
		String[] labels5 = {Main.Resources.texts[99]};
		Integer[] commands5 = {new Integer(55)};
		
		this.screens.put(new Integer(1), new TabStrip());
		this.screens.put(new Integer(2), new TabStrip(ScreenLayout.padding, 0, 
															  ScreenLayout.screenWidth-2*ScreenLayout.padding,
															  labels, commands));
		
		this.screens.put(new Integer(3), new TabStrip(ScreenLayout.padding, 0, 
				  													   ScreenLayout.screenWidth-2*ScreenLayout.padding,
				  													   labels1, commands1));
		
		this.screens.put(new Integer(4), new TabStrip(ScreenLayout.padding, 0, 
				   													 			ScreenLayout.screenWidth-2*ScreenLayout.padding,
				   													 			labels2, commands2));
		
		this.screens.put(new Integer(6), new TabStrip(ScreenLayout.padding, 0, 
																	ScreenLayout.screenWidth-2*ScreenLayout.padding,
																	labels3, commands3));
		

		this.screens.put(new Integer(5), new TabStrip(ScreenLayout.padding, 0, 
		 		 													 		   ScreenLayout.screenWidth-2*ScreenLayout.padding,
		 		 													 		   labels4, commands4));
		
		this.screens.put(new Integer(0), new TabStrip(ScreenLayout.padding, 0, 
		   													 				ScreenLayout.screenWidth-2*ScreenLayout.padding,
		   													 				labels5, commands5));
		
		
		return;
	}
	
	
	//////////////////////////////////////////////////
	public final void resizeAll()
	//////////////////////////////////////////////////
	{
		Enumeration keys = this.screens.keys();
		while (keys.hasMoreElements())
		{
			Integer key = (Integer) keys.nextElement();
			((TabStrip)screens.get(key))
						.setViewWidth(ScreenLayout.screenWidth - 2*ScreenLayout.padding);
		}
		
		return;
	}
	
	
	//////////////////////////////////////////////////
	public final TabStrip getScreen(int itemId)
	//////////////////////////////////////////////////
	{
		return (TabStrip)this.screens.get(new Integer(itemId));
	}
	
	
}
