/*
 * Reads and writes message 468, version 4. Its request carries a single box number as a wide
 * string with bound 12, and its response has no fields. The client writes reqDSBoxNumber with
 * Send, the server reads it with ReceiveRequest, and getSize reports its encoded size. Two
 * operation descriptors are defined, numbered 0 and 1.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

/**
DS Client info for given box number.

version 4
*/
public class Api_DSClientInfo extends DS_ApiMessage {
	
	static public final int API_MESSION_ID = 468;
	static public final int API_MESSION_VER = 4;
	
	//operation descriptors are static constants in API similar to the following
	static public final DS_Operation R_UPDATE = new DS_Operation(0, true, false, true, false);
	static public final DS_Operation R_SHOW = new DS_Operation(1, true, false, false, true);
	
	//for sent parameters constants/variables are also defined
	
	public String reqDSBoxNumber; //(12)
	
	public Api_DSClientInfo()
	{
		super();
	}
	/* ++++++++++ Client functions ++++++++++ */
	
	public int Receive(DS_Communicator ds) throws IOException
	{
		// There are no response fields, so nothing is read and zero is returned.
		return 0;
	}
	public DSClientInfo_List getResponseList(int index)
	{
		return (DSClientInfo_List)ResponseList.get(index);
	}			

	
	/* ++++++++++ Server functions ++++++++++ */

	public int ReceiveRequest(DS_Communicator ds) throws IOException
	{
		// The bound 12 is repeated in getSize and Send and must stay the same in all three.
		reqDSBoxNumber = DS_CommunicationApi.receive_WString(ds,12);
		
		return getSize();
	}	
	public DSClientInfo_List getRequestList(int index)
	{
		// Elements are cast to DSClientInfo_List, the type getNewListItem creates.
		return (DSClientInfo_List)RequestList.get(index);
	}
	
	
	/* ++++++++++ Common functions ++++++++++ */
	
	public int getSize()
	{
		int size = 0;
		
		
		size += DS_CommunicationApi.getWSize(reqDSBoxNumber,12);
		
		return size;
	}
	
	public DS_Sendable getNewListItem()
	{
		return new DSClientInfo_List();
	}
	
	
	public void Send(DS_Communicator ds)  throws IOException
	{
		DS_CommunicationApi.send_WString(ds, reqDSBoxNumber,12);
		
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
