package ds.api.abstractapi;

/**
 * Interface of object passed in for notification of connection/disconnection
 */
public interface DS_ConnectionListener
{
  /**
   * Event callback.
   * @param Result 0 = connection successful
   * @param manager DS_ApiManager being used at this connection
   */
  public void OnConnectionEvent(int Result, DS_ApiManager manager);
}
