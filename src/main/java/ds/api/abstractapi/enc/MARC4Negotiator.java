/*
 * Singleton negotiator that issues 64 random request bytes and splits them into two 32-byte RC4
 * keys. The first half keys the client cipher and the second half keys the server cipher. Each
 * returned engine has already skipped past its first 1024 keystream bytes.
 */
package ds.api.abstractapi.enc;

import java.security.SecureRandom;

import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

public class MARC4Negotiator implements EncTypeNegotiator
{
	private final static int SKIP_LENGTH = 1024;
	private static MARC4Negotiator g_Instance = new MARC4Negotiator();

	public static MARC4Negotiator getInstance()
	{
		return g_Instance;
	}

	private MARC4Negotiator()
	{
	}

	public String getName()
	{
		return "MARC4";
	}

	public byte[] generateRequestKeys(SecureRandom rnd)
	{
		byte rez[] = new byte[64];
		rnd.nextBytes(rez);
		return rez;
	}

	public StreamCipher getClientCipher(byte[] req, boolean forEncryption)
	{
		// Any other length throws, because both 32-byte halves must be present.
		if (req.length != 64)
			throw new RuntimeException("Invalid request size: 64 bytes expected");

		byte key[] = new byte[32];
		for (int i = 0; i < 32; i++)
			key[i] = req[i];

		RC4Engine engine = new RC4Engine();
		engine.init(forEncryption, new KeyParameter(key));

		// Pushing 1024 bytes through returnByte advances the keystream, so the caller's first byte
		// uses keystream position 1024. Both ends must skip the same count to stay in step.
		byte tmp = 0;
		for (int i = 0; i < SKIP_LENGTH; i++)
			tmp = engine.returnByte(tmp);

		return engine;
	}

	public StreamCipher getServerCipher(byte[] req, boolean forEncryption)
	{
		if (req.length != 64)
			throw new RuntimeException("Invalid request size: 64 bytes expected");

		byte key[] = new byte[32];
		// Takes the second half, req[32..63].
		for (int i = 0; i < 32; i++)
			key[i] = req[i + 32];

		RC4Engine engine = new RC4Engine();
		engine.init(forEncryption, new KeyParameter(key));

		byte tmp = 0;
		for (int i = 0; i < SKIP_LENGTH; i++)
			tmp = engine.returnByte(tmp);

		return engine;
	}
}
