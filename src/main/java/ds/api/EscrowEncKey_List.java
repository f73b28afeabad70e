/*
 * Carries no fields: Send writes nothing to the DS_Communicator, Receive reads nothing, and both
 * getSize and Receive return zero.
 */
package ds.api;

import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class EscrowEncKey_List implements DS_Sendable
{

	public EscrowEncKey_List ()
	{
		super();
		
	}

	@Override
	public int getSize()
	{
		int size = 0;

		return size;
	}

	@Override
	public void Send(DS_Communicator c) throws IOException
	{
		
	}

	@Override
	public int Receive(DS_Communicator c) throws IOException
	{
		
		return getSize();
	}

}
