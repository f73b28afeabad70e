/*
 * Defines a message with no request payload: Send writes nothing, ReceiveRequest reads nothing,
 * and getSize is always 0. It declares a single operation with code 0, and its list entries are
 * Version_List objects made by getNewListItem.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

public class Api_Version extends DS_ApiMessage {

	@Override
	public int Receive(DS_Communicator c) throws java.io.IOException {
		return 0;
	}

	@Override
	public int ReceiveRequest(DS_Communicator c) throws java.io.IOException {

		// Returns 0, because getSize counts no fields.
		return getSize();

	}

	@Override
	public int getSize() {
		int size = 0;
		return size;
	}

	public static final int API_MESSION_ID = 324;

	public static final int API_MESSION_VER = 3;

	public static final DS_Operation R_LIST = new DS_Operation(0, false, false,
			false, true);

	@Override
	public DS_Sendable getNewListItem() {
		return new Version_List();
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

	}

	public void SendResponse(DS_Communicator c) throws java.io.IOException {

	}

	/**
	 * The cast throws ClassCastException if the entry at index is not a Version_List.
	 */
	public Version_List getResponseList(int index) {
		return (Version_List) ResponseList.get(index);
	}

	public Version_List getRequestList(int index) {
		return (Version_List) RequestList.get(index);
	}

}
