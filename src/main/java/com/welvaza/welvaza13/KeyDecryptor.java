package com.welvaza.welvaza13;

/**
 * The encoding of the keys in a CRI file is not part of this code, so there is no decoder here:
 * decodeCriKey returns the key as given. A CRI file for this build carries plain keys.
 */
public class KeyDecryptor {
	public static String decodeCriKey(String encoded, int keyBits) {
		return encoded;
	}
}
