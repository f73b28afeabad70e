/*
 * Builds the rows of a checkable selection tree over data types 0 to 15 and two group ids, -1 for
 * the root group and -2 for the data group, and records the user's checks in one of two modes
 * fixed at construction. In edit mode, apps (9) and music (13) are loaded lazily into in-memory
 * lists whose flags are seeded from and written back to AppSettings, while the other types read
 * and write AppSettings flags directly. In the other mode, each type's DSFileInfo list is fetched
 * lazily from AppSettings, and selection lives only in each entry's selected flag. getDisplayData,
 * updateDataSelection and getCheckState dispatch on the mode, and group ids recurse into their
 * member types. setAllowedItems should be called first, because every type starts disallowed and
 * group rows skip disallowed types.
 */
package com.welvaza.welvaza13.data.model;

import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.welvaza.welvaza13.AppPackage;
import com.welvaza.welvaza13.AppSettings;
import com.welvaza.welvaza13.DSFileInfo;
import com.welvaza.welvaza13.MediaFile;
import com.welvaza.welvaza13.MusicFilesData;
import com.welvaza.welvaza13.R;
import com.welvaza.welvaza13.SDCardFile;
import com.welvaza.welvaza13.UserAppsData;
import com.welvaza.welvaza13.Utils;

import java.io.File;
import java.util.Set;
import java.util.Vector;

public class DataSelection {
	/**
	 * Set once by the constructor; it decides which of dataForEditSelection and
	 * dataForRestoreDelete is created, and the other stays null.
	 */
	private boolean isEditSelection = true; 
	/**
	 * Indexed by type 0 to 15; all entries are false until setAllowedItems marks some as allowed.
	 */
	private boolean[] isItemTypeAllowed = new boolean[16];
	
	public static class DisplayData {
		public String name;
		public Drawable icon;
		public int checked = 0;	// 0 - not checked, 1 - checked, 2 - partially checked
		public int type;
		public byte[] data;		// ACL data of the file
	}
	
	/**
	 * An empty list means "not loaded yet", so if a device really has no apps or music, the list
	 * is queried again on every access.
	 */
	public class EditSelectionDataInfo {
		Vector<AppPackage> apps = new Vector<AppPackage>();
		Vector<String> files = new Vector<String>();
		Vector<MediaFile> musics = new Vector<MediaFile>();
	}
	
	/**
	 * One instance per type index; the first time its list is empty, the whole vector is replaced
	 * by AppSettings.getFilesListByType.
	 */
	public class RestoreTreeDataInfo {
		public Vector<DSFileInfo> info = new Vector<DSFileInfo>();
	}
	
	private EditSelectionDataInfo dataForEditSelection;
	private RestoreTreeDataInfo[] dataForRestoreDelete;
	
	// item types shown in the root group (-1)
	private static final int[] groupRootItemTypes = new int[]{3, 10, 13, 7, 8};
	/**
	 * Parallel to groupRootItemTypes by index, as is groupRootItemIcons, so reordering one array
	 * requires reordering all three.
	 */
	private static final String[] groupRootItemNames = new String[]{
		"Contacts",
		"Files (SD Card)",
		"Music",
		"Photo",      
		"Video"};
	private static final int[] groupRootItemIcons = new int[]{
		R.drawable.icon_contact,
		R.drawable.icon_files,
		R.drawable.icon_audio,
		R.drawable.icon_photo,      
		R.drawable.icon_video};
	// item types shown in the data group (-2)
	public static final int[] groupDataItemTypes = new int[]{0, 15, 1, 14, 2, 3, 4, 5, 11, 12, 6};   
	
	ContextWrapper cw;
	
	public DataSelection(ContextWrapper context, boolean isEditSelection) {
		this.cw = context;		
		this.isEditSelection =  isEditSelection;		
		if(isEditSelection) 
			dataForEditSelection = this.new EditSelectionDataInfo();
		else {
			// Sized 16 so that a type number can index it directly, matching the 0 to 15 range
			// checks used throughout.
			dataForRestoreDelete = new RestoreTreeDataInfo[16];
			for(int i = 0; i < dataForRestoreDelete.length; i++) 
				dataForRestoreDelete[i] = this.new RestoreTreeDataInfo();
		}
	}
	
