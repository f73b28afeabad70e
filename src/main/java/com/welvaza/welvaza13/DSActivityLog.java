/*
 * Holds one activity-log record and turns its numeric SubType and Status codes into display text.
 * getTypeName gives a label for the operation. getStatusDescription combines Status with one of
 * two private SubType wordings and adds a "Data " prefix when SubType is below TYPE_ADMIN.
 */
package com.welvaza.welvaza13;

import java.util.Date;

public class DSActivityLog{
    /* Log types */
    public static final int TYPE_UNKNOWN                    =0;
    public static final int TYPE_BACKUP                     =1;
    public static final int TYPE_RESTORE                    =2;        
    public static final int TYPE_DELETE                     =3;
    public static final int TYPE_SYNC                       =4;
    public static final int TYPE_ADMIN                      =5;     /* DS-Client maintenance   */
    public static final int TYPE_LOGIN                      =6;        
    public static final int TYPE_CHECKVERSION               =7;        
    public static final int TYPE_SENDENCKEY                 =8;        
    public static final int TYPE_REMOTEWIPE					=9;
    /* Backup & Recover Completion code*/
    public static final int RESULT_COMPLETED_SUCCESS        =0;     /* Backup/Recover complete */
    public static final int RESULT_COMPLETED_FAIL           =1;     /* backup/Recover complete failure, some individual file/dir can't be backup/recovered */
    public static final int RESULT_FAIL                     =2;     /* backup/recover failure */
    
    long rowid;
    
	int ReqID;
	int SystemID;
	int SessionId;
	int Completion;
	
	Date ConnectTime;
	Date StartSessionTime;
	String StartSessionTimeStr;
	Date EndSessionTime;
	
	/**
	 * Selects the wording in every name and description method; SessionType is not read by any of
	 * them.
	 */
	int SubType;					
	int SessionType;
	String TypeName;
	/**
	 * Compared with the RESULT_ codes in getStatusDescription; any other value gives "Unknown".
	 */
	int Status;
	String StatusDescription;
	String Description;

	int Files;	
	int Errors;
	int Warnings;
	
	float NewAmount;
	int	NewFiles;	
	float TransmitAmount;		
	float NetTransmitAmount;		
	
	public DSActivityLog() {   		
	}
	
	/**
	 * Maps SubType to a capitalised label; values outside 1 to 9, including TYPE_UNKNOWN, give
	 * "Unknown".
	 */
	public String getTypeName() {		
		String result;
		switch(SubType) {
			case TYPE_BACKUP:
	            result="Backup";
	            break;
	        case TYPE_RESTORE:
	            result="Restore";
	            break;
	        case TYPE_DELETE:
	            result="Delete";
	            break;
	        case TYPE_SYNC:
	            result="Sync";
	            break;
	        case TYPE_ADMIN:
	            result="Admin";
	            break;
	        case TYPE_LOGIN:
	        	result="Login";
	        	break;
	        case TYPE_CHECKVERSION:
	        	result="Check Version";
	        	break;
	        case TYPE_SENDENCKEY:
	        	result="Send enc key";
	        	break;
	        case TYPE_REMOTEWIPE:
	        	result="Remote Wipe";
	        	break;
	        default:
	        	result="Unknown";
	        	break;					        
		}		
		return result;		
	}

	
	public String getStatusDescription() {
		String result;
	    switch(Status) {    
	        case RESULT_COMPLETED_SUCCESS:
	        	// SubType 0 to 4 and any negative value get the prefix, e.g. a successful backup
	        	// reads "Data backed up".
	        	if (SubType < TYPE_ADMIN)
	        		result="Data " + getTypeNameForDescSuccess();
	        	else
	        		result=getTypeNameForDescSuccess();
	            break;				            
	        case RESULT_COMPLETED_FAIL:
	        	// Example: TYPE_SYNC gives "Data synced with failed", and TYPE_ADMIN gives "Admin
	        	// operation finished with failed".
	        	if (SubType < TYPE_ADMIN)
	        		result="Data " + getTypeNameForDescSuccess()+ " with failed";
	        	else
	        		result=getTypeNameForDescSuccess()+" with failed";	        	
	            break;
	        case RESULT_FAIL:
	        	// Uses the plain wording, not the past tense: TYPE_RESTORE gives "Data restore
	        	// failed" and TYPE_LOGIN gives "Login failed".
	        	if (SubType < TYPE_ADMIN)
	        		result="Data " + getTypeNameForDesc() + " failed";
	        	else
	        		result=getTypeNameForDesc() + " failed";
	            break;                  
	        default:
	        	result = "Unknown";
	        	break;                
	    }
	    return result;
	}


	/**
	 * Wording for failed results; codes not listed give "unknown".
	 */
	private String getTypeNameForDesc() {
		String result;
		switch(SubType) {
			case TYPE_BACKUP:
				result="backup";
				break;
			case TYPE_RESTORE:
				result="restore";
				break;
			case TYPE_DELETE:
				result="delete";
				break;
			case TYPE_SYNC:
				result="sync";
				break;
			case TYPE_ADMIN:
				result="admin";
				break;
			case TYPE_LOGIN:
				result="Login";
				break;
			case TYPE_CHECKVERSION:
				result="Check version";
				break;
			case TYPE_SENDENCKEY:
				result="Send enc key";
				break;
			case TYPE_REMOTEWIPE:
				result="Remote Wipe";
				break;
			default:
				result="unknown";   
				break;
			}
	    return result;
	}

	
	/**
	 * Past-tense wording for completed results. TYPE_LOGIN, TYPE_CHECKVERSION and TYPE_SENDENCKEY
	 * have no case here, so a completed login, for example, reads "unknown".
	 */
	private String getTypeNameForDescSuccess() {
		String result;
		switch(SubType) {
			case TYPE_BACKUP:
				result="backed up";
				break;
			case TYPE_RESTORE:
				result="restored";
				break;
			case TYPE_DELETE:
				result="deleted";
				break;
			case TYPE_SYNC:
				result="synced";
				break;
			case TYPE_ADMIN:
				result="Admin operation finished";
				break;		
			case TYPE_REMOTEWIPE:
				result="Remote Wipe finished";
				break;
			default:
				result="unknown";   
				break;
			}
	    return result;
	}
}
