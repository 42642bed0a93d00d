/*
 * Runs one side of a game of checkers on an 8x8 byte grid against an opponent whose moves arrive
 * through applyUpdate. Key presses and touches move a cursor, and run() drives a two-phase
 * selection: first an own piece, then one or more target cells. A validated move is applied to
 * board, recorded in moveHistory and sent with sendMove, which saveState packs as col,row pairs.
 * flipBoard rotates the grid so the local player always advances toward row 7, where movePiece
 * crowns men. Jumped pieces keep bit 8 on the board until applyUpdate command 2 empties them.
 */
package Games.Checkers;

import Games.Common.Board.BoardView;

import Main.BoardGame;
import Main.Command2;
import Main.Item;
import Main.Resources;
import Main.GameCanvas;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Point;
import unnamed.KeyFlags;
import unnamed.Unpacker;
import unnamed.TableCodec;
import unnamed.TextPainter;
import unnamed.Waiter;
import unnamed.Region;
import unnamed.ScreenLayout;
import unnamed.Menu;

public class Checkers extends BoardGame 
{
	private static String gameName = "checkers";
	/**
	 * Cell edge in pixels; 11 is only a default until initialize() takes the real size from
	 * boardView, and every screen offset and touch region in drawBoard is a multiple of it.
	 */
	private byte cellSize = 11;
	/**
	 * Either 0 or 2, compared directly with a cell's bit 2 (board[r][c] & 0x2) to tell own pieces
	 * from the opponent's; loadState sets it from boardVariant, and flipBoard only rotates when it
	 * is 2.
	 */
	private byte playerSide;
	// cell values: 1 - empty, bit 2 - side, bit 4 - king, bit 8 - captured
	private byte[][] board = new byte[][]
	{
		{2, 1, 2, 1, 2, 1, 2, 1},
		{1, 2, 1, 2, 1, 2, 1, 2},
		{2, 1, 2, 1, 2, 1, 2, 1},
		{1, 1, 1, 1, 1, 1, 1, 1},
		{1, 1, 1, 1, 1, 1, 1, 1},
		{1, 0, 1, 0, 1, 0, 1, 0},
		{0, 1, 0, 1, 0, 1, 0, 1},
		{1, 0, 1, 0, 1, 0, 1, 0},
	};
	/**
	 * Cursor in board coordinates, each kept within 0..7 by the key handlers; row 0 is drawn at
	 * the bottom of the screen because drawBoard places a row 7 - row cells from the top.
	 */
	private byte cursorCol = 0;
	private byte cursorRow = 0;
	/**
	 * Passed to boardView.draw and read by loadState: a value of 1 makes the local player side 0,
	 * anything else side 2.
	 */
	private byte boardVariant = 1;
	/**
	 * While true run() ignores cursor keys and fire, and paint() shows the waiting text with the
	 * opponent's name; resetInput and applyUpdate command 2 set it, applyUpdate command 0 clears
	 * it.
	 */
	private boolean waitingForOpponent = false;
	
	// piece image ids: 1 and 2 - men, 3 and 4 - kings
	private int[] imageIds = 
	{ 1,
		3,
		2,
		4,
	};
	/**
	 * Filled in initialize() from the resource pack, one image per entry of imageIds, and released
	 * in dropGame().
	 */
	private Image[] pieceImages = new Image[imageIds.length];
	
	private boolean selectingMove; // false - select a FROM cell, true - select a TO cell
	/**
	 * Cell of the piece being moved; during a chained jump it is moved to each landing cell so the
	 * next leg starts there.
	 */
	private byte fromCol, fromRow;
	private byte toCol, toRow;
	private byte moveKind; // 2-jump(bit), 1-move, 0-invalid
	/**
	 * Set at each FROM selection: mustCapture is true when any own piece can jump, canMoveNormally
	 * when any own piece has an empty adjacent diagonal it may step to (forward only for men, any
	 * direction for kings).
	 */
	private boolean mustCapture;
	private boolean canMoveNormally;
	
	private Vector moveHistory; // set of byte[2] of last FROM and jump TO's
	private Vector highlights; // set of byte[2] to higlight
	/**
	 * The array most recently pushed onto moveHistory; a new array is created each time so earlier
	 * entries are not overwritten.
	 */
	private byte[] lastMove; // byte[2] {col,row}
	
	private Waiter waiter;
	
	/**
	 * acceptDraw holds the local reply sent with update type 4, opponentAcceptedDraw the reply
	 * read in applyUpdate command 5, and drawOffered blocks a second request through command 1002
	 * until the next opponent board arrives.
	 */
	private boolean acceptDraw;
	private boolean opponentAcceptedDraw;
	private boolean drawOffered;
	/**
	 * True between legs of a multi-jump; it stops the player from cancelling or switching to
	 * another piece until the chain ends.
	 */
	private boolean continuingJump;
	
	private Image boardImage;
	private BoardView boardView;
	
	// cell of the piece captured by a king
	private int captureCol = -1;
	private int captureRow = -1;
	// true when the last checked piece is a man
	private boolean manPiece = false;
	
	/**
	 * The 9 passed up matches getGameId(). playerSide starts at 2 only until loadState derives it;
	 * the vectors are created here because resetInput clears them and calling removeAllElements on
	 * null would throw.
	 */
	public Checkers() 
	{
		super((byte) 9);
		playerSide = 2;
	    selectingMove = false;
	    continuingJump = false;
		moveHistory = new Vector();
		highlights = new Vector();
		waiter = new Waiter();
		acceptDraw = false;
		opponentAcceptedDraw = false;
		drawOffered = false;
		boardView = new BoardView(ScreenLayout.screenWidth);
	}
	
	/**
	 * Maps a released touch to the cell whose region contains the point in touchX/touchY and sets
	 * KeyFlags.fire, so the next run() treats the tap as a confirm on that cell. Regions carry the
	 * column and row in getX/getY (set in drawBoard), not pixels; a release outside every region
	 * changes nothing.
	 */
	public final void onRelease(int x, int y) 
	{
	    super.onRelease(x, y);
	    for (int i = 0; i < touchRegions.size(); i++) 
	    {
	      if (!((Region)touchRegions.elementAt(i)).contains(touchX, touchY)) 
	          continue;
	      cursorCol = (byte)(((Region)touchRegions.elementAt(i)).getX());
	      cursorRow = (byte)(((Region)touchRegions.elementAt(i)).getY());
	      KeyFlags.fire = true;
	      return;
	    }
	}
	
