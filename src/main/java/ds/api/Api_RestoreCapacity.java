/*
 * Exchanges restore sizes as request 5284, version 2. Send writes reqSize and then
 * reqUnconfirmedSize as DWORDLONG values. ReceiveRequest reads them in that order and returns
 * getSize, which sums their DWORDLONG sizes. The reply is a single long, respRestoreFlag, which
 * SendResponse writes and Receive reads, returning that value's size.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class Api_RestoreCapacity extends DS_ApiMessage
{
  final public static int API_MESSION_ID = 5284;
  final public static int API_MESSION_VER = 2;
  
  /**
   * R_ADD and R_REQUEST have codes 0 and 1 and also differ in the first two boolean arguments
   * handed to DS_Operation.
   */
  final public static DS_Operation R_ADD = new DS_Operation(0, true, false, false, false);
  final public static DS_Operation R_REQUEST = new DS_Operation(1, false, true, false, false);

  public long reqSize;
  public long reqUnconfirmedSize;
  public long respRestoreFlag;

  @Override
  public int getVersion()
  {
    return 2;
  }

  @Override
  public int getRequestNumber()
  {
    return 5284;
  }

  @Override
  public int getSize()
  {
    int Size = 0;

    // getDWORDLONGSize is used here rather than getSize because these fields go through
    // send_DWORDLONG and receive_DWORDLONG; the sizing call must match that encoding.
    Size += DS_CommunicationApi.getDWORDLONGSize(this.reqSize);
    Size += DS_CommunicationApi.getDWORDLONGSize(this.reqUnconfirmedSize);

    return Size;
  }
  
  @Override
	public int ReceiveRequest(DS_Communicator C) throws IOException
	{
    this.reqSize = DS_CommunicationApi.receive_DWORDLONG(C);
    this.reqUnconfirmedSize = DS_CommunicationApi.receive_DWORDLONG(C);
            
		return getSize();
	}

  @Override
  public DS_Sendable getNewListItem()
  {
    return new RestoreCapacity_List();
  }

  public RestoreCapacity_List getRequestList(int i)
  {
    return (RestoreCapacity_List)this.RequestList.get(i);
  }

  public RestoreCapacity_List getResponseList(int i)
  {
    return (RestoreCapacity_List)this.ResponseList.get(i);
  }

  @Override
  public void Send(DS_Communicator C) throws IOException
  {

    DS_CommunicationApi.send_DWORDLONG(C, this.reqSize);
    DS_CommunicationApi.send_DWORDLONG(C, this.reqUnconfirmedSize);
  }

  @Override
	public int  Receive(DS_Communicator C) throws IOException
	{
    this.respRestoreFlag = DS_CommunicationApi.receive_long(C);

    int Size = 0;
    // This value is sized with plain getSize, matching the receive_long encoding rather than the
    // DWORDLONG form used for the request fields.
    Size += DS_CommunicationApi.getSize(this.respRestoreFlag);
                
		return Size;
	}
  
	public void SendResponse(DS_Communicator C) throws IOException
  {
    // The flag is written as a plain long, the same form Receive reads with receive_long.
    DS_CommunicationApi.send_long(C, this.respRestoreFlag);

  }

}
