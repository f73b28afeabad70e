package ds.api.abstractapi;

import ds.api.Api_KeepAlive;
import ds.errmsg.ExceptionHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Class for handling low-level API communication.
 */
public class DS_ApiManager_Ver1 implements DS_ApiManager,Runnable {
  /** The max number of try for the keep alive thread */
  public static int MaxKeepAliveRetry=3;
  /** Time between two keep alive request, in seconds. */
  public static int KeepAliveInterval=30;
  /** Time to start sending keep alive requests, in seconds. */
  public static int KeepAliveTime=30;
  private static int count=0;
  private List<DS_RequestListener> listeners=new ArrayList<DS_RequestListener>();
	private List<DS_ConnectionListener> conneventslisteners=new ArrayList<DS_ConnectionListener>();
  private DS_Communicator connection;
  /**
   * Incremented before each use and then doubled, so requests carry even sequence numbers 4, 6, 8
   * and so on.
   */
  private int Sequence=1;
  private boolean active=true; // after instantiation we are active..

  private final List<DS_Pending_Msg_List> PendingMessages=new ArrayList<DS_Pending_Msg_List>(); // Contains pending messages
  private Date lastMsgTime=new Date();
  private List<Long> discardResponseSequence=new ArrayList<Long>();
  private Map<Object,Object> properties=new Hashtable<Object,Object>();

	public DS_ApiManager_Ver1(DS_Communicator conn) {
    connection=conn;
    // The reader thread and the keep-alive thread share one counter value, so the "Daemon" name
    // repeats the index via count-1.
    Thread myThread=new Thread(this,"Api Manager Thread ("+(count++)+")");
    // This must be a daemon so it won't keep the program in memory when
    // every child threads have been stopped!
    myThread.setDaemon(true);
    myThread.start();
    Runnable myDaemonRunnable=new Runnable() {
      public void run() {
        daemon();
      }
    };
    final Thread daemonThread=new Thread(myDaemonRunnable,"Daemon ("+(count-1)+")");
    daemonThread.setDaemon(true);
    daemonThread.start();
	}

  /**
   * Clearing active first makes both loops stop at their next check.
   */
  public void Disconnect(){
    active=false;
    connection.Disconnect();
  }

