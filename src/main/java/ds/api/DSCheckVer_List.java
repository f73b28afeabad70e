/*
 * Carries one string field, FileBuffer, across a DS_Communicator using the String helpers rather
 * than the WString ones. The argument 32800 is passed identically to getSize, send_String and
 * receive_String, and must stay identical in all three.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class DSCheckVer_List implements DS_Sendable
{
	public String FileBuffer;

	public DSCheckVer_List()
	{
		super();
		
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += DS_CommunicationApi.getSize(FileBuffer, 32800);

		return size;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException
	{
		DS_CommunicationApi.send_String(c, FileBuffer,32800);
	}

	@Override
	public int Receive(DS_Communicator c) throws IOException
	{
		FileBuffer = DS_CommunicationApi.receive_String(c, 32800);
		
		return getSize();
	}

}
