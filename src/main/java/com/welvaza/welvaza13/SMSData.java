package com.welvaza.welvaza13;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.Telephony;
import android.util.Log;

import com.welvaza.welvaza13.utils.MD5Utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.Vector;

public class SMSData extends DataSerializer {
	
	@Override
	public int getBackupItem(){
		return 11;
	}
	
	@Override
	public boolean backup(ContextWrapper cw){
		boolean isBackupSuccess = false;
		if(isSMSavailable(cw)){
			SMSItem.loadSMSData(cw);
			Vector<SMSItem> vSMS = SMSItem.getUserSMS();
			isBackupSuccess = writeBackupSMS(cw, vSMS);
		}
		return isBackupSuccess;
	}
	
	/**
	 * The field order here must match readRestoreSMS exactly. The stream carries no field names,
	 * so reordering or adding a field makes older files read back shifted. Returns false when
	 * writing throws; failures are also logged.
	 */
	private boolean writeBackupSMS(ContextWrapper cw, Vector<SMSItem> vdsSMS){
		ObjectOutputStream backup = null;
		try {
			String filename = getDataFilename();
			//open for write 
			MD5Utils md5UtilOut = new MD5Utils();
			MessageDigest md5 = md5UtilOut.getMD5();
			// Every byte, including the object stream header, passes through the MD5 digest, so
			// the signature covers the file exactly as written.
			DigestOutputStream dios = new DigestOutputStream(cw.openFileOutput(filename, Context.MODE_PRIVATE), md5);
			backup = new ObjectOutputStream(dios);
			//start to write all the sms items
			backup.writeInt(1);
			int numItems = vdsSMS.size();
			backup.writeInt(numItems);
			for(int i=0; i<vdsSMS.size(); i++){			
				backup.writeInt(vdsSMS.get(i)._id);
				backup.writeInt(vdsSMS.get(i).thread_id);
				// writeUTF throws on null and on strings whose encoded form exceeds 65535 bytes.
				// SMSItem defaults its strings to "" so the loader never hands null here.
				backup.writeUTF(vdsSMS.get(i).address);
				backup.writeUTF(vdsSMS.get(i).date);
				backup.writeInt(vdsSMS.get(i).protocol);
				backup.writeInt(vdsSMS.get(i).read);
				backup.writeInt(vdsSMS.get(i).status);
				backup.writeInt(vdsSMS.get(i).type);
				backup.writeInt(vdsSMS.get(i).reply_path_present);
				backup.writeUTF(vdsSMS.get(i).subject);
				backup.writeUTF(vdsSMS.get(i).body);
				backup.writeUTF(vdsSMS.get(i).service_center);
			}
			backup.flush();
			backup.close();	
			// digest() is taken only after close has pushed the last bytes through the stream.
			// Calling digest() also resets md5.
			byte[] signature = md5.digest();
			Signatures.add(signature);
		} catch (Exception e) {
			Log.e("SMSData", "Failed to backup "+e.toString());
			return false;
		} finally {
			try {
				if (backup != null) backup.close();
			} catch(IOException ioe) {
			} catch(Exception ex) {
				Log.e("SMSData","Failed to write SMS" + ex.toString());
			}
		}
		return true;
	}
	
	//read from file and return the sms items it contains
	private Vector<SMSItem> readRestoreSMS(ContextWrapper cw, String filename) throws Exception{
		Log.d("SMSData", "== Restore app data from " + filename);
		ObjectInputStream in = null;
		Vector<SMSItem> vdsSMS = new Vector<SMSItem>();
		try {
			in = new ObjectInputStream(cw.openFileInput(filename));
			if (in != null) {
				in.readInt();
				int numItems = in.readInt();
				for (int i=0; i<numItems; i++) {
					SMSItem newSMS = new SMSItem();
					newSMS._id = in.readInt();
					newSMS.thread_id = in.readInt();
					newSMS.address = in.readUTF();
					newSMS.date = in.readUTF();
					newSMS.protocol = in.readInt();
					newSMS.read = in.readInt();
					newSMS.status = in.readInt();
					newSMS.type = in.readInt();
					newSMS.reply_path_present = in.readInt();
					newSMS.subject = in.readUTF();
					newSMS.body = in.readUTF();
					newSMS.service_center = in.readUTF();
					vdsSMS.add(newSMS);
				}
			}
		} catch(EOFException e){
			Log.d("SMSData", "EOF " + filename, e);			
			throw(e);
		} catch(Exception e) {
			Log.e("SMSData", "Failed to restore SMSData from " + filename, e);
			throw(e);
		} finally {
			try {
				if (in != null) in.close();
			} catch(IOException ioe) {
				throw(ioe);
			}
		}
		return vdsSMS;
	}
	
