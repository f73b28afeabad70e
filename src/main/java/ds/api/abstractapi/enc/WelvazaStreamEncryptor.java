/*
 * Wraps a byte stream in encrypted records: send buffers plaintext and writes it as
 * length-prefixed, Adler-32-checked records through the client cipher, while receive decrypts
 * records with the server cipher, verifies them and buffers the payload so callers can read exact
 * lengths. Both ciphers keep keystream state, so each must see every record's bytes once and in
 * stream order.
 */
package ds.api.abstractapi.enc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Adler32;

public class WelvazaStreamEncryptor
{
	/**
	 * Largest payload accepted from a received header; anything bigger is treated as corruption.
	 */
	static final private int MAX_DATA_LENGTH = 1048576;
	/**
	 * send emits a record once its buffer exceeds this, and receive compacts its buffer once the
	 * read offset passes it.
	 */
	static final private int SEND_THRESHOLD = 64 * 1024;
	static final class CTemporaryBuffer
	{
		private byte[] m_Buff;

		public CTemporaryBuffer()
		{
			m_Buff = new byte[1024];
		}
	
		/**
		 * Grows without copying, so old contents are lost; realloc keeps them.
		 */
		public void alloc(int maxsize)
		{
			if(m_Buff.length<maxsize)
			{
				m_Buff = new byte[maxsize];
			}
		}
		public void realloc(int maxsize)
		{
			if(m_Buff.length<maxsize)
			{
				byte[] buff_tmp = new byte[maxsize];
				for(int i=0;i<m_Buff.length;i++)
				{
					buff_tmp[i] = m_Buff[i];
				}
				m_Buff = buff_tmp;
			}
		}
		public byte[] buff()
		{
			return m_Buff;
		}
	}
	
	private ByteArrayOutputStream m_OutputData;
	private CTemporaryBuffer m_InputData;
	private int m_InputDataLen;
	private int m_InputDataOffset;

	private org.bouncycastle.crypto.StreamCipher m_ClientEngine;
	private org.bouncycastle.crypto.StreamCipher m_ServerEngine;
	
	public WelvazaStreamEncryptor(org.bouncycastle.crypto.StreamCipher ClientEngine,org.bouncycastle.crypto.StreamCipher ServerEngine)
	{
		m_tmpEncodedData = new CTemporaryBuffer();
		m_tmpDecoded = new CTemporaryBuffer();

		m_OutputData = new ByteArrayOutputStream();
		m_InputData = new CTemporaryBuffer();

		m_InputDataLen = 0;
		m_InputDataOffset = 0;

		m_ClientEngine = ClientEngine;
		m_ServerEngine = ServerEngine;
	}

	/**
	 * Record layout is a 4-byte big-endian payload length, the payload, then a 4-byte Adler-32 of
	 * the payload; e.g. flushing 10 bytes gives an 18-byte record with length 10 and a checksum
	 * over bytes 4 to 13.
	 */
	public void send(java.io.OutputStream out, byte[] buffer, int offset, int length, boolean bFlush) throws IOException
	{
		if(m_OutputData.size()==0) 
		{
			m_OutputData.write(new byte[4]); // reserved for length
		}

		// append new data
		if(length>0)
		{
			m_OutputData.write(buffer, offset, length);
		}

		// A flush with only the reserved header buffered sends nothing, so empty records never go
		// out.
		if(m_OutputData.size()>SEND_THRESHOLD || (bFlush && m_OutputData.size()>4))
		{
			m_OutputData.write(new byte[4]); // reserved for checksum

			Adler32 CRC = new Adler32();

			byte[] data = m_OutputData.toByteArray();

			CRC.update(data, 4 , data.length - 8); // skip data length and CRC field
			
			EncRequest.write_be_long(data,0,data.length-8);
			EncRequest.write_be_long(data,data.length-4,CRC.getValue());
			
			byte b[] = new byte[data.length];
			m_ClientEngine.processBytes(data, 0, data.length, b, 0);
			out.write(b);
			// Emptying the buffer makes the next call reserve a fresh length header.
			m_OutputData.reset();
		}
	}