	 /**
	  * Per-frame input step. In state 1 a fire or right soft key leads to showGameEnd. In state 0,
	  * touches and arrow keys move the cursor and fire runs the move entry. A finished move is
	  * applied to board, recorded in moveHistory and sent with sendMove(0); a jump that can
	  * continue keeps selectingMove true with continuingJump set.
	  */
	 public void run() 
	 {
	    int k;

	    runSoftKeys();
	    switch (state) 
	    {
	        case 1:
	        	if(KeyFlags.rightSoftKey || KeyFlags.fire)
	        	{
	        		KeyFlags.fire = false;
	        		KeyFlags.rightSoftKey = false;
	        		GameCanvas.getInstance().showGameEnd(); 
	        	}
	        	break;
	        case 0:
	        	if (isRated()) 
	        	{
	        		// soft-key menu with the surrender command
	        		softKeys.setCommands(97, Resources.texts[88], 1002, gameTexts[9], -1, ""  );
	        		softKeys.run();
	        	}
	        	
	        	// A held touch only moves the cursor; the confirm comes from onRelease setting
	        	// fire. If several regions matched, the last one in the list wins.
	        	if (KeyFlags.touchDown)
	        	{
	        	 for (k = 0; k < this.touchRegions.size(); k++) 
	        	 {
	        		 if (((Region)this.touchRegions.elementAt(k)).contains(this.touchX, this.touchY)) 
	        		 {
	        			 cursorCol = (byte)((Region)touchRegions.elementAt(k)).getX();
	        			 cursorRow = (byte)((Region)touchRegions.elementAt(k)).getY();
	        		 }
	        	 }
	        	}
	        	 // Key input is ignored entirely while it is the opponent's turn.
	        	 if (!waitingForOpponent) 
	        	 {
	        		 // move cursor on screen
	        		 if(KeyFlags.down) 
	        		 {
	        			 // Down lowers the row index because row 0 is painted at the bottom. Each
	        			 // key flag is consumed and the stored touch point is moved off-screen to
	        			 // -100 so a stale touch no longer matches a cell region, then the index
	        			 // is clamped to 0..7.
	        			 KeyFlags.down = false;
	        			 touchX = touchY = -100;
	        			 cursorRow--;
	        			 if(cursorRow < 0)
	        				 cursorRow = 0;
	        		 }
	        		 if(KeyFlags.up) 
	        		 {
	        			 KeyFlags.up = false;
	        			 touchX = touchY = -100;
	        			 cursorRow++;
	        			 if(cursorRow >= 8)
	        				 cursorRow = 7;
	        		 }
	        		 if(KeyFlags.right) 
	        		 {
	        			 KeyFlags.right = false;
	        			 touchX = touchY = -100;
	        			 cursorCol++;
	        			 if(cursorCol >= 8)
			        		 cursorCol = 7;
	        		 }
	        		 if(KeyFlags.left) 
	        		 {
	        			 KeyFlags.left = false;
	        			 touchX = touchY = -100;
	        			 cursorCol--;
	        			 if(cursorCol < 0)
	        				 cursorCol = 0;
	        		 }
	        		 
	        		 if(KeyFlags.fire) 
	        		 {
	        			 KeyFlags.fire = false;
	        			 touchX = touchY = -100;

	                 // FROM phase: the whole board is scanned with getCellStatus before the chosen
	                 // cell is looked at, because the capture rule depends on every own piece, not
	                 // just the selected one.
	                 if (!selectingMove) 
	                 {
	                   boolean found = false;
	                   // Stops at the first own piece with a jump (status 0 or 2); empty cells and
	                   // opponent pieces are skipped.
	                   for (int i = 0; i < 8 && !found; i++)
	                   {
	                     for (int j = 0; j < 8 && !found; j++) 
	                     {
	                       if (board[i][j] == 1 || (board[i][j] & 0x2) != playerSide)
	                    	   continue;  // не трогай чужих
	                       int cellStatus = getCellStatus((byte)j, (byte)i);
	                       if ((cellStatus == 0) || (cellStatus == 2)) found = true; 
	                     }

	                   } 
	                   mustCapture = found;
	                   found = false;
	                   
	                   // Second scan with the same filter looks for any plain move (status 0 or
	                   // 1).
	                   for (int i = 0; i < 8 && !found; i++)
	                   {
	                     for (int j = 0; j < 8 && !found; j++) 
	                     {
	                       if (board[i][j] == 1 || (board[i][j] & 0x2) != playerSide) 
	                         continue;
	                       int cellStatus = getCellStatus((byte)j, (byte)i);
	                       if ((cellStatus == 0) || (cellStatus == 1)) found = true; 
	                     }

	                   }
	                   
	                   canMoveNormally = found;
	                   
	                   // Starting a new selection drops the previous path and the opponent's
	                   // last-move highlights.
	                   moveHistory.removeAllElements();
	                   highlights.removeAllElements();
	                   
	                   // With neither a capture nor a plain move available a dialog is shown, but
	                   // selection still proceeds below.
	                   if (!(mustCapture) && !(canMoveNormally)) 
	                   {
	                     System.out.println("Вы проиграли. Вас заперли.");
	                     GameCanvas.getInstance().dialogs.show(gameTexts[7]);
	                   }

	                   fromCol = cursorCol;
	                   fromRow = cursorRow;
	                   // This is the last getCellStatus call before the choice, so manPiece now
	                   // describes the chosen piece; statuses 3 (stuck), 4 (empty) and 5
	                   // (opponent) end the frame without selecting.
	                   int cellStatus = getCellStatus(fromCol, fromRow);
	                   if ((cellStatus != 0) && (cellStatus != 1) && (cellStatus != 2))                   
	                   {
	                     if (cellStatus == 5) System.out.println("Не трогай чужого!");
	                     return;
	                   }

	                   // a piece that cannot capture may not be chosen while a capture is possible
	                   if (mustCapture) 
	                   {
	                     if ((cellStatus == 0) || (cellStatus == 2)) 
	                       selectingMove = !(selectingMove);
	                     else 
	                     {
	                       System.out.println("Эта шашка бить не может, а бить надо.");
	                       GameCanvas.getInstance().dialogs.show(gameTexts[5]);
	                     }
	                   } else {
	                     selectingMove = !(selectingMove);
	                   }
	                   // The FROM cell is pushed into moveHistory even when the capture rule
	                   // refused the selection; the next FROM attempt clears the vector first.
	                   lastMove = new byte[] { this.fromCol, fromRow };
	                   moveHistory.addElement(lastMove);
	                 }
	                 else
	                 {
	                   // TO phase. Confirming the FROM cell again cancels the selection, except
	                   // mid-chain, where the piece is committed.
	                   if ((cursorCol == fromCol) && (cursorRow == fromRow) && (!(continuingJump))) 
	                   {
	                     selectingMove = !(selectingMove);
	                     return;
	                   }

	                   // Outside a chain, confirming another own piece switches the selection to
	                   // it: manPiece is recomputed from its king bit and the path restarts at
	                   // that cell. Otherwise the cursor cell becomes the target and falls through
	                   // to validation.
	                   if ((continuingJump) || ((board[cursorRow][cursorCol] & 0x2) != playerSide) || (board[cursorRow][cursorCol] == 1)) 
	                   {
	                     
	                   }
	                   else 
	                   {
	                     fromCol = cursorCol;
	                     fromRow = cursorRow;
	                     manPiece = (board[fromRow][fromCol] & 4) == 0;
	                     
	                     moveHistory.removeAllElements();
	                     lastMove = new byte[] { this.fromCol, fromRow };
	                     moveHistory.addElement(lastMove);
	                     return;
	                   }

	                   // Validation sets moveKind to 0 (illegal), 1 (plain step) or 2 (jump); the
	                   // target must be empty (value 1).
	                   toCol = cursorCol;
	                   toRow = cursorRow;

	                   if (board[fromRow][fromCol] == 1)
	                 	   moveKind = 0;
	                   else if(board[toRow][toCol] != 1)
	                	   moveKind = 0; //cant move here
	                   else
	                   {
	                	   if ((board[fromRow][fromCol] & 4) == 0)
	                	   { // man
	            			   // A man steps one row up (rowDiff 1) only, but jumps two cells in
	            			   // any of the four directions. For example from col 2,row 2 to col
	            			   // 4,row 4 both diffs are 2, so canJumpUpRight must find an
	            			   // uncaptured opponent at col 3,row 3 and an empty col 4,row 4.
	            			   int rowDiff = toRow - fromRow;
	                           int colDiff = toCol - fromCol;
	                		  
	                           if (rowDiff == 1 && (colDiff == 1 || colDiff == -1) && board[toRow][toCol] == 1) 
	                        	   moveKind = 1; // move
	                           else if (rowDiff == 2 && colDiff == -2 && canJumpUpLeft(fromCol, fromRow))
	            				   moveKind = 2; // jump up left
	                           else if (rowDiff == 2 && colDiff == 2 && canJumpUpRight(fromCol, fromRow))
	            				   moveKind = 2; // jump up right
	                           else if (rowDiff == -2 && colDiff == -2 && canJumpDownLeft(fromCol, fromRow))
	            				   moveKind = 2; // jump down left
	                           else if (rowDiff == -2 && colDiff == 2 && canJumpDownRight(fromCol, fromRow))
	            				   moveKind = 2; // jump down right
	                           else
	                        	   moveKind = 0;
	                	   }
	                	   else
	                	   { // king
	                		   // A king moves any distance along a diagonal; deltaCol is the
	                		   // absolute column distance, which equals the row distance once the
	                		   // diagonal test below passes.
	                		   byte deltaCol;
	                           int currentSide = board[fromRow][fromCol] & 0x2;
	                           deltaCol = (byte)(toCol - fromCol);
	                           if (deltaCol < 0) deltaCol = (byte)-deltaCol; // distance to target cell
	                           // Rejects targets that lie on neither diagonal through the FROM
	                           // cell.
	                           if( ((toCol - fromCol) != (toRow - fromRow)) && ((toCol - fromCol) != - (toRow - fromRow)) ) 
	                         	  moveKind = 0;
	                           else if ((toRow - fromRow) > 0)
	                           {
	                         	  if ((toCol - fromCol) < 0)
	                         	  {
	                         		 // moving up-left
	                         		 boolean jumpFound = false;
	                         		 // Scans back from the target toward the king, so the first
	                         		 // non-empty cell is the one nearest the target and every cell
	                         		 // between it and the target is empty. It is a jump only if
	                         		 // that piece is the opponent's, lacks bit 8, and the deltaCol
	                         		 // - (i + 1) cells before it are empty. Example: king at col
	                         		 // 5,row 1, target col 1,row 5, deltaCol 4; col 2,row 4 empty
	                         		 // and an opponent at col 3,row 3 (i = 2) need col 4,row 2
	                         		 // empty, and the capture cell is row 3,col 3.
	                         		 for (int i=1; i <= abs((byte)(deltaCol-1)); i++)
	                         		 { 
	                         			 if (board[toRow-i][toCol+i] != 1)
	                         			 { 
	                         				 if(((board[toRow-i][toCol+i] & 0x2) != currentSide) && ((board[toRow-i][toCol+i] & 8) == 0) && isPathClearUpLeft(fromCol, fromRow, (byte)(deltaCol - (i+1))))
	                         				 { 
	                         					 // These equal toRow - i and toCol + i, the cell just
	                         					 // found; they are kept in fields because the capture
	                         					 // is marked later, after movePiece.
	                         					 captureRow = fromRow + deltaCol - i;
	                         					 captureCol = fromCol - deltaCol + i;
	                         					 moveKind = 2; // jump
	                         					 jumpFound = true;
	                         					 break;                        				 
	                         				 }
	                         				 else
	                         				 { 
	                         					 jumpFound = false; 
	                         					 moveKind = 0;
	                         					 break;
	                         				 }
	                         			 } 
	                         		 } 
	                  
	                         		 // With no piece on the way the move is a plain slide, legal
	                         		 // only if all deltaCol cells from the king to the target are
	                         		 // empty.
	                         		 if (!(jumpFound))
	                         			 moveKind = (byte)(((board[toRow][toCol] == 1) && isPathClearUpLeft(fromCol, fromRow, deltaCol)) ? 1 : 0);
	                         	  }
	                         	  else if ((toCol - fromCol) > 0) 
	                         	  {
	                                 // moving up-right
	                         		 boolean jumpFound = false;
	                         		 // Up-right mirror: the checked cell is toRow - i, toCol - i,
	                         		 // and the capture cell is stored the same way.
	                         		 for (int i=1; i <= abs((byte)(deltaCol-1)); i++) 
	                         		 { 
	                         			 if (board[toRow-i][toCol-i] != 1)
	                         			 { 
	                         				 if (((board[toRow-i][toCol-i] & 0x2) != currentSide) && ((board[toRow-i][toCol-i] & 8) == 0) && isPathClearUpRight(fromCol, fromRow, (byte)(deltaCol - (i+1))))
	                         				 { 
	                         					 captureRow = fromRow + deltaCol - i;
	                         					 captureCol = fromCol + deltaCol - i;
	                         					 moveKind = 2;	// jump
	                         					 jumpFound = true;
	                         					 
	                         					 break;
	                         				 } 
	                         				 else 
	                         				 {
	                         					 jumpFound = false;
	                         					 moveKind = 0;
	                         					 break;
	                         				 }
	                         			 } 
	                         		 } 
	                  
	                         		 if (!(jumpFound))
	                         			 moveKind = (byte)(((board[toRow][toCol] == 1) && isPathClearUpRight(fromCol, fromRow, deltaCol)) ? 1 : 0);
	                         	  }
	                         	  else
	                         		  moveKind = 0;
	                           }
	                           else if ((toRow - fromRow) < 0) 
	                           {
	                        	   if ((toCol - fromCol) < 0) 
	                        	   {
	                        		   // moving down-left
	                        		   boolean jumpFound = false;
	                        		   // Down-left mirror: cells toRow + i, toCol + i; captureRow
	                        		   // = fromRow - deltaCol + i equals toRow + i.
	                        		   for (int i=1; i <= abs((byte)(deltaCol-1)); i++) 
	                        		   { 
	                        			   if (board[toRow+i][toCol+i] != 1)
	                        			   { 
	                        				   if (((board[toRow+i][toCol+i] & 0x2) != currentSide) && ((board[toRow+i][toCol+i] & 8) == 0) && isPathClearDownLeft(fromCol, fromRow, (byte)(deltaCol - (i+1)))) 
	                        				   {
		                    					   captureRow = fromRow - deltaCol + i;
		                    					   captureCol = fromCol - deltaCol + i;
		                    					   moveKind = 2; // jump
	                        					   jumpFound = true;
	                        					   break;
	                        				   } 
	                        				   else 
	                        				   {
	                        					   jumpFound = false;
	                        					   moveKind = 0;
	                        					   break;
	                        				   }
	                        			   } 
	                        		   } 
	                        
	                        		   if (!(jumpFound))
	                        			   moveKind = (byte)(((board[toRow][toCol] == 1) && isPathClearDownLeft(fromCol, fromRow, deltaCol)) ? 1 : 0);
	                        	   }
	                        	   else if ((toCol - fromCol) > 0) 
	                        	   {
	                        		   // moving down-right
	                        		   boolean jumpFound = false;
	                        		   // Down-right mirror: cells toRow + i, toCol - i.
	                        		   for (int i=1; i <= abs((byte)(deltaCol-1)); i++) 
	                        		   { 
	                        			   if (board[toRow+i][toCol-i] != 1)
	                        			   { 
	                        				   if (((board[toRow+i][toCol-i] & 0x2) != currentSide) && ((board[toRow+i][toCol-i] & 8) == 0) && isPathClearDownRight(fromCol, fromRow, (byte)(deltaCol - (i+1))))
	                        				   {
		                    					   captureRow = fromRow - deltaCol + i;
		                    					   captureCol = fromCol + deltaCol - i;
		                    					   moveKind = 2; // jump
	                        					   jumpFound = true;
	                        					   break;
	                        				   } 
	                        				   else 
	                        				   {
	                        					   jumpFound = false;
	                        					   moveKind = 0;
	                        					   break;
	                        				   }
	                        			   } 
	                        		   } 
	                        
	                        		   if (!(jumpFound))
	                        			   moveKind = (byte)(((board[toRow][toCol] == 1) && isPathClearDownRight(fromCol, fromRow, deltaCol)) ? 1 : 0);
	                        	   }
	                        	   else
	                        		   moveKind = 0;
	                           }
	                           else
	                        	   moveKind = 0;
	                		   
	                		   }
	                	   }	                   

	                   // An illegal target shows a dialog and keeps the FROM selection so the
	                   // player can pick again.
	                   if (moveKind == 0) 
	                   {
	                     System.out.println("Увы, но так ходить нельзя.");
	                     GameCanvas.getInstance().dialogs.show(gameTexts[4]);
	                     return;
	                   }

	                   // When any own piece can capture, only a jump is accepted.
	                   if (mustCapture) 
	                   {
	                     if (moveKind == 2)
	                     {
	                    	 movePiece(fromCol, fromRow, toCol, toRow);
	                    	 // A man's captured piece sits midway between FROM and TO, so its cell
	                    	 // is derived from the jump direction. It gets bit 8 instead of being
	                    	 // cleared: it stays on the board, cannot be jumped again in the same
	                    	 // chain, and still blocks paths until applyUpdate command 2 empties
	                    	 // it.
	                    	 if (manPiece)
	                    	 {
	                    		 if (toRow > fromRow)
	                    		 {  
	                    			 if (toCol < fromCol)
	                    				 board[toRow - 1][toCol + 1] |= 8; 
	                    			 else
	                    				 board[toRow - 1][toCol - 1] |= 8; 
	                    		 } 
	                    		 else if (toCol < fromCol)
	                    			 board[toRow + 1][toCol + 1] |= 8; 
	                    		 else
	                    			 board[toRow + 1][toCol - 1] |= 8; 
	                    	 }
	                    	 else
	                    	 {
	                    		 // A king's captured piece was found during validation and stored
	                    		 // in captureRow/captureCol; both branches mark that same cell.
	                    		 if ((toRow > fromRow) && (toCol >= fromCol))
	                    		 {
	                    			 board[captureRow][captureCol] |= 8;
	                    		 }
	                    		 else
	                    		 {
	                    			 board[captureRow][captureCol] |= 8;
	                    		 }
	                         }
	                       System.out.println("Бито!");
	                       // Checks the landing cell for another jump. This also resets manPiece
	                       // for the piece now there, so a man crowned on row 7 by movePiece
	                       // continues the chain under king rules.
	                       int cellStatus = getCellStatus(toCol, toRow);
	                       if ((cellStatus != 0) && (cellStatus != 2)) // no further jump
	                       {
	                         // Chain over: the landing cell closes the path, the phase returns to
	                         // FROM, and the whole path is sent with update type 0.
	                         lastMove = new byte[] { this.toCol, toRow };
	                         moveHistory.addElement(lastMove);
	                         selectingMove = !(selectingMove);
	                         continuingJump = false;
		     	        	 GameCanvas.getInstance().toastBar.clear();
		     	        	 GameCanvas.getInstance().toastBar.add(48, -1);
	                         sendMove((byte) 0);
	                       }
	                       else // continuing jump
	                       { 
	                         // Chain continues: the landing cell becomes the next FROM while
	                         // selectingMove stays true.
	                         lastMove = new byte[] { this.toCol, toRow };
	                         moveHistory.addElement(lastMove);
	                         fromCol = this.toCol;
	                         fromRow = toRow;
	                    	 continuingJump = true;
	                       }

	                     } 
	                     else
	                     {
	                       System.out.println("Ошибочный ход. Нужно бить!");
	                       GameCanvas.getInstance().dialogs.show(gameTexts[5]);
	                     }

	                   } 
	                   else 
	                   {
	                     // Plain move when no capture is required: the piece moves, the path is
	                     // FROM plus TO, and it is sent at once.
	                     movePiece(fromCol, fromRow, toCol, toRow);
	                     lastMove = new byte[] { this.toCol, toRow };
	                     moveHistory.addElement(lastMove);
	                     selectingMove = !(selectingMove);
		     	         GameCanvas.getInstance().toastBar.clear();
		     	         GameCanvas.getInstance().toastBar.add(48, -1);
	                     sendMove((byte) 0);
	                   }
	                 }
	               }
	             }

	        
	            break;

	          default:
	            
	            break;
	        }

	        return;
	      }

