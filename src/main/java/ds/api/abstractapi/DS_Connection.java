package ds.api.abstractapi;

import ds.api.abstractapi.enc.WelvazaStreamEncryptor;
import ds.api.abstractapi.enc.EncRequest;
import ds.api.abstractapi.enc.MARC4Negotiator;
import ds.api.abstractapi.enc.NegotiatorList;
import ds.api.abstractapi.enc.Salsa20Negotiator;
import ds.errmsg.ExceptionHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * Concrete implementation of a DS_Communicator based on sockets.
 * 
 */
public class DS_Connection implements DS_Communicator
{
	/**
	 * Size of back-buffer.
	 * The back buffer is used for putting back bytes received that were not intended for this operation.
	 */
	private static final int BACKBUFFERSIZE = 1024;

	/**
	 * Size of write buffer
	 */
	private static final int SEND_BUFFER_SIZE = 4096;
	
    /** 
     * Socket receive buffer size.
     */
    public static final int SOCKET_RECEIVE_BUFFER_SIZE = 65536;
    
    /** 
     * Socket send buffer size.
     */    
    public static final int SOCKET_SEND_BUFFER_SIZE = 16384;

	/**
	 * Default 1 minute timeout
	 */
	public static final int TIMEOUT_VALUE = 60000;

	/**
	 * Internal socket handle
	 */
	private Socket socket = null;

	/**
	 * Input stream
	 */
	private InputStream input;

	/**
	 * Output stream
	 */
	private BufferedOutputStream output;

	/**
	 * Stream encryptor. Null if not encrypted
	 */
	private WelvazaStreamEncryptor encryption_filter = null;

	/**
	 * The back buffer
	 */
	private byte[] backbuffer = new byte[BACKBUFFERSIZE];

	/**
	 * Index of back buffer (0 for empty)
	 */
	private int backindex = 0;

	/**
	 * Whether or not this object should currently be functioning
	 */
	private boolean active = true;
	
	/**
	 * Says whether read timeout is an error condition or not...
	 */
	private boolean timeoutiserror = false;

	/**
	 * The application-level write buffer.
	 */
	protected byte[] writebuffer = new byte[SEND_BUFFER_SIZE];

	/**
	 * Index of write buffer (0 for empty)
	 */
	protected int writeindex = 0;	

	
	
	
	/**
	 * Creates a single socket connection, unassigned
	 */
	private DS_Connection()
	{	
	}

	
	/**
	 * Marks read timeouts as an error condition that ends the connection
	 */
	public void setTimeoutIsError()
	{
		timeoutiserror = true;
	}
	

	/**
	 * Gets a specified number of bytes
	 * @param arr Where to place the bytes
	 * @param offs Offset of bytes in arr
	 * @param len Number of bytes to get
	 * @throws IOException Only thrown if connection unexpectedly closed
	 */
	public void getBytes(byte[] arr, int offs, int len) throws IOException
	{
		while(len > 0 && backindex > 0) // still have backed up bytes
		{
			arr[offs++] = backbuffer[--backindex];
			--len;
		}

		if(len == 0)
			return;

		if(input == null) // nothing allocated for getting.
			throw new IOException("Error receiving");

		while(active)
		{
			try
			{
				if(encryption_filter != null)
				{
					encryption_filter.receive(input, arr, offs, len);
					return;
				}
				else
				{
				  int value = input.read(arr, offs, len);
				  if(value == -1) // end of stream
				  {
					  if(active)
						  throw new IOException("Connection Closed");
					  return;
				  }
				  if(value < len)
				  {
					  len -= value;
					  offs += value;
				  }
				  else
				  {
					  return;
				  }
				}
			}
			catch(InterruptedIOException ee)
			{
				if(timeoutiserror == true)
				{
					ExceptionHandler.PrintException(ee);
					active = false;
					throw new IOException(ee.getMessage());	
				}
				
				flushOutput();
			}
			catch(Exception e)
			{
				if(active)
				{
					ExceptionHandler.PrintException(e);
					active = false;
					throw new IOException(e.getMessage());
				}
				else
					return;
			}
		}
	}

