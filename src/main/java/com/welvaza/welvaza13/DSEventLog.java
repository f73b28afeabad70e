/*
 * Describes one application event record and turns event IDs into readable messages. Each ID
 * carries a severity group in its upper 16 bits and an operation code in its lower 16 bits. The
 * two static getMessage overloads choose text by ID: one appends or formats a single extra string,
 * the other fills a MessageFormat pattern from an argument array. getCategoryName and getTypeName
 * label the Category and Type fields, and getSize computes a byte size from EXText.
 */
package com.welvaza.welvaza13;

import java.text.MessageFormat;
import java.util.Date;

public class DSEventLog {
	/**
	 * The only category value; getCategoryName labels it, and any other value, Application.
	 */
	public static final int     CATEGORY_APP= 1;		
	/**
	 * Type values that getTypeName maps to Info, Warning and Error.
	 */
	public static final int     TYPE_INFO = 0x00;            
	public static final int     TYPE_WARNING = 0x01;         
	public static final int     TYPE_ERROR = 0x02;   
	
	// Backup********************************************************************************************************************
	// ERROR: 0x000C
	public static final int     ID_BACKUP_START_ERROR = 0x000C0001;
	/**
	 * Backup uses low words 0x0001 and 0x0002; restore, delete and sync below follow with 0x001x,
	 * 0x002x and 0x003x under the same severity words.
	 */
	public static final int     ID_BACKUP_ERROR = 0x000C0002; 
	// WARNING: 0x000E
	public static final int     ID_BACKUP_USER_STOP_WARNING = 0x000E0001;    
	public static final int     ID_BACKUP_WARNING = 0x000E0002;
	// INFO: 0x000D
	public static final int     ID_BACKUP_START_INFO = 0x000D0001;    
	public static final int     ID_BACKUP_END_INFO = 0x000D0002;   
	//==========================================================================================================================

	// Restore*******************************************************************************************************************
	// ERROR: 0x000C
	public static final int     ID_RESTORE_START_ERROR = 0x000C0011;                      
	public static final int     ID_RESTORE_ERROR = 0x000C0012;    
	// WARNING: 0x000E
	public static final int     ID_RESTORE_USER_STOP_WARNING = 0x000E0011; 
	public static final int     ID_RESTORE_WARNING = 0x000E0012;
	// INFO: 0x000D
	public static final int     ID_RESTORE_START_INFO = 0x000D0011; 
	public static final int     ID_RESTORE_END_INFO = 0x000D0012;
	//==========================================================================================================================

	// Delete********************************************************************************************************************
	// ERROR: 0x000C
	public static final int     ID_DELETE_START_ERROR = 0x000C0021;                      
	public static final int     ID_DELETE_ERROR = 0x000C0022;
	// WARNING: 0x000E
	public static final int     ID_DELETE_USER_STOP_WARNING = 0x000E0021; 
	public static final int     ID_DELETE_WARNING = 0x000E0022;
	// INFO: 0x000D
	public static final int     ID_DELETE_START_INFO = 0x000D0021;
	public static final int     ID_DELETE_END_INFO = 0x000D0022;
	//==========================================================================================================================

	// Sync**********************************************************************************************************************
	// ERROR: 0x000C
	public static final int     ID_SYNC_START_ERROR = 0x000C0031;
	public static final int     ID_SYNC_ERROR = 0x000C0032;
	// INFO: 0x000D
	public static final int     ID_SYNC_START_INFO = 0x000D0031;
	public static final int     ID_SYNC_END_INFO = 0x000D0032;
	//==========================================================================================================================

	// Other*********************************************************************************************************************
	// ERROR: 0x000C
	public static final int     ID_LOGIN_ERROR = 0x000C0041;
	public static final int     ID_API_EXCEPTION_ERROR = 0x000C0066;
	//==========================================================================================================================
	
