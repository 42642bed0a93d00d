/*
 * Runs one loading step per paint call, drawing the loader animation first once image 30 exists,
 * and advances the counter so the next paint runs the next step. The steps go in order: interface
 * images and screen sizes; then sounds, chat resources and games; then the widget, form, menu, tab
 * and list registries; then dialogs, chat, the main menu and the navigator; then saved settings;
 * and last the push of state 0.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Main.Action;
import Main.BoardGame;
import Main.GameCanvas;
import Main.Resources;

/** States 25 and 26: loads the resources and builds the views, one step a frame, under the loading screen; then the splash, state 0. */
public final class LoadingTask implements Drawable {
    private GameCanvas canvas;
    /**
     * Index of the next step. After step 5 it keeps growing, and steps 6 and on match no case and
     * do nothing.
     */
    private int step = 0;

    public LoadingTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void paint(Graphics g) {
        if (Resources.images[30] != null) {
            ScreenLayout.drawLoader(g, ScreenLayout.screenWidth / 2, ScreenLayout.screenHeight / 2, step);
        }
        try {
            // Because of the post-increment, a step that throws is printed and the next paint
            // moves on to the following step without retrying it.
            load(step++);
        } catch (Exception e) {
            new StringBuffer().append("=>\t LoadingTask, step ").append(step - 1).append(": ").append(e).toString();
            e.printStackTrace();
        }
    }

    private void load(int step) throws Exception {
        switch (step) {
            case 0:
                // Indices 0 to 76, one per interface image section, all loaded in a single step.
                int[] sections = new int[77];
                for (int i = 0; i < sections.length; i++) {
                    sections[i] = i;
                }
                Resources.loadInterfaceImages(sections);
                // The layout is sized here, before steps 2 and 3 build the tab strips and the main
                // menu from ScreenLayout's width, height and padding.
                ScreenLayout.resize(Resources.images, canvas.getWidth(), canvas.getHeight());
                Resources.positionIcons();
                break;
            case 1:
                Resources.loadSounds();
                ImageManager.preload();
                ChatMessage.setResources(Image.createImage(Resources.resPath + Resources.smilesPath),
                        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
                        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
                        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), ScreenLayout.wideTextWidth);
                BoardGame.registerGames();
                break;
            case 2:
                canvas.widgets = new ItemTable();
                canvas.forms = new FormFactory();
                canvas.sections = new MenuModel();
                canvas.tabStrips = new TabStripRegistry();
                canvas.lists = new ListViewRegistry();
                break;
            case 3:
                canvas.dialogs = new MessageStack();
                canvas.publicChat = new ChatView();
                // Centred in the area above the soft-key bar: a 240 by 320 screen with a 30 pixel
                // bar puts it at (120, 145).
                GameCanvas.mainMenu = new Menu(ScreenLayout.screenWidth / 2, (ScreenLayout.screenHeight - ScreenLayout.getBarHeight()) / 2, -1, Graphics.VCENTER | Graphics.HCENTER, false);
                // main menu: a command the code names, or minus the id of the state the entry opens
                GameCanvas.mainMenu.addItem(Resources.texts[16], -32);
                GameCanvas.mainMenu.addItem(Resources.texts[15], -21);
                GameCanvas.mainMenu.addItem(Resources.texts[84], -6);
                GameCanvas.mainMenu.addItem(Resources.texts[81], -34);
                GameCanvas.mainMenu.addItem(Resources.texts[83], 3);
                GameCanvas.mainMenu.addItem(Resources.texts[19], 151);
                GameCanvas.mainMenu.addItem(Resources.texts[54], -18);
                GameCanvas.mainMenu.addItem(Resources.texts[18], -55);
                GameCanvas.mainMenu.addItem(Resources.texts[82], -54);
                GameCanvas.mainMenu.addItem(Resources.texts[33], 11);
                canvas.navigator = new Action(canvas);
                break;
            case 4:
                canvas.settings.loadMask(GameRecordStore.SECTION_CONNECT | GameRecordStore.SECTION_LOGIN | GameRecordStore.SECTION_SETTINGS
                        | GameRecordStore.SECTION_OFFER | GameRecordStore.SECTION_SELECTED_GAMES | GameRecordStore.SECTION_IMAGES | GameRecordStore.SECTION_SENSOR);
                canvas.refreshLayout();
                break;
            case 5:
                // State 0 is pushed only after step 4 has loaded the settings and refreshed the
                // layout, on the paint that follows.
                canvas.stateMachine.pushState(0);
                break;
        }
    }
}
