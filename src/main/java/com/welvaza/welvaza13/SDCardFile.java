package com.welvaza.welvaza13;

import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class SDCardFile {

	public String path;
	
	/* Checks if external storage is available for read and write */
	public static boolean isSDCardWritable() {
	    String state = Environment.getExternalStorageState();
	    // Only MEDIA_MOUNTED counts; a read-only mount returns false.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/* Get SD Card root directory */
	public static String getSDCardRootDir(ContextWrapper cw) {
		File extFilesDir = cw.getExternalFilesDir(null);
		// Cuts the app-specific suffix off, e.g. /storage/emulated/0/Android/data/<pkg>/files
		// gives /storage/emulated/0.
		int pos = extFilesDir.getAbsolutePath().indexOf("/Android/data");
		String sdCardRoot = extFilesDir.getAbsolutePath().substring(0, pos);
		return sdCardRoot;
	}
	
	/* Get path relative to SD Card root directory */
	public static String getPathRelativeToSDCardRoot(ContextWrapper cw, String path) {
		File extFilesDir = cw.getExternalFilesDir(null);
		int pos = extFilesDir.getAbsolutePath().indexOf("/Android/data");
		// Assumes path starts with the same root as the app's external files dir. With root
		// /storage/emulated/0, /storage/emulated/0/DCIM/a.jpg gives /DCIM/a.jpg, with its leading
		// slash kept.
		return path.substring(pos);
	}

    // Adds the paths of the media files found at the given uri to the set
    static private void getMediaFilesInternal(Set<String> mediaFiles, ContentResolver cr, Uri uri)
    {
        // Only the file path column is needed
        String[]    mProjection =  new String[]
        {
            MediaStore.Images.ImageColumns.DATA
        };

        // Query the media entries
        Cursor cur = cr.query(
        		uri, 
        		mProjection, 
        		null, 
        		null,  
        		null);            

        // Move through them ..
        while (cur.moveToNext())
        {
            // And add its filename to the list
            String filename = cur.getString(0);
            
            // Rows without a file path are skipped. The set drops paths seen under more than one
            // uri.
            if (filename != null) {
            	mediaFiles.add(filename);
            }
        }
        cur.close();
    }
    
    /**
     * DATA is the shared file path column, so the one projection serves audio, image and video
     * queries.
     */
    public static void getMediaFiles(Set<String> mediaFiles, ContextWrapper cw) {
        ContentResolver cr = cw.getContentResolver();

        // Get audio files
    	getMediaFilesInternal( mediaFiles, cr, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI );

    	// Get image files
    	getMediaFilesInternal( mediaFiles, cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );

    	// Get video files
    	getMediaFilesInternal( mediaFiles, cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI );
        
    }
	
	// Get number of files in SD card which are eligible for backup
	public static int getSDCardFilesCount(ContextWrapper cw)
	{
		int filesCount = 0;

		try {		
			Vector<File> files = new Vector<File>();
	    	
			String sdCardRoot = getSDCardRootDir(cw);
	        File currentDir = new File(sdCardRoot);
	        Vector<String> currentExtensions = AppSettings.shouldBackupFileExtensions();
	        Set<String> mediaFiles = new HashSet<String>();
	        getMediaFiles(mediaFiles, cw);

	        // First retrieve the files 
	        filesCount = Utils.listFiles(files, currentDir, currentExtensions, mediaFiles, true);
		} catch(Exception ex) {
		}
		// Any failure, including a storage root that cannot be resolved, leaves the count at 0.
		return filesCount;
	}
}
