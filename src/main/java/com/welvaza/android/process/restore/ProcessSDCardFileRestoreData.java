/*
 * Restores a generic file into a device directory derived from DirName. Zlib-compressed regular
 * data is staged in a cache temp file, and other data is written straight to the target. Setup
 * errors from the constructor are kept and rethrown on the first output open. The finished file is
 * not passed on to any media helper.
 */
package com.welvaza.android.process.restore;

import android.content.ContextWrapper;
import android.util.Log;

import com.welvaza.welvaza13.AppSettings;
import com.welvaza.welvaza13.DSFileInfo;
import com.welvaza.welvaza13.Utils;
import com.welvaza.welvaza13.utils.CompressUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProcessSDCardFileRestoreData extends ProcessRestoreData
{
    public ProcessSDCardFileRestoreData(DSFileInfo fileInfo)
    {
        try {
			tmpFileName = "dsbf0001.tmp";
			curFileInfo = fileInfo;
			
			String fileDir = Utils.getDeviceDir(fileInfo.DirName);
			curFileInfo.FilePath = fileDir +  fileInfo.FileName;
			curFileInfo.FileDir = fileDir;
			
			Utils.createDeviceDir(fileDir);
           
		} catch (Exception ex) {
            Log.e("ProcessSDCardFileRestoreData", ex.toString());
            initError = ex;
        }
    }

	/**
	 * Set only when the constructor failed; openOutputFile throws it before opening anything.
	 */
	private Exception initError;

	/**
	 * The canonical comparison resolves '..' and symbolic links before the prefix test, and the
	 * appended separator blocks prefix-named siblings.
	 */
	private File resolveTargetFile() throws IOException {
		String dirPath = new File(curFileInfo.FileDir).getCanonicalPath();
		if (!dirPath.endsWith(File.separator))
			dirPath += File.separator;
		File target = new File(curFileInfo.FilePath);
		if (!target.getCanonicalPath().startsWith(dirPath))
			throw new IOException("File path outside of " + dirPath + ": " + curFileInfo.FileName);
		return target;
	}

	@Override
	protected void openOutputFile(ContextWrapper contextWrapper) throws Exception {
		
		try {
			if (initError != null)
				throw initError;
			File tmpFile;
			
			if (isRegular && (compressType == AppSettings.COMP_TYPE_ZLIB))
                tmpFile = new File(contextWrapper.getCacheDir(), tmpFileName);
    		else
    			tmpFile = resolveTargetFile();
			
			tmpOutFile = new FileOutputStream(tmpFile);
			
		} catch(Exception ex) {
            Log.e("initRestore", ex.toString());
            throw ex;
        }
	}

	@Override
	protected void writeFinalFile(ContextWrapper contextWrapper)
			throws Exception {
		
		try {
            // Called only for its check: it throws if FilePath resolves outside FileDir, and its
            // returned File is not used.
            resolveTargetFile();
            if (isRegular && (compressType==AppSettings.COMP_TYPE_ZLIB)) {
                CompressUtils.decompressFile(contextWrapper.getCacheDir() + "/" + tmpFileName, 
                		curFileInfo.FilePath);
            }         
            
        } catch (Exception ex) {
            Log.e("finishRestore", ex.toString());
            throw ex;
        }
	}
}
