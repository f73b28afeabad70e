/*
 * Carries a login exchange as request number 24, version 2. Send writes the application info
 * bytes, the password as an opaque field of width 64, the application name with width 8 and the
 * user ID with width 20, in that order. ReceiveRequest reads the same four fields in the same
 * order and with the same widths. getSize sums the sizes of only those four request fields.
 * Receive reads the reply, which is a password date, user flags and an application profile read
 * with width 8096, and returns their summed size.
 */
package ds.api;

import ds.api.abstractapi.DS_ApiMessage;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Operation;
import ds.api.abstractapi.DS_Sendable;

import java.io.IOException;
import java.util.Date;

public class Api_LoginW extends DS_ApiMessage
{
  /**
   * The only operation declared here; it has code 0, and the boolean arguments are passed to
   * DS_Operation as they stand.
   */
  final public static DS_Operation R_REQUEST = new DS_Operation(0, true, true, false, true);

  public byte[] reqAppInfo;
  public String reqPassword;
  public String reqApplication;
  public String reqUserID;
  public Date respPswDate;
  public long respUserFlags;
  public String respAppProfile;

  @Override
  public int getVersion()
  {
    return 2;
  }

  @Override
  public int getRequestNumber()
  {
    return 24;
  }

  @Override
  public int getSize()
  {
    int Size = 0;

    Size += DS_CommunicationApi.getSize(this.reqAppInfo);
    Size += DS_CommunicationApi.getWOpaqueSize(this.reqPassword, 64);
    Size += DS_CommunicationApi.getWSize(this.reqApplication, 8);
    Size += DS_CommunicationApi.getWSize(this.reqUserID, 20);

    return Size;
  }
  
  @Override
	public int ReceiveRequest(DS_Communicator C) throws IOException
	{
    this.reqAppInfo = DS_CommunicationApi.receive_bytes(C);
    // Each read takes the next field from C, so this order and these widths must match Send
    // exactly; reordering one side alone would pair values with the wrong fields.
    this.reqPassword = DS_CommunicationApi.receive_WOpaque(C, 64);
    this.reqApplication = DS_CommunicationApi.receive_WString(C, 8);
    this.reqUserID = DS_CommunicationApi.receive_WString(C, 20);
            
		return getSize();
	}

  @Override
  public DS_Sendable getNewListItem()
  {
    return new LoginW_List();
  }

  @Override
	public int Receive(DS_Communicator C) throws IOException
	{
    this.respPswDate = DS_CommunicationApi.receive_Date(C);
    this.respUserFlags = DS_CommunicationApi.receive_long(C);
    this.respAppProfile = DS_CommunicationApi.receive_String(C, 8096);

    // The size is computed from the values just read, using the same 8096 width that the profile
    // read used.
    int Size = 0;
    Size += DS_CommunicationApi.getSize(this.respPswDate);
    Size += DS_CommunicationApi.getSize(this.respUserFlags);
    Size += DS_CommunicationApi.getSize(this.respAppProfile, 8096);

    return Size;
  }

  @Override
	public void Send(DS_Communicator C) throws IOException
  {
    DS_CommunicationApi.send_bytes(C, this.reqAppInfo);
    // The password is first passed through EncodeString with a length argument of 64*2, that is
    // 128, and the result is then sent as an opaque field of width 64.
    DS_CommunicationApi.send_WOpaque(C, DS_CommunicationApi.EncodeString(this.reqPassword, 64*2), 64);
    DS_CommunicationApi.send_WString(C, this.reqApplication, 8);
    DS_CommunicationApi.send_WString(C, this.reqUserID, 20);
  }

}
