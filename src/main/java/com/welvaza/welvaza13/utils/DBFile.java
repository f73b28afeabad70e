/*
 * Treats a backslash-separated path string as a java.io.File whose directory test, name, parent
 * and listing come from the string and from AppSettings rather than from the local file system. A
 * path counts as a directory only when it ends in a backslash.
 */
package com.welvaza.welvaza13.utils;

import com.welvaza.welvaza13.AppSettings;

import java.io.File;

public class DBFile extends File{
	private String	m_fileFullName;
	
	public DBFile( String fileName ) {
		super(fileName);
		m_fileFullName	= fileName;
	}
	
	@Override
	public boolean isDirectory() {
		return 	m_fileFullName.lastIndexOf("\\")==(m_fileFullName.length()-1);
	}
	
	@Override
	public String getAbsolutePath() {
		return m_fileFullName;
	}
	
	@Override
	public String getName() {
		String sName = "";
		// For the input "a\b\", the split gives ["a","b"] because trailing empty parts are
		// dropped, so the name is "b".
		String[] sArraySub = m_fileFullName.split("\\\\");
		if( sArraySub.length > 0 )
		{
			sName = sArraySub[sArraySub.length-1];
		}
		return sName;
	}
	
	@Override
	public DBFile getParentFile() {
		DBFile dbFile = null;
		String sParent = "";
		String[] sArraySub = m_fileFullName.split("\\\\");
		if( sArraySub.length > 0 )
		{
			for( int i = 0; i < sArraySub.length - 1; i++ )
			{
				// The parent keeps a trailing backslash, so it counts as a directory: "a\b\c.txt"
				// gives "a\b\".
				sParent += sArraySub[i] + "\\";
			}
			dbFile = new DBFile(sParent);
		}
		return dbFile;
	}
	
	@Override
	public DBFile[] listFiles() {
		DBFile[] dbFiles = null;
		if( isDirectory() ) {
			// Non-directories return null rather than an empty array.
			dbFiles = AppSettings.getSubFileListByDirName(m_fileFullName);
		}
		return dbFiles;
	}
}
