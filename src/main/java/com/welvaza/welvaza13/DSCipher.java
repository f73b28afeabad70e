/*
 * Encrypts and decrypts byte arrays with AES in CBC mode without cipher padding, adding its own
 * length-marked padding instead. encrypt and decrypt are one-shot calls that build a fresh Cipher
 * from a given key and IV. initEncrypt or initDecrypt store a Cipher in InsCipher for later update
 * and final calls over a stream. completeData pads plaintext before encryption and getContextData
 * strips that padding after decryption, so encryptDataFinal output decrypts back whole through
 * decryptDataFinal or doDataDecryptFinal.
 */
package com.welvaza.welvaza13;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DSCipher{	
	/**
	 * Shared by the stream methods; it stays null until an init method runs, and each init call
	 * replaces it, so one instance carries one stream at a time.
	 */
	private Cipher InsCipher;
	public String getDecryptKey(String strInputData)
	{
		String dataAfterDecrypt = KeyDecryptor.decodeCriKey(strInputData,128);
		return dataAfterDecrypt;
	}
	
	/**
	 * Description:
	 * 	decrypts the input data with AES/CBC without padding.
	 * @param inputData		The encrypted data.
	 * @param iv			The initialization vector.
	 * @param secretKey		The AES key.
	 * @return the decrypted data, inputData unchanged if any argument is null, or null if decryption fails.
	 */
	public byte[] decrypt(byte[] inputData,byte[] iv, byte[] secretKey)
	{
		byte[] output            = null;
		Cipher insCipher         = null;
		SecretKeySpec inSKeySpec = null;
	    IvParameterSpec ivps     = null;
	  
		if (inputData ==null ) return inputData;
		if (iv ==null ) return inputData;
		if (secretKey ==null ) return inputData;

	    try{
		  	inSKeySpec = new SecretKeySpec(secretKey, "AES");
		    ivps = new IvParameterSpec(iv);
		    // NoPadding makes doFinal reject input that is not a multiple of the 16-byte AES
		    // block, which lands in the catch and leaves output null.
		    insCipher = Cipher.getInstance("AES/CBC/NoPadding");
		    insCipher.init(Cipher.DECRYPT_MODE, inSKeySpec, ivps);
		   
		 	output = insCipher.doFinal(inputData);
		}
	    catch(Exception ex){   	
	    } 
	    return output;      
	}
	
	/**
	 * Must run before decryptUpdate, decryptFinal or decryptDataFinal; the key must be 16, 24 or
	 * 32 bytes and the IV 16 bytes, or init throws, which is logged and rethrown.
	 */
	public void initDecrypt(byte[] encIV,byte[] secretKey) throws Exception
	{
		try
		{

			SecretKeySpec inSKeySpec = new SecretKeySpec(secretKey, "AES");
			IvParameterSpec ivp = new IvParameterSpec(encIV);
		  
			InsCipher = Cipher.getInstance("AES/CBC/NoPadding");
			InsCipher.init(Cipher.DECRYPT_MODE, inSKeySpec, ivp);
		}
		catch(Exception ex)
		{
			// Stack index 2 is the caller of this method, so the log names who called it.
			Log.e(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName() +"() "+ex.toString());
			throw ex;
		}
	}
	
	public void initEncrypt(byte[] encIV,byte[] secretKey) throws Exception
	{
		try
		{
			SecretKeySpec inSKeySpec = new SecretKeySpec(secretKey, "AES");
			IvParameterSpec ivp = new IvParameterSpec(encIV);
		  
			InsCipher = Cipher.getInstance("AES/CBC/NoPadding");
			InsCipher.init(Cipher.ENCRYPT_MODE, inSKeySpec, ivp);
		}
		catch(Exception ex)
		{
			Log.e(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName() +"() "+ex.toString());
			throw ex;
		}
	}
	
	/**
	 * After doFinal the Cipher returns to its initialized state, so a following stream reuses the
	 * same key and IV.
	 */
	public byte[] decryptDataFinal(byte[] inputData) throws Exception
	{
		try
		{
			byte[] output = InsCipher.doFinal(inputData);
			
			return getContextData(output);
		}
		catch(Exception ex)
		{
			Log.e(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName() +"() "+ex.toString());
			throw ex;
		}
		
	}
	
	public byte[] decryptFinal(byte[] inputData) throws Exception
	{
		try{
			return InsCipher.doFinal(inputData);
		}
		catch(Exception ex)
		{
			Log.e(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName() +"() "+ex.toString());
			throw ex;
		}
	}
	
	/**
	 * Cipher.update may return null when the bytes so far do not fill a block; they stay buffered
	 * for the next call.
	 */
	public byte[] decryptUpdate(byte[] inputData) throws Exception
	{
		try{
			return InsCipher.update(inputData);
		}
		catch(Exception ex)
		{
			Log.e(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName() +"() "+ex.toString());
			throw ex;
		}
	}
	
	/**
	 * Works on a cipher the caller has already initialized; failures are logged at debug level and
	 * give null.
	 */
	public byte[] doDataDecryptFinal(byte[] inputData,Cipher cipher)
	{
		byte[] finalOutput = null;
		try
		{
			byte[] output        = cipher.doFinal(inputData);
			byte[] contextData   = getContextData(output);
			finalOutput          = contextData;
		}
		catch(Exception ex)
		{
			Log.d("doDataDecryptFinal", ex.toString());
		}
		
		return finalOutput; 
	}
	
	// Strips the trailing padding added by completeData; the last byte holds the padding length.
	private byte[] getContextData(byte[] inputData) throws Exception
	{
		if (inputData == null) return inputData;
		byte[] contextData = inputData;
		try
		{
			int length  = contextData.length;
			// Data that is empty or not a whole number of COMPLETE_LENGTH units cannot carry this
			// padding, so it comes back untouched.
			if (length == 0 || length % (AppSettings.COMPLETE_LENGTH) > 0)
				return inputData; 
			
			// The byte is read as signed, so markers of 128 or more turn negative and fail the
			// check; the padding zeros are not verified.
			int dotLen = (int)contextData[length - 1];
			if (dotLen > 0 && dotLen <= AppSettings.COMPLETE_LENGTH && dotLen <= length)  
			{
				contextData = new byte[length - dotLen];
			    System.arraycopy(inputData, 0, contextData, 0, length - dotLen);
			    return contextData;
			}
			else
			{
				return inputData;
			}
		}
		catch(Exception ex)
		{
			Log.e("getContextData", ex.toString());
			throw ex;
		}
	}
	
	/**
	 * The key is AppSettings.PRIVATE_KEY encoded in the default charset; unless that is 16, 24 or
	 * 32 bytes, encrypt yields null.
	 */
	public byte[] doDataEncrypt(byte[] inputData,byte[] iv )
	{
		byte[] secretKey = AppSettings.PRIVATE_KEY.getBytes();
		inputData = completeData(inputData);
		return encrypt(inputData,iv,secretKey);
	}
	
	public byte[] encryptDataFinal(byte[] inputData)
	{
		byte[] output = null;
		try
		{
			// Padding is sized from this chunk alone; bytes already fed through encryptUpdate are
			// not counted.
			inputData = completeData(inputData);
			output = InsCipher.doFinal(inputData);
		}
		catch(Exception ex)
		{
			Log.d("doDataEncryptFinal", ex.toString());
		}
		
		return output; 
	}
	
	public byte[] encrypt(byte[] inputData,byte[] iv, byte[] secretKey)
	{
		byte[] output            = null;
		Cipher insCipher         = null;
		SecretKeySpec inSKeySpec = null;
	    IvParameterSpec ivps     = null;
	   
	 
	   if (inputData ==null ) return inputData;
	   if (iv ==null ) return inputData;
	   if (secretKey ==null ) return inputData;
	    
	   try{
		    inSKeySpec = new SecretKeySpec(secretKey, "AES");
		    ivps = new IvParameterSpec(iv);
		    insCipher = Cipher.getInstance("AES/CBC/NoPadding");
		    insCipher.init(Cipher.ENCRYPT_MODE,inSKeySpec ,ivps);  
			
			output = insCipher.doFinal(inputData);
		}
	    catch(Exception ex){   
	    }    
	    return output;              
	}
	
	public byte[] encryptFinal(byte[] input) throws Exception
	{
		try{
			return InsCipher.doFinal(input);
		}
		catch(Exception ex)
		{
			Log.e(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName() +"() "+ex.toString());
			throw ex;
		}
	}

	public byte[] encryptUpdate(byte[] input) throws Exception
	{
		try
		{
			return InsCipher.update(input);
		}
		catch(Exception ex)
		{
			Log.e(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName() +"() "+ex.toString());
			throw ex;
		}
	}
	
	// Pads the data to a multiple of COMPLETE_LENGTH with zeros; the last byte holds the padding length.
	private byte[] completeData(byte[] inputData)
	{
		int length  = inputData.length;
		// lenLeft always falls between 1 and COMPLETE_LENGTH: already aligned data gains a whole
		// extra unit, so the last byte is always a marker.
		int lenLeft = (AppSettings.COMPLETE_LENGTH) -  length % (AppSettings.COMPLETE_LENGTH);
		byte[] newValue = null;
		try
		{
		    newValue = new byte[length + lenLeft];
		    System.arraycopy(inputData, 0, newValue, 0,length);
		    for (int i = 0; i < lenLeft-1; i++)
		    {
		    	newValue[length+i] = 0;
		    } 
		    
		    // E.g. if 27 bytes are padded to 32, this byte is 5.
		    newValue[length+lenLeft-1] = (byte)lenLeft;
		    return newValue;
		}
		catch(Exception ex)
		{
		}
		return newValue;
	}
}
