/*
 * Checks the saved-game filter and comparator against a record store held in memory by
 * MicroEmulator. Each record holds two UTF strings, a phone number then a board, and only the
 * number is read back.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

public class GameRecordTest
{
	// Saved games, each a phone number and a board:
	private static RecordStore savedGames() throws Exception
	{
		// true creates the store if it does not exist yet.
		RecordStore store = new MemoryRecordStoreManager().openRecordStore("games", true);
		// 555-1 appears twice so that the filter must keep both matches.
		String[][] games = { {"555-3", "board c"}, {"555-1", "board a"}, {"555-2", "board b"}, {"555-1", "board d"} };
		for(int i = 0; i < games.length; i++)
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(games[i][0]);
			out.writeUTF(games[i][1]);
			store.addRecord(bytes.toByteArray(), 0, bytes.size());
		}
		return store;
	}

	private static String numbers(RecordEnumeration records) throws Exception
	{
		StringBuffer numbers = new StringBuffer();
		while(records.hasNextElement())
			numbers.append(new DataInputStream(new ByteArrayInputStream(records.nextRecord())).readUTF()).append(' ');
		return numbers.toString().trim();
	}

	@Test
	public void filterSelectsByNumberOrAllAndComparatorSortsByNumber() throws Exception
	{
		RecordStore store = savedGames();
		// An empty filter keeps every record, and the comparator puts them in ascending number
		// order.
		assertEquals("555-1 555-1 555-2 555-3", numbers(store.enumerateRecords(new GameRecordFilter(""), new GameRecordComparator(), false)));
		assertEquals("555-1 555-1", numbers(store.enumerateRecords(new GameRecordFilter("555-1"), new GameRecordComparator(), false)));
		// With no comparator the order is not defined, so only the count is checked.
		assertEquals(0, store.enumerateRecords(new GameRecordFilter("555-9"), null, false).numRecords());
	}
}
