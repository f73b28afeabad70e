/*
 * Carries three LONG values followed by one INT, DiskID, through getSize, Send and Receive in the
 * same order. Receive overwrites the fields and returns getSize on what it read.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class RestoreReqFiles_List implements DS_Sendable {

	public long DiskEndNum;
	public long BackupType;
	public long FileID;
	/**
	 * DiskID is a Java int, unlike the other fields, and goes through the int helpers in every
	 * method.
	 */
	public int DiskID;

	@Override
	public int getSize() {
		int Offset = 0;
		Offset += DS_CommunicationApi.getSize (DiskEndNum); /* LONG */
		Offset += DS_CommunicationApi.getSize (BackupType); /* LONG */
		Offset += DS_CommunicationApi.getSize (FileID); /* LONG */
		Offset += DS_CommunicationApi.getSize (DiskID); /* INT */
		return Offset;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException {
		DS_CommunicationApi.send_long (c, DiskEndNum); /* LONG */
		DS_CommunicationApi.send_long (c, BackupType); /* LONG */
		DS_CommunicationApi.send_long (c, FileID); /* LONG */
		// DiskID is written last, with send_int, after the three longs.
		DS_CommunicationApi.send_int (c, DiskID); /* INT */
	}

	@Override
	public int Receive(DS_Communicator c) throws IOException {
		DiskEndNum = DS_CommunicationApi.receive_long (c); /* LONG */
		BackupType = DS_CommunicationApi.receive_long (c); /* LONG */
		FileID = DS_CommunicationApi.receive_long (c); /* LONG */
		// DiskID must be read with receive_int to match the send_int in Send.
		DiskID = DS_CommunicationApi.receive_int (c); /* INT */
		return getSize ();
	}

}
