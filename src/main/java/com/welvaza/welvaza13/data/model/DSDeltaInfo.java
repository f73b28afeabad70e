/*
 * Public-field holder for one backup delta record with its file id, lengths, backup type and raw
 * bytes.
 */
package com.welvaza.welvaza13.data.model;

public class DSDeltaInfo {

	public long BackupTime;
	public int FileID;
	public long PrevLen;
	public long DeltaLen;		// delta file len
	public long  LastMaster;
	public long  BackupType;
	public byte[] Data;
}
