/*
 * A chat message tied to an offer id, which getId returns; it builds a pop-up menu of commands for
 * that offer and for its sender.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class OfferMessage extends ChatMessage {
    private int offerId;

    public OfferMessage(int offerId, int time, int senderId, String senderName, int toId, String toName, String title, int nameColor, String text, int textColor, int backgroundColor, int[] smileyFlags) {
        super(time, senderId, senderName, true, nameColor, text, textColor, backgroundColor, smileyFlags, -1, "");
        this.offerId = offerId;
    }

    public final int getId() {
        return this.offerId;
    }

    public final Menu buildMenu(int level) {
        Hashtable offerParams;
        // Commands 161 and 160 share this one table, whose key 1 holds the offer id.
        TableCodec.putInt(offerParams = new Hashtable(), 1, this.offerId);
        Menu menu;
        (menu = new Menu(ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getBarHeight(), -1, Graphics.BOTTOM | Graphics.RIGHT, true)).addItemAction(Main.Resources.texts[148], new Main.Command2(161, offerParams));
        menu.addItemAction(Main.Resources.texts[86], new Main.Command2(160, offerParams));
        Hashtable senderParams;
        TableCodec.putInt(senderParams = new Hashtable(), 1, this.senderId);
        TableCodec.putString(senderParams, 2, this.sender);
        // Level 3 gets six entries, level 2 gets four, and any other level gets only the two offer
        // commands. The sender commands share one table, with key 1 holding the sender id and key
        // 2 the name.
        if (level == 3 || level == 2) {
            menu.addItemAction(Main.Resources.texts[30], new Main.Command2(111, senderParams));
            menu.addItemAction(Main.Resources.texts[134], new Main.Command2(123, senderParams));
        }
        if (level == 3) {
            menu.addItemAction(Main.Resources.texts[52], new Main.Command2(112, senderParams));
            menu.addItemAction(Main.Resources.texts[55], new Main.Command2(113, senderParams));
        }
        menu.setListener(this);
        menu.setVisibleHeight(ScreenLayout.screenHeight - ScreenLayout.getBarHeight() - ScreenLayout.padding - ScreenLayout.getTitleBarHeight());
        return menu;
    }
}
