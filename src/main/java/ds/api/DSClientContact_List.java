/*
 * Carries one contact entry, an e-mail string and a description string, across a DS_Communicator.
 * Both travel as wide strings with no extra argument, EMail first, and Receive returns the size
 * recomputed from the two values it read.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class DSClientContact_List implements DS_Sendable
{
	public String EMail;
	public String Description;

	public DSClientContact_List()
	{
		super();
		
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += DS_CommunicationApi.getWSize(EMail);
		size += DS_CommunicationApi.getWSize(Description);

		return size;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException
	{
		DS_CommunicationApi.send_WString(c, EMail);
		DS_CommunicationApi.send_WString(c, Description);
		
	}

	@Override
	public int Receive(DS_Communicator c) throws IOException
	{
		EMail = DS_CommunicationApi.receive_WString(c);
		Description = DS_CommunicationApi.receive_WString(c);
		
		return getSize();
	}

}
