/*
 * Stands for message 5118, version 2, whose request and response carry no fields. Every read,
 * write and size method here reads nothing, writes nothing or returns zero. List entries are
 * DSClientContact_List objects made by getNewListItem and fetched by the casting getters.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

/**
DS Client contact update.

version 2
*/
public class Api_DSClientContact extends DS_ApiMessage {
	
	static public final int API_MESSION_ID = 5118;
	static public final int API_MESSION_VER = 2;
	
	//operation descriptors are static constants in API similar to the following
	static public final DS_Operation R_UPDATE = new DS_Operation(0, false, false, true, false);
	
	public Api_DSClientContact()
	{
		super();
	}
	/* ++++++++++ Client functions ++++++++++ */
	
	public int Receive(DS_Communicator ds) throws IOException
	{
		return 0;
	}
	public DSClientContact_List getResponseList(int index)
	{
		// The cast throws ClassCastException if the list holds an element of another type.
		return (DSClientContact_List)ResponseList.get(index);
	}			

	
	/* ++++++++++ Server functions ++++++++++ */

	public int ReceiveRequest(DS_Communicator ds) throws IOException
	{
	
		
		// No request fields are read, so the size returned from getSize is zero.
		return getSize();
	}	
	public DSClientContact_List getRequestList(int index)
	{
		return (DSClientContact_List)RequestList.get(index);
	}
	
	
	/* ++++++++++ Common functions ++++++++++ */
	
	public int getSize()
	{
		int size = 0;
		
		return size;
	}
	
	public DS_Sendable getNewListItem()
	{
		return new DSClientContact_List();
	}
	
	
	public void Send(DS_Communicator ds)  throws IOException
	{

	}
	
	public void SendResponse(DS_Communicator ds)  throws IOException
	{

	}	
	
	public int getVersion()
	{
		return API_MESSION_VER;
	}	
	
	public int getRequestNumber()
	{
		return API_MESSION_ID;
	}					
	
}
