/*
 * Backs up the device's MMS messages into three private files, one each for messages, addresses
 * and parts, plus one private file per attachment, and restores them by deleting every current MMS
 * and inserting the saved rows again. On backup, checkMMSMessages walks the mms provider and each
 * message's addr and part tables, filling three shared lists and copying attachment bytes.
 * writeBackupMMS then serializes those lists. On restore, readRestoreMMS refills fresh lists from
 * the files before any deletion. The restore loop then links each address and part to its message
 * by the old message _id and writes the new id in its place. The field order in the writer, the
 * reader and the insert code must stay identical.
 */
package com.welvaza.welvaza13;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.welvaza.welvaza13.utils.MD5Utils;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Keeps the MMS rows read from or destined for the providers in three parallel lists, so the
 * backup and restore phases share state through these fields rather than through parameters.
 */
public class MMSData extends DataSerializer {

	static SQLiteDatabase dataBaseMMS = null;

	/** All MMS messages. */
	ArrayList<MMSItem> thisPdu  = new ArrayList<MMSItem>();
	/**
	 * Address rows of the collected messages; each one belongs to the thisPdu entry whose _id
	 * equals its msg_id.
	 */
	ArrayList<MMSAddr> thisAddr  = new ArrayList<MMSAddr>();
	/**
	 * Part rows of the collected messages; each one belongs to the thisPdu entry whose _id equals
	 * its mid.
	 */
	ArrayList<MMSPart> thisPart  = new ArrayList<MMSPart>();

	/**
	 * Names of private files written by GetMmsAttachment during a backup; getDataFilesName appends
	 * the three data file names to this same vector.
	 */
	private Vector<String> attachmentList;
	
	
	/**
	 * Constructor.
	 */
	public MMSData() {
		super();
		attachmentList = new Vector<String>();
	}
	
	/**
	 * Return data set in order to defined the process order
	 * for the current data. 
	 * 
	 */
	@Override
	public int getBackupItem() {
		return 12;
	}
	
	
	

	
	/**
	 * Backup the data in the FileOutputFile. 
	 * Return true if MMS is available on the device and the files were written.
	 * 
	 */
	@Override
	public boolean backup(ContextWrapper cw) {
		boolean success = false;
		
		if (isMMSavailable(cw)) {
			// Must run before writeBackupMMS, because the writer only serializes whatever the
			// three lists hold at that moment.
			checkMMSMessages(cw);
			success = writeBackupMMS(cw);
		}
		
		return success;
	}
	
	
	
