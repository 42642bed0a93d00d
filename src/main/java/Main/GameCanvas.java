/*
 * Runs the client's full-screen canvas: a frame-loop thread drives the state machine and repaints,
 * key and pointer events become shared flags and touch callbacks, and paint letterboxes the drawn
 * states. Server messages enter handleMessage, which decodes a numbered field table per message
 * type and updates lists, widgets, dialogs and the board game. sendRequest goes the other way,
 * building an outgoing table per request id from widget contents and shared fields. The
 * constructor must finish first, because it publishes the singleton and loads options, version and
 * record store. Fields such as tableId, gameType, ratedGame and currentRoom carry state from one
 * message or request to the next.
 */
package Main;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.ImageManager;
import unnamed.ByteWriter;
import unnamed.PackReader;
import unnamed.ChatMessage;
import unnamed.TextItemBase;
import unnamed.CheckItem;
import unnamed.ListItem;
import unnamed.ChatView;
import unnamed.CommandItem;
import unnamed.ComponentList;
import unnamed.DateField;
import unnamed.ListView;
import unnamed.GameRecordStore;
import unnamed.ImageItem;
import unnamed.ItemList;
import unnamed.KeyState;
import unnamed.KeyFlags;
import unnamed.FileBrowser;
import unnamed.TabStripRegistry;
import unnamed.SmileyGrid;
import unnamed.Menu;
import unnamed.MessageStack;
import unnamed.StepCounter;
import unnamed.FormFactory;
import unnamed.PictureItem;
import unnamed.PrivateChatView;
import unnamed.RecordList;
import unnamed.ScreenLayout;
import unnamed.Touchable;
import unnamed.HintItem;
import unnamed.MenuModel;
import unnamed.SelectorItem;
import unnamed.RoomItem;
import unnamed.RadioGroup;
import unnamed.SplashCanvas;
import unnamed.StateManager;
import unnamed.Message;
import unnamed.TableCodec;
import unnamed.ListViewRegistry;
import unnamed.TextPanel;
import unnamed.Base64;
import unnamed.TextBlock;
import unnamed.TextFieldItem;
import unnamed.Button;
import unnamed.TextLabel;
import unnamed.TextPainter;
import unnamed.LabelItem;
import unnamed.Separator;
import unnamed.ButtonItem;
import unnamed.Waiter;
import unnamed.ItemTable;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * The constructor stores the one instance that getInstance returns. Being Runnable lets start hand
 * the canvas to its own thread, which then executes run as the frame loop.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public static boolean isActive = false;
    /**
     * This stays null until the constructor has run, so getInstance returns null before then.
     */
    private static GameCanvas instance = null;
    public MOMidlet midlet = null;
    /**
     * loadSettings reads this application property to get the running version string, which is
     * then split into versionMajor and versionMinor.
     */
    private static String versionKey = "MIDlet-Version";
    /**
     * This is an ordered migration chain. migrateRecords starts at the stored "ver" record, or at
     * the first entry when none exists, and nextVersion moves forward one entry at a time. Any new
     * version therefore has to be appended at the end so that earlier steps still run in order.
     */
    private static String[] versions = {"0.63", "0.64", "0.65"};
    /**
     * Both version bytes are parsed in loadSettings. They are sent with the login requests (fields
     * 9/10 in request 1, fields 3/4 in request 2) and also form part of recordStoreName.
     */
    private byte versionMajor = 0;
    private byte versionMinor = 0;
    private String versionString = "";
    /**
     * start creates this thread around this canvas, and stop drops the reference again.
     */
    private Thread thread = null;
    /**
     *  Основной флаг начала работы и рабочего цикла
     */
    private boolean running = false;
    /**
     * While this is true, run skips all per-frame work and only sleeps, and paint returns without
     * drawing anything. togglePause and resume are the methods that clear it.
     */
    private boolean paused = false;
    public static SplashCanvas loader;
    /**
     *  Время очередного кадра
     */
    private long frameStartTime = 0;
    /**
     *  Частота обновления экрана (кадров в секунду)
     */
    private int frameRate = 16;
    /**
     *  Время до след. кадра
     */
    private long frameSleep = 0;
    public int[] dimensions = {64, 121};
    /**
     * The constructor fills both entries from Resources.texts[85] and texts[132], so the strings
     * have to be loaded before these are read.
     */
    public String[] labelTexts = {"", ""};
    /**
     * Every non-private chat message from message 109 lands here. clearMessages empties it when a
     * new room arrives in message 63, and relayout refreshes it after a resize.
     */
    public ChatView publicChat;
    /**
     * This holds the chat views whose tabs sit in tab strip 2 from position 1 onward; position 0
     * belongs to the room chat that message 63 sets. Each new view is appended first and then
     * inserted at tabs.size(), so its tab position is its vector index plus one.
     */
    Vector tabs = new Vector();
    /**
     * Message 63 refills this object, and its toString becomes the label of tab 0 in tab strip 2.
     */
    public RoomItem chatRoom = new RoomItem();
    boolean freeTextInput = false;
    /**
     * Request 101 sends only this text to the public chat. Request 102 sends it together with
     * chatRecipientId as a private message.
     */
    public String lastMessage = "";
    public int chatRecipientId = -1;
    /**
     * These two vectors are parallel: message 109 appends the sender id here and the sender name
     * to pendingNames at the same index. This happens whenever a private message arrives for a
     * chat that is not on screen.
     */
    Vector pendingSenders = new Vector();
    Vector pendingNames = new Vector();
    long lastUpdate;
    /**
     * Request 62 sends this status text, together with the status id it takes from its data table.
     */
    String statusText = "";
    /**
     *  Поправка на время (разница сек с текущим временем)
     */
    private static int timeOffset = 0;
    /**
     * The constructor creates this client. stop sets it to null, which is also how run's shutdown
     * code knows the disconnect has already happened.
     */
    SocketClient connection = null;
    private int eventCount = 0;
    /**
     * relayout re-centres this menu in the area above the bottom bar after every resize.
     */
    public static Menu mainMenu;
    public MessageStack dialogs;
    /**
     * The toast bar is created last in the constructor. Each user calls clear before add or start,
     * so every waiter begins with an empty set of ids.
     */
    public Waiter toastBar;
    /**
     * Контакты
     */
    public Vector contacts = new Vector();
    /**
     * Entries of kind 3 are collected here. Level 3 is tested before kind, so an entry with level
     * 3 goes to invites whatever its kind.
     */
    Vector blocked = new Vector();
    /**
     * Messages 3 and 11 clear this list and refill it with user entries whose level is 3.
     */
    private Vector invites = new Vector();
    /**
     * Request 137 sends this tariff's id along with pendingCode and smsStatus.
     */
    Tariff contact;
    /**
     * This text comes from field 8 of message 3 or field 4 of message 11.
     */
    public String notice = "";
    /**
     * Nonce seed for encryption
     */
    private byte[] nonce = new byte[7];
    /**
     * Only the first 23 bytes are used; buildSmsText overwrites them on every call and never
     * clears the rest.
     */
    private byte[] packetBuffer = new byte[60];
    /**
     * sendCode holds the code here only for the duration of its request 137, then empties it
     * again.
     */
    public String pendingCode = "";
    /**
     * sendSms sets this to 1 after a send and to 3 after a failure, but its finally block resets
     * it to 0 before returning.
     */
    public byte smsStatus = 0;
    /**
     * Key 1 toggles this flag in run. While it is false, notifyEvent returns without playing a
     * sound or vibrating.
     */
    private boolean feedbackEnabled = true;
    /**
     *  Экран игры
     */
    public static BoardGame game;
    /**
     * Messages 47 and 58 set this, and request 56 sends it back. The value -1 means no game type
     * has been chosen yet.
     */
    public static byte gameType = -1;
    public static boolean ratedGame = false;
    /**
     * Request 56 sends this flag as field 1, next to tableId, gameType and ratedGame.
     */
    boolean agreeToPlay = false;
    /**
     * Message 41 sets this count; a value of zero or less shows texts[113] unless playAgain is
     * set.
     */
    private int pendingCount = 0;
    /**
     * Request 60 sends this flag together with the owner id of the game's first opponent.
     */
    boolean hasRating = false;
    boolean playAgain = false;
    /**
     * Message 3 creates this object once login succeeds. Its owner field holds the logged-in
     * user's id, which handlers compare against to recognise the own profile, the user's own chat
     * lines and the user's own challenge lists. It stays null until a login message carries a
     * non-zero owner.
     */
    public Item currentRoom = null;
    /**
     * Message 58 fills this with the offering user's name, ids, game type and premium flag.
     */
    Item tableOffer = null;
    /**
     * This is -1 until the first search result in message 29 arrives; afterwards it holds the
     * server's total count.
     */
    private int foundCount = -1;
    /**
     * Message 189 stores the user's own picture bytes here. Request 200 uploads them, and while
     * this is null that request sends nothing at all.
     */
    public byte[] imageData;

    /**
     * Message 3 sets this price. When it is 0, the labels of widgets 41 and 42 show no price
     * suffix.
     */
    public static short votePrice = 0;
    public static boolean termsAccepted = false;
    /**
     * This holds pairs of game type and rated flag, in the format getSelectedGames produces. When
     * it is null, rebuildMyGamesForm ticks every playable game, and request 2 adds field 15 only
     * when this is set.
     */
    public byte[] myGames;
    /**
     * This takes the value of the "oferta" option in data.xml.
     */
    String offerUrl;
    /**
     * This comes from the partner_id option. It is sent with both logins and written as a short at
     * byte 1 of the SMS packet.
     */
    private int partnerId = 0;
    /**
     * These defaults apply until the tcp_host and tcp_port options, or a redirect in message 132,
     * replace them.
     */
    public String tcpHost = "127.0.0.1";
    public short tcpPort = 22113;
    /**
     *  Код устройства на сервере
     */
    private String deviceCode = "";
    /**
     * loadSettings builds this name as "mogames_" + major + "." + minor, so each version gets its
     * own store. Example: version "0.65" gives "mogames_0.65". It has to be set before
     * migrateRecords and loadOrCreateCode open the store.
     */
    public String recordStoreName = "";
    /**
     * Текущий язык приложения
     */
    private String language = "RU";
    /**
     * This is false until the first pointerPressed. Until then, pointerReleased and pointerDragged
     * ignore every event.
     */
    static public boolean pointerActive = false;
    /**
     * This is the index in touchables of the element under an active press, or -1 when there is
     * none. It is only meaningful for the current frame's touchables list.
     */
    static private int pressedIndex;
    /**
     * paint empties this list right before the overlay state draws. Hit-testing therefore only
     * sees elements that were added back during the most recent paint.
     */
    static public Vector touchables = new Vector();
    public StateManager stateMachine = new StateManager(this);
    public FormFactory forms;
    public MenuModel sections;
    public ListViewRegistry lists;
    public TabStripRegistry tabStrips;
    public ItemTable widgets;
    public Action navigator;
    public GameRecordStore settings;
    public String serverNote = "";
    /**
     * Requests 116 and 117 both send this id as field 0.
     */
    static int targetId = 0;
    /**
     * Messages 130 and 131 store the URL from their field 1 here, next to the dialog they show.
     */
    public static String pendingUrl = "";
    /**
     * Request 53 sends this field's text. Request 201 parses the text as a number.
     */
    public TextFieldItem activeInput = null;
    /**
     * This id is handed between messages and requests. Message 58 sets it, many requests send it,
     * and requests 201 to 204 reset it to 0 once it has been used. Message 179 compares it with a
     * user id.
     */
    public static int tableId = 0;
    /**
     * When true, request 95 attaches the current game's type and rated flag. Otherwise it sends -1
     * and false.
     */
    public boolean attachGame = false;
    /**
     * run increments this once per unpaused frame and clears the key flags on even values.
     */
    public static int tickCounter = 0;
    /**
     * This is the starting point for the 4000 ms timeout that leaves state 0. run resets it
     * whenever it leaves that state.
     */
    public long startScreenLeftTime = 0;
    /**
     * The constructor resolves these operator codes. Logins send each one only when it is
     * non-null.
     */
    private String mcc;
    private String mnc;
    /**
     * These store the previous pointer position, which pointerDragged uses to extrapolate where
     * the drag is heading.
     */
    private int lastX;
    private int lastY;

    public final String getLanguage() {
        return language;
    }

    /**
     *  Конструктор класса
     */
    public GameCanvas(MOMidlet _midlet) {
        System.getProperty("microedition.platform");
        // The operator codes are looked up in this order: application properties MCC/MNC, then
        // Device.MCC/MNC, then the IMSI property, then System.MCC/MNC, and finally the
        // defaultMCC/defaultMNC application properties. The network code always comes from the
        // same source as the country code, even when that source has no network code.
        mcc = _midlet.getAppProperty("MCC");
        mnc = _midlet.getAppProperty("MNC");
        if (mcc == null) {
            mcc = System.getProperty("Device.MCC");
            mnc = System.getProperty("Device.MNC");
            if (mcc == null) {
                mcc = System.getProperty("IMSI");
                if (mcc != null) {
                    try {
                        String imsi = mcc;
                        // The first three characters of the IMSI become the country code and the
                        // next two become the network code. Example: "12345678" gives "123" and
                        // "45".
                        mcc = imsi.substring(0, 3);
                        mnc = imsi.substring(3, 5);
                    } catch (Exception ex) {
                        // An IMSI shorter than five characters throws here. Both codes are cleared
                        // so that the System.* and default fallbacks still get a chance.
                        mcc = null;
                        mnc = null;
                    }
                }
            }
            if (mcc == null) {
                mcc = System.getProperty("System.MCC");
                mnc = System.getProperty("System.MNC");
            }
        }
        if (mcc == null) {
            mcc = _midlet.getAppProperty("defaultMCC");
            mnc = _midlet.getAppProperty("defaultMNC");
        }
        setFullScreenMode(true);
        midlet = _midlet;
        // The connection is created before the singleton is published, so that later lookups
        // through getInstance already find a usable client.
        connection = new SocketClient(this);
        instance = this;

        loader = SplashCanvas.getInstance(_midlet, this);
        // The store object has to exist before loadSettings runs, because that method ends in
        // migrateRecords. loadSettings in turn sets recordStoreName, which loadOrCreateCode opens
        // further down.
        settings = new GameRecordStore();

        loadSettings();
        // The strings are loaded before labelTexts reads entries 85 and 132 on the next lines.
        Resources.loadStrings();
        labelTexts[0] = Resources.texts[85];
        labelTexts[1] = Resources.texts[132];

        // State 25 is pushed as the first state, before the device code is even resolved.
        stateMachine.pushState(25);
        deviceCode = loadOrCreateCode();
        toastBar = new Waiter();
    }

    public static GameCanvas getInstance() {
        // This returns null until a GameCanvas has been constructed.
        return instance;
    }

    /**
     *  Обработчик нажатия на экран
     *
     *  @param pX координата нажатия по оси X
     *  @param pY координата нажатия по оси Y
     */
    public final void pointerPressed(int pX, int pY) {
        if (!pointerActive) {
            // The first press switches the client into touch mode. It stores the sensor section
            // mask and re-runs layout at the current screen size.
            pointerActive = true;
            settings.saveMask(GameRecordStore.SECTION_SENSOR);

            refreshLayout();
        }
        new StringBuffer().append("Pressed in screen: X = ").append(pX).append(" Y = ").append(pY).toString();
        // Touchables are tested in list order, and only the first one containing the point
        // receives onPress. If nothing is hit, pressedIndex keeps whatever value it had before.
        for (int i = 0; i < touchables.size(); i++) {

            if (((Touchable) touchables.elementAt(i)).containsPoint(pX, pY)) {
                ((Touchable) touchables.elementAt(i)).onPress(pX, pY);
                pressedIndex = i;
                break;
            }
        }

        // The press position becomes the starting point for drag extrapolation.
        lastX = pX;
        lastY = pY;
    }

    /**
     *  Обработчик отпускания кнопки Pointer
     *
     *  @param pX координата нажатия по оси X
     *  @param pY координата нажатия по оси Y
     */
    public final void pointerReleased(int pX, int pY) {

        if (!pointerActive) {
            return;
        }

        new StringBuffer().append("Upper in screen: X = ").append(pX).append(" Y = ").append(pY).toString();
        // The release goes to the first touchable under the finger, which need not be the pressed
        // one. If none contains the point, pressedIndex keeps its value, so a later drag may still
        // release that element.
        for (int i = 0; i < touchables.size(); i++) {

            if (((Touchable) touchables.elementAt(i)).containsPoint(pX, pY)) {
                ((Touchable) touchables.elementAt(i)).onRelease(pX, pY);

                pressedIndex = -1;
                return;
            }
        }

    }

    /**
     *  Обработчик движения кнопки Pointer
     *
     *  @param pX координата нажатия по оси X
     *  @param pY координата нажатия по оси Y
     */
    public final void pointerDragged(int pX, int pY) {

        if (!pointerActive) {
            return;
        }
        for (int i = 0; i < touchables.size(); i++) {

            // When the drag enters a touchable other than the pressed one, the old one gets
            // onRelease and the new one becomes pressed. With no active press, the element only
            // receives onDrag.
            if (((Touchable) touchables.elementAt(i)).containsPoint(pX, pY)) {

                if (pressedIndex != i && pressedIndex >= 0) {
                    ((Touchable) touchables.elementAt(pressedIndex)).onRelease(pX, pY);
                    pressedIndex = i;
                }
                ((Touchable) touchables.elementAt(i)).onDrag(pX, pY);
                break;
            }
        }
        //двойной контроль на допустимость
        if (pX >= 10 && pX <= this.getWidth() - 10 && pY >= 10 && pY <= this.getHeight() - 10 || pressedIndex < 0) {
            // Прогноз следующей точки по направлению движения
            int estimateX = pX * 2 - lastX;
            // The extrapolation goes one and a half steps ahead. Example: lastX 90 and pX 100 give
            // 110, plus (110-100)/2 = 5, so the estimate is 115.
            estimateX += (estimateX - pX) / 2;

            int estimateY = pY * 2 - lastY;
            estimateY += (estimateY - pY) / 2;

            // If the extrapolated point falls outside the layout screen, the press is released
            // early. A fast flick off the screen still ends the press even when no event arrives
            // near the edge.
            if ((estimateX < 0 || estimateX > ScreenLayout.screenWidth || estimateY < 0 || estimateY > ScreenLayout.screenHeight) && pressedIndex >= 0) {
                ((Touchable) touchables.elementAt(pressedIndex)).onRelease(pX, pY);
                pressedIndex = -1;
            }
            // The previous position is updated only on this path; the forced release below leaves
            // lastX and lastY unchanged.
            lastX = pX;
            lastY = pY;
            return;
        }
        ((Touchable) touchables.elementAt(pressedIndex)).onRelease(pX, pY);
        pressedIndex = -1;
    }

    public final void sizeChanged(int w, int h) {
        // Layout is rebuilt only when the size really changed. It is skipped entirely while
        // ScreenLayout.images is null, that is, before the layout images exist.
        if (w != ScreenLayout.screenWidth || h != ScreenLayout.screenHeight) {
            new StringBuffer().append("size changed: W = ").append(w).append(" h = ").append(h).toString();
            if (ScreenLayout.images == null) {
                return;
            }

            ScreenLayout.resize(ScreenLayout.images, w, h);
            relayout();
        }
    }

    /**
     * This re-applies the current layout size, for example after the first touch, without the
     * canvas size having changed.
     */
    public final void refreshLayout() {
        if (ScreenLayout.images == null) {
            return;
        }
        ScreenLayout.resize(ScreenLayout.images, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        relayout();
    }

    /**
     * Components are resized in a fixed order: widgets, forms, tab strips, lists and the chat
     * view, after which the menus are positioned. The main menu is centred in the area above the
     * bottom bar. Example: a 176x208 layout with a 20 px bar puts its origin at (88, 94), with
     * height 188 minus padding. An open popup is anchored to the bottom-right corner above the
     * bar.
     */
    private void relayout() {
        widgets.updateItems();
        forms.updateForms();
        tabStrips.resizeAll();
        lists.refreshAll();
        publicChat.refresh();
        mainMenu.setOrigin(ScreenLayout.screenWidth / 2, (ScreenLayout.screenHeight - ScreenLayout.getBarHeight()) / 2,
                ScreenLayout.screenHeight - ScreenLayout.getBarHeight() - ScreenLayout.padding);
        if (Menu.popupOpen) {
            Menu.getCurrent().setOrigin(ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getBarHeight(), -1);
        }
    }

    /**
     *  Основной цикл игры
     */
    public final void run() {
        try {
            // The loop runs until stop clears running. Each pass handles one frame and then sleeps
            // off the rest of the frame budget.
            while (running) {
                frameStartTime = System.currentTimeMillis();

                //если не в паузе > выполняем код цикла
                if (!paused) {

                    // Key 1 switches sound and vibration feedback on or off for notifyEvent.
                    if (KeyFlags.digit1) {
                        feedbackEnabled = feedbackEnabled ? false : true;
                    }
                    // State 0 is left on fire or either soft key, or automatically 4000 ms after
                    // startScreenLeftTime. The three flags are cleared first so the same press
                    // does not also act in the next state.
                    if (stateMachine.getCurrentId() == 0 && (KeyFlags.fire || KeyFlags.leftSoftKey || KeyFlags.rightSoftKey || System.currentTimeMillis() > startScreenLeftTime + 4000)) {
                        KeyFlags.rightSoftKey = false;
                        KeyFlags.leftSoftKey = false;
                        KeyFlags.fire = false;
                        if (language.toLowerCase().equals("RU".toLowerCase())) {
                            // With the RU language, a ticked checkbox widget 1 leads to state 1
                            // when the login text in widget 7 is empty and to state 2 otherwise;
                            // an unticked checkbox leads to state 10. Other languages skip the
                            // checkbox and choose only between 1 and 2.
                            stateMachine.pushState(((CheckItem) widgets.getItem(1)).checked ? (((TextFieldItem) widgets.getItem(7)).text == null || ((TextFieldItem) widgets.getItem(7)).text.equals("") ? 1 : 2) : 10);
                        } else {
                            stateMachine.pushState((((TextFieldItem) widgets.getItem(7)).text == null || ((TextFieldItem) widgets.getItem(7)).text.equals("") ? 1 : 2));
                        }

                        // This restarts the 4000 ms count, in case state 0 is shown again later.
                        startScreenLeftTime = System.currentTimeMillis();
                    }
                    stateMachine.getOverlayState().runTasks();
                    // Move timeouts are checked only while state 28 is current and the toast bar
                    // has nothing pending.
                    if (stateMachine.getCurrentId() == 28 && !toastBar.isPending()) {
                        game.checkMoveTimeout();
                    }
                    // Key flags are cleared every second frame, so a flag lives for at most two
                    // frames, which is about 125 ms at 16 fps.
                    if (++tickCounter % 2 == 0) {
                        KeyFlags.clearFlags();
                    }
                    repaintScreen();
                }

                // The frame budget is 1000/16 = 62 ms in integer math. A frame that took 20 ms
                // sleeps 42 ms, and an overrun frame only yields.
                frameSleep = (1000 / frameRate) - (System.currentTimeMillis() - frameStartTime);
                try {
                    if (frameSleep > 0) {
                        Thread.sleep(frameSleep);
                    } else {
                        Thread.yield();
                    }
                } catch (Exception ie) {
                    new StringBuffer().append("can't sleep run: ").append(ie).toString();
                }
            }


            // This runs after stop ends the loop. The connection is closed only if stop has not
            // already set it to null, and then the midlet is destroyed.
            if (connection != null) {
                connection.disconnect();
            }

            midlet.destroyApp(true);
        } catch (Exception e) {
            new StringBuffer().append("run: ").append(e).toString();
            e.printStackTrace();
        }

    }

    /**
     *  Отрисовка экрана
     *
     *  @param g контекст отрисовки объект Graphics
     */
    protected final void paint(Graphics g) {
        if (paused) {
            return;

        }
        // The layout screen is centred and letterboxed. Example: a 240x320 canvas with a 176x208
        // layout gives x_off 32 and y_off 56.
        int x_off = (getWidth() - ScreenLayout.screenWidth) / 2;
        int y_off = (getHeight() - ScreenLayout.screenHeight) / 2;
        g.translate(x_off, y_off);
        int offset = 0;
        try {
            TextPainter.init(g);
            g.translate(0, -offset);
            try {

                // The background is filled with a solid colour before the tiles are drawn. A
                // failure while drawing the background is caught here, so the overlay states are
                // still painted.
                g.setColor(0xDF5800);
                g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
                ScreenLayout.drawTiles(g);
            } catch (Exception ex) {
                new StringBuffer().append("=>\t drawBack: ").append(ex).toString();
            }
            g.translate(0, offset);

        } catch (Exception ex) {
            new StringBuffer().append("=>\t paint, begin: ").append(ex).toString();
        }
        try {
            // touchables is emptied immediately before the overlay state paints, so only elements
            // added back during this paint can be hit by the pointer handlers.
            touchables.removeAllElements();

            stateMachine.getOverlayState().paintAll(g);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Four black bars cover the margins around the layout area: top, bottom, left and right.
        // Coordinates are relative to the translated origin, which is why the top and left bars
        // start at -x_off and -y_off.
        g.setColor(0x000000);
        g.fillRect(-x_off, -y_off, getWidth(), y_off);
        g.fillRect(-x_off, ScreenLayout.screenHeight, getWidth(), y_off);
        g.fillRect(-x_off, 0, x_off, ScreenLayout.screenHeight);
        g.fillRect(ScreenLayout.screenWidth, 0, x_off, ScreenLayout.screenHeight);
    }

    /**
     * This decodes one server message whose fields are keyed by small numbers and read through
     * TableCodec. payload is only used in the error report. break dispatch skips the gift-catalog
     * tail, while a plain break, used by 120 and 353, runs it. Any exception is reported back as
     * request 196, and toastBar.dismiss runs after every message.
     */
    final void handleMessage(int msgType, Hashtable fields, byte[] payload) {
        dispatch: {
            try {
                switch (msgType) {
                    // Message 3 is the login result. It carries the session and balance, the user
                    // lists, the game types, ratings and a set of optional settings.
                    case 3: {
                        eventCount = 0;
                        int ownerId = TableCodec.getInt(fields, 1);
                        // An owner id of 0 means there is no session. In that case only the lists
                        // and game types are refreshed, and the navigator is sent to action 16.
                        if (ownerId != 0) {
                            int balance = TableCodec.getInt(fields, 2);
                            int roomId = TableCodec.getInt(fields, 3);
                            TableCodec.getShort(fields, 4);
                            TableCodec.getShort(fields, 5);
                            // The session object takes its name from the login text field (widget
                            // 7) and the room and owner ids from the message.
                            currentRoom = new Item(((TextFieldItem) widgets.getItem(7)).getText(), roomId, ownerId, (byte) 1);

                            currentRoom.style = TableCodec.getByte(fields, 6);

                            // Tab 0 of strip 2 is kept. Removing index 1 once per old view clears
                            // all the others, because the later tabs shift down after each
                            // removal.
                            for (int i = 0; i < tabs.size(); i++) {
                                tabStrips.getTabStrip(2).removeTab(1);
                            }
                            tabs.removeAllElements();
                            // Rooms of style 2 or 3 get an extra chat view with its own state. The
                            // state id is stored in that view's tab.
                            if (currentRoom.style == 3 || currentRoom.style == 2) {
                                tabs.addElement(new ChatView(30, 0, ScreenLayout.getTitleBarHeight() + ScreenLayout.padding, ScreenLayout.fullWidth, ScreenLayout.listHeight));
                                ComponentList itemList = new ComponentList();
                                itemList.addInteractive((ChatView) tabs.elementAt(0));
                                itemList.addInteractive(new CommandItem(25, Resources.texts[24], 22, Resources.texts[147], -1, ""));
                                itemList.addInteractive(tabStrips.getTabStrip(2));
                                int id = stateMachine.addState(itemList);
                                tabStrips.getTabStrip(2).insertTab(tabs.size(), Resources.texts[150], null, new Integer(id), false);
                            }

                            currentRoom.price = balance;

                            widgets.getItem(21).setLabel(Resources.texts[56] + ": " + balance);
                            // The game code shares the same session object through
                            // BoardGame.localPlayer.
                            BoardGame.localPlayer = currentRoom;
                            settings.save(GameRecordStore.SECTION_LOGIN, true);
                        }

                        /* User list*/
                        Hashtable[] userList = TableCodec.getTables(fields, 7);
                        // Invites and contacts are rebuilt from scratch. The level is tested
                        // before the kind when each entry is sorted.
                        invites.removeAllElements();
                        contacts.removeAllElements();

                        if (userList != null) {
                            for (int idx = 0; idx < userList.length; ++idx) {
                                Tariff userEntry = new Tariff();
                                userEntry.readFromHash(userList[idx]);
                                if (userEntry.level == 3) {
                                    invites.addElement(userEntry);
                                } else if (userEntry.kind == 1) {
                                    contacts.addElement(userEntry);
                                } else if (userEntry.kind == 3) {
                                    blocked.addElement(userEntry);
                                }
                            }
                        }

                        notice = TableCodec.getString(fields, 8);
                        /* User list end*/

                        Hashtable[] gameTypes = TableCodec.getTables(fields, 9);
                        tabStrips.getTabStrip(1).clearTabs();
                        lists.getList(0).clear();
                        // Game types with a local class are inserted at the front in server order,
                        // and each rated one is followed by a copy with rating off; unknown types
                        // go to the end. Example: A (rated, known), B (no class), C (known) give
                        // A, A copy, C, B with playableCount 3. Tab strip 1 still gets one tab per
                        // server entry.
                        int playableCount = 0;
                        for (int idx = 0; idx < gameTypes.length; idx++) {
                            GameType gameEntry = new GameType();
                            gameEntry.readFromHashtable(gameTypes[idx]);
                            if (BoardGame.gameClasses.containsKey(new Byte(gameEntry.type))) {
                                gameEntry.setAvailable(true);
                                lists.getList(0).insertAt(gameEntry, playableCount);
                                playableCount++;

                                if (gameEntry.isRated()) {
                                    gameEntry = new GameType();
                                    gameEntry.readFromHashtable(gameTypes[idx]);
                                    gameEntry.setAvailable(true);
                                    gameEntry.setRated(false);
                                    lists.getList(0).insertAt(gameEntry, playableCount);
                                    playableCount++;
                                } else {
                                    gameEntry.setRated(true);
                                }
                            } else {
                                gameEntry.setRated(false);
                                lists.getList(0).add(gameEntry);
                            }
                            tabStrips.getTabStrip(1).addTab(gameEntry.name, null, new Integer(idx));
                        }
                        // The "my games" form is built only from the first playableCount entries,
                        // which are the ones that can actually be played.
                        rebuildMyGamesForm(playableCount);
                        lists.getList(0).setSelected(0);
                        lists.getList(0).recalcHeight();
                        // The icon cache section is loaded here so that request 80, sent a few
                        // lines below, can skip game types whose icons are already cached.
                        settings.loadMask(GameRecordStore.SECTION_ICONS);
                        // Form 12 shows every list name on its own line. Example: "A\nA\nC\nB\n"
                        // for the list above.
                        String gameNames = "";
                        for (int idx = 0; idx < lists.getList(0).count(); idx++) {
                            gameNames = gameNames + lists.getList(0).getItem(idx).toString() + "\n";
                        }
                        forms.getForm(12).clear();
                        forms.getForm(12).addItem(new LabelItem(gameNames, ScreenLayout.wideTextWidth));
                        forms.getForm(12).selectedIndex = 0;
                        sendRequest(80);
                        forms.initPaymentInfo2();
                        forms.initSearchForm();
                        StarRating.load(TableCodec.getTables(fields, 10));
                        PlayerRow.ratingFactor = TableCodec.getByte(fields, 11);
                        votePrice = TableCodec.getShort(fields, 12);
                        // The price suffix uses the plural form of the price. Example: 3 selects
                        // texts[58], 5 selects texts[59], and 0 adds no suffix at all.
                        widgets.getItem(41).setLabel(Resources.texts[163]
                                + (votePrice != 0
                                ? " (" + votePrice + " " + pluralForm(votePrice, Resources.texts[57], Resources.texts[58], Resources.texts[59]) + ")"
                                : ""));
                        widgets.getItem(42).setLabel(Resources.texts[164]
                                + (votePrice != 0
                                ? " (" + votePrice + " " + pluralForm(votePrice, Resources.texts[57], Resources.texts[58], Resources.texts[59]) + ")"
                                : ""));
                        TableCodec.getInt(fields, 15);
                        // Fields 16 to 19 are each read inside their own try. A missing or
                        // unreadable field skips only that field instead of aborting the whole
                        // login.
                        try {
                            ((CheckItem) widgets.getItem(144)).checked = TableCodec.getBoolean(fields, 16);
                        } catch (Exception ex) {
                        }
                        try {
                            serverNote = TableCodec.getString(fields, 17);
                        } catch (Exception ex) {
                        }
                        try {
                            currentRoom.premium = TableCodec.getBoolean(fields, 18);
                        } catch (Exception ex) {
                        }
                        lists.getList(17).removeAll();
                        try {
                            Message.loadAll(TableCodec.getTables(fields, 19));
                        } catch (Exception ex) {
                        }
                        // Existing smiley packs are dropped here; message 23 registers new ones.
                        SmileyGrid.getInstance().clearSmileyPacks();
                        // After a successful login the settings are saved. If state 3 is current,
                        // a dialog offers actions 21 and 78; otherwise action 21 runs straight
                        // away.
                        if (ownerId != 0) {
                            settings.save(GameRecordStore.SECTION_SETTINGS, true);
                            if (stateMachine.getCurrentId() == 3) {
                                dialogs.show(Resources.texts[123], false, Resources.texts[35], 21, Resources.texts[34], 78);
                            } else {
                                navigator.perform(21);
                            }
                        } else {
                            navigator.perform(16);
                        }
                        break dispatch;
                    }
                    case 4: {
                        // A byte value of 1 in field 0 makes the dialog modal.
                        boolean modal = TableCodec.getByte(fields, 0) == 1;
                        dialogs.show(TableCodec.getString(fields, 1), modal, true);
                        break dispatch;
                    }
                    case 7: {
                        Image image = null;
                        // Message 7 carries a user profile. When field 25 is true, the message is
                        // ignored entirely.
                        if (!TableCodec.getBoolean(fields, 25)) {
                            int userId = TableCodec.getInt(fields, 0);
                            int balance = TableCodec.getInt(fields, 1);
                            byte gender = TableCodec.getByte(fields, 2);
                            String name = TableCodec.getString(fields, 3);
                            int level = TableCodec.getInt(fields, 4);
                            boolean premium = TableCodec.getBoolean(fields, 5);
                            String firstName = TableCodec.getString(fields, 7);
                            String lastName = TableCodec.getString(fields, 8);
                            String city = TableCodec.getString(fields, 9);
                            TableCodec.getString(fields, 10);
                            byte day = TableCodec.getByte(fields, 11);
                            byte month = TableCodec.getByte(fields, 12);
                            byte year = TableCodec.getByte(fields, 13);
                            String about = TableCodec.getString(fields, 14);
                            // If the picture bytes do not decode, image stays null and default
                            // image 15 is shown instead.
                            if (TableCodec.getBytes(fields, 15).length > 0) {
                                try {
                                    image = Image.createImage(TableCodec.getBytes(fields, 15), 0,
                                            TableCodec.getBytes(fields, 15).length);
                                } catch (Exception ex) {
                                }
                            }
                            Hashtable[] awards = TableCodec.getTables(fields, 16);
                            lists.getList(9).removeAll();
                            for (int i = 0; i < awards.length; i++) {
                                lists.getList(9).add(new ImageTextItem(awards[i]));
                            }
                            lists.getList(9).recalcHeight();
                            Hashtable roomTable = TableCodec.getTable(fields, 17);
                            Hashtable ratings = TableCodec.getTable(fields, 18);
                            lists.getList(7).removeAll();
                            // Ratings are keyed by game type. When a type is listed twice (the
                            // rated entry followed by its copy), i++ moves to the copy, so there
                            // is one row per type and the loop's own i++ then steps past both
                            // entries.
                            Enumeration keys = ratings.keys();
                            while (keys.hasMoreElements()) {
                                byte gameTypeId = ((Byte) keys.nextElement()).byteValue();
                                for (int i = 0; i < lists.getList(0).count(); i++) {
                                    if (((GameType) lists.getList(0).getItem(i)).type == gameTypeId) {
                                        if (((GameType) lists.getList(0).getItem(i)).isRated() && i + 1 < lists.getList(0).count()
                                                && ((GameType) lists.getList(0).getItem(i + 1)).type == gameTypeId) {
                                            i++;
                                        }
                                        lists.getList(7).add(new PlayerRow((GameType) lists.getList(0).getItem(i),
                                                ((Integer) ratings.get(new Byte(gameTypeId))).intValue()));
                                    }
                                }
                            }
                            ((ButtonItem) widgets.getItem(41)).setHint("" + TableCodec.getInt(fields, 19));
                            ((ButtonItem) widgets.getItem(42)).setHint("" + TableCodec.getInt(fields, 20));
                            // The phone number is only shown in the user's own editable profile.
                            String phone = TableCodec.getString(fields, 21);
                            if (!roomTable.isEmpty()) {
                                RoomItem room = new RoomItem();
                                room.readFrom(roomTable);
                            }
                            int statusId = TableCodec.getInt(fields, 22);
                            String status = TableCodec.getString(fields, 23);
                            Hashtable[] gifts = TableCodec.getTables(fields, 24);
                            lists.getList(16).removeAll();
                            // The gift entries in list 16 take their ids, texts, icon and item
                            // owner and name from fixed positions in each table.
                            for (int i = 0; i < gifts.length; i++) {
                                MenuEntry entry = new MenuEntry();
                                entry.id = TableCodec.getInt(gifts[i], 1);
                                entry.title = TableCodec.getString(gifts[i], 2);
                                entry.subtitle = TableCodec.getString(gifts[i], 3);
                                entry.iconId = TableCodec.getInt(gifts[i], 4);
                                entry.item.owner = TableCodec.getInt(gifts[i], 6);
                                entry.item.name = TableCodec.getString(gifts[i], 7);
                                entry.detail = TableCodec.getString(gifts[i], 8);
                                lists.getList(16).add(entry);
                            }
                            lists.getList(16).recalcHeight();
                            if (lists.getList(16).count() > 0) {
                                lists.getList(16).setSelected(0);
                            }
                            // The user's own profile fills the editable widgets and updates the
                            // session. Any other user's profile fills the read-only labels.
                            if (userId == currentRoom.owner) {
                                if (!tabStrips.getTabStrip(4).containsLabel(Resources.texts[195])) {
                                    tabStrips.getTabStrip(4).addTab(Resources.texts[195], null, new Integer(53));
                                }
                                ((LabelItem) widgets.getItem(25)).setLabel(name);
                                ((Button) widgets.getItem(162)).setLabel(status);
                                ((ButtonItem) widgets.getItem(162)).setIcon(Message.iconFor(statusId), Message.iconFrameFor(statusId));
                                ((TextFieldItem) widgets.getItem(28)).setText(firstName);
                                ((TextFieldItem) widgets.getItem(29)).setText(lastName);
                                ((TextFieldItem) widgets.getItem(32)).setText(phone);
                                ((TextFieldItem) widgets.getItem(31)).setText(city);
                                ((DateField) widgets.getItem(36)).setDate(day, month, year);
                                ((Button) widgets.getItem(253)).setLabel(Resources.texts[217]);
                                if (image != null) {
                                    ((PictureItem) widgets.getItem(37)).setImage(image);
                                } else {
                                    ((PictureItem) widgets.getItem(37)).setImage(Resources.images[15]);
                                }
                                ((TextPanel) widgets.getItem(38)).setText(about);
                                ((SelectorItem) widgets.getItem(23)).selectByValue(gender);
                                currentRoom.premium = premium;
                                currentRoom.price = balance;
                                currentRoom.level = level;
                                updateProfileView();
                                MenuEntry.setMode(2);
                            } else {
                                tabStrips.getTabStrip(4).removeTabByLabel(Resources.texts[195]);
                                ((LabelItem) widgets.getItem(59)).setLabel("" + balance);
                                ((LabelItem) widgets.getItem(49)).setLabel(name);
                                ((ImageItem) widgets.getItem(49)).setImage(premium ? Resources.images[75] : null);
                                ((LabelItem) widgets.getItem(50)).setLabel(status);
                                ((ImageItem) widgets.getItem(50)).setIcon(Message.iconFor(statusId), Message.iconFrameFor(statusId));
                                ((LabelItem) widgets.getItem(51)).setText(Resources.texts[43] + ": " + level);
                                ((LabelItem) widgets.getItem(52)).setText(firstName);
                                ((LabelItem) widgets.getItem(53)).setText(lastName);
                                ((LabelItem) widgets.getItem(55)).setText(city);
                                ((LabelItem) widgets.getItem(56)).setText(""
                                        + (day < 10 ? "0" + day : "" + day) + "."
                                        + (month < 10 ? "0" + month : "" + month) + "."
                                        + (year < 10 ? "0" + year : "" + year));
                                if (image != null) {
                                    ((PictureItem) widgets.getItem(58)).setImage(image);
                                } else {
                                    ((PictureItem) widgets.getItem(58)).setImage(Resources.images[15]);
                                }
                                ((LabelItem) widgets.getItem(57)).setText(about);
                                ((SelectorItem) widgets.getItem(24)).selectByValue(gender);
                                ((Button) widgets.getItem(253)).setLabel(Resources.texts[196]);
                                forms.initUserInfo(premium);
                                MenuEntry.setMode(3);
                            }
                        }
                        break dispatch;
                    }
                    case 9:
                        // Message 9 updates the balance, premium flag and level. The profile view
                        // is redrawn only when state 6 is current, but the balance label is always
                        // updated.
                        currentRoom.price = TableCodec.getInt(fields, 0);
                        currentRoom.premium = TableCodec.getBoolean(fields, 1);
                        currentRoom.level = TableCodec.getInt(fields, 2);
                        if (stateMachine.getCurrentId() == 6) {
                            updateProfileView();
                        }
                        widgets.getItem(21).setLabel(Resources.texts[56] + ": " + currentRoom.price);
                        break dispatch;
                    case 10:
                        // Message 10 shows a modal text. A logged-in session is kept, and
                        // otherwise the connection is closed.
                        dialogs.show(TableCodec.getString(fields, 0), true, true);
                        if (currentRoom != null && currentRoom.owner != 0) {
                            break dispatch;
                        }
                        connection.disconnect();
                        break dispatch;
                    case 11: {
                        // Message 11 re-sorts the user lists exactly as message 3 does, but leaves
                        // the game types alone.
                        contacts.removeAllElements();
                        invites.removeAllElements();
                        Hashtable[] userList;
                        if ((userList = TableCodec.getTables(fields, 3)) != null) {
                            for (int idx = 0; idx < userList.length; idx++) {
                                Tariff userEntry = new Tariff();
                                userEntry.readFromHash(userList[idx]);
                                if (userEntry.level == 3) {
                                    invites.addElement(userEntry);
                                } else if (userEntry.kind == 1) {
                                    contacts.addElement(userEntry);
                                } else if (userEntry.kind == 3) {
                                    blocked.addElement(userEntry);
                                }
                            }
                        }
                        notice = TableCodec.getString(fields, 4);
                        forms.initPaymentInfo2();
                        break dispatch;
                    }
                    case 12: {
                        // Message 12 carries section headers. Type 2 goes to section list 1 and
                        // tab strip 6, type 3 goes to section list 0, and any other type is
                        // ignored.
                        Hashtable[] entries;
                        if ((entries = TableCodec.getTables(fields, 0)).length > 0) {
                            for (int i = 0; i < entries.length; i++) {
                                int sectionId = TableCodec.getInt(entries[i], 0);
                                String title = TableCodec.getString(entries[i], 1);
                                byte sectionType = TableCodec.getByte(entries[i], 2);
                                byte position = TableCodec.getByte(entries[i], 3);
                                switch (sectionType) {
                                    case 2:
                                        // A position inside the current list size replaces that
                                        // entry in place. Otherwise the header is appended, but
                                        // only if its id is not already present, so repeated
                                        // headers do not produce duplicates.
                                        if (position >= 0 && position < sections.getList(1).size()) {
                                            sections.set(1, new HintItem(sectionId, title), position);
                                            tabStrips.getTabStrip(6).setTab(position, title, null, new Integer(sectionId));
                                            break;
                                        }
                                        if (sections.find(1, sectionId) == null) {
                                            sections.add(1, new HintItem(sectionId, title));
                                            tabStrips.getTabStrip(6).addTab(title, null, new Integer(sectionId));
                                        }
                                        break;
                                    case 3:
                                        if (position >= 0 && position < sections.getList(0).size()) {
                                            sections.set(0, new HintItem(sectionId, title), position);
                                            break;
                                        }
                                        if (sections.find(0, sectionId) == null) {
                                            sections.add(0, new HintItem(sectionId, title));
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break dispatch;
                    }
                    case 14: {
                        // Message 14 carries a section's content. Each item's type code 0 to 10
                        // selects a widget class, and that widget then reads its own table.
                        int sectionId = TableCodec.getInt(fields, 0);
                        String title = TableCodec.getString(fields, 1);
                        byte sectionType = TableCodec.getByte(fields, 2);
                        TableCodec.getByte(fields, 3);
                        ItemList form = new ItemList(0, ScreenLayout.getTitleBarHeight(), ScreenLayout.screenWidth,
                                ScreenLayout.screenHeight - ScreenLayout.getTitleBarHeight() - ScreenLayout.getBarHeight(), ScreenLayout.centerX);
                        Hashtable[] items = TableCodec.getTables(fields, 4);
                        unnamed.Item item = null;
                        for (int i = 0; i < items.length; i++) {
                            switch (TableCodec.getByte(items[i], 0)) {
                                case 0:
                                    item = new LabelItem();
                                    break;
                                case 1:
                                    item = new TextFieldItem();
                                    break;
                                case 2:
                                    item = new Button(null, -1);
                                    break;
                                case 3:
                                    item = new CheckItem();
                                    break;
                                case 4:
                                    item = new DateField(null);
                                    break;
                                case 5:
                                    item = new RadioGroup();
                                    break;
                                case 6:
                                    item = new ListItem();
                                    break;
                                case 7:
                                    item = new PictureItem(null);
                                    break;
                                case 8:
                                    item = new Separator();
                                    break;
                                case 9:
                                    item = new StepCounter();
                                    break;
                                case 10:
                                    item = new TextPanel();
                                    break;
                                default:
                                    break;
                            }
                            item.readFrom(items[i]);
                            form.addItem(item);
                        }
                        if (form.getItemCount() > 0) {
                            // The first item of a non-empty form is selected, so keyboard
                            // navigation starts at the top.
                            form.selectedIndex = 0;
                        }
                        switch (sectionType) {
                            // A type 2 section gets its own state: the form, a command item and
                            // tab strip 6. The new state id is stored in the section's tab,
                            // replacing the tab in place when the section id already sits at a
                            // valid position and appending it otherwise.
                            case 2: {
                                ComponentList itemList = new ComponentList();
                                itemList.addInteractive(form);
                                itemList.addInteractive(new CommandItem(21, Resources.texts[24], -1, "", -1, ""));
                                itemList.addInteractive(tabStrips.getTabStrip(6));
                                int stateId = stateMachine.addState(itemList);
                                int position;
                                if ((position = sections.indexOf(1, sectionId)) >= 0 && position < sections.getList(1).size()) {
                                    tabStrips.getTabStrip(6).setTab(position, title, null, new Integer(stateId));
                                    sections.set(1, new HintItem(sectionId, title, form), position);
                                    break;
                                }
                                tabStrips.getTabStrip(6).addTab(title, null, new Integer(stateId));
                                sections.add(1, new HintItem(sectionId, title, form));
                                break;
                            }
                            case 3: {
                                int position;
                                if ((position = sections.indexOf(0, sectionId)) >= 0 && position < sections.getList(0).size()) {
                                    sections.set(0, new HintItem(sectionId, title, form), position);
                                    break;
                                }
                                sections.add(0, new HintItem(sectionId, title, form));
                                break;
                            }
                            default:
                                break;
                        }
                        break dispatch;
                    }
                    case 18:
                        ((TextFieldItem) widgets.getItem(7)).setText(TableCodec.getString(fields, 1));
                        settings.saveMask(GameRecordStore.SECTION_LOGIN);
                        break dispatch;
                    case 20:
                        // The server can trigger any navigator action through this message by
                        // sending its id and an argument table.
                        navigator.perform(new Command2(TableCodec.getInt(fields, 0), TableCodec.getTable(fields, 1)));
                        break dispatch;
                    case 22:
                        // The image records in this message are loaded and then saved under the
                        // images section.
                        ImageManager.load(fields);
                        settings.saveMask(GameRecordStore.SECTION_IMAGES);
                        break dispatch;
                    case 23: {
                        Hashtable[] chats = TableCodec.getTables(fields, 1);
                        // Each table entry registers one set of smileys using its fields 1 and 2
                        // and its table list 3.
                        for (int i = 0; i < chats.length; i++) {
                            ChatMessage.registerSmileys(TableCodec.getInt(chats[i], 1), TableCodec.getInt(chats[i], 2), TableCodec.getTables(chats[i], 3));
                        }
                        break dispatch;
                    }
                    case 24: {
                        // Message 24 holds an updated user record. It is offered to
                        // replaceMatching of lists 2, 3, 1 and 4.
                        Item user = new Item();
                        user.load(fields);
                        lists.getList(2).replaceMatching(user);
                        lists.getList(3).replaceMatching(user);
                        lists.getList(1).replaceMatching(user);
                        lists.getList(4).replaceMatching(user);
                        break dispatch;
                    }
                    case 29: {
                        // Message 29 holds search results. The label in item 1 of state 23 shows
                        // texts[130], the count and texts[131] when results were found, and
                        // texts[142] otherwise.
                        Hashtable[] users = TableCodec.getTables(fields, 0);
                        lists.getList(6).removeAll();
                        for (int i = 0; i < users.length; i++) {
                            Item user = new Item();
                            user.load(users[i]);
                            lists.getList(6).add(user);
                        }
                        if (lists.getList(6).count() > 0) {
                            lists.getList(6).setSelected(0);
                        }
                        foundCount = TableCodec.getInt(fields, 1);
                        ((TextLabel) stateMachine.getState(23).getItems().elementAt(1))
                                .setText(foundCount > 0
                                        ? Resources.texts[130] + " " + foundCount + Resources.texts[131]
                                        : Resources.texts[142]);
                        break dispatch;
                    }
                    case 34:
                        dialogs.show(TableCodec.getString(fields, 0));
                        break dispatch;
                    case 39: {
                        Item user = new Item();
                        user.load(fields);
                        // The ids given to add (59, 47 and 20) are message types that this switch
                        // handles. handleMessage passes every arriving type to toastBar.dismiss at
                        // its end.
                        toastBar.clear();
                        toastBar.add(59, -1);
                        toastBar.add(47, -1);
                        toastBar.add(20, -1);
                        toastBar.start(Resources.texts[125] + user.name + " (" + user.level + ")." + Resources.texts[126],
                                Resources.texts[26], 79, "", -1);
                        break dispatch;
                    }
                    case 40: {
                        toastBar.clear();
                        toastBar.start(TableCodec.getString(fields, 0), "", -1, "", -1);
                        // The byte in field 1 says how many times the single short in field 2 is
                        // added to the waiter.
                        short count = TableCodec.getByte(fields, 1);
                        for (int i = 0; i < count; i++) {
                            toastBar.add(TableCodec.getShort(fields, 2), -1);
                        }
                        break dispatch;
                    }
                    case 41:
                        pendingCount = TableCodec.getInt(fields, 0);
                        // The "nothing pending" dialog is suppressed while a play-again request is
                        // in progress.
                        if (pendingCount <= 0 && !playAgain) {
                            dialogs.show(Resources.texts[113], true);
                        }
                        break dispatch;
                    case 44: {
                        int playerId = TableCodec.getInt(fields, 0);
                        // A byte value of 1 in field 1 marks the player as ready.
                        boolean ready = TableCodec.getByte(fields, 1) == 1;
                        String playerName = TableCodec.getString(fields, 2);
                        int playerValue = TableCodec.getInt(fields, 3);
                        if (game == null) {
                            game = BoardGame.switchGame(gameType, ratedGame);
                        }
                        game.addPlayer(playerId, playerName, playerValue, ready);
                        break dispatch;
                    }
                    case 46: {
                        // Action 99 runs first; the modal text from field 1 is shown afterwards.
                        navigator.perform(99);
                        TableCodec.getInt(fields, 0);
                        String text = TableCodec.getString(fields, 1);
                        dialogs.show(text, true);
                        break dispatch;
                    }
                    case 47:
                        playAgain = false; // set by Play again (44) for request 30; the new game's menu reads it
                        // gameType and ratedGame are also static, because case 44 and request 56
                        // read them later. The game object is replaced, its timer started, and
                        // state 28 is pushed only if it is not already current.
                        gameType = TableCodec.getByte(fields, 0);
                        ratedGame = TableCodec.getBoolean(fields, 5);
                        (game = BoardGame.switchGame(gameType, ratedGame)).matchId = TableCodec.getInt(fields, 1);
                        game.setMoveTimeout(TableCodec.getShort(fields, 2));
                        game.startTimer();
                        game.loadPlayers(TableCodec.getTables(fields, 3));
                        game.loadState(TableCodec.getTable(fields, 4));
                        if (stateMachine.getCurrentId() != 28) {
                            stateMachine.pushState(28);
                        }
                        break dispatch;
                    case 48:
                        // Message 48 applies a game update and restarts the move timer.
                        game.applyUpdate(fields);
                        game.startTimer();
                        break dispatch;
                    case 49:
                        showGameEndMessage(TableCodec.getString(fields, 1));
                        break dispatch;
                    case 50: {
                        // Result 1 plays event 6 with texts[71]. Results 0 and 2 and any other
                        // code play event 7 with texts[72], texts[73] and texts[74] respectively.
                        // The final update is applied and the timer stopped, and state 14 is
                        // popped if it is current.
                        game.gameResult = TableCodec.getByte(fields, 0);
                        String text;
                        switch (game.gameResult) {
                            case 0:
                                notifyEvent(7);
                                text = Resources.texts[72];
                                break;
                            case 1:
                                notifyEvent(6);
                                text = Resources.texts[71];
                                break;
                            case 2:
                                notifyEvent(7);
                                text = Resources.texts[73];
                                break;
                            default:
                                notifyEvent(7);
                                text = Resources.texts[74];
                                break;
                        }
                        game.applyUpdate(TableCodec.getTable(fields, 1));
                        game.stopTimer();
                        dialogs.show(text + Resources.texts[91], "", -1, Resources.texts[27], 200);
                        if (stateMachine.getCurrentId() == 14) {
                            stateMachine.popState();
                        }
                        break dispatch;
                    }
                    case 52: {
                        // Message 52 updates the user's own status. An empty status text keeps the
                        // previous text but still updates the status id and icon.
                        currentRoom.statusId = TableCodec.getInt(fields, 1);
                        String status;
                        if (!(status = TableCodec.getString(fields, 2)).equals("")) {
                            currentRoom.statusText = status;
                        }
                        lists.getList(1).replaceMatching(currentRoom);
                        widgets.getItem(162).setLabel(currentRoom.statusText);
                        ((ButtonItem) widgets.getItem(162)).setIcon(Message.iconFor(currentRoom.statusId), Message.iconFrameFor(currentRoom.statusId));
                        break dispatch;
                    }
                    case 54: {
                        int playerId = TableCodec.getInt(fields, 0);
                        // The sender must be among the current game's players, since findPlayer's
                        // result is used directly.
                        dialogs.show(game.findPlayer(playerId).name + ":\n" + TableCodec.getString(fields, 1),
                                Resources.texts[89], 200, Resources.texts[65], 56);
                        break dispatch;
                    }
                    case 58: {
                        // tableId, gameType and ratedGame are set before action 28 runs, so that
                        // request 56 answering the offer carries them.
                        tableId = TableCodec.getInt(fields, 0);
                        String name = TableCodec.getString(fields, 1);
                        int userId = TableCodec.getInt(fields, 2);
                        boolean premium = TableCodec.getBoolean(fields, 3);
                        gameType = TableCodec.getByte(fields, 5);
                        ratedGame = TableCodec.getBoolean(fields, 6);
                        tableOffer = new Item(name, userId, tableId, gameType, premium, true);
                        navigator.perform(28);
                        break dispatch;
                    }
                    case 59:
                        // A byte value of 1 selects action 29, and any other value selects action
                        // 30.
                        navigator.perform(TableCodec.getByte(fields, 0) == 1 ? 29 : 30);
                        break dispatch;
                    case 61: {
                        lists.getList(5).removeAll();
                        Hashtable[] rooms = TableCodec.getTables(fields, 0);
                        for (int i = 0; i < rooms.length; i++) {
                            RoomItem room = new RoomItem();
                            room.readFrom(rooms[i]);
                            lists.getList(5).add(room);
                        }
                        // When rooms are found, action 151 opens them and the first one is
                        // selected. An empty result shows texts[165] instead.
                        if (lists.getList(5).count() > 0) {
                            navigator.perform(151);
                            lists.getList(5).setSelected(0);
                            break dispatch;
                        }
                        dialogs.show(Resources.texts[165]);
                        break dispatch;
                    }
                    case 63:
                        // Message 63 holds the entered room. Both chat lists are emptied, and tab
                        // 0 of strip 2 is renamed and bound to state 32.
                        chatRoom.readFrom(TableCodec.getTable(fields, 0));
                        ChatMessage.highlightColor = TableCodec.getInt(fields, 1);
                        clearMessages();
                        tabStrips.getTabStrip(2).setTab(0, chatRoom.toString(), null, new Integer(32));
                        tabStrips.getTabStrip(2).selectTab(0);
                        break dispatch;
                    case 75:
                        dialogs.show(TableCodec.getString(fields, 0), Resources.texts[26], 200, Resources.texts[27], 120);
                        break dispatch;
                    case 81: {
                        // Each icon entry is written to a new cache as a type byte, a length short
                        // and the image bytes. That cache replaces Resources.interfaceBytes.
                        ByteWriter writer = new ByteWriter();
                        Hashtable[] icons = TableCodec.getTables(fields, 0);
                        for (int i = 0; i < icons.length; i++) {
                            int j = 0;
                            // Only the first list entry of the icon's type is updated. The entry
                            // right after it, the copy of a rated game, shares the same image.
                            while (j < lists.getList(0).count()) {
                                if (((GameType) lists.getList(0).getItem(j)).type != TableCodec.getByte(icons[i], 0)) {
                                    j++;
                                    continue;
                                }
                                writer.writeByte(TableCodec.getByte(icons[i], 0));
                                try {
                                    ((GameType) lists.getList(0).getItem(j)).icon = Image.createImage(TableCodec.getBytes(icons[i], 1), 0,
                                            TableCodec.getBytes(icons[i], 1).length);
                                    if (j + 1 < lists.getList(0).count()
                                            && ((GameType) lists.getList(0).getItem(j + 1)).type == ((GameType) lists.getList(0).getItem(j)).type) {
                                        ((GameType) lists.getList(0).getItem(j + 1)).icon = ((GameType) lists.getList(0).getItem(j)).icon;
                                    }
                                    writer.writeShort((short) TableCodec.getBytes(icons[i], 1).length);
                                    writer.writeBytes(TableCodec.getBytes(icons[i], 1));
                                } catch (Exception ex) {
                                    new StringBuffer().append("=>\t netEvents, NETMSGS_ICONS: ").append(ex).toString();
                                }
                                break;
                            }
                        }
                        // The cache is saved and the list re-measured only when this message
                        // produced at least one byte.
                        if ((Resources.interfaceBytes = writer.toByteArray(true)).length != 0) {
                            settings.save(GameRecordStore.SECTION_ICONS, true);
                            lists.getList(0).recalcHeight();
                        }
                        break dispatch;
                    }
                    case 96: {
                        Hashtable[] users = TableCodec.getTables(fields, 0);
                        lists.getList(4).removeAll();
                        for (int i = 0; i < users.length; i++) {
                            Item user = new Item();
                            user.load(users[i]);
                            lists.getList(4).add(user);
                        }
                        break dispatch;
                    }
                    case 105: {
                        // Message 105 adds a user to list 1 when it is not already there and
                        // updates the friend entry in list 2 if one exists. The first user to
                        // arrive gets selected.
                        Item user = new Item();
                        user.load(fields);
                        if (!lists.getList(1).containsItem(user)) {
                            lists.getList(1).add(user);
                        }
                        if (lists.getList(2).containsId(user.owner)) {
                            lists.getList(2).replaceMatching(user);
                        }
                        if (lists.getList(1).count() == 1) {
                            lists.getList(1).setSelected(0);
                        }
                        break dispatch;
                    }
                    case 106:
                        lists.getList(1).removeById(TableCodec.getInt(fields, 0));
                        break dispatch;
                    case 109: {
                        // Message 109 is a chat line. A non-zero receiver id makes it private.
                        int senderId = TableCodec.getInt(fields, 0);
                        String senderName = TableCodec.getString(fields, 1);
                        int receiverId = TableCodec.getInt(fields, 2);
                        String receiverName = TableCodec.getString(fields, 3);
                        String text = TableCodec.getString(fields, 4);
                        // Server time is shifted by timeOffset into device time.
                        int time = TableCodec.getInt(fields, 5) + timeOffset;
                        int nameColor = TableCodec.getInt(fields, 6);
                        int textColor = TableCodec.getInt(fields, 7);
                        int backgroundColor = TableCodec.getInt(fields, 8);
                        Object smiles = TableCodec.getObject(fields, 9);
                        int statusId = TableCodec.getInt(fields, 10);
                        String extra = TableCodec.getString(fields, 11);
                        // Private messages trigger event 2, and public ones trigger event 3.
                        notifyEvent(receiverId != 0 ? 2 : 3);
                        ChatMessage message = new ChatMessage(time, senderId, senderName, receiverId != 0, nameColor, text, textColor, backgroundColor,
                                smiles != null ? (int[]) smiles : new int[0], statusId, extra);
                        if (receiverId != 0) {
                            int tab;
                            // This searches for a private chat whose partner is either the sender
                            // or the receiver. When tab ends equal to tabs.size(), no such chat
                            // exists yet.
                            for (tab = 0; tab < tabs.size() && (!(tabs.elementAt(tab) instanceof PrivateChatView) || senderId
                                    != ((PrivateChatView) tabs.elementAt(tab)).getPartnerId()
                                    && receiverId != ((PrivateChatView) tabs.elementAt(tab)).getPartnerId()); tab++) {
                            }
                            if (tab == tabs.size()) {
                                ComponentList itemList = new ComponentList();
                                // The partner of a new chat is the other party. If this user sent
                                // the message, the chat is named after the receiver; otherwise it
                                // is named after the sender.
                                if (currentRoom.owner == senderId) {
                                    PrivateChatView chat = new PrivateChatView(new Item(receiverName, 0, receiverId, (byte) 0));
                                    tabs.addElement(chat);
                                    itemList.addInteractive(chat);
                                    itemList.addInteractive(tabStrips.getTabStrip(2));
                                    itemList.addInteractive(new CommandItem(25, Resources.texts[24], 22, Resources.texts[147], 24, Resources.texts[38]));
                                    int stateId = stateMachine.addState(itemList);
                                    tabStrips.getTabStrip(2).insertTab(tabs.size(), receiverName, null, new Integer(stateId), false);
                                } else {
                                    PrivateChatView chat = new PrivateChatView(new Item(senderName, 0, senderId, (byte) 0));
                                    tabs.addElement(chat);
                                    itemList.addInteractive(chat);
                                    itemList.addInteractive(tabStrips.getTabStrip(2));
                                    itemList.addInteractive(new CommandItem(25, Resources.texts[24], 22, Resources.texts[147], 24, Resources.texts[38]));
                                    int stateId = stateMachine.addState(itemList);
                                    tabStrips.getTabStrip(2).insertTab(tabs.size(), senderName, null, new Integer(stateId), false);
                                }
                            }
                            ((ChatView) tabs.elementAt(tab)).addMessage(message);
                            // The sender is queued and a reply dialog (actions 105 and 104) shown
                            // only for messages from someone else whose chat is not part of the
                            // current overlay state.
                            if (senderId != currentRoom.owner && !stateMachine.getOverlayState().getItems().contains(tabs.elementAt(tab))) {
                                pendingSenders.addElement(new Integer(senderId));
                                pendingNames.addElement(senderName);
                                dialogs.show(message, true, Resources.texts[89], 105, Resources.texts[65], 104);
                            }
                            break dispatch;
                        }
                        publicChat.addMessage(message);
                        break dispatch;
                    }
                    case 110:
                        dialogs.clear();
                        break dispatch;
                    case 112: {
                        int userId = TableCodec.getInt(fields, 3);
                        // Messages about the user's own challenges fill lists 10 and 12, and those
                        // about another user fill lists 11 and 13. An extra value of 1 marks a
                        // challenge as incoming and 2 as outgoing.
                        ListView incoming = currentRoom.owner == userId ? lists.getList(10) : lists.getList(11);
                        ListView outgoing = currentRoom.owner == userId ? lists.getList(12) : lists.getList(13);
                        incoming.removeAll();
                        outgoing.removeAll();
                        Hashtable[] challenges = TableCodec.getTables(fields, 1);
                        for (int i = 0; i < challenges.length; i++) {
                            TextItemBase challenge;
                            switch ((challenge = TextItemBase.fromHashtable(challenges[i])).getExtra()) {
                                case 1:
                                    incoming.add(challenge);
                                    break;
                                case 2:
                                    outgoing.add(challenge);
                                    break;
                                default:
                                    break;
                            }
                        }
                        Hashtable[] answers;
                        // The answers field may be absent. Each answer enables the matching
                        // challenge and sets its hint.
                        if ((answers = TableCodec.getTables(fields, 2)) != null) {
                            for (int i = 0; i < answers.length; i++) {
                                int challengeId = TableCodec.getInt(answers[i], 1);
                                String answer = TableCodec.getString(answers[i], 2);
                                if (incoming.containsId(challengeId)) {
                                    ((TextItemBase) incoming.findById(challengeId)).setEnabled(true);
                                    ((TextItemBase) incoming.findById(challengeId)).setHint(answer);
                                }
                                if (outgoing.containsId(challengeId)) {
                                    ((TextItemBase) outgoing.findById(challengeId)).setEnabled(true);
                                    ((TextItemBase) outgoing.findById(challengeId)).setHint(answer);
                                }
                            }
                        }
                        break dispatch;
                    }
                    case 115: {
                        int offerId = TableCodec.getInt(fields, 0);
                        int fromId = TableCodec.getInt(fields, 1);
                        String fromName = TableCodec.getString(fields, 2);
                        int toId = TableCodec.getInt(fields, 3);
                        String toName = TableCodec.getString(fields, 4);
                        String title = TableCodec.getString(fields, 5);
                        String text = TableCodec.getString(fields, 6);
                        int time = TableCodec.getInt(fields, 7) + timeOffset;
                        int price = TableCodec.getInt(fields, 8);
                        int kind = TableCodec.getInt(fields, 9);
                        int state = TableCodec.getInt(fields, 10);
                        Object smiles = TableCodec.getObject(fields, 11);
                        // The offer is added to the first chat view in tabs, so this message needs
                        // at least one view. The dialog's action 161 carries the offer id in field
                        // 1.
                        notifyEvent(2);
                        unnamed.OfferMessage offer = new unnamed.OfferMessage(offerId, time, fromId, fromName, toId, toName, title, price, text, kind, state,
                                smiles != null ? (int[]) smiles : new int[0]);
                        ((ChatView) tabs.firstElement()).addMessage(offer);
                        Hashtable args = new Hashtable();
                        TableCodec.putInt(args, 1, offerId);
                        dialogs.show(Resources.texts[219] + " " + toName + " " + Resources.texts[220] + " " + fromName + " "
                                + Resources.texts[221] + ": " + text, true, Resources.texts[89], new Command2(200), Resources.texts[148],
                                new Command2(161, args));
                        break dispatch;
                    }
                    case 118: {
                        int offerId = TableCodec.getInt(fields, 0);
                        // Every item in the first chat view is cast to an offer message while
                        // searching for the id to remove.
                        for (int i = 0; i < ((ChatView) tabs.firstElement()).count(); i++) {
                            if (((unnamed.OfferMessage) ((ChatView) tabs.firstElement()).getItem(i)).getId() == offerId) {
                                ((ChatView) tabs.firstElement()).removeAt(i);
                            }
                        }
                        break dispatch;
                    }
                    case 119: {
                        int userId = TableCodec.getInt(fields, 3);
                        ListView incoming = currentRoom.owner == userId ? lists.getList(10) : lists.getList(11);
                        ListView outgoing = currentRoom.owner == userId ? lists.getList(12) : lists.getList(13);
                        // Side 1 updates the incoming challenge and side 2 updates the outgoing
                        // one, and the outgoing side also reloads the messages. A zero byte in
                        // field 6 shows the server's text; anything else shows texts[227].
                        switch (TableCodec.getInt(fields, 4)) {
                            case 1:
                                ((TextItemBase) incoming.findById(TableCodec.getInt(fields, 1))).setEnabled(true);
                                ((TextItemBase) incoming.findById(TableCodec.getInt(fields, 1))).setHint(TableCodec.getString(fields, 5));
                                break;
                            case 2:
                                ((TextItemBase) outgoing.findById(TableCodec.getInt(fields, 1))).setEnabled(true);
                                ((TextItemBase) outgoing.findById(TableCodec.getInt(fields, 1))).setHint(TableCodec.getString(fields, 5));
                                Message.loadAll(TableCodec.getTables(fields, 7));
                                break;
                            default:
                                break;
                        }
                        if (TableCodec.getByte(fields, 6) == 0) {
                            dialogs.show(TableCodec.getString(fields, 2));
                            break dispatch;
                        }
                        dialogs.show(Resources.texts[227]);
                        break dispatch;
                    }
                    case 120: {
                        int challengeId = TableCodec.getInt(fields, 1);
                        // A withdrawn outgoing challenge drops its message group and disables its
                        // entry. The plain break then runs the catalog tail on field 0 of this
                        // same message.
                        if (TableCodec.getInt(fields, 2) == 2) {
                            ListView outgoing = lists.getList(12);
                            Message.removeGroup(challengeId);
                            if (outgoing.containsId(challengeId)) {
                                ((TextItemBase) outgoing.findById(challengeId)).setEnabled(false);
                            }
                        }
                        break;
                    }
                    case 130:
                    case 131:
                        // Message 130 binds the cancel button to action 200 and message 131 binds
                        // it to action 12. Both keep the URL from field 1 in pendingUrl.
                        dialogs.show(TableCodec.getString(fields, 0), Resources.texts[35], msgType == 130 ? 200 : 12, Resources.texts[34], 61);
                        pendingUrl = TableCodec.getString(fields, 1);
                        break dispatch;
                    case 132:
                        // This is a server redirect. The new host and port are persisted only when
                        // byte 2 equals 1, and the reconnect happens immediately.
                        tcpHost = TableCodec.getString(fields, 0);
                        tcpPort = TableCodec.getShort(fields, 1);
                        if (TableCodec.getByte(fields, 2) == 1) {
                            settings.save(GameRecordStore.SECTION_CONNECT, true);
                        }
                        reconnect();
                        break dispatch;
                    case 140: {
                        String[] lines = TableCodec.getStrings(fields, 0);
                        lists.getList(19).removeAll();
                        for (int i = 0; i < lines.length; i++) {
                            lists.getList(19).add(new TextBlock(lines[i]));
                        }
                        break dispatch;
                    }
                    case 149:
                        RecordList.load(TableCodec.getTables(fields, 0));
                        forms.initCreateRoomForm();
                        break dispatch;
                    case 150: {
                        // Message 150 rebuilds the friend list, skipping duplicates, and then runs
                        // action 101.
                        Hashtable[] friends = TableCodec.getTables(fields, 0);
                        lists.getList(2).removeAll();
                        for (int i = 0; i < friends.length; i++) {
                            FriendEntry friend = new FriendEntry();
                            friend.load(friends[i]);
                            if (!lists.getList(2).containsItem(friend)) {
                                lists.getList(2).add(friend);
                            }
                        }
                        navigator.perform(101);
                        break dispatch;
                    }
                    case 160: {
                        // Message 160 replaces an existing friend entry or adds a new one, and
                        // shows the message's text.
                        FriendEntry friend = new FriendEntry();
                        friend.load(TableCodec.getTable(fields, 0));
                        lists.getList(2).replaceOrAdd(friend);
                        dialogs.show(TableCodec.getString(fields, 1));
                        break dispatch;
                    }
                    case 161:
                        lists.getList(2).removeById(TableCodec.getInt(fields, 0));
                        dialogs.show(TableCodec.getString(fields, 1));
                        break dispatch;
                    case 163: {
                        // Message 163 rebuilds the request list and selects its first entry when
                        // it is not empty.
                        lists.getList(3).clear();
                        Hashtable[] requests = TableCodec.getTables(fields, 0);
                        for (int i = 0; i < requests.length; i++) {
                            FriendRequest request = new FriendRequest();
                            request.load(requests[i]);
                            lists.getList(3).add(request);
                        }
                        if (lists.getList(3).count() > 0) {
                            lists.getList(3).setSelected(0);
                        }
                        break dispatch;
                    }
                    case 166: {
                        FriendRequest request = new FriendRequest();
                        request.load(TableCodec.getTable(fields, 0));
                        lists.getList(3).replaceOrAdd(request);
                        dialogs.show(TableCodec.getString(fields, 1));
                        break dispatch;
                    }
                    case 167:
                        lists.getList(3).removeById(TableCodec.getInt(fields, 0));
                        dialogs.show(TableCodec.getString(fields, 1));
                        break dispatch;
                    case 173: {
                        PictureEntry picture = null;
                        // An unknown picture id creates a new entry. picture.size is used as the
                        // byte count when decoding, so a field 4 shorter than that throws and the
                        // message is reported as 196.
                        int pictureId = TableCodec.getInt(fields, 0);
                        for (int i = 0; i < lists.getList(14).count(); i++) {
                            if (lists.getList(14).getItem(i).getId() == pictureId) {
                                picture = (PictureEntry) lists.getList(14).getItem(i);
                                break;
                            }
                        }
                        if (picture == null) {
                            lists.getList(14).add(picture = new PictureEntry());
                            picture.id = pictureId;
                        }
                        picture.name = TableCodec.getString(fields, 1);
                        picture.size = TableCodec.getInt(fields, 2);
                        TableCodec.getByte(fields, 3);
                        Image.createImage(TableCodec.getBytes(fields, 4), 0, picture.size);
                        picture.enabled = TableCodec.getByte(fields, 5) == 1;
                        break dispatch;
                    }
                    case 179: {
                        int userId = TableCodec.getInt(fields, 0);
                        String likes = new Integer(TableCodec.getInt(fields, 1)).toString();
                        String dislikes = new Integer(TableCodec.getInt(fields, 2)).toString();
                        // The like and dislike counts are shown only when the user id equals the
                        // current tableId.
                        if (userId == tableId) {
                            ((ButtonItem) widgets.getItem(41)).setHint(likes);
                            ((ButtonItem) widgets.getItem(42)).setHint(dislikes);
                        }
                        break dispatch;
                    }
                    case 180:
                        // Message 180 is answered at once with request 181, which carries an empty
                        // table.
                        sendRequest(181);
                        break dispatch;
                    case 183:
                        // The server closes the session: the connection is dropped and the
                        // disconnect dialog shown.
                        connection.disconnect();
                        onDisconnected();
                        break dispatch;
                    case 189:
                        // The picture bytes are kept in imageData so that request 200 can upload
                        // them later.
                        imageData = TableCodec.getBytes(fields, 1);
                        ((PictureItem) widgets.getItem(37)).setImage(Image.createImage(imageData, 0, imageData.length));
                        forms.initOwnProfileForm();
                        break dispatch;
                    case 190: {
                        boolean modal = TableCodec.getByte(fields, 0) == 1;
                        ItemList form = new ItemList();
                        form.label = TableCodec.getString(fields, 1);
                        form.loadItems(TableCodec.getTable(fields, 2));
                        dialogs.showPopup(form, modal);
                        break dispatch;
                    }
                    case 195:
                        // Message 195 deletes the current record store, then saves settings mask
                        // 182.
                        GameRecordStore.deleteStore(recordStoreName);
                        settings.saveMask(182);
                        break dispatch;
                    case 248:
                        // The message text in field 0 goes by SMS to the number typed in widget
                        // 127, without waiting for a reply.
                        sendSms(TableCodec.getString(fields, 0), ((TextFieldItem) widgets.getItem(127)).getText(), false);
                        break dispatch;
                    case 249:
                        ((TextFieldItem) widgets.getItem(8)).setText(TableCodec.getString(fields, 1));
                        settings.save(GameRecordStore.SECTION_LOGIN, true);
                        break dispatch;
                    case 250: {
                        boolean modal = TableCodec.getByte(fields, 0) == 1;
                        dialogs.show(TableCodec.getString(fields, 1), modal);
                        break dispatch;
                    }
                    case 255:
                        dialogs.show(TableCodec.getString(fields, 1), true, true, Resources.texts[89], new Command2(200), Resources.texts[27], new Command2(41));
                        toastBar.clear();
                        break dispatch;
                    case 310: {
                        int userId = TableCodec.getInt(fields, 1);
                        // Each of lists 2, 3, 1 and 4 that contains the user gets the new amount
                        // and change time.
                        if (lists.getList(2).containsId(userId)) {
                            Item user;
                            (user = (FriendEntry) lists.getList(2).findById(userId)).amount = TableCodec.getInt(fields, 2);
                            user.lastChange = TableCodec.getInt(fields, 3);
                        }
                        if (lists.getList(3).containsId(userId)) {
                            Item user;
                            (user = (FriendRequest) lists.getList(3).findById(userId)).amount = TableCodec.getInt(fields, 2);
                            user.lastChange = TableCodec.getInt(fields, 3);
                        }
                        if (lists.getList(1).containsId(userId)) {
                            Item user;
                            (user = (Item) lists.getList(1).findById(userId)).amount = TableCodec.getInt(fields, 2);
                            user.lastChange = TableCodec.getInt(fields, 3);
                        }
                        if (lists.getList(4).containsId(userId)) {
                            Item user;
                            (user = (Item) lists.getList(4).findById(userId)).amount = TableCodec.getInt(fields, 2);
                            user.lastChange = TableCodec.getInt(fields, 3);
                        }
                        break dispatch;
                    }
                    case 353:
                        break;
                    case 362:
                        // The offset is device seconds minus server seconds, rounded to half
                        // hours. Example: a difference of 10780 s leaves a remainder of 1780 and
                        // rounds up to 10800.
                        timeOffset = roundToHalfHour((int) (System.currentTimeMillis() / 1000L) - TableCodec.getInt(fields, 1), 1800);
                        break dispatch;
                    default:
                        break dispatch;
                }
                // Каталог подарков: выполняется для сообщений 120 и 353
                Hashtable[] catalog = TableCodec.getTables(fields, 0);
                // The gift catalog fills list 15, taking each entry's count from field 5. The
                // first entry is selected when the list is not empty.
                lists.getList(15).removeAll();
                for (int i = 0; i < catalog.length; i++) {
                    MenuEntry entry = new MenuEntry();
                    entry.id = TableCodec.getInt(catalog[i], 1);
                    entry.title = TableCodec.getString(catalog[i], 2);
                    entry.subtitle = TableCodec.getString(catalog[i], 3);
                    entry.iconId = TableCodec.getInt(catalog[i], 4);
                    entry.count = TableCodec.getInt(catalog[i], 5);
                    lists.getList(15).add(entry);
                }
                if (lists.getList(15).count() > 0) {
                    lists.getList(15).setSelected(0);
                }
                lists.getList(15).recalcHeight();
            } catch (Exception exception) {
                // Отчёт серверу об ошибке разбора сообщения
                Hashtable report = new Hashtable();
                // The report carries the message type, the exception text and the raw payload. The
                // default branch of sendRequest forwards this table unchanged.
                TableCodec.putInt(report, 1, msgType);
                TableCodec.putString(report, 2, exception.toString());
                TableCodec.putBytes(report, 3, payload);
                sendRequest(196, report);
            }
        }

        // This runs after every message, including failed ones and types that hit the default
        // branch.
        toastBar.dismiss(msgType);
    }

    public final void sendRequest(int requestId) {
        // Requests that read nothing from data, or that forward it, then carry an empty table.
        sendRequest(requestId, new Hashtable());
    }

    public final void sendRequest(int requestId, Hashtable data) {
        // This builds the outgoing table for one request id from widgets and fields. data is read
        // only by ids that use it, or forwarded as-is for 21, 74, 113 and unknown ids. Any
        // exception, including one from connection.send, is caught and the request is dropped
        // without notice.
        Hashtable request = new Hashtable();
        try {
            switch (requestId) {
                case 1:
                    // Request 1 is the login that carries the full device description: platform
                    // properties, memory, screen size, version, device code, installed games, IMEI
                    // digits, operator codes and language.
                    TableCodec.putInt(request, 0, partnerId);
                    TableCodec.putString(request, 1, ((TextFieldItem) widgets.getItem(7)).getText());
                    TableCodec.putString(request, 2, ((TextFieldItem) widgets.getItem(8)).getText());
                    TableCodec.putString(request, 3, System.getProperty("microedition.platform"));
                    TableCodec.putString(request, 4, System.getProperty("microedition.configuration"));
                    TableCodec.putString(request, 5, System.getProperty("microedition.profiles"));
                    TableCodec.putInt(request, 6, (int) Runtime.getRuntime().totalMemory());
                    TableCodec.putInt(request, 7, getWidth());
                    TableCodec.putInt(request, 8, getHeight());
                    TableCodec.putByte(request, 9, versionMajor);
                    TableCodec.putByte(request, 10, versionMinor);
                    TableCodec.putString(request, 11, deviceCode);
                    // This sends the game types that have local classes, and then the IMEI digits,
                    // which may be an empty string.
                    TableCodec.putBytes(request, 12, getInstalledGames());
                    TableCodec.putString(request, 13, getImei());
                    if (mcc != null) {
                        TableCodec.putString(request, 14, mcc);
                    }
                    if (mnc != null) {
                        TableCodec.putString(request, 15, mnc);
                    }
                    TableCodec.putString(request, 16, language);
                    break;
                case 2:
                    // Request 2 is a login with its own field numbering. It also sends
                    // termsAccepted and, when set, myGames.
                    request.put(new Byte((byte) 0), new Integer(partnerId));
                    request.put(new Byte((byte) 1), ((TextFieldItem) widgets.getItem(7)).getText());
                    request.put(new Byte((byte) 2), ((TextFieldItem) widgets.getItem(8)).getText());
                    request.put(new Byte((byte) 3), new Byte(versionMajor));
                    request.put(new Byte((byte) 4), new Byte(versionMinor));
                    request.put(new Byte((byte) 5), deviceCode);
                    request.put(new Byte((byte) 6), System.getProperty("microedition.platform"));
                    request.put(new Byte((byte) 7), System.getProperty("microedition.configuration"));
                    request.put(new Byte((byte) 8), System.getProperty("microedition.profiles"));
                    request.put(new Byte((byte) 9), new Integer((int) Runtime.getRuntime().totalMemory()));
                    request.put(new Byte((byte) 10), new Integer(getWidth()));
                    request.put(new Byte((byte) 11), new Integer(getHeight()));
                    TableCodec.putBoolean(request, 12, termsAccepted);
                    TableCodec.putBytes(request, 13, getInstalledGames());
                    TableCodec.putString(request, 14, getImei());
                    if (myGames != null) {
                        TableCodec.putBytes(request, 15, myGames);
                    }
                    if (mcc != null) {
                        TableCodec.putString(request, 16, mcc);
                    }
                    if (mnc != null) {
                        TableCodec.putString(request, 17, mnc);
                    }
                    TableCodec.putString(request, 18, language);
                    break;
                case 5:
                    // Request 5 saves the profile from the editable widgets. Field 3 is always
                    // empty, and the date goes out as bytes.
                    TableCodec.putString(request, 0, ((TextFieldItem) widgets.getItem(28)).getText());
                    TableCodec.putString(request, 1, ((TextFieldItem) widgets.getItem(29)).getText());
                    TableCodec.putString(request, 2, ((TextFieldItem) widgets.getItem(31)).getText());
                    TableCodec.putString(request, 3, "");
                    TableCodec.putBytes(request, 4, ((DateField) widgets.getItem(36)).getDate());
                    TableCodec.putString(request, 5, ((TextPanel) widgets.getItem(38)).getText());
                    TableCodec.putString(request, 6, ((TextFieldItem) widgets.getItem(34)).getText());
                    TableCodec.putByte(request, 12, ((SelectorItem) widgets.getItem(23)).getSelectedValue());
                    TableCodec.putString(request, 13, ((TextFieldItem) widgets.getItem(32)).getText());
                    break;
                case 6:
                    TableCodec.putInt(request, 0, tableId);
                    break;
                case 13:
                    // The section id is sent only while tab strip 6 is part of the visible state;
                    // otherwise the table is empty.
                    if (stateMachine.getOverlayState().getItems().contains(tabStrips.getTabStrip(6))) {
                        TableCodec.putByte(request, 0, 2);
                        TableCodec.putInt(request, 1, ((HintItem) sections.getList(1).elementAt(tabStrips.getTabStrip(6).getSelectedIndex())).id);
                    }
                    break;
                case 15:
                    TableCodec.putString(request, 0, ((TextPanel) widgets.getItem(121)).getText());
                    break;
                case 21:
                    request = data;
                    break;
                case 27:
                case 28:
                case 32:
                case 57:
                case 100:
                case 120:
                case 135:
                case 181:
                case 352:
                    // These ids are sent with an empty table, and data is ignored.
                    break;
                case 30:
                    // Request 30 sends the play-again flag, checkbox widget 18 and the current
                    // game's id and rated flag, so it needs a game.
                    TableCodec.putBoolean(request, 0, playAgain);
                    TableCodec.putBoolean(request, 1, ((CheckItem) widgets.getItem(18)).checked);
                    TableCodec.putByte(request, 3, game.getGameId());
                    TableCodec.putBoolean(request, 4, game.isRated());
                    break;
                case 36:
                    TableCodec.putByte(request, 0, game.getGameId());
                    TableCodec.putTable(request, 1, game.saveState());
                    break;
                case 42:
                    TableCodec.putInt(request, 1, game.matchId);
                    break;
                case 53:
                    TableCodec.putString(request, 0, activeInput.getText());
                    break;
                case 55:
                    TableCodec.putInt(request, 0, tableId);
                    // Fields 1 and 2 of data are moved to fields 2 and 3, with tableId placed in
                    // front.
                    TableCodec.putInt(request, 2, TableCodec.getInt(data, 1));
                    TableCodec.putBoolean(request, 3, TableCodec.getBoolean(data, 2));
                    break;
                case 56:
                    TableCodec.putInt(request, 0, tableId);
                    TableCodec.putBoolean(request, 1, agreeToPlay);
                    TableCodec.putByte(request, 3, gameType);
                    TableCodec.putBoolean(request, 4, ratedGame);
                    break;
                case 60:
                    TableCodec.putInt(request, 0, game.firstOpponent().owner);
                    TableCodec.putBoolean(request, 1, hasRating);
                    break;
                case 62:
                    TableCodec.putInt(request, 0, TableCodec.getInt(data, 1));
                    TableCodec.putString(request, 1, statusText);
                    break;
                case 65: {
                    TableCodec.putString(request, 0, ((TextFieldItem) widgets.getItem(133)).getText());
                    TableCodec.putString(request, 1, ((TextFieldItem) widgets.getItem(136)).getText());
                    TableCodec.putInt(request, 2, 0);
                    // The age falls back to 0 when widget 138 does not hold an integer, for
                    // example an empty string or "abc".
                    int age = 0;
                    try {
                        age = Integer.parseInt(((TextFieldItem) widgets.getItem(138)).getText());
                    } catch (Exception ex) {
                    }
                    TableCodec.putInt(request, 3, age);
                    TableCodec.putBytes(request, 4, RecordList.getFlags());
                    TableCodec.putString(request, 5, ((TextFieldItem) widgets.getItem(145)).getText());
                    break;
                }
                case 67:
                    TableCodec.putString(request, 0, ((TextFieldItem) widgets.getItem(134)).getText());
                    TableCodec.putBoolean(request, 1, ((CheckItem) widgets.getItem(143)).checked);
                    TableCodec.putBoolean(request, 2, ((CheckItem) widgets.getItem(142)).checked);
                    TableCodec.putBoolean(request, 3, ((CheckItem) widgets.getItem(141)).checked);
                    TableCodec.putBoolean(request, 4, ((CheckItem) widgets.getItem(144)).checked);
                    break;
                case 69:
                    TableCodec.putBytes(request, 1, getSelectedGames());
                    break;
                case 74:
                    request = data;
                    break;
                case 80: {
                    // Запрос иконок игр, которых нет в кэше
                    ByteWriter writer = new ByteWriter();
                    // Every game type whose icon loadImage cannot find in Resources.interfaceBytes
                    // is listed here; message 81 answers with the images. The list is re-measured
                    // because loaded icons may change its height.
                    for (int i = 0; i < lists.getList(0).count(); i++) {
                        if (!((GameType) lists.getList(0).getItem(i)).loadImage(Resources.interfaceBytes)) {
                            writer.writeByte(((GameType) lists.getList(0).getItem(i)).type);
                        }
                    }
                    lists.getList(0).recalcHeight();
                    TableCodec.putBytes(request, 0, writer.toByteArray(true));
                    break;
                }
                case 95:
                    TableCodec.putString(request, 0, ((TextFieldItem) widgets.getItem(153)).getText());
                    // Request 95 sends the two counters as bytes. Field 3 is always an empty
                    // string, and field 4 an empty byte array.
                    TableCodec.putByte(request, 1, (byte) ((StepCounter) widgets.getItem(154)).getValue());
                    TableCodec.putByte(request, 2, (byte) ((StepCounter) widgets.getItem(155)).getValue());
                    TableCodec.putString(request, 3, "");
                    TableCodec.putBytes(request, 4, new ByteWriter().toByteArray(true));
                    TableCodec.putByte(request, 5, ((SelectorItem) widgets.getItem(158)).getSelectedValue());
                    if (attachGame) {
                        TableCodec.putByte(request, 6, game.gameType);
                        TableCodec.putBoolean(request, 7, game.isRated());
                        break;
                    }
                    TableCodec.putByte(request, 6, -1);
                    TableCodec.putBoolean(request, 7, false);
                    break;
                case 101:
                    TableCodec.putString(request, 0, lastMessage);
                    break;
                case 102:
                    TableCodec.putInt(request, 0, chatRecipientId);
                    TableCodec.putString(request, 1, lastMessage);
                    break;
                case 113:
                    request = data;
                    break;
                case 114:
                    // This remaps data fields 1, 4 and 3 to outgoing fields 0, 1 and 2.
                    TableCodec.putInt(request, 0, TableCodec.getInt(data, 1));
                    TableCodec.putString(request, 1, TableCodec.getString(data, 4));
                    TableCodec.putInt(request, 2, TableCodec.getInt(data, 3));
                    break;
                case 116:
                    TableCodec.putInt(request, 0, targetId);
                    break;
                case 117:
                    TableCodec.putInt(request, 0, targetId);
                    break;
                case 137:
                    // contact must already be set, because its id is read here without a check.
                    TableCodec.putInt(request, 0, contact.id);
                    TableCodec.putString(request, 1, pendingCode);
                    TableCodec.putByte(request, 2, smsStatus);
                    break;
                case 155:
                case 156:
                    TableCodec.putInt(request, 0, TableCodec.getInt(data, 1));
                    break;
                case 164:
                    TableCodec.putInt(request, 0, tableId);
                    TableCodec.putBoolean(request, 1, ((CheckItem) widgets.getItem(152)).checked);
                    TableCodec.putBoolean(request, 2, ((CheckItem) widgets.getItem(151)).checked);
                    TableCodec.putBoolean(request, 3, ((CheckItem) widgets.getItem(150)).checked);
                    break;
                case 165:
                    TableCodec.putInt(request, 0, tableId);
                    break;
                case 172: {
                    PictureEntry picture;
                    // The selected picture's enabled flag is sent, or 0 when nothing is selected.
                    if ((picture = (PictureEntry) lists.getList(14).getSelected()) != null) {
                        TableCodec.putInt(request, 0, 0);
                        TableCodec.putByte(request, 1, picture.enabled ? 1 : 0);
                        break;
                    }
                    TableCodec.putInt(request, 0, 0);
                    TableCodec.putByte(request, 1, 0);
                    break;
                }
                case 174: {
                    PictureEntry picture = (PictureEntry) lists.getList(14).getSelected();
                    TableCodec.putInt(request, 0, 0);
                    TableCodec.putString(request, 1, picture == null ? "" : picture.name);
                    break;
                }
                case 175: {
                    TableCodec.putInt(request, 0, 0);
                    break;
                }
                case 177:
                    TableCodec.putInt(request, 0, tableId);
                    break;
                case 178:
                    TableCodec.putInt(request, 0, tableId);
                    break;
                case 200:
                    // Nothing is sent until message 189 has supplied the picture bytes.
                    if (imageData == null) {
                        return;
                    }
                    TableCodec.putBytes(request, 1, imageData);
                    break;
                case 201: {
                    // A non-numeric input throws, so nothing is sent and tableId is kept. The
                    // number is narrowed to a short, so 70000 would go out as 4464.
                    int code = Integer.parseInt(activeInput.getText());
                    request.put(new Byte((byte) 0), new Short((short) code));
                    TableCodec.putInt(request, 1, tableId);
                    tableId = 0;
                    break;
                }
                case 202:
                case 203:
                case 204:
                    // tableId is reset after use so that later requests do not reuse an old table.
                    TableCodec.putInt(request, 0, tableId);
                    tableId = 0;
                    break;
                case 247:
                    TableCodec.putString(request, 0, ((TextFieldItem) widgets.getItem(127)).getText());
                    break;
                case 356:
                    TableCodec.putInt(request, 1, tableId);
                    TableCodec.putInt(request, 2, TableCodec.getInt(data, 2));
                    TableCodec.putString(request, 3, TableCodec.getString(data, 3));
                    break;
                default:
                    // Unknown ids forward the caller's table unchanged.
                    request = data;
                    break;
            }
            connection.send(requestId, request);
        } catch (Exception ex) {
        }
    }

    public final void closeGame() {
        // The game is reset and its timer stopped. State 28 is popped only if it is the current
        // one.
        game.resetGame();
        game.stopTimer();
        if (stateMachine.getCurrentId() == 28) {
            stateMachine.popState();
        }
    }

    private void showGameEndMessage(String text) {
        // The end-of-game dialog binds its two buttons to actions 43 and 44 and adds texts[75] to
        // the given text.
        game.stopTimer();
        dialogs.show(text + Resources.texts[75], Resources.texts[35], 43, Resources.texts[34], 44);
    }

    public final void showGameEnd() {
        showGameEndMessage("");
    }

    public final void connect(int requestId, String text) {
        // The waiter is registered for message types 3, 131 and 130, all of which handleMessage
        // handles. It is started only when text is not empty.
        toastBar.clear();
        toastBar.add(3, -1);
        toastBar.add(131, -1);
        toastBar.add(130, -1);
        if (text != null && !text.equals("")) {
            toastBar.start(text, "", -1, "", -1);
        }
        // The screen is repainted before the connect attempt, so the waiter is visible while
        // connect runs.
        repaintScreen();
        new StringBuffer().append("try SOCKET conn, try ").append(0).toString();
        // A result of 0 means the connection is up, and the request is sent at once. Any other
        // result falls back to state 1 or 2, chosen by whether the login text is empty, just as
        // run does, and shows texts[112].
        if (connection.connect(tcpHost, tcpPort) == 0) {
            sendRequest(requestId);
            return;
        }
        toastBar.clear();
        KeyFlags.clearFlags();
        stateMachine.pushState(((TextFieldItem) widgets.getItem(7)).text != null && !((TextFieldItem) widgets.getItem(7)).text.equals("") ? 2 : 1);
        dialogs.show(Resources.texts[112], false);
    }

    public final void reconnect() {
        // After a reconnect the client logs in with request 2. All lists are cleared once connect
        // has returned.
        connection.disconnect();
        connect(2, Resources.texts[42]);
        lists.clearAll();
    }

    public final void onDisconnected() {
        // Event 5 is played, all waiters and dialogs are dropped, and a dialog offers actions 12
        // and 13.
        notifyEvent(5);
        toastBar.clear();
        dialogs.clear();
        dialogs.show(Resources.texts[114], Resources.texts[33], 12, Resources.texts[12], 13);
    }

    public final void start() {
        new StringBuffer().append("hasPointerEvents ").append(pointerActive).toString();
        thread = new Thread(this);
        // running is set before the thread starts so that run does not find it false and exit
        // immediately.
        running = true;
        thread.start();
    }

    public final void togglePause() {
        // Pausing only sets the flag. Unpausing also switches full-screen mode back on.
        if (!paused) {
            paused = true;
            return;
        }
        setFullScreenMode(true);
        paused = false;
    }

    public final void resume() {
        // This acts only when paused. A connection that is no longer running is re-established
        // first, then the waiter is started with id 185 and request 186 is sent.
        if (paused) {
            if (!connection.running) {
                reconnect();
            }
            try {
                setFullScreenMode(true);
                paused = false;
                toastBar.clear();
                toastBar.start(Resources.texts[170], Resources.texts[33], 12, "", -1);
                toastBar.add(185, -1);
                sendRequest(186);
            } catch (Exception ex) {
                new StringBuffer().append("MOCliet.resume: ").append(ex).toString();
            }
        }
    }

    public final void stop() {
        try {
            // The connection is closed and set to null. Clearing running ends run's loop at its
            // next check, and run then destroys the midlet.
            connection.disconnect();
            connection = null;
        } catch (Exception ex) {
        }
        running = false;
        thread = null;
    }

    protected final void keyPressed(int keyCode) {
        // The key goes both to the flag set polled per frame and to the per-key state.
        KeyFlags.keyPressed(keyCode);
        KeyState.pressKey(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        // Releasing any key resets all flags, but only the released key's state.
        KeyFlags.reset();
        KeyState.releaseKey(keyCode);
    }

    protected final void keyRepeated(int keyCode) {
        KeyFlags.keyHeld(keyCode);
    }

    public static void clearKeys() {
        KeyFlags.clearFlags();
    }

    private void repaintScreen() {
        // serviceRepaints waits for paint to finish, so drawing time counts toward the frame
        // budget in run.
        repaint();
        serviceRepaints();
    }

    /**
     *  Выбор формы слова для числа (1, 2-4, 5 и более)
     */
    public static String pluralForm(int count, String one, String few, String many) {
        int lastTwo;
        int last;
        // The form is picked from the last two digits of the count. Examples: 21 gives one, 11
        // gives many, 22 gives few, 12 gives many, and 105 gives many.
        if ((last = (lastTwo = count % 100) % 10) == 1 && lastTwo != 11) {
            return one;
        }
        if (last > 1 && last < 5 && (lastTwo < 10 || lastTwo > 20)) {
            return few;
        }
        return many;
    }

    public static String formatTime(int hours, int minutes, int seconds) {
        String result = "";
        // A negative hour drops the hour part entirely. Examples: (-1, 5, 7) gives "05:07" and
        // (12, 5, 30) gives "12:05:30".
        if (hours >= 0) {
            String text;
            if (hours > 9) {
                text = result + hours;
            } else {
                text = result + "0" + hours;
            }
            result = text + ":";
        }
        String text;
        if (minutes > 9) {
            text = result + minutes;
        } else {
            text = result + "0" + minutes;
        }
        String withMinutes = text + ":";
        String full;
        if (seconds > 9) {
            full = withMinutes + seconds;
        } else {
            full = withMinutes + "0" + seconds;
        }
        return full;
    }

    /**
     *  Текст SMS для оплаты: префикс тарифа и зашифрованные данные пользователя
     */
    final String buildSmsText(Tariff tariff) {
        // A null tariff yields an empty text. Otherwise currentRoom must be set, because its owner
        // is written into the packet.
        if (tariff == null) {
            return "";
        }
        // Each random call sleeps 1 ms so that its time-based seed differs from the previous call.
        for (int i = 0; i < 7; i++) {
            nonce[i] = (byte) random(128);
        }
        // The packet is 23 bytes: byte 0 is 1, bytes 1-2 hold partnerId, 3-6 the owner, 7-10
        // tableId, 11-14 the tariff id and 15-18 zero, followed by kind at 19, amount at 20-21 and
        // value at 22.
        packetBuffer[0] = 1;
        PackReader.writeShort(packetBuffer, 1, partnerId);
        PackReader.writeInt(packetBuffer, 3, currentRoom.owner);
        PackReader.writeInt(packetBuffer, 7, tableId);
        PackReader.writeInt(packetBuffer, 11, tariff.id);
        PackReader.writeInt(packetBuffer, 15, 0);
        String text = tariff.name + "z";
        packetBuffer[19] = tariff.kind;
        PackReader.writeShort(packetBuffer, 20, tariff.amount);
        packetBuffer[22] = (byte) tariff.value;
        // The 23 packet bytes are processed with the nonce by PackReader.xorBytes. The nonce is
        // then placed before them, and the result is hex-encoded after the tariff name and "z".
        PackReader.xorBytes(packetBuffer, 0, 23, nonce);
        byte[] payload = new byte[nonce.length + 23];
        System.arraycopy(nonce, 0, payload, 0, nonce.length);
        System.arraycopy(packetBuffer, 0, payload, nonce.length, 23);
        String result = text + PackReader.toHex(payload);
        new StringBuffer().append(Base64.encode(result)).toString();
        return result;
    }

    public final void sendSms(String text, String number, boolean waitReply) {
        MessageConnection messageConnection = null;
        try {
            TextMessage message;
            (message = (TextMessage) (messageConnection = (MessageConnection) Connector.open("sms://" + number)).newMessage("text")).setPayloadText(text);
            messageConnection.send(message);
            smsStatus = 1;
            if (waitReply) {
                toastBar.clear();
                toastBar.add(4, -1);
                toastBar.add(9, -1);
                toastBar.start(Resources.texts[94], Resources.texts[26], 200, "", -1);
            } else {
                dialogs.show(Resources.texts[94]);
            }
        } catch (Exception ex) {
            // A failed send is reported as request 74, with the number in field 1 and the text in
            // field 2, and texts[95] is shown.
            smsStatus = 3;
            Hashtable report = new Hashtable();
            TableCodec.putString(report, 1, number);
            TableCodec.putString(report, 2, text);
            sendRequest(74, report);
            dialogs.show(Resources.texts[95]);
        } finally {
            // smsStatus always ends at 0, and the connection is closed whether sending worked or
            // not.
            smsStatus = 0;
            if (messageConnection != null) {
                try {
                    messageConnection.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    public final void sendCode(String code) {
        // The code is set only for the duration of request 137 and cleared right after it.
        this.pendingCode = code;
        sendRequest(137);
        this.pendingCode = "";
    }

    public final byte[] getNotificationSettings() {
        ByteWriter writer = new ByteWriter();
        // One byte is written per entry of ItemTable.labels, taken from selector widgets starting
        // at 68. notifyEvent reads its bit masks from the same widgets.
        for (int i = 0; i < ItemTable.labels.length; i++) {
            writer.writeByte((byte) ((SelectorItem) widgets.getItem(i + 68)).getSelectedValue());
        }
        return writer.toByteArray(true);
    }

    public final void setNotificationSettings(byte[] values) {
        // The loop stops at whichever is shorter, the stored values or the labels, so short or
        // long inputs never step past either.
        for (int i = 0; i < values.length && i < ItemTable.labels.length; i++) {
            ((SelectorItem) widgets.getItem(i + 68)).selectByValue(values[i]);
        }
    }

    public static int random(int bound) {
        try {
            Thread.sleep(1L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // The result lies between 0 and bound-1, so random(128) gives 0..127. bound must not be 0,
        // since the remainder would throw.
        return Math.abs(new Random(System.currentTimeMillis()).nextInt() % bound);
    }

    public static int randomRange(int from, int to) {
        // The bounds are swapped when reversed, and to is exclusive. Example: (10, 4) gives 4..9.
        // Equal bounds make the remainder divide by zero and throw.
        if (from > to) {
            int swap = to;
            to = from;
            from = swap;
        }
        try {
            Thread.sleep(1L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        return from + Math.abs(new Random(System.currentTimeMillis()).nextInt() % (to - from));
    }

    /**
     *  Округление смещения времени до ближайших 30 минут
     */
    private static int roundToHalfHour(int seconds, int step) {
        // Exact multiples of 1800 are returned as they are. Examples: 2700 has a remainder of 900
        // and rounds to 3600, 2600 rounds to 1800, -1000 rounds to -1800 and -800 rounds to 0.
        if (seconds % 1800 == 0) {
            return seconds;
        }
        int rest = seconds % 1800;
        int rounded;
        if (seconds < 0) {
            if (rest + 900 > 0) {
                rounded = seconds / 1800 * 1800;
            } else {
                rounded = (seconds / 1800 - 1) * 1800;
            }
        } else if (rest < 900) {
            rounded = seconds / 1800 * 1800;
        } else {
            rounded = (seconds / 1800 + 1) * 1800;
        }
        return rounded;
    }

    private void clearMessages() {
        // This empties the public chat and list 1 when message 63 switches rooms.
        publicChat.removeAll();
        lists.getList(1).removeAll();
    }

    public final void notifyEvent(int event) {
        if (!feedbackEnabled) {
            return;
        }
        // Each event reads a selector whose bit 1 plays a sound and bit 2 vibrates for 500 ms, so
        // a value of 3 does both. Events 4, 6 and 7 share widget 71 but play different sounds;
        // event 0 does nothing.
        switch (event) {
            case 0:
                return;
            case 1:
                if ((((SelectorItem) widgets.getItem(68)).getSelectedValue() & 1) != 0) {
                    Resources.sounds.play(4);
                }
                if ((((SelectorItem) widgets.getItem(68)).getSelectedValue() & 2) != 0) {
                    midlet.display.vibrate(500);
                    return;
                }
                break;
            case 2:
                if ((((SelectorItem) widgets.getItem(69)).getSelectedValue() & 1) != 0) {
                    Resources.sounds.play(2);
                }
                if ((((SelectorItem) widgets.getItem(69)).getSelectedValue() & 2) != 0) {
                    midlet.display.vibrate(500);
                    return;
                }
                break;
            case 3:
                if ((((SelectorItem) widgets.getItem(70)).getSelectedValue() & 1) != 0) {
                    Resources.sounds.play(1);
                }
                if ((((SelectorItem) widgets.getItem(70)).getSelectedValue() & 2) != 0) {
                    midlet.display.vibrate(500);
                    return;
                }
                break;
            case 4:
                if ((((SelectorItem) widgets.getItem(71)).getSelectedValue() & 1) != 0) {
                    Resources.sounds.play(0);
                }
                if ((((SelectorItem) widgets.getItem(71)).getSelectedValue() & 2) != 0) {
                    midlet.display.vibrate(500);
                    return;
                }
                break;
            case 5:
                if ((((SelectorItem) widgets.getItem(72)).getSelectedValue() & 1) != 0) {
                    Resources.sounds.play(3);
                }
                if ((((SelectorItem) widgets.getItem(72)).getSelectedValue() & 2) != 0) {
                    midlet.display.vibrate(500);
                    return;
                }
                break;
            case 6:
                if ((((SelectorItem) widgets.getItem(71)).getSelectedValue() & 1) != 0) {
                    Resources.sounds.play(0);
                }
                if ((((SelectorItem) widgets.getItem(71)).getSelectedValue() & 2) != 0) {
                    midlet.display.vibrate(500);
                    return;
                }
                break;
            case 7:
                if ((((SelectorItem) widgets.getItem(71)).getSelectedValue() & 1) != 0) {
                    Resources.sounds.play(3);
                }
                if ((((SelectorItem) widgets.getItem(71)).getSelectedValue() & 2) != 0) {
                    midlet.display.vibrate(500);
                }
                break;
            default:
                break;
        }
    }

    public final GameType findGameType(int type) {
        // This returns the first matching entry, which for duplicated rated types is the rated
        // one, since it comes first.
        for (int i = 0; i < lists.getList(0).count(); i++) {
            if (((GameType) lists.getList(0).getItem(i)).type == type) {
                return (GameType) lists.getList(0).getItem(i);
            }
        }
        return null;
    }

    final void openUrl(String url) {
        try {
            // A successful platform request is followed by stop, which ends the application. A
            // failure only shows texts[116] and the client keeps running.
            midlet.platformRequest(url);
            stop();
        } catch (ConnectionNotFoundException ex) {
            dialogs.show(Resources.texts[116]);
        }
    }

    private static byte[] getInstalledGames() {
        // The array has one slot per registered game class, filled with type bytes in enumeration
        // order.
        byte[] types = new byte[BoardGame.gameClasses.size()];
        int count = 0;
        Enumeration keys = BoardGame.gameClasses.keys();
        while (keys.hasMoreElements()) {
            byte type = ((Byte) keys.nextElement()).byteValue();
            if (BoardGame.gameClasses.get(new Byte(type)) != null) {
                types[count] = type;
                count++;
            }
        }
        return types;
    }

    public static boolean isValidPhone(String phone) {
        // null is rejected, and an empty number is accepted. Otherwise the spaces are removed, and
        // the result must start with "+", contain no other "+", and be 12 to 14 characters long.
        // Example: "+1 234 567 8901" becomes "+12345678901" (12 characters) and passes; a blank
        // string fails at charAt(0).
        if (phone == null) {
            return false;
        }
        if (phone.equals("")) {
            return true;
        }
        try {
            String trimmed = phone.trim();
            StringBuffer buffer = new StringBuffer(trimmed);
            for (int i = 0; i < buffer.length(); i++) {
                if (buffer.charAt(i) == ' ') {
                    buffer = buffer.deleteCharAt(i);
                    i--;
                }
            }
            if (buffer.charAt(0) != '+') {
                return false;
            }
            for (int i = 1; i < buffer.length(); i++) {
                if (buffer.charAt(i) == '+') {
                    return false;
                }
            }
            if (buffer.length() >= 12 && buffer.length() <= 14) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    private static String getImei() {
        String imei = null;
        String platform;
        try {
            platform = System.getProperty("microedition.platform");
        } catch (Exception ex) {
            platform = null;
        }
        // Vendor-specific property names are tried according to substrings of
        // microedition.platform, then the generic "IMEI" property.
        if (platform != null) {
            try {
                if (platform.indexOf("Sony") >= 0) {
                    imei = System.getProperty("com.sonyericsson.imei");
                } else if (platform.indexOf("Samsung") >= 0) {
                    imei = System.getProperty("com.samsung.imei");
                } else if (platform.indexOf("Moto") >= 0) {
                    imei = System.getProperty("com.motorola.IMEI");
                } else if (platform.indexOf("Nokia") >= 0) {
                    if ((imei = System.getProperty("phone.imei")) == null) {
                        imei = System.getProperty("com.nokia.IMEI");
                    }
                    if (imei == null) {
                        imei = System.getProperty("com.nokia.mid.imei");
                    }
                } else if (platform.indexOf("Siemens") >= 0) {
                    imei = System.getProperty("com.siemens.imei");
                }
            } catch (Exception ex) {
                imei = null;
            }
        }
        if (imei == null) {
            imei = "";
        }
        if (imei.equals("")) {
            try {
                imei = System.getProperty("IMEI");
            } catch (Exception ex) {
                imei = null;
            }
        }
        if (imei == null) {
            imei = "";
        }
        // Only the digits 0-9 are kept. An empty string is returned when no property gives a
        // value.
        if (!imei.equals("")) {
            String digits = "";
            for (int i = 0; i < imei.length(); i++) {
                char ch;
                if ((ch = imei.charAt(i)) >= '0' && ch <= '9') {
                    digits = digits + ch;
                }
            }
            imei = digits;
        }
        new StringBuffer().append("IMEI = ").append(imei).toString();
        return imei;
    }

    private String loadOrCreateCode() {
        settings.openStore(recordStoreName);
        String code;
        // A stored non-empty "code" record is reused. Otherwise 20 random bytes are
        // Base64-encoded, cut to their first ten characters and stored.
        if (settings.hasRecord("code") && !settings.getString("code").equals("")) {
            code = settings.getString("code");
        } else {
            byte[] bytes = new byte[20];
            for (int i = 0; i < 20; i++) {
                bytes[i] = (byte) random(256);
            }
            code = String.valueOf(Base64.encode(bytes, 20)).substring(0, 10);
            settings.putString("code", code);
        }
        settings.closeStore();
        return code;
    }

    public final byte[] getSelectedGames() {
        ByteWriter writer = new ByteWriter();
        for (int i = 0; i < lists.getList(0).count(); i++) {
            GameType entry;
            // Each ticked entry adds two bytes, its type and its rated flag. Example: ticked A
            // (rated) and C (not rated) give {A, 1, C, 0}, the same pair format rebuildMyGamesForm
            // reads from myGames.
            if ((entry = (GameType) lists.getList(0).getItem(i)).checkItem.checked) {
                writer.writeByte(entry.type);
                writer.writeByte((byte) (entry.isRated() ? 1 : 0));
            }
        }
        return writer.toByteArray(true);
    }

    private void rebuildMyGamesForm(int count) {
        forms.getForm(18).clear();
        // Widget 254 always comes first, followed by one checkbox per playable entry. Selecting
        // index 1 puts the focus on the first checkbox.
        forms.getForm(18).addItem(widgets.getItem(254));
        for (int i = 0; i < count; i++) {
            GameType entry = (GameType) lists.getList(0).getItem(i);
            boolean selected = true;
            if (myGames != null) {
                // Пары (тип игры, флаг)
                selected = false;
                // Example: myGames {5, 1, 7, 0} ticks type 5 only on its rated entry and type 7
                // only on its unrated entry.
                for (int j = 0; j < myGames.length / 2; j++) {
                    if (myGames[j << 1] == entry.type && (myGames[(j << 1) + 1] == 1) == entry.isRated()) {
                        selected = true;
                        break;
                    }
                }
            }
            entry.checkItem.checked = selected;
            forms.getForm(18).addItem(entry.checkItem);
        }
        if (forms.getForm(18).getItemCount() > 1) {
            forms.getForm(18).setSelectedIndex(1);
        }
        if (!tabStrips.getTabStrip(4).containsLabel(Resources.texts[195])) {
            tabStrips.getTabStrip(4).addTab(Resources.texts[195], null, new Integer(53));
        }
    }

    /**
     *  Перенос данных хранилища со старых версий на текущую
     */
    private void migrateRecords(String version) {
        settings.openStore(recordStoreName);
        try {
            String current;
            // A store without a "ver" record is treated as the first version in the chain. The
            // loop then walks forward until it reaches the running version or falls off the chain,
            // and writes "ver" either way. Example: a stored "0.63" with target "0.65" migrates
            // 0.63, passes 0.64, and stops at 0.65.
            if ((current = settings.getString("ver")) == null) {
                current = versions[0];
            }
            String step;
            for (; current != null && !current.equals(version); current = nextVersion(step)) {
                step = current;
                if (step.equals("0.63")) {
                    byte[] data;
                    if ((data = settings.getBytes("awards")) == null) {
                        data = new byte[0];
                    }
                    short length;
                    // The "awards" blob is split into records of a 4-byte id, a 2-byte length and
                    // the image bytes. Each image not already cached is stored as "img_<id>",
                    // after which the blob is deleted.
                    for (int pos = 0; pos < data.length; pos += length) {
                        int awardId = PackReader.readInt(data, pos);
                        pos += 4;
                        length = PackReader.readShort(data, pos);
                        pos += 2;
                        if (!ImageManager.isCached(awardId)) {
                            settings.putBytes("img_" + awardId, data, pos, length);
                        }
                    }
                    settings.deleteRecord("awards");
                }
            }
            settings.putString("ver", version);
        } catch (Exception ex) {
            new StringBuffer().append("checkRmsVersion: ").append(ex).toString();
        }
        settings.closeStore();
    }

    private static String nextVersion(String version) {
        // This returns the next chain entry, or null for the last entry and for unknown versions,
        // which ends the migration loop.
        for (int i = 0; i < versions.length; i++) {
            if (version.equals(versions[i])) {
                if (i + 1 < versions.length) {
                    return versions[i + 1];
                }
                return null;
            }
        }
        return null;
    }

    public final boolean validateProfile() {
        // The checks apply only when widget 34 has text. It then needs at least 4 characters, and
        // widget 35 must be non-empty and equal to it. The phone in widget 32 is always checked by
        // isValidPhone.
        if (((TextFieldItem) widgets.getItem(34)).getText() != null && ((TextFieldItem) widgets.getItem(34)).getText().compareTo("") != 0) {
            if (((TextFieldItem) widgets.getItem(34)).getText().length() < 4) {
                dialogs.show(Resources.texts[121] + 4 + pluralForm(4, Resources.texts[106], Resources.texts[107], Resources.texts[108]));
                return false;
            }
            if (((TextFieldItem) widgets.getItem(35)).getText() == null) {
                dialogs.show(Resources.texts[119]);
                return false;
            }
            if (((TextFieldItem) widgets.getItem(35)).getText().compareTo("") == 0) {
                dialogs.show(Resources.texts[119]);
                return false;
            }
            if (((TextFieldItem) widgets.getItem(34)).getText().compareTo(((TextFieldItem) widgets.getItem(35)).getText()) != 0) {
                dialogs.show(Resources.texts[122]);
                return false;
            }
        }
        if (!isValidPhone(((TextFieldItem) widgets.getItem(32)).getText())) {
            dialogs.show(Resources.texts[158] + Resources.texts[141]);
            return false;
        }
        return true;
    }

    public final void showFileBrowser(String[] extensions) {
        // The browser reports the chosen file through action 206, and state 27 shows it.
        FileBrowser.getInstance().loadFile(extensions, new Command2(206));
        stateMachine.pushState(27);
    }

    private void updateProfileView() {
        ((ImageItem) widgets.getItem(25)).setImage(currentRoom.premium ? Resources.images[75] : null);
        ((LabelItem) widgets.getItem(21)).setLabel(Resources.texts[56] + ": " + currentRoom.price);
        ((LabelItem) widgets.getItem(26)).setLabel(Resources.texts[43] + ": " + currentRoom.level);
        forms.initOwnProfileForm();
    }

    private void loadSettings() {
        // This reads child tags of the <options> element in data.xml. tcp_host, tcp_port,
        // partner_id, oferta and language are used and others are ignored. A parse error stops at
        // that point but keeps the values already read.
        KXmlParser parser = new KXmlParser();
        try {
            parser.setInput(new InputStreamReader(getClass()
                    .getResourceAsStream(Resources.resPath + "/data.xml")));
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "options");
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                parser.require(XmlPullParser.START_TAG, null, null);
                String name = parser.getName();
                String value = parser.nextText();
                new StringBuffer().append("<").append(name).append(">").append(value).toString();
                if (name.equals("tcp_host")) {
                    tcpHost = value;
                } else if (name.equals("tcp_port")) {
                    tcpPort = (short) Integer.parseInt(value);
                } else if (name.equals("partner_id")) {
                    partnerId = Integer.parseInt(value);
                } else if (name.equals("partner_color")) {
                    Integer.parseInt(value, 16);
                } else if (!name.equals("referer")) {
                    if (name.equals("oferta")) {
                        offerUrl = value;
                    } else if (name.equals("conn_type")) {
                        if (!value.equals("TCP") && value.equals("HTTP")) {
                        }
                    } else if (name.equals("language")) {
                        language = value.toUpperCase();
                    }
                }
                parser.require(XmlPullParser.END_TAG, null, name);
            }
            parser.require(XmlPullParser.END_TAG, null, "options");
        } catch (Exception ex) {
            new StringBuffer().append("parser exception: ").append(ex).toString();
        }
        try {
            // A missing version property falls back to "0.0" only when reading it throws.
            versionString = midlet.getAppProperty(versionKey);
            new StringBuffer().append("version: ").append(versionString).toString();
        } catch (Exception ex) {
            versionString = "0.0";
            new StringBuffer().append("version: ").append(versionString).append(" - ").append(ex).toString();
        }
        // The major version comes from the text before the first dot, and the minor from the text
        // up to the second dot or the end. Example: "1.2.3" gives 1 and 2, and "0.65" gives 0 and
        // 65.
        versionMajor = (byte) Integer.parseInt(versionString.substring(0, versionString.indexOf('.')));
        int end;
        if ((end = versionString.indexOf('.', versionString.indexOf('.') + 1)) == -1) {
            end = versionString.length();
        }
        versionMinor = (byte) Integer.parseInt(versionString.substring(versionString.indexOf('.') + 1, end));
        recordStoreName = "mogames_" + versionMajor + "." + versionMinor;
        // The store name is ready at this point, so the migration opens the store for this
        // version.
        migrateRecords(versionString);
    }

    public final void showForm(String title, String text, String button, Command2 action) {
        // The form itself is shown by the midlet, which receives the action to run from its
        // button.
        midlet.showForm(title, text, button, action);
    }

    public final void saveSelectedGames() {
        // The selection is persisted first. Request 69 then sends it as type and rated-flag pairs.
        settings.save(GameRecordStore.SECTION_SELECTED_GAMES, true);
        sendRequest(69);
    }
}
