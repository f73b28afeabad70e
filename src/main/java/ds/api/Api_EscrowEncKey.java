/*
 * Reads and writes message 4426, version 1. Its request carries a box ID, two encryption-type
 * codes each followed by an opaque key of width 128, a received time and an escrow option. Its
 * response carries one long, respEscrowOption. Send and ReceiveRequest use that order, which
 * differs from the field declaration order: reqEscrowOption is declared first but travels last.
 * Four operation descriptors are defined, numbered 0 to 3.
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
Escrow one encryption key.

version 1
*/
public class Api_EscrowEncKey extends DS_ApiMessage {
	
	static public final int API_MESSION_ID = 4426;
	static public final int API_MESSION_VER = 1;
	
	//operation descriptors are static constants in API similar to the following
	static public final DS_Operation R_UPDATE = new DS_Operation(0, true, true, false, false);
	static public final DS_Operation R_REQUEST = new DS_Operation(1, false, true, false, false);
	static public final DS_Operation R_REQUESTESCROWNOW = new DS_Operation(2, true, true, false, false);
	static public final DS_Operation R_REQUESTUNESCROWNOW = new DS_Operation(3, true, false, false, false);
	
	//for sent parameters constants/variables are also defined
	
	public long reqEscrowOption;
	public long reqBoxID;
	public int reqPrivEncType;
	public String reqPrivKey;
	public int reqAccEncType;
	public String reqAccKey;
	public Date reqReceivedTime;
	public long respEscrowOption;
	
	public Api_EscrowEncKey()
	{
		super();
	}
	/* ++++++++++ Client functions ++++++++++ */
	
	public int Receive(DS_Communicator ds) throws IOException
	{
		// The response is a single long. Receive sizes it here because getSize counts only request
		// fields.
		respEscrowOption = DS_CommunicationApi.receive_long(ds);
		
		int size = 0;
		
		size += DS_CommunicationApi.getSize(respEscrowOption);
		
		return size;
	}
	public EscrowEncKey_List getResponseList(int index)
	{
		return (EscrowEncKey_List)ResponseList.get(index);
	}			

	
	/* ++++++++++ Server functions ++++++++++ */

	public int ReceiveRequest(DS_Communicator ds) throws IOException
	{
		reqBoxID = DS_CommunicationApi.receive_long(ds);
		reqPrivEncType = DS_CommunicationApi.receive_int(ds);
		// Both keys are read as opaque values with width 128, and Send passes the same width.
		reqPrivKey = DS_CommunicationApi.receive_Opaque(ds,128);
		reqAccEncType = DS_CommunicationApi.receive_int(ds);
		reqAccKey = DS_CommunicationApi.receive_Opaque(ds,128);
		reqReceivedTime = DS_CommunicationApi.receive_Date(ds);
		// This is read last to match Send, even though the field is declared first.
		reqEscrowOption = DS_CommunicationApi.receive_long(ds);
		
		return getSize();
	}	
	public EscrowEncKey_List getRequestList(int index)
	{
		return (EscrowEncKey_List)RequestList.get(index);
	}
	
	
	/* ++++++++++ Common functions ++++++++++ */
	
	public int getSize()
	{
		int size = 0;
		
		
		size += DS_CommunicationApi.getSize(reqBoxID);
		size += DS_CommunicationApi.getSize(reqPrivEncType);
		// The opaque size is computed from the width 128 alone, not from reqPrivKey's content, so
		// each key adds the same amount whatever the string holds.
		size += DS_CommunicationApi.getOpaqueSize(128);
		size += DS_CommunicationApi.getSize(reqAccEncType);
		size += DS_CommunicationApi.getOpaqueSize(128);
		size += DS_CommunicationApi.getSize(reqReceivedTime);
		size += DS_CommunicationApi.getSize(reqEscrowOption);
		
		return size;
	}
	
	public DS_Sendable getNewListItem()
	{
		return new EscrowEncKey_List();
	}
	
	
	public void Send(DS_Communicator ds)  throws IOException
	{
		DS_CommunicationApi.send_long(ds, reqBoxID);
		// reqPrivEncType directly precedes reqPrivKey, and reqAccEncType precedes reqAccKey, the
		// same pairing ReceiveRequest expects.
		DS_CommunicationApi.send_int(ds, reqPrivEncType);
		DS_CommunicationApi.send_Opaque(ds, reqPrivKey,128);
		DS_CommunicationApi.send_int(ds, reqAccEncType);
		DS_CommunicationApi.send_Opaque(ds, reqAccKey,128);
		DS_CommunicationApi.send_Date(ds, reqReceivedTime);
		DS_CommunicationApi.send_long(ds, reqEscrowOption);
		
	}
	
	public void SendResponse(DS_Communicator ds)  throws IOException
	{
		// This must stay the only value written, since Receive reads exactly one long.
		DS_CommunicationApi.send_long(ds, respEscrowOption);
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
