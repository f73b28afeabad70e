/*
 * Wraps one byte buffer that is sent, received and sized through the byte-array helpers of
 * DS_CommunicationApi.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

public class BackupFileW_List implements DS_Sendable {

	/**
	 * Opvarg "FileBuffer"
	 **/
	public byte[] FileBuffer;

	@Override
	public int getSize() {
		int size = 0;
		size += DS_CommunicationApi.getSize(FileBuffer);
		return size;
	}

	@Override
	public void Send(DS_Communicator c) throws java.io.IOException {

		DS_CommunicationApi.send_bytes(c, FileBuffer);

	}

	@Override
	public int Receive(DS_Communicator c) throws java.io.IOException {

		// Replaces FileBuffer with a newly decoded array, and the returned size is computed from
		// that array.
		FileBuffer = DS_CommunicationApi.receive_bytes(c);

		return getSize();

	}

}