	/**
	 * Returns 0 when the length can't be read, and File.length also gives 0 for a missing file;
	 * the caller treats 0 as "no size" and leaves off the suffix.
	 */
	private static long getApkFilesize(AppPackage ap) {
		long fsize = 0;
    	try {
    		File apk = new File(ap.apkPath);
    		fsize = apk.length();
        }
        catch (Exception e) { }
    	return fsize;
	}

	/**
	 * Replaces the apps list with the installed-app list, then restores earlier choices by
	 * matching package names against the saved set.
	 */
	private void initEditSelectionAppsIfNeeded() {
		if(isEditSelection && dataForEditSelection.apps.size() == 0) {
			AppPackage.loadUserInstalledApps(cw);
			dataForEditSelection.apps = AppPackage.getUserInstalledApps();
			
			if(dataForEditSelection.apps.size() > 0) {
				Set<String> previouslySelected = AppSettings.shouldBackupApps();
				for(AppPackage ap : dataForEditSelection.apps) {
					ap.selected = previouslySelected.contains(ap.packageName);
				}
			}
		}		
	}
	
	/**
	 * Fills the music list in place and marks each track as selected if its filename is in the
	 * saved set.
	 */
	private void initEditSelectionMusicsIfNeeded() {
		if(isEditSelection && dataForEditSelection.musics.size() == 0) {
			MediaFile.getMusicFiles(dataForEditSelection.musics, cw);

			if(dataForEditSelection.musics.size() > 0) {
				Set<String> previouslySelected = AppSettings.shouldBackupMusic();
				for(MediaFile music : dataForEditSelection.musics) {
					music.selected = previouslySelected.contains(music.filename);
				}
			}
		}
	}
	
	/**
	 * Starts with an empty array, so unknown types, and apps or music with nothing loaded, give
	 * zero rows rather than null.
	 */
	private DisplayData[] getDisplayDataForEditSelection(int dataType) {
		DisplayData[] displayData = new DisplayData[0];
		Vector<DisplayData> vData = new Vector<DisplayData>();
		switch(dataType) {
		case -1: // root group
			for(int i = 0; i < groupRootItemTypes.length; i++) {
				if(!isDataTypeAllowed(groupRootItemTypes[i]))
					continue;
				DisplayData d = new DisplayData();
				d.type = groupRootItemTypes[i];
				d.name = groupRootItemNames[i];
				d.icon = cw.getResources().getDrawable(groupRootItemIcons[i]);
				// In edit mode getCheckState for apps or music loads those lists as a side effect,
				// even for root rows whose own list is never shown here.
				d.checked = getCheckState(d.type);
				vData.add(d);					
			}
			if(vData != null) {
				displayData = new DisplayData[vData.size()];
				vData.toArray(displayData);					
			}
			break;
		case -2: // data group
			for(int item : groupDataItemTypes) {
				if(!isDataTypeAllowed(item))
					continue;				
				DisplayData d = new DisplayData();
				d.type = item;
				// Data-group rows take their name from DATATYPE_NAMES indexed by type and get no
				// icon.
				d.name = AppSettings.DATATYPE_NAMES[item];
				d.checked = getCheckState(d.type);
				vData.add(d); 				
			}
			if(vData != null) {
				displayData = new DisplayData[vData.size()];
				vData.toArray(displayData);					
			}
			break;			
		case 9: // apps
			initEditSelectionAppsIfNeeded();
			if(dataForEditSelection.apps.size() > 0) {
				displayData = new DisplayData[dataForEditSelection.apps.size()];
				for(int i = 0; i < dataForEditSelection.apps.size(); i++) {
					displayData[i] = new DisplayData();
					AppPackage ap = dataForEditSelection.apps.get(i);
					displayData[i].icon = ap.icon;
					displayData[i].checked = ap.selected ? 1 : 0;
					displayData[i].name = ap.displayName;
					// A 0 size means the APK length was unavailable, so the name is shown without
					// a size suffix.
					long fsize = getApkFilesize(ap);
					if(fsize > 0)
						displayData[i].name += " (" + Utils.getFileSizeString(fsize) + ")";
				}
			}
			break;
		case 13: // music
			// When the SD card isn't writable, the music list gives an empty array.
			if(SDCardFile.isSDCardWritable()) {
				initEditSelectionMusicsIfNeeded();
				if(dataForEditSelection.musics.size() > 0) {
					displayData = new DisplayData[dataForEditSelection.musics.size()];
					for(int i = 0; i < dataForEditSelection.musics.size(); i++) {
						displayData[i] = new DisplayData();
						MediaFile mf = dataForEditSelection.musics.get(i);
						displayData[i].icon = mf.icon;
						displayData[i].checked = mf.selected ? 1 : 0;
						displayData[i].name = mf.title; 
						File f = new File(mf.filename);
						// Unlike apps, the suffix is always appended here, even when the length is
						// 0.
						displayData[i].name += " (" + Utils.getFileSizeString(f.length()) + ")";
					}
				}
			}
			break;
		}	
		
		return displayData;
	}
	
