/*
 * Carries a backup start request as fifteen public fields and moves them over a DS_Communicator
 * through DS_CommunicationApi. Send, ReceiveRequest and getSize walk the fields in the same order
 * with matching encodings, and any change must be made in all three. Receive reads nothing and
 * returns 0. List entries are StartBackup_List objects from getNewListItem, and the message is
 * identified by the constants that getRequestNumber and getVersion return.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.util.Date;

public class Api_StartBackup extends DS_ApiMessage {

	/**
	 * Opvarg "ReqID"
	 **/
	public long reqReqID;
	/**
	 * Opvarg "BackupType"
	 **/
	public int reqBackupType;
	/**
	 * Opvarg "Description"
	 **/
	public String reqDescription;
	/**
	 * Opvarg "LastBackup"
	 **/
	public Date reqLastBackup;
	/**
	 * Opvarg "SyncTime"
	 **/
	public Date reqSyncTime;
	/**
	 * Opvarg "Version"
	 **/
	public long reqVersion;
	/**
	 * Opvarg "ConnectType"
	 **/
	public int reqConnectType;
	/**
	 * Opvarg "ServerType"
	 **/
	public long reqServerType;
	/**
	 * Opvarg "VerMajor"
	 **/
	public long reqVerMajor;
	/**
	 * Opvarg "VerMinor"
	 **/
	public long reqVerMinor;
	/**
	 * Opvarg "NetProvider"
	 **/
	public String reqNetProvider;
	/**
	 * Opvarg "ApplData"
	 **/
	public String reqApplData;
	/**
	 * Opvarg "ExtraFlag"
	 **/
	public long reqExtraFlag;
	/**
	 * Opvarg "BLMDescription"
	 **/
	public String reqBLMDescription;
	/**
	 * Opvarg "SizeCookie"
	 **/
	public String reqSizeCookie;

	/**
	 * Reads nothing and returns 0; the request fields are read by ReceiveRequest.
	 */
	@Override
	public int Receive(DS_Communicator c) throws java.io.IOException {
		return 0;
	}

	@Override
	public int ReceiveRequest(DS_Communicator c) throws java.io.IOException {

		// The reads must follow Send's order exactly, because each call takes the next value from
		// the stream.
		reqReqID = DS_CommunicationApi.receive_long(c);
		reqBackupType = DS_CommunicationApi.receive_int(c);
		reqDescription = DS_CommunicationApi.receive_WString(c);
		reqLastBackup = DS_CommunicationApi.receive_Date(c);
		reqSyncTime = DS_CommunicationApi.receive_Date(c);
		reqVersion = DS_CommunicationApi.receive_long(c);
		reqConnectType = DS_CommunicationApi.receive_int(c);
		reqServerType = DS_CommunicationApi.receive_long(c);
		reqVerMajor = DS_CommunicationApi.receive_long(c);
		reqVerMinor = DS_CommunicationApi.receive_long(c);
		// Only the network provider string carries a length argument, 80, which Send and getSize
		// repeat.
		reqNetProvider = DS_CommunicationApi.receive_WString(c, 80);
		reqApplData = DS_CommunicationApi.receive_WString(c);
		reqExtraFlag = DS_CommunicationApi.receive_long(c);
		reqBLMDescription = DS_CommunicationApi.receive_WString(c);
		reqSizeCookie = DS_CommunicationApi.receive_WString(c);

		// The size is recomputed from the fields just filled, so it depends on getSize listing
		// them the same way.
		return getSize();

	}

	@Override
	public int getSize() {
		int size = 0;
		// Each term uses the same encoding as the matching send call, with getWSize for strings,
		// so the sum equals what Send writes.
		size += DS_CommunicationApi.getSize(reqReqID);
		size += DS_CommunicationApi.getSize(reqBackupType);
		size += DS_CommunicationApi.getWSize(reqDescription);
		size += DS_CommunicationApi.getSize(reqLastBackup);
		size += DS_CommunicationApi.getSize(reqSyncTime);
		size += DS_CommunicationApi.getSize(reqVersion);
		size += DS_CommunicationApi.getSize(reqConnectType);
		size += DS_CommunicationApi.getSize(reqServerType);
		size += DS_CommunicationApi.getSize(reqVerMajor);
		size += DS_CommunicationApi.getSize(reqVerMinor);
		size += DS_CommunicationApi.getWSize(reqNetProvider, 80);
		size += DS_CommunicationApi.getWSize(reqApplData);
		size += DS_CommunicationApi.getSize(reqExtraFlag);
		size += DS_CommunicationApi.getWSize(reqBLMDescription);
		size += DS_CommunicationApi.getWSize(reqSizeCookie);
		return size;
	}

	public static final int API_MESSION_ID = 110;

	public static final int API_MESSION_VER = 16;

	/**
	 * This is the single operation this class declares, with code 0.
	 */
	public static final DS_Operation R_REQUEST = new DS_Operation(0, true,
			false, true, true);

	@Override
	public DS_Sendable getNewListItem() {
		return new StartBackup_List();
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

		// This field order is the wire layout that ReceiveRequest and getSize reproduce.
		DS_CommunicationApi.send_long(c, reqReqID);
		DS_CommunicationApi.send_int(c, reqBackupType);
		DS_CommunicationApi.send_WString(c, reqDescription);
		DS_CommunicationApi.send_Date(c, reqLastBackup);
		DS_CommunicationApi.send_Date(c, reqSyncTime);
		DS_CommunicationApi.send_long(c, reqVersion);
		DS_CommunicationApi.send_int(c, reqConnectType);
		DS_CommunicationApi.send_long(c, reqServerType);
		DS_CommunicationApi.send_long(c, reqVerMajor);
		DS_CommunicationApi.send_long(c, reqVerMinor);
		DS_CommunicationApi.send_WString(c, reqNetProvider, 80);
		DS_CommunicationApi.send_WString(c, reqApplData);
		DS_CommunicationApi.send_long(c, reqExtraFlag);
		DS_CommunicationApi.send_WString(c, reqBLMDescription);
		DS_CommunicationApi.send_WString(c, reqSizeCookie);

	}

	public void SendResponse(DS_Communicator c) throws java.io.IOException {

	}

	/**
	 * The cast fails with ClassCastException if the entry at index is not a StartBackup_List.
	 */
	public StartBackup_List getResponseList(int index) {
		return (StartBackup_List) ResponseList.get(index);
	}

	public StartBackup_List getRequestList(int index) {
		return (StartBackup_List) RequestList.get(index);
	}

}
