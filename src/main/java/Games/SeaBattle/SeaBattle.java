/*
 * Runs one Battleship match on two 10x10 byte grids: the local fleet and what is known of the
 * opponent's. Play moves through PLACEMENT (random or hand placement of ten ships), SHOOT (aiming,
 * sending shots and replaying the opponent's shots on the own grid) and VIEW_ENEMY (the opponent's
 * full grid after the game). run reads the static KeyFlags each frame and changes the cursor and
 * grids, while paint draws the current grid through drawBoard, which also rebuilds the touch
 * regions that run and onRelease hit-test afterwards. Moves leave through sendMove and saveState
 * and arrive through applyUpdate and loadState, which write the same cell codes into the grids.
 * initialize must run first, since it creates the grids and the scroller that run, paint and the
 * board helpers use.
 */
package Games.SeaBattle;

import Games.Common.Classes.GameImages;
import Games.Common.Classes.SmoothScroller;

import Main.BoardGame;
import Main.Item;
import Main.Resources;
import Main.GameCanvas;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Point;
import unnamed.Region;
import unnamed.KeyFlags;
import unnamed.TableCodec;
import unnamed.TextPainter;
import unnamed.ScreenLayout;

/**
 * Battleship implementation, inherits BoardGame
 */
public class SeaBattle extends BoardGame {
	// cell values
	private static final byte SHIP = 0;
	/**
	 * Cell codes shared by both grids; -1 is an empty cell on the own grid and a cell not yet shot
	 * at on the enemy grid, and BLOCKED is water next to a ship.
	 */
	private static final byte MISS = 1;
	private static final byte HIT = 3;
	private static final byte SUNK = 4;
	private static final byte BLOCKED = 5;

	// states
	private static final short SHOOT = 0;
	/**
	 * State codes stored in the inherited state field; run, paint and setState switch on them.
	 */
	private static final short VIEW_ENEMY = 1;
	private static final short PLACEMENT = 2;

	private static String gameName = "seabattle";

	/**
	 * Pixel edge of one grid cell; initialize overwrites it with the tile size of the loaded image
	 * set, and all grid geometry (drawBoard, the manual ship preview, the scroller targets)
	 * multiplies by it.
	 */
	private static byte CELL_SIZE = 9;

	/**
	 * True while the player places ships by hand in PLACEMENT; false shows the randomly generated
	 * fleet with its own soft keys.
	 */
	private boolean selectPlacement;

	// shots of the opponent that are still to be shown on the own board
	private Vector shotColumns;
	/**
	 * The three vectors are parallel, so one index across them is one opponent shot (column, row
	 * and result as Byte); applyUpdate appends to them, run replays them, and shotTime holds when
	 * the last one was shown.
	 */
	private Vector shotRows;
	private Vector shotResults;
	private long shotTime;

	// the boards
	private byte[][] ownBoard;
	/**
	 * Grids are indexed [row][col], created by initialize and released by dropGame.
	 */
	private byte[][] enemyBoard;

	/**
	 * Chooses which grid SHOOT and VIEW_ENEMY show; true shows the own fleet.
	 */
	private boolean showOwnBoard;

	/**
	 * Cursor column (x) and row (y), 0..9; in manual placement they are the top or left end cell
	 * of the ship preview.
	 */
	private byte x;
	private byte y;
	/**
	 * Cell of the opponent shot last replayed by run; -1 until one has been shown, and drawBoard
	 * draws the own-grid marker only when both are non-negative.
	 */
	private byte lastX;
	private byte lastY;

	/**
	 * Orientation, length and count of ships in manual placement; placeShip increments placedShips
	 * on every successful placement, random or manual.
	 */
	private boolean vertical;
	private byte shipSize;
	private byte placedShips;

	/**
	 * resetInput derives computer from numbComputer (0 gives 1, anything else gives 0), and
	 * applyUpdate flips computer between 1 and 0 when the shooter is not the local owner.
	 */
	private byte numbComputer;
	private byte computer;

	/**
	 * True while it is the opponent's turn; run then accepts only the soft keys and isMoveTimeUp
	 * ignores the timer.
	 */
	private boolean waitingForOpponent;

	// graphics
	private Image[] images;

	/**
	 * Scroller over a 20x20-cell area whose offset shifts all grid drawing and touch hit-tests;
	 * created in initialize.
	 */
	private SmoothScroller viewport;

	/**
	 * Set by every touch release and by leaving manual placement; the random-fleet screen in run
	 * consumes it by generating a new fleet.
	 */
	private boolean buttonReleased;
	/**
	 * Chooses whether the scroller follows the cursor cell or a fixed cell one in from the corner.
	 */
	private boolean selectByCursor;

	/**
	 * Hit-tests the released point, shifted by the scroll offset into grid coordinates, against
	 * the cell regions from the last drawBoard and moves the cursor to the first match, except in
	 * PLACEMENT where the cursor is steered by run.
	 */
	public final void onRelease(int px, int py) {
		super.onRelease(px, py);
		for (int i = 0; i < touchRegions.size(); i++) {
			if (((Region) touchRegions.elementAt(i)).contains(touchX + viewport.getOffsetX(),
					touchY + viewport.getOffsetY()) && state != PLACEMENT) {
				x = (byte) ((Region) touchRegions.elementAt(i)).getX();
				y = (byte) ((Region) touchRegions.elementAt(i)).getY();
				break;
			}
		}
		// Raised for every release, even one off the grid.
		buttonReleased = true;
	}

