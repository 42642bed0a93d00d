/*
 * Static key state shared between the canvas key callbacks and the screens that poll it.
 * keyPressed and keyHeld set a flag per recognised key or game action, and readers such as form
 * items clear the flag they act on so that one press acts once. clearFlags drops all key flags at
 * once, leaving the touch flags as they are. A code that the canvas maps to a direction or fire
 * action never leaves a soft-key or clear flag set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

//////////////////////////////////////////////////
// State of the keys
//////////////////////////////////////////////////
public final class KeyFlags
{

	public static boolean left=false;
	public static boolean right=false;
	public static boolean up=false;
	public static boolean down=false;
	public static boolean touchDown=false;
	public static boolean touchDragged=false;
	public static boolean fire=false;
	public static boolean leftSoftKey=false;
	public static boolean rightSoftKey=false;
	public static boolean clearKey=false;
	public static boolean digit1=false;
	public static boolean digit3=false;
	public static boolean star = false;
	public static boolean hash = false;


	private static int eventCount=0;

	/**
	 * Time of the last press, moved forward by keyHeld to pace repeats.
	 */
	private static long lastKeyTime=0;

	
	//////////////////////////////////////////////////
	public static void keyPressed(int keyCode)
	//////////////////////////////////////////////////
	{
		lastKeyTime = System.currentTimeMillis();

		switch(keyCode)
		{
			case Canvas.KEY_NUM1:
				digit1 = true;
			break;
			case Canvas.KEY_NUM2:
			break;
			case Canvas.KEY_NUM3:
				digit3 = true;
			break;
			case Canvas.KEY_NUM4:
			break;
			case Canvas.KEY_NUM5:
				
			case Canvas.KEY_NUM6:
			break;
			case Canvas.KEY_NUM7:
				break;
			case Canvas.KEY_NUM8:
			break;
			case Canvas.KEY_NUM9:
			
			case Canvas.KEY_NUM0:
			break;
			
			case Canvas.KEY_POUND:
				hash = true;
			break;
			
			case Canvas.KEY_STAR:
				star = true;
			break;
			
			default:
				// Raw codes not handled above: the listed codes count as soft keys only when the
				// canvas maps them to no direction or fire action.
				if((Math.abs(keyCode) == 21 || keyCode==-6 || keyCode==-1 || keyCode == Canvas.KEY_STAR) && !isNavigation(keyCode))
					leftSoftKey = true;
				if((Math.abs(keyCode) == 22 || keyCode==-7 || keyCode==-4 || keyCode == Canvas.KEY_POUND) && !isNavigation(keyCode))
					rightSoftKey = true;
		}
		
		if (keyCode == -11 )
			clearKey = true;
		
		try
		{
			int action = Main.GameCanvas.getInstance().getGameAction(keyCode);
			if(isNavigation(keyCode))
			{
				// Also drops soft-key and clear flags left from earlier presses, so after a
				// navigation key none of them are set.
				clearKey = false;
				leftSoftKey=false;
				rightSoftKey=false;
			}
			
			if(action == Canvas.UP)
			{
				up = true;
			} else if(action == Canvas.RIGHT)
				right = true;
			else if(action == Canvas.LEFT)
				left = true;
			else if(action == Canvas.DOWN)
				down = true;
			else if(action == Canvas.FIRE)
				fire = true;
		} catch(Exception e)
		{
			new StringBuffer().append("keyPressed error: ").append(e).toString();
		}
		eventCount++;
		return;
	}

	
	/** A direction or fire key is no soft key: asked before a soft key is set, since the game loop reads the flags meanwhile. */
	private static boolean isNavigation(int keyCode)
	{
		try
		{
			int action = Main.GameCanvas.getInstance().getGameAction(keyCode);
			return action == Canvas.UP || action == Canvas.RIGHT || action == Canvas.LEFT || action == Canvas.DOWN || action == Canvas.FIRE;
		} catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Zeroes the event counter that both key handlers increment.
	 */
	public static void reset()
	{
		eventCount=0;
	}

	
	//////////////////////////////////////////////////
	public static void keyHeld(int keyCode)
	//////////////////////////////////////////////////
	{
		long time = System.currentTimeMillis();
		
		// Repeat a held key only after a delay
		if (time - lastKeyTime > 500)
		{
			// Only directions repeat. lastKeyTime moves by 200 each time, so after a press at 0
			// ms, repeats fire once past 500 ms, 700 ms, 900 ms and so on, provided keyHeld is
			// called that often.
			switch(Main.GameCanvas.getInstance().getGameAction(keyCode))
			{
				case Canvas.DOWN:
					down = true;
				break;
				case Canvas.LEFT:
					left = true;
				break;
				case Canvas.RIGHT:
					right = true;
				break;
				case Canvas.UP:
					up = true;
				break;
				default:
			}
			
			lastKeyTime += 200;
			eventCount++;
		}
		
		return;
	}

	
	//////////////////////////////////////////////////
	public static void clearFlags()
	//////////////////////////////////////////////////
	{
		left=false;
		right=false;
		up=false;
		down=false;
		fire=false;
		leftSoftKey=false;
		rightSoftKey=false;

		digit1=false;
		digit3=false;
		clearKey=false;
		star=false;
		hash=false;

		return;
	}
	
}
