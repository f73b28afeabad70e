package ds.api.abstractapi;

/**
 * Structure holding pending info
 */
public class DS_Pending_Msg_List
{
	private boolean m_ShouldWait;
	private boolean received_response;
	private Object SyncObject = new Object();
	
	public boolean receivedfirst;
	/**
	 * The actual message sent
	 */
	public DS_ApiMessage sent_msg;
	/**
	 * Operation enum
	 */
	public DS_Operation operation;
	/**
	 * Sequence number of this message
	 */
	public long Sequence;
	
	public boolean getWaitForCompleteMessage() { return m_ShouldWait; }
	
	public DS_Pending_Msg_List(DS_ApiMessage m, DS_Operation op, boolean shouldwait)
	{
		sent_msg = m;
		operation = op;
		received_response = false;
		receivedfirst = false;	
		m_ShouldWait = shouldwait;
	}
	
	// Waits up to one second for a notification
	public void WaitForNotification() 
	{
		synchronized(SyncObject)
		{
			try{ SyncObject.wait(1000); } catch(Exception e) {}
		}
	}
	
	public void SetNotification() { synchronized(SyncObject) { SyncObject.notifyAll(); } }
	public boolean getReceivedResopse() { return received_response; }
	public void setReceivedResopse(boolean value) { received_response = value; }
}
