/*
 * Runs a file picker and image previewer as a single shared instance. It holds a stack of
 * directory URLs in paths and a parallel stack of remembered list positions in selections, both
 * indexed by currentIndex. Mode 1 shows the directory list that a FileListLoader thread fills;
 * ready stays false until that thread says so. Mode 2 shows a loaded picture that the arrow keys
 * pan. saveData hands the loaded bytes to the stored callback command. The volatile fields are
 * shared with the loader threads, which reach them through the static accessors.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;

import Main.Command2;
import Main.GameCanvas;

public final class FileBrowser implements Drawable, Runnable {
    private CommandItem menu;

    private static FileBrowser instance;
    /**
     * Set by the constructor from a system property. It is therefore only meaningful after
     * getInstance has run once.
     */
    private static boolean fileApiAvailable;

    private FileConnection connection;
    /**
     * File suffixes the loader threads read to filter the listing.
     */
    private volatile String[] extensions;

    private int mode;


    private Vector paths;
    private Vector selections;

    private int currentIndex;

    private ListView list;
    private volatile Command2 callback;

    /**
     * 1 lets FileEntry start an image load. Only loadFile sets it here, again to 1.
     */
    private int loadState;
    private volatile boolean ready;
    /**
     * Raw bytes of the last loaded file, which saveData packs into the callback parameters.
     */
    private volatile byte buffer[];

    private ImageSlot preview;

    private FileBrowser() {
        this.extensions = new String[]{"png", "jpg", "bmp", "jpe", "jpeg", "gif"};
        this.callback = new Command2(206);

        this.loadState = 1;
        this.menu = new CommandItem(-1, "", -1, "", -1, "");

        // The property is present only where the optional file connection API exists. Without it
        // the constructor stops early and leaves paths, list and preview null.
        String lApi = System.getProperty("microedition.io.file.FileConnection.version");
        fileApiAvailable = lApi != null;
        

        if (!fileApiAvailable) {
            return;
        }

        this.paths = new Vector();
        // The root URL is level 0 of the path stack, and selection 0 is its starting row.
        this.paths.addElement("file:///");
        this.currentIndex = 0;

        this.selections = new Vector();
        this.selections.addElement(new Integer(0));

        // The list fills the screen between the title bar and the bottom bar.
        this.list = new ListView(0, ScreenLayout.getTitleBarHeight(), ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getTitleBarHeight() - ScreenLayout.getBarHeight());
        this.ready = false;

        this.preview = new ImageSlot();

        // Sets the soft keys for the list and then starts loading the root listing.
        setMode(1);
        startThread();
    }

    public final void setReady(boolean aValue) {
        this.ready = aValue;
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    public final void setCurrentIndex(int anIndex) {
        this.currentIndex = anIndex;
    }

    public final Vector getPaths() {
        return this.paths;
    }

    public final void setPaths(Vector aPaths) {
        this.paths = aPaths;
    }

    public final Vector getSelections() {
        return this.selections;
    }

    /**
     * Lazily creates the single instance on the first call, and later calls return the same one.
     */
    public static FileBrowser getInstance() {
        if (instance == null) {
            instance = new FileBrowser();
        }
        return instance;
    }

    public final void run() {
        // Mode 1 defers to the list only once the loader has marked the listing ready, so keys are
        // ignored while loading.
        switch (this.mode) {
            case 1: {
                if (!this.ready) {
                    return;
                }
                this.list.run();
            }
            break;
            case 2: {
                ImageSlot lImg = this.preview;
                // Panning happens only along an axis where the image is larger than its slot.
                if (lImg.image.getWidth() > lImg.width) {
                    if (KeyFlags.left) {
                        lImg.scrollX -= lImg.scrollStep;
                        // The clamps keep scrollX within plus or minus half the overflow. For
                        // example, an image 300 wide in a slot 100 wide can range from -100 to
                        // 100.
                        if (lImg.scrollX + lImg.image.getWidth() / 2 < lImg.width / 2) {
                            lImg.scrollX = lImg.width / 2 - lImg.image.getWidth() / 2;
                        }
                    }
                    if (KeyFlags.right) {
                        lImg.scrollX += lImg.scrollStep;
                        if (lImg.scrollX - lImg.image.getWidth() / 2 > -lImg.width / 2) {
                            lImg.scrollX = lImg.image.getWidth() / 2 - lImg.width / 2;
                        }
                    }
                }
                if (lImg.image.getHeight() > lImg.height) {
                    if (KeyFlags.up) {
                        lImg.scrollY -= lImg.scrollStep;
                        if (lImg.scrollY + lImg.image.getHeight() / 2 < lImg.height / 2) {
                            lImg.scrollY = lImg.height / 2 - lImg.image.getHeight() / 2;
                        }
                    }
                    if (KeyFlags.down) {
                        lImg.scrollY += lImg.scrollStep;
                        if (lImg.scrollY - lImg.image.getHeight() / 2 > -lImg.height / 2) {
                            lImg.scrollY = lImg.image.getHeight() / 2 - lImg.height / 2;
                        }
                    }
                }
                // jumpTo snaps the animation without easing, so paint shows the new offset at
                // once.
                lImg.animation.jumpTo(lImg.scrollX, lImg.scrollY);
            }
            break;
        }

        // The soft-key menu runs after either mode.
        this.menu.run();
    }

    public final void paint(Graphics g) {
        switch (this.mode) {
            case 1: {
                this.list.paint(g);

                if (!this.ready) {
                    // Draws the loader spinner over the list while a listing is still being read.
                    ScreenLayout.drawLoader(g, ScreenLayout.screenWidth / 2, ScreenLayout.screenHeight / 2, GameCanvas.tickCounter);
                }
            }
            break;
            case 2: {
                ImageSlot preview = this.preview;
                ClipStack.pushClip(g);
                g.setClip(0, preview.top, preview.width, preview.height);
                // The image centre sits at the slot centre minus the scroll offset. With scrollX
                // 100 in a 100-wide slot and a 300-wide image, the centre lands at -50, so the
                // image's right edge meets the slot's right edge.
                g.drawImage(preview.image, 0 + preview.width / 2 - preview.animation.getCurrentPos(), preview.top + preview.height / 2 - preview.animation.getCurrentExtra(), Graphics.VCENTER | Graphics.HCENTER);
                ClipStack.popClip(g);
            }
            break;
        }
        this.menu.paint(g);
    }

    public final void startThread() {
        // Each call starts a new listing thread for the directory at the top of the path stack.
        Thread lThread = new Thread(new FileListLoader(this));
        lThread.start();
    }

    public final void loadFile(String[] extArr, Command2 callBack) {
        this.extensions = extArr;
        new StringBuffer().append("loadFile: extArr.length ").append(this.extensions == null ? "null" : new StringBuffer().append("").append(this.extensions.length).toString()).toString();
        // Resets the load state so that a file entry can start a new image load.
        this.loadState = 1;
        this.callback = callBack;
    }

    public final int getLoadState() {
        return this.loadState;
    }

    public static boolean isFileApiAvailable() {
        return fileApiAvailable;
    }

    public final void setMode(int newMode) {
        switch (newMode) {
            case 1: {
                new Command2(42);
                new Command2(-1);
                // Mode 1 maps the left key to command 42 and gives the right key no command. Mode
                // 2 maps the keys to commands 207 and 208.
                this.menu.setLeft(42, Main.Resources.texts[26]);
                this.menu.setRight(-1, Main.Resources.texts[40]);
            }
            break;
            case 2: {
                new Command2(207);
                new Command2(208);
                this.menu.setLeft(207, Main.Resources.texts[26]);
                this.menu.setRight(208, Main.Resources.texts[40]);
            }
            break;
        }

        this.mode = newMode;

        // Runs the menu once so the new key labels take effect before the next frame.
        this.menu.run();
    }

    public final void saveData() {
        Hashtable lData;
        // The bytes are stored under key 1 of a fresh table, which becomes the callback's
        // parameters before the navigator performs it.
        TableCodec.putBytes(lData = new Hashtable(), 1, this.buffer);
        this.callback.setParams(lData);

        GameCanvas.getInstance().navigator.perform(this.callback);
    }

    // Accessors used by the loader threads.
    static CommandItem accessMenu(FileBrowser browser) {
        return browser.menu;
    }

    static String[] accessExtensions(FileBrowser browser) {
        return browser.extensions;
    }

    static int accessCurrentIndex(FileBrowser browser) {
        return browser.currentIndex;
    }

    static ListView accessList(FileBrowser browser) {
        return browser.list;
    }

    static Vector accessPaths(FileBrowser browser) {
        return browser.paths;
    }

    static FileConnection storeConnection(FileBrowser browser, FileConnection aConnection) {
        browser.connection = aConnection;
        return aConnection;
    }

    static FileConnection accessConnection(FileBrowser browser) {
        return browser.connection;
    }

    static Vector accessSelections(FileBrowser browser) {
        return browser.selections;
    }

    static byte[] storeBuffer(FileBrowser browser, byte[] aBuffer) {
        browser.buffer = aBuffer;
        return aBuffer;
    }

    static byte[] accessBuffer(FileBrowser browser) {
        return browser.buffer;
    }

    static ImageSlot accessPreview(FileBrowser browser) {
        return browser.preview;
    }
}
