/*
 * Parses a file list that arrives in chunks during a sync and stores each file's record in the
 * local database. ParseDirInfo first builds DirList; ParseFileBuffer is then called with a
 * position in that list and successive byte chunks. Each record is a 72-byte little-endian header,
 * a zero-terminated UTF-16LE name and, for some directory types, a length-prefixed ACL block. A
 * record can be split across chunks, so progress is kept in fields (leftover bytes, flags for a
 * pending name or ACL length, ACL bytes still missing) and applied to the record held in GenInfo.
 * Complete records go to updateRecord, which writes BLOG and FNAME rows through AppSettings.
 */
package com.welvaza.android.process.sync;

import android.content.ContentValues;
import android.database.SQLException;
import android.util.Log;

import com.welvaza.welvaza13.AppSettings;
import com.welvaza.welvaza13.DSApiBackupSet;
import com.welvaza.welvaza13.DSFileInfo;
import com.welvaza.welvaza13.DSSystemGenInfo;
import com.welvaza.welvaza13.utils.FileTime;

import ds.api.BackupDir_List;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class ProcessSyncData
{
    /**
     * Count of directories with a positive DirID, set by ParseDirInfo or either SetDirNumbers.
     */
    private int DirNumbers = 0 ;    
    
    /**
     * Bytes left unparsed at the end of the last chunk; ParseFileBuffer puts them in front of the
     * next chunk.
     */
    private  byte[] RestBuffer = new byte[]{};
    
    /**
     * Directories with a positive DirID, in input order; the position given to ParseFileBuffer
     * indexes this list, not the raw directory list.
     */
    private Vector<BackupDir_List> DirList;
    
    /**
     * ACL bytes of the current record still expected from later chunks; 0 when none are pending.
     */
    int RestAclLen = 0;
    /**
     * Set when a chunk ended before the 4-byte ACL length of the current record could be read.
     */
    boolean BReadAclLen = false;
    /**
     * Set when a chunk ended in the middle of a file name; RestBuffer then holds the name bytes
     * read so far.
     */
    boolean BReadFileName = false;
    /**
     * The record being assembled; it lives across calls so a split record can be finished by the
     * next chunk.
     */
    DSSystemGenInfo GenInfo = new DSSystemGenInfo();
    
    /**
     * Size of the fixed record header: four ints (16) plus three longs (24) plus four ints (16)
     * plus a 16-byte IV makes 72.
     */
    int FixLen = 72;
    
    /**
     * Index into DirList of the directory whose records are being parsed; updateRecord reads its
     * DirID.
     */
    int DirPos = 0;
    
    public boolean ProcessErrorFlg =false;
    
    

    public ProcessSyncData()
    {
    	DirNumbers = 0;
    	
    	RestBuffer = new byte[]{};
        
    	DirPos = 0;
    	
    	DirList = new Vector<BackupDir_List>();
        
    	ProcessErrorFlg = false;
        
        RestAclLen = 0;
        
        BReadAclLen = false;
        BReadFileName = false;
        
        
        GenInfo = new DSSystemGenInfo();
    }
    
        
    public int getDirNumbers()
    {
        return DirNumbers;
    }
    
    public void SetDirNumbers(int value)
    {
        DirNumbers = value;
    }
    
    
    /**
     * Entries with DirID 0 or less are not stored; each sets a root name that is prefixed to the
     * following entries until the next such entry. For example, root "R" (ID 0) then "a" (ID 3)
     * and "b" (ID 4) give "Ra" and "Rb". Entries are appended to DirList, and DirNumbers counts
     * only this call's additions.
     */
    public void ParseDirInfo(Vector<BackupDir_List>  vtrBackupDirList)
    {
    	int nums = 0;
    	String rootName = "";
    	
    	for (int i=0; i<vtrBackupDirList.size();i++)
    	{
    		BackupDir_List backupDir_List = vtrBackupDirList.elementAt(i);
    		if (backupDir_List.DirID > 0)
    		{
    			// This renames the caller's entry in place, so the vector passed in also sees the
    			// prefixed name.
    			backupDir_List.DirName = rootName + backupDir_List.DirName ;
    			DirList.add(backupDir_List);
    			
                nums = nums + 1;    		
    		}
    		else
    		{
                rootName = backupDir_List.DirName;    			
    		}
    	}
    	this.DirNumbers = nums;
    	
    }
    
    /**
     * Counts positive DirIDs the same way as ParseDirInfo but leaves DirList and names unchanged.
     */
    public void SetDirNumbers(Vector<BackupDir_List>  vtrBackupDirList)
    {
    	int nums = 0;
    	for (int i=0; i<vtrBackupDirList.size();i++)
    	{
    		BackupDir_List backupDir_List = vtrBackupDirList.elementAt(i);
    		if (backupDir_List.DirID > 0)
    		{			
                nums = nums + 1;    		
    		}
    	}
    	this.DirNumbers = nums;
    }
    
    /**
     * Parses one chunk for the directory at iDirPos in DirList. Returns true both when the chunk
     * is fully parsed and when it stops mid-record with the state saved for the next call. Returns
     * false only when an exception was caught.
     */
    public boolean ParseFileBuffer( int  iDirPos,byte[] inputBuffer) 
    {
    	this.DirPos = iDirPos;
    	
    	// Leftover bytes from the previous chunk go first, so a split record continues exactly
    	// where it stopped.
    	byte[] fileBuffer = new byte[RestBuffer.length + inputBuffer.length];
    	System.arraycopy(RestBuffer, 0, fileBuffer, 0, RestBuffer.length);
    	System.arraycopy(inputBuffer, 0, fileBuffer, RestBuffer.length, inputBuffer.length);
    	// The leftover bytes are now part of fileBuffer; drop them so they are not prepended again
    	RestBuffer = new byte[0];
  	
        
    	int FileCount = 0;
        try
        {    
        	                     	
			 ByteBuffer  buf = ByteBuffer.wrap(fileBuffer);
	         buf.order(ByteOrder.LITTLE_ENDIAN);
	           		 
			 
            boolean bReadUnfinished = false;
            
            // Resumes a file name cut off by the previous chunk. The saved name bytes sit at the
            // front of buf, so the name is reread from its start while the header is already in
            // GenInfo.
            if (BReadFileName)
            {          
                ArrayList<Byte> fileNameBArray = new ArrayList<Byte>(); 
                bReadUnfinished =  readFileName(fileNameBArray,buf);
                // There is still no terminator, so all name bytes are saved again to wait for more
                // data.
                if (bReadUnfinished)
                {
                    RestBuffer = new byte[fileNameBArray.size()];
                    for (int j =0; j<RestBuffer.length;j++)
                    {
                    	RestBuffer[j] =fileNameBArray.get(j).byteValue();
                    }
                    return true;
                }
                // The list ends with the first zero byte of the terminator pair, which is dropped;
                // bytes 61 00 00 00 collect as 61 00 00 and give a 2-byte name.
                GenInfo.FileName = new byte[fileNameBArray.size()-1];
                
                for (int j =0; j<GenInfo.FileName.length;j++)
                {
                	GenInfo.FileName[j] =fileNameBArray.get(j).byteValue();
                }
                BReadFileName = false;
                // Only the low 16 bits of DirType are compared. Types 40, 30 and 31 have an ACL
                // length after the name; the other types have no ACL.
                int BlogType = (int)( DirList.elementAt(DirPos).DirType & 0xFFFF);
                if (BlogType == 40 || BlogType == 30 || BlogType == 31)
                {
                    BReadAclLen = true;
                }
                else
                {
                    GenInfo.AclLen = 0;
                    String nameString = new String(GenInfo.FileName,"UTF-16LE");
                    // For the other types only these two names are recorded; any other file is
                    // passed over.
                    if (nameString.compareTo("rawct.data") == 0 ||nameString.compareTo("contr.data") == 0)
                    {
                    	 updateRecord(GenInfo);
                    }
                }
                
            }
            
            // Resumes a record whose ACL length was missing; buf now starts with the saved bytes.
            if (BReadAclLen)
            {
                                                               
            	GenInfo.AclLen = buf.getInt();
            	
            	
                
                BReadAclLen = false;
                // A zero length means the record is complete without ACL data.
                if (GenInfo.AclLen == 0)
                {
                    updateRecord(GenInfo);
                }
                else
                {
                    GenInfo.AclData = new byte[ GenInfo.AclLen];
                    RestAclLen = GenInfo.AclLen;
                    bReadUnfinished = readAclData(buf,GenInfo.AclLen);
                    if (bReadUnfinished)
                    {
                        return true;
                    }
                }

            }
            // Resumes ACL data still missing from an earlier chunk; readAclData places it after
            // the bytes already copied.
            if (RestAclLen > 0)
            {
                bReadUnfinished = readAclData(buf,  RestAclLen);
            }
           
            
            while (buf.hasRemaining())
            {
                // Each loop iteration is for each backup file 

                if (buf.remaining()  < FixLen )
                {
                    // A header shorter than FixLen can't be parsed yet, so the tail waits in
                    // RestBuffer for the next chunk.
                    RestBuffer = new byte[buf.remaining()];
                    buf.get(RestBuffer);
                    break;
                }
                 // A fresh object per record keeps fields such as DataSignature or AclData from
                 // the previous record out of this one.
                 GenInfo = new DSSystemGenInfo();

                GenInfo.FileID = buf.getInt(); 
                GenInfo.FileAttr = buf.getInt();

                GenInfo.BackupTime = buf.getInt();
                GenInfo.BackupOptions = buf.getInt();
                GenInfo.FileSize= buf.getLong();
                GenInfo.StreamSize= buf.getLong();                
                GenInfo.WriteDate = buf.getLong();
                GenInfo.GenerationID = buf.getInt();
                GenInfo.AchiveTime = buf.getInt();
                GenInfo.AchiveID = buf.getInt();
                GenInfo.FormatFlags = buf.getInt();
                
                 GenInfo.EncryptionIV = new byte[16];
                buf.get(GenInfo.EncryptionIV);

                ArrayList<Byte> fileNameBArray = new ArrayList<Byte>(); 
                // Returns true when the chunk ends before the terminator; the header is already in
                // GenInfo, so only the name bytes are saved.
                BReadFileName = readFileName(fileNameBArray,buf);
                                
                if(BReadFileName)
                {
                    RestBuffer = new byte[fileNameBArray.size()];
                    for (int j =0; j<RestBuffer.length;j++)
                    {
                    	RestBuffer[j] =fileNameBArray.get(j).byteValue();
                    }
                    break;
                }
                GenInfo.FileName = new byte[fileNameBArray.size()-1];
                
                for (int j =0; j<GenInfo.FileName.length;j++)
                {
                	GenInfo.FileName[j] =fileNameBArray.get(j).byteValue();
                }
                
                BReadAclLen = false;
                int BlogType = (int)( DirList.elementAt(DirPos).DirType & 0xFFFF);
                if (BlogType == 40 || BlogType == 30 || BlogType == 31)
                {
                    
                                       
                    // If the 4-byte length is incomplete, its bytes are saved, and BReadAclLen
                    // makes the next call read the length first.
                    if (buf.remaining()  < 4 )
                    {
                        RestBuffer = new byte[buf.remaining()];
                        buf.get (RestBuffer);
                        BReadAclLen = true;
                        break;
                    }
                    GenInfo.AclLen = buf.getInt();
                    
                    RestAclLen = GenInfo.AclLen;
                    if (GenInfo.AclLen == 0)
                    {
                        updateRecord(GenInfo);
                    }
                    else
                    {
                        GenInfo.AclData = new byte[GenInfo.AclLen];
                        bReadUnfinished =  readAclData(buf,GenInfo.AclLen);
                        // FileCount counts records whose non-empty ACL block started in this
                        // chunk, including ones that are still incomplete.
                        FileCount ++;                            
                    }
                   
                }
                else
                {
                    GenInfo.AclLen = 0;
                    String nameString = new String(GenInfo.FileName,"UTF-16LE");
                    if (nameString.compareTo("rawct.data") == 0 ||nameString.compareTo("contr.data") == 0)
                    {
                    	 updateRecord(GenInfo);
                    }                                               
                }
            }

            // The activity log gets that count for completion and files, and the combined buffer
            // size, leftover bytes included.
            AppSettings.setActivityLogCompletion(FileCount);
			AppSettings.setActivityLogFiles(FileCount);
			AppSettings.setActivityLogTranmit(fileBuffer.length);

        }
        catch (Exception  ex)
        {
            Log.e("DSApi","Analyze the Sync data received from ds-system", ex);
            return false;
        }
        return true;
    }
    
    /**
     * Must run after all ACL bytes are in. If the block holds at least 24 bytes, it skips a 4-byte
     * int, takes the next 16 bytes as DataSignature and keeps the rest as AclData, with AclLen
     * reduced by 24; 100 bytes leave 76. Shorter blocks stay as they are.
     */
    private boolean parseAclData() throws Exception
    {
        boolean rtn = false;
        try
        {
            int lenth = 24;
            if (GenInfo.AclLen >= lenth )
            {

                 ByteBuffer  buf = ByteBuffer.wrap(GenInfo.AclData);
       	         buf.order(ByteOrder.LITTLE_ENDIAN);
       	         
       	         buf.getInt();
        	 
                 GenInfo.DataSignature = new byte[16];
                 buf.get(GenInfo.DataSignature);
                GenInfo.AclLen = GenInfo.AclLen - lenth;

                byte[] pureAclData = new byte[ GenInfo.AclLen];
                System.arraycopy(GenInfo.AclData, lenth, pureAclData, 0, GenInfo.AclLen);
                
                GenInfo.AclData =pureAclData;
            }
        }
        catch (Exception  ex)
        { 
            Log.e("parseAclData", ex.toString());
            throw ex;
        }
        return rtn;
    }
    
    /**
     * Appends bytes from buf until a zero UTF-16LE character. k counts bytes read, and a stop
     * happens only on the second byte of a pair when both bytes of the pair are zero. Returns true
     * if buf ran out first. The first zero of the terminator is appended; the second is not.
     */
    private boolean readFileName(ArrayList<Byte> fileNameBArray, ByteBuffer buf) throws Exception
    {
       
    	boolean bReadUnfinished = false;
    	
        try
        {

            byte curByte = 0;
            byte preByte = 0;
            int k = 0;
            while (true)
            {
                k++;
               
                if (!buf.hasRemaining())
                {
                    bReadUnfinished = true;
                    break;
                }
                curByte = buf.get();
                // Continues on odd counts, or when either byte of the current pair is non-zero, so
                // a character such as 61 00 is kept whole.
                if (k % 2 != 0 || preByte != 0 || curByte != 0)
                {
                    fileNameBArray.add(curByte);
                    preByte = curByte;
                }
                else
                {
                    break;
                }
            }
        }
        catch (Exception ex)
        {
        	Log.e("Sync->readFileName", ex.toString());
        	throw ex;
        }
        return bReadUnfinished ;
    }
    
    /**
     * Copies up to curRestLen ACL bytes into GenInfo.AclData at offset AclLen - curRestLen. For
     * example, AclLen 100 with 30 bytes in this chunk fills bytes 0..29 and leaves RestAclLen at
     * 70; the next call copies 70 bytes from offset 30. Returns true while the block is still
     * incomplete.
     */
    private boolean  readAclData(ByteBuffer  buf,int curRestLen)throws Exception
    {
        
          
    	boolean  bReadUnFinished = false;
    	try
    	{        
	        if (curRestLen <= buf.remaining())
	        {
	            byte[] curAclData = new byte[curRestLen];
	            buf.get(curAclData);
	            System.arraycopy(curAclData, 0, GenInfo.AclData,  GenInfo.AclLen - curRestLen, curAclData.length);
	             
	             
	            RestAclLen = 0;
	            // When too few bytes remain for another header, they move to RestBuffer here,
	            // which also empties buf so the caller's loop ends.
	            if (buf.remaining() < this.FixLen)
	            {
		           	 RestBuffer = new byte[buf.remaining()];
		       		 buf.get(RestBuffer);
	            }
	            // Signature stripping and the record write happen only once the whole block is
	            // present.
	            parseAclData();
	            
	            updateRecord(GenInfo);
	        }
	        else
	        {        	
	        	byte[] curAclData = new byte[buf.remaining()];
	            buf.get(curAclData);
	            System.arraycopy(curAclData, 0, GenInfo.AclData, GenInfo.AclLen - curRestLen, curAclData.length);
	             
	            // All of buf went into the ACL, so nothing is carried over to the next chunk.
	            RestBuffer =  new byte[0] ;
	                    
	            RestAclLen = RestAclLen - curAclData.length;
	            bReadUnFinished = true;
	        }
		}
        catch (Exception ex)
        {
        	Log.e("Sync->readFileName", ex.toString());
        	throw ex;
        }
	    return bReadUnFinished;
    }

    public void deleteDir() throws SQLException, Exception
    {
    	try
    	{ 
    		 deleteDir(DirList);
    	}
    	catch (SQLException sqlex)
    	{
    		throw sqlex;
    	}
    	catch (Exception ex)
    	{
    		throw ex;
        }
    }

    /**
     * Deletes data for each positive DirID in order, stopping at the first one for which
     * AppSettings.deleteDirData reports false. If the list has no positive ID, the no-argument
     * AppSettings.deleteDirData is called instead. SQLException and other exceptions are rethrown
     * unchanged.
     */
    public void deleteDir(Vector<BackupDir_List>  vtrBackupDirList) throws SQLException, Exception
    {
        try
        {
        	boolean bHasData = false;
        	for (int i=0; i<vtrBackupDirList.size();i++)
        	{
        		
        		BackupDir_List backupDir_List = vtrBackupDirList.elementAt(i);
        		if(backupDir_List.DirID  >  0)
        		{
        			bHasData = true;
        			if(!AppSettings.deleteDirData(backupDir_List.DirID))
        				break;
        		}
        	}
        	if(!bHasData)
        	{
        		 AppSettings.deleteDirData();
        	}
            
        }
        catch (SQLException sqlex)
        {
            throw sqlex;
        }
        catch (Exception ex_T)
        {
            throw ex_T;
        }

    }

    /**
     * Inserts a directory row with ID and prefixed name for each DirList entry with a positive
     * DirID.
     */
    public void updateDirInfo() throws SQLException, Exception
    {
        
        try
        {            
        	for(BackupDir_List bdir : DirList)
        	{
        		 if(bdir.DirID  >  0)
         		{
        			AppSettings.insertBDIRData(bdir.DirID, bdir.DirName);
        		}
        	}                        
        }
        catch (SQLException sqlex)
        {
            throw sqlex;
        }
        catch (Exception ex_T)
        {
            Log.e("DSApi","DB insert error",ex_T);
            throw ex_T;
        }        
    }
    
    
    /**
     * Writes one BLOG row for every record passed in, then keeps FNAME in step. If the file
     * already has a generation above 0, that row's BACKUP_TYPE is raised only when the new
     * GenerationID is larger; otherwise a new FNAME row is inserted with the directory ID, decoded
     * name and IV. SQLException is rethrown; other exceptions are logged and not rethrown.
     */
    public void updateRecord(DSSystemGenInfo genInfo)
    {
        
         // DirPos must index a valid DirList entry, or this throws before the try block.
         long dirID = DirList.elementAt(DirPos).DirID;        

         String dirname = new String();
        
         String formatTime= new String();
         
         String backupTime= new String();
        
         String strTableID = DSApiBackupSet.getTableID();
         // Table names carry the suffix returned by DSApiBackupSet.getTableID(), so rows go to the
         // tables of the current backup set.
         String strFNAMETable = "FNAME_" + strTableID;
         String strBLOGTable = "BLOG_" + strTableID;

       
         DSFileInfo fileInfo = new DSFileInfo();
         
         
        try
        {
        
        	 DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	 // BackupTime is in seconds, and multiplying by 1000L gives milliseconds computed as a
        	 // long; 1000 becomes 1000000 ms.
        	 Date backupTimeDate = new Date(genInfo.BackupTime*1000L);
        	 backupTime = df.format(backupTimeDate);

                        
           
            ContentValues values = new ContentValues();
            values.put("FILE_ID", genInfo.FileID);
            values.put("FILE_ATTR", genInfo.FileAttr);
            values.put("BACKUP_TYPE", genInfo.GenerationID);
            
            FileTime fileTime = new FileTime();
            // WriteDate is converted by FileTime.longToDate, then formatted with the same pattern
            // as the backup time.
            Date date = fileTime.longToDate(genInfo.WriteDate);                   
            values.put("WRITE_TIME", df.format(date));
            values.put("BACKUP_TIME", backupTime);
            
            values.put("FILE_SIZE", genInfo.FileSize);
            values.put("STREAM_SIZE", genInfo.StreamSize);
            values.put("BACKUP_OPTIONS", genInfo.BackupOptions);
            // Optional columns are set only when present; a signature exists only after
            // parseAclData has split it from the ACL block.
            if (genInfo.DataSignature!= null && genInfo.DataSignature.length > 0)
            {
                values.put("DATA_SIGNATURE", genInfo.DataSignature);            
            }
            if (genInfo.AclData != null && genInfo.AclData.length > 0)
            {
            	values.put("ACL_DATA", genInfo.AclData);
            }
            
           
            AppSettings.insertData(strBLOGTable, values);
            
 
            int curGenId = AppSettings.getFileGen(genInfo.FileID);
            if( curGenId > 0)
            {
                if (genInfo.GenerationID > curGenId)
                {
                	ContentValues values1 = new ContentValues();
                	values1.put("BACKUP_TYPE", genInfo.GenerationID);
                	String where = " FILE_ID="+genInfo.FileID;                	
                	 AppSettings.updateData(strFNAMETable, values1,where);                    
                }
            }
            else
            {
                DSFileInfo fileInfo1 = new DSFileInfo();
                fileInfo1.FileID = genInfo.FileID;
                fileInfo1.DirID = dirID;
                fileInfo1.FileName =new String(genInfo.FileName,"UTF-16LE");                
                fileInfo1.BackupType = genInfo.GenerationID;
                fileInfo1.EncIV  = genInfo.EncryptionIV;
                
                fileInfo1.LastSeen  = null;
                fileInfo1.ScanTime = null;

                ContentValues values1 = new ContentValues();
                values1.put("FILE_ID", fileInfo1.FileID);
                values1.put("DIR_ID", fileInfo1.DirID);
                values1.put("FILE_NAME", fileInfo1.FileName );
                values1.put("BACKUP_TYPE", fileInfo1.BackupType);
               
                if (fileInfo1.ScanTime != null)
                {
                	 values1.put("SCAN_TIME", df.format(fileInfo1.ScanTime));
                }
                
                values1.put("encrypt_iv", fileInfo1.EncIV);
                
                int success = AppSettings.insertData(strFNAMETable, values1);
                Log.d("ProcessSyncData","insertData result "+success);

             
              }                                          
        }
        catch (SQLException ex)
        {
            throw ex;
        }
        catch (Exception ex_T)
        {
            Log.e("DSApi","DB insert error",ex_T);
        }
    }
    
    
   
 
}
