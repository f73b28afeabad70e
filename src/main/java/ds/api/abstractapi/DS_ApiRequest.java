/*
 * Fixed block that follows the message header in a request: function number, operation, flags and
 * payload length. Send and Receive handle the four longs in the same order, so both ends must keep
 * that order.
 */
package ds.api.abstractapi;

import java.io.IOException;

/** Generic DS_ApiRequest for v1 requests.
 * Values for flags are API-dependent.
 */
public class DS_ApiRequest implements DS_Sendable {
  /** Long */
  public long function=0;
  /** Long */
  public long operation=0;
  /** Long */
  public long flags=0;
  /** Long */
  public long msglen=0;

  /**
   * This is a fixed 16. Senders set msglen to the payload alone and then add this value to get the
   * header's data length.
   */
  public int getSize() {
    return 16; // 4 longs, 4 bytes each
  }

  public void Send(DS_Communicator c) throws IOException {
    DS_CommunicationApi.send_long(c,function);
    DS_CommunicationApi.send_long(c,operation);
    DS_CommunicationApi.send_long(c,flags);
    DS_CommunicationApi.send_long(c,msglen);
  }

  /**
   * Reads the fields in Send order. The count it returns is summed from each value rather than
   * taken from getSize.
   */
  public int Receive(DS_Communicator c) throws IOException {
    function=DS_CommunicationApi.receive_long(c);
    operation=DS_CommunicationApi.receive_long(c);
    flags=DS_CommunicationApi.receive_long(c);
    msglen=DS_CommunicationApi.receive_long(c);
    int size=0;
    size+=DS_CommunicationApi.getSize(function);
    size+=DS_CommunicationApi.getSize(operation);
    size+=DS_CommunicationApi.getSize(flags);
    size+=DS_CommunicationApi.getSize(msglen);
    return size;
  }
} //class DS_ApiRequest
