/*
 * Backs up and restores the device's contacts through the Contacts content provider in two passes:
 * raw contacts first, then their data rows, switched by the handleRawContacts flag, which picks
 * the URI, selection and file name. During restore each raw contact is inserted or matched by
 * display name, and its new URI is recorded in contactsMapping under the backed-up row id. The
 * later data pass uses that map to rewrite each row's raw_contact_id. Data rows are queued as
 * ContentProviderOperations in the shared ops list and applied in batches. prepareBackup packs
 * both working files into one deflated, MD5-signed stream of size-prefixed sections, and
 * prepareRestore splits such a stream back into the two files.
 */
package com.welvaza.welvaza13;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;

import com.welvaza.welvaza13.utils.MD5Utils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class ContactsData extends DataSerializer {
	/**
	 * Device accounts, refreshed by both updateRawContactForUMode variants before they call
	 * modifyRawContact, which reads this array and so needs it filled first.
	 */
	private Account[] accountList;
	/**
	 * Shared queue of pending provider operations, filled by mergeContacts, delete,
	 * restoreDataDMode and updateContactDataForUMode. After applyBatch, callers clear or replace
	 * it so the same operations are not applied a second time.
	 */
	ArrayList<ContentProviderOperation> ops = new  ArrayList<ContentProviderOperation>();
	
	/**
	 * In the update-mode data pass, the queue is applied each time recordCount reaches a multiple
	 * of this value (50, 100, ...), which bounds the size of a single applyBatch call.
	 */
	private int BATCH_RECORDS_NUMS = 50;
	/**
	 * Maps a backed-up raw contact _id string to the URI of the raw contact it became on this
	 * device. The data pass looks up each row's raw_contact_id here and drops rows with no entry,
	 * logging them as "Ignored data".
	 */
	private Hashtable<String, Uri> contactsMapping = new Hashtable<String, Uri>();
	/**
	 * Mime types of which a raw contact keeps only one row. In update mode an existing row of such
	 * a type is updated instead of another one being inserted.
	 */
	ArrayList<String> SINGLEITEMS = new ArrayList<String>();
	/**
	 * Custom-field mime type; for these rows an empty data1 is written as a single space.
	 */
	private String MIME_TYPE_CUSTOM = "vnd.com.google.cursor.item/contact_user_defined_field";
	/**
	 * True during the raw contacts pass and false during the data pass. backup and restore set it
	 * to true before the first pass and to false before the second.
	 */
	private boolean handleRawContacts;
    //Writer debugging
    private boolean debugMe = false;
    /**
     * Opened only when debugMe is set; otherwise it stays null.
     */
    private Writer writer=null;
    /**
     * Counts data rows queued in update mode and drives the batch flush; restoreDataUMode resets
     * it to zero at the start of each call.
     */
    private  int recordCount = 0;
    
    public ContactsData(){
		//Construct table field type 
		MAPPING.put("custom_ringtone", 0);
		MAPPING.put("last_time_contacted", 2);
		MAPPING.put("send_to_voicemail", 2);
		MAPPING.put("starred", 2);
		MAPPING.put("times_contacted", 2);
		MAPPING.put("contact_presence", 1);
		MAPPING.put("contact_status", 0);
		MAPPING.put("contact_status_icon", 1);
		MAPPING.put("contact_status_label", 1);
		MAPPING.put("contact_status_res_package", 0);
		MAPPING.put("contact_status_ts", 1);
		MAPPING.put("display_name", 0);
		MAPPING.put("has_phone_number", 2);
		MAPPING.put("in_visible_group", 0);
		MAPPING.put("lookup", 0);
		MAPPING.put("photo_id", 2);
		// restoreData removes this entry when ACLVersion is below 1.
		MAPPING.put("data15", 4);
		MAPPING.put("phonetic_name", 0);
		MAPPING.put("phonetic_name_style", 0);
		MAPPING.put("lookup", 0);
		MAPPING.put("sort_key_alt", 0);
		MAPPING.put("sort_key", 0);
		MAPPING.put("display_name_alt", 0);
		MAPPING.put("display_name_source", 0);
		
		//build to restore the single contact data. 
		//Any single data exist (insert or update).for this it doesn't need delete when restore.
		SINGLEITEMS.add("vnd.android.cursor.item/nickname");
		SINGLEITEMS.add("vnd.android.cursor.item/note");
		SINGLEITEMS.add("vnd.android.cursor.item/organization");
		SINGLEITEMS.add("vnd.android.cursor.item/name");
		SINGLEITEMS.add("vnd.android.cursor.item/photo");
		// Failures opening the debug log are swallowed and leave writer null.
		if(debugMe){
	        try {
	            File logfile = new File(Environment.getExternalStorageDirectory(), "log");
	         	writer = new BufferedWriter(new FileWriter(logfile));	
	         } catch (Exception e) {
	         }
		}
	}  

	@Override
	public Uri getContentURI() {
		// Raw contacts pass reads and writes RawContacts; data pass uses the Data table.
		return handleRawContacts ? ContactsContract.RawContacts.CONTENT_URI : ContactsContract.Data.CONTENT_URI;
	}
	
	public String getSelection() {
		// Raw pass skips rows flagged deleted; the data pass uses an empty selection.
		return handleRawContacts ? "deleted=0 " : new String("");
	}

	private String getCDataFilename() {
		return "contr.data";
	}

	private String getRawContactsFilename() {
		return "rawct.data";
	}
	
	@Override
	public String[] getDataFilesName(){
		// Order is raw contacts file, then data file.
		String[] strFiles = {getRawContactsFilename(), getCDataFilename()};
		return strFiles;
	}
	
	@Override
	public String getDataFilename() {
		return handleRawContacts ? getRawContactsFilename() : getCDataFilename();
	}
	
	@Override
	public int getBackupItem() {
		return 3;
	}

	/**
	 * Empty override, so calling this hook on a ContactsData removes nothing; wipeData reaches the
	 * base implementation through super instead.
	 */
	@Override
	protected void clearExistingData(ContextWrapper cw){
		
	}
	
	@Override
	public boolean backup(ContextWrapper cw) {
		// Raw pass runs first with the deleted=0 filter; the data pass runs only if it succeeded.
		// If it failed, the flag is left true.
		handleRawContacts = true;
		String selection = getSelection();
		boolean ret = super.backup(cw, selection);
		if (ret)
		{
			handleRawContacts = false;
			ret = super.backup(cw);
		}
		return ret;
	}
	
	/**
	 * Queries non-deleted raw contacts sorted by display name, so same-named ones are adjacent.
	 * Every later row whose name equals the first of its run (ignoring case) is deleted, and its
	 * data rows are pointed at that first row. Example: rows Ann(5), ann(9), Bob(3) delete raw
	 * contact 9, map 9 to 5, and move data rows with raw_contact_id 9 to 5.
	 */
	private void mergeContacts(ContextWrapper cw) {
		String lastName = null, builtName = null;
		Cursor cur;
		Long lastId = (long) 0;
		Hashtable<Long, Long> idMapping = new Hashtable<Long, Long>();
		
		 cur = cw.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] { ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, ContactsContract.Data._ID },
				"deleted=0",
				null, 
				ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY);
		 
		 int total = cur.getCount();
		 int mergeCnt = 0;

		 while (cur.moveToNext()) {
			 builtName = cur.getString(0);
			 // Rows with a null name neither join a run nor end the current one, because lastName
			 // stays unchanged.
			 if (builtName != null) {
				 if (lastName != null && builtName.equalsIgnoreCase(lastName)) {
					 Long id = cur.getLong(1);
					 ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
							 .withSelection(ContactsContract.RawContacts._ID + "=?", new String[] { Long.toString(id) })
							 .build());
					 mergeCnt++;
					 // Every duplicate maps to the id of the first row of its run, not to the row
					 // just before it.
					 idMapping.put(id, lastId);
				 } else {
					 lastName = builtName;
					 lastId = cur.getLong(1);
				 }
			 }
		}
		
		cur.close();
		
        /*
         *  rename references to deleted contacts
         */
        for (Long k: idMapping.keySet()) {
            Long v = idMapping.get(k);
        	if (!k.equals(v)) {
        		ContentValues cv = new ContentValues();
        		cv.put(ContactsContract.Data.RAW_CONTACT_ID, v);

                // Inserted at the front of ops so every re-pointing update runs before the deletes
                // queued above. The data rows move to the kept raw contact before the duplicate is
                // removed.
                ops.add(0, ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                		.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[] { k.toString() })
                		.withValues(cv).build());
        	}
        }
        
		try
		{
			// A failure is only logged; restore continues with whatever was applied.
			cw.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		}
		catch(Exception ex)
		{
			Log.e("mergeContacts", "" + ex.getMessage());
		}
		// Cleared on success and on failure, so later passes start with an empty queue.
		ops.clear();

		AppSettings.addLogs(851988, new String[] { Integer.toString(total), Integer.toString(total - mergeCnt) });
	}

	/**
	 * Turns off automatic contact sync for every account and saves each account's previous setting
	 * by index. It then either wipes all contacts (mode 1) or merges same-named ones, and runs the
	 * raw pass and then the data pass. Each account's setting is restored on normal exit and
	 * before rethrowing an exception.
	 */
	@Override
	public boolean restore(ContextWrapper cw) throws Exception {		
		boolean ret = false;
		boolean[] accSyncStatus = null;
		Account[] accounts = null;
		
		try {
			accounts = AccountManager.get(cw.getBaseContext()).getAccounts();
			accSyncStatus = new boolean[accounts.length];
			int i = 0;
			for ( Account a : accounts ) {
				// Saved in the same order as accounts so that the loop below and the catch block
				// can put each value back.
				accSyncStatus[i] = ContentResolver.getSyncAutomatically(a, ContactsContract.AUTHORITY);
                ContentResolver.setSyncAutomatically(a, ContactsContract.AUTHORITY,false);
                i++;
			}
			
			if (AppSettings.RestoreContactMode == 1)
			{
				if (!delete(cw))return false;
			} else mergeContacts(cw);
			
			// delete leaves its two delete operations in ops. Replacing the list here keeps them
			// from being applied again by the first flush of the data pass.
			ops = new ArrayList<ContentProviderOperation>();
			// Stale id mappings from an earlier run must not redirect rows of this one.
			contactsMapping.clear();
			
			handleRawContacts = true;
			ret = super.restore(cw); 
			if (ret) { 
				handleRawContacts = false;
				// Data pass runs only after the raw pass has filled contactsMapping, since data
				// rows need the new raw contact URIs.
				ret = super.streamRestore(cw); 
			}
            if(debugMe)writer.close();
			i = 0;
			for ( Account a : accounts ) {
		        ContentResolver.setSyncAutomatically(a, ContactsContract.AUTHORITY,accSyncStatus[i]);
		        i++;
			}
		} catch(Exception ex) {
			// accounts and accSyncStatus are both non-null once the first loop has started, and
			// only then are settings put back.
			if (accSyncStatus != null && accounts != null) {
				int i = 0;
		        for (Account a : accounts)
		        	ContentResolver.setSyncAutomatically(a, ContactsContract.AUTHORITY, accSyncStatus[i++]);
			}
			throw ex;
		}
		return ret; 
	}
	
	@Override
	protected void restoreData(ContextWrapper cw, Vector<ContentValues> v) throws Exception {
        // Backups with ACLVersion below 1 drop the data15 column type before the rows are handled.
        if (ACLVersion < 1)
        	MAPPING.remove("data15");
		try {			
			//Delete mode 
			if (AppSettings.RestoreContactMode == 1)
				restoreDataDMode(cw, v);
			//No-delete mode 
			else restoreDataUMode(cw, v);
		} catch(Exception ex) {
			Log.e("restoreData", "" + ex.getMessage());
			throw ex; 
		}
	}
	
	@Override
	protected void postRestore(ContextWrapper cw) throws Exception {
		// Applies whatever is still queued, such as the fewer-than-50 data rows left by the
		// per-record restoreData after its last flush.
		cw.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}
	
	/**
	 * Per-record variant used for both passes. Whatever RestoreContactMode is, it always updates
	 * or inserts: raw rows go to the single-value updateRawContactForUMode, and data rows are
	 * queued through updateContactDataForUMode. The device's group ids are queried again for every
	 * record.
	 */
	@Override
	protected void restoreData(ContextWrapper cw, ContentValues values) throws Exception {

		if ( ACLVersion < 1 ) 
			MAPPING.remove("data15");
		try {		
			ArrayList<Long> arrGroupsId = getContactsGroupData(cw);
			
			if (handleRawContacts) {
				// Each raw record must carry a deleted value; "1" means it was deleted at backup
				// time and is skipped.
				if (((String)values.get("deleted")).equalsIgnoreCase("1"))
					return;
				
				String displayName = ((String)values.get("display_name"));
				// Raw contacts without a display name are not restored, because matching against
				// existing contacts is done by name.
				if (displayName == null || displayName.length() == 0)
					return;

				updateRawContactForUMode(cw, values);
			}
			else{
				String cid = ((String)values.get("raw_contact_id"));
				if (cid != null) {
					Uri mappedUri = contactsMapping.get(cid);
					if (mappedUri != null) {
						String mimeType = (String)values.get("mimetype");
						// A group membership row is kept only if data1 parses as the id of a group
						// that exists on this device. Rows with unparsable ids are dropped too.
						if (mimeType.equalsIgnoreCase("vnd.android.cursor.item/group_membership")){
							try{
							 //group item
							 String strGroupId = (String)values.get("data1");
							 long groupid =  Long.parseLong(strGroupId);
							 if (arrGroupsId.indexOf(groupid) < 0){
								return; 
							 }
							}catch(Exception e){ return; }

						}
						
						// The new local raw contact id, taken from the end of the mapped URI.
						long id = ContentUris.parseId(mappedUri);
						ContentValues newValues = new ContentValues();

						// Index 2 is data1 and index 16 is data15; the checks below rely on these
						// positions.
						String[] keys = {"mimetype", "is_primary", "data1", "data2", "data3", "data4","data5",
											"data6","data7","data8","data9","data10","data11","data12",
											"data13","data14","data15"};
						
						for (int j = 0; j < keys.length; j++) {
							if (values.get(keys[j]) != null) {
								//empty custom field value is stored as a blank
								if(mimeType.equalsIgnoreCase(MIME_TYPE_CUSTOM) && (j == 2) && ((String)values.get(keys[j])).length()==0)
									values.put(keys[j], " ");
								// Photo bytes in data15 are copied as a byte array when ACLVersion
								// is above 0. Every other value is stored as its text form.
								if (j == 16 && 
									mimeType.equalsIgnoreCase("vnd.android.cursor.item/photo") &&
									values.get(keys[j]) != null &&
									ACLVersion > 0) {
									newValues.put(keys[j], (byte[])values.get(keys[j]));
								} else newValues.put(keys[j], values.get(keys[j]).toString());
							}
						}
						
						// Set after the copy loop, so the row points at the raw contact on this
						// device.
						newValues.put(ContactsContract.Data.RAW_CONTACT_ID, id);

						String type = ((String)values.get("mimetype"));
						String key = ((String)values.get("display_name"));
						// Only rows carrying both a mime type and a display_name are queued here.
						if (type != null & key != null) {
	                        updateContactDataForUMode(cw, id, key, type, newValues);
	                        recordCount++;
	                        // Example: the 50th and 100th queued rows each trigger applyBatch, and
	                        // a fresh list replaces the applied one.
	                        if (recordCount % BATCH_RECORDS_NUMS == 0 ){
		                        cw.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		                        ops = new ArrayList<ContentProviderOperation>();
	                        }
	                        
						}
						
						if (AppSettings.DEBUG_DATASERIALIZER)
							Log.d("ContactsData", "Inserted data " + newValues.toString() + " @" + getContentURI());
					} else {
						Log.e("ContactsData", "Ignored data " + values.toString());
					}
				}
			}
		} catch(Exception ex) {
			Log.e("restoreData", ex.toString());
			throw ex; 
		}
	}
	
	//Delete mode just insert.
	protected void restoreDataDMode(ContextWrapper cw, Vector<ContentValues> v) throws Exception {
		ArrayList<Long> arrGroupsId = new ArrayList<Long>();
		try {
			//Contact data
			if (!handleRawContacts){
				// The data pass starts with an empty queue and loads the device's group ids once
				// for the whole vector.
				ops =  new ArrayList<ContentProviderOperation>();
				//get contact group data
			    arrGroupsId = getContactsGroupData(cw);
			}    
			for (int i = 0; i < v.size(); i++) {
				ContentValues values = v.elementAt(i);
				//Contact raw data
				if (handleRawContacts) {
					String deleted = (String)values.get("deleted");
					if (deleted.equalsIgnoreCase("1"))
						continue;
					// The backed-up _id is kept as the map key before it is stripped, since the
					// provider assigns a new one.
					String id = ((String)values.get("_id"));
					// Row ids, sync columns, the contact link and other provider-managed columns
					// are removed so the insert is accepted as a new raw contact.
					values.remove(ContactsContract.Data._ID);
					values.remove("sourceid");
					values.remove("sync1");
					values.remove("sync2");
					values.remove("sync3");
					values.remove("sync4");
					values.remove(ContactsContract.Data.CONTACT_ID);
					values.remove("display_name_reverse");					
					values.remove("account_type_and_data_set");
					values.remove(ContactsContract.Data.RAW_CONTACT_IS_USER_PROFILE);
					Uri uri = cw.getContentResolver().insert(getContentURI(), values);
					
					if (AppSettings.DEBUG_DATASERIALIZER)
						Log.d("ContactsData", "Inserted data " + values.toString() + " @" + getContentURI());
					contactsMapping.put(id, uri);
					if (AppSettings.DEBUG_DATASERIALIZER)
						Log.d("ContactsData", "Building contacts map: " + id + "=" + uri);

				} 
				//Contact data
				else {
					String cid = ((String)values.get("raw_contact_id"));
					if (cid != null) {
						Uri mappedUri = contactsMapping.get(cid);
						if (mappedUri != null) {
							String mimeType = (String)values.get("mimetype");
							// Same group filter as the other paths: membership in an unknown or
							// unparsable group skips the row.
							if (mimeType.equalsIgnoreCase("vnd.android.cursor.item/group_membership")){
								 try{
								     //group item
									 String strGroupId = (String)values.get("data1");
									 long groupid =  Long.parseLong(strGroupId);
									 if (arrGroupsId.indexOf(groupid) < 0){
										continue; 
									 }
								 }catch(Exception e){continue;}
							}
							long id = ContentUris.parseId(mappedUri);
							ContentValues newValues = new ContentValues();
							newValues.put(ContactsContract.Data.RAW_CONTACT_ID, id);
							String[] keys = {"mimetype", "is_primary", "data1", "data2", "data3", "data4","data5",
												"data6","data7","data8","data9","data10","data11","data12",
												"data13","data14","data15"};
							
							for (int j = 0; j < keys.length; j++){
								if (values.get(keys[j]) != null) {
									//empty custom field value is stored as a blank
									if(mimeType.equalsIgnoreCase(MIME_TYPE_CUSTOM) && (j == 2) && ((String)values.get(keys[j])).length()==0)
										values.put(keys[j], " ");
									//photo binary data
									if ( j == 16 && 
										 mimeType.equalsIgnoreCase("vnd.android.cursor.item/photo") &&
										 ACLVersion > 0 )
										newValues.put(keys[j], (byte[])values.get(keys[j]));
									else
										newValues.put(keys[j], values.get(keys[j]).toString());
								}
							}	
							ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValues(newValues)
									.build());
							
							if (AppSettings.DEBUG_DATASERIALIZER)
								Log.d("ContactsData", "Inserted data " + newValues.toString() + " @" + getContentURI());
						}
					}
				}
			}
			// All data-row inserts of this vector go to the provider in one batch; the raw pass
			// has nothing queued.
			if (!handleRawContacts) cw.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch(Exception ex) {
			Log.e("Restore data error:", "" + ex.toString());
			throw ex;
		}
	}

	//No delete mode update or insert
	@SuppressWarnings("unchecked")
	protected void restoreDataUMode(ContextWrapper cw, Vector v) throws Exception {
		try {
			ArrayList<Long> arrGroupsId = new ArrayList<Long>();

			//Sort the data according to the display name
			if (handleRawContacts) {
				Collections.sort(v, new Comparator<ContentValues>() {
					@Override
					public int compare(ContentValues a, ContentValues b) {
						int rtn = 0;
						// If either name is missing, the names count as equal and the _id text
						// decides the order.
						if(a.get("display_name") != null && b.get("display_name") != null)
							rtn = ((String)a.get("display_name")).compareToIgnoreCase((String)b.get("display_name"));
						if(rtn == 0)
							if(a.get("_id")!= null && b.get("_id") != null)
								rtn = ((String)a.get("_id")).compareTo((String)b.get("_id"));
						return rtn;
					}
				});
			} else {
				Collections.sort(v, new Comparator<ContentValues>() {
					@Override
					public int compare(ContentValues a, ContentValues b) {
						int rtn = 0;
						// Ordering applies only when both rows carry a raw_contact_id; otherwise
						// the pair counts as equal.
						if(a.get("raw_contact_id") != null && b.get("raw_contact_id") != null)
							rtn = ((String)a.get("_id")).compareTo((String)b.get("_id"));
						return rtn;
					}
				});
				ops =  new ArrayList<ContentProviderOperation>();
			    arrGroupsId = getContactsGroupData(cw);

			}

			// Batch counting starts at zero for each vector, so flushes occur after every 50 rows
			// queued in this call.
			recordCount = 0;
		    int iRawErrorNums = 0; 
		    int iDataErrorNums  = 0;
			Vector<ContentValues> vCurName = new Vector<ContentValues>();
			String preDisplayName = new String("");
			for (int i = 0; i < v.size(); i++) {
				ContentValues values = (ContentValues)v.elementAt(i);
				if (handleRawContacts) {
					if(((String)values.get("deleted")).equalsIgnoreCase("1"))
						continue;
					String displayName = ((String)values.get("display_name"));
					if (displayName  == null || displayName.length() == 0)
						continue;
					// Example: sorted names Ann, ann, Bob. Ann at i=0 starts the group and ann
					// joins it. Bob differs, so [Ann, ann] is sent on and Bob starts a new group,
					// which is sent after the loop. If the first row is skipped, the first name
					// change sends an empty group, which adds zero errors.
					if(i == 0 || preDisplayName.equalsIgnoreCase(displayName)){
						vCurName.add(values);
					}else{
				    	 int iErrorNums = updateRawContactForUMode(cw, vCurName);
		 				 vCurName.clear();
						 iRawErrorNums += iErrorNums;
			 		     vCurName.add(values);
					}
					
					 // Only records that reach grouping update the previous name; skipped ones
					 // leave it unchanged.
					 preDisplayName = displayName;
				} else {
					String cid = ((String)values.get("raw_contact_id"));
					if (cid != null) {
						Uri mappedUri = contactsMapping.get(cid);
						if (mappedUri != null) {
							String mimeType = (String)values.get("mimetype");
							if (mimeType.equalsIgnoreCase("vnd.android.cursor.item/group_membership")){
								 try{
								     //group item
									 String strGroupId = (String)values.get("data1");
									 long groupid =  Long.parseLong(strGroupId);
									 if (arrGroupsId.indexOf(groupid) < 0){
										continue; 
									 }
								 }catch(Exception e){continue;}
							}
							long id = ContentUris.parseId(mappedUri);
							ContentValues newValues = new ContentValues();
							String[] keys = {"mimetype", "is_primary", "data1", "data2", "data3", "data4","data5",
												"data6","data7","data8","data9","data10","data11","data12",
												"data13","data14","data15"};
							for (int j = 0; j < keys.length; j++){
								if (values.get(keys[j]) != null) {
									//empty custom field value is stored as a blank
									if(mimeType.equalsIgnoreCase(MIME_TYPE_CUSTOM) && (j == 2) && ((String)values.get(keys[j])).length()==0)
										values.put(keys[j], " ");
									//photo binary data
									if ( j == 16 && 
										 mimeType.equalsIgnoreCase("vnd.android.cursor.item/photo") &&
										 values.get(keys[j]) != null &&
										 ACLVersion > 0 )
									 newValues.put(keys[j], (byte[])values.get(keys[j]));									
									else
										newValues.put(keys[j], values.get(keys[j]).toString());
								}
							}
							newValues.put(ContactsContract.Data.RAW_CONTACT_ID, id);

							String type = ((String)values.get("mimetype"));
							String key = ((String)values.get("display_name"));
							// A row missing its mime type or display_name counts as a data error
							// and is not queued.
							if (type != null & key != null) {
		                        updateContactDataForUMode(cw, id, key, type, newValues);
		                        recordCount++;
		                        if (recordCount % BATCH_RECORDS_NUMS == 0 ){
			                        cw.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			                        ops = new ArrayList<ContentProviderOperation>();
		                        }
							}else iDataErrorNums++;

							if (AppSettings.DEBUG_DATASERIALIZER)	
								Log.d("ContactsData", "Inserted data " + newValues.toString() + " @" + getContentURI());


						 } else {
							Log.e("ContactsData", "Ignored data " + values.toString());
						 }
					  }
			    }
			}
            
			// The final group is flushed after the loop.
			if (handleRawContacts) iRawErrorNums += updateRawContactForUMode(cw, vCurName);
			// Applies the remainder queued since the last 50-row flush.
			if (!handleRawContacts) cw.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			if (iDataErrorNums > 0 ){
			   	// Counts are reported against the full vector size, including rows skipped as
			   	// deleted or unmapped.
			   	String errorMsg = new String(iDataErrorNums + " out of " + v.size()+" Contact data failed to restore for name or type data is null" );
		    	Log.e("ContactsData", errorMsg );
				AppSettings.addErrLogs(917522,errorMsg);
			}
			if (iRawErrorNums > 0 ){
			   	String errorMsg = new String(iRawErrorNums+ " out of " + v.size()+" Raw Contact data failed to restore." );
			   	Log.e("ContactsData", errorMsg );
				AppSettings.addErrLogs(917522,errorMsg);
			}
		} catch(Exception ex) {
			Log.e("ContactsData", "Failed to restore data to uri", ex);
			throw ex;
		}
	}
		
	@Override
	public byte[] prepareBackup(ContextWrapper cw) {
		byte[] compressedBuf = null;
		  try {
			byte[] buf = new byte[32*1024];	
	        //md5 digest of the content, used to sign the backup
			MD5Utils md5UtilOut = new MD5Utils();
			MessageDigest md5 = md5UtilOut.getMD5();
			
			byte[] bufSize =  new byte[4];
			ByteBuffer bbSize = ByteBuffer.wrap(bufSize, 0, 4);
			int size = 0;
			int iRead = 0;
			String[] arrFileNames = new String[2];
			arrFileNames[0] = getCDataFilename();
			arrFileNames[1] = getRawContactsFilename();
			
			//set compressed 
			Deflater deflater = new Deflater();	
			ByteArrayOutputStream byteos = new ByteArrayOutputStream();
			DeflaterOutputStream defos = new DeflaterOutputStream(byteos, deflater);
			
			// The digest stream sits in front of the deflater, so the MD5 covers the uncompressed
			// bytes.
			DigestOutputStream digos = new DigestOutputStream( defos, md5);
			for (int i = 0; i < arrFileNames.length; i++) {
				//get contact data	
				InputStream sizeIs = cw.openFileInput(arrFileNames[i]);
			    // The bytes available on a freshly opened file input stream are taken as the
			    // file's length.
			    size = sizeIs.available();
			    sizeIs.close();
				// ByteBuffer writes big-endian, matching the getInt read in prepareRestore.
				bbSize.putInt(size);
				//write file size
				digos.write(bufSize, 0, bufSize.length);
				((Buffer) bbSize).clear();
				
				InputStream is = cw.openFileInput(arrFileNames[i]);	
					//Start to compress content 
				while ((iRead = is.read(buf)) != -1) {
					digos.write(buf, 0 , iRead);		
				}					
				is.close();
			}
			// Closing finishes the deflater, so byteos holds the complete compressed stream before
			// it is copied.
			digos.close();
			//keep the digest as signature
			Signature = md5.digest();

			compressedBuf = byteos.toByteArray();

		} catch (Exception ex) {
			Log.e("ContactsData", "Failed to prepare backup", ex);
			
		}
		return compressedBuf;
	}
	
	@Override
	public void prepareRestore(ContextWrapper cw, byte[] data) throws Exception{
		//put file in the files directory
		FileOutputStream os1 = cw.openFileOutput(getCDataFilename(),
				2);	
		FileOutputStream os2 = cw.openFileOutput(getRawContactsFilename(),
				2);	
		byte[] buf = new byte[32*1024];	
		//Start to extract compressed data file
		try {		
			ByteArrayInputStream byteis = new ByteArrayInputStream(data);

			InputStream is;
			
			if (CompType == AppSettings.COMP_TYPE_ZLIB) {
				Inflater ifl = new Inflater();
				is = new InflaterInputStream(byteis, ifl);
			} else is = byteis;
					
			long iRead = 0;
			int iCurRead = 0;
			int iTimes = 0;
			int iSizeLen = 4;
			int iGetSizeLen = 0;
			int iPos = 0;
			//Default file size will be 0.
			long fileSize = 0;
			boolean bNeedGetSize = false;
			boolean bNextFile = false;
			while ((iCurRead = is.read(buf)) != -1) {
				iTimes++;	
				iRead += iCurRead;
				iPos = 0;
				if (iTimes == 1) {
					// The first read must supply at least the 4 size bytes; they are read
					// big-endian from the start of buf.
					fileSize = ByteBuffer.wrap(buf).getInt();
					//first read
					iPos = iSizeLen;
				}
				if(!bNextFile){
					// iRead - iSizeLen is the number of first-file bytes seen so far; while it
					// stays at or below fileSize, the whole chunk after iPos belongs to the first
					// file.
					if(fileSize > (iRead - iSizeLen)){
						os1.write(buf, iPos, iCurRead-iPos);
					}else{
						// Example: sizes 10 and 6 give a 24-byte stream read in one chunk.
						// iNextFBufSize = 24-4-10 = 10 and iLastBufSize = 14, so buf[4..14) goes
						// to os1. Since 10 > 4, the 6 bytes from offset 18 go to os2.
						int iNextFBufSize = (int) (iRead - iSizeLen - fileSize);
						int iLastBufSize = iCurRead - iNextFBufSize;
						os1.write(buf, iPos, iLastBufSize - iPos);
						os1.close();
						//switch to the second file
						bNextFile = true;
						//the second file size  number in 4 bytes appear together with the last buffer of the 1st file
						if(iNextFBufSize > iSizeLen){
							os2.write(buf, iLastBufSize + iSizeLen, iNextFBufSize - iSizeLen);
							iGetSizeLen = iSizeLen;
							bNeedGetSize = false;
						}else{
							//get size number in 4 bytes parts at least one number
							iGetSizeLen = iNextFBufSize;
							// Fewer than 4 bytes of the second size arrived in this chunk.
							// iGetSizeLen records how many were seen (for example 2), so the next
							// chunk skips the remaining 4-2 = 2.
							bNeedGetSize = true;
						}
					}
				}else{
					if(bNeedGetSize){
						// Skips the rest of the split size field, then writes the rest of the
						// chunk to the raw contacts file.
						os2.write(buf, iSizeLen - iGetSizeLen, iCurRead - (iSizeLen - iGetSizeLen));
						iGetSizeLen = iSizeLen;
						bNeedGetSize = false;
					}else{
						os2.write(buf, 0, iCurRead);
					}
				}
			}
			if (os2 != null) os2.close();
			if (os1 != null)os1.close();
			//Decompress done.
		} catch (Exception ex) {
			Log.e("ContactsData", "Failed to prepare restore", ex);
			// Both streams are closed before the exception is rethrown to the caller.
			if (os2 != null) os2.close();
			if (os1 != null)os1.close();
			throw ex;
		} 
	}
	
	/*
	 *  Update raw contact for no-deleting mode (single contact)
	  */
	@SuppressWarnings("unchecked")   
	public int updateRawContactForUMode(ContextWrapper cw, ContentValues v) throws Exception {
		int iReturn = 0;
		String key = null;
		accountList = AccountManager.get(cw.getApplicationContext()).getAccounts();
	   try{
		  Uri uri = ContactsContract.RawContacts.CONTENT_URI;
		  if(v != null)key = (String)v.get("display_name");
	 	  if(key == null)return 1;
		  String selection = "LOWER(display_name)=LOWER(?) AND deleted=?";
		  Cursor cur = cw.getContentResolver().query( uri, new String[]{"_id"}, selection, new String[]{key, "0"},"_id");
          if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
	        String rawid = cur.getString(0);
	        Uri uriCur = ContentUris.withAppendedId(uri, Long.parseLong(rawid));
	        if(debugMe){
	        	writer.append(key+" update\n");
	        	writer.flush();
	        }
	        Uri newUri = modifyRawContact(cw, v, uriCur);
	        if (newUri == null) {
	        	iReturn = 1;
	        }
		      } else {
	        if (debugMe) {
					writer.append(key + " inserted\n");
					writer.flush();
				}
	        Uri newUri = modifyRawContact(cw, v, null);
	        if (newUri == null) {
	        	iReturn = 1;
	        }
		  }
		cur.close();
	  }catch(Exception ex){
		  Log.e("Update Raw data", ex.toString());
		  throw ex;
	  }
	  return iReturn;
	}
	
	/*
	 * Update raw contacts for no-deleting mode
	 * []parameters v items those have same display name
	  */
	@SuppressWarnings("unchecked") 
	public int updateRawContactForUMode(ContextWrapper cw, Vector<ContentValues> v) throws Exception {
      int iErrorNums = 0;
      String key = null;
	  accountList = AccountManager.get(cw.getApplicationContext()).getAccounts();
	  try{
		  Uri uri = ContactsContract.RawContacts.CONTENT_URI;
		  if (v.size() > 0) {
			  key = (String) v.get(0).get("display_name");
		  }
		  // A missing name on the first record counts the whole group as failed.
		  if(key == null){
			  iErrorNums =  v.size();
			  return iErrorNums;
		  }
			String selection = "display_name=? AND deleted=?";
			Cursor cur = cw.getContentResolver().query(uri, new String[]{"_id"}, selection, new String[]{key, "0"}, "_id");
        if (cur != null && cur.getCount() > 0) {
        	Vector<ContentValues> vRemoved = new Vector<ContentValues>();
        	  //get the contact raw data
	          cur.moveToFirst();
	          String rawid = cur.getString(0);
	          Uri uriCur = ContentUris.withAppendedId(uri, Long.parseLong(rawid));
	
	       for (ContentValues values : v) {
			   //update the contact raw data
	          Uri newUri = modifyRawContact(cw, values, uriCur);
	          if (newUri == null) {
	        	  iErrorNums++;
	        	  continue;
	          }
	          vRemoved.add(values);
	       }
	       //remove the contact those have same name from Vector.
	       v.removeAll(vRemoved);
        }
        cur.close();
        //insert the contact
        Uri uriRowContact = null;
        // Example: group [A(id 7), A(id 9)] with no existing A. Record 7 is inserted as raw
        // contact X, then record 9 is updated onto X, so contactsMapping sends both old ids' data
        // to X. If the insert fails, the next record is tried as an insert.
        for (ContentValues values : v) {
        	if (uriRowContact == null) {
		        Uri newUri = modifyRawContact(cw, values, null);
		        if (newUri == null) {
		        	iErrorNums++;
		        }
		        uriRowContact = newUri;
        	} else if (modifyRawContact(cw, values, uriRowContact) == null) {
			    	iErrorNums++;
			   }
        }
       }catch(Exception ex){
		  Log.e("Update Raw data", ex.toString());
		  throw ex;
     }
	 return iErrorNums;
	}
	
	/**
	 * Strips provider-managed columns from values (the caller's object is changed). It keeps
	 * account_name and account_type only when both match a device account, and drops starred
	 * unless it is set. It then updates the given uri, or inserts when uri is null. On success the
	 * old _id is mapped to the resulting URI. Returns null on failure or when values has no _id.
	 */
	private Uri modifyRawContact(ContextWrapper cw, ContentValues values, Uri uri){
		Uri newUri = null;
		String id = ((String)values.get("_id"));
			if (id != null) {
				values.remove(ContactsContract.Data._ID);
				values.remove("sourceid");
				values.remove(ContactsContract.Data.CONTACT_ID);
				values.remove("version");
				values.remove("sync1");
				values.remove("sync2");
				values.remove("sync3");
				values.remove("sync4");
				values.remove("display_name_reverse");
				values.remove("account_type_and_data_set");
				values.remove(ContactsContract.Data.RAW_CONTACT_IS_USER_PROFILE);
				values.remove("last_time_modified");
				values.remove("creation_time");
				values.remove("private_contact");
				values.remove("name_verified");
				boolean isAccountExist = false;
				// accountList must already be filled; both updateRawContactForUMode variants
				// refresh it before calling here.
				for(int j = 0; j < accountList.length; j++) {
					if (accountList[j].name.equals(values.get("account_name")) && accountList[j].type.equals(values.get("account_type"))) {
				        isAccountExist = true;
				        break;
					}
				}
				if (!isAccountExist) {
					values.remove("account_name");
					values.remove("account_type");
				}
				Integer nStatted = values.getAsInteger(ContactsContract.Data.STARRED);
				if (nStatted == null || nStatted == 0)			// don't restore starred unless it is set
					values.remove(ContactsContract.Data.STARRED);
				newUri = uri;
				if(newUri != null){					
					int updateId = cw.getContentResolver().update(newUri, values, null, null);
					if (updateId == 0) {
						Log.e("ContactsData", "(modifyRawContact) failed to update " + values.toString());
						// The _id is put back so that a later insert attempt on the same values,
						// as in the group variant's insert loop, still has a key for
						// contactsMapping.
						values.put(ContactsContract.Data._ID, id);
						newUri = null;
					} else contactsMapping.put(id, uri);
				} else {
					newUri = cw.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
					if (newUri != null) {
						contactsMapping.put(id, newUri);
						if (AppSettings.DEBUG_DATASERIALIZER)
							Log.d("ContactsData", "Building contacts map: " + id + "=" + newUri);
					} else Log.e("ContactsData", "(modifyRawContact) failed to insert " + values.toString());
				}
			} else {
				if(debugMe){
					try {
						writer.append(values.toString() + " no ID \n");
						writer.flush();
					}catch(Exception e){
					}
				}
			}
			return newUri;
	}
	
    /**
     * Only queues operations; the caller applies ops. Multi-valued types are inserted only if no
     * row of this raw contact already holds every one of these column values, so restoring twice
     * does not duplicate entries. Single-valued types update the first existing row of that mime
     * type by _id, or insert if there is none. Returns false if the query or queueing throws.
     */
    public boolean updateContactDataForUMode(ContextWrapper cw, long rawid, String key, String type, ContentValues newValues) {
	    boolean retValue = true;
	    Cursor cur = null;
	    
        try {
	    	Uri uri = ContactsContract.Data.CONTENT_URI;
			
			String selection = android.provider.ContactsContract.Data.RAW_CONTACT_ID + "=?";
            ArrayList<String> arg = new ArrayList<String>();
            arg.add(Long.toString(rawid));
            
        	if (!isSingleItem(type))
        	{
        		for (Map.Entry<String, Object> x : newValues.valueSet()) {
        			String curKey = x.getKey();
        			// Every column, including the raw contact id itself, is compared as its text
        			// form.
        			String curValue = x.getValue().toString();
        			selection = selection + " AND " + curKey + "=?";
        			arg.add(curValue);
        		}

        		cur = cw.getContentResolver().query(uri, 
					null,
					selection, 
					arg.toArray(new String[0]),
					null);


        		// An identical row already present is left alone and logged as ignored.
        		if (cur == null || cur.getCount() == 0) {
        			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					    	.withValues(newValues)
					    	.build());
        		}else{
        			Log.e("ContactsData", "Ignored data " + newValues.toString());
        		}
        	}
        	else
			{
        		selection = selection + " AND " + android.provider.ContactsContract.Data.MIMETYPE + "=?";
        		arg.add(type);
        		cur = cw.getContentResolver().query(uri, 
					null,
					selection, 
					arg.toArray(new String[0]),
					null);

        		if (cur != null && cur.getCount() > 0) {
				   cur.moveToFirst();
				   int idIndex = cur.getColumnIndex(android.provider.ContactsContract.Data._ID);
				   String dataid = cur.getString(idIndex);

				   ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
					   .withSelection(android.provider.ContactsContract.Data._ID + "=?", new String[]{dataid})
					   .withValues(newValues)
					   .build());
			    } else {
				   ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					   .withValues(newValues)
					   .build());
			    }
			}
        } catch (Exception ex) {
		    Log.e("Update ContactsData", "Failed to restore data to uri", ex);
		    retValue = false;
        } 
        if (cur != null) cur.close();
		return retValue;
    }
    
    /**
     * Case-insensitive check against SINGLEITEMS; a null type yields false.
     */
    private boolean isSingleItem(String type){
    	boolean bSingle = false;
    	for(int i = 0; i < SINGLEITEMS.size(); i++){
    		if (SINGLEITEMS.get(i).equalsIgnoreCase(type)){
    			bSingle = true;
    			break;
    		}
    	}
    	return bSingle;
    }
    
	/**
	 * Queues deletes of all raw contacts and all data rows and applies them. It returns true or
	 * throws. The operations remain in ops, and restore replaces that list afterwards.
	 */
	public boolean delete(ContextWrapper cw) throws Exception {	
	    ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).build());
	    ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI).build());
	    try {
		    cw.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	    } catch(Exception ex) {
		    Log.e("DataSerializer", "Failed to delete data ", ex);
		    throw ex;
	    }
		return true;
	}
	
	/**
	 * Each table is deleted twice: first normally, then with CALLER_IS_SYNCADAPTER=true, which
	 * makes the provider remove rows outright rather than only mark them deleted.
	 */
	public boolean deletePermanent(ContextWrapper cw) {
		//Delete all data from contacts table
		Uri uri = ContactsContract.Data.CONTENT_URI;
		cw.getContentResolver().delete(uri, null, null);
		Uri permanentDeletionUri = uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,"true").build();
		cw.getContentResolver().delete(permanentDeletionUri, null, null);
        Log.d("ContactsData", "== Deleted all data @" + uri);
		
		//Delete all data from raw_contacts table
		
        uri = ContactsContract.RawContacts.CONTENT_URI;
		cw.getContentResolver().delete(uri, null, null);
		permanentDeletionUri = uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,"true").build();
		cw.getContentResolver().delete(permanentDeletionUri, null, null);
		Log.d("ContactsData", "== Deleted all data @" + uri);
		return true;
	}
	
	/**
	 * Same as deletePermanent but without the normal delete first, so only the sync-adapter delete
	 * is issued for each table.
	 */
	public boolean clearDeletedData(ContextWrapper cw) {
		//Delete all deleted data from contacts table
		Uri uri = ContactsContract.Data.CONTENT_URI;
		Uri permanentDeletionUri = uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,"true").build();
		cw.getContentResolver().delete(permanentDeletionUri, null, null);
        Log.d("ContactsData", "== Deleted all data @" + uri);
		
		//Delete all deleted data from raw_contacts table
		
        uri = ContactsContract.RawContacts.CONTENT_URI;
        permanentDeletionUri = uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,"true").build();
		cw.getContentResolver().delete(permanentDeletionUri, null, null);
		Log.d("ContactsData", "== Deleted all data @" + uri);
		return true;
	}
	
	/**
	 * Dumps the groups table to the log; errors are logged, not thrown.
	 */
	public void getContactsAllGroupData(ContextWrapper cw){
        cw.getContentResolver();
       
        try{
	        //Managed Query Groups
	        Uri uri = ContactsContract.Groups.CONTENT_URI;
	    	Log.d("Contact data", "============Contract group data============");	
	    	getDBData(cw, uri); 
        }catch(Exception e){Log.e("Contact", "Context error:" + e.toString());}

	}
	
	/**
	 * Returns the ids of groups not marked deleted, or an empty list when the query yields no
	 * cursor. Restore uses these ids to drop memberships in groups that do not exist.
	 */
	public ArrayList<Long> getContactsGroupData(ContextWrapper cw) throws Exception{
        cw.getContentResolver();
        ArrayList<Long> groupsId = new ArrayList<Long>();
        try{
	        //Managed Query Groups
	        Uri uri = ContactsContract.Groups.CONTENT_URI;
	        // The RawContacts.DELETED constant is the same deleted column that the groups table
	        // filters on.
	        String selection = ContactsContract.RawContacts.DELETED + "=0 ";
	    	Cursor cur = cw.getContentResolver().query(uri, null, selection, null, null);
	    	if(cur == null)return groupsId;
	    	if (cur.getCount() > 0 ) {
	    		int idIndex = cur.getColumnIndex(ContactsContract.Groups._ID);
	    		while (cur.moveToNext()) {
	    			long groupid = cur.getLong(idIndex);
	    			groupsId.add(groupid);
	    		}
	    	}
	    	cur.close();
        } catch(Exception ex) {
        	Log.e("Contact", "Context error:" + ex.toString());
        	throw ex;
        }
        return groupsId;
	}
	
	/**
	 * Logs every data row, then every non-deleted raw contact.
	 */
	public void getContactsData(ContextWrapper cw){
        cw.getContentResolver();
       
        try{
	        //Managed Query Contact
	        Uri uri = ContactsContract.Data.CONTENT_URI;
	        Log.d("Contact data", "============Contract data============");	
	    	getDBData(cw, uri);  
	    	
	        uri = ContactsContract.RawContacts.CONTENT_URI;
	        String selection = "deleted=0";
	        Log.d("Contact data", "============Contract Raw data============");	
	    	getDBData(cw, selection, uri);   		
        }catch(Exception e){Log.e("Contact data", "Context error:" + e.toString());}
	}
	
	public void getContactsData(ContextWrapper cw, String id){
        cw.getContentResolver();
        
        try{
	        // The id text is placed directly into the selection string.
	        String selection = ContactsContract.Data._ID + "=" + id;
	        //Managed Query Contact
	        Uri uri = ContactsContract.Data.CONTENT_URI;
	        Log.d("Contact data", "contact id:" + id +"============Contract data============");	
	    	getDBData(cw, selection, uri);          		
        }catch(Exception e){Log.e("Contact data", "Context error:" + e.toString());}
	}
	
	
