/*
 * Carries one directory sync record: LONG identifiers, a DateTime, an INT and a 16-wide opaque
 * signature, all in one fixed order shared by getSize, Send and Receive. Receive overwrites the
 * public fields and returns getSize on the received values. Any change to a field's type or
 * position must be made in all three methods together.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;
import java.util.Date;

public class SyncDir_List implements DS_Sendable {
	public long DirID;
	public long DirType;
	public Date LastSeen;
	/**
	 * ApplID is the only int here and uses the int helpers, between the date and the remaining
	 * longs.
	 */
	public int ApplID;
	public long FileID;
	public long GenID;
	/**
	 * Signature is held as a String but carried through the opaque helpers with a width of 16.
	 */
	public String Signature;

	@Override
	public int getSize() {
		int Offset = 0;
		Offset += DS_CommunicationApi.getSize (DirID); /* LONG */
		Offset += DS_CommunicationApi.getSize (DirType); /* LONG */
		Offset += DS_CommunicationApi.getSize (LastSeen); /* DateTime */
		Offset += DS_CommunicationApi.getSize (ApplID); /* INT */
		Offset += DS_CommunicationApi.getSize (FileID); /* LONG */
		Offset += DS_CommunicationApi.getSize (GenID); /* LONG */
		// The signature term comes from the constant 16, not from Signature, so the figure is the
		// same for any Signature value.
		Offset += DS_CommunicationApi.getOpaqueSize (16); /* Binary(16) */
		return Offset;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException {
		DS_CommunicationApi.send_long (c, DirID); /* LONG */
		DS_CommunicationApi.send_long (c, DirType); /* LONG */
		DS_CommunicationApi.send_Date (c, LastSeen); /* DateTime */
		DS_CommunicationApi.send_int (c, ApplID); /* INT */
		DS_CommunicationApi.send_long (c, FileID); /* LONG */
		DS_CommunicationApi.send_long (c, GenID); /* LONG */
		// The bound of 16 must match receive_Opaque in Receive and getOpaqueSize in getSize.
		DS_CommunicationApi.send_Opaque (c, Signature, 16); /* Binary(16) */
	}

	@Override
	public int Receive(DS_Communicator c) throws IOException {
		DirID = DS_CommunicationApi.receive_long (c); /* LONG */
		DirType = DS_CommunicationApi.receive_long (c); /* LONG */
		LastSeen = DS_CommunicationApi.receive_Date (c); /* DateTime */
		ApplID = DS_CommunicationApi.receive_int (c); /* INT */
		FileID = DS_CommunicationApi.receive_long (c); /* LONG */
		GenID = DS_CommunicationApi.receive_long (c); /* LONG */
		// Signature is read last, after GenID, matching the order in Send.
		Signature = DS_CommunicationApi.receive_Opaque (c, 16);
		/* Binary(16) */
		return getSize ();
	}
}