	/**
	 * Write backup of the MMSData data.
	 * Returns false when writing throws; failures are also logged.
	 */
	private boolean writeBackupMMS(ContextWrapper cw) {
		ObjectOutputStream oos = null; 
		final String  logsTag = "MMSData";
		MessageDigest messageDigest; 
		
		DigestOutputStream diOut = null, diAddrOut = null, diPartOut = null;
		try {
			String filename = getDataFilename();
			String filenameAddr = getDataAddrFilename();
			String filenamePart = getDataPartFilename();
			
  			MD5Utils md5UtilOut = new MD5Utils();
 		    messageDigest = md5UtilOut.getMD5();


	 	    // All three streams feed one MessageDigest, so the digest covers the bytes of the
	 	    // three files in the order they are written.
	 	    diOut = new DigestOutputStream(cw.openFileOutput(filename, Context.MODE_PRIVATE), messageDigest);
	 	   diAddrOut = new DigestOutputStream(cw.openFileOutput(filenameAddr, Context.MODE_PRIVATE), messageDigest);
	 	   diPartOut = new DigestOutputStream(cw.openFileOutput(filenamePart, Context.MODE_PRIVATE), messageDigest);
	 	   
			// Each ObjectOutputStream writes its stream header as soon as it is built; each reader
			// opens its file with a matching ObjectInputStream.
			oos = new ObjectOutputStream(diOut);
			ObjectOutputStream oosAddr, oosPart;
			oosAddr = new ObjectOutputStream(diAddrOut);
			oosPart = new ObjectOutputStream(diPartOut);

			// Write data to stream
			oos.writeInt(1);
			// Record layout: the int 1, then the record count, then every field in this exact
			// order. readRestoreMMS reads the same sequence, so a field added here must be added
			// there at the same position.
			oos.writeInt(thisPdu.size());
			if (thisPdu != null && thisPdu.size() > 0)
	  			for (int i=0; i< thisPdu.size(); i++) {
	  				oos.writeInt(thisPdu.get(i)._id);
	  				oos.writeLong(thisPdu.get(i).thread_id);
	  				oos.writeLong(thisPdu.get(i).date);
	  				oos.writeInt(thisPdu.get(i).msg_box);
	  				oos.writeInt(thisPdu.get(i).read);
	  				// writeUTF throws on a null string and on text longer than 65535 encoded
	  				// bytes; either lands in the catch below, and the method returns false.
	  				oos.writeUTF(thisPdu.get(i).m_id);
	  				oos.writeUTF(thisPdu.get(i).sub);
	  				oos.writeInt(thisPdu.get(i).sub_cs);
	  				oos.writeUTF(thisPdu.get(i).ct_t);
	  				oos.writeUTF(thisPdu.get(i).ct_l);
	  				oos.writeInt(thisPdu.get(i).exp);
	  				oos.writeUTF(thisPdu.get(i).m_cls);
	  				oos.writeInt(thisPdu.get(i).m_type);
	  				oos.writeInt(thisPdu.get(i).v);
	  				oos.writeUTF(thisPdu.get(i).m_size);
	  				oos.writeInt(thisPdu.get(i).pri);
	  				oos.writeInt(thisPdu.get(i).rr);
	  				oos.writeUTF(thisPdu.get(i).rpt_a);
	  				oos.writeUTF(thisPdu.get(i).resp_st);
	  				oos.writeUTF(thisPdu.get(i).st);
	  				oos.writeUTF(thisPdu.get(i).tr_id);
	  				oos.writeUTF(thisPdu.get(i).retr_st);
	  				oos.writeUTF(thisPdu.get(i).retr_txt);
	  				oos.writeUTF(thisPdu.get(i).retr_txt_cs);
	  				oos.writeUTF(thisPdu.get(i).read_status);
	  				oos.writeUTF(thisPdu.get(i).ct_cls);
	  				oos.writeUTF(thisPdu.get(i).resp_txt);
	  				oos.writeUTF(thisPdu.get(i).d_tm);
	  				oos.writeInt(thisPdu.get(i).d_rpt);
	  				oos.writeInt(thisPdu.get(i).locked);
	  				oos.writeInt(thisPdu.get(i).seen);

				}
			oos.flush();
			// Closing the object stream also closes diOut beneath it, which finishes mms.data
			// before the address file is written.
			oos.close();

			oosAddr.writeInt(1);
			oosAddr.writeInt(thisAddr.size());
			if (thisAddr != null && thisAddr.size() > 0)
	  			for (int i=0; i< thisAddr.size(); i++) {
	  				oosAddr.writeInt(thisAddr.get(i)._id);
	  				oosAddr.writeInt(thisAddr.get(i).msg_id);
	  				oosAddr.writeUTF(thisAddr.get(i).contact_id);
	  				oosAddr.writeUTF(thisAddr.get(i).address);
	  				oosAddr.writeInt(thisAddr.get(i).type);
	  				oosAddr.writeUTF(thisAddr.get(i).charset);
				}
			oosAddr.flush();
			oosAddr.close();

			oosPart.writeInt(1);
			oosPart.writeInt(thisPart.size());
			if (thisPart != null && thisPart.size() > 0)
	  			for (int i=0; i< thisPart.size(); i++) {
	  				oosPart.writeInt(thisPart.get(i)._id);
	  				oosPart.writeInt(thisPart.get(i).mid);
	  				oosPart.writeInt(thisPart.get(i).seq);
	  				oosPart.writeUTF(thisPart.get(i).ct);
	  				oosPart.writeUTF(thisPart.get(i).name);
	  				oosPart.writeUTF(thisPart.get(i).chset);
	  				oosPart.writeUTF(thisPart.get(i).cd);
	  				oosPart.writeUTF(thisPart.get(i).fn);
	  				oosPart.writeUTF(thisPart.get(i).cid);
	  				oosPart.writeUTF(thisPart.get(i).cl);
	  				oosPart.writeUTF(thisPart.get(i).ctt_s);
	  				oosPart.writeUTF(thisPart.get(i).ctt_t);
	  				oosPart.writeUTF(thisPart.get(i)._data);
	  				oosPart.writeUTF(thisPart.get(i).text);
				}
			oosPart.flush();
			oosPart.close();
			// Completes the digest over every byte that passed through the three digest streams
			// and resets it.
			messageDigest.digest();
		} catch (Exception e) {
			// Any failure, whether opening a file, a null string or an I/O error, is reported only
			// through the false result and this log entry.
			Log.e(logsTag, "Failed to backup " + e.toString());
			return false;
		} finally {
			// Runs on success too; closing streams that were already closed above has no effect,
			// and the quiet closes cover the failure paths.
			try {
				if (oos != null)
					oos.close();
			} catch (IOException ex) {
			}
			closeQuietly(diOut);
			closeQuietly(diAddrOut);
			closeQuietly(diPartOut);
		}		
		return true;
	}
	
	
	/** Closes the stream, ignoring any error. */
	private void closeQuietly(OutputStream s) {
		try {
			if (s != null)
				s.close();
		} catch (IOException ex) {
		}
	}

