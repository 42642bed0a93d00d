/*
 * Abstract base for the turn-based board games. A static registry maps each game id to its class,
 * and switchGame keeps one current instance: it calls dropGame on the previous game and initialize
 * on the new one only when the game type changes. Each instance keeps its player lists and a move
 * timer that runs only in rated games. It also turns pointer press, drag and release into KeyFlags
 * key presses through the zones of its TouchControls. The constructor picks a resource path from
 * the type byte and loads that game's text section, while subclasses supply state loading, saving
 * and updates.
 */
package Main;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ClipStack;
import unnamed.CommandItem;
import unnamed.Drawable;
import unnamed.Element;
import unnamed.KeyFlags;
import unnamed.Menu;
import unnamed.Point;
import unnamed.Region;
import unnamed.Touchable;
import unnamed.ScreenLayout;
import unnamed.TableCodec;
import unnamed.TouchControls;

import Games.Common.Classes.SmoothScroller;

public abstract class BoardGame implements Element, Drawable, Touchable, Runnable {

    /**
     * Screen state read by runSoftKeys: 0 and 1 each get their own soft-key set, and any other
     * value leaves the soft keys untouched.
     */
    public byte state;
    /**
     * Filled by registerGames with Byte game id to Class entries; switchGame and isGameAvailable
     * create instances from it.
     */
    public static Hashtable gameClasses = new Hashtable();
    private static BoardGame currentGame = null;
    /**
     * Type of the last game that switchGame initialized; a new instance is initialized only when
     * its type differs from this value.
     */
    private static byte currentGameType = 0;
    private boolean rated;
    protected byte gameType;
    /**
     * Set by sendMove before request 36 is issued; -1 until the first move is sent.
     */
    protected byte updateType = -1;
    protected byte gameResult = -1;
    public int matchId = 0;
    /**
     * Move time limit in seconds, multiplied by 1000 against the millisecond clock; 0 hides the
     * timer bar.
     */
    private short moveTimeout = 0;
    private long timerStart = 0;
    private boolean timerRunning;
    public static Item localPlayer = null;
    /**
     * Player whose turn it is; loadPlayers sets it to the first loaded player, and it stays -1
     * when no players were loaded.
     */
    protected int turnPlayerId = -1;
    protected Vector otherPlayers = new Vector();
    protected Vector opponents = new Vector();
    protected int[] playerIds = null;
    /**
     * -100 marks no current touch position; onRelease resets to it after a zone press.
     */
    protected int touchX  = -100;
    protected int touchY = -100;
    protected Vector touchRegions = new Vector();
    /**
     * Where the current press started; onDrag measures its 20 pixel threshold from here.
     */
    protected Point touchPoint = new Point(-100, -100);
    protected TouchControls inputState = new TouchControls(false);
    /**
     * Static and shared: every constructor overwrites these texts and gameResourcePath for the
     * game being built, so any construction, including those in registerGames and isGameAvailable,
     * replaces them.
     */
    protected static String[] gameTexts = null;
    protected static String gameResourcePath = "";
    private static String gameSuffix = "";
    protected CommandItem softKeys = null;

    public abstract byte getGameId();

    public abstract String getName();

    public final boolean containsPoint(int x, int y) {
      return true;
   }

    /**
     * While the touch controls are inactive, every drag event counts as a drag. Otherwise only a
     * move beyond the 20 pixel box counts, and only after onPress has set touchDown. Once dragged,
     * the position is recorded and the controls are activated.
     */
    public void onDrag(int x, int y) {
      // a drag only counts once the pointer has left a 20 pixel box around the press point
      if (this.inputState.isActive() && KeyFlags.touchDown && (this.touchPoint.getX() < x - 20 || this.touchPoint.getX() > x + 20 || this.touchPoint.getY() < y - 20 || this.touchPoint.getY() > y + 20)) {
         KeyFlags.touchDragged = true;
      } else if (!this.inputState.isActive()) {
         KeyFlags.touchDragged = true;
      }

      if (KeyFlags.touchDragged) {
         this.touchX = x;
         this.touchY = y;
         this.inputState.setActive(true);
      }

   }

   /**
    * Records the press origin for the drag test and sets touchDown, which onDrag needs before it
    * can register a drag while the controls are active.
    */
   public void onPress(int x, int y) {
      this.touchPoint.setX(x);
      this.touchPoint.setY(y);
      KeyFlags.touchDown = true;
      this.touchX = x;
      this.touchY = y;
   }

