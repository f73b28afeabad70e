/*
 * Reads and writes message 330, version 1. Its request carries one long, reqSend, and its response
 * has no fields. Send writes reqSend, and ReceiveRequest reads it back and returns getSize, which
 * is just the size of that long. Receive and SendResponse do nothing. List entries are
 * FileQueue_List objects.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

/**
File queue.

version 1
*/
public class Api_FileQueue extends DS_ApiMessage {
	
	static public final int API_MESSION_ID = 330;
	static public final int API_MESSION_VER = 1;
	
	//operation descriptors are static constants in API similar to the following
	static public final DS_Operation R_REQUEST = new DS_Operation(0, true, false, false, false);
	
	//for sent parameters constants/variables are also defined
	
	public long reqSend;
	
	public Api_FileQueue()
	{
		super();
	}
	/* ++++++++++ Client functions ++++++++++ */
	
	public int Receive(DS_Communicator ds) throws IOException
	{
		// No response fields exist, so the stream is left untouched and zero is returned.
		return 0;
	}
	public FileQueue_List getResponseList(int index)
	{
		return (FileQueue_List)ResponseList.get(index);
	}			

	
	/* ++++++++++ Server functions ++++++++++ */

	public int ReceiveRequest(DS_Communicator ds) throws IOException
	{
		// A send_long on one side pairs with this receive_long on the other. Switching either to
		// another encoding breaks the pairing, and getSize(long) would then no longer match.
		reqSend = DS_CommunicationApi.receive_long(ds);
		
		return getSize();
	}	
	public FileQueue_List getRequestList(int index)
	{
		return (FileQueue_List)RequestList.get(index);
	}
	
	
	/* ++++++++++ Common functions ++++++++++ */
	
	public int getSize()
	{
		int size = 0;
		
		
		size += DS_CommunicationApi.getSize(reqSend);
		
		return size;
	}
	
	public DS_Sendable getNewListItem()
	{
		return new FileQueue_List();
	}
	
	
	public void Send(DS_Communicator ds)  throws IOException
	{
		DS_CommunicationApi.send_long(ds, reqSend);
		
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
