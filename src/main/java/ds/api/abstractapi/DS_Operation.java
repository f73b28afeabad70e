package ds.api.abstractapi;

/**
 * Holds cached information about a specific operation.
 */
public class DS_Operation
{
  /**
   * Unique id for this operation
   */
  public int Operation;

  /**
   * The operation has an associated request
   */
  public boolean hasRequest; 

  /**
   * The operation has an associated response
   */
  public boolean hasResponse;

  /**
   * The operation has a list of requests  
   */
  public boolean hasRequestList;

  /**
   * The operation has a list of responses  
   */
  public boolean hasResponseList;
  /**
   * The API function
   */
  public int function = 0;
  
  /**
   * Flags associated with the API call
   */
  public int flags = 0;
  
  /**
   * The API more
   */
  public int more = 0; 
  
  /**
   * Constructor for predefined objects
   * @param op The operation number
   * @param req Whether this operation has a request
   * @param res Whether this operation has a response
   * @param reqlist Whether this operation has a request list
   * @param reslist Whether this operation has a response list
   */
  public DS_Operation(int op, boolean req, boolean res, boolean reqlist, boolean reslist)
  {
    Operation = op;
    hasRequest = req;
    hasResponse = res;
    hasRequestList = reqlist;
    hasResponseList = reslist;
  }

}
