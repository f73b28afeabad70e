/*
 * Plain data holder for one file entry: identifiers, names and paths, backup type, timestamps,
 * ACL, IV, signature and a selected flag starting false.
 */
package com.welvaza.welvaza13;

import java.util.Date;

public class DSFileInfo {
	public long DirID;
	public int FileID;
	public String DirName;
	public String FileName;
	public String FileFullName;
	public String FileDir;
	public String FilePath;
	public int BackupType;
	public Date ScanTime;
	public Date LastSeen;
	public Date WriteTime;
	public byte[] AclData;
	public byte[] EncIV;
	public byte[] Signature;
	public boolean selected = false;
}
