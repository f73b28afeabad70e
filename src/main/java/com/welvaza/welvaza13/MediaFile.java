package com.welvaza.welvaza13;

import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.Vector;

/**
 * Holds one MediaStore row: file path, title and row id; icon and selected are not set in this
 * class.
 */
public class MediaFile {
	
	public String filename;
	public String title;
	public String id;
	public Drawable icon;
	
	public boolean selected = false;

	/**
	 * gets all the music files on the device
	 * @param mediaFiles Vector<MediaFile> - Stores the media file information
	 * @param cw
	 */
	public static void getMusicFiles(Vector<MediaFile> mediaFiles,ContextWrapper cw){	
		ContentResolver cr = cw.getContentResolver();
		getMediaFilesInternal(mediaFiles,cr,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
	}
	
	/**
	 * gets information of the media file
	 * @param cw
	 * @param filePath
	 * @param uri
	 * @return MediaFile - return the information of the file
	 */
	public static MediaFile getMediaFileInfo(ContextWrapper cw,String filePath,Uri uri){
		
		// The title starts as the path, so it stays the path if the query fails or matches no row.
		MediaFile mediaFile = new MediaFile();
		mediaFile.title = filePath;
		
		try{
			String[] mProjection = 
			{
				MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.TITLE,
				MediaStore.MediaColumns._ID,				
					 
			};
			ContentResolver cr = cw.getContentResolver();
						
		// The path is passed as a bound argument, so its characters are not read as SQL.
		String selection = MediaStore.MediaColumns.DATA + " = ?";    
		String[] selectionArgs = new String[] { filePath };    
		Cursor cur = cr.query(uri, mProjection, selection,selectionArgs, null);
		if(cur!=null){			
			// On an empty cursor, getString throws; the catch below then leaves the title as the
			// path.
			try{
			cur.moveToFirst();
			mediaFile.title = cur.getString(1);
			} finally {
				cur.close();
			}
		}
    		
		}catch (Exception e) {
		}
		return mediaFile;
	}
	

	/**
	 * retriever all the media information from the device
	 * @param mediaFiles
	 * @param cr
	 * @param uri
	 */
	private static void getMediaFilesInternal(Vector<MediaFile> mediaFiles,ContentResolver cr,Uri uri){
		// Column order matters: 0 is DATA, 1 is TITLE and 2 is _ID, as read below.
		String[] mProjection = 
		{
				MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.TITLE,
				MediaStore.MediaColumns._ID,
				 
		};
		
		Cursor cur = cr.query(uri, mProjection, null, null, null);
		while(cur.moveToNext())
		{
			// A row that throws is skipped; the remaining rows are still added.
			try {
				MediaFile mf = new MediaFile();
				// Null columns become "", so added entries never hold null fields.
				mf.filename = cur.getString(0);
				if(mf.filename==null)
					mf.filename = "";
			
				mf.title = cur.getString(1);
				if(mf.title==null)
					mf.title = "";
				
				mf.id = cur.getString(2);
				if(mf.id==null)
					mf.id = "";
	    	    
				mediaFiles.add(mf);
			} catch (Exception e) {
				
			}
		} //while
		cur.close();

	}
	
	/**
	 * adds the files to media store
	 * @param cw - ContextWrapper
	 * @param files - File objects that represent the files
	 */
	public static void addFilesToMediaStore(ContextWrapper cw,File []files){
		String [] paths = new String[files.length];
		for(int i=0;i<files.length;i++){
			paths[i] = files[i].getAbsolutePath();
		}
		 // Scanning is asynchronous: this returns before any file is indexed, and the callback
		 // only logs.
		 MediaScannerConnection.scanFile(cw,paths,null, new MediaScannerConnection.OnScanCompletedListener() {
		    public void onScanCompleted(String path, Uri uri) {
		    	Log.i("SDCardFilesData", "Scanned " + path + ":");
		    	Log.i("SDCardFilesData", "-> uri=" + uri);
		     }
		   });
	}
	
	/**
	 * add the file to the MediaStore
	 * @param cw
	 * @param file
	 */
	public static void addFileToMediaStore(ContextWrapper cw,File file){
		
		try{
			// Failures to start the scan are logged and swallowed, so callers get no error.
			MediaScannerConnection.scanFile(cw, new String[] { file.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
		    	
		        public void onScanCompleted(String path, Uri uri) {
		            Log.i("SDCardFilesData", "Scanned "+path+":");
		            Log.i("SDCardFilesData", "-> uri="+uri);
		        }
		    });
			
		}
		catch(Exception ex){
			Log.e("MediaFile addFileToMediaStore",ex.toString());
		}
	}
	
	/**
	 * get the count of all the music files
	 * @param cw
	 * @return the number of music files
	 */
	public static int getMusicFilesCount(ContextWrapper cw){
		
		ContentResolver cr = cw.getContentResolver();
		return getMediaFilesInternalCount(cr,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
	}
	
	/**
	 * gets the number of media files
	 * @param cr
	 * @param uri
	 * @return the number of media files
	 */
	private static int getMediaFilesInternalCount(ContentResolver cr, Uri uri){
		// Returns 0 when the query returns null or throws.
		int count = 0;
		try{
			String[] mProjection = {
				MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.TITLE,
				MediaStore.MediaColumns._ID,
			};
			Cursor cur = cr.query(uri, mProjection, null, null, null);
			if(cur!=null){
				count = cur.getCount(); 
				cur.close();
			}
			
		}
		catch(Exception ex){
		}
		return count;
	}
}
