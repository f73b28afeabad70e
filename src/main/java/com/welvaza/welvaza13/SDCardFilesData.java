/*
 * Backs up selected SD card files into app-private data files and deletes listed files from device
 * directories. getFilesToBackup expands each selected path: folders are listed through
 * Utils.listFiles with the configured extensions, and plain files are added by absolute path.
 * backupFile streams one SD card file through an ObjectOutputStream over an MD5
 * DigestOutputStream, adds the digest to Signatures and records the data file name in
 * localDataFiles, which getDataFilesName returns. backup and restore report success without doing
 * any work.
 */
package com.welvaza.welvaza13;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.welvaza.welvaza13.utils.MD5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class SDCardFilesData extends DataSerializer {
	
	Vector<String> localDataFiles = new Vector<String>();	

	@Override
	Uri getContentURI() {
		return null;
	}

	@Override
	String getDataFilename() {
		return null;
	}
	
	String getDataFilename(String sdCardFile) {
		// Each path separator becomes an underscore, so a whole path maps to one flat file name;
		// for example "/sdcard/a.jpg" gives "_sdcard_a.jpg.data".
		String filename = sdCardFile.replaceAll(File.separator, "_") + ".data";
		return filename;
	}

	@Override
	int getBackupItem() {
		return 10;
	}

	public String[] getDataFilesName(ContextWrapper cw) {
		String[] files = new String[localDataFiles.size()];
		localDataFiles.toArray(files);
		return files;
	}
	
	public Set<String> getFilesToBackup() {
		Vector<String> extensions = AppSettings.shouldBackupFileExtensions();
		Set<String> selectedFilesOrFolders = AppSettings.shouldBackupFiles();
		// Being a set, a file reached both directly and through a selected folder appears only
		// once.
		Set<String> result = new HashSet<String>();
		
		for (Iterator<String> i = selectedFilesOrFolders.iterator(); i.hasNext(); ) {
			String f = i.next();
			File file = new File(f);
			
			if (file.isDirectory()) {
				Vector<File> files = new Vector<File>();
				Utils.listFiles(files, file, extensions, null, true);

				for (int j = 0; j < files.size(); j++) {
					result.add(files.elementAt(j).getAbsolutePath());
				}				
			} else {
				result.add(file.getAbsolutePath());
			}
		}
		
		return result;
	}
	
	@Override
	public boolean backup(ContextWrapper cw) {
		return true;
	}

	@Override
	public boolean restore(ContextWrapper cw) throws Exception {
		return true;
	}
	
	private boolean backupFile(ContextWrapper cw, String sdCardFile) {
		ObjectOutputStream os = null;
		InputStream input = null;

		try {
			String filename = getDataFilename(sdCardFile);
			Log.d("SDCardFileData", "== Backup file " + sdCardFile + " to " + filename);
	        
			MD5Utils md5UtilOut = new MD5Utils();
			MessageDigest md5 = md5UtilOut.getMD5();
	    	// The digest sees every byte written to the data file, including the
	    	// ObjectOutputStream header, so the signature describes the data file rather than the
	    	// raw source bytes. Mode 0 is a private file.
	    	DigestOutputStream dos = new DigestOutputStream(cw.openFileOutput(filename, 0), md5);
			
			os = new ObjectOutputStream(dos);
			input = new FileInputStream(new File(sdCardFile));
			OutputStream output = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024]; // Adjust if you want
		    int bytesRead;
		    // The loop stops at end of stream, when read returns -1.
		    while ((bytesRead = input.read(buffer)) > 0)
		    {
		        os.write(buffer, 0, bytesRead);
		    }

			os.flush();
			os.close();

			// The digest is read after flush and close, so every buffered byte has passed through
			// it.
			byte[] signature = md5.digest();
        	Signatures.add(signature);
        	
        	// A name is recorded only when the copy finished without an exception.
        	localDataFiles.add(filename);
		} catch (Exception ex) {
			Log.e("SDCardFileData", "Failed to backup " + sdCardFile, ex);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		
		return true;
	}
	
	@Override
	public void wipeData(ContextWrapper cw, Vector<DSFileInfo> files) {
	
		for (DSFileInfo fileInfo: files) {
			File f = new File(Utils.getDeviceDir(fileInfo.DirName), fileInfo.FileName);
			if ( f.exists() ) {
				deleteFileAndPath(f);
				// Asks the media scanner to rescan each deleted file so it drops out of the media
				// index.
				cw.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
			}
		}
	}

	/**
	 * After a successful delete the parent is tried next; File.delete removes a directory only
	 * when it is empty, so emptied folders are removed until a non-empty one stops the chain.
	 */
	private void deleteFileAndPath(File file) {
		if (file.delete()) {
			Log.d("deleteFileAndPath", file.getAbsolutePath());
			deleteFileAndPath(file.getParentFile());		
		}
	}
}
