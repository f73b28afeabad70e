/*
 * Exposes a service's public key as its modulus and exponent.
 */
package ds.api.abstractapi.enc;

import java.math.BigInteger;

public interface ServicePublicKey {
	BigInteger getModulus();
	BigInteger getExponent();
}
