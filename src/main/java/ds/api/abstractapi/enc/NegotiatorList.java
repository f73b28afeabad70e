/*
 * Holds negotiators in order and, once generateRequests has run, their key material at matching
 * indices. generateRequests serializes the request as one count byte, then for each negotiator a
 * 4-byte big-endian name length, the name bytes, a 4-byte big-endian key length and the key bytes.
 */
package ds.api.abstractapi.enc;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.bouncycastle.crypto.StreamCipher;

public class NegotiatorList
{
	private ArrayList<EncTypeNegotiator> m_lEncryptions = new ArrayList<EncTypeNegotiator>();
	private ArrayList<byte[]> m_lRequests = new ArrayList<byte[]>();

	public NegotiatorList()
	{
	}

	public void addNegotiator(EncTypeNegotiator enc)
	{
		m_lEncryptions.add(enc);
	}

	public static final void write_be_long(byte b[], int offs, long v)
	{
		b[offs] = (byte) ((v >> 24) & 0xff);
		b[offs + 1] = (byte) ((v >> 16) & 0xff);
		b[offs + 2] = (byte) ((v >> 8) & 0xff);
		b[offs + 3] = (byte) (v & 0xff);
	}

	/**
	 * idx must be below the number of stored requests, so calling this before generateRequests
	 * throws IndexOutOfBoundsException.
	 */
	public StreamCipher getClientCipher(int idx, boolean forEncryption)
	{
		return m_lEncryptions.get(idx).getClientCipher(m_lRequests.get(idx), forEncryption);
	}

	public StreamCipher getServerCipher(int idx, boolean forEncryption)
	{
		return m_lEncryptions.get(idx).getServerCipher(m_lRequests.get(idx), forEncryption);
	}

	public byte[] generateRequests(SecureRandom rnd)
	{
		// The starting 1 is for the leading count byte.
		int nNeededSize = 0;
		nNeededSize++;

		// Clearing keeps requests aligned with negotiators when this is called again, and each
		// call replaces every key.
		this.m_lRequests.clear();

		for (int i = 0; i < m_lEncryptions.size(); i++)
		{
			EncTypeNegotiator enc = m_lEncryptions.get(i);
			byte[] key_data = enc.generateRequestKeys(rnd);
			nNeededSize = nNeededSize + 4;
			// The two added 4s are the name and key length fields. For MARC4 that is 4 + 5 + 4 +
			// 64 = 77, so one negotiator gives 78 bytes in total.
			nNeededSize = nNeededSize + enc.getName().length() + 4;
			nNeededSize = nNeededSize + key_data.length;
			m_lRequests.add(key_data);
		}

		byte[] rez = new byte[nNeededSize];

		// Only the low 8 bits of the count are kept.
		rez[0] = (byte) m_lEncryptions.size();
		int off = 1;
		for (int i = 0; i < m_lEncryptions.size(); i++)
		{
			EncTypeNegotiator enc = m_lEncryptions.get(i);
			byte[] key_data = m_lRequests.get(i);
			String name = enc.getName();

			write_be_long(rez, off, name.length());
			off = off + 4;

			// Each char becomes one byte holding its low 8 bits, which matches the name.length()
			// bytes reserved above.
			for (int k = 0; k < name.length(); k++)
				rez[off++] = (byte) name.charAt(k);

			write_be_long(rez, off, key_data.length);
			off = off + 4;

			for (int k = 0; k < key_data.length; k++)
				rez[off++] = key_data[k];
		}

		return rez;

	}
}
