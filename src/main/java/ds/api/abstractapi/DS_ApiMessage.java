package ds.api.abstractapi;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Abstract class for store a request/response from the RPC server. It has
 * support for lists of requests and lists of responses as well as information
 * of the request and response headers.
 */
public abstract class DS_ApiMessage implements DS_Sendable
{
  /** List of data for request (such as list of DS_ApiData if we have a list of data) */
  public ArrayList RequestList=new ArrayList();
  /** List of data for response (such as list of DS_ApiData  if we have a list of data) */
  public ArrayList ResponseList=new ArrayList();
  /** Request header */
  public DS_ApiHeader Request_Header=null;
  /** Response header*/
  public DS_ApiHeader Response_Header=null;
  /** Request object*/
  public DS_ApiRequest Request=null;
  /** Response object*/
  public DS_ApiResponse Response=null;

  /**
   * Not read by this class or by DS_ApiResponse, which uses its own flag.
   */
  public boolean hasErrorText=true; // This should be configurable..

  /** Gets the number for the request.
 	 * @return The ID for this request
	 */
  abstract public int getRequestNumber();

	/** Gets a item to be used as request content.
	 * A request may have internally a list of another
	 * objects to send to the server. This method must
	 * return a instance of this object which will be filled
	 * later with data from the server.
 	 * @return A new instance of the object. null if not used
	 */
  abstract public DS_Sendable getNewListItem(); // Return a empty response object, null if not used.

	/** Gets the version number for this request.
 	 * @return The version for this request
	 */
  abstract public int getVersion();

	/**
	 * This default consumes no bytes and returns 0 as the count read.
	 */
	public int ReceiveRequest(DS_Communicator c) throws IOException  {
    System.out.println("Class : "+this.getClass().getName()+"...ReceiveRequest not implemented");
    return 0;
  }
} //class DS_ApiMessage
