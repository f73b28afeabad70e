/*
 * Copies every row a content provider returns for a subclass-supplied URI into a private app file,
 * and later rebuilds the provider from that file. A backup writes an object stream through an MD5
 * digest, so each successful run appends the digest of exactly the bytes written to the file. The
 * file holds a column count, then one UTF name and int type per column, a record count, and for
 * each record pairs of column index and value ended by -1. Subclasses fill MAPPING and
 * DO_NOT_BACKUP to choose each column's read type and which columns to skip. The byte-buffer and
 * byte-array helpers move whole files in and out of a larger backup payload.
 */
package com.welvaza.welvaza13;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.welvaza.welvaza13.utils.MD5Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public abstract class DataSerializer implements Wipeable {
	protected static final int DATATYPE_TEXT = 0;
	protected static final int DATATYPE_NUMBER = 1;
	protected static final int DATATYPE_INTEGER = 2;
	protected static final int DATATYPE_LONG = 3;
	protected static final int DATATYPE_BLOB = 4;
	
	/**
	 * Ends the index/value pairs of one record; -1 can never be an array index, so a reader cannot
	 * mistake it for a column.
	 */
	protected static final int LAST_VALUE_MARKER = -1;
	
	protected BackupData CurrentDataInfo;
	
	/**
	 * Column name to one of the DATATYPE_ constants as an Integer; getDataType falls back to
	 * DATATYPE_TEXT for any column not listed here.
	 */
	protected Hashtable MAPPING = new Hashtable();
	/**
	 * Column names whose values are left out of every record, although they still appear in the
	 * column header so indices stay aligned with the cursor.
	 */
	protected HashSet DO_NOT_BACKUP = new HashSet();

	/**
	 * With the default NONE, getCompressedInputStream hands back the given stream unchanged.
	 */
	protected int CompType = AppSettings.COMP_TYPE_NONE;
	/**
	 * Any value other than NOCOMPRESS, this default included, makes getCompressedOutputStream wrap
	 * the stream in a Deflater.
	 */
	protected int BackupCompType = AppSettings.COMP_TYPE_ZLIB;
	
	// each signature for each backup data item
	protected ArrayList<byte[]> Signatures = new ArrayList<byte[]>();
	protected byte[] Signature  = new byte[16];
	public int ACLVersion = 1;
	
	abstract int getBackupItem();
	
	abstract String getDataFilename();
	
	abstract Uri getContentURI();
	
	protected Hashtable getMapping() {
		return MAPPING;
	}
	
	protected boolean shouldBackup(String col) {
		return !DO_NOT_BACKUP.contains(col);
	}
	
	public String[] getDataFilesName() 
	{
		String[] filenames = {getDataFilename()};
		return filenames;
	}
	
	/**
	 * ZLIB inflates, NOCOMPRESS and NONE pass the stream through, and any other value is read as
	 * GZIP, whose constructor already reads the header and can throw here.
	 */
	protected InputStream getCompressedInputStream(InputStream is)
		throws IOException 
	{
		InputStream stream = null;
		
		if(AppSettings.DEBUG_DATASERIALIZER)
			Log.d("DataSerializer", "== Initialize inputStream (GZIPInputStream)");
				
		if( CompType == AppSettings.COMP_TYPE_ZLIB ) {
			Inflater ifl = new Inflater();
			stream = new InflaterInputStream(is, ifl); 
		}
		else if( CompType == AppSettings.COMP_TYPE_NOCOMPRESS )
			stream = is;
		else
		if( CompType  == AppSettings.COMP_TYPE_NONE)
			stream = is ;
		else
			stream = new GZIPInputStream(is);		

		return stream;
	}
	
	public void setCompType( int value )
	{
		CompType = value;
	}
	
	public void setBackupCompType( int value )
	{
		BackupCompType = value;
	}
	
	public void setCurrentDataInfo(BackupData data)
	{
		CurrentDataInfo = data;
	}
	
	public BackupData getCurrentDataInfo()
	{
		return CurrentDataInfo;
	}
	
	public ArrayList<byte[]> getSignatures()
	{
		return Signatures;
	}

	protected OutputStream getCompressedOutputStream(OutputStream os)
		throws IOException
	{
		OutputStream stream = null;
	
		if(AppSettings.DEBUG_DATASERIALIZER)
			Log.d("DataSerializer", "== Initialize outputStream (GZIPOutputStream)");
			
		if( BackupCompType == AppSettings.COMP_TYPE_NOCOMPRESS ) {
			stream = os;
		}
		else {
			Deflater dfl = new Deflater();
			stream = new DeflaterOutputStream(os, dfl);
		}
		return stream;
	}
	
	public boolean backup(ContextWrapper cw) {
		boolean retValue = false;
		
		ContentResolver cr = cw.getContentResolver();		
		
		try {
			String filename = getDataFilename();
			Uri uri = getContentURI();
			Log.d("DataSerializer", "== Backup data @" + uri + " to " + filename);
			// A null projection returns all columns, so the file header lists whatever the
			// provider exposes.
			Cursor cur = cr.query(uri, null, null, null, null);
			if (cur == null) {
				Log.e("DataSerializer", "Failed to query data");
			} else {
				ObjectOutputStream os = null;

				try {					
					// get md5 util
					MD5Utils md5UtilOut = new MD5Utils();
					MessageDigest md5 = md5UtilOut.getMD5();
					
					// write the data to file while computing its md5 signature
					DigestOutputStream dios 
					  = new DigestOutputStream( cw.openFileOutput(filename, Context.MODE_PRIVATE),
														md5 );
					os = new ObjectOutputStream(dios);
					saveData(cur, os);
					os.flush();
					// Closing flushes the object stream and the digest stream before the digest is
					// taken, so the last buffered bytes are counted.
					os.close();
					byte[] signature = md5.digest();
					// Added only after saveData succeeded; if it throws, the RuntimeException
					// lands in the catch below and the method returns false with no signature
					// added.
					Signatures.add(signature);
					
					retValue = true;
				} catch (Exception ex) {
					Log.e("DataSerializer", "Failed to backup data to " + filename, ex);
				} finally {
					try {
						if (os != null)
							os.close();
						cur.close();
					} catch (IOException ex) {
					}
				}
			}
		} catch (Exception ex) {
			Log.e("DataSerializer", "Failed to query data", ex);
		}
		return retValue;
	}
	
	public boolean backup(ContextWrapper cw, String selection) {
		boolean retValue = false;
		
		ContentResolver cr = cw.getContentResolver();
		
		try {
			String filename = getDataFilename();
			Uri uri = getContentURI();
			Log.d("DataSerializer", "== Backup data @" + uri + " to " + filename);
			// Same flow as backup(ContextWrapper), but the caller's selection limits which rows
			// are saved.
			Cursor cur = cr.query(uri, null, selection, null, null);
			if (cur == null) {
				Log.e("DataSerializer", "Failed to query data");
			} else {
				ObjectOutputStream os = null;

				try {					
					// get md5 util
					MD5Utils md5UtilOut = new MD5Utils();
					MessageDigest md5 = md5UtilOut.getMD5();

					DigestOutputStream dios 
					= new DigestOutputStream( cw.openFileOutput(filename, Context.MODE_PRIVATE),
														md5 );
					os = new ObjectOutputStream(dios);
					saveData(cur, os);
					os.flush();
					os.close();
					byte[] signature = md5.digest();
					Signatures.add(signature);
					retValue = true;
				} catch (Exception ex) {
					Log.e("DataSerializer", "Failed to backup data to " + filename, ex);
				} finally {
					try {
						cur.close();
						if (os != null)
							os.close();
					} catch (IOException ex) {
					}
				}
			}
		} catch (Exception ex) {
			Log.e("DataSerializer", "Failed to query data", ex);
		}
		return retValue;
	}
	
	protected void clearExistingData(ContextWrapper cw) {
		clearExistingData(cw, getContentURI());
	}
	
	protected void clearExistingData(ContextWrapper cw, Uri uri) {
		ContentResolver cr = cw.getContentResolver();
		cr.delete(uri, null, null);
		Log.d("DataSerializer", "== Deleted all data @" + uri);
	}
	
	/**
	 * Inserts in order; if one insert fails, the values that failed are logged and the exception
	 * is rethrown, while earlier rows stay inserted.
	 */
	protected void restoreData(ContextWrapper cw, Vector<ContentValues> v) throws Exception {
		ContentValues cv = null;

		try {
			Uri uri = getContentURI();
			for (int i = 0; i < v.size(); i++) {
				cv = v.elementAt(i);
				cw.getContentResolver().insert(uri, cv);
				Log.d("DataSerializer", "Inserted data " + cv.toString() + " @" + uri);
			}
		} catch (Exception ex) {
			Log.e("restoreData", ex.toString());
			Log.e("restoreData", cv.toString());
			throw ex;
		}
	}
	
	protected void restoreData(ContextWrapper cw, ContentValues cv) throws Exception {
		try {
			Uri uri = getContentURI();
			cw.getContentResolver().insert(uri, cv);
			Log.d("DataSerializer", "Inserted data " + cv.toString() + " @" + uri);
		} catch (Exception ex) {
			Log.e("restoreData", ex.toString());
			Log.e("restoreData", cv.toString());
			throw ex;
		}
	}	
	
	public boolean restore(ContextWrapper cw) throws Exception {
		String filename = getDataFilename();
		ObjectInputStream is = null;

		Log.d("DataSerializer", "== Restore data from " + filename);
		
		try {
			is = openObjectInput(cw, filename);
			Vector<ContentValues> v = new Vector<ContentValues>();
			// All records are read into memory before anything is deleted, so an unreadable or
			// truncated file fails here and leaves the provider's current rows untouched.
			readData(v, is);
			is.close();
			// Only now are existing rows removed and replaced by the file's rows.
			clearExistingData(cw);
			restoreData(cw, v);
			return true;
		} catch (Exception ex) {
			Log.e("DataSerializer", "Failed to restore data from " + filename, ex);
			throw ex;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException ex) {
				throw ex;
			}
		}
	}
	
	/** Opens the data file as an object stream; the file is closed when its stream header can't be read. */
	private static ObjectInputStream openObjectInput(ContextWrapper cw, String filename) throws IOException {
		FileInputStream fis = cw.openFileInput(filename);
		try {
			return new ObjectInputStream(fis);
		} catch (IOException e) {
			fis.close();
			throw e;
		}
	}

	protected void postRestore( ContextWrapper cw ) throws Exception {
		
	}

	/**
	 * Unlike restore, rows are deleted first and each record is inserted as soon as it is read, so
	 * memory stays small, but a read failure after record N leaves the provider holding only
	 * records 1 to N.
	 */
	protected boolean streamRestore(ContextWrapper cw) throws Exception {
		String filename = getDataFilename();
		ObjectInputStream is = null;

		Log.d("DataSerializer", "== Restore data from " + filename);

		try {
			is = openObjectInput(cw, filename);
			clearExistingData(cw);
			
			// A count of 0 is what saveData writes for an empty table, so nothing is inserted,
			// postRestore is not called, and the provider is left empty.
			int numCols = is.readInt();
			if ( numCols > 0 ) {
				String[] columns = new String[numCols];
				int[] types = new int[numCols];

				for (int i = 0; i < columns.length; i++) {
					columns[i] = is.readUTF();
					types[i] = is.readInt();
				}

				// do it record by record
				int numRecords = is.readInt();

				for (int j = 0; j < numRecords; j++) {
					if( AppSettings.DEBUG_DATASERIALIZER )
         					Log.d("DataSerializer", "== Reading record #" + (j+1));
					ContentValues values = new ContentValues();

					for (; ;) {
						int i = is.readInt();
						if (i == LAST_VALUE_MARKER)
							break;
						String col = columns[i];
						// The value's type comes from getMapping, not from the per-column type in
						// the header, so the mapping must match the one used at backup time.
						int type = getDataType(col);
						Object data = is.readObject();

						switch (type) {
						case DATATYPE_INTEGER:
							values.put(col, (Integer) data);
							break;
						case 	DATATYPE_LONG:
							values.put(col, (Long) data);
							break;
						case	DATATYPE_BLOB:
							values.put(col, (byte[]) data);
							break;
						case	DATATYPE_NUMBER:
							values.put(col, (Integer) data);
							break;
						default:
							values.put(col, (String) data);
							break;
						}

						if( AppSettings.DEBUG_DATASERIALIZER )
     							Log.d("DataSerializer", col + "=" + data);
					}
					
					restoreData(cw, values);
				}		
				// Hook for subclasses, run after every record has been inserted.
				postRestore( cw );
			}
			
			is.close();
			return true;
		} catch (Exception ex) {
			Log.e("DataSerializer", "Failed to restore data from " + filename, ex);
			throw ex;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException ex) {
				throw ex;
			}
		}
	}
	
	/**
	 * Example: a column missing from MAPPING gives DATATYPE_TEXT, so it is read with getString and
	 * cast back to String.
	 */
	protected int getDataType(String key) {
		Integer i = (Integer)getMapping().get(key);
		return (i != null) ? i.intValue() : DATATYPE_TEXT;
	}
	
	protected void readData(Vector v, ObjectInputStream is) throws Exception {
		try {
			int numCols = is.readInt();
			if ( numCols > 0 ) {
				String[] columns = new String[numCols];
				int[] types = new int[numCols];

				for (int i = 0; i < columns.length; i++) {
					columns[i] = is.readUTF();
					// Header types are kept only to be passed on; readRecord chooses each cast
					// through getDataType.
					types[i] = is.readInt();
				}

				int numRecords = is.readInt();

				for (int i = 0; i < numRecords; i++) {
					if( AppSettings.DEBUG_DATASERIALIZER )
						Log.d("DataSerializer", "== Reading record #" + (i+1));
					readRecord(v, columns, types, is);
				}
			}
		} catch (Exception ex) {
			Log.e("DataSerializer", "Failed to read data", ex);
			throw ex;
		}
	}
	
	protected void readRecord(Vector v, String[] columns, int[] types, ObjectInputStream is) throws Exception {
		ContentValues values = new ContentValues();

		for (; ;) {
			// Indices point into the full header, skipped columns included; for columns a, b, c
			// with b skipped, a record reads 0, value, 2, value, -1.
			int i = is.readInt();
			if (i == LAST_VALUE_MARKER)
				break;
			String col = columns[i];
			int type = getDataType(col);
			Object data = is.readObject();
			
			switch (type) {
			case DATATYPE_INTEGER:
				values.put(col, (Integer) data);
				break;
			case DATATYPE_LONG:
				values.put(col, (Long) data);
				break;
			case DATATYPE_BLOB:
				values.put(col, (byte[]) data);
				break;
			case DATATYPE_NUMBER:
				values.put(col, (Integer) data);
				break;				
			default:
				values.put(col, (String) data);
				break;
			}
			
			if( AppSettings.DEBUG_DATASERIALIZER )
				Log.d("DataSerializer", col + "=" + data);
		}
		
		// Columns that were absent for this record at backup time are simply not present in its
		// ContentValues.
		v.add(values);
	}
	
	/**
	 * Runtime errors here are rethrown as RuntimeException so the caller's catch can report the
	 * backup as failed.
	 */
	protected void saveData(Cursor c, ObjectOutputStream os) {
		int numRecords = c.getCount();
		
		if ( numRecords > 0 ) {
			String[] columns = c.getColumnNames();
			if (columns != null) {
				try {
					// first save columns with their type
					if( AppSettings.DEBUG_DATASERIALIZER )
						Log.d("DataSerializer", "== Saving " + columns.length + " columns");
						
					os.writeInt(columns.length);
					for (int i = 0; i < columns.length; i++) {
						String col = columns[i];
						os.writeUTF(col);
						// Every column is written to the header, even those in DO_NOT_BACKUP, so a
						// record's column index equals the cursor's column position.
						os.writeInt(getDataType(col));
						String msg = col + " > type " + getDataType(col);
						if (!shouldBackup(col)) {
							msg += " (skip)";
						}

						if( AppSettings.DEBUG_DATASERIALIZER )
							Log.d("DataSerializer", msg);
					}

					// then save rows record by record
					os.writeInt(numRecords);

					int count = 1;

					while (c.moveToNext()) {
						if( AppSettings.DEBUG_DATASERIALIZER )
							Log.d("DataSerializer", "== Saving record #" + count);
						saveRecord(columns, c, os);
						count++;
					}			
				} catch (Exception ex) {
					Log.e("DataSerializer", "Failed to save data", ex);
					throw new RuntimeException(ex);
				}
			}
		} else {
			try {
				// For an empty cursor only this 0 is written, and readers take it as a column
				// count of 0 and stop without reading a record count.
				os.writeInt(0);
			} catch (Exception ex) { }
		}
	}
	
	protected void saveRecord(String[] columns, Cursor c, ObjectOutputStream os)
			throws Exception {
		for (int i = 0; i < columns.length; i++) {
			String col = columns[i];

			if (shouldBackup(col)) {
				int index = c.getColumnIndex(col);

				// A header column the cursor cannot find gets no pair, so its value is missing
				// from the restored row.
				if (index != -1) {
					Object o = null;
					int dataType = getDataType(col);
					
					try {
						switch (dataType) {
						case DATATYPE_INTEGER:
							o = Integer.valueOf(c.getInt(index));
							break;
						case DATATYPE_NUMBER:
							o = Integer.valueOf(c.getInt(index));
							 break;
						case DATATYPE_LONG:
							o = Long.valueOf(c.getLong(index));
							 break;
						case DATATYPE_BLOB:
							o = c.getBlob(index);
							 break;
						default:
							o = c.getString(index);
							break;
						}		
					}
					catch(Exception ex) {
						ex.printStackTrace();
						// A numeric or blob column that fails to read is dropped from the record,
						// while a text column is stored as a placeholder string instead.
						if (dataType == DATATYPE_INTEGER || dataType == DATATYPE_NUMBER
								|| dataType == DATATYPE_LONG || dataType == DATATYPE_BLOB)
							o = null;
						else
							o = new String("<Failed to query>");
					}

					// A null value, such as getString on an SQL NULL, also leaves the column out,
					// so restore inserts no value for it.
					if (o != null) {
						os.writeInt(i);
						os.writeObject(o);
						// reset so that updated values can be written
						os.reset();

						if( AppSettings.DEBUG_DATASERIALIZER ) {
							Log.d("DataSerializer", col + "=" + o);
						}
					}
				} else {
					if (AppSettings.DEBUG_DATASERIALIZER)
						Log.d("DataSerializer", "Skipping column: " + col);
				}
			}
		}

		// Written even when no column produced a value, so every record ends with the marker.
		os.writeInt(LAST_VALUE_MARKER);
	}
	
	/**
	 * Appends an int length and then the file's bytes to bb and returns how many bytes were added;
	 * for example, a 100-byte file adds 104, and a null result from the read adds nothing and
	 * returns 0.
	 */
	protected static int prepareBackup(ContextWrapper cw,
			ByteBuffer bb, String filename) throws Exception {
		try {
			FileInputStream is = cw.openFileInput(filename);			
			byte[] data = Utils.getBytesFromFStreamFinal(is);
			int i=0;
			if (data != null) {
				// bb must have room for length + 4 bytes; otherwise the put throws, the error is
				// logged and rethrown.
				bb.putInt(data.length);
				bb.put(data);
				i = data.length + 4;				
			}
			return i;
		} catch (Exception ex) {
			Log.e("DataSerializer", "prepareBackup failed", ex);
			throw ex;
		}
	}
	
	protected static void prepareRestore(ContextWrapper cw,
			ByteBuffer bb, String filename) throws Exception {
		try {
			// Reads the layout written by prepareBackup; a length of 0 or less consumes only the
			// int and leaves the file as it is.
			int len = bb.getInt();			
			if(len > 0) {				
				byte[] buf = new byte[len];
				bb.get(buf);
				// MODE_PRIVATE replaces any existing file, so the file ends up holding exactly
				// these len bytes.
				FileOutputStream os = cw.openFileOutput(filename, Context.MODE_PRIVATE);
				try {
					os.write(buf, 0, len);
					os.flush();
				} finally {
					os.close();
				}
			}
		} catch (Exception ex) {
			Log.e("DataSerializer", "prepareRestore failed", ex);
			throw ex;
		}
	}
	
	/**
	 * Returns the contents of the data file, or null on failure.
	 */
	public byte[] prepareBackup(ContextWrapper cw) {
		byte[] buf;
		try {
			FileInputStream is = cw.openFileInput(getDataFilename()); 
			buf = Utils.getBytesFromFStreamFinal(is);
		} catch (Exception ex) {
			Log.e("DataSerializer", "Failed to prepare backup", ex);
			buf = null;
		}
		return buf;
	}
	
	public void prepareRestore(ContextWrapper cw, byte[] data) throws Exception {
		try {
			// Replaces the data file with data in full; a null array throws, and the error is
			// logged and rethrown.
			FileOutputStream os = cw.openFileOutput(getDataFilename(), Context.MODE_PRIVATE);
			try {
				os.write(data, 0, data.length);
				os.flush();
			} finally {
				os.close();
			}
		}
		catch( Exception ex){
			Log.e("DataSerializer", "Failed to prepare restore", ex);
			throw ex;
		}
	}

	@Override
	public void wipeData(ContextWrapper cw, Vector<DSFileInfo> files) {
		// The files list is ignored; wiping deletes every row at getContentURI().
		clearExistingData(cw);
	}
}
