/*
 * Reads and writes message 4318, version 1. Its request carries a single string, reqFileBuffer,
 * bounded at 32800, and its response has no fields. The client writes the string with Send, the
 * server reads it with ReceiveRequest, and getSize reports its size using the same bound. There is
 * one operation descriptor, R_UPDATE.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

/**
Update login cookie.

version 1
*/
public class Api_LoginCookie extends DS_ApiMessage {
	
	static public final int API_MESSION_ID = 4318;
	static public final int API_MESSION_VER = 1;
	
	//operation descriptors are static constants in API similar to the following
	static public final DS_Operation R_UPDATE = new DS_Operation(0, true, false, false, false);
	
	//for sent parameters constants/variables are also defined
	

	public String reqFileBuffer; //(32800)

	
	public Api_LoginCookie()
	{
		super();
	}
	/* ++++++++++ Client functions ++++++++++ */
	
	public int Receive(DS_Communicator ds) throws IOException
	{
		// Nothing is read because the response has no fields.
		return 0;
	}
	public LoginCookie_List getResponseList(int index)
	{
		return (LoginCookie_List)ResponseList.get(index);
	}			

	
	/* ++++++++++ Server functions ++++++++++ */

	public int ReceiveRequest(DS_Communicator ds) throws IOException
	{
		// The bound 32800 matches the field comment and recurs in getSize and Send. The plain
		// String calls are used here, not the WString ones, and all three must stay the same
		// family.
		reqFileBuffer = DS_CommunicationApi.receive_String(ds,32800);
		
		return getSize();
	}	
	public LoginCookie_List getRequestList(int index)
	{
		return (LoginCookie_List)RequestList.get(index);
	}
	
	
	/* ++++++++++ Common functions ++++++++++ */
	
	public int getSize()
	{
		int size = 0;
		
		
		size += DS_CommunicationApi.getSize(reqFileBuffer,32800);
		
		return size;
	}
	
	public DS_Sendable getNewListItem()
	{
		return new LoginCookie_List();
	}
	
	
	public void Send(DS_Communicator ds)  throws IOException
	{
		DS_CommunicationApi.send_String(ds, reqFileBuffer,32800);
		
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
