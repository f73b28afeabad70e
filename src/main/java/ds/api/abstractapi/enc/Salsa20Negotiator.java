/*
 * Supplies Salsa20 stream ciphers from one 80-byte random request, so that client and server each
 * get their own key and IV. Each side reads a 32-byte key followed by an 8-byte IV from its own
 * 40-byte half of the request. The same request therefore gives matching ciphers on both ends. A
 * single instance is created in the static initializer and returned by getInstance. Each cipher is
 * a DSSalsa20Impl constructed with 12.
 */
package ds.api.abstractapi.enc;

import java.security.SecureRandom;

import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Salsa20 encryption negotiator. The 80 byte request holds the client key and IV
 * in bytes 0..39 and the server key and IV in bytes 40..79.
 */
public class Salsa20Negotiator implements EncTypeNegotiator {
	private static Salsa20Negotiator g_Instance = null;

	public static Salsa20Negotiator getInstance() {
		return g_Instance;
	}

	static
	{
		g_Instance = new Salsa20Negotiator();
	}
	
	private Salsa20Negotiator() {
		
	}
	
	@Override
	public String getName() {
		return "Salsa20";
	}

	@Override
	public byte[] generateRequestKeys(SecureRandom rnd) {
		// One random fill supplies both halves, so the key and IV for each direction are
		// independent.
		byte[] rez = new byte[80];
		rnd.nextBytes(rez);
		return rez;
	}

	@Override
	public StreamCipher getClientCipher(byte[] req, boolean forEncryption) {
		// Any other length is rejected before any bytes are copied. For example, a 40-byte request
		// throws here.
		if (req.length != 80)
			throw new RuntimeException("Invalid request size: 80 bytes expected");

		byte[] key = new byte[32];
		byte[] iv = new byte[8];
		// Reading starts at 0, so the key is bytes 0..31 and the IV is bytes 32..39.
		int i = 0;
		for (int k=0; k<32; k++)
			key[k] = req[i++];
		for (int k=0; k<8; k++)
			iv[k] = req[i++];

		DSSalsa20Impl engine = new DSSalsa20Impl(12);
		engine.init(forEncryption, new ParametersWithIV(new KeyParameter(key), iv));
		return engine;
	}

	@Override
	public StreamCipher getServerCipher(byte[] req, boolean forEncryption) {
		if (req.length != 80)
			throw new RuntimeException("Invalid request size: 80 bytes expected");

		byte[] key = new byte[32];
		byte[] iv = new byte[8];
		// Reading starts at 40, so the key is bytes 40..71 and the IV is bytes 72..79.
		int i = 40;
		for (int k=0; k<32; k++)
			key[k] = req[i++];
		for (int k=0; k<8; k++)
			iv[k] = req[i++];

		DSSalsa20Impl engine = new DSSalsa20Impl(12);
		engine.init(forEncryption, new ParametersWithIV(new KeyParameter(key), iv));
		return engine;
	}
}
