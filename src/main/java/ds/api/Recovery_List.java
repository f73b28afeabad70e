/*
 * Carries one string, FileName, through the unbounded string helpers, which take no length
 * argument, and reports its size from the current value.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class Recovery_List implements DS_Sendable {
	public String FileName;

	@Override
	public int getSize() {
		int Offset = 0;
		Offset += DS_CommunicationApi.getWSize (FileName); /* String */
		return Offset;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException {
		DS_CommunicationApi.send_WString (c, FileName); /* String */
	}

	@Override
	public int Receive(DS_Communicator c) throws IOException {
		// After the read, the returned size is computed from the new FileName.
		FileName = DS_CommunicationApi.receive_WString (c); /* String */
		return getSize ();
	}
}
