package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Static, shared state of the four direction keys, tracked through the canvas's game actions.
 */
public final class KeyState {

	/**
	 * Нажата ли клавиша влево.
	 */
	private static boolean left = false;

	/**
	 * Нажата ли клавиша вправо.
	 */
	private static boolean right = false;

	/**
	 * Нажата ли клавиша вверх.
	 */
	private static boolean up = false;

	/**
	 * Нажата ли клавиша вниз.
	 */
	private static boolean down = false;

	/**
	 * Счётчик опросов, заставших клавишу вверх или вниз нажатой; сбрасывается при нажатии.
	 */
	private static int pollCount = 0;
		
	/**
	 * Обработка нажатия виртуальной клавиши.
	 * 
	 * @param keyCode код клавиши (заданной в аппаратно-зависимой текстовой форме)
	 */
	public static void pressKey(int keyCode) {
		// Any press, even of a non-direction key, resets the counter.
		pollCount = 0;
		try {
			// A code with no game action matches no branch and changes nothing. Exceptions from
			// getGameAction are ignored.
			int gameKeyCode = Main.GameCanvas.getInstance().getGameAction(keyCode);
			if (gameKeyCode == Canvas.UP)
				up = true;
			else if(gameKeyCode == Canvas.DOWN)
				down = true;
			else if (gameKeyCode == Canvas.LEFT)
				left = true;
			else if(gameKeyCode == Canvas.RIGHT)
				right = true;
		} catch(Exception ex) {
			new StringBuffer().append("keyPressed error: ").append(ex).toString();
		}
	}

	/**
	 * Обработка отпускания нажатой виртуальной клавиши.
	 * 
	 * @param keyCode код отпущенной клавиши (заданной в аппаратно-зависимой текстовой форме)
	 */
	public static void releaseKey(int keyCode) {
		try {
			int gameKeyCode = Main.GameCanvas.getInstance().getGameAction(keyCode);
			if (gameKeyCode == Canvas.UP)
				up = false;
			else if(gameKeyCode == Canvas.DOWN)
				down = false;
			else if (gameKeyCode == Canvas.LEFT)
				left = false;
			else if(gameKeyCode == Canvas.RIGHT)
				right = false;
		} catch (Exception ex) {
			new StringBuffer().append("keyPressed error: ").append(ex).toString();
		}
	}
			
	/**
	 * Опрос виртуальной клавиши вниз.
	 * 
	 * @return <code>true</code> если клавиша удерживается нажатой
	 */
	public static boolean isDown() {
		// Each poll made while the key is held adds one to the counter.
		if (down) 
			pollCount++;
		return down;	
	}

	/**
	 * Опрос виртуальной клавиши вверх.
	 * 
	 * @return <code>true</code> если клавиша удерживается нажатой
	 */
	public static boolean isUp() {
		if (up) 
			pollCount++;
		return up;
	}
	
	/**
	 * Опрос состояния отсутствия нажатых виртуальных клавиш.
	 * 
	 * @return <code>true</code> если ни одна из клавиш направления не нажата
	 */
	public static boolean isIdle() {
		// True only when none of the four direction keys is held; other keys are not tracked.
		return !left && !right && !up	&& !down;
	}

}
