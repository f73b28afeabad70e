/*
 * Holds one MD5 MessageDigest. Callers can feed it with update and finish with digest, or hash a
 * whole array with md5Digest, which first clears any partial input. If MD5 is unavailable, md5
 * stays null and later calls throw.
 */
package com.welvaza.welvaza13.utils;

import android.util.Log;

import java.security.MessageDigest;

public class MD5Utils {
	public MessageDigest md5 = null;
	public MD5Utils() {
		try {     		
			md5 = MessageDigest.getInstance("MD5"); 
      	} catch (Exception e) {
      		Log.d("MD5Utils","MD5 Initiate error:"+e.toString());
      	} 
	}
	public void init() {
		md5 = null;
		try {      		
			md5 = MessageDigest.getInstance("MD5");    		
      	} catch (Exception e) {
      		Log.d("MD5Utils","MD5 Initiate error:"+e.toString());
      	}  
	}
	public void update(byte[] input) {
		md5.update(input,0,input.length);
	}
	
	public byte[] digest() {
		byte[] messageDigest = md5.digest();
	 	return messageDigest; 
	}
	
	public MessageDigest getMD5() {
		return md5;
	}
	
	public byte[] md5Digest(byte[] input) {
		md5.reset();
		md5.update(input);
		byte[] messageDigest = md5.digest();
	 	return messageDigest; 
	}
	}
