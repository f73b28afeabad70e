/*
 * Carries a directory sync request made of six fields and moves them to and from a
 * DS_Communicator. Send, ReceiveRequest and getSize walk the fields in one shared order with
 * matching encodings. Receive reads nothing and returns 0. Three operations are declared with
 * codes 0, 1 and 2, and list entries are SyncDir_List objects.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.util.Date;

public class Api_SyncDir extends DS_ApiMessage {

	/**
	 * Opvarg "DirName"
	 **/
	public String reqDirName;
	/**
	 * Opvarg "DirType"
	 **/
	public long reqDirType;
	/**
	 * Opvarg "ReqID"
	 **/
	public long reqReqID;
	/**
	 * Opvarg "ID"
	 **/
	public long reqID;
	/**
	 * Opvarg "LastBackup"
	 **/
	public Date reqLastBackup;
	/**
	 * Opvarg "SizeCookie"
	 **/
	public String reqSizeCookie;

	@Override
	public int Receive(DS_Communicator c) throws java.io.IOException {
		return 0;
	}

	/**
	 * The reads mirror Send's order; a mismatch would misread every value after it.
	 */
	@Override
	public int ReceiveRequest(DS_Communicator c) throws java.io.IOException {

		reqDirName = DS_CommunicationApi.receive_WString(c);
		reqDirType = DS_CommunicationApi.receive_long(c);
		reqReqID = DS_CommunicationApi.receive_long(c);
		// reqID uses the DWORDLONG reader rather than receive_long, and Send and getSize must use
		// the DWORDLONG variants too.
		reqID = DS_CommunicationApi.receive_DWORDLONG(c);
		reqLastBackup = DS_CommunicationApi.receive_Date(c);
		reqSizeCookie = DS_CommunicationApi.receive_WString(c);

		// The size is computed from the decoded values, not counted from the stream.
		return getSize();

	}

	@Override
	public int getSize() {
		int size = 0;
		size += DS_CommunicationApi.getWSize(reqDirName);
		size += DS_CommunicationApi.getSize(reqDirType);
		size += DS_CommunicationApi.getSize(reqReqID);
		// The DWORDLONG size call matches the encoding used for reqID in Send and ReceiveRequest.
		size += DS_CommunicationApi.getDWORDLONGSize(reqID);
		size += DS_CommunicationApi.getSize(reqLastBackup);
		size += DS_CommunicationApi.getWSize(reqSizeCookie);
		return size;
	}

	public static final int API_MESSION_ID = 422;

	public static final int API_MESSION_VER = 9;

	/**
	 * The three operation codes 0, 1 and 2 are distinct, and each constant is built with its own
	 * flags.
	 */
	public static final DS_Operation R_LIST = new DS_Operation(0, true, false,
			false, true);

	public static final DS_Operation R_REQUEST = new DS_Operation(1, true,
			false, true, false);

	public static final DS_Operation R_REQUESTSYNCTIME = new DS_Operation(2,
			true, false, false, true);

	@Override
	public DS_Sendable getNewListItem() {
		return new SyncDir_List();
	}

	@Override
	public int getVersion() {
		return API_MESSION_VER;
	}

	@Override
	public int getRequestNumber() {
		return API_MESSION_ID;
	}

	@Override
	public void Send(DS_Communicator c) throws java.io.IOException {

		DS_CommunicationApi.send_WString(c, reqDirName);
		DS_CommunicationApi.send_long(c, reqDirType);
		DS_CommunicationApi.send_long(c, reqReqID);
		DS_CommunicationApi.send_DWORDLONG(c, reqID);
		DS_CommunicationApi.send_Date(c, reqLastBackup);
		DS_CommunicationApi.send_WString(c, reqSizeCookie);

	}

	public void SendResponse(DS_Communicator c) throws java.io.IOException {

	}

	/**
	 * The cast throws ClassCastException if the entry at index is not a SyncDir_List.
	 */
	public SyncDir_List getResponseList(int index) {
		return (SyncDir_List) ResponseList.get(index);
	}

	public SyncDir_List getRequestList(int index) {
		return (SyncDir_List) RequestList.get(index);
	}

}
