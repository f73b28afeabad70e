/*
 * Backs up and restores browser bookmarks and, on SDK levels above 10, browser history through the
 * browser content provider, building on the DataSerializer flow. The constructor gives each column
 * a type code in MAPPING, which readRecord uses to rebuild ContentValues from the serialized
 * stream. backup runs the superclass backup and then writes history to a second file with its own
 * MD5 signature. After the superclass restore, restore reads that history file only if readRecord
 * never saw a bookmark column. On newer SDKs, restoreData sends rows flagged bookmark 0 to history
 * and writes the rest at their original ids.
 */
package com.welvaza.welvaza13;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.util.Log;

import com.welvaza.welvaza13.utils.MD5Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class BrowserData extends DataSerializer {

    /**
     * Captured once at construction; every branch in this class compares it against 10, so levels
     * up to 10 use the superclass behaviour and a single data file.
     */
    private Integer currentVersion = Build.VERSION.SDK_INT;

    /**
     * Set by readRecord as soon as any restored record has a bookmark column, meaning history rows
     * travel inside the bookmark file; nothing here sets it back to false, so it stays true for
     * the life of the instance.
     */
    private boolean isSingleFile = false;

    /**
     * Type codes as readRecord treats them: 1 and 2 become Integer, 3 Long, 4 byte array, and 0 or
     * any unmapped code String.
     */
    public BrowserData() {
        MAPPING.put("_id", 3);
        MAPPING.put("bookmark", 2);
        MAPPING.put("created", 3);
        MAPPING.put("date", 3);
        MAPPING.put("favicon", 4);
        MAPPING.put("title", 0);
        MAPPING.put("url", 0);
        MAPPING.put("visits", 1);
        MAPPING.put("insert_after", 2);
        MAPPING.put("position", 2);
        MAPPING.put("type", 2);
        MAPPING.put("version", 2);
        MAPPING.put("touch_icon", 4);
        MAPPING.put("dirty", 2);
        MAPPING.put("account_type", 0);
        MAPPING.put("sync1", 0);
        MAPPING.put("sync2", 0);
        MAPPING.put("sync3", 0);
        MAPPING.put("sync4", 0);
        MAPPING.put("sync5", 0);
        MAPPING.put("insert_after_source", 2);
        MAPPING.put("parent", 2);
        MAPPING.put("deleted", 2);
        MAPPING.put("modified", 3);
        MAPPING.put("account_name", 0);
        MAPPING.put("folder", 2);
        MAPPING.put("sourceid", 0);
        MAPPING.put("thumbnail", 4);
        MAPPING.put("user_entered", 2);
    }

    @Override
    public Uri getContentURI() {
        // Above 10 the bookmarks table is addressed by its provider path directly; at 10 or below
        // the framework constant is used.
        if (currentVersion > 10) {
            return Uri.parse("content://com.android.browser/bookmarks");
        } else {
            return Browser.BOOKMARKS_URI;
        }
    }
    
    public Uri getHistoryURI() {
        return Uri.parse("content://com.android.browser/history");
    }
    
    @Override
    public String[] getDataFilesName() {
        String[] strFiles;
        // Newer levels back up two files, bookmarks then history, so restore and signature checks
        // can see both names.
        if (currentVersion <= 10) {
            strFiles = super.getDataFilesName();
        } else {
            strFiles = new String[]{ getDataFilename(), getHistoryFilename() };
        }
        return strFiles;
    }

    @Override
    public String getDataFilename() {
        return "bmark.data";
    }
    
    public String getHistoryFilename() {
        return "history.data";
    }

    @Override
    public int getBackupItem() {
        return 1;
    }

    @Override
    public boolean backup(ContextWrapper context) {
        // A failure in the history step below only turns the result false; it does not undo the
        // bookmark backup done here.
        boolean retValue = super.backup(context);
        
        if (currentVersion > 10) {
            ContentResolver cr = context.getContentResolver();
            Cursor cur = null;
            try {
                String filename = getHistoryFilename();
                Uri uri = getHistoryURI();
                Log.d(BrowserData.class.getSimpleName(), "== Backup history data @" + uri + " to " + filename);
                // Queries all history columns and rows, so saveData writes whatever columns the
                // provider returns.
                cur = cr.query(uri, null, null, null, null);
                if (cur != null) {
                    ObjectOutputStream stream = null;
                    try {
                        MD5Utils md5Util = new MD5Utils();
                        MessageDigest md5 = md5Util.getMD5();
                        // The digest stream sits between the object stream and the file, so every
                        // serialized byte updates md5 as it is written.
                        stream = new ObjectOutputStream(
                                new DigestOutputStream(
                                        context.openFileOutput(filename, ContextWrapper.MODE_PRIVATE), md5));
                        saveData(cur, stream);
                        stream.flush();
                        stream.close();
                        // Taken after flush and close so the signature covers the complete history
                        // file; it is appended after the superclass signatures.
                        byte[] signature = md5.digest();
                        Signatures.add(signature);
                    } catch (Exception ex) {
                        Log.e(BrowserData.class.getSimpleName(), "Failed to backup history data to " + filename, ex);
                        retValue = false;
                    } finally {
                        try {
                            if (stream != null) {
                                stream.close();
                            }
                            // Runs whether or not saving succeeded, so the cursor is released on
                            // every path once the query returned one.
                            cur.close();
                        } catch (IOException ioe) {
                            // We ignore exception on close
                        }
                    }
                } else {
                    // A null cursor means the provider gave no result; the backup is reported as
                    // failed but the bookmark file already written remains.
                    retValue = false;
                    Log.e(BrowserData.class.getSimpleName(), "Failed to query data");
                }
            } catch (Exception ex) {
                retValue = false;
                Log.e(DataSerializer.class.getSimpleName(), "Failed to query data", ex);
            }
        }
        return retValue;
    }
    
    @Override
    protected void clearExistingData(ContextWrapper context) {
        super.clearExistingData(context);
        
        // History is wiped only where it was backed up separately, so a restore does not duplicate
        // existing visits.
        if (currentVersion > 10) {
            try {
                ContentResolver cr = context.getContentResolver();
                cr.delete(getHistoryURI(), null, null);
            } catch (Exception ex) {
                Log.e(BrowserData.class.getSimpleName(), "Failed to clear existing history data", ex);
            }
        }
    }

    @Override
    protected void readRecord(Vector v, String[] columns, int[] types, ObjectInputStream is)
            throws Exception
    {
        int i, type;
        Object data;
        ContentValues values = new ContentValues();
        // Each field is stored as a column index followed by its value; an index of -1 ends the
        // record, so a record may hold any subset of columns.
        while  ((i = is.readInt()) != -1) {
            String col = columns[i];
            // Type is looked up by column name, not index, so the same code applies whatever
            // column order the backup used.
            type = getDataType(col);
            data = is.readObject();

            try {
                switch (type) {
                    case 1:
                    case 2:
                        values.put(col, (Integer) data);
                        break;
                    case 3:
                        // Going through Number lets a value stored as Integer still be written as
                        // a long.
                        values.put(col, ((Number) data).longValue());
                        break;
                    case 4:
                        values.put(col, (byte[]) data);
                        break;
                    default:
                        values.put(col, (String) data);
                        break;
                }
            } catch (Exception e) {
                // Data stored as strings needs to be converted
                String strData = (String) data;
                // Reached when the stored object does not match the cast, typically a String; for
                // example visits stored as "12" gives 12, while "abc" gives null. A string in a
                // type 4 column falls to the default and stays a String.
                switch (type) {
                    case 1:
                    case 2:
                        values.put(col, toInteger(strData));
                        break;
                    case 3:
                        values.put(col, toLong(strData));
                        break;
                    default:
                        values.put(col, strData);
                        break;
                }
            }
            
            if (AppSettings.DEBUG_DATASERIALIZER) {
                Log.d(DataSerializer.class.getSimpleName(), col + "=" + data);
            }
        }
        
        // Do not push removed data
        if (!values.containsKey("deleted") || values.getAsInteger("deleted") != 1) {
            // A bookmark column only appears when bookmarks and history were saved together in one
            // file, so its presence tells restore to skip the separate history file.
            if (!isSingleFile && values.containsKey("bookmark")) {
                isSingleFile = true;
            }
            v.add(values);
        }
    }

    /**
     * Returns null instead of throwing, so one unparsable value leaves that column null rather
     * than aborting the whole restore.
     */
    private static Integer toInteger(String strData) {
        try {
            return Integer.valueOf(strData);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Long toLong(String strData) {
        try {
            return Long.valueOf(strData);
        } catch (NumberFormatException e) {
            return null;
        }
    }
    
    @Override
    public boolean restore(ContextWrapper context) throws Exception {
        boolean retValue = super.restore(context);
        // Checked after the superclass restore because readRecord sets the flag while the bookmark
        // file is read.
        if (!isSingleFile) {
            String filename = getHistoryFilename();
            ObjectInputStream stream = null;
            Log.d(BrowserData.class.getSimpleName(), "== Restore history data from " + filename);
            try {
                stream = new ObjectInputStream(context.openFileInput(filename));
                Vector<ContentValues> v = new Vector<ContentValues>();
                // Fills v with one ContentValues per record that readRecord kept, so rows marked
                // deleted are already dropped.
                readData(v, stream);
                stream.close();
                restoreHistory(context, v);
            } catch (Exception ex) {
                Log.e(BrowserData.class.getSimpleName(), "Failed to restore history data from " + filename, ex);
                throw(ex);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ioe) {
                        throw(ioe);
                    }
                }
            }
        }
        return retValue;
    }

    /**
     * Strips id and ordering columns so the provider assigns fresh ids instead of clashing with
     * existing rows.
     */
    private void restoreHistory(ContextWrapper context, Vector<ContentValues> v) throws Exception {
        if (currentVersion > 10) {
            try {
                for (ContentValues cv: v) {
                    cv.remove("type");
                    cv.remove("parent_source");
                    cv.remove("insert_after_source");
                    cv.remove("_id");
                    // A row is first inserted with an empty url to obtain a new row uri, then
                    // updated with the saved values; an insert that fails leaves the exception to
                    // the catch below.
                    ContentValues fake = new ContentValues();
                    fake.put("url", "");
                    Uri uri = context.getContentResolver().insert(getHistoryURI(), fake);
                    context.getContentResolver().update(uri, cv, null, null);
                }
            } catch(Exception ex) {
                Log.e("restoreHistory", ex.toString());
                throw(ex);
            }
        } else {
            super.restoreData(context, v);
        }
    }

    @Override
    protected void restoreData(ContextWrapper context, Vector<ContentValues> v)
            throws Exception {
        if (currentVersion > 10) {
            try {
                Vector<ContentValues> bookmarks = new Vector<ContentValues>();
                for (ContentValues cv: v) {
                    cv.remove("type");
                    cv.remove("parent_source");
                    cv.remove("insert_after_source");
                    // Rows without a usable bookmark value default to 1 and are treated as
                    // bookmarks; only an explicit 0 goes to history.
                    int bmType = 1;
                    if (cv.containsKey("bookmark")
                            && cv.getAsInteger("bookmark") != null) {
                        bmType = cv.getAsInteger("bookmark");
                    }
                    // Removed on both paths, so the flag itself is written to neither table.
                    cv.remove("bookmark");
                    if (bmType == 0) {
                        cv.remove("_id");
                        ContentValues fake = new ContentValues();
                        fake.put("url", "");
                        Uri uri = context.getContentResolver().insert(getHistoryURI(), fake);
                        context.getContentResolver().update(uri, cv, null, null);
                    } else {
                        bookmarks.add(cv);
                    }
                }
                // Add bookmarks
                if (bookmarks.size() != 0) {
                    // Sorts by _id ascending so placeholder inserts below can climb to each id in
                    // turn; for ids 5 and 2, 5 - 2 = 3 puts 2 first. Rows missing _id compare as
                    // equal.
                    Collections.sort(bookmarks, new Comparator<ContentValues>() {
                        @Override
                        public int compare(ContentValues object1, ContentValues object2) {
                            int id1 = 0;
                            int id2 = 0;
                            if (object1.getAsLong("_id") != null
                                    && object2.getAsLong("_id") != null) {
                                id1 = object1.getAsLong("_id").intValue();
                                id2 = object2.getAsLong("_id").intValue();
                            }
                            return id1 - id2;
                        }
                    });
                    
                    Uri uri = getContentURI();
                    long maxId = 0;
                    for(ContentValues values: bookmarks) {
                        // Visit counts belong to history rows, so they are not written to the
                        // bookmarks table.
                        values.remove("visits");
                        if (values.containsKey("_id")) {
                            long id = values.getAsLong("_id");
                            values.remove("_id");
                            // Entry with id 1 keeps no parent
                            if (id == 1L) {
                                // Without a parent key, the update leaves the row's current parent
                                // unchanged.
                                values.remove("parent");
                            }
                            // Insert deleted placeholder rows until the original id exists
                            while (id > maxId) {
                                ContentValues fake = new ContentValues();
                                fake.put("deleted", 1);
                                Uri newId = context.getContentResolver().insert(uri, fake);
                                // maxId tracks the last id the provider handed out; if ids come in
                                // sequence and maxId is 2, restoring id 5 inserts rows 3, 4 and 5,
                                // updates 5, and leaves 3 and 4 marked deleted.
                                maxId = Long.parseLong(newId.getLastPathSegment());
                            }
                            context.getContentResolver().update(ContentUris.withAppendedId(uri, id),
                                    values, null, null);
                            Log.d(BrowserData.class.getSimpleName(), "Updated bookmarks "
                                    + values.toString() + " @"
                                    + ContentUris.withAppendedId(uri, id));
                        } else {
                            // Rows without a saved id cannot be placed at an original position, so
                            // they are inserted fresh with parent 0.
                            values.put("parent", 0);
                            context.getContentResolver().insert(uri, values);
                            Log.d(BrowserData.class.getSimpleName(), "Inserted bookmarks "
                                    + values.toString() + " @" + uri);
                        }
                    }
                }
            } catch(Exception ex) {
                Log.e("restoreData", ex.toString());
                throw(ex);
            }
        } else {
            super.restoreData(context, v);
        }
    }
}
