/*
 * Handles the backup data kept for music files. For each music path, getACLData looks up the
 * file's media-store title and packs it into a small byte record, and loadAppACLData reads that
 * record back into a MediaFile. Restoring a file only hands it to the media scanner so it gets
 * indexed. Wiping deletes each listed file and asks for that path to be scanned again.
 */
package com.welvaza.welvaza13;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Set;
import java.util.Vector;

public class MusicFilesData extends SDCardFilesData {
	
	public MusicFilesData()
	{

	}
	
	int getBackupItem(){
		return 13;
	}
	
	@Override
	public Set<String> getFilesToBackup(){
		return AppSettings.shouldBackupMusic();
	}
	
	public byte[] getACLData(ContextWrapper cw,String filePath){
		MediaFile fileInfo = MediaFile.getMediaFileInfo(cw,filePath,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		byte [] data = saveAppACLData(fileInfo);
		return data;
	}
	
	/**
	 * The record is an int 1 followed by the title in writeUTF form. If anything throws, the bytes
	 * written up to that point are still returned.
	 */
	public static byte[] saveAppACLData(MediaFile fileInfo){
		ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
		try{
			ObjectOutputStream os = new ObjectOutputStream(bos);
			os.writeInt(1);
			os.writeUTF(fileInfo.title);
			
			os.flush();
			bos.flush();
			
			os.close();
			bos.close();
	
		}
		catch(Exception ex)
		{
		}
		// Closing a ByteArrayOutputStream has no effect, so its buffer can still be read after the
		// closes above.
		return bos.toByteArray();
	}
	
	/**
	 * Must read in the same order saveAppACLData writes. If the bytes cannot be parsed, the error
	 * is logged and a MediaFile with a null title is returned.
	 */
	public static MediaFile loadAppACLData(ContextWrapper cw,byte [] aclData){
		MediaFile mediaFile = new MediaFile();
		ByteArrayInputStream bis = new ByteArrayInputStream(aclData); 
		
		ObjectInputStream is = null;
		try{
			is = new ObjectInputStream(bis);
			// The version number is read only to move past it; it does not change how the title is
			// read.
			int version = is.readInt();
			mediaFile.title = is.readUTF();
			is.close();bis.close();
			
		}
		catch(Exception e)
		{
			Log.e("loadAppACLData", e.toString());
			try {
				if (is != null) {
					is.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (IOException io) {
			}
		}
		
		return mediaFile;		
	}
	
	
	/**
	 * Any failure is logged and then rethrown, so the caller sees it.
	 */
	public void writeFile(ContextWrapper cw, File file) throws Exception {
		try{
			
			MediaFile.addFileToMediaStore(cw, file);
		}
		catch(Exception ex)
		{
			Log.e("MusicFilesData writeFile",ex.toString());
			throw ex;
		}
	}
	
	@Override
	public void wipeData(ContextWrapper cw,Vector<DSFileInfo> files){
		for(DSFileInfo fileInfo:files){
			// The path is rebuilt from the record's directory name, mapped through
			// Utils.getDeviceDir, and its file name.
			File f = new File(Utils.getDeviceDir(fileInfo.DirName),fileInfo.FileName);
			if(f.exists())f.delete();
			//reask for scanning
			cw.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
		}
	}	
}
