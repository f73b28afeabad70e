/*
 * Reads and writes message 482, version 5. Its request carries an account ID, a used-size flag and
 * two bounded wide strings, and its response has no fields. Send, ReceiveRequest and getSize each
 * walk those four fields in the same order: reqAccountID, reqShowUsedSize, reqAccountName,
 * reqAccountNum. ReceiveRequest fills the public fields from the stream and returns getSize, the
 * summed size of those fields. Three operation descriptors are defined, numbered 0 to 2.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

/**
Customer quota api.

version 5
*/
public class Api_CustomerQuota extends DS_ApiMessage {
	
	static public final int API_MESSION_ID = 482;
	static public final int API_MESSION_VER = 5;
	
	//operation descriptors are static constants in API similar to the following
	static public final DS_Operation R_UPDATE = new DS_Operation(0, true, false, true, true);
	static public final DS_Operation R_LIST = new DS_Operation(1, true, false, false, true);
	static public final DS_Operation R_SHOW = new DS_Operation(2, true, false, false, true);
	
	//for sent parameters constants/variables are also defined
	
	public long reqAccountID;
	public boolean reqShowUsedSize;
	public String reqAccountName; //(50)
	public String reqAccountNum; //(10)
	
	public Api_CustomerQuota()
	{
		super();
	}
	/* ++++++++++ Client functions ++++++++++ */
	
	public int Receive(DS_Communicator ds) throws IOException
	{
		// No response fields exist, so nothing is read and zero is returned.
		return 0;
	}
	public CustomerQuota_List getResponseList(int index)
	{
		return (CustomerQuota_List)ResponseList.get(index);
	}			

	
	/* ++++++++++ Server functions ++++++++++ */

	public int ReceiveRequest(DS_Communicator ds) throws IOException
	{
		reqAccountID = DS_CommunicationApi.receive_long(ds);
		reqShowUsedSize = DS_CommunicationApi.receive_boolean(ds);;
		// The bound 50 here, and 10 for reqAccountNum, matches the field comments and is repeated
		// in getSize and Send. All three must change together, or the computed size stops
		// describing what is written.
		reqAccountName = DS_CommunicationApi.receive_WString(ds,50);
		reqAccountNum = DS_CommunicationApi.receive_WString(ds,10);
		
		return getSize();
	}	
	public CustomerQuota_List getRequestList(int index)
	{
		return (CustomerQuota_List)RequestList.get(index);
	}
	
	
	/* ++++++++++ Common functions ++++++++++ */
	
	public int getSize()
	{
		int size = 0;
		
		
		size += DS_CommunicationApi.getSize(reqAccountID);
		 // Each line mirrors one receive step. Adding a field means adding it here, in
		 // ReceiveRequest and in Send, in the same position.
		 size += DS_CommunicationApi.getSize(reqShowUsedSize);;
		size += DS_CommunicationApi.getWSize(reqAccountName,50);
		size += DS_CommunicationApi.getWSize(reqAccountNum,10);
		
		return size;
	}
	
	public DS_Sendable getNewListItem()
	{
		return new CustomerQuota_List();
	}
	
	
	public void Send(DS_Communicator ds)  throws IOException
	{
		DS_CommunicationApi.send_long(ds, reqAccountID);
		 DS_CommunicationApi.send_boolean(ds, reqShowUsedSize);;
		 DS_CommunicationApi.send_WString(ds, reqAccountName,50);
		 DS_CommunicationApi.send_WString(ds, reqAccountNum,10);
		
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
