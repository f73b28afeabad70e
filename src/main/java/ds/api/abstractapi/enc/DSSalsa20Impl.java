package ds.api.abstractapi.enc;

import org.bouncycastle.crypto.engines.Salsa20Engine;

/**
 * Salsa20 stream cipher with a given number of rounds (Salsa20Negotiator uses 12).
 */
public class DSSalsa20Impl extends Salsa20Engine {
	public DSSalsa20Impl(int rounds) {
		super(rounds);
	}
}
