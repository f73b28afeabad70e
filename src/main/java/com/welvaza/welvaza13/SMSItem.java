package com.welvaza.welvaza13;

import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import java.util.Vector;

public class SMSItem {
	private static Vector<SMSItem> userSMSData = new Vector<SMSItem>();
	private static Vector<Integer> SMSid = new Vector<Integer>(); //ids of all non-MMS conversations
	public int _id;
	public int thread_id; //thread_id of the messages
	public String address; 
	public String date;	
	public int protocol;
	public int read;
	public int status;
	public int type;
	public int reply_path_present;
	public String subject;
	public String body;
	public String service_center;

	public SMSItem() {
		_id = 0;
		thread_id = 0;
		address = "";
		date = "";
		protocol = 0;
		read = 0;
		status = 0;
		type = 0;
		reply_path_present = 0;
		subject = "";
		body = "";
		service_center = "";
	}

	/**
	 * Returns the shared vector itself, so anything a caller adds or removes changes the cache.
	 */
	public synchronized static Vector<SMSItem> getUserSMS() {
		return userSMSData;
	}

	/**
	 * Reads only when the cache is empty; once filled, later calls return without querying again.
	 * Only rows with seen = 1 are loaded, in ascending _id order. SMSid is appended to on each
	 * load and never cleared.
	 */
	public synchronized static void loadSMSData(ContextWrapper cw){
		Vector<SMSItem> vSMS = getUserSMS();
		if( vSMS.size() <= 0 ){
			ContentResolver contentResolver = cw.getContentResolver(); 
			// Get all the conversation ids first
			try{
				String[] projection = new String[]{"_id", "ct_t"};				
				Uri uri = Uri.parse("content://mms-sms/conversations/");
				Cursor cur = contentResolver.query(uri, projection, null, null, null);
				if(cur.getCount() > 0) {
					cur.moveToFirst();
					do{
						String string = cur.getString(cur.getColumnIndex("ct_t"));
						// Conversations whose ct_t is the multipart MMS type are skipped; every
						// other conversation id goes into SMSid.
						if ("application/vnd.wap.multipart.related".equals(string)) {
							// it's MMS
						}else{
							SMSid.add(cur.getInt(0));
						}
					}while(cur.moveToNext());
				}
				cur.close();
			}catch(Exception ex){
				Log.d("SMSData","fail to open cur content://mms-sms/conversations/" + ex.toString());
			}			
			int totalSMS = SMSid.size();
			// build the vector for dataset
			Uri uri = Uri.parse("content://sms");
			try{
				String sortOrder = "_id ASC";
				String selection = "";				
				selection = "seen = 1";
				Cursor cur = contentResolver.query(uri, null, selection, null, sortOrder);
				if(cur.getCount() > 0) {
					cur.moveToFirst();
					do{
						SMSItem newsms = new SMSItem();
						newsms._id = cur.getInt(cur.getColumnIndex("_id"));
						newsms.thread_id = cur.getInt(cur.getColumnIndex("thread_id"));
						if (cur.getString(cur.getColumnIndex("address")) != null){
							newsms.address = cur.getString(cur.getColumnIndex("address"));
						}
						if (cur.getString(cur.getColumnIndex("date")) != null){
							newsms.date = cur.getString(cur.getColumnIndex("date"));
						}	
						newsms.protocol = cur.getInt(cur.getColumnIndex("protocol"));
						newsms.read = cur.getInt(cur.getColumnIndex("read"));
						newsms.status = cur.getInt(cur.getColumnIndex("status"));
						newsms.type = cur.getInt(cur.getColumnIndex("type"));
						newsms.reply_path_present = cur.getInt(cur.getColumnIndex("reply_path_present"));
						if (cur.getString(cur.getColumnIndex("subject")) != null){
							newsms.subject = cur.getString(cur.getColumnIndex("subject"));
						}
						if (cur.getString(cur.getColumnIndex("body")) != null) {
							newsms.body = cur.getString(cur.getColumnIndex("body"));
						}	
						if (cur.getString(cur.getColumnIndex("service_center")) != null){
							newsms.service_center = cur.getString(cur.getColumnIndex("service_center"));
						}	
						vSMS.add(newsms);
						Log.d("SMSItem","Item Loaded: " + cur.getString(cur.getColumnIndex("body")));
					}while(cur.moveToNext());
					cur.close();
				}		
			}catch(SQLException ex){
				Log.d("SMSItem","fail to open cur on content://sms/" + ex.toString());
			}
		}
	}
}
