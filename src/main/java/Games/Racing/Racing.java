/*
 * Runs the client side of a turn-based race on a grid track. applyUpdate builds the track and each
 * player's Trail from server tables, then records each move, the final placings or a timed
 * message, while saveState packs the local player's chosen cell for sending. The state field
 * drives both run and paint: 0 is play with the camera following the Marker, 1 shows whole trails
 * with arrow-key scrolling, and any other value, such as 2 before setup arrives, only offers
 * closing the game. Pointer drags move the SmoothScroller directly, and a released drag starts a
 * two-second input pause. initialize must run before resetInput, because resetInput reads tile
 * sizes.
 */
package Games.Racing;

import Games.Common.Classes.GameImages;
import Games.Common.Classes.SmoothScroller;
import Main.BoardGame;
import Main.GameCanvas;
import Main.Item;
import Main.Resources;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ClipStack;
import unnamed.KeyFlags;
import unnamed.Point;
import unnamed.ScreenLayout;
import unnamed.TableCodec;
import unnamed.TextPainter;
import unnamed.Unpacker;

/**
 * Racing game.
 */
public class Racing extends BoardGame {

    private static String gameName = "racing";

    /** The drawing scale */
    public static byte scale = 6;
    /** Dimensions of the viewable part of the map */
    public static int viewWidth = 128;
    public static int viewHeight = 96;

    /** Whether it is another player's turn */
    boolean spectating;

    Image[] images = null;
    Image[] tiles = null;
    private int[] imageIndices = {0,1,2,3,4,5};

    /** The time of the last drag release */
    private long pauseStart;
    /**
     * Set by a released drag and cleared only by the next press; while set, run may wait up to two
     * seconds from pauseStart.
     */
    private boolean pausing = false;

    /** The race track */
    Track track = new Track(this);
    /** All the players' trails, keyed by Integer player ID */
    Hashtable trails = new Hashtable();

    /** The position marker of the current player */
    Marker marker = new Marker(this);

    /**
     * Factor between grid coordinates and the coordinates stored in the trails.
     */
    int gridScale = 10;

    /** Offsets of the playing field from the top left corner of the screen */
    int startX = 0;
    int startY = 0;

    private int cursor = 0;
    /** The pixel position where the solid paper background is drawn */
    int headerY = 0;

    /** Dimensions of the draggable map */
    private int mapWidth = 0, mapHeight = 0;

    /** Player names from the final result */
    private String[] names = null;
    /** Value received for each player in the final result */
    private byte[] places = null;

    /**
     * Text, start time and visibility of the overlay from update type 3; it hides after
     * messageDuration milliseconds or on fire.
     */
    private String message = "";
    private int messageDuration = 2500;
    private long messageStart = 0;
    private boolean messageVisible = false;

    /** The camera used for drawing when dragged */
    SmoothScroller camera = null;

    // Scroll offsets in grid cells
    int scrollX = 0, scrollY = 0;
    /**
     * Camera offset captured on press, so every drag position is measured from where the drag
     * began rather than added up step by step.
     */
    private Point anchor = new Point(0,0);

    public final byte getGameId(){return 5;}
    public final String getName(){return gameName;}

    /**
     * The nine candidate moves as a 3×3 grid read row by row; index 4 is (0,0), which keeps the
     * current velocity unchanged.
     */
    static byte[] markerDx = {-1, 0, 1, -1, 0, 1, -1, 0, 1};
    static byte[] markerDy = {-1, -1, -1, 0, 0, 0, 1, 1, 1};

    /**
     * Package-level static accessors that expose inherited input fields of a game instance.
     */
    static unnamed.TouchControls inputStateOf(Racing game) { return game.inputState; }
    static java.util.Vector touchRegionsOf(Racing game) { return game.touchRegions; }
    static int pointerXOf(Racing game) { return game.touchX; }
    static int pointerYOf(Racing game) { return game.touchY; }

    public Racing() {
        super((byte) 5);
    }

    public final void onPress(int x, int y) {
        touchPoint.setX(x);
        touchPoint.setY(y);
        KeyFlags.touchDown = true;
        anchor.setX(camera.getOffsetX());
        anchor.setY(camera.getOffsetY());
        pausing = false;
    }

