package ds.api.abstractapi;

/**
 * Interface that should be implemented to listen for server-side requests
 */
public interface DS_RequestListener
{
  /**
   * Called by the framework to ask what API operations this listener handles
   * @return An array of int's (api numbers) that this object is interested in
   */
  public int[] getApiNumber();

  /**
   * Callback to notify listener of a new request.
   * @param header The api header just received in full, unread request
   * @param comm The communication object from which the subordinate data 
   * should be read. Reads should be performed in the order the data appears in
   * the protocol doc.
   */
  public void onReceiveRequest(DS_ApiHeader header, DS_ApiRequest request, DS_Communicator comm);
  
}