	      /**
	       * State 0 shows the board, a status line (text 109 with the opponent's name, or text 111
	       * when firstOpponent().owner is 0, while waiting; text 110 otherwise) and the timer;
	       * state 1 shows the board with text 64 and no timer. This object is added to the canvas
	       * touchables list on every paint.
	       */
	      public void paint(Graphics graphics) {
	        switch (this.state) {
	        case 0:
	          this.drawBoard(graphics);

	          ScreenLayout.drawTopBackground(graphics);

	          TextPainter.setFont(0);
	          TextPainter.drawString(waitingForOpponent ? Resources.texts[109] + " " + ((firstOpponent().owner != 0) ? firstOpponent().name : Resources.texts[111]) : Resources.texts[110], ScreenLayout.screenWidth / 2, (ScreenLayout.getBarHeight() - TextPainter.getFontHeight()) / 2, Graphics.HCENTER);
	          this.drawTimer(graphics);
	          softKeys.paint(graphics);
	          break;
	        case 1:
	          this.drawBoard(graphics);

	          ScreenLayout.drawTopBackground(graphics);

	          TextPainter.setFont(0);
	          TextPainter.drawString(Resources.texts[64], ScreenLayout.screenWidth / 2, (ScreenLayout.getBarHeight() - TextPainter.getFontHeight()) / 2, Graphics.HCENTER);
	          softKeys.paint(graphics);
	          break;
	        }


	        GameCanvas.touchables.addElement(this); 

	      }

