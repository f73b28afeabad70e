/*
 * Carries two unbounded strings, Description and then Buffer. getSize sums their two terms, and
 * Receive returns that sum computed on the strings it has just read.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class Version_List implements DS_Sendable {
	public String Description;
	public String Buffer;

	@Override
	public int getSize() {
		int Offset = 0;
		Offset += DS_CommunicationApi.getWSize (Description); /* String */
		Offset += DS_CommunicationApi.getWSize (Buffer); /* String */
		return Offset;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException {
		// Description is always written before Buffer, so Receive must read them in the same
		// order.
		DS_CommunicationApi.send_WString (c, Description); /* String */
		DS_CommunicationApi.send_WString (c, Buffer); /* String */
	}

	@Override
	public int Receive(DS_Communicator c) throws IOException {
		// Each string is read with no bound, matching the one-argument send_WString calls.
		Description = DS_CommunicationApi.receive_WString (c); /* String */
		Buffer = DS_CommunicationApi.receive_WString (c); /* String */
		return getSize ();
	}
}