	/** Reset MMS ArrayLists */
	private void resetArrayListMMS(){
		// Replaces the lists rather than clearing them, so a restore never appends to rows left
		// over from an earlier backup in the same object.
		thisPdu = new ArrayList<MMSItem>();
		thisAddr = new ArrayList<MMSAddr>();
		thisPart = new ArrayList<MMSPart>();
	}

	
	/**
	 * Read any previously stored data from the stream.
	 */
	private void readRestoreMMS(ContextWrapper cw) throws Exception {
		ObjectInputStream ois = null;
		final String  logsTag = "MMSData";
		
		// Any missing or short file makes this method throw, and restore calls it before deleting
		// anything.
		Log.d(logsTag, "== Restore MMS data ");
		resetArrayListMMS();
		
		try {
			// openFileInput throws when mms.data is absent; the general catch below logs that and
			// rethrows it.
			ois = new ObjectInputStream(cw.openFileInput(getDataFilename()));
			if (ois != null) {
				// The leading format number is read only to move past it; the count that follows
				// drives the loop.
				int version = ois.readInt();
				int size = ois.readInt();
				// Reads fields in the writer's order; a file holding fewer records than its count
				// ends in an EOFException.
				for (int i=0; i< size; i++) {
					MMSItem item = new MMSItem();
					item._id = ois.readInt();
					item.thread_id = ois.readLong();
					item.date = ois.readLong();
					item.msg_box = ois.readInt();
					item.read = ois.readInt();
					item.m_id = ois.readUTF();
					item.sub = ois.readUTF();
					item.sub_cs = ois.readInt();
					item.ct_t = ois.readUTF();
					item.ct_l = ois.readUTF();
					item.exp = ois.readInt();
					item.m_cls = ois.readUTF();
					item.m_type = ois.readInt();
					item.v = ois.readInt();
					item.m_size = ois.readUTF();
					item.pri = ois.readInt();
					item.rr = ois.readInt();
					item.rpt_a = ois.readUTF();
					item.resp_st = ois.readUTF();
					item.st = ois.readUTF();
					item.tr_id = ois.readUTF();
					item.retr_st = ois.readUTF();
					item.retr_txt = ois.readUTF();
					item.retr_txt_cs = ois.readUTF();
					item.read_status = ois.readUTF();
					item.ct_cls = ois.readUTF();
					item.resp_txt = ois.readUTF();
					item.d_tm = ois.readUTF();
					item.d_rpt = ois.readInt();
					item.locked = ois.readInt();
					item.seen = ois.readInt();

					thisPdu.add(item);
				}
			}
			ois.close();
			// Reassigns ois after closing the previous stream, so the finally block only ever has
			// the most recent stream to close.
			ois = new ObjectInputStream(cw.openFileInput(getDataAddrFilename()));
			if (ois != null) {
				int version = ois.readInt();
				int size = ois.readInt();
				for (int i=0; i< size; i++) {
					MMSAddr item = new MMSAddr();
					item._id = ois.readInt();
					item.msg_id = ois.readInt();
					item.contact_id = ois.readUTF();
					item.address = ois.readUTF();
					item.type = ois.readInt();
					item.charset = ois.readUTF();

					thisAddr.add(item);
				}
			}
			ois.close();
			ois = new ObjectInputStream(cw.openFileInput(getDataPartFilename()));
			if (ois != null) {
				int version = ois.readInt();
				int size = ois.readInt();
				for (int i=0; i< size; i++) {
					MMSPart item = new MMSPart();
					item._id = ois.readInt();
					item.mid = ois.readInt();
					item.seq = ois.readInt();
					item.ct = ois.readUTF();
					item.name = ois.readUTF();
					item.chset = ois.readUTF();
					item.cd = ois.readUTF();
					item.fn = ois.readUTF();
					item.cid = ois.readUTF();
					item.cl = ois.readUTF();
					item.ctt_s = ois.readUTF();
					item.ctt_t = ois.readUTF();
					item._data = ois.readUTF();
					item.text = ois.readUTF();

					thisPart.add(item);
				}
			}
			ois.close();
		} catch (EOFException e) {
			// Clearing ois after closing keeps the finally block from closing it a second time;
			// the exception is still rethrown to the caller.
			Log.d(logsTag, "EOF ", e);
			if (ois != null) {
				try {
					ois.close();
					ois = null;
				} catch (IOException ex) {
				}				
			}
			throw e;
		} catch (Exception e) {
			Log.e(logsTag, "Failed to restore MMSData  ", e); 
			throw e;
		} finally {
			try {
				if (ois != null)
					ois.close();
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Restore the data from the FileInputStream. 
	 * Returns true if MMS is available on the device.
	 * 
	 */
	@Override
	public boolean restore(ContextWrapper cw) throws Exception {
		final String  logsTag = "MMSData";
		
		// Returns false without touching existing messages when the provider cannot be queried.
		if (isMMSavailable(cw)) {
			// The backup files are read before existing messages are deleted, so a failed read
			// leaves the messages in place.
			readRestoreMMS(cw);
			// Reached only after all three files were read without an exception.
			deleteAllMMSMessage(cw);			
		} else {
			return false;
		}

		// Insert the backup into the pdu, then into addr and then into part
		try{
			ContentValues values = new ContentValues(); // Values for Pdu
			ContentValues valueAddr = new ContentValues(); // Values for Addr
			ContentValues valuePart = new ContentValues();  // Values for Part 
			for(int id=0; id<thisPdu.size(); id++) {
				// The same ContentValues object is reused for every message, so it is emptied
				// first to keep one message's columns from leaking into the next.
				values.clear();
				values.put ("date", thisPdu.get(id).date);
				values.put ("msg_box", thisPdu.get(id).msg_box);
				values.put ("read", thisPdu.get(id).read);
				values.put ("m_id", thisPdu.get(id).m_id);
				// Empty strings for sub, m_cls and m_size, and zero for sub_cs, exp and pri, are
				// left out so the provider keeps its own value for those columns.
				if (thisPdu.get(id).sub.length() != 0)
					values.put ("sub", thisPdu.get(id).sub);
				if (thisPdu.get(id).sub_cs != 0)
					values.put ("sub_cs", thisPdu.get(id).sub_cs);
				values.put ("ct_t", thisPdu.get(id).ct_t);
				if (thisPdu.get(id).exp != 0)
					values.put ("exp", thisPdu.get(id).exp);
				if (thisPdu.get(id).m_cls.length() != 0)
					values.put ("m_cls", thisPdu.get(id).m_cls);

				// Unknown message types are stored as send requests (128)
				boolean isReceivedMMS = false;
				// For example, a stored m_type of 0 is rewritten to 128 and counts as not
				// received. msg_type then becomes 151, so the thread is found from a recipient
				// address.
				switch (thisPdu.get(id).m_type) {
		     	case 128:
		     	case 130:
		     		break;
		     		
				case 132:
		     		isReceivedMMS = true;
		     		break;
		     		
		    	default:
		    		thisPdu.get(id).m_type = 128;
				}
				
				// Address type used to look up the thread: 137 sender, 151 recipient
				int msg_type = 0;
				if (isReceivedMMS)
		     		msg_type = 137;
		     	else 
		     		msg_type = 151; 

				values.put ("m_type", thisPdu.get(id).m_type);
				values.put ("v", thisPdu.get(id).v);
				if (thisPdu.get(id).m_size.length() != 0)
					values.put ("m_size", thisPdu.get(id).m_size);
				if (thisPdu.get(id).pri != 0)
					values.put ("pri", thisPdu.get(id).pri);
				values.put ("rr", thisPdu.get(id).rr);
				values.put ("tr_id", thisPdu.get(id).tr_id);
				values.put ("d_rpt", thisPdu.get(id).d_rpt);
				values.put ("locked", thisPdu.get(id).locked);
				values.put ("seen", thisPdu.get(id).seen);

				// Find the thread_id
				String type = thisPdu.get(id).ct_t;
				int pdu_id = thisPdu.get(id)._id;
				String thread_id = null;
				// Searches the saved addresses of this message; a lookup is made only for
				// multipart related content, non-placeholder addresses and the chosen address
				// type. When several addresses match, the last one's thread wins. With none,
				// thread_id stays null.
				for(int i=0; i< thisAddr.size(); i++) {
					if (thisAddr.get(i).msg_id == pdu_id && type.equals("application/vnd.wap.multipart.related") && !thisAddr.get(i).address.equals("insert-address-token") && thisAddr.get(i).type == msg_type) {
						 String address = thisAddr.get(i).address;

						 // Uri.encode escapes the address; for instance, "+100" becomes "%2B100"
						 // in the query string. The thread id is read from the first column of the
						 // first row.
						 Cursor query = cw.getContentResolver().query(Uri.parse("content://mms-sms/threadID?recipient=" + Uri.encode(address)), null, null, null, null);
						 if (query.moveToFirst()) {
							 thread_id = query.getString(0);
						 }
						query.close(); 
					}
				}
				// The thread_id saved at backup is not reused; only the id found above, or null,
				// is stored.
				values.put("thread_id", thread_id);

				// Create the new pdu 
	  			Uri uri = cw.getContentResolver().insert(Uri.parse("content://mms/"), values);
	  			// parseId takes the new row id from the last path segment of the inserted URI.
	  			// This new id, not the old pdu_id, goes into the address and part rows.
	  			long msg_id = ContentUris.parseId(uri);
			    cw.getContentResolver().update(uri, values, null, null);


				// Update Addr table with addresses
				for (int i=0; i< thisAddr.size(); i++)
		  			if (thisAddr.get(i).msg_id == pdu_id) {
		  				valueAddr.clear();
		  				valueAddr.put("msg_id", msg_id);
		  				if (thisAddr.get(i).contact_id.length() != 0)
		  					valueAddr.put("contact_id", thisAddr.get(i).contact_id);
		  				valueAddr.put("address", thisAddr.get(i).address);
		  				valueAddr.put("type", thisAddr.get(i).type);
		  				valueAddr.put("charset", thisAddr.get(i).charset);
		  				Uri uri_addr = Uri.parse("content://mms/" + msg_id + "/addr");
		    			uri_addr = cw.getContentResolver().insert(uri_addr, valueAddr);
		    			if (uri_addr == null)
		    				Log.e(logsTag, "failed to insert address table");
		  			}

				// Update Part table
				for (int i=0; i< thisPart.size(); i++)
		  			if (thisPart.get(i).mid == pdu_id) {
		  				valuePart.put("mid", msg_id);
		  				valuePart.put("seq", thisPart.get(i). seq);
		  				valuePart.put("ct", thisPart.get(i).ct);
		  				valuePart.put("name", thisPart.get(i).name);
		  				valuePart.put("chset", thisPart.get(i).chset);
		  				valuePart.put("cd", thisPart.get(i).cd);
		  				valuePart.put("fn", thisPart.get(i).fn);
		  				valuePart.put("cid", thisPart.get(i).cid);
		  				valuePart.put("cl", thisPart.get(i).cl);
		  				valuePart.put("ctt_s", thisPart.get(i).ctt_s);
		  				valuePart.put("ctt_t", thisPart.get(i).ctt_t);
		  				valuePart.put("_data", thisPart.get(i)._data);
		  				valuePart.put("text", thisPart.get(i).text);

		  				String ct = thisPart.get(i).ct;
		  				// Text and SMIL parts carry their content in the text column and are
		  				// inserted directly. Every other part is inserted with its bytes copied
		  				// from the private file named by the last segment of its saved _data path.
		  				if (ct.equals("text/plain") || ct.equals("application/smil")) {
		  					cw.getContentResolver().insert(Uri.parse("content://mms/" + msg_id + "/part/"), valuePart);
		  				} else {
		  					String fileName = thisPart.get(i).cl;
		  					String dataFilePath = thisPart.get(i)._data;
	  						String fileNameNoPath = GetAttchmentInternalName(dataFilePath);
		  					insertMmsAttachment( msg_id, dataFilePath, fileNameNoPath,cw,valuePart);
		  				}
		  			}
			}
		}catch(SQLException e){
		    // Only SQLException is logged here; other exceptions propagate unlogged. Messages
		    // inserted before the failure stay in the provider.
		    Log.d(logsTag, "fail to open insert content://mms/" + e.toString());
		    throw e;
		}
		return true;
	}

	public int deleteAllMMSMessage(ContextWrapper cw) {
		final String  logsTag = "MMSData";
		int count = 0;
		 try{
		   Uri MMSURI = Uri.parse("content://mms");
		   Cursor c = cw.getContentResolver().query(MMSURI, null, null, null, null);
		   if (c.getCount()>0){
			   c.moveToFirst();
			    do {
			    	String sid =c.getString(0);
			    	String uri = "content://mms/"+sid;
			    	count = cw.getContentResolver().delete(Uri.parse(uri), null,null);
		   	    } while (c.moveToNext());
		   }
		   c.close();
		 }catch(SQLException e){
		    Log.d(logsTag, "fail to open delete content://mms" + e.toString());
		}
		return count;
	}	
	
	/**
	 * Appends every MMS row, in ascending _id order, to thisPdu, and appends that message's
	 * address and part rows to the other two lists. A string column is copied only when non-null,
	 * so an MMSItem otherwise keeps the value it was constructed with.
	 */
	public void checkMMSMessages(ContextWrapper cw) {
		final String  logsTag = "MMSData";
		try{
			  String PDUSORT = "_id ASC";
			  Cursor c = cw.getContentResolver().query(Uri.parse("content://mms"), null, null, null, PDUSORT);
			  if (c.getCount()>0){
			   c.moveToFirst();
			    do {
		     	    MMSItem pdu = new MMSItem();
		     		pdu._id = c.getInt(c.getColumnIndex("_id"));
		     		pdu.thread_id = c.getLong(c.getColumnIndex("thread_id"));
		     		pdu.date = c.getLong(c.getColumnIndex("date"));
		     		pdu.msg_box = c.getInt(c.getColumnIndex("msg_box"));
		     		pdu.read = c.getInt(c.getColumnIndex("read"));
		     		if (c.getString(c.getColumnIndex("m_id")) != null)
		     			pdu.m_id = c.getString(c.getColumnIndex("m_id"));
		     		if (c.getString(c.getColumnIndex("sub")) != null)
		     			pdu.sub = c.getString(c.getColumnIndex("sub"));
		     		pdu.sub_cs = c.getInt(c.getColumnIndex("sub_cs"));
		     		if (c.getString(c.getColumnIndex("ct_t")) != null) 
		     			pdu.ct_t = c.getString(c.getColumnIndex("ct_t"));
		     		if (c.getString(c.getColumnIndex("ct_l")) != null)
		     			pdu.ct_l = c.getString(c.getColumnIndex("ct_l"));
		     		pdu.exp = c.getInt(c.getColumnIndex("exp"));
		     		if (c.getString(c.getColumnIndex("m_cls")) != null)
		     			pdu.m_cls = c.getString(c.getColumnIndex("m_cls"));
		     		pdu.m_type = c.getInt(c.getColumnIndex("m_type"));
		     		pdu.v = c.getInt(c.getColumnIndex("v"));
		     		if (c.getString(c.getColumnIndex("m_size")) != null)
		     			pdu.m_size = c.getString(c.getColumnIndex("m_size"));
		     		pdu.pri = c.getInt(c.getColumnIndex("pri"));	
		     		pdu.rr = c.getInt(c.getColumnIndex("rr"));
		     		if (c.getString(c.getColumnIndex("rpt_a")) != null)
		     			pdu.rpt_a = c.getString(c.getColumnIndex("rpt_a"));
		     		if (c.getString(c.getColumnIndex("resp_st")) != null)
		     			pdu.resp_st = c.getString(c.getColumnIndex("resp_st"));
		     		if (c.getString(c.getColumnIndex("st")) != null)
		     			pdu.st = c.getString(c.getColumnIndex("st"));
		     		if (c.getString(c.getColumnIndex("tr_id")) != null)
		     			pdu.tr_id = c.getString(c.getColumnIndex("tr_id"));
		     		if (c.getString(c.getColumnIndex("retr_st")) != null)
		     			pdu.retr_st = c.getString(c.getColumnIndex("retr_st"));
		     		if (c.getString(c.getColumnIndex("retr_txt")) != null)
		     			pdu.retr_txt = c.getString(c.getColumnIndex("retr_txt"));
		     		if (c.getString(c.getColumnIndex("retr_txt_cs")) != null)
		     			pdu.retr_txt_cs = c.getString(c.getColumnIndex("retr_txt_cs"));
		     		if (c.getString(c.getColumnIndex("read_status")) != null)
		     			pdu.read_status = c.getString(c.getColumnIndex("read_status"));
		     		if (c.getString(c.getColumnIndex("ct_cls")) != null)
		     			pdu.ct_cls = c.getString(c.getColumnIndex("ct_cls"));
		     		if (c.getString(c.getColumnIndex("resp_txt")) != null)
		     			pdu.resp_txt = c.getString(c.getColumnIndex("resp_txt"));
		     		if (c.getString(c.getColumnIndex("d_tm")) != null)
		     			pdu.d_tm = c.getString(c.getColumnIndex("d_tm"));
		     		pdu.d_rpt = c.getInt(c.getColumnIndex("d_rpt"));
		     		pdu.locked = c.getInt(c.getColumnIndex("locked"));
		     		pdu.seen = c.getInt(c.getColumnIndex("seen"));
		     		
		     		thisPdu.add(pdu);

		     		// Get the addresses of the PDU
		     		int id = pdu._id;
		    		// Each message's addresses come from its own addr subtable, keyed by the
		    		// message _id.
		    		Uri uri = Uri.parse("content://mms/" + id + "/addr");
		    		String SORT = null;
		    		Cursor ca = cw.getContentResolver().query(uri, null, null, null, SORT);

		    		if (ca.getCount()>0) {
		    			ca.moveToFirst();
		    			do {
		    				MMSAddr addr = new MMSAddr();
		    				String FILTER = new String("mid = '" + id + "'");
		    				
		    				addr._id = ca.getInt(ca.getColumnIndex("_id"));
		    				addr.msg_id = ca.getInt(ca.getColumnIndex("msg_id"));
		    				if (ca.getString(ca.getColumnIndex("contact_id")) != null)
		    					addr.contact_id = ca.getString(ca.getColumnIndex("contact_id"));
		    				if (ca.getString(ca.getColumnIndex("address")) != null)
		    					addr.address = ca.getString(ca.getColumnIndex("address"));
		    				addr.type = ca.getInt(ca.getColumnIndex("type"));
		     				if (ca.getString(ca.getColumnIndex("charset")) != null)
		     					addr.charset = ca.getString(ca.getColumnIndex("charset"));

		    				thisAddr.add(addr);
		    			} while (ca.moveToNext());
		    		}
		    		ca.close();

		    		// Get the parts of the PDU
		    		uri = Uri.parse("content://mms/" + id + "/part");
		    		SORT = null;
					Cursor cp = cw.getContentResolver().query(uri, null, null, null, SORT);
					if (cp.getCount()>0) {
		    			cp.moveToFirst();
		    			do {
		    				MMSPart part = new MMSPart();
		    				cp.getColumnNames();
		    				
		    				part._id = cp.getInt(cp.getColumnIndex("_id"));
		    				part.mid = cp.getInt(cp.getColumnIndex("mid"));
		    				part.seq = cp.getInt(cp.getColumnIndex("seq"));
		     				if (cp.getString(cp.getColumnIndex("ct")) != null)
		     					part.ct = cp.getString(cp.getColumnIndex("ct"));
		     				if (cp.getString(cp.getColumnIndex("name")) != null)
		     					part.name = cp.getString(cp.getColumnIndex("name"));
		     				if (cp.getString(cp.getColumnIndex("chset")) != null)
		     					part.chset = cp.getString(cp.getColumnIndex("chset"));
		     				if (cp.getString(cp.getColumnIndex("cd")) != null)
		     					part.cd = cp.getString(cp.getColumnIndex("cd"));
		     				if (cp.getString(cp.getColumnIndex("fn")) != null)
		    					part.fn = cp.getString(cp.getColumnIndex("fn"));
		     				if (cp.getString(cp.getColumnIndex("cid")) != null)
		    					part.cid = cp.getString(cp.getColumnIndex("cid"));
		     				if (cp.getString(cp.getColumnIndex("cl")) != null)
		    					part.cl = cp.getString(cp.getColumnIndex("cl"));
		     				if (cp.getString(cp.getColumnIndex("ctt_s")) != null)
		    					part.ctt_s = cp.getString(cp.getColumnIndex("ctt_s"));
		     				if (cp.getString(cp.getColumnIndex("ctt_t")) != null)
		    					part.ctt_t = cp.getString(cp.getColumnIndex("ctt_t"));
		     				if (cp.getString(cp.getColumnIndex("_data")) != null)
		    					part._data = cp.getString(cp.getColumnIndex("_data"));
		    				if (cp.getString(cp.getColumnIndex("text")) != null)
		    					part.text = cp.getString(cp.getColumnIndex("text"));
		    				
		    				thisPart.add(part);

					
		     				String contentType = cp.getString(cp.getColumnIndex("ct"));
		     				int partId = cp.getInt(cp.getColumnIndex("_id"));
		    				// Save attachments other than text and SMIL parts
		    				 if (contentType.equals("text/plain")||contentType.equals("application/smil")) {
		    				 }  else  {
		    					 String fileName = cp.getString(cp.getColumnIndex("cl"));
		    					 String dataFilePath = cp.getString(cp.getColumnIndex("_data"));
		    					// The attachment file is named after the last segment of the
		    					// part's _data path; for example, "a/b/PART_7" is saved as
		    					// "PART_7".
		    					String fileNameNoPath = GetAttchmentInternalName(dataFilePath);
		    					GetMmsAttachment(partId,dataFilePath,fileNameNoPath,cw);
		    				 }
		    				String body = cp.getString(0);
		    				
		    			} while (cp.moveToNext());
		    		}		    		
		    		cp.close();
		   		} while (c.moveToNext());
			  }
			  c.close();
		   } catch(SQLException e){
		    	Log.d(logsTag, "fail to open content://mms" + e.toString());
		   }

	}

	  /**
	   * Inserts the part row first, then streams the saved attachment file into the new part's
	   * content through the provider. A copy failure is logged and leaves the inserted row in
	   * place.
	   */
	  private void insertMmsAttachment(long msg_id, String dataFilePath, String fileNameNoPath, ContextWrapper cw, ContentValues valuePart){

	    	Uri uri_part = cw.getContentResolver().insert(Uri.parse("content://mms/" + msg_id + "/part/"), valuePart);

	    	OutputStream out = null;
	    	
	    	
	    	try{
				// A missing attachment file raises an IOException, handled by the outer catch,
				// which prints the stack trace; the part row inserted above remains.
				InputStream is = cw.openFileInput(fileNameNoPath);
	    		
	    		try{
	    			out = cw.getContentResolver().openOutputStream(uri_part);
			    	
			    	byte[] buffer = new byte[1024];
			    	int len;
			    	
			    	 // Copies in 1 KB chunks until read returns 0 or -1 at end of file.
			    	 while ((len = is.read(buffer)) > 0) {
				          out.write(buffer, 0, len);
				     }
	    		}catch(Exception e){
	    			Log.e("MMSData", "Failed to write part data " + e.toString());
	    			
	    		}
		    	
		        
		        try{
					is.close();
					if (out != null)
						out.close();
		        }catch(Exception e){
		        	
		        }
				
				
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }	    
	    
	    /**
	     * Returns the text after the last '/'; a null path or a path without a slash gives an
	     * empty string, and "dir/" gives an empty string too.
	     */
	    private String GetAttchmentInternalName(String dataFilePath){
	    	String fileName = new String();
	    	
	    	if(dataFilePath != null){
	    		int index = dataFilePath.lastIndexOf("/");
	    		
	    		if(index != -1){
					int start = index + 1;
					int end = dataFilePath.length();
					
					fileName = dataFilePath.substring(start, end);
	    		}
	    	}
	    	
	    	return fileName;
	    }
	    

	private void GetMmsAttachment(int id, String dataFilePath, String fileNameNoPath, ContextWrapper cw){
		InputStream is = null;
		FileOutputStream os = null;
		
	 	Uri partURI = Uri.parse("content://mms/part/" + id);
	 	
		try {
			os = cw.openFileOutput(fileNameNoPath, Context.MODE_PRIVATE);
			byte[] buffer = new byte[1024];
			long len = 0;
			
			is = cw.getContentResolver().openInputStream(partURI);
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, (int)len);
			}
			is.close();
			os.flush();
			os.close();
			
			
				
		    attachmentList.add(fileNameNoPath);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(os);
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
		return;
	}

	/**
	 * Any cursor returned makes this true, since getCount is never negative. A query that throws,
	 * or a null cursor whose getCount throws, falls back to the simple=true conversations URI.
	 * False means both attempts failed.
	 */
	public boolean isMMSavailable(ContextWrapper cw) {
		boolean success = false;

		try {
			Uri SMS_INBOX = Uri.parse("content://mms-sms/conversations/");
			Cursor c = cw.getContentResolver().query(SMS_INBOX, null, null, null, null);
			if (c.getCount() >= 0)
				success = true;
			c.close();
		} catch(Exception e) {
			Uri SMS_INBOX = Uri.parse("content://mms-sms/conversations?simple=true");
			Cursor c;
			try {
				
				c = cw.getContentResolver().query(SMS_INBOX, null, null, null, null);
				if (c.getCount() >= 0)
					success = true;
				c.close();
			} catch (Exception arg) {
				Log.d("SMSData", "content://mms-sms/conversations?simple=true" + e.toString());
			}
		}
		return success;		
	}

	/**
	 * Return the URI which is associated with this data.
	 */
	@Override
	Uri getContentURI() {
		return null;
	}

	/**
	 * Return filename for data.
	 * 
	 */
	@Override
	String getDataFilename() {
		// Name of the private file holding the message records; the address and part records use
		// the two names below.
		return "mms.data";		
	}

	String getDataAddrFilename() {
		return "mmsaddr.data";		
	}

	String getDataPartFilename() {
		return "mmspart.data";		
	}

	@Override
	public String[] getDataFilesName() {
		
		// The three data file names go after any attachment names collected during backup, so the
		// returned array lists attachments first.
		attachmentList.add(getDataFilename());
	    attachmentList.add(getDataAddrFilename());
	    attachmentList.add(getDataPartFilename());

	  
		String[] retList = new String[attachmentList.size()];
		return attachmentList.toArray(retList);
	}
	
	@Override
	public void wipeData(ContextWrapper cw, Vector<DSFileInfo> dsFileList) {
		// Removes every MMS message on the device, using the same per-row deletion that restore
		// uses.
		deleteAllMMSMessage(cw);
	}
}