	// System********************************************************************************************************************
	// CheckVersiON 
	public static final int     ID_CHECK_VERSION_DSSYSTEM_ERROR = 0x000C0051;
	/**
	 * Both version checks insert the extra text as the {0} minimum version in their message.
	 */
	public static final int     ID_CHECK_VERSION_DSCLIENT_ERROR = 0x000C0052;
	// NEED BACKUP DSSYSTEM 
	public static final int     ID_NEED_BACKUP_WARNING = 0x000E00FF;
	
	// Send EncKey
	public static final int     ID_SEND_ENCKEY_ERROR = 0x000C0061;
	/**
	 * These two give fixed messages that ignore the extra text.
	 */
	public static final int     ID_SEND_ENCKEY_SYSTEM_ESCROW_KEY_DISABLED_WARN = 0x000E0061;
	public static final int     ID_SEND_ENCKEY_SYSTEM_ESCROW_KEY_MANDATORY_ERROR = 0x000C0062;
	
	//Lost Connect
	public static final int     ID_CONNECTION_LOST_ERROR = 0x000C0088;
	
	// INFO
	public static final int     ID_REMOTE_WIPE_START_INFO = 0x000D0050;
	/**
	 * Only the item message names data, through the extra text.
	 */
	public static final int     ID_REMOTE_WIPE_ITEM_INFO = 0x000D0052;
	public static final int     ID_REMOTE_WIPE_END_INFO = 0x000D0051;
	
	/**
	 * Gives a fixed no-WiFi message and ignores the extra text.
	 */
	public static final int     ID_BACKUP_NOT_START_NO_WIFI = 0x000D0003;
	public static final int     ID_DB_UPGRADE_INFO = 0x000D0041;
	
	// WARNING
	public static final int     ID_REMOTE_WIPE_UNSUPPORT_WARNING = 0x000E0031;
	//==========================================================================================================================
	
	// RES OP************************************************************************************************
	// INFO
	public static final int     ID_RES_CONTACT_MERGE_INFO = 0x000D0014;
	/**
	 * This and ID_COMMON_STORED_RESULT_INFO have cases only in the array overload; the string
	 * overload returns the extra text as is.
	 */
	public static final int     ID_COMMON_RESOTRED_RESULT_INFO = 0x000D0013;
	public static final int     ID_COMMON_STORED_RESULT_INFO = 0x000D0090;
	/**
	 * The string overload prefixes the extra text with a total-size label.
	 */
	public static final int     ID_COMMON_STORED_SIZE_INFO = 0x000D0091;
	
	//******************************************************************************************************
	
	public short Category;
	/**
	 * Severity, compared against the TYPE_ constants by getTypeName.
	 */
	public short Type;
	public Date   EVTime;
	public int    Error;
	public int    SystemId;
	public int    EXLong;
	/**
	 * Extra text; getSize counts its UTF-16 bytes and replaces a null with an empty string.
	 */
	public String EXText;
	public String EVText;
	String CategoryName;
	String TypeName;
	String EVTimeStr;
	
	public int getSize()
	{
		int nSize = 0; 
		
		nSize = nSize + 2*64 + 64;
		
		try{
					// Java's UTF-16 encoder writes a 2-byte byte-order mark, so the terminator
					// takes 4 bytes and the base is 4 + 192 = 196; EXText "A" adds 4 more for 200.
					nSize = "\0".getBytes("UTF-16").length + 3*64;
					
					int n = EXText.getBytes("UTF-16").length;
					nSize = nSize + n;
		}
		catch(Exception ex)
		{
			// Reached when EXText is null: 2 bytes are added, giving 198, and EXText becomes empty
			// for later reads.
			nSize += 2;
			EXText = new String();
		}
				return nSize;
	}
	
