/*
 * Carries a request as number 114, version 26, naming a directory plus two longs, an int and three
 * Dates. Send writes these fields, ReceiveRequest reads them and getSize sums them, all in the
 * same order. There are no reply fields: Receive returns 0 without reading and SendResponse writes
 * nothing. getNewListItem builds RestoreReqFiles_List items, and the two getters cast list entries
 * to that type.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;
import java.util.Date;

public class Api_RestoreReqFiles extends DS_ApiMessage
{
  /**
   * These repeat the values of getRequestNumber and getVersion, so keep them in step.
   */
  final public static int API_MESSION_ID = 114;
  final public static int API_MESSION_VER = 26;
  
  final public static DS_Operation R_ADD = new DS_Operation(0, true, false, true, false);
  /**
   * R_REQUEST differs from R_ADD in its code and in its last boolean argument.
   */
  final public static DS_Operation R_REQUEST = new DS_Operation(1, true, false, true, true);

  public String reqDirName;
  public long reqDirIDReq;
  public long reqReqID;
  public int reqApplID;
  public Date reqFromTime;
  public Date reqBackupTimeReq;
  public Date reqLastSeen;

  @Override
  public int getVersion()
  {
    return 26;
  }

  @Override
  public int getRequestNumber()
  {
    return 114;
  }

  @Override
  public int getSize()
  {
    int Size = 0;

    Size += DS_CommunicationApi.getWSize(this.reqDirName);
    Size += DS_CommunicationApi.getSize(this.reqDirIDReq);
    Size += DS_CommunicationApi.getSize(this.reqReqID);
    Size += DS_CommunicationApi.getSize(this.reqApplID);
    // The three Date fields are sized with the Date overload of getSize, matching send_Date and
    // receive_Date.
    Size += DS_CommunicationApi.getSize(this.reqFromTime);
    Size += DS_CommunicationApi.getSize(this.reqBackupTimeReq);
    Size += DS_CommunicationApi.getSize(this.reqLastSeen);

    return Size;
  }
  
  @Override
	public int ReceiveRequest(DS_Communicator C) throws IOException
	{
    this.reqDirName = DS_CommunicationApi.receive_WString(C);
    this.reqDirIDReq = DS_CommunicationApi.receive_long(C);
    this.reqReqID = DS_CommunicationApi.receive_long(C);
    this.reqApplID = DS_CommunicationApi.receive_int(C);
    // The Dates are read as from-time, backup time and then last seen, the same order Send writes
    // them.
    this.reqFromTime = DS_CommunicationApi.receive_Date(C);
    this.reqBackupTimeReq = DS_CommunicationApi.receive_Date(C);
    this.reqLastSeen = DS_CommunicationApi.receive_Date(C);
            
		return getSize();
	}

  @Override
  public DS_Sendable getNewListItem()
  {
    return new RestoreReqFiles_List();
  }

  public RestoreReqFiles_List getRequestList(int i)
  {
    // The stored entry is cast, so an entry of another type raises ClassCastException.
    return (RestoreReqFiles_List)this.RequestList.get(i);    
  }

  public RestoreReqFiles_List getResponseList(int i)
  {
    return (RestoreReqFiles_List)this.ResponseList.get(i);
  }

  @Override
  public void Send(DS_Communicator C) throws IOException
  {

    DS_CommunicationApi.send_WString(C, this.reqDirName);
    DS_CommunicationApi.send_long(C, this.reqDirIDReq);
    DS_CommunicationApi.send_long(C, this.reqReqID);
    DS_CommunicationApi.send_int(C, this.reqApplID);
    DS_CommunicationApi.send_Date(C, this.reqFromTime);
    DS_CommunicationApi.send_Date(C, this.reqBackupTimeReq);
    DS_CommunicationApi.send_Date(C, this.reqLastSeen);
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
