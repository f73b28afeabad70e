/*
 * Carries a directory entry as LONG, string and INT values interleaved in one fixed order across
 * getSize, Send and Receive. Because the types alternate rather than being grouped, any reordering
 * has to be copied into all three methods.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class RestoreRequest_List implements DS_Sendable {

	public long DirID;
	public String DirName;
	/**
	 * DirType and Status are Java ints carried with the INT helpers, while DirID, SetID and
	 * ParentID use the LONG ones.
	 */
	public int DirType;
	public long SetID;
	public String Filter;
	public long ParentID;
	public int Status;

	@Override
	public int getSize() {
		int Offset = 0;
		Offset += DS_CommunicationApi.getSize (DirID); /* LONG */
		// DirName uses the unbounded getWSize, unlike Filter below.
		Offset += DS_CommunicationApi.getWSize (DirName); /* String */
		Offset += DS_CommunicationApi.getSize (DirType); /* INT */
		Offset += DS_CommunicationApi.getSize (SetID); /* LONG */
		// Filter is the only bounded string, at 8, and the same bound appears in Send and Receive.
		Offset += DS_CommunicationApi.getWSize (Filter, 8); /* String(8) */
		Offset += DS_CommunicationApi.getSize (ParentID); /* LONG */
		Offset += DS_CommunicationApi.getSize (Status); /* INT */
		return Offset;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException {
		DS_CommunicationApi.send_long (c, DirID); /* LONG */
		DS_CommunicationApi.send_WString (c, DirName); /* String */
		DS_CommunicationApi.send_int (c, DirType); /* INT */
		DS_CommunicationApi.send_long (c, SetID); /* LONG */
		DS_CommunicationApi.send_WString (c, Filter, 8); /* String(8) */
		DS_CommunicationApi.send_long (c, ParentID); /* LONG */
		DS_CommunicationApi.send_int (c, Status); /* INT */
	}

	/**
	 * Fields are overwritten in wire order. If a read fails, the ones already read keep their new
	 * values and the rest keep their old ones.
	 */
	@Override
	public int Receive(DS_Communicator c) throws IOException {
		DirID = DS_CommunicationApi.receive_long (c); /* LONG */
		DirName = DS_CommunicationApi.receive_WString (c); /* String */
		DirType = DS_CommunicationApi.receive_int (c); /* INT */
		SetID = DS_CommunicationApi.receive_long (c); /* LONG */
		// The 8 must match the bound used when sending Filter.
		Filter = DS_CommunicationApi.receive_WString (c, 8);
		/* String(8) */
		ParentID = DS_CommunicationApi.receive_long (c); /* LONG */
		Status = DS_CommunicationApi.receive_int (c); /* INT */
		return getSize ();
	}
}
