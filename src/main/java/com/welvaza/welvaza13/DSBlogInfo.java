/*
 * Plain record of one backed-up file's attributes: directory and file names, several timestamps,
 * IDs, sizes, option flags and raw byte arrays, all as public fields with no behaviour.
 */
package com.welvaza.welvaza13;

import java.util.Date;

/**
 * 	Helper class for DSBlogInfo object.
 */
public class DSBlogInfo {

	public String DirName;
	public String FileName;
	public Date BackupTime;
	public Date WriteTime;
	public Date AchiveTime;
	public Date HdsmTime;
	public long DirID;
	public long BackupType;
	public long GmtTime;
	public float FileSize;
	public float StreamSize;
	public int FileAttr;
	public int AchivePkg;
	public int BackupOptions;
	public int FileID;
	public int flags;
	public byte[] AclData;
	public byte[] DataSignature;
	public byte[] EncIV;
}
