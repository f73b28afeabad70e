/*
 * Carries one named attribute of a box across a DS_Communicator. BoxID, Name, Value and
 * AttributeID travel in declaration order, and getSize sums the same four entries in that order.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class DSClientInfo_List implements DS_Sendable
{
	public long BoxID;
	public String Name;
	public String Value;
	public long AttributeID;

	public DSClientInfo_List ()
	{
		super();
		
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += DS_CommunicationApi.getSize(BoxID);
		// Name and Value pass the extra arguments 50 and 255, repeated verbatim in Send and
		// Receive. Changing one of them without the others would make getSize disagree with what
		// is written.
		size += DS_CommunicationApi.getWSize(Name, 50);
		size += DS_CommunicationApi.getWSize(Value, 255);
		size += DS_CommunicationApi.getSize(AttributeID);

		return size;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException
	{
		DS_CommunicationApi.send_long(c, BoxID);
		DS_CommunicationApi.send_WString(c, Name, 50);
		DS_CommunicationApi.send_WString(c, Value, 255);
		DS_CommunicationApi.send_long(c, AttributeID);
		
	}

	@Override
	public int Receive(DS_Communicator c) throws IOException
	{
		BoxID = DS_CommunicationApi.receive_long(c);
		Name = DS_CommunicationApi.receive_WString(c, 50);
		Value = DS_CommunicationApi.receive_WString(c, 255);
		AttributeID = DS_CommunicationApi.receive_long(c);
		
		return getSize();
	}

}