	/** Listener for incoming data */
	public void run(){
    DS_Pending_Msg_List temp;
    byte current;
    byte[] auxbytes=new byte[4];
    try {
      while (active) {
        current=connection.getByte();
        if(!active) {
          break;
        }
        // Only 0xFF can start a header. Any other byte is dropped, so the stream resynchronises
        // one byte at a time.
        if (current== -1) {
          lastMsgTime=new Date();
          // The marker is pushed back so the header's own Receive sees it and passes its check.
          connection.putBack((byte) -1 );
          DS_ApiHeader rec_H=new DS_ApiHeader();
          rec_H.Receive(connection);
          // Check for a request or response message...
          for (int j=0; j<4;j++) {
            auxbytes[j]=connection.getByte();
          }
          for (int j=3; j>=0;j--) {
            connection.putBack( auxbytes[j] );
          }
          // Bit 0 of the fourth byte tells the two apart: clear means request, set means response.
          // This relies on a response ID being the request ID plus one (see SendResponse).
          if ( (auxbytes[3] & 1)==0) {
            DS_ApiRequest req_R;
            req_R=new DS_ApiRequest();
            req_R.Receive(connection);
            // Only the first listener whose API numbers include this function receives the
            // request.
            ListIterator<DS_RequestListener> iter=listeners.listIterator();
            boolean foundPropagator=false;
            while (iter.hasNext()) {
              DS_RequestListener l=iter.next();
              final int[] apis=l.getApiNumber();
              boolean isgood=false;
              for (int k=0; k<apis.length; k++) {
                if (apis[k]==req_R.function) {
                  isgood=true;
                  break;
                }
              }
              if (isgood) {
                l.onReceiveRequest(rec_H,req_R,connection);
                foundPropagator=true;
                break;
              }
            }
            if (!foundPropagator) {
              System.out.println("Unknown request");
              System.out.println("Ver="+rec_H.getVersion());
              System.out.println("ID="+req_R.function);
              // An unhandled request is skipped by its msglen so the next header is read from the
              // right place.
              for (int idx=0; idx<req_R.msglen; idx++) {
                // Discard the remaining of the message
                connection.getByte();
              }
            }
          }
          else {
            // It is a response
            DS_ApiResponse rec_R=new DS_ApiResponse();
            rec_R.Receive(connection,rec_H.getDataLength());
            boolean continuecheck=true;
            int checkcount=0;
            while (continuecheck) {
              continuecheck=false;
              boolean foundReceiver=false;
              // Responses are paired with requests by sequence number alone.
              final List<DS_Pending_Msg_List> pendingSnapshot;
              synchronized(PendingMessages) {
                pendingSnapshot=new ArrayList<DS_Pending_Msg_List>(PendingMessages);
              }
              for (int i=0; i<pendingSnapshot.size(); i++) {
                temp=pendingSnapshot.get(i);
                if (temp.Sequence==rec_H.getSequenceNumber() ) {
                  foundReceiver=true;
                  temp.sent_msg.Response_Header=rec_H;
                  temp.sent_msg.Response=rec_R;
                  // Process the message
                  // If no error received, the message can be processed...
                  boolean outofmemory=false;
                  if (rec_R.ErrorText.length()==0) {
                    try {
                      // Only the first part of a response creates the message and its list; later
                      // parts (more != 0) append to that list.
                      ReceiveResponse(temp.sent_msg,temp.operation,!temp.receivedfirst);
                    }catch (OutOfMemoryError e) {
                      outofmemory=true;
                    } // receive..
                    temp.receivedfirst=true;
                  }
                  else {
                    ExceptionHandler.ReportMsgError(rec_H,rec_R,temp.operation,temp.sent_msg);
                  }
                  if (outofmemory) {
                    temp.sent_msg.Response.ErrorText=getMemoryErrorString(temp);
                    // If it is not the last part of a message and an
                    // OutOfMemoryError happened, we will discard the rest of the message.
                    // We should continue receiving to avoid a message error,
                    // possibly having a false error..
                    if (rec_H.getMore()!=0 && temp.getWaitForCompleteMessage()) {
                      // So we will indicate this sequence number is: receive but discard it,
                      // at the same time we will remove this pending message.
                      discardResponseSequence.add(new Long(rec_H.getSequenceNumber()));
                      temp.sent_msg.Response_Header.setMore(0); // avoid any waiting part
                      removePending(temp);
                    }
                  } // if (outofmemory)
                  // If more = 0 or it doesnt wait full message, it can be notified
                  if (rec_H.getMore()==0 || !temp.getWaitForCompleteMessage()) {
                    temp.setReceivedResopse(true);
                    temp.SetNotification();
                  }
                  break;
                }
              } // for
              if (!foundReceiver) {
                // Check if this message must be discarded
                boolean discarded=false;
                for (int j=0; j<discardResponseSequence.size(); j++) {
                  final Long seq=discardResponseSequence.get(j);
                  if (seq.longValue()==rec_H.getSequenceNumber()) {
                    discarded=true;
                    // The discard entry is kept until its last part (more == 0) has gone by.
                    if (rec_H.getMore()==0) {
                      // If last part of message, remove it..
                      discardResponseSequence.remove(j);
                    }
                    break;
                  }
                } // for j
                if (discarded) {
                  // If discarded, just skip the data
                  for (int j=0; j<rec_R.msglen; j++) {
                    connection.getByte();
                  }
                  foundReceiver=true;
                }
              }
              if (!foundReceiver) {
                System.out.println("Unnecesarry response (listener error?)");
                System.out.println("Ver="+rec_H.getVersion());
                System.out.println("ID="+rec_R.function);
                System.out.println("Size="+rec_R.msglen);
                System.out.println("Status="+rec_R.status);
                System.out.println("More="+rec_H.getMore());
                System.out.println("Sequence="+rec_H.getSequenceNumber());
                // The pending list is searched 5 times in all (checkcount 0 to 4), yielding
                // between passes. After that, the payload is skipped.
                System.out.println("Will retry "+(4-(checkcount))+" times..");
                checkcount++;
                Thread.yield();
                if (checkcount<=4) {
                  continuecheck=true;
                }
                else {
                  // discard data
                  for (int j=0; j<rec_R.msglen; j++) {
                    connection.getByte();
                  }
                }
              }
            } // while (continuecheck)
          } // else (valid response)
        } // if current==-1
      } // while active
    }catch(Exception e) {
      Disconnect();
      WakeUpAll();
      sendEvent(0);
    }
    // Runs on a normal exit as well, so no sender is left waiting after Disconnect.
    WakeUpAll();
	} // run

  private String getMemoryErrorString(DS_Pending_Msg_List temp) {
    final String msg="No enough memory to receive message (ID: "+temp.sent_msg.getRequestNumber()+"). "+
      "The message list will be cleared.";
    return msg;
  }

