/*
 * Plain data holder with public fields for a file's ID, size, attributes, dates, ACL, stream size,
 * signature, generation ID, raw name bytes and encryption IV.
 */
package com.welvaza.welvaza13;

public class DSSystemGenInfo {
	public int FileID;
	public long FileSize; 				//----file size
	public int FileAttr;
	public int AchiveTime;
	public int AchiveID; 
	public long WriteDate; 				//----write date
	public int BackupTime;
	public int FormatFlags; 
	public int AclLen;
	public byte[] AclData; 
	public long StreamSize; 
	public byte[] DataSignature; 
	public int BackupOptions;
	public int GenerationID; 
	public byte[] FileName;
	public byte[] EncryptionIV;
}