   public void onRelease(int x, int y) {
      this.touchX = x;
      this.touchY = y;
      // A release that was not a drag, with the controls active, is tested against the zones in
      // order. The first zone containing the point sets its key flag (0 fire, 1 left, 2 right, 3
      // up, 4 down) and clears the touch position. A zone past index 4 stops the search without
      // setting anything.
      if (this.inputState.isActive() && !KeyFlags.touchDragged) {
         for(int zone = 0; zone < this.inputState.zones.size(); ++zone) {
            if (((Region)this.inputState.zones.elementAt(zone)).contains(this.touchX, this.touchY)) {
               switch (zone) {
                  case 0:
                     this.touchY = -100;
                     this.touchX = -100;
                     KeyFlags.fire = true;
                     break;
                  case 1:
                     this.touchY = -100;
                     this.touchX = -100;
                     KeyFlags.left = true;
                     break;
                  case 2:
                     this.touchY = -100;
                     this.touchX = -100;
                     KeyFlags.right = true;
                     break;
                  case 3:
                     this.touchY = -100;
                     this.touchX = -100;
                     KeyFlags.up = true;
                     break;
                  case 4:
                     this.touchY = -100;
                     this.touchX = -100;
                     KeyFlags.down = true;
               }
               break;
            }
         }
      }

      // Types 8 and 9 (chess and checkers in the constructor) fire once, on the release that finds
      // the controls inactive, and then activate them. Types 1 and 4 always fire and deactivate,
      // so each tap acts as a select. Every other type only activates.
      if ((this.gameType == 8 || this.gameType == 9) && !this.inputState.isActive()) {
         KeyFlags.fire = true;
         this.inputState.setActive(true);
      } else if (this.gameType != 1 && this.gameType != 4) {
         this.inputState.setActive(true);
      } else {
         KeyFlags.fire = true;
         this.inputState.setActive(false);
      }

      // Both flags are cleared so the next gesture starts without a pending drag or press.
      KeyFlags.touchDragged = false;
      KeyFlags.touchDown = false;
   }

   /**
    * Type 6, for example, reads the GameText section of /Games/Reversi/Reversi.res. Types without
    * a case, such as 7, keep the path left by the previous construction, because the field is
    * static.
    */
   public BoardGame(byte type) {
      this.gameType = type;
      this.softKeys = new CommandItem();
      gameSuffix = "";
      switch (type) {
         case 1:
            gameResourcePath = "/Games/Xox/Xox";
            break;
         case 2:
            gameResourcePath = "/Games/Rendzu/Rendzu";
            break;
         case 3:
            gameResourcePath = "/Games/SeaBattle/SeaBattle";
            break;
         case 4:
            gameResourcePath = "/Games/BackGammon/BackGammon";
            break;
         case 5:
            gameResourcePath = "/Games/Racing/Racing";
            break;
         case 6:
            gameResourcePath = "/Games/Reversi/Reversi";
            break;
         case 8:
            gameResourcePath = "/Games/Chess/Chess";
            break;
         case 9:
            gameResourcePath = "/Games/Checkers/Checkers";
            break;
         default:
            break;
      }

      gameTexts = SmoothScroller.loadSection(gameResourcePath + gameSuffix + ".res", "GameText");
   }

    public final void runSoftKeys() {
        // In state 0, command 97 is offered, and command 54 is added only for unrated games; state
        // 1 shows command 80 alone.
        if (this.state == 0) {
          if (this.rated) {
              this.softKeys.setCommands(97, Resources.texts[88], -1, "", -1, "");
              this.softKeys.run();
          } else {
              this.softKeys.setCommands(97, Resources.texts[88], 54, Resources.texts[147], -1, "");
              this.softKeys.run();
          }
      } else if (this.state == 1) {
          this.softKeys.setCommands(-1, "", 80, Resources.texts[34], -1, "");
          this.softKeys.run();
      }
    }

    public abstract void run();

    /**
     * switchGame calls this each time a game becomes current.
     */
    public void resetInput() {
        this.inputState.setActive(false);
    }

    public abstract void resetGame();

    /**
     * Rebuilds both player lists from the tables. A player goes to opponents only when its flag 15
     * is true and it does not own the current room; otherwise it goes to otherPlayers. playerIds
     * keeps table order, and its first id becomes the turn player; an empty array leaves
     * turnPlayerId unchanged.
     */
    public final void loadPlayers(Hashtable[] tables) {
        this.playerIds = new int[tables.length];
        this.opponents.removeAllElements();
        this.otherPlayers.removeAllElements();

        for (int i = 0; i < tables.length; ++i) {
            Item player;
            (player = new Item()).load(tables[i]);
            if (TableCodec.getBoolean(tables[i], 15) && GameCanvas.getInstance().currentRoom.owner != player.owner) {
                this.opponents.addElement(player);
            } else {
                this.otherPlayers.addElement(player);
            }

            this.playerIds[i] = player.owner;
        }

        if (this.playerIds.length > 0) {
            this.turnPlayerId = this.playerIds[0];
        }

    }

