/*
 * Reads and writes message 222, version 30, with a fourteen-field request and a two-field
 * response. The request holds IDs, counts, three Date fields, a sync flag and two wide strings
 * with no length bound. Send, ReceiveRequest and getSize walk these fields in one fixed order, the
 * same order in which they are declared. The response holds respFiles and respArchiveID, written
 * by SendResponse and read by Receive in that order. Six operation descriptors are defined,
 * numbered 0 to 5.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;
import java.util.Date;

/**
Delete request.

version 30
*/
public class Api_DeleteRequest extends DS_ApiMessage {
	
	static public final int API_MESSION_ID = 222;
	static public final int API_MESSION_VER = 30;
	
	//operation descriptors are static constants in API similar to the following
	static public final DS_Operation R_ADDBLM = new DS_Operation(0, true, false, true, false);
	static public final DS_Operation R_DELETELAST = new DS_Operation(1, true, false, true, false);
	static public final DS_Operation R_DELETEGENERATION = new DS_Operation(2, true, false, true, true);
	static public final DS_Operation R_LIST = new DS_Operation(3, true, false, false, true);
	static public final DS_Operation R_ACTIVATE = new DS_Operation(4, true, false, false, false);
	static public final DS_Operation R_REQUEST = new DS_Operation(5, true, true, true, false);
	
	//for sent parameters constants/variables are also defined
	
	public long respFiles;
	public long respArchiveID;
	public long reqOnlineFiles;
	/**
	 * This is held as a Java long but sent, read and sized with the DWORDLONG calls rather than
	 * the plain long ones. All three places must use the same family.
	 */
	public long reqOnLineAmount;
	public int reqType;
	public long reqReqID;
	public Date reqSyncTime;
	public long reqID;
	public Date reqBackupTimeReq;
	public Date reqLastSeen;
	public boolean reqCheckSync;
	public String reqBLMDescription;
	public long reqApplID;
	public long reqDirID;
	public String reqDescription;
	public long reqArchiveID;
	
	public Api_DeleteRequest()
	{
		super();
	}
	/* ++++++++++ Client functions ++++++++++ */
	
	public int Receive(DS_Communicator ds) throws IOException
	{
		respFiles = DS_CommunicationApi.receive_long(ds);
		respArchiveID = DS_CommunicationApi.receive_long(ds);
		
		// Receive computes the response size itself, since getSize covers only the request fields.
		int size = 0;
		
		size += DS_CommunicationApi.getSize(respFiles);
		size += DS_CommunicationApi.getSize(respArchiveID);
		
		return size;
	}
	public DeleteRequest_List getResponseList(int index)
	{
		return (DeleteRequest_List)ResponseList.get(index);
	}			

	
	/* ++++++++++ Server functions ++++++++++ */

	public int ReceiveRequest(DS_Communicator ds) throws IOException
	{
		reqOnlineFiles = DS_CommunicationApi.receive_long(ds);
		// Order matters: each value is read in the exact position Send writes it. Inserting or
		// moving a field here must be mirrored in Send and getSize.
		reqOnLineAmount = DS_CommunicationApi.receive_DWORDLONG(ds);
		reqType = DS_CommunicationApi.receive_int(ds);
		reqReqID = DS_CommunicationApi.receive_long(ds);
		reqSyncTime = DS_CommunicationApi.receive_Date(ds);
		reqID = DS_CommunicationApi.receive_long(ds);
		reqBackupTimeReq = DS_CommunicationApi.receive_Date(ds);
		reqLastSeen = DS_CommunicationApi.receive_Date(ds);
		reqCheckSync = DS_CommunicationApi.receive_boolean(ds);
		// No length bound is passed here, unlike the bounded strings in other messages. getWSize
		// and send_WString are likewise called without one.
		reqBLMDescription = DS_CommunicationApi.receive_WString(ds);
		reqApplID = DS_CommunicationApi.receive_long(ds);
		reqDirID = DS_CommunicationApi.receive_long(ds);
		reqDescription = DS_CommunicationApi.receive_WString(ds);
		reqArchiveID = DS_CommunicationApi.receive_long(ds);
		
		return getSize();
	}	
	public DeleteRequest_List getRequestList(int index)
	{
		return (DeleteRequest_List)RequestList.get(index);
	}
	
	
	/* ++++++++++ Common functions ++++++++++ */
	
	public int getSize()
	{
		int size = 0;
		
		
		// The total is the sum of the fourteen per-field sizes from DS_CommunicationApi, in the
		// same order as Send. The value ReceiveRequest returns is therefore computed from the
		// fields it has just filled.
		size += DS_CommunicationApi.getSize(reqOnlineFiles);
		size += DS_CommunicationApi.getDWORDLONGSize(reqOnLineAmount);
		size += DS_CommunicationApi.getSize(reqType);
		size += DS_CommunicationApi.getSize(reqReqID);
		size += DS_CommunicationApi.getSize(reqSyncTime);
		size += DS_CommunicationApi.getSize(reqID);
		size += DS_CommunicationApi.getSize(reqBackupTimeReq);
		size += DS_CommunicationApi.getSize(reqLastSeen);
		size += DS_CommunicationApi.getSize(reqCheckSync);
		size += DS_CommunicationApi.getWSize(reqBLMDescription);
		size += DS_CommunicationApi.getSize(reqApplID);
		size += DS_CommunicationApi.getSize(reqDirID);
		size += DS_CommunicationApi.getWSize(reqDescription);
		size += DS_CommunicationApi.getSize(reqArchiveID);
		
		return size;
	}
	
	public DS_Sendable getNewListItem()
	{
		return new DeleteRequest_List();
	}
	
	
	public void Send(DS_Communicator ds)  throws IOException
	{
		DS_CommunicationApi.send_long(ds, reqOnlineFiles);
		DS_CommunicationApi.send_DWORDLONG(ds, reqOnLineAmount);
		DS_CommunicationApi.send_int(ds, reqType);
		DS_CommunicationApi.send_long(ds, reqReqID);
		// Date fields go through send_Date. The matching receive_Date and getSize(Date) calls sit
		// in the same position in the other two methods.
		DS_CommunicationApi.send_Date(ds, reqSyncTime);
		DS_CommunicationApi.send_long(ds, reqID);
		DS_CommunicationApi.send_Date(ds, reqBackupTimeReq);
		DS_CommunicationApi.send_Date(ds, reqLastSeen);
		DS_CommunicationApi.send_boolean(ds, reqCheckSync);
		DS_CommunicationApi.send_WString(ds, reqBLMDescription);
		DS_CommunicationApi.send_long(ds, reqApplID);
		DS_CommunicationApi.send_long(ds, reqDirID);
		DS_CommunicationApi.send_WString(ds, reqDescription);
		DS_CommunicationApi.send_long(ds, reqArchiveID);
		
	}
	
	public void SendResponse(DS_Communicator ds)  throws IOException
	{
		// respFiles comes before respArchiveID, the order in which Receive reads them.
		DS_CommunicationApi.send_long(ds, respFiles);
		DS_CommunicationApi.send_long(ds, respArchiveID);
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
