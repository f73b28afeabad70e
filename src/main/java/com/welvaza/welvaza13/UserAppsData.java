/*
 * Backs up and restores user-installed apps chosen in AppSettings.shouldBackupApps, matched
 * against AppPackage's installed list. Each app has a small metadata record written with
 * ObjectOutputStream: an int 1, package name, display name, APK path, data directory, then an
 * optional icon. The per-app "apps.data.<package>" file holds that same header followed by the raw
 * APK bytes; restoring copies those bytes to the external download folder and opens the system
 * installer. On rooted devices a ".pdata" manifest records every entry under the data directory
 * with permissions, owner and group, while file contents go to a per-package folder in private
 * storage. Every reader depends on the exact field order its writer uses.
 */
package com.welvaza.welvaza13;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.welvaza.welvaza13.utils.MD5Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class UserAppsData extends DataSerializer {

	public UserAppsData() {
	}

	@Override
	Uri getContentURI() {
		// No content provider URI is supplied for this data type.
		return null;
	}

	@Override
	String getDataFilename() {
		// Returns an empty name because each app has its own file; callers needing a name use the
		// package-based overloads.
		return "";
	}
	
	/**
	 * For example "com.example.app" becomes "apps.data.com.example.app"; getPackagename strips the
	 * prefix again.
	 */
	public String getDataFilename(String packageName) {
		String filename = "apps.data." + packageName;
		return filename;
	}

	@Override
	public int getBackupItem() {
		return 9;
	}

	/**
	 * Reloads the installed-app list first so getUserInstalledApps reflects the device now, then
	 * keeps only apps in the backup set. Result order follows the installed list, and an empty
	 * array comes back when nothing matches.
	 */
	public String[] getDataFilesName(ContextWrapper cw) {
		Vector<String> vt = new Vector<String>();
		
		AppPackage.loadUserInstalledApps(cw);
		Vector<AppPackage> userinstalledApps = AppPackage.getUserInstalledApps();
		Set<String> backupApps = AppSettings.shouldBackupApps();
		for (int i = 0; i < userinstalledApps.size(); i++) {
			AppPackage ap = userinstalledApps.elementAt(i);
			if (backupApps.contains(ap.packageName)) {
				vt.add(getDataFilename(ap));
			}
		}
		
		
		// Copies the Vector into an array of exactly the matched size.
		String[] strFiles = new String[vt.size()];
		for (int i =0; i < strFiles.length; i++) {
			strFiles[i] = vt.elementAt(i);
		}
		
		return strFiles;
	}
	
	/**
	 * Unlike getDataFilesName, this walks the backup settings rather than the installed list, so
	 * order follows the Set's iteration. Packages for which getAppPackageInfo returns null are
	 * skipped.
	 */
	public Vector<AppPackage> getAppFilesInfo(ContextWrapper cw) {
		Vector<AppPackage> vt = new Vector<AppPackage>();
		
		Set<String> backupApps = AppSettings.shouldBackupApps();
		
		Iterator<String> iter = backupApps.iterator();
		while (iter.hasNext()) {
			String packageName = iter.next();
			AppPackage ap = AppPackage.getAppPackageInfo(cw, packageName);
			if (ap == null) {
				continue;
			}
			
			vt.add(ap);
		}
		
		return vt;
	}
	
	/**
	 * Uses the same selection and order as getDataFilesName, so index i in both results refers to
	 * the same app. An entry is null when saveAppACLData fails for that app.
	 */
	public ArrayList<byte[]> getACLData(ContextWrapper cw) {
		ArrayList<byte[]> data = new ArrayList<byte[]>();
		
		AppPackage.loadUserInstalledApps(cw);
		Vector<AppPackage> userinstalledApps = AppPackage.getUserInstalledApps();
		Set<String> backupApps = AppSettings.shouldBackupApps();
		for (int i = 0; i < userinstalledApps.size(); i++) {
			AppPackage ap = userinstalledApps.elementAt(i);
			if (backupApps.contains(ap.packageName)) {
				byte[] acl = saveAppACLData(ap);
				data.add(acl);
			}
		}
		
		return data;
	}
	
	public byte[] getACLData(ContextWrapper cw, String packageName) {
		AppPackage ap = AppPackage.getAppPackageInfo(cw, packageName);
		// If ap is null, the NullPointerException is raised inside saveAppACLData's try block,
		// caught there, and null is returned.
		byte[] acl = saveAppACLData(ap);
		return acl;
	}
	
	/**
	 * Layout: int 1, four writeUTF strings, then the icon length and its bytes, or a length of 0.
	 * writeUTF throws on a null string or on more than 65535 encoded bytes, so any such field
	 * makes this log and return null.
	 */
	public static byte[] saveAppACLData(AppPackage ap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
        ObjectOutputStream os;
		try {
			os = new ObjectOutputStream(bos);
			
	        os.writeInt(1);
	        
	        os.writeUTF(ap.packageName);
	        os.writeUTF(ap.displayName);
	        os.writeUTF(ap.apkPath);
	        os.writeUTF(ap.dataDir);
	        
	        // Only BitmapDrawable icons are serialized; any other drawable type is recorded as
	        // length 0, the same as no icon.
	        if (ap.icon != null && ap.icon instanceof BitmapDrawable) {
	        	BitmapDrawable bd = (BitmapDrawable)ap.icon;
	        	Bitmap bmp = bd.getBitmap();
	        	byte[] buf = Utils.transBitmapToByteArray(bmp);
	        	os.writeInt(buf.length);
	        	os.write(buf);
	        } else {
	        	os.writeInt(0);
	        }
	        // ObjectOutputStream buffers primitive data internally; flushing and closing before
	        // toByteArray pushes those bytes into bos, otherwise the tail of the record would be
	        // missing.
	        os.flush();
			
			bos.flush();
			
			os.close();
			bos.close();
			
		} catch (Exception ex) {
			Log.e("saveAppACLData", ex.toString());
			return null;
		}
				
		return bos.toByteArray();
	}
	
	/**
	 * Reads the layout written by saveAppACLData. On any failure the partly filled AppPackage is
	 * still returned: fields read before the error are set, and the rest keep their defaults.
	 */
	public static AppPackage loadAppACLData(ContextWrapper cw, byte[] data) {
		AppPackage ap = new AppPackage();
		
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		
        ObjectInputStream is = null;
		try {
			is = new ObjectInputStream(bis);
			
			int version = is.readInt();
	        
	        ap.packageName = is.readUTF();
	        ap.displayName = is.readUTF();
	        ap.apkPath = is.readUTF();
	        ap.dataDir = is.readUTF();
	        
			int bmpLen = is.readInt();
			// read may return fewer bytes than asked, so this loops until bmpLen bytes arrive. For
			// example, with bmpLen 5000 and a first read of 1024, the next call asks for 3976 at
			// offset 1024. A -1 result means the record is truncated.
			if (bmpLen > 0) {
				byte[] buf = new byte[bmpLen];
				int totalRead = 0;
				while (totalRead < bmpLen) {
					int bytesRead = is.read(buf, totalRead, bmpLen - totalRead);
					if (bytesRead < 0) {
						throw new IOException("Data stream ended prematurely");
					}
					
					totalRead += bytesRead;
				}

				// decodeByteArray returns null for undecodable bytes, and then the icon is simply
				// left unset.
				Bitmap bmp = BitmapFactory.decodeByteArray(buf, 0, bmpLen);
				if (bmp != null) {
					// Passing the Resources gives the drawable the device's display density.
					BitmapDrawable bd = new BitmapDrawable(cw.getResources(), bmp);
					ap.icon = bd;
				}
			}
			
			is.close();
			bis.close();
		} catch (Exception ex) {
			Log.e("loadAppACLData", ex.toString());
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}

			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}
		
		
		return ap;
	}
	
	/**
	 * Reads the same header as loadAppACLData but stops before the icon, so it needs no Context.
	 * Trailing icon bytes are ignored.
	 */
	public static AppPackage loadAppACLInfoData(byte[] data) {
		AppPackage ap = new AppPackage();
		
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		
        ObjectInputStream is = null;
		try {
			is = new ObjectInputStream(bis);
			
			int version = is.readInt();
	        
	        ap.packageName = is.readUTF();
	        ap.displayName = is.readUTF();
	        ap.apkPath = is.readUTF();
	        ap.dataDir = is.readUTF();
	        
			is.close();
			bis.close();
		} catch (Exception ex) {
			Log.e("loadAppACLData", ex.toString());
			try {
				if (is != null) {
					is.close();
				}
				
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
			}
		}

		return ap;
	}
	
	String getDataFilename(AppPackage ap) {
		return getDataFilename(ap.packageName);
	}
	
	String getRootedDataFilename(AppPackage ap) {
		// For example "com.example.app.pdata". The different suffix keeps rooted manifests apart
		// from "apps.data." files.
		return ap.packageName + ".pdata";
	}
	
	public String getPackagename(String strDataFilename) {
		String fPrefix = "apps.data.";
		String fileName;
		// The prefix match ignores case, so "APPS.DATA.com.x" also yields "com.x". Names without
		// the prefix are returned unchanged.
		if (strDataFilename.regionMatches(true, 0, fPrefix, 0, fPrefix.length())) {
			fileName = strDataFilename.substring(fPrefix.length(), strDataFilename.length());
		} else {
			fileName = strDataFilename;
		}
		return fileName;
	}
	
	public static String getApkFilename(AppPackage ap) {
		File apkFile = new File (ap.apkPath);
		// Keeps only the last path component, for example "/data/app/com.x-1/base.apk" gives
		// "base.apk".
		String apkFileName = apkFile.getName();
		return apkFileName;
		
	}
	
	public static String getRestoreApkFilePath(String apkFileName) {
		// The restored APK path is built under the external storage root, inside its "download"
		// folder.
		String tempFilePath = Environment.getExternalStorageDirectory()+"/download/"+ apkFileName;
		return tempFilePath;
	}
	
	@Override
	public boolean backup(ContextWrapper cw) {
		// Returns true without writing anything at this level.
		return true;
	}

	@Override
	public boolean restore(ContextWrapper cw) throws Exception {
		// CurrentDataInfo must already point at the entry being restored; without it nothing
		// happens.
		if (CurrentDataInfo == null) {
			return false;
		}

		// Looks up the stored metadata by file and generation ID. Only the header is decoded, to
		// derive the download-folder APK path, so the APK must already be at that path before the
		// installer is launched.
		DSFileInfo dsInfo = AppSettings.getFilesInfo(CurrentDataInfo.fileID, CurrentDataInfo.genID);
		
		AppPackage rsAp = loadAppACLInfoData(dsInfo.AclData);
		String tempFilePath = getRestoreApkFilePath(getApkFilename(rsAp));
		installApplication(cw, rsAp.packageName, tempFilePath);
		return true;
	}
	
	/**
	 * Returns the absolute path of the ".pdata" manifest, or null when the device is not judged
	 * rooted or any step fails.
	 */
	public String backupAppDataRooted(ContextWrapper cw, AppPackage ap) {
		try {
			if (!isRooted()) {
				return null;
			}
			
			String rootedFilename = getRootedDataFilename(ap);
			Log.d("UserAppsData", "== Backup app data Rooted " + ap.displayName + " to " + rootedFilename);

	        ObjectOutputStream rootedOut = null;
	        boolean success = false;
	        try {
	        	MD5Utils mu = new MD5Utils();
	        	MessageDigest md5 = mu.getMD5();
	            // Mode 0 is Context.MODE_PRIVATE, which replaces an existing manifest of the same
	            // name.
	            DigestOutputStream dios = new DigestOutputStream(cw.openFileOutput(rootedFilename, 0), md5);
	            rootedOut = new ObjectOutputStream(dios);
	            rootedOut.writeInt(1);
	            rootedOut.writeUTF(ap.packageName);
	            rootedOut.writeUTF(ap.displayName);
	            rootedOut.writeUTF(ap.apkPath);
	            rootedOut.writeUTF(ap.dataDir);
	            Vector<RootedFile> df = new Vector<RootedFile>();
	            RootedFile.listDir(ap.dataDir, df, true);
	            // The entry count is written first so the restore loop knows how many records
	            // follow.
	            rootedOut.writeInt(df.size());
	            for (int i = 0; i < df.size(); i++) {
	            	RootedFile rf = df.elementAt(i);
	            	// Per-entry record: permissions, owner, group, path, directory flag, and for
	            	// files the size of the copy. restoreAppDataRooted reads the fields in this
	            	// same order.
	            	rootedOut.writeInt(rf.permissions);
	            	rootedOut.writeUTF(rf.owner);
	            	rootedOut.writeUTF(rf.group);
	            	rootedOut.writeUTF(rf.path);
	            	rootedOut.writeBoolean(rf.isDirectory);
	            	if (!rf.isDirectory) {
	            		String srcFile = rf.path;
	            		
	            		// The index prefix keeps same-named files from different subdirectories
	            		// apart. For example, entries 3 "a/prefs.xml" and 7 "b/prefs.xml" become
	            		// "3_prefs.xml" and "7_prefs.xml". Restore rebuilds the name from its own
	            		// loop index, so entry order must match exactly.
	            		String substrFileName = i + "_" + new File(srcFile).getName();
	            		// copy file to private storage
	            		File destFolder = new File(cw.getFilesDir(), ap.packageName);
	            		if (!destFolder.exists()) {
	            			// mkdir creates a single level, which is enough because getFilesDir
	            			// already exists.
	            			destFolder.mkdir();
	            		}
	            		String saveDataFileRT = destFolder.getAbsolutePath() + "/"+substrFileName;

	            		RootedFile.copyFile(srcFile, saveDataFileRT);
	            		
	            		// record the size of the copied file
	            		File sourceFile = new File(saveDataFileRT);
	        			long fileSize = sourceFile.length();
	        			// Restore must read this field for every file so that the next record
	        			// starts in the right place.
	        			rootedOut.writeLong(fileSize);
	            	}
	           }
	           
	            success = true;
	        } catch (Exception e) {
	            Log.e("UserAppsData", "Failed to backup app data " + ap.apkPath, e);
	        } finally {
	            // Closing here runs on success and failure alike. After a failure, success stays
	            // false and the method returns null.
	            if (rootedOut != null) {
	                try {
	                	rootedOut.close();
	                } catch (IOException e) {
	                }
	            }
	        }

	        if (!success) {
	        	return null;
	        }

			return cw.getFilesDir().getAbsolutePath() + File.separator + rootedFilename;
		} catch (Exception ex) {
			Log.e("UserAppsData", "Failed to backup app data " + ap.displayName, ex);
		}
		return null;
	}
	
	/**
	 * Reads the manifest named after ap's package, recreates directories, and copies each file
	 * back from private storage. The containment check uses ap.dataDir as passed in, not the
	 * directory stored in the manifest.
	 */
	public String restoreAppDataRooted(ContextWrapper cw, AppPackage ap) {
		try {
			ObjectInputStream rootedIn = null;
			
			if (!isRooted()) {
				return null;
			}
			
			String rootedFilename = getRootedDataFilename(ap);
			Log.d("UserAppsData", "== restore app data Rooted " + ap.displayName + " from " + rootedFilename);

	        boolean success = false;
	        try {
	        	rootedIn = new ObjectInputStream(cw.openFileInput(rootedFilename));
	        	
				AppPackage rsAp = new AppPackage();
	        	
				// version
			    int version = rootedIn.readInt();
			    
			    // Basic
			    rsAp.packageName = rootedIn.readUTF();
			    rsAp.displayName = rootedIn.readUTF();
			    rsAp.apkPath = rootedIn.readUTF();
			    rsAp.dataDir = rootedIn.readUTF();
			    	
			    // Data Dir
			    int nData = rootedIn.readInt();
			    for (int i = 0; i < nData; i++) {
			    	RootedFile rf = new RootedFile();
					rf.permissions = rootedIn.readInt();
					rf.owner = rootedIn.readUTF();
					rf.group = rootedIn.readUTF();
					rf.path = rootedIn.readUTF();
					rf.isDirectory = rootedIn.readBoolean();
					// Checked before anything is written for this entry. A path such as dataDir +
					// "/../other" resolves outside, which aborts the rest of the restore with an
					// IOException; entries already processed stay in place.
					if (!isWithinDir(ap.dataDir, rf.path)) {
						throw new IOException("Entry outside of application data directory: " + rf.path);
					}
					if (rf.isDirectory) {
						RootedFile.createDir(rf.path);
					} else {
	        			// Consumes the size field to stay aligned with the record layout written
	        			// at backup.
	        			long fileSize = rootedIn.readLong();
						// Rebuilds the same "<index>_<name>" file name that backupAppDataRooted
						// used for this entry.
						String substrFileNameRT = i + "_" + new File(rf.path).getName();
						String rdstrFileRT = new File(cw.getFilesDir(), ap.packageName).getAbsolutePath() + "/"+substrFileNameRT;
						
						// get file from private storage
						RootedFile.copyFile(rdstrFileRT, rf.path);
						
						// update restore file permission
	            		rf.setPermissions();
	    	    		rf.setOwnerAndGroup();
					}
	    	    	
			    	// Runs for every entry, directories included, so recreated directories also
			    	// get their recorded mode, owner and group.
			    	rf.setPermissions();
			    	rf.setOwnerAndGroup();
			    	
			    }

		        rootedIn.close();
		        // Setting the stream to null stops the finally block from closing it a second
		        // time.
		        rootedIn = null;
	            success = true;
	        } catch (Exception e) {
	            Log.e("UserAppsData", "Failed to restore app data " + ap.apkPath, e);
	      } finally {
		        if (rootedIn != null) {
		            try {
		            	rootedIn.close();
		            } catch (IOException e) {
		            }
		        }
		    }

	        if (success) {
	    		// On success, returns the manifest's path in private storage, matching what the
	    		// backup returned.
	    		return cw.getFilesDir().getAbsolutePath() + File.separator + rootedFilename;
	        } else {
	        	return null;
	        }
		} catch (Exception ex) {
			Log.e("UserAppsData", "Failed to backup app data " + ap.displayName, ex);
		}
		return null;
	}
	
	private static boolean isWithinDir(String baseDir, String path) throws IOException {
		if (baseDir == null || path == null) {
			return false;
		}
		// Canonical paths resolve ".." and symbolic links, so the comparison uses real locations.
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The separator is appended so that a base of "/data/data/com.a" accepts
		// "/data/data/com.a/x" but not "/data/data/com.ab/x". Null inputs give false.
		return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	private boolean backupApp(ContextWrapper cw, AppPackage ap) {
		String filename = getDataFilename(ap);
		Log.d("UserAppsData", "== Backup app data " + ap.displayName + " to " + filename);

        ObjectOutputStream os = null;
        try {
        	MD5Utils mu = new MD5Utils();
        	MessageDigest md5 = mu.getMD5();
            // Every byte written to the file also passes through the MD5 digest.
            DigestOutputStream dios = new DigestOutputStream(cw.openFileOutput(filename, 0), md5);
            os = new ObjectOutputStream(dios);
            os.writeInt(1);
            os.writeUTF(ap.packageName);
            os.writeUTF(ap.displayName);
            os.writeUTF(ap.apkPath);
            os.writeUTF(ap.dataDir);

            InputStream is = new FileInputStream(new File(ap.apkPath));
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead;
                // Copies the APK directly after the header inside the object stream. restoreApp
                // reads everything after the header back as APK bytes.
                while ((bytesRead = is.read(buffer)) > 0) {
                    os.write(buffer, 0, bytesRead);
                }
            } finally {
                is.close();
            }
            os.flush();
            os.close();
            
            // The digest is taken after close, so buffered bytes have already passed through the
            // DigestOutputStream; the digest covers the whole file.
            byte[] adsign = md5.digest();
            // Records this file's MD5 in the Signatures collection.
            Signatures.add(adsign);
            
          	String generatedFile =cw.getFilesDir().getAbsolutePath() + File.separator + filename;
        	long fileAllSize = new File(generatedFile).length();
        	Log.e("UserAppsData", "========= Backup Generated file size " + fileAllSize);
        	
        	long fileSize = new File(ap.apkPath).length();
        	Log.e("UserAppsData", "========= Backup Original apk file size " + fileSize);
        	
        } catch (Exception e) {
            Log.e("UserAppsData", "Failed to backup " + ap.apkPath, e);
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }

		return true;
	}
	
	/**
	 * Reads the header, writes everything after it as the APK in the download folder, then opens
	 * the installer. Failures are logged and rethrown to the caller.
	 */
	private boolean restoreApp(ContextWrapper cw, String filename) throws Exception {
		Log.d("UserAppsData", "== Restore app data from " + filename);
		
		ObjectInputStream is = null;
        try {
        	
        	String generatedFile =cw.getFilesDir().getAbsolutePath() + File.separator + filename;
        	
        	long fileAllSize = new File(generatedFile).length();
        	Log.e("UserAppsData", "===== Generated all info file size " + fileAllSize);
        	
            is = new ObjectInputStream(cw.openFileInput(filename));
            AppPackage rsAp = new AppPackage();
            
            int version = is.readInt();
            rsAp.packageName = is.readUTF();
            rsAp.displayName = is.readUTF();
            rsAp.apkPath = is.readUTF();
            rsAp.dataDir = is.readUTF();
            
            String apkFileName = getApkFilename(rsAp);// read filename from backup apk
            String tempFilePath = Environment.getExternalStorageDirectory()+"/download/"+ apkFileName;
           

            FileOutputStream fos = new FileOutputStream(tempFilePath);
            try {
                byte[] buffer = new byte[1024];
                int bytesRead;
                // The APK bytes were written with write() as block data, so read returns them in
                // chunks until -1 at the end of the data.
                while ((bytesRead = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, bytesRead);
                }
                fos.flush();
            } finally {
                fos.close();
            }
            
            is.close();

            Log.d("UserAppsData", "== App apk created " + apkFileName);
        	long fileSize = new File(tempFilePath).length();
        	Log.e("UserAppsData", "========= Generated file size " + fileSize);
        	
            // Starts only the installer prompt; installApplication returns without waiting for the
            // install.
            installApplication(cw, rsAp.packageName, tempFilePath);
        	
        	String downloadFile= cw.getFilesDir().getAbsolutePath() + File.separator + apkFileName;
        	
        } catch (Exception e) {
        	Log.e("UserAppsData", "Failed to restore app from " + filename, e);
        	throw e;
        } finally {
	        if (is != null) {
	            try {
	            	is.close();
	            } catch (IOException e) {
	            	throw e;
	            }
	        }
	    }

		return true;
	}
	
	public static void installApplication(ContextWrapper cw, String PackageName, String SourceDir){
        Intent promptInstall = null;
        try {
            // The installer intent below points at the APK file itself.
            Uri packageUri = Uri.parse("package:" + PackageName);
            promptInstall = new Intent(Intent.ACTION_VIEW);
            // ACTION_VIEW with the APK MIME type opens the system package installer on that file.
            promptInstall.setDataAndType(Uri.fromFile(new File(SourceDir)), "application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK is required because cw may not be an Activity.
            promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cw.startActivity(promptInstall);
        } catch (Exception e) {
            // Errors are logged here and not passed on, so callers cannot tell whether the
            // installer opened.
            e.printStackTrace();
        	Log.e("Install Application",e.toString());
        }
	}

	public static boolean isRooted() 
	{
		// Any one of three signs marks the device as rooted: build tags containing "test-keys", an
		// existing /system/app/Superuser.apk, or a /data/app-private directory. All three checks
		// always run, and a check that throws counts as not found.
		Boolean retBoolean = false;
	   //check for build-tags
	     String buildTags = Build.TAGS;
	     if (buildTags != null && buildTags.contains("test-keys"))
	     {
	         retBoolean = true; 
	     }
	  
	   try
	     {
	      //check for permissive /system/app/Superuser.apk file
	      File fileTest = new File("/system/app/Superuser.apk");
	      if (fileTest.exists())
	      {
	        retBoolean = true;
	      }
	     
	     }catch (Throwable e1) {
	      //suppress exceptions
	     }

	   try
	     {
	      //check for the /data/app-private directory
	      File dirTest = new File("/data/app-private");
	      if (dirTest.exists() && dirTest.isDirectory())
	      {
	        retBoolean = true;
	      }
	     
	     }catch (Throwable e1) {
	      //suppress exceptions
	     }

	    return retBoolean;
	} 
	
}
