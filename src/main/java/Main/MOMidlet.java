/*
 * Runs the MIDlet lifecycle around one GameCanvas and swaps in native text-entry forms when the
 * canvas needs typed input. showForm and showChatMessageForm pause the canvas and build a Form
 * from controller.activeInput, or an unrestricted field when freeTextInput is set. They add a hint
 * naming the permitted character groups. commandAction checks the text with checkAllowedSymbols,
 * copies it back to activeInput, restores the canvas and dispatches either formCommand or the id
 * paired with the pressed dynamic command.
 */
package Main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;


public class MOMidlet extends MIDlet
	implements javax.microedition.lcdui.CommandListener
{
	public Display display = null;
	private GameCanvas controller = null;
	private Form form = null;
	private TextField textField = null;
	private StringItem alertItem = null;
	/**
	 * Bit set of the character groups permitted in the open form; bit 64 turns off all checks.
	 */
	private int allowedSymbolFlags = 0;
	private Command2 formCommand = null;
	/**
	 * dynamicCommands and cmdIds are parallel arrays set only by showChatMessageForm; while
	 * dynamicCommands is non-null, commandAction dispatches from them instead of formCommand.
	 */
	private Command dynamicCommands[] = null;
	private int cmdIds[] = null;

	/**
	 * The canvas is made current and started as soon as the MIDlet is constructed, before startApp
	 * runs.
	 */
	public MOMidlet()
	{
		display = Display.getDisplay(this);
		controller = new GameCanvas(this);
		display.setCurrent(controller);
		controller.start();
	}

	public void startApp()
	{
		controller.resume();
	}

	public void pauseApp()
	{
		controller.togglePause();
	}

	public void destroyApp(boolean unconditional)
	{
		quit();
	}

	public void showForm(String title, String left, String right, int code)
	{
		showForm(title, left, right, new Command2(code));
	}

	public void showForm(String title, String left, String right, Command2 formCommand)
	{
		this.formCommand = formCommand;
		// The canvas is paused while the form is shown; commandAction toggles it again on OK with
		// valid text or on EXIT.
		controller.togglePause();
		form = new Form(title);

		if (controller.freeTextInput)
		{
			allowedSymbolFlags = 64;
			textField = new TextField("", "", 255, TextField.ANY);
			form.append(textField);
		}
		else
		{
			int maxSize = 255;
			// A maxSize of zero or less falls back to 255 characters.
			if (controller.activeInput.maxSize > 0)
				maxSize = controller.activeInput.maxSize;
			int constraints = controller.activeInput.constraints;
			allowedSymbolFlags = controller.activeInput.allowedSymbolFlags;
			// TextField throws when the initial text is longer than maxSize or breaks the
			// constraints, which is why there is a retry with no text.
			try
			{
				textField = new TextField(controller.activeInput.label, controller.activeInput.getText(), maxSize, constraints);
			}
			catch (Exception e)
			{
				textField = new TextField(controller.activeInput.label, null, maxSize, constraints); // the text does not fit: an empty field
			}
			form.append(textField);
		}

		// The hint is built only when bit 64 is clear; for example flags 3 give texts[1], a space,
		// texts[2], "; ", texts[3] and a final period, because bit 2 is listed before bit 1.
		if ((allowedSymbolFlags & 0x40) != 64)
		{
			String textHint = new StringBuffer().append(Resources.texts[1]).append(" ").toString();
			int allowedSymbols[] = {
				2, 1, 4, 8, 32, 16
			};
			String allowedSymbolsNames[] = {
				Resources.texts[2], Resources.texts[3], Resources.texts[4], Resources.texts[5], Resources.texts[7], Resources.texts[6]
			};
			int allowedCntr = 0;
			int allowedTotal = 0;
			// The first pass counts the enabled groups so that the second pass knows which name
			// comes last and ends with a period rather than a semicolon.
			for (int i = 0; i < allowedSymbols.length; i++)
				if ((allowedSymbolFlags & allowedSymbols[i]) == allowedSymbols[i])
					allowedTotal++;

			for (int i = 0; i < allowedSymbols.length; i++)
			{
				if ((allowedSymbolFlags & allowedSymbols[i]) != allowedSymbols[i])
					continue;
				allowedCntr++;
				String s = new StringBuffer().append(textHint).append(allowedSymbolsNames[i]).toString();
				if (allowedCntr < allowedTotal)
					s = new StringBuffer().append(s).append("; ").toString();
				else
					s = new StringBuffer().append(s).append(".").toString();
				textHint = s;
			}

			alertItem = new StringItem("", textHint);
			form.append(alertItem);
		}
		form.addCommand(new Command(left, Command.OK, 0));
		form.addCommand(new Command(right, Command.EXIT, 0));
		form.setCommandListener(this);
		display.setCurrent(form);
	}

	public void showChatMessageForm(String title, String commandNames[], int cmdIds[], String exitCommand)
	{
		// Each name in commandNames is paired by index with cmdIds, so commandNames needs at least
		// cmdIds.length entries.
		dynamicCommands = new Command[cmdIds.length];
		this.cmdIds = cmdIds;
		for (int i = 0; i < dynamicCommands.length; i++)
			dynamicCommands[i] = new Command(commandNames[i], Command.OK, 1);

		controller.togglePause();
		form = new Form(title);

		// Unlike showForm, the free-text field here keeps the label and text of activeInput.
		if (controller.freeTextInput)
		{
			allowedSymbolFlags = 64;
			textField = new TextField(controller.activeInput.label, controller.activeInput.getText(), 255, TextField.ANY);
			form.append(textField);
		}
		else
		{
			int maxSize = 255;
			if (controller.activeInput.maxSize > 0)
				maxSize = controller.activeInput.maxSize;
			int constraints = controller.activeInput.constraints;
			allowedSymbolFlags = controller.activeInput.allowedSymbolFlags;

			try
			{
				textField = new TextField(controller.activeInput.label, controller.activeInput.getText(), maxSize, constraints);
			}
			catch (Exception e)
			{
				textField = new TextField(controller.activeInput.label, null, maxSize, constraints); // the text does not fit: an empty field
			}
			form.append(textField);
		}

		if ((allowedSymbolFlags & 0x40) != 64)
		{
			String textHint = new StringBuffer().append(Resources.texts[1]).append(" ").toString();
			// This is the same hint as in showForm, but without the group for bit 32.
			int allowedSymbols[] = {
				2, 1, 4, 8, 16
			};
			String allowedSymbolsNames[] = {
				Resources.texts[2], Resources.texts[3], Resources.texts[4], Resources.texts[5], Resources.texts[6]
			};
			int allowedCntr = 0;
			int allowedTotal = 0;
			for (int i = 0; i < allowedSymbols.length; i++)
				if ((allowedSymbolFlags & allowedSymbols[i]) == allowedSymbols[i])
					allowedTotal++;

			for (int i = 0; i < allowedSymbols.length; i++)
			{
				if ((allowedSymbolFlags & allowedSymbols[i]) != allowedSymbols[i])
					continue;
				allowedCntr++;
				String s = new StringBuffer().append(textHint).append(allowedSymbolsNames[i]).toString();
				if (allowedCntr < allowedTotal)
					s = new StringBuffer().append(s).append("; ").toString();
				else
					s = new StringBuffer().append(s).append(".").toString();
				textHint = s;
			}

			alertItem = new StringItem("", textHint);
			form.append(alertItem);
		}

		for (int i = 0; i < dynamicCommands.length; i++)
			form.addCommand(dynamicCommands[i]);

		form.addCommand(new Command(exitCommand, Command.EXIT, 0));
		form.setCommandListener(this);
		display.setCurrent(form);
	}

	public void commandAction(Command c, Displayable d)
	{
		int cmdType = c.getCommandType();
		// On OK the text must pass checkAllowedSymbols; if it fails, the form stays open and only
		// the hint label changes.
		if (cmdType == Command.OK)
		{
			String s = textField.getString();
			if (s != null)
				if (checkAllowedSymbols(textField.getString(), allowedSymbolFlags))
				{
					controller.activeInput.setText(textField.getString());
					controller.togglePause();
					display.setCurrent(controller);
					// The pressed command is matched by equals; both arrays are then cleared so
					// that a later showForm dispatches formCommand.
					if (dynamicCommands != null)
					{
						for (int i = 0; i < dynamicCommands.length; i++)
						{
							if (!c.equals(dynamicCommands[i]))
								continue;
							controller.navigator.perform(cmdIds[i]);
							break;
						}

						cmdIds = null;
						dynamicCommands = null;
					}
					else
					{
						controller.navigator.perform(formCommand);
					}
				}
				else
				{
					// alertItem exists here because checkAllowedSymbols fails only when bit 64 is
					// clear, which is exactly when the hint item was added.
					alertItem.setLabel(Resources.texts[0]);
				}
		}
		if (cmdType == Command.EXIT)
		{
			controller.togglePause();
			display.setCurrent(controller);
			// Leaving the form discards activeInput without copying any text back.
			controller.activeInput = null;
			dynamicCommands = null;
		}
	}

	public void quit()
	{
		// The canvas is stopped before the MIDlet reports itself destroyed.
		controller.stop();
		notifyDestroyed();
	}

	// every character must belong to one of the symbol sets enabled in allowedSymbolFlags
	public static boolean checkAllowedSymbols(String s, int allowedSymbolFlags)
	{
		boolean symbFound = false;
		// A character passes if it occurs in the string of any enabled group, where bit 1 << k
		// checks Resources.allowedSymbols[k] for k from 0 to 5; the first character found in no
		// enabled group returns false, and an empty string returns true.
		if ((allowedSymbolFlags & 0x40) == 64)
			return true;

		for (int i = 0; i < s.length(); i++)
		{
			symbFound = false;
			if ((allowedSymbolFlags & 1) == 1)
			{
				for (int j = 0; j < Resources.allowedSymbols[0].length(); j++)
				{
					if (s.charAt(i) != Resources.allowedSymbols[0].charAt(j))
						continue;
					symbFound = true;
					break;
				}

			}
			if (symbFound)
				continue;
			if ((allowedSymbolFlags & 2) == 2)
			{
				for (int j = 0; j < Resources.allowedSymbols[1].length(); j++)
				{
					if (s.charAt(i) != Resources.allowedSymbols[1].charAt(j))
						continue;
					symbFound = true;
					break;
				}

			}
			if (symbFound)
				continue;
			if ((allowedSymbolFlags & 4) == 4)
			{
				for (int j = 0; j < Resources.allowedSymbols[2].length(); j++)
				{
					if (s.charAt(i) != Resources.allowedSymbols[2].charAt(j))
						continue;
					symbFound = true;
					break;
				}

			}
			if (symbFound)
				continue;
			if ((allowedSymbolFlags & 8) == 8)
			{
				for (int j = 0; j < Resources.allowedSymbols[3].length(); j++)
				{
					if (s.charAt(i) != Resources.allowedSymbols[3].charAt(j))
						continue;
					symbFound = true;
					break;
				}

			}
			if (symbFound)
				continue;
			if ((allowedSymbolFlags & 0x10) == 16)
			{
				for (int j = 0; j < Resources.allowedSymbols[4].length(); j++)
				{
					if (s.charAt(i) != Resources.allowedSymbols[4].charAt(j))
						continue;
					symbFound = true;
					break;
				}

			}
			if (symbFound)
				continue;
			if ((allowedSymbolFlags & 0x20) == 32)
			{
				for (int j = 0; j < Resources.allowedSymbols[5].length(); j++)
				{
					if (s.charAt(i) != Resources.allowedSymbols[5].charAt(j))
						continue;
					symbFound = true;
					break;
				}

			}
			// When no group bit is set, every character fails here, so only the empty string
			// passes.
			if (!symbFound)
				return false;
		}

		return true;
	}

}
