/*
 * Defines a message with no payload: Send writes nothing, ReceiveRequest reads nothing and returns
 * getSize, and getSize is always 0. It is identified only by its request number and version
 * constants. Its list entries are StartRestore_List objects made by getNewListItem.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

public class Api_StartRestore extends DS_ApiMessage {

	@Override
	public int Receive(DS_Communicator c) throws java.io.IOException {
		return 0;
	}

	@Override
	public int ReceiveRequest(DS_Communicator c) throws java.io.IOException {

		// Always returns 0, since getSize counts no fields.
		return getSize();

	}

	@Override
	public int getSize() {
		int size = 0;
		return size;
	}

	public static final int API_MESSION_ID = 112;

	public static final int API_MESSION_VER = 1;

	public static final DS_Operation R_REQUEST = new DS_Operation(0, false,
			false, false, false);

	@Override
	public DS_Sendable getNewListItem() {
		return new StartRestore_List();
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
	 * The cast throws ClassCastException if the entry at index is not a StartRestore_List.
	 */
	public StartRestore_List getResponseList(int index) {
		return (StartRestore_List) ResponseList.get(index);
	}

	public StartRestore_List getRequestList(int index) {
		return (StartRestore_List) RequestList.get(index);
	}

}
