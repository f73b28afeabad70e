/*
 * Restores a user app's APK. The constructor decodes the app record from the file's ACL data to
 * find where the APK is restored. For regular zlib-compressed data, the output hooks write to a
 * cache temp file and decompress it into that path at the end; otherwise they write straight to
 * the path.
 */
package com.welvaza.android.process.restore;

import android.content.ContextWrapper;
import android.util.Log;

import com.welvaza.welvaza13.AppPackage;
import com.welvaza.welvaza13.AppSettings;
import com.welvaza.welvaza13.DSFileInfo;
import com.welvaza.welvaza13.UserAppsData;
import com.welvaza.welvaza13.utils.CompressUtils;

import java.io.File;
import java.io.FileOutputStream;

public class ProcessUserAppsRestoreData extends ProcessRestoreData {

	private String resotrePath = null;
	public ProcessUserAppsRestoreData(DSFileInfo dsFileInfo,ContextWrapper cw) {
		
	
			
			 
			try {
				AppPackage restoreAp = UserAppsData.loadAppACLInfoData(dsFileInfo.AclData);
				this.resotrePath = UserAppsData.getRestoreApkFilePath(UserAppsData.getApkFilename(restoreAp));
			
				// curFileInfo is the caller's DSFileInfo object, so changing FilePath below also
				// changes it for the caller.
				this.curFileInfo = dsFileInfo;
				AppPackage currentAp = AppPackage.getAppPackageInfo(cw, restoreAp.packageName);
				// FilePath points at the current APK only when the package is already installed;
				// otherwise it keeps the value it arrived with.
				if(currentAp != null){
					this.curFileInfo.FilePath = currentAp.apkPath;
				}
				
			} catch (Exception ex) {
				Log.e("ProcessUserAppsFileRestoreData", ex.toString());
				// Any failure while decoding or looking up the package aborts construction as an
				// unchecked exception, after logging.
				throw new RuntimeException(ex);
			}
			
	}
	
	

	
	protected void openOutputFile(final ContextWrapper cw) throws Exception {
		
		try {
			File tmpFile = null;
			
			// This uses the same condition as writeFinalFile, so the decompression reads exactly
			// the temp file opened here.
			if(isRegular && compressType ==AppSettings.COMP_TYPE_ZLIB)
			{
				tmpFile = new File(cw.getCacheDir(),tmpFileName);
			}
			else {
				tmpFile = new File(this.resotrePath);
			}
		

		
			tmpOutFile = new FileOutputStream(tmpFile);
		} catch (Exception ex) {
			Log.e("initRestore",ex.toString());
			throw ex;
		}
	}
	
	protected void writeFinalFile(final ContextWrapper cw) throws Exception {
		
		try {
			if(isRegular && compressType ==AppSettings.COMP_TYPE_ZLIB)
			{
				CompressUtils.decompressFile(cw.getCacheDir()+"/"+tmpFileName, this.resotrePath);
			}
		
		} catch (Exception ex) {
			Log.e("finishRestore", ex.toString());
			throw ex;
		}
	}

}
