/*
 * Writes and reads a cluster registration record in a fixed order: the cluster id, a name bounded
 * to 50, a flag and a Binary(32) cookie. getSize adds one matching term per field, so getSize,
 * Send and Receive describe one layout and must change together. Receive overwrites the public
 * fields in place and returns getSize on the values it read.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class RegisterClientCluster_List implements DS_Sendable {
	public long ClusterID;
	public String ClusterName;
	public boolean HasCookie;
	public String HwCookie;

	@Override
	public int getSize() {
		int Offset = 0;
		Offset += DS_CommunicationApi.getSize (ClusterID); /* LONG */
		Offset += DS_CommunicationApi.getWSize (ClusterName, 50); /* String(50) */
		Offset += DS_CommunicationApi.getSize (HasCookie); /* BOOL */
		// The cookie term comes from the constant 32 alone, not from HwCookie, so it is the same
		// whatever HwCookie holds.
		Offset += DS_CommunicationApi.getOpaqueSize (32); /* Binary(32) */
		return Offset;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException {
		DS_CommunicationApi.send_long (c, ClusterID); /* LONG */
		DS_CommunicationApi.send_WString (c, ClusterName, 50); /* String(50) */
		// The flag is written on its own, and the cookie that follows is sent whether it is true
		// or false, so a reader must always consume the cookie after the flag.
		DS_CommunicationApi.send_boolean (c, HasCookie); /* BOOL */
		DS_CommunicationApi.send_Opaque (c, HwCookie, 32); /* Binary(32) */
	}

	@Override
	public int Receive(DS_Communicator c) throws IOException {
		ClusterID = DS_CommunicationApi.receive_long (c); /* LONG */
		ClusterName = DS_CommunicationApi.receive_WString (c, 50);
		/* String(50) */
		HasCookie = DS_CommunicationApi.receive_boolean (c); /* BOOL */
		// The 32 here has to match the bound used in Send and getSize, or the cookie would be read
		// with a different extent than it was written.
		HwCookie = DS_CommunicationApi.receive_Opaque (c, 32);
		/* Binary(32) */
		return getSize ();
	}
}
