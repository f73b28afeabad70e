/*
 * Describes one named encryption type: it makes random request key material and derives
 * server-side and client-side stream ciphers from it.
 */
package ds.api.abstractapi.enc;

import java.security.SecureRandom;

import org.bouncycastle.crypto.StreamCipher;

public interface EncTypeNegotiator
{
	public String getName();

	public byte[] generateRequestKeys(SecureRandom rnd);

	public StreamCipher getServerCipher(byte[] req, boolean forEncryption);

	public StreamCipher getClientCipher(byte[] req, boolean forEncryption);
}