	/**
	 * Group ids recurse into their member types; values other than 0 to 15, -1 and -2 do nothing.
	 * A type whose fetched list is empty is fetched again on the next call.
	 */
	private void initDataForRestoreDeleteIfNeeded(int dataType) {
		if(dataType >= 0 && dataType < 16) {
			if(dataForRestoreDelete[dataType].info.size() == 0)
				dataForRestoreDelete[dataType].info = AppSettings.getFilesListByType(dataType);
		}
		else if(dataType == -1) {
			for(int type : groupRootItemTypes) {
				initDataForRestoreDeleteIfNeeded(type);
			}
		}
		else if(dataType == -2) {
			for(int type : groupDataItemTypes) {
				initDataForRestoreDeleteIfNeeded(type);
			}
		}
	}
	
	/**
	 * Starts as null, so any type without a case below, for example 3, returns null rather than an
	 * empty array.
	 */
	private DisplayData[] getDisplayDataForRestoreDelete(int dataType) {
		DisplayData[] displayData = null;
		Vector<DisplayData> vData = new Vector<DisplayData>();
		initDataForRestoreDeleteIfNeeded(dataType);
		
		switch(dataType) {
		case -1: // root group
			for(int i = 0; i < groupRootItemTypes.length; i++) {	
				if(!isDataTypeAllowed(groupRootItemTypes[i]))
					continue;				
				DisplayData d = new DisplayData();
				d.type = groupRootItemTypes[i];
				d.name = groupRootItemNames[i];
				d.icon = cw.getResources().getDrawable(groupRootItemIcons[i]);
				d.checked = getCheckState(d.type);
				vData.add(d);					
			}
			if(vData != null) {
				displayData = new DisplayData[vData.size()];
				vData.toArray(displayData);					
			}
			break;
		case -2: // data group
			for(int item : groupDataItemTypes) {
				if(!isDataTypeAllowed(item))
					continue;				
				DisplayData d = new DisplayData();
				d.type = item;
				d.name = AppSettings.DATATYPE_NAMES[item];
				d.checked = getCheckState(d.type);
				vData.add(d); 				
			}
			if(vData != null) {
				displayData = new DisplayData[vData.size()];
				vData.toArray(displayData);					
			}
			break;					
		case 9: // apps
			displayData = new DisplayData[dataForRestoreDelete[dataType].info.size()];
			for(int i = 0; i < dataForRestoreDelete[dataType].info.size(); i++) {
				displayData[i] = new DisplayData(); 
					
				DSFileInfo info = dataForRestoreDelete[dataType].info.get(i);
				// The ACL bytes are fetched once and cached on the info object, so later calls and
				// other rows reuse them.
				if(info.AclData == null) 
					info.AclData = AppSettings.getACLDataByFileID(info.FileID);
				
				if(info.AclData != null) {
					// Name and icon come from the decoded ACL data; if that gives no display name,
					// the stored FileName is used instead.
					AppPackage ap = UserAppsData.loadAppACLData(cw, info.AclData);
					if(ap.displayName != null) {
						displayData[i].name = ap.displayName;
						displayData[i].icon = ap.icon;
					}
					else
						displayData[i].name = info.FileName;
				}
				else 
					displayData[i].name = info.FileName;
						
				displayData[i].checked = info.selected ? 1 : 0;
			}
				
			break;
		case 13: // music
			displayData = new DisplayData[dataForRestoreDelete[dataType].info.size()];
			for(int i = 0; i < dataForRestoreDelete[dataType].info.size(); i++) {
				displayData[i] = new DisplayData();
					
				DSFileInfo info = dataForRestoreDelete[dataType].info.get(i);
				if(info.AclData == null)
					info.AclData = AppSettings.getACLDataByFileID(info.FileID);
				
				if(info.AclData != null) {
					MediaFile mf = MusicFilesData.loadAppACLData(cw, info.AclData);
					// An empty or missing title falls back to the stored FileName.
					if(mf.title != null && mf.title.length() > 0)
						displayData[i].name = mf.title;
					else
						displayData[i].name = info.FileName;
				}
				else {
					displayData[i].name = info.FileName;
				}
				displayData[i].checked = info.selected ? 1 : 0;
			}
			break;			
		case 7: // photo
			// Photo rows carry only their check state, with no name or icon; the image bytes are
			// fetched per row through getThumbnailData.
			displayData = new DisplayData[dataForRestoreDelete[dataType].info.size()];
			for(int i = 0; i < dataForRestoreDelete[dataType].info.size(); i++) {
				displayData[i] = new DisplayData();
					
				DSFileInfo info = dataForRestoreDelete[dataType].info.get(i);
				displayData[i].checked = info.selected ? 1 : 0;
			}
			break;					
				
		case 8: // video
			displayData = new DisplayData[dataForRestoreDelete[dataType].info.size()];
			for(int i = 0; i < dataForRestoreDelete[dataType].info.size(); i++) {
				displayData[i] = new DisplayData();
					
				DSFileInfo info = dataForRestoreDelete[dataType].info.get(i);
				if(info.AclData == null)
					info.AclData = AppSettings.getACLDataByFileID(info.FileID);
				
				// Video rows pass the raw ACL bytes through in data, leaving the decoding to the
				// caller.
				displayData[i].data = info.AclData;
				displayData[i].checked = info.selected ? 1 : 0;
			}				
			break;		
					
		case 10: // SD card files
			displayData = new DisplayData[dataForRestoreDelete[dataType].info.size()];
			for(int i = 0; i < dataForRestoreDelete[dataType].info.size(); i++) {
				displayData[i] = new DisplayData();
					
				DSFileInfo info = dataForRestoreDelete[dataType].info.get(i);
				// Skips the prefix length minus one, which keeps its final backslash. For example,
				// DirName "Android\Backup\sdcard\DCIM\" and FileName "a.jpg" give "\DCIM\a.jpg". A
				// DirName shorter than the prefix throws StringIndexOutOfBoundsException.
				displayData[i].name = info.DirName.substring("Android\\Backup\\sdcard\\".length() - 1) + info.FileName;
				displayData[i].icon = cw.getResources().getDrawable(R.drawable.icon_file);
				displayData[i].checked = info.selected ? 1 : 0;
			}
			break;
		}
		
		return displayData;
	}
	
