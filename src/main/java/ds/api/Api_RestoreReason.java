/*
 * Carries a restore reason query as request 5332, version 9, with four operations coded 0 through
 * 3. The request has twelve fields: seven longs, two strings, two more longs and one string. Send
 * writes them, ReceiveRequest reads them and getSize sums them, all in one shared order. Each
 * reply record is a count followed by three strings, which SendResponse writes and Receive reads
 * in the same order. Every string here uses the forms of getWSize, send_WString and
 * receive_WString that take no width argument.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;

public class Api_RestoreReason extends DS_ApiMessage
{
  /**
   * These must equal the values returned by getRequestNumber and getVersion.
   */
  final public static int API_MESSION_ID = 5332;
  final public static int API_MESSION_VER = 9;
  
  /**
   * Codes run 0 through 3 in declaration order; each operation passes its own combination of
   * booleans.
   */
  final public static DS_Operation R_UPDATEREASONS = new DS_Operation(0, true, false, true, false);
  final public static DS_Operation R_LISTREASONS = new DS_Operation(1, true, true, false, true);
  final public static DS_Operation R_LISTCUSTOMERS = new DS_Operation(2, true, false, false, true);
  final public static DS_Operation R_SHOWCOUNT = new DS_Operation(3, true, true, false, false);

  public long reqBoxID;
  public long reqFromTime;
  public long reqToTime;
  public long reqAccountID;
  public long reqCountryID;
  public long reqEmployeesID;
  public long reqIndustryID;
  public String reqAccountNum;
  public String reqDSBoxNumber;
  public long reqOrderBy;
  public long reqBackupType;
  public String reqCustomer;
  public long respCount;
  public String respAccountNum;
  public String respAccountName;
  public String respDSBoxNumber;

  @Override
  public int getVersion()
  {
    return 9;
  }

  @Override
  public int getRequestNumber()
  {
    return 5332;
  }

  @Override
  public int getSize()
  {
    int Size = 0;

    // Each line here matches one send in Send and one read in ReceiveRequest at the same position;
    // a field added to any of the three must be added to all of them, at the same place.
    Size += DS_CommunicationApi.getSize(this.reqBoxID);
    Size += DS_CommunicationApi.getSize(this.reqFromTime);
    Size += DS_CommunicationApi.getSize(this.reqToTime);
    Size += DS_CommunicationApi.getSize(this.reqAccountID);
    Size += DS_CommunicationApi.getSize(this.reqCountryID);
    Size += DS_CommunicationApi.getSize(this.reqEmployeesID);
    Size += DS_CommunicationApi.getSize(this.reqIndustryID);
    Size += DS_CommunicationApi.getWSize(this.reqAccountNum);
    Size += DS_CommunicationApi.getWSize(this.reqDSBoxNumber);
    Size += DS_CommunicationApi.getSize(this.reqOrderBy);
    Size += DS_CommunicationApi.getSize(this.reqBackupType);
    Size += DS_CommunicationApi.getWSize(this.reqCustomer);

    return Size;
  }
  
  @Override
	public int ReceiveRequest(DS_Communicator C) throws IOException
	{
    // The time fields are carried as plain longs, not Dates, so no Date conversion happens on
    // either side.
    this.reqBoxID = DS_CommunicationApi.receive_long(C);
    this.reqFromTime = DS_CommunicationApi.receive_long(C);
    this.reqToTime = DS_CommunicationApi.receive_long(C);
    this.reqAccountID = DS_CommunicationApi.receive_long(C);
    this.reqCountryID = DS_CommunicationApi.receive_long(C);
    this.reqEmployeesID = DS_CommunicationApi.receive_long(C);
    this.reqIndustryID = DS_CommunicationApi.receive_long(C);
    // These strings are read without a width argument, and getSize sizes them the same way.
    this.reqAccountNum = DS_CommunicationApi.receive_WString(C);
    this.reqDSBoxNumber = DS_CommunicationApi.receive_WString(C);
    this.reqOrderBy = DS_CommunicationApi.receive_long(C);
    this.reqBackupType = DS_CommunicationApi.receive_long(C);
    this.reqCustomer = DS_CommunicationApi.receive_WString(C);
            
		return getSize();
	}

  @Override
  public DS_Sendable getNewListItem()
  {
    return new RestoreReason_List();
  }

  public RestoreReason_List getRequestList(int i)
  {
    return (RestoreReason_List)this.RequestList.get(i);
  }

  public RestoreReason_List getResponseList(int i)
  {
    return (RestoreReason_List)this.ResponseList.get(i);
  }

  @Override
  public void Send(DS_Communicator C) throws IOException
  {

    // The send order is seven longs, two strings, two longs and one string, and ReceiveRequest
    // must read in exactly this order.
    DS_CommunicationApi.send_long(C, this.reqBoxID);
    DS_CommunicationApi.send_long(C, this.reqFromTime);
    DS_CommunicationApi.send_long(C, this.reqToTime);
    DS_CommunicationApi.send_long(C, this.reqAccountID);
    DS_CommunicationApi.send_long(C, this.reqCountryID);
    DS_CommunicationApi.send_long(C, this.reqEmployeesID);
    DS_CommunicationApi.send_long(C, this.reqIndustryID);
    DS_CommunicationApi.send_WString(C, this.reqAccountNum);
    DS_CommunicationApi.send_WString(C, this.reqDSBoxNumber);
    DS_CommunicationApi.send_long(C, this.reqOrderBy);
    DS_CommunicationApi.send_long(C, this.reqBackupType);
    DS_CommunicationApi.send_WString(C, this.reqCustomer);
  }

  @Override
	public int  Receive(DS_Communicator C) throws IOException
	{
    // A reply record is read as count, account number, account name and box number, which is the
    // order SendResponse writes them.
    this.respCount = DS_CommunicationApi.receive_long(C);
    this.respAccountNum = DS_CommunicationApi.receive_WString(C);
    this.respAccountName = DS_CommunicationApi.receive_WString(C);
    this.respDSBoxNumber = DS_CommunicationApi.receive_WString(C);
                
    // The size is computed after the reads, from the values now held, so it reflects the strings
    // as received.
    int Size = 0;
    Size += DS_CommunicationApi.getSize(this.respCount);
    Size += DS_CommunicationApi.getWSize(this.respAccountNum);
    Size += DS_CommunicationApi.getWSize(this.respAccountName);
    Size += DS_CommunicationApi.getWSize(this.respDSBoxNumber);

		return Size;
	}
  
	public void SendResponse(DS_Communicator C) throws IOException
  {
    // Writes the reply in the order Receive reads it; changing one side without the other shifts
    // every later field.
    DS_CommunicationApi.send_long(C, this.respCount);
    DS_CommunicationApi.send_WString(C, this.respAccountNum);
    DS_CommunicationApi.send_WString(C, this.respAccountName);
    DS_CommunicationApi.send_WString(C, this.respDSBoxNumber);

  }

}
