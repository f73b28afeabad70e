/*
 * Records one logged operation: a type code, a description, error and warning lists, and the time
 * of construction. getType turns the code into a label, and any value outside 1 to 5 gives
 * "Unknown".
 */
package com.welvaza.welvaza13;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class EventLog
{
	public static final int TYPE_UNKNOWN  = 0;
	public static final int TYPE_BACKUP   = 1;
	public static final int TYPE_RESTORE  = 2;
	public static final int TYPE_DELETE   = 3;
	public static final int TYPE_SYNC     = 4;
	public static final int TYPE_ADMIN    = 5;

	public int 	          type        = TYPE_UNKNOWN;
	public String         description;

	/**
	 * These are raw Vectors, and the counts below are just their sizes.
	 */
	public Vector         errors;
	public Vector         warnings;
	
	public Date time;
	
	public EventLog()
	{
		errors   = new Vector();
		warnings = new Vector();
		time = Calendar.getInstance().getTime();
	}
	
	public int getNumErrors()
	{
		return errors.size();
	}
	
	public int getNumWarnings()
	{
		return warnings.size();
	}
	
	public String getType()
	{
		String rez;
		switch (type)
		{
		case TYPE_BACKUP:
			rez = "Backup";
			break;
		case TYPE_RESTORE:
			rez = "Restore";
			break;
		case TYPE_DELETE:
			rez = "Delete";
			break;
		case TYPE_SYNC:
			rez = "Sync";
			break;
		case TYPE_ADMIN:
			rez = "Admin";
			break;
		default:
			rez = "Unknown";
			break;
		}
		return rez;
	}
}