	public DisplayData[] getDisplayData(int dataType) {
		DisplayData[] displayData;
		if(isEditSelection) {
			displayData = getDisplayDataForEditSelection(dataType);
		}
		else {
			displayData = getDisplayDataForRestoreDelete(dataType);
		}
		return displayData;
	}
 
	/**
	 * Only valid in the non-edit mode. The index matches the row order because rows are built in
	 * list order. The bytes are fetched from AppSettings on every call and not cached.
	 */
	public byte[] getThumbnailData(int dataType, int index) {
		DSFileInfo info = dataForRestoreDelete[dataType].info.get(index);
		return AppSettings.getACLDataByFileID(info.FileID);
	}

	/**
	 * Only apps and music need this step, since their flags live in memory. The full set of
	 * selected names is written each time.
	 */
	private void saveEditSelectedDataIntoDB(int dataType) {
		if(!isEditSelection)
			return;
		
		switch(dataType) {
		case 9: 
		{	
			Vector<String> selectedApps = new Vector<String>();
			for(int i = 0; i < dataForEditSelection.apps.size(); i++) {
				AppPackage ap = dataForEditSelection.apps.get(i);
				if(ap.selected) {
					selectedApps.add(ap.packageName);
					Log.d("EditSelectionApps", ap.packageName + " selected in UI");
				}
			}
			AppSettings.enableBackupApps(selectedApps);
			break;
		}
		case 13:
		{
			Vector<String> selectedMusics = new Vector<String>();
			for(int i = 0; i < dataForEditSelection.musics.size(); i++) {
				MediaFile mf = dataForEditSelection.musics.get(i);
				if(mf.selected) {
					selectedMusics.add(mf.filename);
					Log.d("EditSelectionMusics", mf.filename + " selected in UI");
				}
			}
			AppSettings.enableBackupMusic(selectedMusics);
			
			break;
		}
		}	
	}
	/**
	 * Case 0 falls through to the shared enableBackup call, with checked forced to false on API
	 * level 9 and above, so type 0 can't be enabled there. A value of -1 matches no case and only
	 * reaches the save step, which ignores it.
	 */
	private void updateDataSelectionForEditSelection(int dataType, boolean checked) {
		switch(dataType) {
		case -2:
			for(int item : groupDataItemTypes) {
				updateDataSelectionForEditSelection(item, checked);
			}				
			break;		
		case 0:
			if(Build.VERSION.SDK_INT>=9)
				checked = false;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 11:
		case 12:
		case 14:
		case 15:
			AppSettings.enableBackup(dataType, checked);
			break;
		case 9: 
			if(dataForEditSelection.apps != null) {
				for(AppPackage ap : dataForEditSelection.apps)
					ap.selected = checked; 
			}
			break;
		case 13:
			if(dataForEditSelection.musics != null) {
				for(MediaFile mf : dataForEditSelection.musics) {
					mf.selected = checked;
				}
			}
			break;			
		}	
		
		// Runs after every call, including each recursive call from the -2 case, so each app or
		// music change is saved at once.
		saveEditSelectedDataIntoDB(dataType);
	}
	