	@Override
	public boolean restore(ContextWrapper cw) throws Exception{
		boolean isRestoreSuccess = false;
		// Existing messages are deleted only after the backup file has been read. If reading
		// throws, the exception propagates and nothing is deleted.
		if(isSMSavailable(cw)){
			//now we have sms content
			try{
				Vector<SMSItem> vdsSMS = new Vector<SMSItem>();
				vdsSMS = readRestoreSMS(cw, getDataFilename());
				//delete all existing sms messages
				deleteAllSMSMessage(cw);	
				//insert all the sms items
				ContentValues values = new ContentValues();
				for(int i=0; i<vdsSMS.size(); i++){
					values.put(Telephony.TextBasedSmsColumns.ADDRESS, vdsSMS.get(i).address);
					values.put(Telephony.TextBasedSmsColumns.DATE, vdsSMS.get(i).date);
					values.put(Telephony.TextBasedSmsColumns.PROTOCOL, vdsSMS.get(i).protocol);
					values.put(Telephony.TextBasedSmsColumns.READ, vdsSMS.get(i).read);
					values.put(Telephony.TextBasedSmsColumns.STATUS, vdsSMS.get(i).status);
					values.put(Telephony.TextBasedSmsColumns.TYPE, vdsSMS.get(i).type);
					values.put(Telephony.TextBasedSmsColumns.REPLY_PATH_PRESENT, vdsSMS.get(i).reply_path_present);
					values.put(Telephony.TextBasedSmsColumns.SUBJECT, vdsSMS.get(i).subject);
					values.put(Telephony.TextBasedSmsColumns.BODY, vdsSMS.get(i).body);
					values.put(Telephony.TextBasedSmsColumns.SERVICE_CENTER, vdsSMS.get(i).service_center);
					// Restored rows are marked seen, which also lets them pass the "seen = 1"
					// filter in SMSItem.loadSMSData on a later backup.
					values.put(Telephony.TextBasedSmsColumns.SEEN, 1);
					if( !vdsSMS.get(i).address.equals("insert-address-token")){
						String recipientID = vdsSMS.get(i).address;	
						Cursor threadCur = cw.getContentResolver().query(Uri.parse("content://mms-sms/threadID?recipient=" + Uri.encode(recipientID)), null, null, null, null);
						threadCur.close();
					}
					Uri smsUri = cw.getContentResolver().insert(Uri.parse("content://sms/"), values);
					if ( smsUri == null)
						Log.e("SMSData", "failed to insert " + values.getAsString("address") + " : " +values.getAsString("body"));
				}
			}
			catch(SQLException ex){
				Log.d("SMSData","fail to open insert content://sms/" + ex.toString());
				throw ex;
			}			
			// Reported as success once the provider is reachable, even if single inserts returned
			// null.
			isRestoreSuccess = true;
		}
		return isRestoreSuccess;
	}
	
	//delete all the sms
	private int deleteAllSMSMessage(ContextWrapper cw) {
		int count = 0;
		try{
			Uri deleteUri = Uri.parse("content://sms");
			Cursor cur = cw.getContentResolver().query(deleteUri, null, null, null, null);
			if(cur.getCount() > 0) {
				cur.moveToFirst();
				do{
					String pid = cur.getString(0);
					String uri = "content://sms/" + pid;
					count = cw.getContentResolver().delete(Uri.parse(uri), null, null);
				}while (cur.moveToNext());
			}
			cur.close();
		}catch(SQLException ex){
			Log.d("SMSData","fail to open delete content://sms" + ex.toString());
		}
		return count;
	}
	//check if sms is available
	public boolean isSMSavailable(ContextWrapper cw) {
		boolean isSMS = false;
		try {
			Uri checkUri = Uri.parse("content://mms-sms/conversations/");
			Cursor cur = cw.getContentResolver().query(checkUri, null, null, null, null);
			if (cur.getCount() >= 0 ){
				isSMS = true;
			}
			cur.close();
		} catch (Exception e) {
			Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");
			try {
				Cursor cur = cw.getContentResolver().query(uri, null, null, null, null);
				if (cur.getCount() >= 0){	
					isSMS = true;
				}
				cur.close();
			} catch (Exception ex){
				Log.d("SMSData","content://mms-sms/conversations?simple=true" + e.toString());
			}
		}
		return isSMS;
	}

	@Override
	Uri getContentURI() {
		return null;
	}

	@Override
	String getDataFilename() {
		return "sms.data";
	}

	@Override
	public void wipeData(ContextWrapper cw, Vector<DSFileInfo> files) {
		deleteAllSMSMessage(cw);
	}
}
