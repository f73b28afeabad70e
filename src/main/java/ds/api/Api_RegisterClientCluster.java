/*
 * Carries a box number registration as request 4470, version 1. Send writes reqDSBoxNumber as a
 * string of width 12, ReceiveRequest reads it with that width, and getSize reports its size with
 * the same width. Receive returns 0 and SendResponse writes nothing, so the exchange has no reply
 * fields. getNewListItem makes RegisterClientCluster_List entries, and the two getters cast list
 * entries back to that type.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class Api_RegisterClientCluster extends DS_ApiMessage
{
  /**
   * These mirror getRequestNumber and getVersion, so change both places together.
   */
  final public static int API_MESSION_ID = 4470;
  final public static int API_MESSION_VER = 1;
  
  final public static DS_Operation R_UPDATE = new DS_Operation(0, true, false, true, false);

  public String reqDSBoxNumber;

  @Override
  public int getVersion()
  {
    return 1;
  }

  @Override
  public int getRequestNumber()
  {
    return 4470;
  }

  @Override
  public int getSize()
  {
    int Size = 0;

    // The width 12 here must stay equal to the width in ReceiveRequest and Send, or the reported
    // size would not match what was read.
    Size += DS_CommunicationApi.getWSize(this.reqDSBoxNumber, 12);

    return Size;
  }

  @Override
	public int ReceiveRequest(DS_Communicator C) throws IOException
	{
    this.reqDSBoxNumber = DS_CommunicationApi.receive_WString(C, 12);

		return getSize();
	}

  @Override
  public DS_Sendable getNewListItem()
  {
    return new RegisterClientCluster_List();
  }

  public RegisterClientCluster_List getRequestList(int i)
  {
    // The entry is cast, so an entry of another type raises ClassCastException.
    return (RegisterClientCluster_List)this.RequestList.get(i);
  }

  public RegisterClientCluster_List getResponseList(int i)
  {
    return (RegisterClientCluster_List)this.ResponseList.get(i);
  }

  @Override
  public void Send(DS_Communicator C) throws IOException
  {

    DS_CommunicationApi.send_WString(C, this.reqDSBoxNumber, 12);
  }

  @Override
	public int Receive(DS_Communicator C) throws IOException
	{
    return 0;
	}

  public void SendResponse(DS_Communicator C) throws IOException
  {

  }

}
