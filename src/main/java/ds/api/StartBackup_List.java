/*
 * Carries two LONG values, BoxID and then Permission, over a DS_Communicator. getSize adds one
 * term per field, and Receive returns that sum computed on the values it has just read.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class StartBackup_List implements DS_Sendable {

	public long BoxID; 
	public long Permission;

	@Override
	public int getSize() {
		int Offset = 0;
		Offset += DS_CommunicationApi.getSize (BoxID); /* LONG */
		Offset += DS_CommunicationApi.getSize (Permission); /* LONG */
		return Offset;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException {
		// BoxID is always written before Permission, and Receive reads them in that same order.
		DS_CommunicationApi.send_long (c, BoxID); /* LONG */
		DS_CommunicationApi.send_long (c, Permission); /* LONG */
	}

	@Override
	public int Receive(DS_Communicator c) throws IOException {
		BoxID = DS_CommunicationApi.receive_long (c); /* LONG */
		Permission = DS_CommunicationApi.receive_long (c); /* LONG */
		return getSize();
	}
}