	/**
	 * Only changes the in-memory selected flags of the fetched lists. Nothing is written back to
	 * AppSettings.
	 */
	private void updateDataSelectionForRestoreDelete(int dataType, boolean checked) {
		if(dataType >= 0 && dataType < 16) {
			for(DSFileInfo info : dataForRestoreDelete[dataType].info) {
				info.selected = checked;
			}
		}
		else if(dataType == -1) {
			for(int type : groupRootItemTypes) {
				updateDataSelectionForRestoreDelete(type, checked);
			}
		}
		else if(dataType == -2) {
			for(int type : groupDataItemTypes) {
				updateDataSelectionForRestoreDelete(type, checked);
			}			
		}
	}

	/**
	 * Touches only types 0 to 15, not the group ids. In edit mode each reset is also saved.
	 */
	public void resetDataSelection() {
		for(int i = 0; i < 16; i++)
			updateDataSelection(i, false);
	}
	
	public void updateDataSelection(int dataType, boolean checked) {
		if(isEditSelection) {
			updateDataSelectionForEditSelection(dataType, checked);
		}
		else {
			updateDataSelectionForRestoreDelete(dataType, checked);
		}
	}
	
	/**
	 * For apps and music, row i is applied to list entry i, so data must be the array that
	 * getDisplayData returned for the same type, in the same order and length.
	 */
	private void updateDataSelectionForEditSelection(int dataType, DisplayData[] data) {
		switch(dataType) {
		case -1:
		case -2: 
			if(data != null) {
				for(DisplayData d : data) {
					// A partially checked entry (2) keeps its type's own selection.
					if(d.checked != 2)
						updateDataSelectionForEditSelection(d.type, d.checked == 1);
				}
			}		
			break;		
		case 9: 
			for(int i = 0; i < data.length; i++) {
				AppPackage ap = dataForEditSelection.apps.get(i);
				ap.selected = (data[i].checked == 1); 
			}
			break;
		case 13:
			for(int i = 0; i < data.length; i++) {
				MediaFile mf = dataForEditSelection.musics.get(i);
				mf.selected = (data[i].checked == 1); 
			}
			break;			
		}	
		
		saveEditSelectedDataIntoDB(dataType);
	}
	