	      /**
	       * Paints the board image, then the cursor, the path being entered, the opponent's
	       * last-move cells and the pieces, so later layers sit on top. touchRegions is rebuilt
	       * from scratch on each call, one Region per cell, and onRelease and run() look cells up
	       * there.
	       */
	      private void drawBoard(Graphics graphics) 
	      {
	        touchRegions.removeAllElements();
	        int imgSize = boardImage.getWidth();
	        int border = boardView.getBorderSize();
	        int size = imgSize + cellSize * 6;
	        int oy = (ScreenLayout.screenHeight - size) / 2 + 1;
	        int ox = (ScreenLayout.screenWidth - size) / 2;
	        
	        boardView.draw(graphics, boardVariant);
	        
	        // Cell coordinates start inside the board frame, so the border is added to the origin.
	        ox += border;
	        oy += border;

	        if ((state == 0) && (!waitingForOpponent))
	        {
		          // Row r is drawn 7 - r cells from the top, putting row 0 at the bottom; the
		          // cursor tile image depends on the local side.
		          int x = ox + cellSize * cursorCol;
		          int y = oy + cellSize * (7 - cursorRow);
		          if(playerSide == 0)
		        	  ScreenLayout.drawTiled(graphics, ScreenLayout.images[24], x, y, cellSize, cellSize);
		          else
		        	  ScreenLayout.drawTiled(graphics, ScreenLayout.images[0], x, y, cellSize, cellSize);
	        }
	        if ((state == 0) && (selectingMove))
	        {
	          for (int i = 0; i < moveHistory.size(); i++) //plots FROM and TO cells of the move being made
	          {
	        	int x = ox;
	        	int y = oy;
		        byte[] move = (byte[])moveHistory.elementAt(i);
		        x += cellSize * move[0];
		        y += cellSize * (7 - move[1]);
		        if(playerSide == 0)
		        	ScreenLayout.drawTiled(graphics, ScreenLayout.images[24], x, y, cellSize, cellSize);
		        else
		        	ScreenLayout.drawTiled(graphics, ScreenLayout.images[0], x, y, cellSize, cellSize);
	          }
	        }
	        
	        if(state == 0)
	        {
	        	// Opponent highlights use the tile image the cursor does not use for this side, so
	        	// the two can be told apart.
	        	for (int k = 0; k < highlights.size(); k++)//plots cells of the opponent's last move
	        	{
		        	int x = ox;
		        	int y = oy;
		        	byte[] move = (byte[])highlights.elementAt(k);
		        	x += cellSize * move[0];
		        	y += cellSize * (7 - move[1]);
		        	if(playerSide == 0)
		        		ScreenLayout.drawTiled(graphics, ScreenLayout.images[0], x, y, cellSize, cellSize);
		        	else
		        		ScreenLayout.drawTiled(graphics, ScreenLayout.images[24], x, y, cellSize, cellSize);
		        }	        	
	        }

	        // Pieces are centred in a cell using the size of pieceImages[2]; the same offset is
	        // used for every piece.
	        int dx = (cellSize - pieceImages[2].getWidth()) / 2;
	        int dy = (cellSize - pieceImages[2].getHeight()) / 2;

	        int k = 0;
	        int x = ox + dx; 
	        // Columns run left to right and rows from 7 down to 0 as y grows. Each cell value is
	        // matched with and without bit 8, so a captured piece is still drawn until it is
	        // removed; empty (1) draws nothing.
	        for (int col=0; col<8; col++) 
	        {
		        int y = oy + dy;
		        for (int row=7; row>=0; row--) // down to up
		        {
		        	switch(board[row][col]) 
		        	{
		        	case 0:
		        	case 8:
		        		graphics.drawImage(pieceImages[2], x, y, Graphics.LEFT | Graphics.TOP);
		        		break;
		        	case 2:
		        	case 10:
		        		graphics.drawImage(pieceImages[1], x, y, Graphics.LEFT | Graphics.TOP);
		        		break;
		        	case 4:
		        	case 12:
		        		graphics.drawImage(pieceImages[4], x, y, Graphics.LEFT | Graphics.TOP);
		        		break;
		        	case 6:
		        	case 14:
		        		graphics.drawImage(pieceImages[3], x, y, Graphics.LEFT | Graphics.TOP);
		        		break; 
		        	default:
		        		break;
		        	}
		        	// The list was cleared at the start of drawBoard and cells are added column by
		        	// column, so the region just added sits at index col * 8 + k; it stores board
		        	// coordinates in X/Y for the touch handlers.
		        	touchRegions.addElement(new Region(new Point(x, y), new Point(x +
		                  cellSize, y + cellSize)));
		            ((Region)touchRegions.elementAt(col*8+k)).setX(col);
		            ((Region)touchRegions.elementAt(col*8+k)).setY(row);
		            k++;
		            y += cellSize;
		        }
		        k=0;
		        x += cellSize;
	        }
	      }
	      