	/**
	 * Error IDs append strExMsg after a label, warnings like ID_BACKUP_WARNING return it alone,
	 * and the start-info, end-info and user-stop IDs return fixed text; a null strExMsg is
	 * appended as the text null.
	 */
	public static String getMessage(int errID, String strExMsg)
	{
		String strMsg = "";
		String strRes = "";
		switch(errID)
		{
			case ID_BACKUP_START_ERROR:
				strMsg="Backup Start Error:";
				strMsg+=strExMsg;
				break;
			case ID_BACKUP_ERROR:
				strMsg="Backup Error:";
				strMsg+=strExMsg;
				break;
			case ID_BACKUP_USER_STOP_WARNING:
				strMsg="User stoped backup";
				break;
			case ID_BACKUP_NOT_START_NO_WIFI:
				strMsg="Scheduled backup was skipped because there is no WiFi detected.";
				break;
			case ID_BACKUP_WARNING:
				strMsg=strExMsg;
				break;
			case ID_BACKUP_START_INFO:
				strMsg="Backup Start";
				break;
			case ID_BACKUP_END_INFO:
				strMsg="Data backed up";
				break;
			case ID_RESTORE_START_ERROR:
				strMsg="Restore Start Error:";
				strMsg+=strExMsg;
				break;
			case ID_RESTORE_ERROR:
				strMsg="Restore Error:";
				strMsg+=strExMsg;
				break;
			case ID_RESTORE_USER_STOP_WARNING:
				strMsg="User stoped restore";
				break;
			case ID_RESTORE_WARNING:
				strMsg=strExMsg;
				break;
			case ID_RESTORE_START_INFO:
				strMsg="Restore Start";
				break;
			case ID_RESTORE_END_INFO:
				strMsg="Data restored";
				break;
			case ID_DELETE_START_ERROR:
				strMsg="Delete Start Error:";
				strMsg+=strExMsg;
				break;
			case ID_DELETE_ERROR:
				strMsg="Delete Error:";
				strMsg+=strExMsg;
				break;
			case ID_DELETE_USER_STOP_WARNING:
				strMsg="User stoped delete";
				break;
			case ID_DELETE_WARNING:
				strMsg=strExMsg;
				break;
			case ID_DELETE_START_INFO:
				strMsg="Delete Start";
				break;
			case ID_DELETE_END_INFO:
				strMsg="Data deleted";
				break;
			case ID_SYNC_START_ERROR:
				strMsg="Sync Start Error:";
				strMsg+=strExMsg;
				break;
			case ID_SYNC_ERROR:
				strMsg="Sync Error:";
				strMsg+=strExMsg;
				break;
			case ID_SYNC_START_INFO:
				strMsg="Sync Start";
				break;
			case ID_SYNC_END_INFO:
				strMsg="Sync ended";
				break;	
			case ID_LOGIN_ERROR:
				strMsg="Login Error:";
				strMsg+=strExMsg;
				break;
			case ID_API_EXCEPTION_ERROR:
				strMsg="Api Error Message: ";
				strMsg += strExMsg;
				break;	
			case ID_CHECK_VERSION_DSSYSTEM_ERROR:
				strMsg="CheckVersion Error:";
				strRes="DS-SYSTEM version is low.The min requirement is {0}.";
				// MessageFormat fills {0} with strExMsg; with 3.1 this gives CheckVersion
				// Error:DS-SYSTEM version is low.The min requirement is 3.1.
				MessageFormat fm = new MessageFormat(strRes);
	    		strMsg += fm.format(new String[]{strExMsg});
				break;
			case ID_CHECK_VERSION_DSCLIENT_ERROR:
				strMsg="CheckVersion Error:";
				strRes="DS-Client version is low.The min requirement is {0}.";
				MessageFormat fm1 = new MessageFormat(strRes);
	    		strMsg += fm1.format(new String[]{strExMsg});
				break;
			case ID_SEND_ENCKEY_ERROR:
				strMsg = "DS-System send encryption key error:";
				strMsg +=strExMsg;
				break;
			case ID_SEND_ENCKEY_SYSTEM_ESCROW_KEY_MANDATORY_ERROR:
				strMsg = "DS-System encryption key management is mandatory.";
				break;
			case ID_SEND_ENCKEY_SYSTEM_ESCROW_KEY_DISABLED_WARN:
				strMsg = "DS-System encryption key management is disabled.";
				break;
			case ID_CONNECTION_LOST_ERROR:
				strMsg="Connection Lost.";
				break;
				
			case ID_REMOTE_WIPE_START_INFO:
				strMsg = "Starting remote wipe";
				break;
			case ID_REMOTE_WIPE_END_INFO:
				strMsg = "Remote wipe finished";
				break;
			case ID_REMOTE_WIPE_ITEM_INFO:
				strMsg = "Wiping data for " + strExMsg;
				break;
				
			case ID_REMOTE_WIPE_UNSUPPORT_WARNING:
				strMsg = "Remote Wipe for " + strExMsg+ " currently not supported";
				break;
			case ID_DB_UPGRADE_INFO:
				strMsg = "DB upgraded";
				break;
			case ID_COMMON_STORED_SIZE_INFO:
				strMsg = "Total stored size is "+strExMsg;
				break;
			// Any ID without a case, such as ID_NEED_BACKUP_WARNING, returns strExMsg unchanged.
			default:
				strMsg=strExMsg;
				break;
			
		}
		return strMsg;
	}	
	