    /**
     * Records the move's update type first, then issues request 36 through the canvas.
     */
    public final void sendMove(byte type) {
        this.updateType = type;
        GameCanvas.getInstance().sendRequest(36);
    }

    public final void addPlayer(int id, String name, int rating, boolean opponent) {
        Item player = new Item(name, rating, id, this.getGameId());
        if (opponent) {
            this.opponents.addElement(player);
        } else {
            this.otherPlayers.addElement(player);
        }

    }

    public final void addPlayerEntry(Item player, boolean opponent) {
      if (opponent) {
         this.opponents.addElement(player);
      } else {
         this.otherPlayers.addElement(player);
      }
    }

    /**
     * Searches otherPlayers before opponents and returns the first entry whose owner matches, or
     * null; if an id is in both lists, the otherPlayers entry wins.
     */
    public final Item findPlayer(int id) {
        for (int i = 0; i < this.otherPlayers.size(); ++i) {
            if (((Item) this.otherPlayers.elementAt(i)).owner == id) {
                return (Item) this.otherPlayers.elementAt(i);
            }
        }

        for (int i = 0; i < this.opponents.size(); ++i) {
            if (((Item) this.opponents.elementAt(i)).owner == id) {
                return (Item) this.opponents.elementAt(i);
            }
        }

        return null;
    }

    public final Item firstOpponent() {
        if (this.opponents.size() > 0) {
            return (Item) this.opponents.elementAt(0);
        }
        return null;
    }

    public abstract String getGameTitle();

    /**
     * Loads each listed class by name and builds one instance to read its id, so every class needs
     * a public no-argument constructor. A class that fails to load or construct is skipped after
     * its stack trace is printed. When two classes report the same id, the later one replaces the
     * earlier in the table.
     */
    public static void registerGames() {
        String[] classNames = new String[]{"Games.Chess.Chess", "Games.Checkers.Checkers", "Games.Racing.Racing", "Games.Rendzu.Rendzu", "Games.Reversi.Reversi", "Games.SeaBattle.SeaBattle", "Games.Xox.Xox", "Games.BackGammon.BackGammon"};

        for (int i = 0; i < classNames.length; ++i) {
            try {
                new StringBuffer().append(classNames[i]).append(" forName").toString();
                Class gameClass = Class.forName(classNames[i]);
                new StringBuffer().append(classNames[i]).append(" exists").toString();
                BoardGame game = (BoardGame) gameClass.newInstance();
                gameClasses.put(new Byte(game.getGameId()), gameClass);
            } catch (Exception ex) {
                new StringBuffer().append(classNames[i]).append(": ").append(ex).toString();
                ex.printStackTrace();
            }
        }

    }

