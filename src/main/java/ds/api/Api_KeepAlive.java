package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

/**
Keeps the connection alive.

version 1
*/
public class Api_KeepAlive extends DS_ApiMessage {
	
	//operation descriptors are static constants in API similar to the following
	static public final DS_Operation R_REQUEST = new DS_Operation(0, false, false, false, false);
	
	public Api_KeepAlive()
	{
		super();
	}
	/* ++++++++++ Client functions ++++++++++ */
	
	public int Receive(DS_Communicator ds) throws IOException
	{
		return 0;
	}

	
	/* ++++++++++ Server functions ++++++++++ */

	public int ReceiveRequest(DS_Communicator ds) throws IOException
	{
	
		
		// There are no fields, so nothing is read and the size is 0.
		return getSize();
	}	
	
	
	/* ++++++++++ Common functions ++++++++++ */
	
	public int getSize()
	{
		int size = 0;
		
		return size;
	}
	
	public DS_Sendable getNewListItem()
	{
		return new KeepAlive_List();
	}
	
	
	/**
	 * Nothing is written, because the message has an empty body.
	 */
	public void Send(DS_Communicator ds)  throws IOException
	{

	}
	
	public int getVersion()
	{
		// This class declares no API_MESSION constants, so these literal values identify the
		// message.
		return 1;
	}	
	
	public int getRequestNumber()
	{
		return 0x0A;
	}					
	
}