    public final void onDrag(int x, int y) {
        // The drag counts only once the pointer is more than 20 pixels from the press point on
        // either axis.
        if (KeyFlags.touchDown && (touchPoint.getX()<x-20||touchPoint.getX()>x+20||touchPoint.getY()<y-20||touchPoint.getY()>y+20)) {
            // When a pointer device is used to draw, a drag is registered for
            // the slightest moves, so we require a 20 pixel difference.
            KeyFlags.touchDragged = true;
            if (spectating||messageVisible) {
                // Prevent scrolling
            } else {
                // The camera moves by twice the finger distance and in the opposite sign; example:
                // pressing at x=100 and dragging to x=70 sets offsetX to anchor+60, so the map
                // follows the finger at double speed.
                camera.snapX(anchor.getX() + ((touchPoint.getX()-x) << 1));
                camera.snapY(anchor.getY() + ((touchPoint.getY()-y) << 1));
            }
            // Clamping runs even when scrolling was blocked, keeping the offset at least zero and
            // no further than the map size minus the screen size.
            if (camera.getOffsetX() < 0) {
                camera.snapX(0);
            }
            if (camera.getOffsetY() < 0) {
                camera.snapY(0);
            }
            if (camera.getOffsetX()>mapWidth-ScreenLayout.screenWidth) {
                camera.snapX(mapWidth-ScreenLayout.screenWidth);
            }
            if (camera.getOffsetY()>mapHeight-ScreenLayout.screenHeight) {
                camera.snapY(mapHeight-ScreenLayout.screenHeight+ScreenLayout.getBarHeight()*3);
            }
        }
    }

    public final void onRelease(int x, int y) {
        // Only a real drag starts the pause; a plain tap goes straight to the base class handling.
        if (KeyFlags.touchDragged) {
            // Ignore key input for a short while so the drag doesn't cause an accidental move
            pauseStart = System.currentTimeMillis();
            pausing = true;
        }
        super.onRelease(x, y);
    }

