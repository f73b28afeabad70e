/*
 * Loopback communicator: sent bytes are appended to one growable array, and reads consume that
 * same array in order, so data encoded by DS_CommunicationApi can be decoded again or copied out.
 * A write index marks the end of the sent data and a read index trails it. Reads throw IOException
 * once they catch up, and reset rewinds both indices.
 */
package ds.api.abstractapi;

import java.io.IOException;

/**
 * This class is a communicator implementation that gets its input from a buffer
 * and writes its output to the same buffer.
 */
public class DS_BufferCommunicator implements DS_Communicator {

    private int m_nBufferSize = 50*1024;

    private byte[] m_buffer = new byte[m_nBufferSize];

    private int m_nReadIndex = 0;

    private int m_nWriteIndex = 0;

    /**
     * Doubles capacity and copies every old byte, so 51200 grows to 102400.
     */
    private void expandBuffer() {
        byte[] buf = new byte[m_nBufferSize*2];
        System.arraycopy(m_buffer,0,buf,0, m_buffer.length);
        m_buffer = buf;
        m_nBufferSize *= 2;
    }

    public void getBytes(byte[] arr, int offs, int len) throws IOException {
        while(len > 0 && m_nReadIndex < m_nWriteIndex) {
            arr[offs++] = m_buffer[m_nReadIndex++];
            --len;
        }
        // Bytes copied before the shortfall stay consumed when this throws.
        if(len != 0 ) throw new IOException("Invalid data length");
    }

    public byte getByte() throws IOException {
        if(m_nReadIndex >= m_nWriteIndex) {
            throw new IOException("Invalid data length");
        }
        return m_buffer[m_nReadIndex++];
    }

    public synchronized void sendByte ( byte value ) throws IOException {
        // Grows while one slot is still free, so writing at index 51199 of a 51200 buffer expands
        // it first.
        if(m_nWriteIndex >= (m_nBufferSize - 1))
            expandBuffer();
        m_buffer[m_nWriteIndex++] = value;
    }

    public synchronized void sendBytes(byte[] value) throws IOException {
        // Doubles as many times as needed until the whole array fits with a slot to spare.
        while((m_nWriteIndex + value.length) >= (m_nBufferSize - 1))
            expandBuffer();
        for(int i=0;i<value.length;i++)
            m_buffer[m_nWriteIndex++] = value[i];
    }

    public void putBack(byte value) throws IOException {
        // Steps the read index back and overwrites that slot, so a byte must already have been
        // read.
        m_buffer[--m_nReadIndex] = value;
    }

    public void flushOutput() {

    }

    public void setTimeoutIsError() {
        
    }

    public void Disconnect() {

    }

    public int getData(byte[] value, int startpos, int length) {
        if((startpos+length)>m_nBufferSize)
            length = m_nBufferSize - startpos;
        System.arraycopy(m_buffer,startpos,value,0,length);
        return length;  
    }
    
    public int getDataLength() {
        return m_nWriteIndex;
    }

    public void reset() {
        m_nWriteIndex = 0;
        m_nReadIndex = 0;
    }

    public boolean hasMore() {
        return m_nReadIndex < m_nWriteIndex;
    }

}