	      public final byte getGameId() {
		        return 9;
	      }
	      
	      public final String getName() {
		        return gameName;
	      }

	      /**
	       * Starts a match from a table: entry 0 holds the 64 cells and entry 1 the board variant,
	       * which picks the local side. The local player moves first only when playerIds[0] is its
	       * owner. A placeholder opponent entry is added when none exists. The board is rotated
	       * after playerSide is known, since flipBoard only acts for side 2.
	       */
	      public final void loadState(Hashtable table) 
	      {
	        resetInput();
	        waitingForOpponent = playerIds[0] != localPlayer.owner;
	        if (opponents.size() == 0) {
	          addPlayerEntry(new Item(Resources.texts[25], localPlayer.rating, 0, (byte)9), true);
	        }
	        this.board = toBoardGrid(TableCodec.getBytes(table, 0));
	        this.boardVariant = TableCodec.getByte(table, 1);
	        this.playerSide = boardVariant == 1 ? (byte)0 : (byte)2;

	        flipBoard();
	        GameCanvas.getInstance().dialogs.show(gameTexts[1] + ((playerSide == 0) ? gameTexts[2] : gameTexts[3]));
	        state = 0;
	      }

	      public final String getGameTitle() {
	        return gameTexts[0];
	      }
	     

	      /**
	       * Entry 0 is a command byte, entry 1 its data table. 0: the opponent's board and
	       * last-move cells arrive and the local turn begins; 1: end state; 2: captured pieces are
	       * cleared and the turn passes; 3: shows the dialog whose choices set acceptDraw; 5: the
	       * opponent's reply. Other codes are ignored.
	       */
	      public final void applyUpdate(Hashtable table) 
	      {
	        byte command = TableCodec.getByte(table, 0);
	        Hashtable data = TableCodec.getTable(table, 1);
	        switch (command) 
	        {
		        case 0:
		        {
		          this.board = toBoardGrid(TableCodec.getBytes(data, 0));
		          // Entry 1 is a flat list of col,row pairs; for example {2,5,4,3} becomes the
		          // cells (2,5) and (4,3). An odd trailing byte is dropped by the integer
		          // division.
		          byte[] moves = TableCodec.getBytes(data, 1);
		          Vector vector = new Vector();
		          for (int i = 0; i < moves.length / 2; i++) 
		          {
		        	byte[] move = new byte[2];
		        	move[0] = moves[i*2];
		        	move[1] = moves[i*2 + 1];
		            vector.addElement(move);
		          }
		          highlights = vector;
		          flipBoard();	          
		          if (playerSide == 2) // the highlights turn with the board (flipBoard)
		          flipMoves(highlights);
	
		          // Receiving a board hands the turn to the local player and lifts the drawOffered
		          // block.
		          waitingForOpponent = false;
		          drawOffered = false;
		          GameCanvas.getInstance().notifyEvent(4);
		          break;
		        }
			        case 1:
			        {
			          state = 1;
			          runSoftKeys();
			          break;
			        }
			        case 2:
			        {
			          // removing captured pieces
			          for(int i=0; i<8; i++)
			          {
			        	  for(int j=0; j<8; j++)
			        	  {
			        		  // Bit 8 marks pieces jumped during the local move; value 1 lacks bit
			        		  // 8, so empty cells are untouched.
			        		  if ((board[i][j] & 8) == 8)
			        			  board[i][j] = 1;
			        	  }
			          }
			          
			          waitingForOpponent = true;
			          break;
			        }
			        case 3:
			        {
			          handleEvent(new Command2(1003));
			          break;
			        }
			        case 4:
			        {
			          break;
			        }
			        case 5:
			        {
			          opponentAcceptedDraw = TableCodec.getBoolean(data, 0);
			          handleEvent(new Command2(1006));
			          break;
			        }
			        default:
			          break;
	        }
	      }

