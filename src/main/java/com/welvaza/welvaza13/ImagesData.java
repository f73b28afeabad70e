/*
 * The images entry (item 7) in the DataSerializer set, whose content URI is the internal image
 * store. backup, prepareRestore and restore do no work. writeImage passes a restored file to
 * MediaFile to be added to the media store. isImageExists looks for an external-store row whose
 * DATA column equals a path. wipeData deletes the listed files and asks the media scanner to
 * rescan each one.
 */
package com.welvaza.welvaza13;

import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.Vector;

public class ImagesData extends DataSerializer {

	public Uri getContentURI()
	{
		return MediaStore.Images.Media.INTERNAL_CONTENT_URI;
	}
	
	public String getDataFilename()
	{
		return "";
	}
	
	public int getBackupItem()
	{
		return 7;
	}	

	public boolean backup(ContextWrapper cw)
	{
		return true;
	}

	public void writeImage(ContextWrapper cw, File file) throws Exception
	{
		try
		{
			MediaFile.addFileToMediaStore(cw, file);
		} 
		catch (Exception ex)
		{
	       	// Logs and rethrows, so the caller still sees the failure.
	       	Log.d("Image Writer", "Problem with the image. Stacktrace: ", ex);
	       	throw ex;
		}
		return;
	}
	
	public boolean isImageExists(ContextWrapper cw, String filePath)
	{
		boolean bExists = false;

		try
		{
			Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Images.Media.DATA };
			String selection = MediaStore.Images.Media.DATA + "=?";
			ContentResolver cr = cw.getContentResolver();
			// The path is passed as a selection argument, not built into the query. A null cursor
			// or any exception gives false, and the cursor is closed when one is returned.
			Cursor cur = cr.query(mImageUri, 
			    projection,
			    selection,
			    new String[] { filePath },
			    null);

			if(cur != null) {
				// Exists
				bExists = cur.getCount() > 0;
				cur.close();
			}
		}
		catch (Exception ex)
		{
	       	Log.e(this.getClass().getSimpleName(), "Problem with the image. Stacktrace: ", ex);
		}
		
		return bExists;
	}

	public void prepareRestore(ContextWrapper cw, byte[] data)
	{
		return;
	}
	
	//Restore the items or serialize the data.
	public boolean restore(ContextWrapper cw)
	{
		return true;
	}
	
	public void wipeData(ContextWrapper cw, Vector<DSFileInfo> files)
	{
		for (DSFileInfo fileInfo : files)
		{
			// The folder comes from Utils.getDeviceDir for the entry's DirName. The scan broadcast
			// is sent whether or not the file existed.
			File f = new File(Utils.getDeviceDir(fileInfo.DirName), fileInfo.FileName);
			if ( f.exists())
				f.delete();
			// Ask the media scanner to rescan the wiped file
			cw.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
		}
		return;
	}
}
