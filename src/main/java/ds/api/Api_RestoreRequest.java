/*
 * Carries one restore request as public fields and converts it to and from the wire through
 * DS_CommunicationApi. Send writes the nineteen fields in a fixed order, ReceiveRequest reads them
 * back in that same order, and getSize adds up their encoded sizes in that order too, so all three
 * must be changed together or every later field is misread. Receive reads nothing and returns 0.
 * List entries are created by getNewListItem and fetched through getResponseList and
 * getRequestList. The message is identified by the two constants that getRequestNumber and
 * getVersion return.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.util.Date;

public class Api_RestoreRequest extends DS_ApiMessage {

	/**
	 * Opvarg "ReqID"
	 **/
	public long reqReqID;
	/**
	 * Opvarg "Description"
	 **/
	public String reqDescription;
	/**
	 * Opvarg "SyncTime"
	 **/
	public Date reqSyncTime;
	/**
	 * Opvarg "DirType"
	 **/
	public int reqDirType;
	/**
	 * Opvarg "ServerID"
	 **/
	public long reqServerID;
	/**
	 * Opvarg "ApplID"
	 **/
	public int reqApplID;
	/**
	 * Opvarg "ToTime"
	 **/
	public Date reqToTime;
	/**
	 * Opvarg "UserName"
	 **/
	public String reqUserName;
	/**
	 * Opvarg "CdMedia"
	 **/
	public String reqCdMedia;
	/**
	 * Opvarg "CDOptions"
	 **/
	public long reqCDOptions;
	/**
	 * Opvarg "CheckSync"
	 **/
	public boolean reqCheckSync;
	/**
	 * Opvarg "RestoreType"
	 **/
	public long reqRestoreType;
	/**
	 * Opvarg "ValidationType"
	 **/
	public long reqValidationType;
	/**
	 * Opvarg "AccEncType"
	 **/
	public int reqAccEncType;
	/**
	 * Opvarg "PrivEncType"
	 **/
	public int reqPrivEncType;
	/**
	 * Opvarg "AccKey"
	 **/
	public String reqAccKey;
	/**
	 * Opvarg "PrivKey"
	 **/
	public String reqPrivKey;
	/**
	 * Opvarg "BLMDescription"
	 **/
	public String reqBLMDescription;
	/**
	 * Opvarg "RestoreReadThreads"
	 **/
	public long reqRestoreReadThreads;

	/**
	 * Reads nothing from c and reports a size of zero, because the request fields are read by
	 * ReceiveRequest instead.
	 */
	@Override
	public int Receive(DS_Communicator c) throws java.io.IOException {
		return 0;
	}

	@Override
	public int ReceiveRequest(DS_Communicator c) throws java.io.IOException {

		// Each call consumes the next value from c, so this order must match Send exactly;
		// swapping two lines misreads every field after them.
		reqReqID = DS_CommunicationApi.receive_long(c);
		reqDescription = DS_CommunicationApi.receive_WString(c);
		reqSyncTime = DS_CommunicationApi.receive_Date(c);
		reqDirType = DS_CommunicationApi.receive_int(c);
		reqServerID = DS_CommunicationApi.receive_long(c);
		reqApplID = DS_CommunicationApi.receive_int(c);
		reqToTime = DS_CommunicationApi.receive_Date(c);
		// The length arguments 20 and 15 for the user name and media strings must match the ones
		// passed in Send and getSize.
		reqUserName = DS_CommunicationApi.receive_WString(c, 20);
		reqCdMedia = DS_CommunicationApi.receive_WString(c, 15);
		reqCDOptions = DS_CommunicationApi.receive_long(c);
		reqCheckSync = DS_CommunicationApi.receive_boolean(c);
		reqRestoreType = DS_CommunicationApi.receive_long(c);
		reqValidationType = DS_CommunicationApi.receive_long(c);
		reqAccEncType = DS_CommunicationApi.receive_int(c);
		reqPrivEncType = DS_CommunicationApi.receive_int(c);
		// Both keys go through the opaque reader with 128 as the argument, matching send_Opaque
		// and getOpaqueSize.
		reqAccKey = DS_CommunicationApi.receive_Opaque(c, 128);
		reqPrivKey = DS_CommunicationApi.receive_Opaque(c, 128);
		reqBLMDescription = DS_CommunicationApi.receive_WString(c);
		reqRestoreReadThreads = DS_CommunicationApi.receive_long(c);

		// The size is computed from the values just read rather than counted off the stream, so it
		// is right only while getSize lists the same fields with the same encodings.
		return getSize();

	}

	@Override
	public int getSize() {
		int size = 0;
		// Strings use getWSize, and the other fields use getSize overloads picked by their Java
		// type, so changing a field's type also changes which overload is used.
		size += DS_CommunicationApi.getSize(reqReqID);
		size += DS_CommunicationApi.getWSize(reqDescription);
		size += DS_CommunicationApi.getSize(reqSyncTime);
		size += DS_CommunicationApi.getSize(reqDirType);
		size += DS_CommunicationApi.getSize(reqServerID);
		size += DS_CommunicationApi.getSize(reqApplID);
		size += DS_CommunicationApi.getSize(reqToTime);
		size += DS_CommunicationApi.getWSize(reqUserName, 20);
		size += DS_CommunicationApi.getWSize(reqCdMedia, 15);
		size += DS_CommunicationApi.getSize(reqCDOptions);
		size += DS_CommunicationApi.getSize(reqCheckSync);
		size += DS_CommunicationApi.getSize(reqRestoreType);
		size += DS_CommunicationApi.getSize(reqValidationType);
		size += DS_CommunicationApi.getSize(reqAccEncType);
		size += DS_CommunicationApi.getSize(reqPrivEncType);
		// The two key sizes come only from the fixed argument 128, so they do not depend on what
		// reqAccKey and reqPrivKey hold.
		size += DS_CommunicationApi.getOpaqueSize(128);
		size += DS_CommunicationApi.getOpaqueSize(128);
		size += DS_CommunicationApi.getWSize(reqBLMDescription);
		size += DS_CommunicationApi.getSize(reqRestoreReadThreads);
		return size;
	}

	public static final int API_MESSION_ID = 204;

	public static final int API_MESSION_VER = 21;

	/**
	 * This is the only operation the class declares, and it has code 0.
	 */
	public static final DS_Operation R_ACTIVATE = new DS_Operation(0, true,
			false, false, false);

	@Override
	public DS_Sendable getNewListItem() {
		// Returns a new RestoreRequest_List on each call; getResponseList and getRequestList cast
		// entries back to this type.
		return new RestoreRequest_List();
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

		// The write order here defines the wire layout that ReceiveRequest and getSize mirror.
		DS_CommunicationApi.send_long(c, reqReqID);
		DS_CommunicationApi.send_WString(c, reqDescription);
		DS_CommunicationApi.send_Date(c, reqSyncTime);
		DS_CommunicationApi.send_int(c, reqDirType);
		DS_CommunicationApi.send_long(c, reqServerID);
		DS_CommunicationApi.send_int(c, reqApplID);
		DS_CommunicationApi.send_Date(c, reqToTime);
		DS_CommunicationApi.send_WString(c, reqUserName, 20);
		DS_CommunicationApi.send_WString(c, reqCdMedia, 15);
		DS_CommunicationApi.send_long(c, reqCDOptions);
		DS_CommunicationApi.send_boolean(c, reqCheckSync);
		DS_CommunicationApi.send_long(c, reqRestoreType);
		DS_CommunicationApi.send_long(c, reqValidationType);
		DS_CommunicationApi.send_int(c, reqAccEncType);
		DS_CommunicationApi.send_int(c, reqPrivEncType);
		DS_CommunicationApi.send_Opaque(c, reqAccKey, 128);
		DS_CommunicationApi.send_Opaque(c, reqPrivKey, 128);
		DS_CommunicationApi.send_WString(c, reqBLMDescription);
		DS_CommunicationApi.send_long(c, reqRestoreReadThreads);

	}

	public void SendResponse(DS_Communicator c) throws java.io.IOException {

	}

	/**
	 * The cast throws ClassCastException if the entry at index is not a RestoreRequest_List.
	 */
	public RestoreRequest_List getResponseList(int index) {
		return (RestoreRequest_List) ResponseList.get(index);
	}

	public RestoreRequest_List getRequestList(int index) {
		return (RestoreRequest_List) RequestList.get(index);
	}

}
