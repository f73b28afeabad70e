package ds.api.abstractapi;

import java.io.IOException;

/**
 * Interface to be implemented by any object to be transmitable.
 * A sendable object must be able to send itself and receive itself.
 */
public interface DS_Sendable
{
  /**
  * Sends this object
  * @param comm The DS_Communicator used for the sending
  * @throws IOException Thrown if an error sending the object
  *
  */
  public void Send(DS_Communicator comm) throws IOException;

  /**
  * Receives this object
  * @param comm The DS_Communicator used for the receiving
  * @return The number of bytes received.
  * @throws IOException Thrown if an error receiving the object
  *
  */
  public int Receive(DS_Communicator comm) throws IOException;
  /**
   * Returns the size of this object after transmission
   * @return Size of object after transmission
   */
   public int getSize();
}