	/**
	 * For a type from 0 to 15, row i updates info entry i. For a group id, each row is routed to
	 * its own type, and rows whose type is not in that group are skipped.
	 */
	private void updateDataSelectionForRestoreDelete(int dataType, DisplayData[] data) {
		for(int i = 0; i < data.length; i++) {
			if(dataType >= 0 && dataType < 16) {
				DSFileInfo info = dataForRestoreDelete[dataType].info.get(i);
				info.selected = (data[i].checked == 1);
			}
			else if(dataType == -1) {
				for(int type : groupRootItemTypes) {
					// Entries whose type is not a member of the group are ignored, and a partially
					// checked entry (2) keeps its type's own selection.
					if(type == data[i].type && data[i].checked != 2) {
						updateDataSelection(data[i].type, data[i].checked == 1);
						break;
					}
				}
			}
			else if(dataType == -2) {
				for(int type : groupDataItemTypes) {
					if(type == data[i].type && data[i].checked != 2) {
						updateDataSelection(data[i].type, data[i].checked == 1);
						break;
					}
				}			
			}			
		}
	}	
	
	public void updateDataSelection(int dataType, DisplayData[] data) {
		if(isEditSelection) {
			updateDataSelectionForEditSelection(dataType, data);
		}
		else {
			updateDataSelectionForRestoreDelete(dataType, data);
		}	
	}
	
	/**
	 * Types with a stored flag, the -2 group and SD card files (10) return AppSettings state
	 * directly. Apps and music count their flags: 3 of 5 selected gives 2, all 5 gives 1. -1 and
	 * unknown types leave both counts at 0 and give 0.
	 */
	private int getCheckStateForEditSelection(int dataType) {
		int state = 0;
		int cntChecked = 0, cntTotal = 0;
		switch(dataType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 11:
		case 12:
		case 14:
		case 15:
			state = AppSettings.shouldBackup(dataType) ? 1 : 0;
			return state;
		case -2:
			state = AppSettings.shouldBackupDataState();
			return state;
		case 9: 
		{
			initEditSelectionAppsIfNeeded();
			for(AppPackage ap : dataForEditSelection.apps) {
				if(ap.selected)
					cntChecked++;
			}
			cntTotal = dataForEditSelection.apps.size();
			break;
		}
		case 13:
		{
			initEditSelectionMusicsIfNeeded();
			for(MediaFile mf : dataForEditSelection.musics) {
				if(mf.selected)
					cntChecked++;
			}
			cntTotal = dataForEditSelection.musics.size();
			break;			
		}
		case 10:
			state = AppSettings.shouldBackupFilesState(cw);
			return state;
		}
		
		// This is tested first, so an empty list gives 0 rather than matching the "all checked"
		// case.
		if(cntChecked == 0)
			state = 0;
		else if(cntChecked == cntTotal)
			state = 1;
		else
			state = 2;		
		
		return state;
	}
	