	      /**
	       * Packs the outgoing update keyed by updateType: entry 0 the type, entry 1 a data table.
	       * Type 0 carries the path, type 4 carries acceptDraw, and other types send an empty
	       * table.
	       */
	      public final Hashtable saveState() 
	      {
	        Hashtable table = new Hashtable();
	        TableCodec.putByte(table, 0, updateType);
	        Hashtable data = new Hashtable();
	        switch (updateType) 
	        {
		        case 0:
		        {
		          // Two bytes per recorded cell, FROM then each landing cell; for example
		          // {2,2},{4,4},{6,6} becomes {2,2,4,4,6,6}.
		          byte[] moves = new byte[moveHistory.size() << 1];
		          for (int k = 0; k < moveHistory.size(); k++) 
		          {
		        	byte[] move = (byte[])moveHistory.elementAt(k);
		        	System.arraycopy(move, 0, moves, k*2, 2);
		          }
		          
		          TableCodec.putObject(data, 0, moves);
		          break;
		        }
			        
			        case 4:
			        {
			          TableCodec.putBoolean(data, 0, acceptDraw);
			          break;
			        }
			        default:
			        	break;
	        }
	        TableCodec.putTable(table, 1, data);
	        return table;
	      }

	      /**
	       * Time runs out only for the side to move, so the check is skipped while waiting.
	       */
	      public final boolean isMoveTimeUp() 
	      {
	        if ((!(waitingForOpponent)) && (isTimedOut())) {
	          return true;
	        }
	        return false;
	      }

	      /**
	       * Loads the piece images, adding the _s suffix to the pack name on screens narrower than
	       * 176 pixels, and takes the board image and cell size from boardView; drawBoard needs
	       * both before its first call.
	       */
	      public final void initialize() {
	        state = 0;
	        pieceImages = Unpacker.loadImages(gameResourcePath + ((ScreenLayout.screenWidth < 176) ? "_s" : "") + ".pak", 268634500, imageIds);
	        boardImage = boardView.getImage();
	        cellSize = (byte)boardView.getCellSize();
	        resetInput();
	      }

	      /**
	       * Frees the images loaded in initialize().
	       */
	      public final void dropGame() {
	        releaseImages(pieceImages);
	      }

	      /**
	       * Also puts the game into the waiting state and clears both cell lists; loadState then
	       * decides whose turn it is.
	       */
	      public final void resetInput() {
	        super.resetInput();
	        cursorCol = 0;
	        cursorRow = 0;
	        waitingForOpponent = true;
	        moveHistory.removeAllElements();
	        highlights.removeAllElements();
	      }

	      public final void onShow() {
	      }

	      /**
	       * Clears input state, the match id and both player lists.
	       */
	      public final void resetGame() {
	        resetInput();
	        matchId = 0;
	        opponents.removeAllElements();
	        otherPlayers.removeAllElements();
	      }

	      /**
	       * 1001 sends update type 3 and sets drawOffered; 1002 shows the request dialog, or a
	       * notice when already requested or not the local turn; 1003 asks for a reply routed to
	       * 1004/1005, which set acceptDraw before sending type 4, the type saveState writes
	       * acceptDraw under; 1006 enters state 1 only if the opponent agreed; 1007 acts as a fire
	       * press.
	       */
	      public final void handleEvent(Command2 command) 
	      {
	        switch (command.getCode()) 
	        {
		        case 1001:
		        {
		          waiter.clear();
		          waiter.add(4, -1);
		          sendMove((byte) 3);
		          drawOffered = true;
		          break;
		        }
			        case 1002:
			        {
			          if (drawOffered)
			          {
			            GameCanvas.getInstance().dialogs.show(gameTexts[11]);    
			            return;
			          }
			          if (!waitingForOpponent)
			          {
				          GameCanvas.getInstance().dialogs.show(gameTexts[10],
				        		  Resources.texts[27],
				        		  1001,
				        		  Resources.texts[89],
				        		  200);
			          }
			          else
			          {
			        	  GameCanvas.getInstance().dialogs.show(gameTexts[15]);
			          }
			          break;
			        } 
			        case 1003:
			        {
			          GameCanvas.getInstance().dialogs.show(gameTexts[14],
			        		  gameTexts[16],
			        		  1004,
			        		  gameTexts[17],
			        		  1005);
			          break;
			        }
			        case 1004:
			        {
			          acceptDraw = true;
			          sendMove((byte) 4);
			          break;
			        }
			        case 1005:
			        {
			          acceptDraw = false;
			          sendMove((byte) 4);
			          break;
			        }
			        case 1006:
			        {
			          if (!(opponentAcceptedDraw)) {
			            GameCanvas.getInstance().dialogs.show(gameTexts[13]);
			            return;
			          }
			          state = 1;
			          break;
			        }	        
			        case 1007:
			        {
			        	KeyFlags.fire = true;
			        	break;
			        }
			        default:
			        	break;
	        }
	      }
	      
