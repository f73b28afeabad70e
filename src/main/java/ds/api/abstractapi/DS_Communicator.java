/*
 * Byte-level contract that DS_CommunicationApi encodes and decodes through: single-byte sends,
 * single or bulk reads, pushing one byte back, and flush, timeout and disconnect hooks.
 */
package ds.api.abstractapi;

import java.io.IOException;

/**
 * Interface to be implemented by the different communicators.
 */
public interface DS_Communicator
{
    public void sendByte(byte b) throws IOException;

    public void getBytes(byte[] arr, int offs, int length) throws IOException;

    public byte getByte() throws IOException;

    public void putBack(byte b) throws IOException;

    public void flushOutput();

    public void setTimeoutIsError();

    public void Disconnect();

}
