/*
 * Decodes one fixed-size 21-byte library record from a raw buffer into public fields: the flags
 * from the first byte, the ID from the next four bytes and a copied 16-byte digest.
 */
package com.welvaza.android.process.backup;

/**
 * A library entry: one flag byte, a 4-byte little-endian public ID and a 16-byte digest.
 */
public class LibraryEntry {
	public int flags;
	public static final int LIB_FLAG_NONE           = 0x00;
	public static final int LIB_FLAG_CLIENT         = 0x01;
	public static final int LIB_FLAG_ACCOUNT        = 0x02;
	public static final int LIB_FLAG_PUBLIC         = 0x03;
	public static final int LIB_FLAG_CLIENT_OTHER  = 0x04;
	public static final int LIB_FLAG_ACCOUNT_OTHER = 0x05;
	
	public int publicID;
	public byte[] digest;
		
	public static int getSize() { 
		final int LIB_ENTRY_SIZE = 21;//1+4+16;
		
		return LIB_ENTRY_SIZE;
	}
	
	public void Read(byte[] buf) {
		assert buf.length >= getSize():"buffer size less than LibraryEntry size.";
		int offset = 0;
		
		flags = buf[0] & 0xff;
		offset+=1;
		
		// Bytes 1 to 4 form the ID low byte first. Masking each with 0xff stops sign extension,
		// but a top byte of 0x80 or more still makes the int negative.
		publicID = buf[1] & 0xff;
		publicID += (buf[2] & 0xff) << 8;
		publicID += (buf[3] & 0xff) << 16;
		publicID += (buf[4] & 0xff) << 24;
		offset+=4;
		
		digest = new byte[16];
		System.arraycopy(buf, offset, digest, 0, 16);
	}
	
}
