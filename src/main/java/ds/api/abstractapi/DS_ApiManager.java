package ds.api.abstractapi;

import java.util.Map;

/**
 * One connection that both sends requests and answers incoming ones. Responses are matched to
 * requests by sequence number.
 */
public interface DS_ApiManager
{
    /** Event for the DS_ApiManager interface which
     * is assigned when the connection is lost.
     * It is fired when an error occurs with the connection
     * (such as timeouts, endpoint is disconnected without closing the socket,
     * broken lines, etc.).
     * The active property is cleared before firing the event.
     */
  public static final int CONNECTION_LOST_EVENT = 0;

  public void Disconnect();

  /**
   * With wait true, blocks until the full response has arrived. Either way, the returned entry
   * stays pending until removePending is called.
   */
  public DS_Pending_Msg_List SendRequest(DS_ApiMessage msg, DS_Operation operation, boolean wait) throws Exception;
  public void SendRequest(DS_ApiMessage msg, DS_Operation operation) throws Exception;
  public void SendResponse(DS_ApiMessage msg, DS_Operation operation, long Sequence) throws Exception;

  public void removeRequestListener(DS_RequestListener l);
  public void addRequestListener(DS_RequestListener l);

  public void addEventListener(DS_ConnectionListener l);
  public void removeEventListener(DS_ConnectionListener l);

  public boolean isActive();

  public void removePending(DS_Pending_Msg_List l);
  public Map<Object,Object> getProperties();
} //interface DS_ApiManager