    public void run() {
        try {
            runSoftKeys();
            switch (state) {
                case 0: {
                    if (pausing) {
                        long now = System.currentTimeMillis();
                        // Busy-waits in the game thread until two seconds after the drag ended,
                        // leaving early as soon as a drag or direction/fire key is flagged; once
                        // the time is past, the loop body never runs.
                        while (now - pauseStart < 2000) {
                            // Discard any scrolling during this interval
                            scrollX = scrollY = 0;
                            if (KeyFlags.touchDragged||KeyFlags.fire||KeyFlags.left||KeyFlags.right||KeyFlags.up||KeyFlags.down) {
                                break;
                            }
                            now = System.currentTimeMillis();
                        }
                    }

                    // Hiding the message also clears fire and both soft keys, so the press that
                    // dismisses it is not taken as a move or menu action.
                    if (messageVisible
                    && (System.currentTimeMillis() > messageStart+messageDuration || KeyFlags.fire)) {
                        messageVisible = false;
                        KeyFlags.rightSoftKey = false;
                        KeyFlags.leftSoftKey = false;
                        KeyFlags.fire = false;
                    }

                    if (!spectating) {
                        if (GameCanvas.pointerActive) {
                            inputState.setActive(true);
                        }
                        // Marker input is read only on the local player's turn; spectators keep
                        // watching the last marker position.
                        marker.update();
                        // Returning while a drag is in progress stops the camera from pulling back
                        // to the marker under the finger.
                        if (KeyFlags.touchDragged) {
                            return;
                        }
                        // The camera target is the predicted next cell, position plus velocity
                        // plus any key scroll, in pixels; example: cell 10, offset 3, scale 6
                        // gives 78.
                        camera.moveToLoose(
                            (marker.cellX + marker.offsetX + scrollX) * scale,
                            (marker.cellY + marker.offsetY + scrollY) * scale);
                    } else {
                        if (KeyFlags.touchDragged) {
                            return;
                        }
                        camera.moveToLoose(
                            (marker.cellX + marker.offsetX + scrollX) * scale,
                            (marker.cellY + marker.offsetY + scrollY) * scale);
                    }
                } break;

                case 1: { // Free scrolling with the arrow keys
                    if (pausing) {
                        long now = System.currentTimeMillis();
                        while (now - pauseStart < 2000) {
                            if (KeyFlags.touchDragged||KeyFlags.fire||KeyFlags.left||KeyFlags.right||KeyFlags.up||KeyFlags.down) {
                                break;
                            }
                            now = System.currentTimeMillis();
                        }
                    }
                    // Each key press scrolls four cells and clears its flag, so holding a key
                    // scrolls once per new key event.
                    if (KeyFlags.up) {
                        KeyFlags.up = false;
                        // Example with scale 6, startY 30 and marker cell plus offset 10: scrollY
                        // goes 0 to -4 (pixel 36), then -8 gives 12 below 30, so scrollY is
                        // clamped to 5-10=-5, putting the view at exactly 30.
                        if ((marker.cellY+marker.offsetY+scrollY)*scale > startY) {
                            scrollY -= 4;
                        }
                        if ((marker.cellY+marker.offsetY+scrollY)*scale < startY) {
                            scrollY = startY/scale - (marker.cellY+marker.offsetY);
                        }
                    }
                    if (KeyFlags.down) {
                        KeyFlags.down = false;
                        scrollY += 4;
                        // The lower limit is the track height converted from trail units to pixels
                        // and added to startY.
                        if ((marker.cellY+marker.offsetY+scrollY)*scale > startY+(scale * Track.getHeight(track)/gridScale)) {
                            scrollY = (startY+(scale * Track.getHeight(track)/gridScale))/scale - (marker.cellY+marker.offsetY);
                        }
                    }
                    if (KeyFlags.left) {
                        KeyFlags.left = false;
                        if ((marker.cellX+marker.offsetX+scrollX)*scale > startX) {
                            scrollX -= 4;
                        }
                        if ((marker.cellX+marker.offsetX+scrollX)*scale < startX) {
                            scrollX = startX/scale - (marker.cellX+marker.offsetX);
                        }
                    }
                    if (KeyFlags.right) {
                        KeyFlags.right = false;
                        scrollX += 4;
                        if ((marker.cellX+marker.offsetX+scrollX)*scale > startX+(scale * Track.getWidth(track)/gridScale)) {
                            scrollX = (startX+(scale * Track.getWidth(track)/gridScale))/scale - (marker.cellX+marker.offsetX);
                        }
                    }
                    // Unlike play mode, the target here leaves out the marker velocity.
                    camera.moveToLoose(
                        (marker.cellX + scrollX) * scale,
                        (marker.cellY + scrollY) * scale);
                    // Fire or the right soft key leaves the results view; otherwise run returns
                    // early.
                    if (KeyFlags.rightSoftKey || KeyFlags.fire) {
                        KeyFlags.fire = false;
                        KeyFlags.rightSoftKey = false;
                        // Drop back to the control screen
                        GameCanvas.getInstance().showGameEnd();
                    } else {
                        return;
                    }
                    } break;
                default: {
                    // Outside play and results, the left soft key is the only input handled,
                    // closing the game.
                    if (KeyFlags.leftSoftKey) {
                        KeyFlags.leftSoftKey = false;
                        GameCanvas.getInstance().closeGame();
                    }
                } break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void paint(Graphics g) {
        switch (state) {
            case 0: {
                // The playing field is drawn between pushClip and popClip so it can be clipped
                // before the bars are painted on top.
                ClipStack.pushClip(g);
                // Before update type 2 the track is empty, and only the bars, message and soft
                // keys are painted.
                if (!track.isEmpty()) {
                    try {
                        // Viewable area
                        drawBackground(g);
                        // Every map layer uses the same origin, startX/startY minus the camera
                        // offset, so track, trails and marker stay aligned while scrolling.
                        track.draw(g, startX-camera.getOffsetX(), startY-camera.getOffsetY());
                        // Draw the last segment of each trail
                        Enumeration e = trails.elements();
                        // In play mode only each trail's latest segment and head cross are shown,
                        // not the full history.
                        while (e.hasMoreElements()) {
                            Trail t = (Trail)e.nextElement();
                            t.drawHead(g, startX-camera.getOffsetX(), startY-camera.getOffsetY());
                        }
                        // Marker
                        marker.draw(g,
                            startX-camera.getOffsetX(),
                            startY-camera.getOffsetY(),
                            ((Trail)trails.get(new Integer(localPlayer.owner))).color);
                    } catch (Exception e) {
                        String msg = "game.paint:"+e;
                    }
                }
                ClipStack.popClip(g);

                ScreenLayout.drawTopBackground(g);
                // Header text: when it is not the local player's turn it names the first opponent,
                // or uses a fixed text when that opponent's owner is 0; otherwise it shows the
                // your-turn text.
                if (firstOpponent() != null) {
                    TextPainter.drawString(turnPlayerId != localPlayer.owner
                        ? Resources.texts[109]+" "+
                            (firstOpponent().owner!=0 ? firstOpponent().name : Resources.texts[111])
                        : Resources.texts[110],
                        ScreenLayout.screenWidth/2,
                        (ScreenLayout.getBarHeight()-TextPainter.getFontHeight())/2,
                        Graphics.HCENTER);
                }
                if (messageVisible) {
                    ClipStack.pushClip(g);
                    g.setColor(0x222222);
                    TextPainter.setFont(0);
                    // Dark band one and a half font heights tall, centred vertically, behind the
                    // message text.
                    g.fillRect(0, ScreenLayout.screenHeight/2-3*TextPainter.getFontHeight()/4,
                        ScreenLayout.screenWidth, 3*TextPainter.getFontHeight()/2);
                    TextPainter.drawString(message,
                        ScreenLayout.screenWidth/2,
                        ScreenLayout.screenHeight/2-TextPainter.getFontHeight()/2,
                        Graphics.HCENTER);
                    ClipStack.popClip(g);
                }
                softKeys.paint(g);
                drawTimer(g);
            } break;

            case 1: {
                ClipStack.pushClip(g);
                try {
                    // Viewable area
                    drawBackground(g);
                    track.draw(g, startX-camera.getOffsetX(), startY-camera.getOffsetY());
                    Enumeration e = trails.elements();
                    while (e.hasMoreElements()) {
                        Trail t = (Trail)e.nextElement();
                        // Results view draws each trail in full, with drawOnScreen skipping
                        // segments outside the view.
                        t.drawOnScreen(g, (startX-camera.getOffsetX()), (startY-camera.getOffsetY()));
                    }
                } catch (Exception e) {
                    String msg = "game.paint:"+e;
                }
                ClipStack.popClip(g);
                ScreenLayout.drawTopBackground(g);
                // Banner
                TextPainter.drawString(Resources.texts[64],
                    ScreenLayout.screenWidth/2,
                    (ScreenLayout.getBarHeight()-TextPainter.getFontHeight())/2,
                    Graphics.HCENTER);
                // Default menu
                softKeys.paint(g);
            } break;

            default: {
                ScreenLayout.drawTopBackground(g);
                softKeys.paint(g);
            } break;
        }
        // Registers this game for pointer dispatch on every paint, whatever the state.
        GameCanvas.touchables.addElement(this);
    }

    private void drawBackground(Graphics g) {
        // Paper sized in grid cells, placed at the header line and shifted by the camera like the
        // map layers.
        GameImages.drawPaper(g,
            0-camera.getOffsetX(),
            headerY-camera.getOffsetY(),
            Track.getWidth(track)/gridScale,
            Track.getHeight(track)/gridScale);
    }

    public final void resetInput() {
        track.clear();
        trails = new Hashtable();
        marker = new Marker(this);
        scrollX = scrollY = 0;
        // Needs tiles from initialize; index 5 sets the left margin and index 1 the top margin.
        startX = 0 + tiles[5].getWidth()+scale/2;
        startY = headerY+tiles[1].getHeight()
        + scale/2;

        // Waits in state 2 until update type 2 delivers the track and switches to play.
        state = 2;
    }

    public final void resetGame() {
        resetInput();
        matchId = 0;
        opponents.removeAllElements();
        otherPlayers.removeAllElements();
        spectating = false;
    }

    public final Hashtable saveState() {
        // Move type and its data
        Hashtable table = new Hashtable();
        // Message layout: key 0 holds the update type and key 1 a nested table with its data; only
        // type 0 puts any data in it.
        TableCodec.putByte(table,0,updateType);
        Hashtable branch = new Hashtable();

        switch (updateType) {
            case 0: {
                branch = new Hashtable();
                // Sends the absolute target cell: position plus velocity plus the chosen
                // adjustment; example: cell 10, offset 3, selected 5 (dx +1) gives 14.
                TableCodec.putByte(branch,0,marker.cellX+marker.offsetX+markerDx[marker.selected]);
                TableCodec.putByte(branch,1,marker.cellY+marker.offsetY+markerDy[marker.selected]);
                GameCanvas.getInstance().toastBar.clear();
                GameCanvas.getInstance().toastBar.add(48,-1);
            } break;
            default: {
            } break;
        }
        TableCodec.putTable(table,1,branch);
        return table;
    }

    /** Handles a move message received for this game */
    public final void applyUpdate(Hashtable table) {
        // Update type 0 is a move, 1 the final placings, 2 the track and players' start, 3 a timed
        // message; other values are ignored.
        updateType = TableCodec.getByte(table,0);
        Hashtable branch = TableCodec.getTable(table,1);

        switch (updateType) {
            case 0: {
                int id = TableCodec.getInt(branch,0);

                // Cell coordinates arrive as bytes and are stored in trails multiplied by
                // gridScale.
                short px = (short)((TableCodec.getByte(branch,1))*gridScale);
                short py = (short)((TableCodec.getByte(branch,2))*gridScale);

                Trail trail = ((Trail)trails.get(new Integer(id)));
                trail.addPoint(px,py);

                // The heading is the cell the player will reach next, so velocity is stored as
                // heading minus the new position; selected is reset to 4 so a fresh turn starts
                // with no adjustment.
                byte headingX = TableCodec.getByte(branch,3);
                byte headingY = TableCodec.getByte(branch,4);

                if (id == localPlayer.owner) {
                    marker.cellX = (byte)(px/gridScale);
                    marker.cellY = (byte)(py/gridScale);

                    marker.offsetX = (byte)(headingX-(px/gridScale));
                    marker.offsetY = (byte)(headingY-(py/gridScale));
                    marker.selected = 4;
                }

                turnPlayerId = TableCodec.getInt(branch,5);
                spectating = turnPlayerId != localPlayer.owner;
                if (!spectating) {
                    // On the local turn the marker is placed on the last point of the local trail,
                    // also covering moves made by other players.
                    marker.cellX = ((Trail)trails.get(new Integer(localPlayer.owner))).lastX();
                    marker.cellY = ((Trail)trails.get(new Integer(localPlayer.owner))).lastY();
                }
                scrollX = scrollY = 0;
                // After another player's move the touch controls are turned off; run turns them on
                // again on the local turn while a pointer is active.
                if (id != localPlayer.owner) {
                    inputState.setActive(false);
                }
                GameCanvas.getInstance().notifyEvent(4);
            } break;

            case 1: {
                // Arrays are sized by playerIds, so a result list longer than that overflows them.
                names = new String[playerIds.length];
                places = new byte[playerIds.length];
                byte myPlace = 0;
                Hashtable results[] = TableCodec.getTables(branch,0);
                for (int i=0; i<results.length; i++) {
                    int id = TableCodec.getInt(results[i],0);
                    Item item = findPlayer(id);
                    names[i] = item.name;
                    places[i] = TableCodec.getByte(results[i],1);
                    if (id == localPlayer.owner) {
                        myPlace = places[i];
                    }
                }
                // The dialog shows the local player's place, with one suffix text for first place
                // and another for every other place.
                GameCanvas.getInstance().dialogs.show(gameTexts[1]+myPlace+(myPlace==1 ? gameTexts[2] : gameTexts[3]),false);
                state = 1;
                runSoftKeys();
            } break;

            case 2: {
                track.load(TableCodec.getTable(branch,0));
                // Map size in pixels for both axes comes from the paper width helper, applied to
                // width and height in cells.
                mapWidth = GameImages.getPaperWidth(Track.getWidth(track)/gridScale);
                mapHeight = GameImages.getPaperWidth(Track.getHeight(track)/gridScale);
                // The camera area is given in units a hundred times the scaled map size.
                camera.setAreaWidth(mapWidth*scale*100);
                camera.setAreaHeight(mapHeight*scale*100);

                Hashtable players[] = TableCodec.getTables(branch,1);
                for (int i=0; i<players.length; i++) {
                    int id = TableCodec.getInt(players[i],0);
                    Trail trail = new Trail(this);

                    Hashtable points[] = TableCodec.getTables(players[i],1);
                    for (int j=0; j<points.length; j++) {
                        trail.addPoint((short)((TableCodec.getByte(points[j],0))*gridScale),(short)((TableCodec.getByte(points[j],1))*gridScale));
                    }

                    // For the local player these bytes become the marker velocity directly, with
                    // no subtraction as in move updates.
                    byte vx = TableCodec.getByte(players[i],2);
                    byte vy = TableCodec.getByte(players[i],3);

                    if (id == localPlayer.owner) {
                        marker.offsetX = vx;
                        marker.offsetY = vy;
                    }

                    trail.color = TableCodec.getInt(players[i],4);
                    trails.put(new Integer(id),trail);
                }
                // The local player must be in the list; otherwise this lookup yields null and the
                // exception ends setup inside run's catch.
                marker.cellX = ((Trail)trails.get(new Integer(localPlayer.owner))).lastX();
                marker.cellY = ((Trail)trails.get(new Integer(localPlayer.owner))).lastY();

                scrollX = scrollY = 0;

                state = 0;
            } break;

            case 3: {
                message = TableCodec.getString(branch,0);
                messageStart = System.currentTimeMillis();
                messageVisible = true;
            } break;
        }
    }

    public final void loadState(Hashtable params) {
        resetInput();
        // Derived from turnPlayerId before any update arrives, so paint and run know whether to
        // take input.
        spectating = turnPlayerId != localPlayer.owner;
        if (opponents.size() == 0) {
            // With no opponent known yet, a placeholder entry with a fixed name and the local
            // rating is added so the header has someone to show.
            addPlayerEntry(
                new Item(Resources.texts[25],
                localPlayer.rating,
                0,
                (byte) 5),true);
        }
    }

    public final String getGameTitle() {
        return gameTexts[0];
    }

    /**
     * True only on the local player's turn after the timer has expired; spectators never time out.
     */
    public final boolean isMoveTimeUp() {
        return spectating || !isTimedOut() ? false : true;
    }

    public final void initialize() {
        state = 2;

        // Loads the six images at indices 0 to 5 from the game's resource pack.
        images = Unpacker.loadImages(gameResourcePath+".pak",268634500,imageIndices);
        // Larger tiles on wider displays
        tiles = GameImages.load(ScreenLayout.screenWidth<170?1:2);
        // From here on every cell-to-pixel conversion, in Racing and Trail, uses the loaded tile
        // size.
        scale = (byte)GameImages.getTileSize();

        // The viewport excludes the top and bottom bars; the last two arguments are half of the
        // viewport minus four cells on each axis.
        camera = new SmoothScroller(0,0,
            ScreenLayout.screenWidth,
            ScreenLayout.screenHeight-(ScreenLayout.getBarHeight()<<1),
            (ScreenLayout.screenWidth-4*scale)/2,
            (ScreenLayout.screenHeight-(ScreenLayout.getBarHeight()<<1)-4*scale)/2
        );

        viewWidth = ScreenLayout.screenWidth;
        viewHeight = ScreenLayout.screenHeight-2*ScreenLayout.getBarHeight();

        cursor = 0;
        headerY = ScreenLayout.getBarHeight();
        startX = tiles[5].getWidth()+scale/2;
        startY = headerY+tiles[1].getHeight()+scale/2;
    }

    public final void dropGame() {
        releaseImages(images);
    }

    /**
     * Utility method: find the intersection point of two line segments.
     */
    public static final int[] lineIntersection(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // Zero means the segments are parallel or collinear, which the method reports as no
        // intersection.
        final int den = ((x2-x1)*(y4-y3))-((y2-y1)*(x4-x3));
        if (den==0) {
            // Lines are parallel
            return null;
        }
        // Multiply up to avoid as many decimal places as possible
        final int multiplier = 100;
        try {
            // ua and ub are the positions along each segment scaled to 0..100; example:
            // (0,0)-(10,0) against (5,-5)-(5,5) gives den 100, ua=ub=50 and the point (5,0).
            final int ua = multiplier*(((y1-y3)*(x4-x3))-((x1-x3)*(y4-y3))) / den;
            final int ub = multiplier*(((y1-y3)*(x2-x1))-((x1-x3)*(y2-y1))) / den;
            // A parameter outside 0..100 means the lines meet beyond one segment's ends; touching
            // an end point still counts.
            if (ua<0||ua>multiplier||ub<0||ub>multiplier) {
                return null;
            }
            // Solve for multiplied up result, then divide by multiplier
            int[] retVal = new int[2];
            // Integer division truncates the point to steps of one hundredth of the segment
            // length.
            retVal[0] = x1+(ua*(x2-x1)/multiplier);
            retVal[1] = y1+(ua*(y2-y1)/multiplier);
            return retVal;
        } catch (Exception e) {
            String msg = "MOGame.lineVsLine: "+e;
            return null;
        }
    }
}
