/*
 * Orders saved game records by the UTF string each record begins with, so a record store
 * enumeration comes back sorted.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

class GameRecordComparator implements RecordComparator{
	public int compare(byte[] byte1, byte[] byte2)
	{
	   ByteArrayInputStream bin1 = new ByteArrayInputStream(byte1);
	   DataInputStream din1 = new DataInputStream(bin1);
	   
	   ByteArrayInputStream bin2 = new ByteArrayInputStream(byte2);
	   DataInputStream din2 = new DataInputStream(bin2);
	   
	   int result = 0;
	   try
	   {
	      result = din1.readUTF().compareTo(din2.readUTF());
	      din1.close();
	      din2.close();
 	      bin1.close();
	      bin2.close();
	   }
	   catch(IOException e)
	   {
		   e.printStackTrace();
	   }
	   // Maps the sign of compareTo onto the record store constants; if either read fails, result
	   // stays 0 and the records count as EQUIVALENT.
	   return result < 0 ? PRECEDES : (result > 0 ? FOLLOWS : EQUIVALENT);
	}
}
