package unnamed;

import java.util.Hashtable;

public final class MenuEntry extends ChatMessage {
    private int index;

    public MenuEntry(int index, int kind, int id, String text, int timestamp, String dateStr, String author, int width, String senderName, int senderColor, int badgeColor, int[] imageCodes) {
        super(kind, id, text, true, width, senderName, senderColor, badgeColor, imageCodes, -1, "");
        this.index = index;
    }

    public final int getId() {
        return this.index;
    }

    public final Menu buildMenu(int width) {
        Hashtable resultParams;
        TableCodec.putInt(resultParams = new Hashtable(), 1, this.index);
        Menu menu;
        (menu = new Menu(ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getBarHeight(), -1, 40, true)).addItemAction(Main.Resources.texts[148], new Main.Command2(161, resultParams));
        menu.addItemAction(Main.Resources.texts[86], new Main.Command2(160, resultParams));
        Hashtable measureParams;
        TableCodec.putInt(measureParams = new Hashtable(), 1, this.kind);
        TableCodec.putString(measureParams, 2, this.sender);
        if (width == 3 || width == 2) {
            menu.addItemAction(Main.Resources.texts[30], new Main.Command2(111, measureParams));
            menu.addItemAction(Main.Resources.texts[134], new Main.Command2(123, measureParams));
        }
        if (width == 3) {
            menu.addItemAction(Main.Resources.texts[52], new Main.Command2(112, measureParams));
            menu.addItemAction(Main.Resources.texts[55], new Main.Command2(113, measureParams));
        }
        menu.setListener(this);
        menu.setVisibleHeight(ScreenLayout.screenHeight - ScreenLayout.getBarHeight() - ScreenLayout.padding - ScreenLayout.getTitleBarHeight());
        return menu;
    }
}
