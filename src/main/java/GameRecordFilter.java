import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordFilter;

/**
 * Selects saved-game records whose first UTF string equals the given phone number.
 */
class GameRecordFilter implements RecordFilter{
	private String phoneNumber; // phone number to filter on
	public GameRecordFilter(String phoneNumber)
	{
	   this.phoneNumber = phoneNumber;
	}

	public boolean matches(byte[] byte1)
	{
	   ByteArrayInputStream bin1 = new ByteArrayInputStream(byte1);
	   DataInputStream din1 = new DataInputStream(bin1);
	   
	   boolean result = false;
	   try
	   {
		  // If an empty phone number was specified, then show all 
		  //  records stored on disk:
		  if(!phoneNumber.equals(""))
	         result = din1.readUTF().equals(phoneNumber);
		   else
			 result = true;

	      din1.close();
 	      bin1.close();
	   }
	   catch(IOException e)
	   {
		   e.printStackTrace();
	   }
	   return result;
	}
}
