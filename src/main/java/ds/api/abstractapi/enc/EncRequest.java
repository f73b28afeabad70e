/*
 * Builds an encrypted request message in three parts. The negotiator list's serialized request is
 * encrypted with a fresh random 16-byte AES key in CBC mode. That key, together with the AES
 * ciphertext length, is then sealed with RSA OAEP under the public modulus and exponent given to
 * the constructor. generateRequest runs getAESBlock and then getRSABlock. It writes a 4-byte
 * big-endian length of the RSA block, then the RSA block, then the AES block.
 */
package ds.api.abstractapi.enc;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.engines.AESFastEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.RSAKeyParameters;

public class EncRequest
{
	private BigInteger m_Modulus = null;
	private BigInteger m_Exponent = null;

	private static final int AES_BLOCK_SIZE = 16;

	public EncRequest(BigInteger mod, BigInteger exp)
	{
		m_Modulus = mod;
		m_Exponent = exp;
	}

	/**
	 * negList.generateRequests replaces the list's stored keys, so any ciphers taken from negList
	 * afterwards match this request.
	 */
	public void generateRequest(OutputStream os, NegotiatorList negList) throws IOException, InvalidCipherTextException
	{
		SecureRandom rnd = new SecureRandom();
		byte[] req = negList.generateRequests(rnd);

		byte aes_psw[] = new byte[AES_BLOCK_SIZE];
		rnd.nextBytes(aes_psw);

		byte[] aes_block = getAESBlock(rnd, aes_psw, req);
		byte[] rsa_block = getRSABlock(aes_psw, aes_block.length);
		byte[] len_block = new byte[4];
		write_be_long(len_block, 0, rsa_block.length);
		os.write(len_block);
		os.write(rsa_block);
		os.write(aes_block);
	}

	/**
	 * Only the low 32 bits of v are written, big-endian, into b[offs..offs+3]. For example,
	 * 0x100000005 writes 00 00 00 05.
	 */
	public static void write_be_long(byte b[], int offs, long v)
	{
		b[offs] = (byte) ((v >> 24) & 0xff);
		b[offs + 1] = (byte) ((v >> 16) & 0xff);
		b[offs + 2] = (byte) ((v >> 8) & 0xff);
		b[offs + 3] = (byte) (v & 0xff);
	}

	private byte[] getAESBlock(SecureRandom rnd, byte aes[], byte data[])
	{
		// Size is one IV block plus the data rounded up to whole blocks. With 20 data bytes, 36 is
		// not a multiple of 16, so it becomes 52 and then 52 - 4 = 48. With 32 data bytes it stays
		// 48, and empty data gives 16, which is only the IV.
		int block_len = data.length + AES_BLOCK_SIZE;
		if ((block_len % AES_BLOCK_SIZE) != 0)
		{
			block_len = block_len + AES_BLOCK_SIZE;
			block_len = block_len - (block_len % AES_BLOCK_SIZE);
		}

		byte rez_dest[] = new byte[block_len];

		byte iv[] = new byte[AES_BLOCK_SIZE];
		rnd.nextBytes(iv);
		for (int i = 0; i < AES_BLOCK_SIZE; i++)
			rez_dest[i] = iv[i];

		// Bytes past data.length stay zero and fill out the last block.
		byte padded_data[] = new byte[block_len - AES_BLOCK_SIZE];

		System.arraycopy(data, 0, padded_data, 0, data.length);

		AESFastEngine enc_aes = new AESFastEngine();
		CBCBlockCipher cbc_aes = new CBCBlockCipher(enc_aes);
		cbc_aes.init(true, new ParametersWithIV(new KeyParameter(aes), iv));

		// Each ciphertext block is written one block further along, so the IV stays in front.
		for (int i = 0; i < (block_len - AES_BLOCK_SIZE); i = i + AES_BLOCK_SIZE)
			cbc_aes.processBlock(padded_data, i, rez_dest, i + AES_BLOCK_SIZE);

		return rez_dest;
	}

	byte[] getRSABlock(byte[] aes_psw, long len) throws InvalidCipherTextException
	{
		OAEPEncoding oaep_enc = new OAEPEncoding(new RSAEngine(), new SHA1Digest());
		oaep_enc.init(true, new RSAKeyParameters(false, m_Modulus, m_Exponent));

		// The plaintext is a six-byte tag, the 16-byte AES key and a 4-byte length, 26 bytes in
		// all. It must fit OAEP's input limit for the modulus, or encodeBlock fails.
		byte acc[] = new byte[6 + AES_BLOCK_SIZE + 4];
		int idx = 0;
		acc[idx++] = 'A';
		acc[idx++] = 'S';
		acc[idx++] = 'I';
		acc[idx++] = 'G';
		acc[idx++] = 'R';
		acc[idx++] = 'A';
		for (int i = 0; i < AES_BLOCK_SIZE; i++)
			acc[idx++] = aes_psw[i];

		// len is the full AES block length, IV and padding included.
		write_be_long(acc, idx, len);

		return oaep_enc.encodeBlock(acc, 0, acc.length);
	}
}