	/**
	 * Starts with the cursor at column 6, row 6, a 4-cell ship and no grids; the grids and
	 * scroller come from initialize.
	 */
	public SeaBattle() {
		super((byte) 3);
		selectPlacement = false;

		shotColumns = new Vector();
		shotRows = new Vector();
		shotResults = new Vector();
		shotTime = 0L;

		showOwnBoard = true;
		x = y = 6;
		lastX = lastY = -1;
		vertical = false;
		shipSize = 4;
		placedShips = 0;
		numbComputer = 1;
		computer = 1;
		waitingForOpponent = false;

		images = null;
		viewport = null;

		buttonReleased = false;
		selectByCursor = true;
	}

	/**
	 * Per-frame logic: every KeyFlags entry it acts on is set false so one press acts once, then
	 * cursor, grids and state are updated for the current mode.
	 */
	public void run() {
		switch (this.state) {
		case SeaBattle.SHOOT:
			// Own turn with the enemy grid shown, so the player aims; the soft keys offer a second
			// command only in unrated games.
			if (!waitingForOpponent && !showOwnBoard) {
				// aiming at the opponent's board
				if (!isRated()) {
					softKeys.setCommands(97, Resources.texts[88], 54, Resources.texts[147], -1, "");
				} else {
					softKeys.setCommands(97, Resources.texts[88], -1, "", -1, "");
				}
				softKeys.run();

				// Any arrow key or touch returns the scroller to following the cursor.
				if (KeyFlags.up || KeyFlags.down || KeyFlags.left || KeyFlags.right
						|| KeyFlags.touchDown) {
					selectByCursor = true;
				}
				if (KeyFlags.touchDown) {
					// A touch-down moves the cursor to the touched cell; regions are indexed
					// row*10+col as built by drawBoard.
					for (int i = 0; i < touchRegions.size(); i++) {
						if (((Region) touchRegions.elementAt(i)).contains(touchX + viewport.getOffsetX(),
								touchY + viewport.getOffsetY())) {
							x = (byte) ((Region) touchRegions.elementAt(i)).getX();
							y = (byte) ((Region) touchRegions.elementAt(i)).getY();
							break;
						}
					}
				}
				// Arrow keys step the cursor one cell, clamped to 0..9, and each step moves the
				// stored touch point to -100, -100, away from the cells.
				if (KeyFlags.down && y < 9) {
					KeyFlags.down = false;
					touchY = -100;
					touchX = -100;
					y++;
				}
				if (KeyFlags.up && y > 0) {
					KeyFlags.up = false;
					touchY = -100;
					touchX = -100;
					y--;
				}
				if (KeyFlags.right && x < 9) {
					KeyFlags.right = false;
					touchY = -100;
					touchX = -100;
					x++;
				}
				if (KeyFlags.left && x > 0) {
					KeyFlags.left = false;
					touchY = -100;
					touchX = -100;
					x--;
				}
				if (KeyFlags.fire) {
					KeyFlags.fire = false;
					touchY = -100;
					touchX = -100;
					// only cells that were not shot at yet
					if (enemyBoard[y][x] == -1 || enemyBoard[y][x] == SHIP) {
						sendMove((byte) 0);
					}
				}
				if (GameCanvas.pointerActive) {
					// Keeps the cursor cell in view: the target is the cell position plus two
					// cells of margin, e.g. x = 6 with 9-pixel cells gives 6*9 + 18 = 72.
					viewport.moveToLoose((selectByCursor ? x : 1) * CELL_SIZE + 2 * CELL_SIZE,
							(selectByCursor ? y : 1) * CELL_SIZE + 2 * CELL_SIZE);
				}
			} else if (waitingForOpponent) {
				if (!isRated()) {
					softKeys.setCommands(97, Resources.texts[88], 54,
							/* Play again */Resources.texts[147], -1, "");
				} else {
					softKeys.setCommands(97, Resources.texts[88], -1, "", -1, "");
				}
				softKeys.run();
				// The resting offset is a third of the free space, negated: a 176-pixel-wide
				// screen with 9-pixel cells gives -(176 - 90) / 3 = -28.
				viewport.snapX(-(ScreenLayout.screenWidth - 10 * CELL_SIZE) / 3);
				viewport.snapY(-(ScreenLayout.screenHeight - 10 * CELL_SIZE) / 3);
			} else if (showOwnBoard) {
				softKeys.setCommands(-1, "", -1, Resources.texts[27], -1, "");
				softKeys.run();

				if (KeyFlags.rightSoftKey || KeyFlags.fire) {
					KeyFlags.fire = false;
					KeyFlags.rightSoftKey = false;
					showOwnBoard = false;
				}

				viewport.snapX(-(ScreenLayout.screenWidth - 10 * CELL_SIZE) / 3);
				viewport.snapY(-(ScreenLayout.screenHeight - 10 * CELL_SIZE) / 3);
			}

			// show the next pending shot of the opponent
			if (!shotColumns.isEmpty() && System.currentTimeMillis() > shotTime + 1000L) {
				lastX = ((Byte) shotColumns.lastElement()).byteValue();
				lastY = ((Byte) shotRows.lastElement()).byteValue();
				byte result = ((Byte) shotResults.lastElement()).byteValue();
				shotColumns.removeElementAt(shotColumns.size() - 1);
				shotRows.removeElementAt(shotRows.size() - 1);
				shotResults.removeElementAt(shotResults.size() - 1);
				showOwnBoard = true;
				shotTime = System.currentTimeMillis();

				if (result == 0) {
					markMiss(ownBoard, lastY, lastX);
				} else if (result == 1) {
					markHit(ownBoard, lastY, lastX);
				} else if (result == 2) {
					markSunk(ownBoard, lastY, lastX);
				}
			}
			return;

		// After-game view: the left soft key flips between the two grids, and the right soft key
		// or fire ends the game screen.
		case SeaBattle.VIEW_ENEMY:
			softKeys.setCommands(-1, showOwnBoard ? gameTexts[7] : gameTexts[6], -1, Resources.texts[90], -1,
					"");
			softKeys.run();

			viewport.snapX(-(ScreenLayout.screenWidth - 10 * CELL_SIZE) / 3);
			viewport.snapY(-(ScreenLayout.screenHeight - 10 * CELL_SIZE) / 3);

			if (KeyFlags.leftSoftKey) {
				KeyFlags.leftSoftKey = false;
				showOwnBoard = !showOwnBoard;
			}

			if (KeyFlags.rightSoftKey || KeyFlags.fire) {
				KeyFlags.fire = false;
				KeyFlags.rightSoftKey = false;
				GameCanvas.getInstance().showGameEnd();
			}
			break;

		case SeaBattle.PLACEMENT:
			// Manual placement: the preview ship of length shipSize is moved by keys or touch and
			// dropped with fire; the left soft key returns to the random fleet and the right soft
			// key rotates.
			if (selectPlacement) {
				// placing the ships by hand
				softKeys.setCommands(-1, gameTexts[1], -1, gameTexts[2], -1, "");
				softKeys.run();

				if (KeyFlags.touchDown) {
					// Touch only hit-tests cells where the ship fits from that cell: horizontally
					// columns 0..10-shipSize in every row, vertically rows 0..10-shipSize in every
					// column; index i*10+j is row i, column j.
					if (!vertical) {
						for (int i = 0; i < 10; i++) {
							for (int j = 0; j <= 10 - shipSize; j++) {
								if (((Region) touchRegions.elementAt(i * 10 + j)).contains(
										touchX + viewport.getOffsetX(), touchY + viewport.getOffsetY())) {
									x = (byte) ((Region) touchRegions.elementAt(i * 10 + j)).getX();
									y = (byte) ((Region) touchRegions.elementAt(i * 10 + j)).getY();
									break;
								}
							}
						}
					} else {
						for (int i = 0; i <= 10 - shipSize; i++) {
							for (int j = 0; j < 10; j++) {
								if (((Region) touchRegions.elementAt(i * 10 + j)).contains(
										touchX + viewport.getOffsetX(), touchY + viewport.getOffsetY())) {
									x = (byte) ((Region) touchRegions.elementAt(i * 10 + j)).getX();
									y = (byte) ((Region) touchRegions.elementAt(i * 10 + j)).getY();
									break;
								}
							}
						}
					}
				}

				if (KeyFlags.leftSoftKey) {
					KeyFlags.leftSoftKey = false;
					selectPlacement = false;
					buttonReleased = true;
				}

				// placeShip refuses a position overlapping a ship or its BLOCKED border, and the
				// preview then stays where it is; after the tenth ship the game starts.
				if (KeyFlags.fire) {
					KeyFlags.fire = false;
					if (placeShip(vertical, x, y, shipSize)) {
						if (placedShips == 10) {
							startGame();
						} else {
							// size of the next ship
							if (placedShips == 0) {
								shipSize = 4;
							} else if (placedShips < 3) {
								shipSize = 3;
							} else if (placedShips < 6) {
								shipSize = 2;
							} else {
								shipSize = 1;
							}
							vertical = false;
							x = 6;
							y = 6;
						}
					}
				}

				// Movement keeps the whole ship on the grid: the left cell of a horizontal ship
				// and the top cell of a vertical one stay at most 10 - shipSize, so a 4-cell
				// horizontal ship stops at x = 6, covering columns 6 to 9.
				if (KeyFlags.down) {
					KeyFlags.down = false;
					if (vertical) {
						if (y < 10 - shipSize) {
							y++;
						}
					} else if (y < 9) {
						y++;
					}
				}
				if (KeyFlags.up) {
					KeyFlags.up = false;
					if (y > 0) {
						y--;
					}
				}
				if (KeyFlags.right) {
					KeyFlags.right = false;
					if (vertical) {
						if (x < 9) {
							x++;
						}
					} else if (x < 10 - shipSize) {
						x++;
					}
				}
				if (KeyFlags.left) {
					KeyFlags.left = false;
					if (x > 0) {
						x--;
					}
				}

				// rotate the ship and keep it inside the board
				if (KeyFlags.rightSoftKey) {
					KeyFlags.rightSoftKey = false;
					vertical = !vertical;
					if (vertical) {
						if (y > 10 - shipSize) {
							y = (byte) (10 - shipSize);
						}
					} else if (x > 10 - shipSize) {
						x = (byte) (10 - shipSize);
					}
				}

				// With a pointer the scroller follows the preview and the frame ends here.
				if (GameCanvas.pointerActive) {
					viewport.moveToLoose((selectByCursor ? x : 1) * CELL_SIZE + 2 * CELL_SIZE,
							(selectByCursor ? y : 1) * CELL_SIZE + 2 * CELL_SIZE);
					return;
				}
				break;
			}

			// Random-fleet screen: the scroller is pinned, and the left soft key (unrated games
			// only) switches to manual placement with empty grids.
			inputState.setActive(false);
			viewport.snapX(-(ScreenLayout.screenWidth - 10 * CELL_SIZE) / 3);
			viewport.snapY(-(ScreenLayout.screenHeight - 10 * CELL_SIZE) / 3);
			softKeys.setCommands(-1, isRated() ? "" : gameTexts[3], -1, gameTexts[4], -1, "");
			softKeys.run();

			if (KeyFlags.leftSoftKey) {
				KeyFlags.leftSoftKey = false;
				if (!isRated()) {
					startPlacement();
					clearBoards();
				}
			}

			// Fire or any touch release rolls a fresh random fleet.
			if (KeyFlags.fire || buttonReleased) {
				buttonReleased = false;
				KeyFlags.fire = false;
				placeFleet();
			}

			// The right soft key accepts the current fleet and starts shooting.
			if (KeyFlags.rightSoftKey) {
				KeyFlags.rightSoftKey = false;
				startGame();
				return;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Draws the grid for the current state, then the top bar, soft keys and timer; drawBoard also
	 * refreshes the touch regions that run uses next.
	 */
	public void paint(Graphics g) {
		// Draw the boards
		switch (state) {
		case SeaBattle.SHOOT:
			if (this.showOwnBoard) {
				inputState.setActive(false);
				drawBoard(g, this.ownBoard, false, true);
			} else {
				// The pointer cursor is enabled only when a pointer is available and the enemy
				// grid is being aimed at.
				if (GameCanvas.pointerActive) {
					inputState.setActive(true);
				}
				drawBoard(g, this.enemyBoard, true, true);
				softKeys.paint(g);
			}

			if (this.showOwnBoard) {
				softKeys.paint(g);
			}

			ScreenLayout.drawTopBackground(g);
			// The bar text depends on whose turn it is; while waiting, the opponent's name is
			// shown if its owner is non-zero, otherwise a fixed text.
			TextPainter.drawString(
					(this.waitingForOpponent) ? Resources.texts[109]
							+ " "
							+ ((this.firstOpponent().owner != 0) ? this.firstOpponent().name
									: Resources.texts[111])
							: Resources.texts[110], ScreenLayout.screenWidth / 2,
					ScreenLayout.getBarHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

			drawTimer(g);
			break;

		case SeaBattle.VIEW_ENEMY:
			// The after-game view shows water and every ship on either grid, but no cursor.
			drawBoard(g, showOwnBoard ? ownBoard : enemyBoard, true, false);
			ScreenLayout.drawTopBackground(g);

			TextPainter.drawString(showOwnBoard ? gameTexts[6] : gameTexts[7],
					ScreenLayout.screenWidth / 2, ScreenLayout.getBarHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

			softKeys.paint(g);
			break;

		case SeaBattle.PLACEMENT:
			if (selectPlacement) {
				drawBoard(g, ownBoard, false, false);
			} else {
				inputState.setActive(false);
				drawBoard(g, ownBoard, false, false);
			}

			ScreenLayout.drawTopBackground(g);
			TextPainter.drawString(gameTexts[5], ScreenLayout.screenWidth / 2,
					ScreenLayout.getBarHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

			if (selectPlacement) {
				if (GameCanvas.pointerActive) {
					inputState.setActive(true);
				}

				// Paint the moving ship
				int xstart = (ScreenLayout.screenWidth - 10 * CELL_SIZE) / 4;
				int ystart = (ScreenLayout.screenHeight - 10 * CELL_SIZE) / 3;

				Ship s = new Ship(this, xstart + x * CELL_SIZE, ystart + y
						* CELL_SIZE, shipSize, vertical);
				s.paintShifted(g);
			}
			softKeys.paint(g);

			drawTimer(g);

			break;

		default:
			break;
		}

		// Registers this game for touch handling on each paint.
		GameCanvas.touchables.addElement(this);
	}

	// Cursor
	private void startPlacement() {
		// Resets manual placement to its first ship, a horizontal 4-cell ship at column 6, row 6;
		// it does not clear the grid, so callers needing an empty grid call clearBoards
		// themselves.
		selectPlacement = true;

		placedShips = 0;
		shipSize = 4;
		horizontalReset();

		x = 6;
		y = 6;
	}

	private void horizontalReset() {
		vertical = false;
	}

	// Fleet generation

	private void placeFleet() {
		// Clears both grids and places ten ships at random, retrying each until placeShip accepts
		// it. The cell is drawn from 10*(11-size) values so the ship always fits: for size 4,
		// random(70) gives 0..69; vertically cell 53 is column 3, row 5, covering rows 5 to 8, and
		// horizontally it is column 5, row 3, covering columns 5 to 8.
		clearBoards();
		placedShips = 0;
		shipSize = 4;

		// one ship of size 4, two of size 3, three of size 2 and four of size 1
		for (int size = 4; size > 0; size--) {
			for (int count = 1; count <= 5 - size; count++) {
				boolean ok;
				do {
					// Each orientation gets half of the 200 possible values.
					boolean isVertical = GameCanvas.random(200) < 100;
					byte cell = (byte) GameCanvas.random(10 * (11 - size));
					byte col;
					byte row;
					if (isVertical) {
						col = (byte) (cell % 10);
						row = (byte) (cell / 10);
					} else {
						col = (byte) (cell / 10);
						row = (byte) (cell % 10);
					}
					ok = placeShip(isVertical, col, row, size);
				} while (!ok);
			}
		}
	}

	/**
	 * Writes a ship into ownBoard only and expects it to fit on the grid, as the callers ensure.
	 * It returns false without changes if any target cell is SHIP or BLOCKED; otherwise it marks
	 * the cells SHIP and every surrounding cell, diagonals included, BLOCKED, so no two ships
	 * touch. Example: horizontal size 3 at column 7, row 0 fills columns 7..9 of row 0, blocks row
	 * 1 columns 7..9 and column 6 in rows 0 and 1, and skips the right border because column 9 is
	 * the edge.
	 */
	private boolean placeShip(boolean isVertical, byte col, byte row, int size) {
		if (isVertical) {
			for (int i = 0; i < size; i++) {
				if (ownBoard[row + i][col] == SHIP || ownBoard[row + i][col] == BLOCKED) {
					return false;// not possible to place here
				}
			}

			// Place ship and block the cells beside it
			for (int i = 0; i < size; i++) {
				ownBoard[row + i][col] = SHIP;

				if (col > 0) {
					ownBoard[row + i][col - 1] = BLOCKED;
				}

				if (col < 9) {
					ownBoard[row + i][col + 1] = BLOCKED;
				}
			}

			// the upper border
			if (row > 0) {
				ownBoard[row - 1][col] = BLOCKED;

				if (col > 0) {
					ownBoard[row - 1][col - 1] = BLOCKED;
				}

				if (col < 9) {
					ownBoard[row - 1][col + 1] = BLOCKED;
				}
			}
			// Same for the lower border
			if (row + size - 1 < 9) {
				ownBoard[row + size][col] = BLOCKED;

				if (col > 0) {
					ownBoard[row + size][col - 1] = BLOCKED;
				}

				if (col < 9) {
					ownBoard[row + size][col + 1] = BLOCKED;
				}
			}

		} else {
			for (int i = 0; i < size; i++) {
				if (ownBoard[row][col + i] == SHIP || ownBoard[row][col + i] == BLOCKED) {
					return false;// not possible to place here
				}
			}

			// Place ship and block the cells above and below it
			for (int i = 0; i < size; i++) {
				ownBoard[row][col + i] = SHIP;

				if (row > 0) {
					ownBoard[row - 1][col + i] = BLOCKED;
				}

				if (row < 9) {
					ownBoard[row + 1][col + i] = BLOCKED;
				}
			}
			// the left border
			if (col > 0) {
				ownBoard[row][col - 1] = BLOCKED;

				if (row > 0) {
					ownBoard[row - 1][col - 1] = BLOCKED;
				}

				if (row < 9) {
					ownBoard[row + 1][col - 1] = BLOCKED;
				}
			}
			// Same for the right border
			if (col + size - 1 < 9) {
				ownBoard[row][col + size] = BLOCKED;

				if (row > 0) {
					ownBoard[row - 1][col + size] = BLOCKED;
				}

				if (row < 9) {
					ownBoard[row + 1][col + size] = BLOCKED;
				}
			}
		}

		// Manual placement uses this count to pick the next size and to detect the tenth ship.
		placedShips++;

		return true;
	}

	/**
	 * Enters SHOOT, sends the own grid as move type 2 (packed by the case 2 of saveState) and
	 * resets the placement cursor for a later game.
	 */
	private void startGame() {
		this.setState((byte) SeaBattle.SHOOT);
		GameCanvas.getInstance().toastBar.add(48, -1);
		sendMove((byte) 2);

		startPlacement();
	}

	/**
	 * Prepares a fresh placement: empty grids, PLACEMENT state, the random-fleet screen, and turn
	 * flags from numbComputer; with numbComputer at its initial 1, computer becomes 0 and the
	 * player starts out waiting.
	 */
	public final void resetInput() {
		super.resetInput();

		clearBoards();

		setState((byte) SeaBattle.PLACEMENT);

		computer = (byte) ((numbComputer == 0) ? 1 : 0);

		waitingForOpponent = computer == 0;

		selectPlacement = false;
	}

	/**
	 * Clear current boards.
	 */
	private void clearBoards() {
		// Both grids must already exist, so this needs initialize first.
		for (int i = 0; i < ownBoard.length; ++i) {
			for (int j = 0; j < ownBoard[i].length; ++j) {
				ownBoard[i][j] = -1;
				enemyBoard[i][j] = -1;
			}
		}
	}

	/**
	 * Resets the whole game
	 */
	public final void resetGame() {
		// After resetInput the match is forgotten, and computer and waitingForOpponent are
		// overridden to 1 and false.
		resetInput();

		matchId = 0;

		opponents.removeAllElements();
		otherPlayers.removeAllElements();

		computer = 1;
		waitingForOpponent = false;
	}

	/**
	 * Converts the marks of a loaded board into the cell values used while
	 * playing.
	 * 
	 * @param b
	 *            board
	 */
	private void resolveMarks(byte[][] b) {
		// Codes 5, 99, 101 and 102 from a saved grid become BLOCKED, MISS, a hit and a sunk ship;
		// other values, including SHIP and -1, stay. The sunk code goes through markSunk, which
		// also surrounds the ship with water.
		for (int i = 0; i < b.length; ++i) {
			for (int j = 0; j < b[i].length; ++j) {
				switch (b[i][j]) {
				case 5:
					b[i][j] = BLOCKED;
					break;
				case 99:
					b[i][j] = MISS;
					break;
				case 101:
					markHit(b, i, j);
					break;
				case 102:
					markSunk(b, i, j);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Checks whether the given position is inside the board and belongs to a
	 * ship (intact, hit or sunk).
	 * 
	 * @param b
	 *            board
	 * @param row
	 *            way down
	 * @param col
	 *            way right
	 * @return true if the cell is part of a ship
	 */
	private static boolean isShipCell(byte[][] b, int row, int col) {
		// Out-of-range positions count as no ship, which ends the walks of markSunk at the edge;
		// the test uses the value modulo 100, and since -1 % 100 is -1 in Java, empty cells never
		// match.
		if (col >= 0 && col < 10 && row >= 0 && row < 10) {
			if (b[row][col] % 100 != SHIP && b[row][col] % 100 != HIT && b[row][col] % 100 != SUNK) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Marks a cell as hit.
	 * 
	 * @param b
	 *            board
	 * @param row
	 *            way down
	 * @param col
	 *            way right
	 */
	private void markHit(byte[][] b, int row, int col) {
		if ((col >= 0 && col < 10) && (row >= 0 && row < 10)) {
			b[row][col] = HIT;
		}
	}

	/**
	 * Marks a cell as missed.
	 * 
	 * @param b
	 *            board
	 * @param row
	 *            way down
	 * @param col
	 *            way right
	 */
	private void markMiss(byte[][] b, int row, int col) {
		if ((col >= 0 && col < 10) && (row >= 0 && row < 10)) {
			b[row][col] = MISS;
		}
	}

	/**
	 * Marks the whole ship at the given position as sunk, together with the
	 * water around it.
	 * 
	 * @param b
	 *            board
	 * @param row
	 *            way down
	 * @param col
	 *            way right
	 */
	private void markSunk(byte[][] b, int row, int col) {
		// Walks from the given cell in each of the four directions while cells are ship cells,
		// turning each into SUNK with water around it. Example: a ship in row 2 at columns 4..6
		// with 4 and 5 already HIT and the shot at 6: the up, down and right walks stop at once,
		// and the left walk turns 5 and 4 into SUNK and stops at the water just written at column
		// 3.
		if ((col >= 0 && col < 10) && (row >= 0 && row < 10)) {
			markNeighbors(b, row, col);
			for (int i = row + 1; isShipCell(b, i, col); i++) {
				markNeighbors(b, i, col);
			}
			for (int i = row - 1; isShipCell(b, i, col); i--) {
				markNeighbors(b, i, col);
			}
			for (int j = col + 1; isShipCell(b, row, j); j++) {
				markNeighbors(b, row, j);
			}
			for (int j = col - 1; isShipCell(b, row, j); j--) {
				markNeighbors(b, row, j);
			}
		}
	}

	/**
	 * Marks a cell as sunk and the unknown cells around it as water.
	 * 
	 * @param b
	 *            board
	 * @param row
	 *            way down
	 * @param col
	 *            way right
	 */
	private void markNeighbors(byte[][] b, int row, int col) {
		// Water is written only into -1 cells, so neighbouring hits and ship cells keep their
		// codes and the walk in markSunk can still follow them.
		if ((col >= 0 && col < 10) && (row >= 0 && row < 10)) {
			b[row][col] = SUNK;
			markWater(b, row - 1, col - 1);
			markWater(b, row - 1, col);
			markWater(b, row - 1, col + 1);
			markWater(b, row, col - 1);
			markWater(b, row, col + 1);
			markWater(b, row + 1, col - 1);
			markWater(b, row + 1, col);
			markWater(b, row + 1, col + 1);
		}
	}

	/**
	 * Marks an unknown cell as water.
	 * 
	 * @param b
	 *            board
	 * @param row
	 *            way down
	 * @param col
	 *            way right
	 */
	private static void markWater(byte[][] b, int row, int col) {
		if ((col >= 0 && col < 10) && (row >= 0 && row < 10)) {
			if (b[row][col] == -1) {
				b[row][col] = BLOCKED;
			}
		}
	}

	/**
	 * Set the state.
	 * 
	 * @param newState
	 *            the new state
	 */
	private void setState(byte newState) {
		// Only VIEW_ENEMY has side effects: the cursor returns to column 6, row 6 and manual
		// placement ends.
		this.state = newState;

		switch (state) {
		case SHOOT:
			return;
		case VIEW_ENEMY:
			x = 6;
			y = 6;
			selectPlacement = false;
			break;
		case PLACEMENT:
			return;
		default:
			break;
		}
	}

	public final byte getGameId() {
		return 3;
	}

	public final String getName() {
		return SeaBattle.gameName;
	}

	/**
	 * Restores a running game from the given table.
	 */
	public final void loadState(Hashtable table) {
		// Restores a saved match: turn flags come from whether the first player id is the local
		// owner, a placeholder opponent is added if none is known, then both grids are restored if
		// byte 0 is 1, otherwise a random fleet is made.
		resetInput();

		computer = (playerIds[0] == localPlayer.owner) ? (byte) 1 : (byte) 0;
		waitingForOpponent = computer == 0;

		if (opponents.size() == 0) {
			addPlayer(matchId, Resources.texts[25], localPlayer.rating, true);
		}

		if (TableCodec.getByte(table, 0) == 1) {
			clearBoards();

			// Each player table carries an owner id under key 0 and 100 cell codes under key 1;
			// the id selects ownBoard or enemyBoard.
			Hashtable[] playerTables = TableCodec.getTables(table, 1);
			for (int ti = 0; ti < playerTables.length; ti++) {
				byte[][] board;
				if (TableCodec.getInt(playerTables[ti], 0) == localPlayer.owner) {
					board = ownBoard;
				} else {
					board = enemyBoard;
				}
				byte[] b = TableCodec.getBytes(playerTables[ti], 1);

				// Codes are row-major, n = i*10 + j, and copied only into cells still -1, which
				// after clearBoards is every cell.
				int n = 0;
				for (int i = 0; i < board.length; i++) {
					String s = "";
					for (int j = 0; j < 10; j++) {
						if (board[i][j] == -1) {
							board[i][j] = b[n];
						}

						s += "\t" + b[n];
						n++;
					}
				}

				this.resolveMarks(board);
			}

			// With the marks restored, the match resumes in SHOOT with placement reset for later.
			this.setState((byte) SeaBattle.SHOOT);

			startPlacement();
			return;
		}

		placeFleet();
	}

	public final String getGameTitle() {
		return gameTexts[0];
	}

	/**
	 * Applies a received move.
	 */
	public final void applyUpdate(Hashtable table) {
		// Key 0 holds the update type and key 1 its payload; types 1, 3 and 4 are handled.
		updateType = TableCodec.getByte(table, 0);
		Hashtable passedTable = TableCodec.getTable(table, 1);

		switch (updateType) {
		case 1:
			// the opponent's board
			byte[] b = TableCodec.getBytes(passedTable, 0);

			int n = 0;
			for (int i = 0; i < enemyBoard.length; ++i) {
				for (int j = 0; j < 10; ++j) {
					if (enemyBoard[i][j] == -1) {
						enemyBoard[i][j] = b[n];
					}

					++n;
				}
			}

			this.setState((byte) SeaBattle.VIEW_ENEMY);
			return;

		case 3:
			// Type 3 only switches to the own grid.
			showOwnBoard = true;
			break;

		case 4:
			// the result of a shot
			int activePlayerIndex = TableCodec.getInt(passedTable, 0);
			byte col = TableCodec.getByte(passedTable, 1);
			byte row = TableCodec.getByte(passedTable, 2);
			byte result = TableCodec.getByte(passedTable, 3);
			byte[][] activeBoard;

			// A shot by the opponent lands on the own grid and is also queued for run to replay; a
			// shot by the local player lands on the enemy grid, which is then shown.
			if (activePlayerIndex != localPlayer.owner) {
				// the opponent shot at the own board
				inputState.setActive(false);
				GameCanvas.getInstance().notifyEvent(4);

				activeBoard = ownBoard;
				shotColumns.addElement(new Byte(col));
				shotRows.addElement(new Byte(row));
				shotResults.addElement(new Byte(result));
				showOwnBoard = true;
			} else {
				activeBoard = enemyBoard;
				showOwnBoard = false;
			}

			if (result == 0) {
				markMiss(activeBoard, row, col);
			} else if (result == 1) {
				markHit(activeBoard, row, col);
			} else if (result == 2) {
				markSunk(activeBoard, row, col);
			}

			// It is the opponent's turn unless the next id is the local owner; computer flips only
			// when the opponent fired.
			this.waitingForOpponent = TableCodec.getInt(passedTable, 4) != localPlayer.owner;
			this.computer = (activePlayerIndex == localPlayer.owner) ? computer
					: (byte) (1 - computer);

			String moveStr = "";
			if (result == 0) {
				moveStr = "MISS";
			} else if (result == 1) {
				moveStr = "KICK";
			}

			if (result == 2) {
				moveStr = "KILL";
			}

			moveStr = (activePlayerIndex == 0 ? "bot   " : "user " + activePlayerIndex) + ": " + moveStr + " at ("
					+ col + ", " + row + ")";
			return;

		default:
			break;
		}
	}

	/**
	 * Builds the table for the current move.
	 */
	public final Hashtable saveState() {
		// Packs the pending move: key 0 the update type, key 1 a payload table; type 0 carries the
		// cursor column and row, type 2 the own grid as 100 row-major bytes, and other types an
		// empty payload.
		Hashtable table = new Hashtable();

		TableCodec.putByte(table, 0, updateType);

		Hashtable moveData = new Hashtable();

		switch (updateType) {
		case 0:
			// the shot
			TableCodec.putByte(moveData, 0, x);
			TableCodec.putByte(moveData, 1, y);
			GameCanvas.getInstance().toastBar.clear();
			GameCanvas.getInstance().toastBar.add(48, -1);
			break;
		case 2:
			// the own board
			byte[] data = new byte[100];

			// Rows are copied in order, so cell (row, col) lands at row*10 + col, the layout
			// applyUpdate and loadState read back.
			for (int i = 0, n = 0; i < ownBoard.length; ++i) {
				System.arraycopy(ownBoard[i], 0, data, n, ownBoard[i].length);
				n += ownBoard[i].length;
			}

			TableCodec.putBytes(moveData, 0, data);
			break;
		default:
			break;
		}

		TableCodec.putTable(table, 1, moveData);
		return table;
	}

	/**
	 * @param g
	 *            Graphics to paint to
	 * @param p_board
	 *            board to paint
	 * @param showWater
	 *            whether water cells are shown
	 * @param showCursor
	 *            whether the shot cursor is shown
	 */
	private void drawBoard(Graphics g, byte[][] p_board, boolean showWater,
			boolean showCursor) {
		// Rebuilds touchRegions from scratch, one region per cell added row-major with its column
		// and row stored, so index row*10+col finds a cell and the regions always describe the
		// grid drawn last.
		touchRegions.removeAllElements();

		// Everything is drawn shifted by the scroll offset; the translate at the end restores the
		// Graphics origin and must stay paired with this one.
		g.translate(-viewport.getOffsetX(), -viewport.getOffsetY());

		/* Copy the board to not have to work on the original */
		byte[][] board = new byte[10][10];
		// The ship scan below writes 120 into cells it has used, and doing that on the copy leaves
		// the game grid untouched.
		for (int i = 0; i < 10; ++i) {
			System.arraycopy(p_board[i], 0, board[i], 0, 10);
		}

		// Grid origin is a quarter of the free width and a third of the free height; a 176-pixel
		// width with 9-pixel cells gives (176 - 90) / 4 = 21.
		int xstart = (ScreenLayout.screenWidth - 10 * CELL_SIZE) / 4;
		int ystart = (ScreenLayout.screenHeight - 10 * CELL_SIZE) / 3;

		// Paint the notepad
		GameImages.drawPaper(g, xstart - CELL_SIZE / 2 - images[5].getWidth(),
				ystart - CELL_SIZE / 2 - images[1].getHeight(), 10, 10);
		GameImages.drawCardFrame(g, xstart, ystart, CELL_SIZE * 10,
				CELL_SIZE * 10);

		Vector ships = new Vector();
		int cellY = ystart;
		boolean friendlyBoard = (p_board == ownBoard);

		for (int yi = 0; yi < 10; ++yi) {
			int cellX = xstart;

			for (int xi = 0; xi < 10; ++xi) {
				// Scanning row-major, the first visible cell of a ship is its top or left end. The
				// scan first extends downward and only extends right if no cell below continues,
				// so a vertical ship at column 3, rows 2..4 yields one Ship of length 3 and rows 3
				// and 4 become 120, which isVisibleShipCell rejects.
				if (isVisibleShipCell(friendlyBoard, board, yi, xi)) {
					// read the length and direction of the ship starting here
					int len = 1;
					boolean shipVertical = false;

					for (int i = yi + 1; i < 10 && isVisibleShipCell(friendlyBoard, board, i, xi); ++i) {
						++len;
						shipVertical = true;
						board[i][xi] = 120; // already part of a ship
					}

					if (!shipVertical) {
						for (int i = xi + 1; i < 10 && isVisibleShipCell(friendlyBoard, board, yi, i); ++i) {
							++len;
							shipVertical = false;
							board[yi][i] = 120; // already part of a ship
						}
					}

					ships.addElement(new Ship(this, cellX, cellY, len, shipVertical));
				}
				// Cell in the Vector
				touchRegions.addElement(new Region(new Point(
						cellX, cellY), new Point(
						cellX + CELL_SIZE, cellY + CELL_SIZE)));
				((Region) touchRegions.elementAt((yi * 10) + xi)).setX(xi);
				((Region) touchRegions.elementAt((yi * 10) + xi)).setY(yi);

				// Marks are read from the unmodified p_board: hit and sunk cells get the hit
				// image, BLOCKED water appears only with showWater, MISS always.
				if (p_board[yi][xi] == HIT || p_board[yi][xi] == SUNK) {
					g.drawImage(images[13], cellX, cellY, 0);
				}

				if (showWater && p_board[yi][xi] == BLOCKED) {
					g.drawImage(images[18], cellX + CELL_SIZE / 2, cellY + CELL_SIZE / 2,
							Graphics.VCENTER | Graphics.HCENTER);
				} else if (p_board[yi][xi] == MISS) {
					g.drawImage(images[10], cellX + CELL_SIZE / 2, cellY + CELL_SIZE / 2,
							Graphics.VCENTER | Graphics.HCENTER);
				}

				cellX += CELL_SIZE;
			}

			cellY += CELL_SIZE;
		}

		// Ships are painted after all cell marks, so they lie on top of them.
		for (int i = 0; i < ships.size(); i++) {
			((Ship) (ships.elementAt(i))).paint(g);
		}

		// paint the cursor
		if (showCursor) {
			// On the enemy grid the cursor follows x and y; on the own grid it marks the last
			// replayed opponent shot once lastX and lastY are set.
			if (p_board == enemyBoard) {
				if (y >= 0 && x >= 0) {
					g.drawImage(images[17],
							xstart + x * CELL_SIZE + CELL_SIZE / 2, ystart + y * CELL_SIZE + CELL_SIZE / 2,
							Graphics.BOTTOM | Graphics.LEFT);
				}
			} else if (lastY >= 0 && lastX >= 0) {
				g.drawImage(images[17],
						xstart + lastX * CELL_SIZE + CELL_SIZE / 2, ystart + lastY * CELL_SIZE + CELL_SIZE / 2,
						Graphics.BOTTOM | Graphics.LEFT);
			}
		}

		// paint pointer
		if (inputState.isActive() && state != VIEW_ENEMY) {
			inputState.setX(xstart + x * CELL_SIZE + CELL_SIZE / 2);
			inputState.setY(ystart + y * CELL_SIZE + CELL_SIZE / 2);
			// Pointer zones are placed at the centre of the cursor cell in screen coordinates,
			// hence the scroll offset subtracted.
			inputState.placeZonesAt(inputState.getX()
					- viewport.getOffsetX(), inputState.getY()
					- viewport.getOffsetY());
			inputState.draw(g);
		}

		g.translate(viewport.getOffsetX(), viewport.getOffsetY());
	}

	/**
	 * On the own board every ship cell is shown; on the opponent's board only
	 * sunk ships, and while viewing the opponent's board after the game all
	 * of its ships.
	 */
	private boolean isVisibleShipCell(boolean friendlyBoard, byte[][] board,
			int yi, int xi) {
		// The value 120 from the ship scan matches none of these codes.
		if (friendlyBoard && (board[yi][xi] == SHIP || board[yi][xi] == HIT || board[yi][xi] == SUNK)
				|| !friendlyBoard && (board[yi][xi] == SUNK
						|| state == VIEW_ENEMY && (board[yi][xi] == SHIP || board[yi][xi] == HIT))) {
			return true;
		}
		return false;
	}

	public final boolean isMoveTimeUp() {
		// The move timer counts only on the local player's turn.
		if (!waitingForOpponent && isTimedOut()) {
			return true;
		}
		return false;
	}

	public final void initialize() {
		// Must run before run or paint; it loads image set 1 for screens narrower than 170 pixels
		// and set 2 otherwise, takes the cell size from it, sizes the scroller to 20x20 cells and
		// pins it at the resting offset, and fills both grids with -1.
		state = PLACEMENT;
		images = GameImages.load(ScreenLayout.screenWidth < 170 ? 1 : 2);

		CELL_SIZE = (byte) GameImages.getTileSize();
		viewport = new SmoothScroller(CELL_SIZE * 20, CELL_SIZE * 20, ScreenLayout.screenWidth,
				ScreenLayout.screenHeight - (ScreenLayout.getBarHeight() << 1), CELL_SIZE * 6, CELL_SIZE * 6);
		viewport.snapX(-(ScreenLayout.screenWidth - 10 * CELL_SIZE) / 3);
		viewport.snapY(-(ScreenLayout.screenHeight - 10 * CELL_SIZE) / 3);

		// Initialize boards
		ownBoard = new byte[10][];
		enemyBoard = new byte[10][];
		for (int yi = 0; yi < 10; ++yi) {
			ownBoard[yi] = new byte[10];
			enemyBoard[yi] = new byte[10];

			for (int xi = 0; xi < 10; ++xi) {
				ownBoard[yi][xi] = -1;
				enemyBoard[yi][xi] = -1;
			}
		}
	}

	public final void dropGame() {
		// Afterwards the grids are gone, so initialize has to run again before any grid use.
		ownBoard = null;
		enemyBoard = null;
		System.gc();
	}

	/**
	 * Gives package code the private scroller of a game.
	 */
	static SmoothScroller getViewport(SeaBattle battle) {
		return battle.viewport;
	}
}
