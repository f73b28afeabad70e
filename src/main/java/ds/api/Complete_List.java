/*
 * Carries a single byte array across a DS_Communicator: Send writes FileBuffer with send_bytes,
 * Receive replaces it with receive_bytes, and getSize returns the size that helper reports for the
 * array.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class Complete_List implements DS_Sendable
{
	public byte[]  FileBuffer;

	public Complete_List()
	{
		super();
		
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += DS_CommunicationApi.getSize(FileBuffer);

		return size;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException
	{
		DS_CommunicationApi.send_bytes(c, FileBuffer);
	}

	@Override
	public int Receive(DS_Communicator c) throws IOException
	{
		FileBuffer = DS_CommunicationApi.receive_bytes(c);
		
		return getSize();
	}

}