	      /**
	       * Adds the command 1002 entry to the base menu and registers this object as its
	       * listener.
	       */
	      public Menu buildGameMenu(int moveType) 
	      {
		    Menu menu = super.buildGameMenu(moveType);
		    menu.addItem(gameTexts[9], 1002);
		    menu.setListener(this);
		    return menu;
	      }
	      
	      // 0 - can move and jump, 1 - can only move, 2 - can only jump, 3 - stuck,
	      // 4 - empty cell, 5 - opponent's piece
	      private byte getCellStatus(byte col, byte row)
	      { 
	      	 // Also records in manPiece whether the piece is a man, which run() relies on; empty
	      	 // and opponent cells return before that and leave manPiece unchanged.
	      	 if (board[row][col] == 1)
	      		 return 4;
	      	 if ((board[row][col] & 0x2) != playerSide)
	      		 return 5; 

	    	 boolean toMove;
	    	 boolean toJump;

	    	 if((board[row][col] & 0x4) != 0)
	      	 { // king
	    		 manPiece = false;

	    		 // A king's plain move only needs one empty adjacent diagonal cell in any
	    		 // direction; the col and row guards keep row ± 1 and col ± 1 inside the board.
	    		 toMove = (col > 0 && (row <= 6) && (board[row+1][col-1] == 1)); // up-left
	    		 toMove = toMove || ((col <= 6) && (row <= 6) && (board[row+1][col+1] == 1)); // up-right
	    		 toMove = toMove || ((col > 0) && (row > 0) && (board[row-1][col-1] == 1)); // down-left
	    		 toMove = toMove || ((col <= 6) && (row > 0) && (board[row-1][col+1] == 1)); // down-right

	    		 // a king jumps over the first piece met on a diagonal if it is an
	    		 // uncaptured opponent's piece followed by an empty cell
	    		 byte currentSide = (byte)(board[row][col] & 0x2);
	    		 int j = 0;
	    		 toJump = false;
	    		 // jump up left
	    		 while (((col-j) >= 2) && ((row+j) <= 5))
	    		 {
	    			 // The loop guard keeps the landing cell two steps on within the board; empty
	    			 // cells advance j, and the first non-empty cell decides this direction.
	    			 // Example: king at col 5,row 1 with col 4,row 2 empty and an opponent at col
	    			 // 3,row 3: j reaches 1, and toJump is true if col 2,row 4 is empty.
	    			 if (board[row+j+1][col-j-1] != 1)
	    			 {
	    				 if (((board[row+j+1][col-j-1] & 0x2) != currentSide) && ((board[row+j+1][col-j-1] & 8) == 0))
	    					 toJump = (board[row+j+2][col-j-2] == 1);
	    				 break;
	    			 }
	    			 j++;
	    		 }
	    		 // Remaining directions are only tried while no jump has been found.
	    		 if (!(toJump))
	    		 {
	    			 // jump up right
	    			 j = 0;
	    			 while (((col+j) <= 5) && ((row+j) <= 5))
	    			 {
	    				 if (board[row+j+1][col+j+1] != 1)
	    				 {
	    					 if (((board[row+j+1][col+j+1] & 0x2) != currentSide) && ((board[row+j+1][col+j+1] & 8) == 0))
	    						 toJump = (board[row+j+2][col+j+2] == 1);
	    					 break;
	    				 }
	    				 j++;
	    			 }
	    		 }
	    		 if (!(toJump))
	    		 {
	    			 // jump down left
	    			 j = 0;
	    			 while (((col-j) >= 2) && ((row-j) >= 2))
	    			 {
	    				 if (board[row-j-1][col-j-1] != 1)
	    				 {
	    					 if (((board[row-j-1][col-j-1] & 0x2) != currentSide) && ((board[row-j-1][col-j-1] & 8) == 0))
	    						 toJump = (board[row-j-2][col-j-2] == 1);
	    					 break;
	    				 }
	    				 j++;
	    			 }
	    		 }
	    		 if (!(toJump))
	    		 {
	    			 // jump down right
	    			 j = 0;
	    			 while (((col+j) <= 5) && ((row-j) >= 2))
	    			 {
	    				 if (board[row-j-1][col+j+1] != 1)
	    				 {
	    					 if (((board[row-j-1][col+j+1] & 0x2) != currentSide) && ((board[row-j-1][col+j+1] & 8) == 0))
	    						 toJump = (board[row-j-2][col+j+2] == 1);
	    					 break;
	    				 }
	    				 j++;
	    			 }
	    		 }
	      	 }
	      	 else
	      	 { // man
	      		 // A man moves only toward higher rows but may jump in all four directions.
	      		 manPiece = true;

	      		 toMove = (col > 0 && (board[row+1][col-1] == 1)); // up-left
	    	     toMove = toMove || ((col <= 6) && (board[row+1][col+1] == 1)); // up-right
	    	     
	    	     // check if any jump moves are possible
	    	     toJump = canJumpUpLeft(col, row) || // up-left
	    	     canJumpUpRight(col, row) || // up-right
	    	     canJumpDownLeft(col, row) || // down-left
	    	     canJumpDownRight(col, row); // down-right 	    	     
	      	 }
	      	 
	    	 // A piece that can both move and jump returns 0, so callers test for 0 or 2 to find a
	    	 // jump and 0 or 1 for a plain move.
	    	 if ((toMove) && (toJump))
	    		 return 0;
	    	 if (toMove)
	    		 return 1;
	    	 if (toJump)
	    		 return 2;
	      	 return 3;
	      }    
	       
	      
	      /**
	       * True when the up-left neighbour holds a piece of the other side without bit 8 and the
	       * cell beyond it is empty; the side is read from the piece at col,row. The col >= 2 and
	       * row <= 5 guards keep both reads inside the board.
	       */
	      private boolean canJumpUpLeft(byte col, byte row)
	      {
	    	  byte currentSide = (byte)( board[row][col] & 0x2 );
	    	     
	    	  if ((col >= 2) && (row <= 5) && (board[row+1][col-1] != 1) && ((board[row+1][col-1] & 0x2) != currentSide) && ((board[row+1][col-1] & 8) == 0))
	    		  if(board[row+2][col-2] == 1) 
	    			  return true;
	    	  return false;
	      }
	      