    /**
     * When the current game already has this id, it is kept as is. Otherwise a new instance is
     * created from the registry, while an unregistered id, or a failed creation, keeps the old
     * current game. Whatever game ends up current gets the rated flag and has its input reset.
     */
    public static BoardGame switchGame(int gameId, boolean rated) {
        if (currentGame == null || currentGame.getGameId() != gameId) {
            BoardGame previous = currentGame;
            if (gameClasses.get(new Byte((byte) gameId)) != null) {
                try {
                    BoardGame created = currentGame = (BoardGame) ((Class) gameClasses.get(new Byte((byte) gameId))).newInstance();
                    // The loader, the drop of the previous game and initialize run only on a type
                    // change, so a new instance of an already initialized type is used without
                    // initialize.
                    if (currentGameType != created.gameType) {
                        GameCanvas.loader.start();

                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }

                        // The previous game is dropped only when its type differs from the new
                        // one.
                        if (previous != null && previous.gameType != created.gameType) {
                            new StringBuffer().append("DROP ").append(previous.getName()).toString();
                            previous.dropGame();
                        }

                        new StringBuffer().append("INITIALIZE TRY: ").append(created.getName()).toString();
                        created.initialize();
                        new StringBuffer().append("INITIALIZE SUCCESS: ").append(created.getName()).toString();
                        GameCanvas.loader.stop();
                        currentGameType = created.gameType;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (currentGame != null) {
            currentGame.rated = rated;
            currentGame.resetInput();
        }
        return currentGame;
    }

    public final boolean isRated() {
        return this.rated;
    }

    /**
     * True only when the id is registered and a fresh instance can be created; that instance is
     * discarded, though building it still reloads the shared game texts.
     */
    public static boolean isGameAvailable(int gameId) {
        if (gameClasses.get(new Byte((byte) gameId)) != null) {
            try {
                ((Class) gameClasses.get(new Byte((byte) gameId))).newInstance();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public abstract void loadState(Hashtable table);

    public abstract Hashtable saveState();

    public abstract void applyUpdate(Hashtable table);

    /**
     * Only rated games run the timer; in unrated games it stays stopped, so isTimedOut returns
     * false and drawTimer draws nothing.
     */
    public final void startTimer() {
        if (this.rated) {
            this.timerStart = System.currentTimeMillis();
            this.timerRunning = true;
        } else {
            this.timerRunning = false;
        }
    }

    public final void stopTimer() {
        this.timerRunning = false;
    }

    /**
     * Example: a moveTimeout of 30 gives a 30000 ms limit, so 30001 ms after startTimer this
     * returns true.
     */
    protected final boolean isTimedOut() {
      if (!this.timerRunning) {
         return false;
      } else {
         return System.currentTimeMillis() - this.timerStart > (long)(this.moveTimeout * 1000);
      }
   }

    /**
     * When the subclass reports time up, toast 46 is shown and request 57 is sent. Both happen
     * only while no toast is pending, so repeated calls do not resend while isPending is true.
     */
    public final void checkMoveTimeout() {
        if (this.isMoveTimeUp()) {
            if (!GameCanvas.getInstance().toastBar.isPending()) {
                GameCanvas.getInstance().toastBar.clear();
                GameCanvas.getInstance().toastBar.add(46, -1);
                GameCanvas.getInstance().sendRequest(57);
            }

        }
    }

    public abstract boolean isMoveTimeUp();

    public void handleEvent(Command2 command) {
    }

    /**
     * The bar shrinks from screenWidth - 2 to 0 as the move time runs out, with the marker image
     * at its right end. Example: screen width 242, a 30 s limit and 15 s elapsed give barWidth
     * 15000 * 240 / 30000 = 120 and percent 50.
     */
    protected final void drawTimer(Graphics graphics) {
      if (this.moveTimeout > 0) {
         if (this.timerRunning) {
            long now = System.currentTimeMillis();
            Image marker = ScreenLayout.images[49];
            int percent = (int)(100L * (now - this.timerStart) / (long)(this.moveTimeout * 1000));
            byte visible = 1;
            int barWidth = (int)((this.timerStart + (long)(this.moveTimeout * 1000) - now) * (long)(ScreenLayout.screenWidth - 2) / (long)(this.moveTimeout * 1000));
            // blink during the last quarter of the move time
            if (percent > 75 && GameCanvas.tickCounter % 4 < 2) {
               visible = 0;
            }

            if (visible != 0) {
               ClipStack.pushClip(graphics);
               // Clips to a 3 pixel strip just above the bar height; popClip restores the previous
               // clip.
               graphics.setClip(1, ScreenLayout.getBarHeight() - 4, ScreenLayout.screenWidth - 2, 3);
               graphics.setColor(8926978);
               graphics.fillRect(1, ScreenLayout.getBarHeight() - 3, barWidth - marker.getWidth(), 1);
               graphics.drawImage(marker, barWidth + 1 - marker.getWidth(), ScreenLayout.getBarHeight() - 4, 0);
               ClipStack.popClip(graphics);
            }
         }
      }
   }

    /**
     * Takes the value in seconds; 0 disables drawTimer.
     */
    public final void setMoveTimeout(short timeout) {
        this.moveTimeout = timeout;
        new StringBuffer().append("moveTimeout: ").append(this.moveTimeout).toString();
    }

    /**
     * Unless a replay is pending, one entry is added per opponent with a non-empty name. Each
     * entry carries command 26 with that opponent's id under key 1, and item 114 follows them.
     * Item 1 is always added last, and the game itself is the menu's listener.
     */
    public Menu buildGameMenu(int position) {
        Menu menu = new Menu(ScreenLayout.screenWidth, ScreenLayout.screenHeight - ScreenLayout.getBarHeight(), -1, Graphics.BOTTOM | Graphics.RIGHT, true);
        if (!GameCanvas.getInstance().playAgain) {
            for (int i = 0; i < this.opponents.size(); ++i) {
                if (this.opponents.elementAt(i) != null && !((Item) this.opponents.elementAt(i)).name.equals("")) {
                    Hashtable params;
                    TableCodec.putInt(params = new Hashtable(), 1, ((Item) this.opponents.elementAt(i)).owner);
                    menu.addItemAction(new StringBuffer().append(Resources.texts[17]).append(" ").append(((Item) this.opponents.elementAt(i)).name).toString(), new Command2(26, params));
                }
            }

            menu.addItem(Resources.texts[166], 114);
        }

        menu.addItem(Resources.texts[16], 1);
        menu.setListener(this);
        return menu;
    }

    public abstract void initialize();

    public abstract void dropGame();

    /**
     * Nulls every slot of the caller's array in place, then requests garbage collection; a null
     * array does nothing.
     */
    public static void releaseImages(Image[] images) {
        if (images != null) {
            for (int i = 0; i < images.length; ++i) {
                images[i] = null;
            }

            System.gc();
        }
    }
}
