package com.welvaza.welvaza13;

import android.content.ContextWrapper;

import java.util.Vector;

/**************************************************************************
 * This interface applies to all applications that wants to support remote wiping.
 * When a remote wipe request is received, wipeData() is the callback function that
 * will be called, fileList is the collection of all restored files that this application
 * can find and delete. context is the context that this application is currently running in.
 * 
 **************************************************************************/
public interface Wipeable {
	/**
	 * Returns nothing, so the caller gets no result for each file. Any failure must be handled
	 * inside the implementation.
	 */
	void wipeData(ContextWrapper context, Vector<DSFileInfo> fileList);
}