public void getContactsDataWhere(ContextWrapper cw, String selection){
	 cw.getContentResolver();
        
        try{
             //Managed Query Contact
             Uri uri = ContactsContract.Data.CONTENT_URI;
             
        	// Logs data rows matching the caller's selection.
        	getDBData(cw, selection,uri);          		
        }catch(Exception e){Log.e("Contact data", "Context error:" + e.toString());}
	}
	
	/**
	 * Logs both tables with no filter, deleted raw contacts included.
	 */
	public void getAllContactsData(ContextWrapper cw){
        cw.getContentResolver();
       
        try{
	        //Managed Query Contact
	        Uri uri = ContactsContract.Data.CONTENT_URI;
	        Log.d("Image data", "============Contract data============");	
	    	getDBData(cw, uri);  
	    	
	        uri = ContactsContract.RawContacts.CONTENT_URI;
	        Log.d("Image data", "============Contract Raw data============");	
	    	getDBData(cw, uri);       		
        }catch(Exception e){Log.e("Contact", "Context error:" + e.toString());}
	}
	
	/**
	 * Logs each column of each matching row as a string, numbering rows from 1, then closes the
	 * cursor. The local recordCount hides the field of the same name.
	 */
	public void getDBData(ContextWrapper cw, String selection, Uri uri){
		
		String TAG = "display Gallery";
		Cursor c = cw.getContentResolver().query(uri,
				null,
				selection, 
				null,
				null);
		
		String[] columns = c.getColumnNames();
        int recordCount = 0;
		if(columns != null){
			 if(c.getCount() > 0){
		    	while(c.moveToNext()){
		    		recordCount++;
		    	    Log.d("DB data","------------------Record--------------" + recordCount);
			    	for(int i = 0; i < columns.length; i++){
	        			String data = c.getString(i);
	    	            Log.i(TAG, "displayGallery(), columns = "+columns[i]+ " data=" + data);
			    	}
		    	}	
			}
		}
		
		c.close();
        Log.i(TAG, "displayGallery() data end");
	}
	
	/**
	 * Same dump as the selection variant, over the whole table.
	 */
	public void getDBData(ContextWrapper cw, Uri uri){
		
		String TAG = "display Gallery";
		Cursor c = cw.getContentResolver().query(uri,null,null, null,null);
		
		String[] columns = c.getColumnNames();
        int recordCount = 0;
		if(columns != null){
			 if(c.getCount() > 0){
		    	while(c.moveToNext()){
		    		recordCount++;
		    	    Log.d("DB data","------------------Record--------------" + recordCount);
		    	    String data;
			    	for(int i = 0; i < columns.length; i++){
	        			data = c.getString(i);
	    	            Log.i(TAG, "displayGallery(), columns = "+columns[i]+ " data=" + data);
			    	}
		    	}	
			}
		}
		
		c.close();
        Log.i(TAG, "displayGallery() data end");		
	}
	
	//read backup contact file
    public void readContactFile(ContextWrapper cw){
		String localFilePath;
	    
		localFilePath = cw.getFilesDir() + "/" + getCDataFilename();
		// Reads the working data file from the app's files directory.
		readFileData(cw, localFilePath);
    }
	
    public void readRawFile(ContextWrapper cw){
		String localFilePath = cw.getFilesDir() + "/" + getRawContactsFilename();
		readFileData(cw, localFilePath);
    }
	
	public void readContactBackupFile(ContextWrapper cw){
		// Reads the saved copy of the raw contacts file.
		String localFilePath = cw.getFilesDir() + "/rawct_backup.data";
		readFileData(cw, localFilePath);
	}
	
	public void readRawBackupFile(ContextWrapper cw){
		// Reads the saved copy of the data file.
		String localFilePath = cw.getFilesDir() + "/contr_backup.data";
		readFileData(cw, localFilePath);
	}	
	
	/**
	 * Reads the file to its end in 32 KB chunks without keeping the bytes; any failure, such as a
	 * missing file, is only logged.
	 */
	public void readFileData(ContextWrapper cw, String fileName){
		int iBytesRead ;
		try
		{
		  File file = new File(fileName);
		  FileInputStream fis = new FileInputStream(file);
		  byte[] data;
		  boolean eof = false;	 
		  while (!eof) {
		     data = new byte[32 * 1024];
		     if ((iBytesRead = fis.read(data)) == -1) {
			    break;
		     }
		  }
		  fis.close();
		}catch(Exception e){
			Log.e("read file",e.toString());
		}
	  
	}
	
	//write file
	public void writeBackupFile(ContextWrapper cw){
    	// Copies each working file to its *_backup.data copy.
    	String oriFile = cw.getFilesDir() + "/" + getCDataFilename();
    	String srcFile = cw.getFilesDir() + "/contr_backup.data";
    	writeFile(cw, oriFile, srcFile);	
    	
    	oriFile = cw.getFilesDir() + "/" + getRawContactsFilename();
    	srcFile = cw.getFilesDir() + "/rawct_backup.data";
    	writeFile(cw, oriFile, srcFile);	
	}
	
	public void writeRestorFile(ContextWrapper cw){
    	// Copies each *_backup.data copy back over its working file.
    	String srcFile = cw.getFilesDir() + "/" + getCDataFilename();
    	String oriFile = cw.getFilesDir() + "/contr_backup.data";
    	writeFile(cw, oriFile, srcFile);	
    	
    	srcFile = cw.getFilesDir() + "/" + getRawContactsFilename();
    	oriFile = cw.getFilesDir() + "/rawct_backup.data";
    	writeFile(cw, oriFile, srcFile);	
	}
	
	/**
	 * Copies the file at oriName into srcName in 32 KB chunks, creating or overwriting srcName.
	 * Failures are logged, and on failure the streams already opened are not closed.
	 */
	public void writeFile(ContextWrapper cw, String oriName, String srcName){
		int iBytesRead ;
		try
		{
		  File file = new File(oriName);
		  FileInputStream fis = new FileInputStream(file);
		  File file2 = new File(srcName);
		  FileOutputStream out = new FileOutputStream(file2);
		  byte[] data;
		  boolean eof = false;	 
		  while (!eof) {
		     data = new byte[32 * 1024];
		     if ((iBytesRead = fis.read(data)) == -1) {
			    break;
		     }
		     out.write(data, 0, iBytesRead);
		     out.flush();
		  }
		  fis.close();
		  out.close();	  
		}catch(Exception e){
			Log.e("write file",e.toString());
		}
	}
	
	//Wipe data (contacts and raw contacts)
	@Override
	public void wipeData(ContextWrapper cw, Vector<DSFileInfo> files) {
		// Calls the base clearing twice, flipping handleRawContacts in between so that each call
		// sees a different table. The flag is left opposite to its value on entry, and which table
		// is cleared first depends on that value.
		super.clearExistingData(cw);	// deletes data from Data table
		handleRawContacts = !handleRawContacts;
		super.clearExistingData(cw);	// deletes data from RawContacts table
	}
}