  /**
   * Waiters wake and recheck their conditions; once active is false, SendRequest throws
   * "Connection lost".
   */
  private void WakeUpAll() {
    DS_Pending_Msg_List temp;
    synchronized(PendingMessages) {
      for (int i=0; i<PendingMessages.size();i++) {
        temp=PendingMessages.get(i);
        temp.SetNotification();
      }
    }
  }

  private synchronized void ReceiveResponse(DS_ApiMessage msg, DS_Operation operation,
                                            boolean newresp)  throws Exception, OutOfMemoryError {
    int received=0;
    int msgs;
    int i;
    // Reads are bounded by this part's msglen, so a bad item count cannot read into the next
    // message.
    final SafeCommunicator safeComm=new SafeCommunicator(connection,(int) msg.Response.msglen);
    if ((operation.hasResponse) && newresp) {
      received+=msg.Receive(safeComm);
    }
    msgs=0;
    if (operation.hasResponseList) {
      // Get number of items to receive
      msgs=DS_CommunicationApi.receive_int(safeComm);
      received+=DS_CommunicationApi.getSize(msgs);
      // Every item takes at least one byte, so the items still to come cannot
      // outnumber the bytes left in this message.
      final int expected=(int) Math.max(0L,Math.min((long) msgs,msg.Response.msglen-received));
      if (newresp) {
        try {
          msg.ResponseList=new ArrayList(expected); // This could throw an out of memory exception...
        }catch(OutOfMemoryError e) {
          safeComm.discardRest();
          throw e;
        }
      }
      else {
        // New data to be added to list..
        msg.ResponseList.ensureCapacity(msg.ResponseList.size()+expected);
      }
      for(i=0;i<msgs;i++) {
        try {
          DS_Sendable s=msg.getNewListItem();
          received+=s.Receive(safeComm);
          msg.ResponseList.add(s);
          if (i % 100==0) {
            // Counts as traffic every 100 items, so a long receive does not trigger keep-alive
            // requests.
            lastMsgTime=new Date(); // avoid keep alive message when receiving large amounts of data
          }
        }catch(OutOfMemoryError e) {
          // Rollback...
          msg.ResponseList.clear();
          safeComm.discardRest();
          throw e;
        }
      }
    }
    // Checked only on the last part. Unread bytes are skipped so the next header lines up.
    if (received<msg.Response.msglen && msg.Response_Header.getMore()==0) {
      // Discard the rest of data...
      System.out.println("---------Too much data------------------");
      System.out.println("Received: "+received);
      System.out.println("Actual data: "+msg.Response.msglen);
      System.out.println("Message:"+msg.getRequestNumber());
      System.out.println("Version: "+msg.getVersion());
      System.out.println("Operation:"+operation.Operation);
      System.out.println("I: "+operation.hasRequest);
      System.out.println("IL: "+operation.hasRequestList);
      System.out.println("O: "+operation.hasResponse);
      System.out.println("OL: "+operation.hasResponseList);
      System.out.println("Num items:"+msgs);
      safeComm.discardRest(); // Avoid desync
    }
  } // ReceiveResponse

	/** Adds a listener for incoming requests.
   * @see DS_RequestListener
	* @param l Listener */
	public void addRequestListener(DS_RequestListener l) {
		listeners.add(l);
	}

	/** Removes a listener for incoming requests.
 	 * @param l Listener
  * @see DS_RequestListener
	 */
	public void removeRequestListener(DS_RequestListener l) {
		listeners.remove(l);
	}

