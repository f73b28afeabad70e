package com.welvaza.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The natives of libds-jni.
 */
@RunWith(RobolectricTestRunner.class)
public class DSApiNativeTest {
	@Test
	public void md5DigestIsMD5AndNullSrcThrows() throws Exception {
		DSApi api = new DSApi(null, null);
		byte[] src = "0123456789abcdef0123456789abcdef".getBytes();
		byte[] dst = new byte[16];
		api.md5Digest(src, dst);
		assertArrayEquals(MessageDigest.getInstance("MD5").digest(src), dst);
		try {
			api.md5Digest(null, dst);
			fail();
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void pswDecryptUndoesPswEncrypt() {
		DSApi api = new DSApi(null, null);
		byte[] src = {0, 1, 0x5A, (byte) 0xA5, '1', '2', '3', '4', '5'};
		byte[] enc = new byte[src.length];
		byte[] dec = new byte[src.length];
		api.pswEncrypt(src, enc);
		api.pswDecrypt(enc, dec);
		// The XOR with 0x5A that the server of stubs/ applies too.
		assertArrayEquals(new byte[] {0x5A, 0x5B, 0, (byte) 0xFF, 'k', 'h', 'i', 'n', 'o'}, enc);
		assertArrayEquals(src, dec);
	}
}