	/**
	 * For a group, a partially checked member adds to neither count, so the group shows 2. For
	 * example, Contacts at 1 and Music at 2 give a total of 2 with 1 checked and 0 unchecked,
	 * which yields 2. Unknown types give 0.
	 */
	private int getCheckStateForRestoreDelete(int dataType) {
		int state = 0;
		int cntChecked = 0, cntUnchecked = 0, cntTotal = 0;
		if(dataType >= 0 && dataType < 16) { 
			for(DSFileInfo info : dataForRestoreDelete[dataType].info) {
				cntTotal++;
				if(info.selected) 
					cntChecked++;
				else
					cntUnchecked++;
			}
		}
		else if(dataType == -1) {
			for(int type : groupRootItemTypes) {
				if(!isDataTypeAllowed(type))
					continue;
				cntTotal++;
				switch(getCheckState(type)) {
				case 0:
					cntUnchecked++;
					break;	
				case 1:
					cntChecked++;
					break;
				}
			}
		}
		else if(dataType == -2) {
			for(int type : groupDataItemTypes) {
				if(!isDataTypeAllowed(type))
					continue;
				cntTotal++;
				switch(getCheckState(type)) {
				case 0:
					cntUnchecked++;
					break;	
				case 1:
					cntChecked++;
					break;
				}
			}			
		}

		// Tested first, so an empty list or a group with no allowed members gives 0.
		if(cntUnchecked == cntTotal)
			state = 0;
		else if(cntChecked == cntTotal)
			state = 1;
		else
			state = 2;
		
		return state;
	}
	
	public int getCheckState(int dataType) {
		int state = 0;
		
		if(isEditSelection) {
			state = getCheckStateForEditSelection(dataType);
		}
		else {
			state = getCheckStateForRestoreDelete(dataType);
		}
		
		return state;
	}
	
	/**
	 * Joins the DATATYPE_NAMES of allowed types whose state is nonzero, in type order, separated
	 * by ", ", and gives "None" if there are none. Partially checked types count as selected.
	 */
	public String getSelectedDataTypeString() {
		String s = "";
		for(int i = 0; i < 16; i++) {
			if(isDataTypeAllowed(i) && getCheckState(i) != 0) {
				if(s != "") s += ", ";
				s += AppSettings.DATATYPE_NAMES[i];
			}
		}
		if(s == "") s = "None"; 
		return s;
	}
	
	/**
	 * Returns the stored vector itself, so changes the caller makes to its entries' selected flags
	 * change this object's selection. Only valid in the non-edit mode.
	 */
	public Vector<DSFileInfo> getDataSelectionInfo(int dataType) {
		return dataForRestoreDelete[dataType].info;
	}
	
	public boolean isForEditSelection() {
		return isEditSelection;
	}
	
	/**
	 * Clears all flags first, so a null array leaves every type disallowed. Listed types must be
	 * in the range 0 to 15, or the array index throws. Type 0 on API level 9 and above, and every
	 * type in BACKUP_ITEMS_IGNORE, are then turned off regardless of the list.
	 */
	public void setAllowedItems(int[] itemTypes) {
		for(int i = 0; i < isItemTypeAllowed.length; i++) {
			isItemTypeAllowed[i] = false;
		}
		if(itemTypes == null)
			return;
		for(int type : itemTypes) {
			isItemTypeAllowed[type] = true;
		}
		
		if(Build.VERSION.SDK_INT>=9)
			isItemTypeAllowed[0] = false;
		for(int type : AppSettings.BACKUP_ITEMS_IGNORE) {
			isItemTypeAllowed[type] = false;
		}
	}
	
	/**
	 * A group id counts as allowed if at least one of its member types is allowed; any other value
	 * outside 0 to 15 is not allowed.
	 */
	public boolean isDataTypeAllowed(int dataType) {
		boolean allowed = false;
		if(dataType >= 0 && dataType < 16) {
			allowed = isItemTypeAllowed[dataType];
		}
		else if(dataType == -1) {
			for(int type : groupRootItemTypes) {
				if(isDataTypeAllowed(type)) {
					allowed = true;
					break;
				}
			}
		}
		else if(dataType == -2) {
			for(int type : groupDataItemTypes) {
				if(isDataTypeAllowed(type)) {
					allowed = true;
					break;
				}
			}			
		}
		return allowed;
	}
}
