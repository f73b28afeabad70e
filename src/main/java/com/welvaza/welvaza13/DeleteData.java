/*
 * Holds a type, file ID, directory ID and generation IDs.
 */
package com.welvaza.welvaza13;

public class DeleteData {
	public int type;
	public long fileID;
	public long dirID;
	public long[] genIDs;
}
