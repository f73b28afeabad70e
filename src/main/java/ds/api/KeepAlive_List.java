/*
 * Marks a message with no payload: getSize is 0, Send leaves the communicator untouched, and
 * Receive consumes nothing before returning getSize.
 */
package ds.api;

import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class KeepAlive_List implements DS_Sendable {

	@Override
	public int getSize() {
		return 0;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException {
	}

	@Override
	public int Receive(DS_Communicator c) throws IOException {
		return getSize ();
	}

}
