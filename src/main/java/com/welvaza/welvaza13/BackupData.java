package com.welvaza.welvaza13;

import java.util.ArrayList;
import java.util.Date;

/**
 * One item passed to DSApi. Backup fills type, signatures and fileNames, while restore fills type,
 * fileID and genID.
 */
public class BackupData 
{
	public int type;				// backup data type
	public int fileID;				// file id
	public int compType;			// compression type
	public long genID;				// backup generation id
	public long backupTime;		
	public Date backupDate;
	public DataSerializer dsObj;
	public byte[] data;
	public String localFilePath;	// path of the local backup file
	public byte[] signature;
	public ArrayList<byte[]> signatures; // signatures of the backup files
	public String[] fileNames; // names of the backup files

	public long writeTime;

	public int aclVersion;
	public byte[] aclData;
	public String aclFilePath;
	public byte[] encIV;
	public long oriID;
	public String packageName;
	public String dirName;
	public long dirID; 
	public String fileName;
	public long fileSize;
	public boolean isExist;
}