	/**
	 * Gets a single byte. This is the most basic extraction procedure; all other
	 * extractions (blocks or integers) use this method.
	 * @return The byte received
	 * @throws IOException Only thrown if connection unexpectedly closed
	 */
	public byte getByte() throws IOException
	{
		if(input == null) // nothing allocated for getting
			throw new IOException("Error receiving");

		while(active)
		{
			try
			{
				if(backindex > 0)
					return backbuffer[--backindex]; // return stored char
				if(encryption_filter != null)
				{
					byte [] b = new byte [1];
					encryption_filter.receive(input, b, 0, 1);
					return b[0];
				}
				else
				{
				  int value = input.read();
				  if(active) // if the socket suddenly closed because of a time out, we should be notified.
				  {
				  	if(value == -1)
				  		throw new IOException("Connection Closed");
				  }
				  else
				  	return 0;

				  return (byte)value;
				}
			}
			catch(InterruptedIOException ee)
			{
				if(timeoutiserror == true)
				{
					ExceptionHandler.PrintException(ee);
					active = false;
					throw new IOException(ee.getMessage());	
				}
				
				flushOutput();
			}
			catch(Exception e)
			{
				if(active) // if the socket suddenly closed, we should be notified
				{
					if(e instanceof IOException == false)
					{
						ExceptionHandler.PrintException(e);
						active = false;
					}
					throw new IOException(e.getMessage());
				}
				else
					return 0;
			}
		}

		return 0;
	}


	/**
	 * Sends a byte to the target of this DS_Communicator
	 * @param value Value to be sent
	 * @throws IOException Unexpected closures, and idioms (see above getByte)
	 */
	public synchronized void sendByte(byte value) throws IOException
	{
		if(output == null) // nothing to send over
			throw new IOException("Error sending");
	
		writebuffer[writeindex++] = value;
		
		if(writeindex >= SEND_BUFFER_SIZE)
		{
			if(encryption_filter != null)
				encryption_filter.send(output, writebuffer, 0, writeindex, false);
			else
				output.write(writebuffer, 0, writeindex);
			writeindex = 0;
		}
	}
	
	
	/**
	 * Opens a connection to the given IP and port
	 * @param IP Remote IP to be connected to
	 * @param Port Port of the remote IP to make connection
	 * @throws UnknownHostException IP could not be resolved
	 * @throws IOException An io error of some sort
	 */
	public void Connect(String IP, int Port) throws UnknownHostException, IOException
	{
		Connect(IP, Port, TIMEOUT_VALUE, -1);
	}

	/**
	 * Opens a connection to the given IP and port
	 * @param IP Remote IP to be connected to
	 * @param Port Port of the remote IP to make connection
	 * @param timeout The final i/o timeout. If reads from the underlying socket block beyond
	 * this timeout value an InterruptIOException is thrown. 0 means no timeout.
	 * @throws UnknownHostException IP could not be resolved
	 * @throws IOException An io error of some sort
	 */
	public void Connect(String IP, int Port, int timeout) throws UnknownHostException, IOException
	{
		Connect(IP, Port, timeout, -1);
	}

	/**
	 * Opens a connection to the given IP and port
	 * @param IP Remote IP to be connected to
	 * @param Port Port of the remote IP to make connection
	 * @param timeout The final i/o timeout. If reads from the underlying socket block beyond
	 * this timeout value an InterruptIOException is thrown. 0 means no timeout.
	 * @param nConnectTimeout The value is the timeout value in milliseconds, or 0 for no timeout.
	 * The timeout is the duration to wait for connection establishment before a error is returned.
	 * A negative value opens the connection without a connect timeout.
	 * @throws UnknownHostException IP could not be resolved
	 * @throws IOException An io error of some sort
	 */
	public void Connect(String IP, int Port, int timeout, int nConnectTimeout) throws UnknownHostException, IOException
	{
		active = true;
		
		if(nConnectTimeout < 0)
		{
			// Open connection as usual.
			socket = new Socket(IP, Port);
		}
		else
		{
			InetSocketAddress sa = new InetSocketAddress(IP, Port);
			socket = new Socket();
			socket.connect(sa, nConnectTimeout);
		}
		
		socket.setReceiveBufferSize(SOCKET_RECEIVE_BUFFER_SIZE);
		socket.setSendBufferSize(SOCKET_SEND_BUFFER_SIZE);
		
		input = new BufferedInputStream(socket.getInputStream(), SOCKET_RECEIVE_BUFFER_SIZE);
		output = new BufferedOutputStream(socket.getOutputStream());
		
		socket.setSoTimeout(timeout);
	}
	
	/**
	 * Closes the connection
	 * @throws IOException An io error of some sort
	 */
	public void Close() throws IOException
	{
		if(socket != null)
		{
			flushOutput();
			try
			{
				socket.shutdownInput();
				socket.shutdownOutput();
				input.close();
				output.close();
			}
			finally
			{
				input = null;
				encryption_filter = null;
				output = null;
				socket.close();
				socket = null;
			}
		}
	}

