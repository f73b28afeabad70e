/*
 * Fixed block that follows the header in a response: function, status, flags, an optional error
 * text and the payload length. The error text sits between flags and msglen, so both sides must
 * agree on hasErrorText or every later field is read from the wrong place.
 */
package ds.api.abstractapi;

import java.io.IOException;

/** Generic DS_ApiResponse for v1 API reponses */
public class DS_ApiResponse {
  public boolean hasErrorText=true; // This should be configurable..
  public String ErrorText="";
  public long function=0;
  public long status=0;
  public long flags=0;
  public long msglen=0;

  /**
   * The error text adds to the size only when hasErrorText is set, and its length is capped at
   * 255.
   */
  public int getSize() {
    return (hasErrorText?DS_CommunicationApi.getWSize(ErrorText, 255):0)+
           16; // 4 longs, 4 bytes each..
  }

  public void Send(DS_Communicator c) throws IOException {
    DS_CommunicationApi.send_long(c,function);
    DS_CommunicationApi.send_long(c,status);
    DS_CommunicationApi.send_long(c,flags);
    if (hasErrorText)
      DS_CommunicationApi.send_WString(c,ErrorText,255);
    DS_CommunicationApi.send_long(c,msglen);
  }

  /**
   * maxLen is not read here. A non-empty ErrorText makes the manager report an error instead of
   * reading the payload.
   */
  public int Receive(DS_Communicator c, long maxLen) throws IOException {
    function=DS_CommunicationApi.receive_long(c);
    status=DS_CommunicationApi.receive_long(c);
    flags=DS_CommunicationApi.receive_long(c);
    if (hasErrorText)
      ErrorText=DS_CommunicationApi.receive_WString(c,255);
    else
      ErrorText="";
    msglen=DS_CommunicationApi.receive_long(c);
    int size=0;
    size+= DS_CommunicationApi.getSize(function);
    size+= DS_CommunicationApi.getSize(status);
    size+= DS_CommunicationApi.getSize(flags);
    if (hasErrorText)
      size+= DS_CommunicationApi.getWSize(ErrorText, 255);
    size+= DS_CommunicationApi.getSize(msglen);
    return size;
  }
} //class DS_ApiResponse
