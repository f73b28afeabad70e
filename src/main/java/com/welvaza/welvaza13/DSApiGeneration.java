package com.welvaza.welvaza13;

import java.util.Date;

/**
 * 	Helper class API Generation object.
 */
public class DSApiGeneration {
	public long genID;
	/**
	 * Generation timestamp; getLastBackupTime() returns it for the newest generation.
	 */
	public Date id;
	public String sizeCookie;	
	public int fileID;
}
