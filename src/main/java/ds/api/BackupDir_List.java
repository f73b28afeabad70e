/*
 * Holds one directory entry with four fields and encodes it for a DS_Communicator. Send and
 * Receive process DirID, DirType, DirName and LastSeen in the same order, and getSize sums their
 * encoded sizes in that order. Receive returns that sum.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.util.Date;

public class BackupDir_List implements DS_Sendable {

	/**
	 * Opvarg "DirID"
	 **/
	public long DirID;
	/**
	 * Opvarg "DirType"
	 **/
	public long DirType;
	/**
	 * Opvarg "DirName"
	 **/
	public String DirName;
	/**
	 * Opvarg "LastSeen"
	 **/
	public Date LastSeen;

	@Override
	public int getSize() {
		int size = 0;
		size += DS_CommunicationApi.getSize(DirID);
		size += DS_CommunicationApi.getSize(DirType);
		size += DS_CommunicationApi.getWSize(DirName);
		size += DS_CommunicationApi.getSize(LastSeen);
		return size;
	}

	@Override
	public void Send(DS_Communicator c) throws java.io.IOException {

		DS_CommunicationApi.send_long(c, DirID);
		DS_CommunicationApi.send_long(c, DirType);
		DS_CommunicationApi.send_WString(c, DirName);
		DS_CommunicationApi.send_Date(c, LastSeen);

	}

	@Override
	public int Receive(DS_Communicator c) throws java.io.IOException {

		// The reads must follow Send's order, because each call consumes the next value from the
		// stream.
		DirID = DS_CommunicationApi.receive_long(c);
		DirType = DS_CommunicationApi.receive_long(c);
		DirName = DS_CommunicationApi.receive_WString(c);
		LastSeen = DS_CommunicationApi.receive_Date(c);

		// Returns the size computed from the decoded fields rather than a count of bytes read.
		return getSize();

	}

}
