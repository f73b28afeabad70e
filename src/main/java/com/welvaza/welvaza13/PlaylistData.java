/*
 * Backs up and restores the device's audio playlists in two kinds of pass through DataSerializer.
 * The first pass handles the playlist table and collects playlist ids. A second pass then runs
 * once per playlist for its member table, each into its own data file. handlePlaylistMembers and
 * currPlaylistId choose the URI and file name the base class uses, so they are set before every
 * super call. On restore, new playlist ids and current audio ids replace the old ones through two
 * lookup maps.
 */
package com.welvaza.welvaza13;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class PlaylistData extends DataSerializer{
	/**
	 * Playlist ids read from the first column of the playlist table during the first backup pass.
	 */
	private ArrayList<String> playlistId_list = new ArrayList<String>();
	private boolean handlePlaylistMembers;
	private long currPlaylistId;
	/**
	 * Maps an old playlist id, as a string, to the URI of the playlist newly inserted on restore.
	 */
	private Hashtable<String, Uri> playlistIdMapping = new Hashtable<String, Uri>();
	/**
	 * Maps an audio file path to its audio id in the current media store. Members are matched by
	 * path because audio ids can differ between devices.
	 */
	private Hashtable<String, Long> audioIdMapping = new Hashtable<String, Long>();
	
	public PlaylistData(){		
		MAPPING.put(BaseColumns._ID, Cursor.FIELD_TYPE_STRING);
	}
	
	@Override
	public Uri getContentURI(){
		return 
			handlePlaylistMembers?
					MediaStore.Audio.Playlists.Members.getContentUri("external", currPlaylistId)
					:MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
	}
	@Override
	public String getDataFilename(){
		// Example: currPlaylistId 7 in the members pass gives "playlist7members.data".
		return handlePlaylistMembers?"playlist"+currPlaylistId+"members.data":"playlist.data";
	}
	
	 /**
	  * Copies the saved file-name set into an array in the set's iteration order.
	  */
	 public String []getDataFilesName() {
		 Set<String> filesSet = AppSettings.shouldBackupPlayList();
		 Iterator<String> iter=filesSet.iterator();
		 int j = 0;
		 String [] files = new String[filesSet.size()];
		 while(iter.hasNext()){
			 files[j]=iter.next();
			 j++; 
		 }		  
		 return files;
	 }
	/**
	 * Example: with ids "3" and "8", it saves playlist.data, playlist3members.data and
	 * playlist8members.data.
	 */
	public void saveDataFilesName() {
		 Vector<String> filesSet = new Vector<String>();			 
		 filesSet.add("playlist.data");
		 for(String i:playlistId_list){
			 filesSet.add("playlist"+i+"members.data"); 
		 }
		 AppSettings.enableBackupPlaylist(filesSet);
	}
	
	@Override
	public int getBackupItem(){
		return 4;
	}
	
	/**
	 * Nothing is cleared here because restore deletes all playlists and members itself before
	 * inserting.
	 */
	@Override
	protected void clearExistingData(ContextWrapper cw){
		//existing data is cleared in restore		
	}
	
	/**
	 * The playlist pass must come first, since it fills playlistId_list. If any members pass
	 * fails, the method returns false at once and the file names are not saved.
	 */
	public boolean backup(ContextWrapper cw){
		handlePlaylistMembers = false;
		boolean ret = super.backup(cw);		
		if(ret == true){
			//backing up members of each playlist
			handlePlaylistMembers = true;
			for(String i:playlistId_list){
				currPlaylistId = Long.parseLong(i);
				ret = super.backup(cw); 
				if(ret != true)return false;
			}
			saveDataFilesName();
		}		
		return ret;
	}
	
	@Override
	protected void saveData(Cursor c,ObjectOutputStream os){ 
		// Only in the playlist pass, the ids are collected and the cursor is then moved back
		// before the first row so that super.saveData reads every row again.
		if(!handlePlaylistMembers && c!=null){
			while(c.moveToNext()){
				playlistId_list.add(c.getString(0));
			}		
			c.moveToPosition(-1);
		}
		super.saveData(c, os);
	}
	
	/**
	 * Deletes all existing members and playlists, builds the audio map, restores the playlists to
	 * fill playlistIdMapping, and then restores the members of each mapped playlist. Any exception
	 * is logged and gives false.
	 */
	public boolean restore(ContextWrapper cw){
		try{
			Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
			Cursor cur = cw.getContentResolver().query(uri, null, null, null, null);
			while(cur.moveToNext()){
				// The first column of each playlist row is parsed as that playlist's id.
				uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(cur.getString(0)));
				cw.getContentResolver().delete(uri, null, null);
				Log.d("PlaylistData", "== Deleted all data @"+uri);
			}
			cur.close();
			cw.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null);
			Log.d("PlaylistData", "== Deleted all data @"+uri);
			playlistIdMapping.clear();						
			audioIdMapping.clear();
			//build the audio map
			cur = cw.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
			while(cur.moveToNext()){
				int iData = cur.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
				if(iData!=-1){
					String data = cur.getString(iData);
					Long id = cur.getLong(cur.getColumnIndex(BaseColumns._ID));
					if(AppSettings.DEBUG_DATASERIALIZER)Log.d("PlaylistData", "Building audio map: "+data+"="+id);
					audioIdMapping.put(data, id);
				}
			}
			cur.close();
			handlePlaylistMembers = false;
			boolean ret = super.restore(cw);
			if(ret == true){
				handlePlaylistMembers = true;
				// The loop covers only the old ids whose playlist insert returned a URI, so
				// members of other playlists are not restored.
				for(String i:playlistIdMapping.keySet()){
					currPlaylistId = Long.parseLong(i);
					ret = super.restore(cw);
				}
			}
			return true;
		}
		catch(Exception ex){
			Log.e("PlaylistData", "Failed to restore", ex);
			return false;
		}
	}
	
	/**
	 * In the members pass, each row is rewritten against the new playlist and audio ids. In the
	 * playlist pass, each row is inserted and its old id is recorded.
	 */
	protected void restoreData(ContextWrapper cw,Vector<ContentValues> v){
		for(int i=0; i< v.size(); i++){
			ContentValues values = v.elementAt(i);
			if(handlePlaylistMembers){
				String pid = (String)values.get("playlist_id");
				String data = (String)values.get("_data");
				// Rows without a playlist id or file path cannot be mapped, so they are skipped.
				if(pid == null || data == null)continue;
				Uri mappedUri = playlistIdMapping.get(pid);
				Long audioId = audioIdMapping.get(data);
				if(mappedUri == null || audioId == null)continue; //just ignore current one, do not insert
				// Example: a mapped URI ending in /42 gives the new playlist id 42.
				long mappedId = ContentUris.parseId(mappedUri);
				
				ContentValues newValues = new ContentValues();				
				newValues.put("playlist_id",mappedId);
				newValues.put("audio_id", audioId);
				if(values.get("play_order")!=null)
					newValues.put("play_order", values.get("play_order").toString());
				cw.getContentResolver().insert(mappedUri, newValues);
				if(AppSettings.DEBUG_DATASERIALIZER)Log.d("PlaylistData", "Inserted data "+newValues.toString()+" @"+mappedUri);
			}
			else{
				// The old id is read before it is removed from the values, because it becomes the
				// key of the playlist map.
				Long id = (Long)values.get(BaseColumns._ID); 
				values.remove(BaseColumns._ID); //insert without the old _ID, a new one is assigned
				Uri uri = cw.getContentResolver().insert(getContentURI(), values);
				if(AppSettings.DEBUG_DATASERIALIZER){
					Log.d("PlaylistData", "Inserted data "+values.toString()+" @"+getContentURI());
					Log.d("PlaylistData", "Building playlist map: "+id+"="+uri);
				}				
				if(uri!=null)playlistIdMapping.put(id.toString(), uri);
			}
		}
	}
	@Override
	public void wipeData(ContextWrapper cw,Vector<DSFileInfo> files){
		Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		Cursor cur = cw.getContentResolver().query(uri, null, null, null, null);
		while(cur.moveToNext()){
			uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(cur.getString(0)));
			cw.getContentResolver().delete(uri, null, null);
			Log.d("PlaylistData", "== Deleted all data @"+uri);
		}
		cur.close();
		cw.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null);
		Log.d("PlaylistData", "== Deleted all data @"+uri);
	}
}