	      /**
	       * Same test toward higher column and row, guarded by col <= 5 and row <= 5.
	       */
	      private boolean canJumpUpRight(byte col, byte row)
	      {
	    	  byte currentSide = (byte)( board[row][col] & 0x2 );
	    	     
	    	  if ((col <= 5) && (row <= 5) && (board[row+1][col+1] != 1) && ((board[row+1][col+1] & 0x2) != currentSide) && ((board[row+1][col+1] & 8) == 0))
	    		  if(board[row+2][col+2] == 1) 
	    			  return true;
	    	  return false;
	      }
	      
	      /**
	       * Same test toward lower column and row, guarded by col >= 2 and row >= 2.
	       */
	      private boolean canJumpDownLeft(byte col, byte row)
	      {
	    	  byte currentSide = (byte)( board[row][col] & 0x2 );
	    	     
	    	  if ((col >= 2) && (row >= 2) && (board[row-1][col-1] != 1) && ((board[row-1][col-1] & 0x2) != currentSide) && ((board[row-1][col-1] & 8) == 0))
	    		  if(board[row-2][col-2] == 1) 
	    			  return true;
	    	  return false;
	      }
	      
	      /**
	       * Same test toward higher column and lower row, guarded by col <= 5 and row >= 2.
	       */
	      private boolean canJumpDownRight(byte col, byte row)
	      {
	    	  byte currentSide = (byte)( board[row][col] & 0x2 );
	    	     
	    	  if ((col <= 5) && (row >= 2) && (board[row-1][col+1] != 1) && ((board[row-1][col+1] & 0x2) != currentSide) && ((board[row-1][col+1] & 8) == 0))
	    		  if(board[row-2][col+2] == 1) 
	    			  return true;
	    	  return false;
	      }
	      
	      // check whether 2+ cell path is clear on target Row#
	      // moving up-left considered by rows
	      private boolean isPathClearUpLeft(byte col, byte row, byte distance) 
	      {
	    	  // True when the distance cells after the start along this diagonal are all empty;
	    	  // distance 0 checks nothing and returns true, while a negative distance or an end
	    	  // point off the board returns false. King validation passes deltaCol - (i + 1) for
	    	  // the cells before a jumped piece, or deltaCol for a whole slide including the
	    	  // target.
	    	  if (distance < 0 || ((col-distance < 0) || (row+distance > 7)))
	    		  return false;	      
	          for (int i=1; i <= distance; i++)
	          {
	            if (board[row+i][col-i] != 1) 
	            	return false;	            
	          }
	          return true;
	      }
	      
	      // check whether 2+ cell path is clear on target Diagonal
	      // moving up-right considered by cells
	      private boolean isPathClearUpRight(byte col, byte row, byte distance) 
	      {
	    	  // Same check toward higher column and row.
	    	  if ((distance < 0) || ((col+distance > 7) || (row+distance > 7)))
	    		  return false;
	          for (int i=1; i <= distance; i++)
	          {
	            if (board[row+i][col+i]!= 1) 
	            	return false;	            
	          }
	          return true;
	      }
	      
	      // check whether 2+ cell path is clear on target Diagonal
	      // moving down-left considered by cells
	      private boolean isPathClearDownLeft(byte col, byte row, byte distance) 
	      {
	    	  // Same check toward lower column and row.
	    	  if ((distance < 0) || ((col-distance < 0) || (row-distance < 0)))
	    		  return false;
	          for (int i=1; i <= distance; i++)
	          {
	            if (board[row-i][col-i] != 1) 
	            	return false;	            
	          }
	          return true;
	      }
	      
	      // check whether 2+ cell path is clear on target Row#
	      // moving down-right considered by rows
	      private boolean isPathClearDownRight(byte col, byte row, byte distance) 
	      {
	    	  // Same check toward higher column and lower row.
	    	  if ((distance < 0) || ((col+distance > 7) || (row-distance < 0)))
	    		  return false;
	          for (int i=1; i <= distance; i++)
	          {
	            if (board[row-i][col+i] != 1) 
	            	return false;	            
	          }
	          return true;
	      }
	      
	      private void movePiece(byte fromCol, byte fromRow, byte toCol, byte toRow)
	      {
	        // Crowning happens before the copy so the king bit travels with the piece; row 7 is
	        // the far row because flipBoard keeps the local player advancing toward it.
	        if ((toRow == 7) && ((board[fromRow][fromCol] & 4) == 0))
	          board[fromRow][fromCol] |= 4; // a man reaching the last row becomes a king
	        
	        // The source cell is emptied with 1 after the copy; the target is not checked here,
	        // callers validate it first.
	        board[toRow][toCol] = board[fromRow][fromCol];
	        board[fromRow][fromCol] = 1;
	      }

	      private void flipBoard() //vertical and horizontal
	      {
	        // Only side 2 is rotated: reversing both rows and columns maps cell (r,c) to
	        // (7-r,7-c), e.g. (0,1) to (7,6), so side 2 also advances toward row 7. The rotation
	        // works on a copy, so the array previously held in board is left as it was.
	        if(playerSide == 2) {
	          byte[][] mat = board;

	          byte[][] cpy = new byte[mat.length][];
	          for (int i=0; i<mat.length; i++) {
	            cpy[i] = new byte[mat[i].length];
	            // Each row copies mat.length cells, which equals the row length on the 8x8 grid.
	            System.arraycopy(mat[i], 0, cpy[i], 0, mat.length);
	          }

	          // vertical flip
	          for (int k=0; k<8; k++) 
	          {
	            for (int i = 0; i < 4; i++)
	            {
	              byte tmp = cpy[i][k];
	              cpy[i][k] = cpy[8 - i - 1][k];
	              cpy[8 - i - 1][k] = tmp;
	            }
	          }
	          // horizontal flip
	          for (int k=0; k<8; k++) 
	          {
	            for (int i = 0; i < 4; i++)
	            {
	              byte tmp = cpy[k][i];
	              cpy[k][i] = cpy[k][8 - i - 1];
	              cpy[k][8 - i - 1] = tmp;
	            }
	          }
	          board=cpy;
	        }
	      }

	      /**
	       * Used for king distances, which stay within -7..7; because of the cast, -128 would come
	       * back unchanged.
	       */
	      private static byte abs(byte value)
	      {
	        return value<0 ? (byte)-value : value;
	      }

	      /**
	       * Rotates col,row pairs in place the same way flipBoard rotates cells, so the caller's
	       * arrays are changed.
	       */
	      private static void flipMoves(Vector moves)
	      {
		        for (int i=0; i<moves.size(); i++)
		        {
		          byte[] move = (byte[])moves.elementAt(i);
		          move[0] = (byte)(7 - move[0]);
		          move[1] = (byte)(7 - move[1]);
		        }
	      }

	      private static byte[][] toBoardGrid(byte[] bytes)
	      {
		        // Reads 64 bytes in row order, row i from offset i*8; a shorter array makes
		        // System.arraycopy throw ArrayIndexOutOfBoundsException.
		        byte[][] result = new byte[8][8];
		        for (int i=0; i<8; i++)
		        {
		          System.arraycopy(bytes, i<<3, result[i], 0, result[i].length);
		        }
		        
		        return result;
	      }
}
