import static org.junit.Assert.*;

import org.junit.Test;

public class GameEngineTest
{
	// Drops pieces for the players in turn, starting with player 0.
	private static GameEngine play(int[] columns)
	{
		GameEngine engine = new GameEngine();
		for(int i = 0; i < columns.length; i++)
			assertTrue(engine.makeMove(i % 2, columns[i])[1] >= 0);
		return engine;
	}

	@Test
	public void fourInEachDirectionWins()
	{
		int[][] games = {
			{0, 0, 1, 1, 2, 2, 3},				// across
			{0, 1, 0, 1, 0, 1, 0},				// up
			{0, 1, 1, 2, 2, 3, 2, 3, 3, 6, 3},	// up to the right
			{6, 5, 5, 4, 4, 3, 4, 3, 3, 0, 3},	// up to the left
		};
		for(int g = 0; g < games.length; g++)
		{
			int[] moves = games[g];
			// Without its last move, no game is won, so the last move is the one that makes the
			// four.
			int[] allButLast = new int[moves.length - 1];
			System.arraycopy(moves, 0, allButLast, 0, allButLast.length);
			assertFalse("game " + g, play(allButLast).isWinner(0));
			GameEngine engine = play(moves);
			assertTrue("game " + g, engine.isWinner(0));
			assertFalse("game " + g, engine.isWinner(1));
		}
	}

	@Test
	public void fullColumnOrOffTheBoardIsRefused()
	{
		GameEngine engine = play(new int[] {2, 2, 2, 2, 2, 2});
		assertTrue(engine.makeMove(0, 2)[1] < 0);
		assertTrue(engine.makeMove(0, -1)[1] < 0);
		assertTrue(engine.makeMove(0, 7)[1] < 0);
		// The sixth piece in column 2, at row 5, came from index 5, which is player 1. The refused
		// moves changed nothing.
		assertEquals(1, engine.getBoard()[2][5]);
		int[] move = engine.computerMove(0, 4);
		assertTrue(move[0] != 2);
	}

	@Test
	public void fullBoardWithoutFourIsATieAndLeavesTheComputerNoMove()
	{
		GameEngine engine = new GameEngine();
		for(int y = 0; y < GameState.ROWS; y++)
			for(int x = 0; x < GameState.COLUMNS; x++)
				engine.makeMove((y / 2 + x) % 2, x);
		assertFalse(engine.isWinner(0) || engine.isWinner(1));
		assertTrue(engine.isTie());
		assertNull(engine.computerMove(1, 4));
		assertFalse(play(new int[] {0, 1, 2, 3}).isTie());
	}

	@Test
	public void computerTakesItsWinBeforeBlocking()
	{
		// Player 1 has three across at the bottom, player 0 three up column 6.
		GameEngine engine = play(new int[] {6, 0, 6, 1, 6, 2});
		// The result is {column, row}: the computer wins at column 3, row 0, instead of blocking
		// column 6.
		assertArrayEquals(new int[] {3, 0}, engine.computerMove(1, 4));
		assertTrue(engine.isWinner(1));
	}

	@Test
	public void computerBlocksAFourAndChangesOnlyItsOwnColumn()
	{
		// Player 0 has three up column 5 and is to move again after the computer.
		GameEngine engine = play(new int[] {5, 0, 5, 1, 5});
		assertArrayEquals(new int[] {5, 3}, engine.computerMove(1, 4));
		assertEquals(6, Phone.pieces(engine.getBoard()));
	}

	@Test
	public void computerBlocksAnOpenThreeBeforeItForms()
	{
		// Player 0 has two across at the bottom with open cells both sides; a third would make
		// two threats at once.
		GameEngine engine = play(new int[] {2, 6, 3});
		int column = engine.computerMove(1, 4)[0];
		assertTrue("column " + column, column == 1 || column == 4);
	}
}
