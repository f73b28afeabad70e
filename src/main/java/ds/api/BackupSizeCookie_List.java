/*
 * Represents an empty list entry: nothing is written or read, and its size is always 0.
 */
package ds.api;

import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

public class BackupSizeCookie_List implements DS_Sendable {

	@Override
	public int getSize() {
		int size = 0;
		return size;
	}

	@Override
	public void Send(DS_Communicator c) throws java.io.IOException {

	}

	@Override
	public int Receive(DS_Communicator c) throws java.io.IOException {

		return getSize();

	}

}
