/*
 * Restores one video file into its device directory. The constructor fixes the target directory
 * and path and creates the directory. openOutputFile opens either the target or, for regular
 * zlib-compressed data, a cache temp file. writeFinalFile decompresses the temp file if one was
 * used and passes the finished file to VideosData; both hooks first check that the target resolves
 * inside the target directory.
 */
package com.welvaza.android.process.restore;

import android.content.ContextWrapper;
import android.util.Log;

import com.welvaza.welvaza13.AppSettings;
import com.welvaza.welvaza13.DSFileInfo;
import com.welvaza.welvaza13.Utils;
import com.welvaza.welvaza13.VideosData;
import com.welvaza.welvaza13.utils.CompressUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProcessVideoRestoreData extends ProcessRestoreData {

	public ProcessVideoRestoreData(DSFileInfo dsFileInfo) {
		tmpFileName = "dsbv0001.tmp";
			
		
		// This shares the caller's DSFileInfo object, so the FilePath and FileDir set here are
		// visible to the caller too.
		this.curFileInfo = dsFileInfo;

		String deviceDir = Utils.getDeviceDir(dsFileInfo.DirName);
		this.curFileInfo.FilePath = deviceDir + dsFileInfo.FileName;
		this.curFileInfo.FileDir = deviceDir;

		File fDir = new File(deviceDir);
		if (!fDir.exists())
		{
			fDir.mkdirs();
		}
	
	}
	
	/**
	 * Throws unless path canonically resolves inside dir. For example, dir /sdcard/Movies becomes
	 * base /sdcard/Movies/, so /sdcard/Movies/a.mp4 passes, while /sdcard/Movies2/a.mp4 and
	 * /sdcard/Movies/../a.mp4 (canonical /sdcard/a.mp4) fail.
	 */
	private static void checkInsideDir(String dir, String path) throws IOException {
		String base = new File(dir).getCanonicalPath();
		// The trailing separator stops a sibling directory whose name starts with the same text
		// from passing the prefix test.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		String target = new File(path).getCanonicalPath();
		if (!target.startsWith(base)) {
			throw new IOException("Invalid restore path: " + path);
		}
	}
	
	protected void openOutputFile(final ContextWrapper cw) throws Exception {
		
		try {
			checkInsideDir(this.curFileInfo.FileDir, this.curFileInfo.FilePath);
			File tmpFile = null;
			
			if(isRegular && compressType ==AppSettings.COMP_TYPE_ZLIB)
			{
				tmpFile = new File(cw.getCacheDir(),tmpFileName);
			}
			else {
				tmpFile = new File(this.curFileInfo.FilePath);
			}
		

		
			tmpOutFile = new FileOutputStream(tmpFile);
		} catch (Exception ex) {
			Log.e("initRestore",ex.toString());
			throw ex;
		}
	}
	
	protected void writeFinalFile(final ContextWrapper cw) throws Exception {
		
		try {
			checkInsideDir(this.curFileInfo.FileDir, this.curFileInfo.FilePath);
			if(isRegular && compressType ==AppSettings.COMP_TYPE_ZLIB)
			{
				CompressUtils.decompressFile(cw.getCacheDir()+"/"+tmpFileName, this.curFileInfo.FilePath);
			}
			
			// This step runs for compressed and uncompressed output alike, once the final file is
			// in place.
			VideosData videosData = new VideosData();
			videosData.writeVideo(cw,new File(this.curFileInfo.FilePath));
		
		} catch (Exception ex) {
			Log.e("finishRestore", ex.toString());
			throw ex;
		}
	}

}
