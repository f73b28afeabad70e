package backupserver;

import ds.api.abstractapi.DS_Communicator;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;

/**
 * Part of the stand-in replacement for the DS-System backup server, which can't be had (see
 * BackupServer). One message's bytes, as a DS_Communicator: ds.api's own receive_* read a whole
 * message already taken off the socket (a read past its end throws, so no ds.api warning path
 * runs on the server), and its send_* write into out.
 */
final class Wire implements DS_Communicator {
	private final byte[] in;
	private int pos;
	final ByteArrayOutputStream out = new ByteArrayOutputStream();

	Wire(byte[] in) {
		this.in = in;
	}

	public byte getByte() throws EOFException {
		if (pos >= in.length)
			throw new EOFException("read past the message");
		return in[pos++];
	}

	public void getBytes(byte[] arr, int offs, int len) throws EOFException {
		if (pos + len > in.length)
			throw new EOFException("read past the message");
		System.arraycopy(in, pos, arr, offs, len);
		pos += len;
	}

	public void putBack(byte b) {
		pos--;
	}

	public void sendByte(byte b) {
		out.write(b);
	}

	public void flushOutput() {
	}

	public void setTimeoutIsError() {
	}

	public void Disconnect() {
	}
}