	/**
	 * Returns a String representation of this connection
	 */
	public String toString()
	{
		String result = "DS_Connection ";
		if(socket != null)
		  result += "connected with " + socket.getInetAddress() + " on port " + socket.getPort();
		else
		  result += "not connected";

		return result;
	}

	/**
	 * Puts a byte back into the input communication stream
	 * @throws IOException An io error of some sort
	 */
	public void putBack(byte value) throws IOException
	{
		backbuffer[backindex++] = value;
	}

	/**
	 * Cancels the connection
	 */
	public void Disconnect()
	{
		active = false;

		try{
			Close();
		}
		catch(Exception e)
		{
			ExceptionHandler.PrintException(e);
		}
	}
	
	
	/**
	 * Flushes the output stream
	 */
	public synchronized void flushOutput()
	{
		try
		{
			if(writeindex > 0)
			{
				if(encryption_filter != null)
					encryption_filter.send(output, writebuffer, 0, writeindex, false);
				else
					output.write(writebuffer, 0, writeindex);
				writeindex = 0;
			}

			if(encryption_filter != null)
				encryption_filter.send(output, null, 0, 0, true); // flush any pending encryption output
				
			output.flush();
		}
		catch(Exception e)
		{
			ExceptionHandler.PrintException(e);
		}
	}
	
	
	/**
	 * Static accessor
	 * @param ip IP address in dotted quad form, e.g. "203.0.113.4"
	 * @param port Port number
	 * @return DS_Communicator object if successful
	 * @throws UnknownHostException Connection failure
	 * @throws IOException Connection failure
	 */
	public static DS_Communicator createRegularConnectionInstance(String ip, int port) throws UnknownHostException, IOException
	{
		return createRegularConnectionInstance(ip, port, TIMEOUT_VALUE, -1);
	}	

	public static DS_Communicator createRegularConnectionInstance(String ip, int port, int timeout, int nConnectTimeout) throws UnknownHostException, IOException
	{
		DS_Connection c = new DS_Connection();
		c.Connect(ip, port, timeout, nConnectTimeout);
		return c;
	}

	public static DS_Communicator createSecureConnectionInstance(String ip, int port, BigInteger m, BigInteger e) throws UnknownHostException, IOException
	{
		return createSecureConnectionInstance(ip, port, m, e, TIMEOUT_VALUE, -1);
	}	

	public static DS_Communicator createSecureConnectionInstance(String ip, int port, BigInteger m, BigInteger e, int timeout, int nConnectTimeout) throws UnknownHostException, IOException
	{
		DS_Connection c = new DS_Connection();
		try
		{
			c.Connect(ip, port, timeout, nConnectTimeout);
			c.NegotiateEncryption(m, e);
		}
		catch(IOException ex)
		{
			c.Disconnect();
			throw ex;
		}
		return c;
	}

	private void NegotiateEncryption(BigInteger m, BigInteger e) throws IOException
	{
		EncRequest enc_request = new EncRequest(m, e);
		NegotiatorList encNegotiator = new NegotiatorList();

		output.write(new byte [] {(byte) 0xAA});

		encNegotiator.addNegotiator(MARC4Negotiator.getInstance());
		encNegotiator.addNegotiator(Salsa20Negotiator.getInstance());

		try
		{
			enc_request.generateRequest(output, encNegotiator);
		}
		catch (InvalidCipherTextException ex)
		{
			throw new IOException("Crypto error: " + ex.getMessage());
		}
		output.flush();

		int reply = input.read();
		if(reply == -1)
			throw new IOException("Encryption method negotiation failed. Service version may be too old.");
		else
		if(reply == 255)
		{
			byte[] err_len = new byte[4];
			input.read(err_len);
			long data_len = WelvazaStreamEncryptor.read_be_long(err_len, 0);
			if(data_len < 0 || data_len > Integer.MAX_VALUE)
				throw new IOException("Encryption method negotiation failed.");
			ByteArrayOutputStream error_txt = new ByteArrayOutputStream();
			byte[] chunk = new byte[BACKBUFFERSIZE];
			long remaining = data_len;
			while(remaining > 0)
			{
				int n = input.read(chunk, 0, (int)Math.min(chunk.length, remaining));
				if(n == -1)
					break;
				error_txt.write(chunk, 0, n);
				remaining -= n;
			}
			throw new IOException(new String(error_txt.toByteArray(), "UTF-16BE"));
		}

		encryption_filter = new WelvazaStreamEncryptor(encNegotiator.getClientCipher(reply, true), encNegotiator.getServerCipher(reply, false));
	}

}
