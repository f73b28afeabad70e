/*
 * Carries a single string, GroupName, over a DS_Communicator, with getSize, Send and Receive each
 * passing the same bound of 50 to the string helpers.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class LoginW_List implements DS_Sendable {
	public String GroupName;

	@Override
	public int getSize() {
		int Offset = 0;
		Offset += DS_CommunicationApi.getWSize(GroupName, 50); /* String(50) */
		return Offset;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException {
		DS_CommunicationApi.send_WString(c, GroupName, 50); /* String(50) */
	}

	@Override
	public int Receive(DS_Communicator c) throws IOException {
		// The result is getSize evaluated on the string just received, so it is computed from the
		// value and not counted from the stream.
		GroupName = DS_CommunicationApi.receive_WString (c, 50);
		/* String(50) */
		return getSize ();
	}
}
