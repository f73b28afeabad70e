/*
 * Carries one delete request across a DS_Communicator. Send writes FileID, GenID and Flag as longs
 * in that order, Receive reads them back in the same order, and getSize sums the same three
 * entries, so all three lists must change together.
 */
package ds.api;

import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class DeleteRequest_List implements DS_Sendable
{
	public long FileID;
	public long GenID;
	public long GenNumber;
	public long Flag;

	public DeleteRequest_List ()
	{
		super();
		
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += DS_CommunicationApi.getSize(FileID);
		size += DS_CommunicationApi.getSize(GenID);
		size += DS_CommunicationApi.getSize(Flag);

		return size;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException
	{
		DS_CommunicationApi.send_long(c, FileID);
		DS_CommunicationApi.send_long(c, GenID);
		DS_CommunicationApi.send_long(c, Flag);
		
	}

	@Override
	public int Receive(DS_Communicator c) throws IOException
	{
		FileID = DS_CommunicationApi.receive_long(c);
		GenID = DS_CommunicationApi.receive_long(c);
		Flag = DS_CommunicationApi.receive_long(c);
		
		return getSize();
	}

}
