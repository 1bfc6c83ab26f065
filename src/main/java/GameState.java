//-----------------------------------------------------
// GameState holds the board and the rules of Connect Four:
//   - 7 columns (0 to 6) by 6 rows, row 0 at the bottom
//   - board[column][row] holds the player (0 or 1) or EMPTY
//   - evaluate scores the board for the search of
//		GameEngine.computerMove
//-----------------------------------------------------
class GameState 
{
	/**
	 * Columns are numbered from 0 at the left and rows from 0 at the bottom. EMPTY is -1 because 0
	 * and 1 are the players.
	 */
	public static final int COLUMNS = 7, ROWS = 6, EMPTY = -1;

	// A win found in the search scores WIN less its depth; every
	// other score lies well inside, and all stay above -30000 and
	// below the 25000 that computerMove gives a win of its own.
	private static final int WIN = 20000;

	// What a line of four scores with 0 to 4 pieces of one player
	// and none of the other (4 only on a board that is already won):
	private static final int[] LINE_SCORE = { 0, 1, 8, 64, 512 };

	// The four directions a line can take: across, up, and both
	// diagonals.
	private static final int[][] DIRECTIONS = { {1, 0}, {0, 1}, {1, 1}, {1, -1} };

	int[][] board = new int[COLUMNS][ROWS];

	public GameState()
	{
		// The new array starts all 0, which is player 0, so every cell must be set to EMPTY.
		for( int x = 0; x < COLUMNS; x++ )
			for( int y = 0; y < ROWS; y++ )
				board[x][y] = EMPTY;
	}

	// A copy, so that a search can change it and leave the original:
	public GameState( GameState state )
	{
		// Each column is copied on its own because board is an array of arrays; copying only the
		// outer array would share the columns.
		for( int x = 0; x < COLUMNS; x++ )
			System.arraycopy( state.board[x], 0, board[x], 0, ROWS );
	}

	// Puts the player's piece in the lowest free cell of the column and
	// returns its row, or -1 (and changes nothing) if the column is full
	// or not on the board.
	public int dropPiece( int player, int xPos )
	{
		if( xPos < 0 || xPos >= COLUMNS )  return -1;
		// Scanning from row 0 upward finds the lowest free cell.
		for( int y = 0; y < ROWS; y++ ) {
			if( board[xPos][y] == EMPTY ) {
				board[xPos][y] = player;
				return y;
			}
		}
		return -1;
	}

	// Four in a row across, up, or on either diagonal:
	public boolean isWinner( int player )
	{
		for( int d = 0; d < DIRECTIONS.length; d++ )
			for( int x = 0; x < COLUMNS; x++ )
				for( int y = 0; y < ROWS; y++ )
					if( count( player, x, y, DIRECTIONS[d] ) == 4 )
						return true;
		return false;
	}

	// The board is full and nobody has four:
	public boolean isTie()
	{
		// A full board that holds a four is a win, not a tie.
		return isFull() && !isWinner( 0 ) && !isWinner( 1 );
	}

	private boolean isFull()
	{
		for( int x = 0; x < COLUMNS; x++ )
			if( board[x][ROWS - 1] == EMPTY )  return false;
		return true;
	}

	// Scores the board for player, who has just moved, by looking down to
	// level plies at the other player's best replies (depth counts the plies
	// already made).  Higher is better for player.  alpha and beta bound the
	// other player's best reply, as computerMove passes them: a reply worth
	// more than beta to the other player is enough to stop looking, since
	// player will not choose this board anyway.
	public int evaluate( int player, int level, int depth, int alpha, int beta )
	{
		// The win is checked before the depth limit, and nearer wins score higher: depth 1 gives
		// 19999, depth 3 gives 19997.
		if( isWinner( player ) )  return WIN - depth;
		if( depth > level || isFull() )  return score( player );

		int other = 1 - player, best = -WIN;
		// Once best exceeds beta, the other columns are skipped.
		for( int i = 0; i < COLUMNS && best <= beta; i++ ) {
			GameState next = new GameState( this );
			// Each reply goes on its own copy, so this board is never changed.
			if( next.dropPiece( other, i ) < 0 )  continue;
			// With best 10 and alpha 4, the child gets beta -11. It stops once a reply reaches
			// -10, because this reply can then be at most 10 and cannot beat best.
			int bound = alpha > best ? alpha : best;
			int reply = next.evaluate( other, level, depth + 1, -beta - 1, -bound - 1 );
			if( reply > best )  best = reply;
		}
		return -best;
	}

	// Counts the lines of four still open to each player:
	private int score( int player )
	{
		int total = 0;
		for( int d = 0; d < DIRECTIONS.length; d++ )
			for( int x = 0; x < COLUMNS; x++ )
				for( int y = 0; y < ROWS; y++ ) {
					int mine = count( player, x, y, DIRECTIONS[d] );
					if( mine < 0 )  continue;
					int theirs = count( 1 - player, x, y, DIRECTIONS[d] );
					// A line that holds pieces of both players counts for neither. Two of mine
					// with none of theirs adds 8.
					if( theirs == 0 )  total += LINE_SCORE[mine];
					else if( mine == 0 )  total -= LINE_SCORE[theirs];
				}
		return total;
	}

	// The player's pieces in the line of four from (x, y) in direction dir,
	// or -1 if that line leaves the board.
	private int count( int player, int x, int y, int[] dir )
	{
		int n = 0;
		for( int k = 0; k < 4; k++, x += dir[0], y += dir[1] ) {
			// Lines that leave the board give -1, so isWinner never matches them and score skips
			// them.
			if( x < 0 || x >= COLUMNS || y < 0 || y >= ROWS )  return -1;
			if( board[x][y] == player )  n++;
		}
		return n;
	}
}
