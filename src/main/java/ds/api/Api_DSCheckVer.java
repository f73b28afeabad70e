/*
 * Reads and writes message 372, version 5. The request sends a version string bounded at 10, and
 * the response returns a text bounded at 255. The client writes reqVersion with Send and reads
 * respText with Receive. The server reads reqVersion with ReceiveRequest and writes respText with
 * SendResponse. Both sides use the plain String calls, not the WString ones.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

/**
Client version check.

version 5
*/
public class Api_DSCheckVer extends DS_ApiMessage {
	
	static public final int API_MESSION_ID = 372;
	static public final int API_MESSION_VER = 5;
	
	//operation descriptors are static constants in API similar to the following
	static public final DS_Operation R_REQUEST = new DS_Operation(0, true, true, false, true);
	
	//for sent parameters constants/variables are also defined
	
	public String respText; //(255)
	public String reqVersion; //(10)
	
	public Api_DSCheckVer()
	{
		super();
	}
	/* ++++++++++ Client functions ++++++++++ */
	
	public int Receive(DS_Communicator ds) throws IOException
	{
		respText = DS_CommunicationApi.receive_String(ds,255);
		
		// Receive sizes the response itself, because getSize covers only the request field
		// reqVersion.
		int size = 0;
		
		size += DS_CommunicationApi.getSize(respText,255);
		
		return size;
	}
	public DSCheckVer_List getResponseList(int index)
	{
		return (DSCheckVer_List)ResponseList.get(index);
	}			

	
	/* ++++++++++ Server functions ++++++++++ */

	public int ReceiveRequest(DS_Communicator ds) throws IOException
	{
		reqVersion = DS_CommunicationApi.receive_String(ds,10);
		
		return getSize();
	}	
	public DSCheckVer_List getRequestList(int index)
	{
		return (DSCheckVer_List)RequestList.get(index);
	}
	
	
	/* ++++++++++ Common functions ++++++++++ */
	
	public int getSize()
	{
		int size = 0;
		
		
		size += DS_CommunicationApi.getSize(reqVersion,10);
		
		return size;
	}
	
	public DS_Sendable getNewListItem()
	{
		return new DSCheckVer_List();
	}
	
	
	public void Send(DS_Communicator ds)  throws IOException
	{
		DS_CommunicationApi.send_String(ds, reqVersion,10);
		
	}
	
	public void SendResponse(DS_Communicator ds)  throws IOException
	{
		// The 255 bound must match the one in Receive, so both ends read and write the same width.
		DS_CommunicationApi.send_String(ds, respText, 255);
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