	/**
	 * Patterns index arrExMsgs directly and counts go through Integer.parseInt, so a short array
	 * throws ArrayIndexOutOfBoundsException and a non-numeric count throws NumberFormatException.
	 */
	public static String getMessage(int errID, String[] arrExMsgs)
	{
		String strMsg = "";
		String strRes = "";
		
		switch(errID)
		{
			case ID_COMMON_RESOTRED_RESULT_INFO:
			{
				// Index 1 counts files matching local copies; {"10","3"} gives 10 file(s)
				// restored(3 file(s) are the same with local).
				if(Integer.parseInt(arrExMsgs[1])>0)
				{
					strRes = "{0} file(s) restored({1} file(s) are the same with local).";
				}
				else
				{
					strRes = "{0} file(s) restored.";
				}
				break;
			}
			case ID_RES_CONTACT_MERGE_INFO:
			{
				 
				// Equal counts mean nothing merged: {"50","50"} gives Total 50 Contacts., while
				// {"50","42"} gives Merged Contacts from 50 to 42.
				if(arrExMsgs[0].equals(arrExMsgs[1]))
				{
					strRes = "Total {0} Contacts.";
				}
				else
				{
					strRes = "Merged Contacts from {0} to {1}.";
				}
				break;
			}
			case ID_COMMON_STORED_RESULT_INFO:
			{
				// Index 2 counts files already on the server and index 1 is the size text; {"5","2
				// MB","2"} gives 5 file(s) backed up(2 files are the same with server).Total
				// stored size is 2 MB.
				if(Integer.parseInt(arrExMsgs[2])>0)
				{
					strRes = "{0} file(s) backed up({2} files are the same with server).Total stored size is {1}.";
				}
				else
				{
					strRes = "{0} file(s) backed up.Total stored size is {1}.";
				}
				break;
			}
			default:
		}
		
		// Array elements fill the placeholders by position; extra elements are ignored.
		MessageFormat fm = new MessageFormat(strRes);	
	 	strMsg = fm.format(arrExMsgs);		
	 	
		return strMsg;
	}	


	public String getCategoryName()
	{
		String strMsg = "";
		// Both branches give Application, so every Category value gets the same name.
		switch(Category)
		{
			case 1:
				strMsg="Application";
				break;
			default:
				strMsg="Application";
				break;
		}
		
		return strMsg;
	}
	
	public String getTypeName()
	{
		String strMsg = "";
		
		// Type is a short matched against the int TYPE_ constants; any other value, such as 5, is
		// reported as Info.
		switch(Type)
		{
			case TYPE_INFO:
				strMsg="Info";
				break;
			case TYPE_WARNING:
				strMsg="Warning";
				break;
			case TYPE_ERROR:
				strMsg="Error";
				break;
			default:
				strMsg="Info";
				break;
		}
		
		return strMsg;
		
	}
}
