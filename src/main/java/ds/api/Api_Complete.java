/*
 * Reads and writes message 260, version 5. Its request carries one int, reqStatus, and its
 * response carries no fields of its own. A client fills reqStatus and calls Send. The server calls
 * ReceiveRequest, which reads that int back in the same position and returns getSize. Response and
 * request list entries are Complete_List objects, created by getNewListItem and fetched through
 * the casting getters.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

/**
Complete api.

version 5
*/
public class Api_Complete extends DS_ApiMessage {
	
	static public final int API_MESSION_ID = 260;
	static public final int API_MESSION_VER = 5;
	
	//operation descriptors are static constants in API similar to the following
	static public final DS_Operation R_REQUEST = new DS_Operation(0, true, false, true, false);
	
	//for sent parameters constants/variables are also defined
	
	public int reqStatus;
	
	public Api_Complete()
	{
		super();
	}
	/* ++++++++++ Client functions ++++++++++ */
	
	public int Receive(DS_Communicator ds) throws IOException
	{
		// The response has no scalar fields, so nothing is read from ds and zero bytes are
		// reported.
		return 0;
	}
	public Complete_List getResponseList(int index)
	{
		return (Complete_List)ResponseList.get(index);
	}			

	
	/* ++++++++++ Server functions ++++++++++ */

	public int ReceiveRequest(DS_Communicator ds) throws IOException
	{
		reqStatus = DS_CommunicationApi.receive_int(ds);
		
		return getSize();
	}	
	public Complete_List getRequestList(int index)
	{
		return (Complete_List)RequestList.get(index);
	}
	
	
	/* ++++++++++ Common functions ++++++++++ */
	
	public int getSize()
	{
		int size = 0;
		
		
		// getSize counts only reqStatus, so it must cover the same fields as Send and
		// ReceiveRequest, in step with them.
		size += DS_CommunicationApi.getSize(reqStatus);
		
		return size;
	}
	
	public DS_Sendable getNewListItem()
	{
		return new Complete_List();
	}
	
	
	public void Send(DS_Communicator ds)  throws IOException
	{
		DS_CommunicationApi.send_int(ds, reqStatus);
		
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