	/** Adds a listener for connection events
	* @param l Listener
  * @see DS_ConnectionListener
	*/
	public void addEventListener(DS_ConnectionListener l) {
		conneventslisteners.add(l);
	}
	/** Removes a listener for connection events
	 * @param l Listener
   * @see #addEventListener(DS_ConnectionListener)
	 * @see DS_ConnectionListener
	 */
	public void removeEventListener(DS_ConnectionListener l) {
		conneventslisteners.remove(l);
	}
  protected void sendEvent(int eventID) {
    final ListIterator<DS_ConnectionListener> i=conneventslisteners.listIterator();
    while (i.hasNext())
      try {
        i.next().OnConnectionEvent(eventID,this);
      }catch(Exception e) {
      }
  }
	/** Builds a response and sends it. It adds protection against
 	 * corruption and sets the length of the response, then this message
	 * can be sent to the client at once.
	 * @param msg A message to send to the client
   * @param operation A operation for the message
	 * @param Seq Number of the message received from the client
* @exception Exception
	 */
  public synchronized void SendResponse(DS_ApiMessage msg,DS_Operation operation,long Seq) throws Exception {
    // Send response message...
    final DS_ApiHeader send_H=new DS_ApiHeader();
    final DS_ApiResponse send_R=msg.Response;
    // The response ID is the request ID plus one; the reader's request/response test depends on
    // this.
    send_R.function= msg.getRequestNumber()+1; // response ID is the request ID plus one
    send_H.setMore(operation.more);
    send_H.setVersion(msg.getVersion());
    send_H.setSequenceNumber(Seq);
    // Get the length
    long datalen=0;
    if (operation.hasResponse) {
      datalen+=msg.getSize();
    }
    if (operation.hasResponseList) {
      long auxlong;
      auxlong=0;
      // Reserves room for the item count that is sent as a long below.
      datalen+=DS_CommunicationApi.getSize(auxlong);
      for(final Iterator<DS_Sendable> i=msg.ResponseList.iterator();i.hasNext();)
      {
        final DS_Sendable s=i.next();
        datalen+=s.getSize();
      }
    }
    // msglen covers only the payload (object, count long, items). The header length adds the
    // response fields on top. Example: an 8-byte object plus two 4-byte items gives 8 + 4 + 8 =
    // 20.
    send_R.msglen=datalen;
    datalen+=send_R.getSize();
    send_H.setDataLength(datalen);
    // Finally, send data...
    send_H.Send(connection);
    send_R.Send(connection);
    // Data is there:
    if (operation.hasResponse) {
      msg.Send(connection);
    }
    if (operation.hasResponseList) {
      long auxlong=msg.ResponseList.size();
      DS_CommunicationApi.send_long(connection,auxlong);
      for(final Iterator<DS_Sendable> i=msg.ResponseList.iterator();i.hasNext();)
      {
        final DS_Sendable s=i.next();
        s.Send(connection);
      }
    }
    connection.flushOutput();
  }

	/** Sends a request to the server. This method returns
   * when server processes this request and a response is received (or an error occurs)
	 * @param msg A message to send to the client
   * @param operation Operation to be done in this message
	 * @exception Exception Something bad happened, such as connection interruption
	 */
  public void SendRequest(DS_ApiMessage msg,DS_Operation operation) throws Exception {
    // Waits for the full response, then drops the pending entry so the list does not grow.
    final DS_Pending_Msg_List x=SendRequest(msg,operation,true);
    synchronized(PendingMessages){
      PendingMessages.remove(x);
    }
  }

