/*
 * Supplies the service's RSA public key by parsing two embedded DER-encoded INTEGER byte arrays
 * into BigIntegers on every call; the two getters share no state beyond those static arrays.
 */
package ds.api.abstractapi.enc;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERInteger;

public class ClnPublicKey implements ServicePublicKey
{
	private static byte[] cln_exponent =
	{
	0x02, 0x01, 0x11
	};
	
	// DER-encoded INTEGER with the service's RSA modulus
	private static byte[] cln_modulus =
	{
		/* MODULUS_PLACEHOLDER */
	};
	
	@Override
	public BigInteger getModulus()
	{
		BigInteger mod = null;
		try
		{
			// getPositiveValue reads the integer's bytes as unsigned, so a modulus whose top bit
			// is set still comes out positive; any parse failure leaves mod null.
			ASN1InputStream bIn = new ASN1InputStream(cln_modulus);
			DERInteger val = (DERInteger)bIn.readObject();
			mod = val.getPositiveValue();
		}
		catch(Exception e)
		{
		}
    	
    	return mod;
    }	    

    @Override
    public BigInteger getExponent()
    {
		BigInteger exp = null;
		try
		{
			// Parsed the same way as the modulus, so a failure here also yields null.
			ASN1InputStream bIn = new ASN1InputStream(cln_exponent);
			DERInteger val = (DERInteger)bIn.readObject();
			exp = val.getPositiveValue();
		}
		catch(Exception e)
		{
		}
    	
    	return exp;
    }	    

}
