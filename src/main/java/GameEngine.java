import java.util.Random;

//-----------------------------------------------------
// GameEngine implemented basic game-play:
//   - Allow Player to makeMove 
//   - Allows move to be done automated with computerMove
//		by analyzing the board as a two player zero-sum
//		game.
//-----------------------------------------------------
class GameEngine 
{	
	// A random number generator to help if there is a tie in the
	// board analysis.
    private static Random rand = new Random(System.currentTimeMillis());

    // We need some way to keep track of what has happened in the game:
    private GameState state = new GameState();

	public GameEngine() { }
	
	//------------------------
	// Manage Moves interface
	//------------------------

	// A player moves in a specified Column.  The return value
	// holds the Column and the Row the move is made in:
	public int[] makeMove( int player, int xPos )
	{
		// pos[1] is the row from dropPiece and is negative when the column cannot take a piece, so
		// callers must check it.
		int[] pos = new int[2];
		pos[0] = xPos;		
		pos[1] = state.dropPiece( player, xPos );
		
		return pos;
	}
	
	// Extend Connect Four so that the computer can play against you:
	// This function returns the column and row of the move that the
	// computer has done, or null if no move could be made.
	public int[] computerMove( int player, int level )
	{
		// bestWorst starts below any evaluate score so the first legal column always wins the
		// comparison.
		int bestXPos = -1, goodness = 0, bestWorst = -30000, numOfEqual = 0;
		int[] pos = new int[2];

		// We're going to go through all columns assuming the 
		// computer/current player was to chose each one to make a move
		// then see what the resulting turn would look like.  The best 
		// outcome is a win, the next best is blocking a loss.   
		for(int i = 0; i < GameState.COLUMNS; i++) {
		    GameState tempState = new GameState(state);
		    
		    // If can't move there, move on to the next slot
			if( tempState.dropPiece( player, i ) < 0 )  continue;

			// If this is a winning state, then go for it:
			if( tempState.isWinner(player) ) {
				// A win scores 25000 and is then compared like any other score below, so a later
				// tie at 25000 can still replace it.
				bestWorst = 25000;
				bestXPos = i;
			}
			// Otherwise we will have to analyze what the current configuration
			// would be like to the different levels of recursion and according
			// to how badly it would be for us:
			else
				// How bad would this be for us (give a high number if we would lose):
				goodness = tempState.evaluate( player, level, 1, -30000, -bestWorst );
	
			if( goodness > bestWorst ) {
				bestWorst = goodness;
				bestXPos = i;
				// Set to 0 here and raised to 1 by the equality check just below, so a new best
				// counts as the first of its equals.
				numOfEqual = 0;
			}

			// If there was a tie, then randomly select which one to go:
			if( goodness == bestWorst ) {
				// After k equal columns, the newest one replaces the choice with probability about
				// 1/k.
				numOfEqual++;						// keep track of how many are equal
			    // Randomly choose with 1/numOfEqual prob. that this one will be chosen:
			    if( Math.abs( rand.nextInt() ) % 10000 < 10000/numOfEqual)
			        bestXPos = i;
			}
		}
		
		// If we did find something we wanted to move:
		if( bestXPos >= 0 ) {
			// The move is replayed on the real state; only the copies were changed during the
			// search.
			int yPos = state.dropPiece( player, bestXPos );
		
			if( yPos >= 0 ) {
				pos[0] = bestXPos;		
				pos[1] = yPos;
				return pos;
			}
		}
		
		// Null when no column accepts a piece, which means the board is full.
		return null;
	}

	// ---------------------
	// Lookup Functions
	// ---------------------
	
	// This is needed by the User Interface class to lookup which
	// pieces are where on the board:
	public int[][] getBoard()
	{
		// The live array, not a copy; changes by the caller alter the game.
		return state.board;
	}
	
	// Check if a player has won the game, return if so:
	public boolean isWinner( int player )
	{
		return state.isWinner( player );
	}
	
	// The game needs to know if it is a tie:
	public boolean isTie()
	{
		return state.isTie();
	}
	
	// Return the state of the game:
	public GameState getState() {
	    return state;
	}
}