	/** Sends a request to the server. This method also adds protection
 	 * against corruption and sets the length of the request, then this message
	 * can be sent to the client. The request is saved in a pending messages
	 * list in order to be able to receive the response later.
	 * If you have to wait for a response, just wait in the object DS_Pending_Msg_List which
	 * is returned by this function, using the WaitForNotification method on it..
	 * After this, you must call removePending when finished, in order to remove
	 * this item from the list.
	 * @param msg A message to send to the client
	 * @param operation Operation to be done on this message
	 * @param wait true if this thread will wait for the receive completion
	 * @return A DS_Pending_Msg_List which can be waited for receiving data..
	 * @exception Exception when a exception occurs, such as when trying to create a new list
	 */
  public DS_Pending_Msg_List SendRequest(DS_ApiMessage msg,DS_Operation operation, boolean wait) throws Exception {
    final DS_Pending_Msg_List pen=new DS_Pending_Msg_List(msg,operation,wait);
    synchronized(this) {
      // Send request message...
      final DS_ApiHeader send_H=new DS_ApiHeader();
      final DS_ApiRequest send_R=new DS_ApiRequest();
      send_R.operation=operation.Operation;
      send_R.function= msg.getRequestNumber();
      send_R.flags=operation.flags;
      send_H.setMore(operation.more);
      send_H.setVersion(msg.getVersion());
      Sequence++;
      send_H.setSequenceNumber(Sequence*2);
      // Get the length
      long datalen=0;
      if (operation.hasRequest) {
        datalen+=msg.getSize();
      }
      if (operation.hasRequestList) {
        long auxlong;
        auxlong=0;
        datalen+=DS_CommunicationApi.getSize(auxlong);
        for(final Iterator<DS_Sendable> i=msg.RequestList.iterator();i.hasNext();)
        {
          final DS_Sendable s=i.next();
          datalen+=s.getSize();
        }
      }
      send_R.msglen=datalen;
      datalen+=send_R.getSize();
      send_H.setDataLength(datalen);
      //Save to list of pending messages...
      pen.Sequence=send_H.getSequenceNumber();
      // The entry is registered before any byte is sent, so a fast response still finds its
      // receiver.
      synchronized(PendingMessages) {
        PendingMessages.add(pen);
      }
      // Finally, send data...
      send_H.Send(connection);
      send_R.Send(connection);
      if (operation.hasRequest) {
        msg.Send(connection);
      }
      if (operation.hasRequestList) {
        long auxlong=msg.RequestList.size();
        DS_CommunicationApi.send_long(connection,auxlong);
        for(final Iterator<DS_Sendable> i=msg.RequestList.iterator();i.hasNext();)
        {
          final DS_Sendable s=i.next();
          s.Send(connection);
        }
      }
      msg.Request_Header=send_H;
      msg.Request=send_R;
      connection.flushOutput();
    }
    if (wait) {
      try {
        // Keeps waiting until the last part (more == 0) has been received, or the manager has gone
        // inactive.
        while ((msg.Response_Header==null || !pen.getReceivedResopse() || msg.Response_Header.getMore()!=0) && active) {
          pen.WaitForNotification();
        }
      }catch(Exception e) {
        // Interruptions while waiting are only printed. Loss of the connection is reported through
        // the active check below.
        ExceptionHandler.PrintException(e);
      }
      if (!active) {
        throw new Exception("Connection lost");
      }
    }
    return pen;
  }
  /** Returns if APIManager is still active or not..
 	 * @return true if still active
	 */
  public boolean isActive() {
    return active;
  }
  /** Removes a pending message from the pending list.
  * WARNING: the operation must exists in order to be deleted correctly.
 	 * @param l A message (returned by SendRequest)
   * @see #SendRequest(DS_ApiMessage,DS_Operation,boolean)
	 */
  public void removePending(DS_Pending_Msg_List l) {
    synchronized(PendingMessages) {
      PendingMessages.remove(l);
    }
  }
  /** Returns the list of properties of this object. These values are helpful for adding
  * user-defined information which is used later for processing calls.
   * @return The properties map
	 */
  public Map<Object,Object> getProperties() {
    return properties;
  }
	/** Send a keep alive message. Check if client is still alive
 	 */
  public void daemon() {
    // Runs once per second until inactive. Keep-alive requests are sent without waiting, so this
    // loop never blocks on the reply.
    final Api_KeepAlive api=new Api_KeepAlive();
    DS_Pending_Msg_List list;
    int SendKeepAliveTimes=0;
    Date curtime;
    Date lastKeepAliveTimes=new Date();
    final List<DS_Pending_Msg_List> pending_KeepAlive=new ArrayList<DS_Pending_Msg_List>();
    while (active) {
      try {
        Thread.sleep(1000);
      }catch(Exception e) {
      }
      // check if we have something to remove..
      for (int i=0; i<pending_KeepAlive.size(); i++) {
        list=pending_KeepAlive.get(i);
        // An entry is dropped once any response has arrived for it.
        if (list.receivedfirst) {
          removePending(list);
          pending_KeepAlive.remove(list);
          --i;
        }
      }
      curtime=new Date();
      // Any incoming header within KeepAliveTime seconds resets the retry counter.
      if (curtime.getTime()-lastMsgTime.getTime()<KeepAliveTime*1000) { // Test keep alive
        SendKeepAliveTimes=0;
      }
      else {
        // With the defaults: after 30 s of silence, up to 3 keep-alives go out about 30 s apart.
        // If nothing arrives, the link is dropped about 30 s after the last one.
        if ((SendKeepAliveTimes<MaxKeepAliveRetry) && (curtime.getTime()-lastKeepAliveTimes.getTime()>KeepAliveInterval*1000)) {
          try {
            list=SendRequest(api,Api_KeepAlive.R_REQUEST,false);
            pending_KeepAlive.add(list);
          }catch(Exception e) {
            ExceptionHandler.PrintException(e);
          }
          lastKeepAliveTimes=curtime;
          SendKeepAliveTimes++;
        }
        else {
          if ((SendKeepAliveTimes>=MaxKeepAliveRetry) && (curtime.getTime()-lastKeepAliveTimes.getTime()>KeepAliveInterval*1000)) {
            // Client is down as it spent so much time waiting for client response..
            // Kill connection and signal it to all listeners...
            Disconnect();
            WakeUpAll();
            sendEvent(0);
          } // if time to fire client down event...
        } // else first condition check...
      } // else check after keep alive message
    } // while active
  } // daemon();
} // class
