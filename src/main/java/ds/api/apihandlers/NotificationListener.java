package ds.api.apihandlers;

import ds.api.Api_NotifyMsg;

/**
 * Interface for notifying apiManager users when notifications from the DataStream server are received.
 */
public interface NotificationListener{


   /**
    * Notify manager users of notifications received from DataStream
    *
    * @param note Api_NotifyMsg parameter with notification received from DataStream.
    */
	public void OnNotify(Api_NotifyMsg note);
}
