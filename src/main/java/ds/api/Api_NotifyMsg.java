/*
 * Carries a notification as request number 18, version 4. Send writes an int type followed by a
 * description string, and ReceiveRequest reads them back in that order. getSize sums the sizes of
 * those two fields. Receive reads nothing from C and returns 0, so this message has no reply
 * fields.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class Api_NotifyMsg extends DS_ApiMessage
{
  final public static DS_Operation R_REQUEST = new DS_Operation(0, true, false, false, false);

  public int reqType;
  public String reqDescription;

  @Override
  public int getVersion()
  {
    return 4;
  }

  @Override
  public int getRequestNumber()
  {
    return 18;
  }

  @Override
  public int getSize()
  {
    int Size = 0;

    Size += DS_CommunicationApi.getSize(this.reqType);
    Size += DS_CommunicationApi.getWSize(this.reqDescription);

    return Size;
  }
  
  @Override
	public int ReceiveRequest(DS_Communicator C) throws IOException
	{
    this.reqType = DS_CommunicationApi.receive_int(C);
    // The description is read without a width argument, matching the getWSize and send_WString
    // calls that also take none.
    this.reqDescription = DS_CommunicationApi.receive_WString(C);
            
		return getSize();
	}

  @Override
  public DS_Sendable getNewListItem()
  {
    return new NotifyMsg_List();
  }

  @Override
	public int Receive(DS_Communicator C) throws IOException
	{
    // Nothing is read from C, so the reported size stays 0.
    int Size = 0;

    return Size;
  }

  @Override
	public void Send(DS_Communicator C) throws IOException
  {
    DS_CommunicationApi.send_int(C, this.reqType);
    DS_CommunicationApi.send_WString(C, this.reqDescription);
  }

}