	/**
	 * Masking each byte makes the result unsigned, so bytes FF FF FF FF give 4294967295, not -1.
	 */
	static public long read_be_long(byte[] buff, int offs)
	{
		long num = buff[offs+3] & 0xffL;
		num += (buff[offs+2] & 0xffL) << 8;
		num += (buff[offs+1] & 0xffL) << 16;
		num += (buff[offs+0] & 0xffL) << 24;
		return num;
	}


	/**
	 * Loops because a read may return fewer bytes than asked; returns false if the stream ends
	 * first.
	 */
	private static boolean doRead(InputStream inputStream, byte[] buff,int to_read) throws IOException
	{
		int offset = 0;
		boolean success = false;
		while (to_read>0)
		{
			int nRead = inputStream.read(buff, offset, to_read);
			if (nRead<=0)
			{
				return success; // EOF
			}
			to_read -= nRead;
			offset += nRead;
		}
		return true;
	}
	CTemporaryBuffer m_tmpEncodedData;
	CTemporaryBuffer m_tmpDecoded;
	
	public void receive(java.io.InputStream in,byte[] buffer, int offset, int length) throws IOException
	{
		// Whole records are decoded until enough unread bytes exist; extra payload stays buffered
		// for later calls.
		while(m_InputDataLen - m_InputDataOffset < length)
		{
			// read data length
			m_tmpEncodedData.alloc(4);
			m_tmpDecoded.alloc(4);
			
			if(!doRead(in, m_tmpEncodedData.buff(), 4)) throw new IOException("Connection Closed");

			// The header is decrypted on its own, which keeps the stream cipher in step since it
			// works byte by byte.
			m_ServerEngine.processBytes(m_tmpEncodedData.buff(), 0, 4, m_tmpDecoded.buff(), 0);

			int data_len = (int) read_be_long(m_tmpDecoded.buff(), 0);

			// Casting a length above 2147483647 to int turns it negative, hence the lower bound.
			if(data_len>MAX_DATA_LENGTH || data_len < 0) 
			{
				throw new IOException("Data stream is corrupted: invalid buffer length.");
			} 

			m_tmpEncodedData.alloc(data_len+4);
			m_tmpDecoded.alloc(data_len+4);
			
			if(!doRead(in, m_tmpEncodedData.buff(), data_len+4)) throw new IOException("Connection Closed");

			m_ServerEngine.processBytes(m_tmpEncodedData.buff(), 0, data_len+4, m_tmpDecoded.buff(), 0);
			
			// check CRC
			Adler32 CRC = new Adler32();
			CRC.update(m_tmpDecoded.buff(), 0 , data_len);
			// The checksum sits right after the payload because the header was decrypted
			// separately.
			if(CRC.getValue() != read_be_long(m_tmpDecoded.buff(), data_len))
			{
				throw new IOException("Checksum failed. Data Stream corrupted");
			}

			m_InputData.realloc(m_InputDataLen + data_len);
			
			for(int i = 0; i < data_len; i++ )
			{
				m_InputData.buff()[m_InputDataLen++] = m_tmpDecoded.buff()[i];
			}
		}

		for(int i=0;i<length;i++)
		{
			buffer[offset+i] = m_InputData.buff()[m_InputDataOffset++];
		}

		// E.g. offset 70000 with length 70100 moves 100 unread bytes to the front, leaving length
		// 100 and offset 0.
		if(m_InputDataOffset > SEND_THRESHOLD)
		{
			// compact the buffer
			if(m_InputDataOffset < m_InputDataLen)
			{
				for(int i = 0; i < m_InputDataLen - m_InputDataOffset; i++ )
				{
					m_InputData.buff()[i] =  m_InputData.buff()[m_InputDataOffset + i];
				}
			}
			m_InputDataLen -= m_InputDataOffset;
			m_InputDataOffset = 0;
		} 
		
	}
}
