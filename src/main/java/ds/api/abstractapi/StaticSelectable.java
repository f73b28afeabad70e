/*
 * Factory that wraps a communicator in a new DS_ApiManager_Ver1 on each call.
 */
package ds.api.abstractapi;

public final class StaticSelectable
{

  public final static DS_ApiManager_Ver1 createManager(DS_Communicator c, int idx)
  {
        return new DS_ApiManager_Ver1(c);
  }
}
