package ds.api.abstractapi;

import ds.errmsg.ExceptionHandler;

import java.io.IOException;

/**
 * This class is a means to prevent unscrupulous reads from past the data area
 * indicated by an api header.
 */
public class SafeCommunicator implements DS_Communicator
{
  private DS_Communicator parent;
  private int maxlen;

  private int pos = 0;

  public SafeCommunicator(DS_Communicator Parent, int MaxReceiveLength)
  {
    parent = Parent;
    maxlen = MaxReceiveLength;
  }


  /**
   * Sets the parent timeout flag status
   */
  public void setTimeoutIsError()
  {
	  parent.setTimeoutIsError();
  }
  
  
  /**
   * Read out the rest of the bytes from the parent.
   */

  public void discardRest() throws IOException
  {
    while(pos < maxlen)
    {
      parent.getByte(); //we don't care about whatever message gets past the end
      ++pos;
    }
  }

  public byte getByte() throws IOException
  {
    if(pos >= maxlen) // this could be a problem, obviously
    {
      ExceptionHandler.PrintException(new Exception("Safe communicator warning...out of band returns 0"));
      return 0; // return a null character. At least until we decide how to handle this
    }

    ++pos;
    return parent.getByte();
  }

  public void sendByte(byte value) throws IOException
  {
    parent.sendByte(value); // no restriction on send bytes
  }

  public void putBack(byte value) throws IOException
  {
    --pos;
    parent.putBack(value); // no protections here...possible problem
  }

  public void Disconnect()
  {
    parent.Disconnect();
  }

  public void flushOutput()
  {
    parent.flushOutput();
  }

  public void getBytes(byte [] arr, int offs, int len) throws IOException
  {
    if(pos + len > maxlen) // this could be a problem
     ExceptionHandler.PrintException(new Exception("Safe communicator warning...out of band returns 0"));
    else
    {
      pos += len;
      parent.getBytes(arr, offs, len);
    }
  }
}
