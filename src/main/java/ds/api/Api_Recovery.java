/*
 * Carries a recovery request as number 254, version 4. Its only field is an int operation code,
 * which Send writes, ReceiveRequest reads and getSize counts. Receive returns 0 without reading,
 * and SendResponse writes nothing, so no reply fields exist. The typed getters cast entries of
 * RequestList and ResponseList to Recovery_List, which is the type that getNewListItem creates.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class Api_Recovery extends DS_ApiMessage
{
  /**
   * These repeat the values returned by getRequestNumber and getVersion, so the constants and the
   * methods have to change together.
   */
  final public static int API_MESSION_ID = 254;
  final public static int API_MESSION_VER = 4;
  
  final public static DS_Operation R_ACTIVATE = new DS_Operation(0, true, false, true, false);

  public int reqOperation;

  @Override
  public int getVersion()
  {
    return 4;
  }

  @Override
  public int getRequestNumber()
  {
    return 254;
  }

  @Override
  public int getSize()
  {
    int Size = 0;

    Size += DS_CommunicationApi.getSize(this.reqOperation);

    return Size;
  }

  @Override
	public int ReceiveRequest(DS_Communicator C) throws IOException
	{
    this.reqOperation = DS_CommunicationApi.receive_int(C);

		return getSize();
	}

  @Override
  public DS_Sendable getNewListItem()
  {
    return new Recovery_List();
  }

  public Recovery_List getRequestList(int i)
  {
    // The entry is cast, so an entry of any other type raises ClassCastException.
    return (Recovery_List)this.RequestList.get(i);
  }

  public Recovery_List getResponseList(int i)
  {
    return (Recovery_List)this.ResponseList.get(i);
  }

  @Override
  public void Send(DS_Communicator C) throws IOException
  {

    DS_CommunicationApi.send_int(C, this.reqOperation);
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
