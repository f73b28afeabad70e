package ds.api.abstractapi;

import java.io.IOException;

/**
 * Common API header, for both requests and responses
 * Has a common 4-byte check prefix with some anti-corruption values.
 * @see #getMore()
 * @see #setMore(long)
 * @see #getDataLength()
 * @see #setDataLength(long)
 * @see #getSequenceNumber()
 * @see #setSequenceNumber(long)
 * @see #getVersion()
 * @see #setVersion(int)
 */
public class DS_ApiHeader implements DS_Sendable
{
  /**
   * Byte 0 is fixed at 0xFF, which reads as -1 once stored in a signed byte; that is the marker
   * the reader hunts for to find the start of a header.
   */
  private byte[] check = new byte[4]; // Checksum
  /* Checksum 0 - Control byte (= 0xFF)
     Checksum 1 - (MsgVer + More + MsgLen + Sequence) mod 256 (negated)
     Checksum 2 - (MsgVer % 255) or the low byte
     Checksum 3 - ((MsgVer >> 8) % 255) or the high byte
  */
  private long more = 0; // unsigned integer
  private long seq_no = 0; // sequential number(different by request and response).
  private long datalen = 0; // unsigned integer
  private int MsgVer; // Message Version. UNSIGNED int

  /**
   * DS_ApiHeader Constructor
   */
  public DS_ApiHeader() {
    RefreshData();
  }

  /**
   * Set value for more parameter for this message
   * @param value New value
   * @see #getMore()
   */
  public void setMore(long value) {
    this.more=value;
    RefreshData();
  }

  /**
   * Get the value for the More parameter
   * @return The value
   * @see #setMore(long)
   */
  public long getMore() {
    return this.more;
  }

  /**
   * Set the value for the data length (size of all the fields except the header)
   * @param value New value
   * @see #getDataLength()
   */
  public void setDataLength(long value) {
    this.datalen=value;
    RefreshData();
  }

  /**
   * Get the value for the Data lenght parameter
   * @return The data
   * @see #setDataLength(long)
   */
  public long getDataLength() {
    return this.datalen;
  }
  /**
   * Set the value for the sequence number.
   * @param value New value
   * @see #getSequenceNumber()
   */
  public void setSequenceNumber(long value) {
    seq_no=value;
    RefreshData();
  }

  /**
   * Get the value for the sequence number
   * @return The value
   * @see #setSequenceNumber(long)
   */
  public long getSequenceNumber() {
    return seq_no;
  }

  /**
   * Set the API version of this message.
   * @param value New value
   * @see #getVersion()
   */
  public void setVersion(int value) {
    MsgVer=value;
    RefreshData();
  }

  /**
   * Get the version of this request
   * @return The version
   * @see #setVersion(int)
   */
  public int getVersion() {
    return MsgVer;
  }

  /**
   * Recomputes the check bytes from the current fields, so every setter calls it; a field set
   * without this would be sent with a stale checksum. Example: MsgVer=1, more=0, datalen=20,
   * seq_no=4 gives 25 % 256 = 25, so check[1]=(byte)-25, check[2]=1 and check[3]=0.
   */
  protected void RefreshData() {
    check[0]=(byte)0xFF;
    final long crc=(MsgVer+more+datalen+seq_no) % (1+255);
    check[1]= (byte) -crc;
    check[2]= (byte) (MsgVer% 255);
    check[3]= (byte) ((MsgVer>>8)% 255);
  }

  // Interface implementations
  /**
   * Get the size of all data in this structure
   * @return The total size
   */
  public int getSize() {
    // Wire size is fixed: the 4 check bytes plus three longs of 4 bytes each (4 + 12 = 16).
    return 16;
  }

  /**
   * The field order here (check bytes, sequence, more, length) must match Receive exactly.
   */
  public void Send(DS_Communicator c) throws IOException {
    c.sendByte(check[0]);
    c.sendByte(check[1]);
    c.sendByte(check[2]);
    c.sendByte(check[3]);
    DS_CommunicationApi.send_long(c,seq_no);
    DS_CommunicationApi.send_long(c,more);
    DS_CommunicationApi.send_long(c,datalen);
  }
  public int Receive(DS_Communicator c) throws IOException {
    check[0]= c.getByte();
    // Any first byte other than 0xFF is rejected before the rest of the header is read.
    if (check[0]!= -1) {
      throw new InvalidHeader();
    }
    check[1]= c.getByte();
    check[2]= c.getByte();
    check[3]= c.getByte();
    seq_no=DS_CommunicationApi.receive_long(c);
    more=DS_CommunicationApi.receive_long(c);
    datalen=DS_CommunicationApi.receive_long(c);
    // The version is rebuilt from check bytes 2 and 3. A mismatch is only printed; the header is
    // still accepted.
    MsgVer=(check[2] & 0xFF) | ((check[3] & 0xFF)<<8);
    final long crccheck=(check[2]+(check[3]<<8)+more+datalen+seq_no) % (1+255);
    if (check[1]!= (byte) -crccheck){
      System.out.println("Warning: Invalid Message Header....");
      System.out.println("Check[1]"+check[1]);
      System.out.println("Received:"+(byte) -crccheck);
    }
    // The return value is the number of bytes consumed, summed from the fields actually read.
    int size=0;
    size+= 4;
    size+= DS_CommunicationApi.getSize(seq_no);
    size+=DS_CommunicationApi.getSize(more);
    size+=DS_CommunicationApi.getSize(datalen);
    return size;
  }
} //class DS_ApiHeader
