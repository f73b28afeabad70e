/*
 * Lets the user pick a restore window, generation and data items, then starts the background
 * restore service. Backup generations for each of 16 data types are read from AppSettings,
 * filtered by the optional after and before bounds, and stored in gensByTypes. Their union feeds
 * availableGens, which is shown by the generation preference. Date and time are set through a date
 * dialog followed by a time dialog; each completed pair recomputes the generations. When OK is
 * pressed, a reason is chosen and each selected file is resolved to one generation before the
 * service intent is sent.
 */
package com.welvaza.welvaza13;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.welvaza.welvaza13.data.RestoreItemInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class Restore extends PreferenceActivity implements TimePickerDialog.OnTimeSetListener,DatePickerDialog.OnDateSetListener, ParentPreference {
	
	/**
	 * Tells the shared dialog callbacks which bound is being edited: true for the after bound,
	 * false for the before bound.
	 */
	private boolean setAfter = true;
	private Preference backupAfterPref;
	private Preference backupBeforePref;
	private Preference itemsPref;
	private GenerationPreference generationPref;
	private Button btnOK, btnReset;
	/**
	 * A year of 0 marks a bound as not yet chosen; the date and time callbacks test the year
	 * fields for this.
	 */
	private int beforeYear = 0;
	private int beforeMonth = 0;
	private int beforeDay = 0;
	private int beforeHour = 0;
	private int beforeMin = 0;
	private int afterYear = 0;
	private int afterMonth = 0;
	private int afterDay = 0;
	private int afterHour = 0;
	private int afterMin = 0;
	/**
	 * Pattern used by formatTime for the bound summaries, for example a full weekday name, month
	 * name, day, year, and a 12-hour time with an AM/PM marker.
	 */
	private static final String FMT = "EEEE, MMMM dd, yyyy h:mmaa";
	/**
	 * Millisecond bounds that getFileGenToRestore passes to AppSettings.getGenList; they are
	 * written only by onTimeSet and set back to 0 by reset.
	 */
	private long afterTime = 0;
	private long beforeTime = 0;
	private Hashtable<Integer, Vector<Long>> gensByTypes = new Hashtable<Integer, Vector<Long>>();
	private Vector<Long> availableGens = new Vector<Long>();
	/**
	 * Oldest and newest entries of availableGens, in milliseconds, used as default dates for the
	 * pickers; -1 means there are no generations.
	 */
	private long oldestGen = -1;
	private long newestGen = -1;
	private Context context = null;
	private DatePickerDialog datePickerDialog;
	private TimePickerDialog timePickerDialog;
	
	/**
	 * Returns the generation to restore for one file within the current afterTime/beforeTime
	 * window, or -1 if the window is empty or nothing matches. With selectedGen -1 the last list
	 * entry is returned. Otherwise selectedGen is divided by 1000 before comparing, so a selected
	 * 1700000000000 matches a listed 1700000000.
	 */
	private long getFileGenToRestore(int fileID, long selectedGen)
	{
		Vector<Long> gens = AppSettings.getGenList(fileID, afterTime, beforeTime);
		
		if(gens.size()>0){
			long gen = -1;
		
			if( selectedGen == -1)
			{
				//Not specified the generation, return last one
				return gens.elementAt(gens.size()-1);
			}else{
				for(int i=0;i<gens.size();i++)
				{
					gen = gens.elementAt(i);
					if(gen==selectedGen/1000){
						return gen;
					}
				}
			}
			return -1;
		}else{
			return -1;
		}		
	}
	
	/**
	 * Merges the generations of the given types into availableGens. The HashSet drops values
	 * shared by several types, and the result is sorted newest first. Types with no entry in
	 * gensByTypes are skipped.
	 */
	private void computeGenerations(int[] types)
	{
		HashSet<Long> set = new HashSet<Long>();
		for(int i=0; i < types.length; i++ ){
			Vector<Long> gensOfType = gensByTypes.get(new Integer(types[i]));
			if(gensOfType != null){
				for(int j=0; j < gensOfType.size(); j++){
					set.add(gensOfType.elementAt(j));
				}
			}
		}
		availableGens.clear();
		for(Iterator<Long> iter = set.iterator(); iter.hasNext();){
			availableGens.add(iter.next());
		}
		// sort in descending order, so latest gen is first
		Collections.sort(availableGens, Collections.reverseOrder());
	}
	
	/**
	 * Builds the type indices 0 through 15, the same range that the other loops over data types
	 * use.
	 */
	private int[] getAllTypes(){
		int[] types = new int[16];
		
		for(int i=0 ; i< types.length; i++ ){
			types[i] = i;
		}
		return types;
	}
		
	/**
	 * Rebuilds gensByTypes for each type, keeping only the generations inside the window; -1 for
	 * either bound means no limit on that side. A type whose AppSettings list is null gets no new
	 * entry, so any earlier entry for it stays. At the end, the union over all types is pushed to
	 * the generation preference.
	 */
	private void computeGenerationsByTypes(long after, long before){
		Log.d("Restore", "computeGenerationsByTypes: after " + after + ", before " + before);
		Log.d("Restore", "== Generations get from AppSettings.getGenList() ==");
		for(int i=0; i< 16; i++){
			Vector<DSBlogInfo> infos = AppSettings.getGenList(i);
			if(infos != null){
				Vector<Long> gens = new Vector<Long>();
				String s = "Data type " + i + " generations: ";
				for(int j=0; j< infos.size(); j++ ){
					DSBlogInfo bi = infos.elementAt(j);
					// BackupType is scaled by 1000 so that it can be compared with the millisecond
					// bounds.
					long time = bi.BackupType*1000;
					s += time;
					boolean add = true;
					// out of range?
					if(((after != -1) && (time < after)) || 
					   ((before != -1) && (time > before))){
						add = false;						
					}
					if(add){
						Long id = new Long(time);
						gens.add(id);						
					}else{
						s += "(Out of range)";
					}
					s += ", ";
				}					
				Log.d("Restore", s);
				Collections.sort(gens, Collections.reverseOrder());
				gensByTypes.put(new Integer(i), gens);					
			}
		}
		
		computeGenerations(getAllTypes());
		generationPref.setGenerations(availableGens);		
	}
	
	/**
	 * Lists the types that have at least one generation in range. It returns null, not an empty
	 * array, when no type qualifies.
	 */
	private int[] computeAllowedTypes(){
		Vector<Integer> types = new Vector<Integer>();
		for(int i=0 ; i<16 ;i++ ){
			Vector<Long> gens = gensByTypes.get(new Integer(i));
			if(gens != null && gens.size() > 0){
				types.add(new Integer(i));
			}
		}
		
		int[] allowed = null;
		if(types.size() > 0){
			allowed = new int[types.size()];
			for(int j=0; j < types.size(); j++){
				allowed[j] = types.elementAt(j);
			}
			return allowed;
		}else{
			return allowed;
		}
	}
	
	/**
	 * Called with the data types that were picked. A null or empty array leaves availableGens
	 * unchanged, but the preference is refreshed either way.
	 */
	public void updateDataTypes(int[] types){
		if(types != null && types.length > 0)
			computeGenerations(types);
		generationPref.setGenerations(availableGens);
	}
	
	/**
	 * Clears both bounds and the summaries, recomputes the generations with no window, takes the
	 * oldest and newest as picker defaults, and clears the data selection.
	 */
	private void reset(){
		beforeYear = 0;
		beforeMonth = 0;
		beforeDay = 0;
		beforeHour = 0;
		beforeMin = 0;
		afterYear = 0;
		afterMonth = 0;
		afterDay = 0;
		afterHour = 0;
		afterMin = 0;
		afterTime = 0;
		beforeTime = 0;
		oldestGen = -1;
		newestGen = -1;
		backupAfterPref.setSummary("Not specified");
		backupBeforePref.setSummary("Not specified");
		itemsPref.setSummary("None");
		generationPref.reset();
		// reset types, we set all types available
		computeGenerationsByTypes(-1, -1);
		if(availableGens.size()>0){
			// availableGens is sorted latest first
			oldestGen = availableGens.elementAt(availableGens.size()-1);
			newestGen = availableGens.elementAt(0);
		}
		AppSettings.dataSelection.resetDataSelection();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        addPreferencesFromResource(R.xml.restore_pref);
        setContentView(R.layout.restore);

        backupAfterPref = findPreference("backupAfter");
        backupBeforePref = findPreference("backupBefore");
        itemsPref = findPreference("setItems");
        // Opens the selection editor and passes only the types that currently have generations;
        // the extra may be null when none qualify.
        itemsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			public boolean onPreferenceClick(Preference preference) {
				Intent i = IntentFactory.getEditSelectionParent();
				int[] allowedTypes = computeAllowedTypes();
				i.putExtra("allowedTypes", allowedTypes);
				startActivity(i);
				return true;
			}});
        generationPref = (GenerationPreference) findPreference("setGeneration");
        
        btnOK = (Button)findViewById(R.id.btnOK);
        // OK opens a single-choice list of restore reasons. Their order follows the HashMap's key
        // set, so it is not the order in which they are put.
        btnOK.setOnClickListener(new View.OnClickListener() {
							
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Select restore reason");
				
				Map<String, String> optionMap = new HashMap<String, String>();
				optionMap.put("User error / Accidental Data Deletion", "1");
				optionMap.put("Device lost or stolen", "3");
				optionMap.put("Device damaged", "12");
				optionMap.put("Data loss - Hardware malfunction", "4");
				optionMap.put("Data loss - Software malfunction", "5");
				
				String[] keyArray = optionMap.keySet().toArray(new String[0]);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_list_item_single_choice,
						keyArray);

				ListView modeList = new ListView(context);
				modeList.setAdapter(adapter);
				modeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				builder.setView(modeList);
				
				final Dialog dialog = builder.create();
				// Choosing a reason closes the activity, gathers the selected items and starts the
				// service. The reason code is parsed from its string value and stored in a new
				// shared RestoreReasonInfo before startService is called.
				modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String textSelected = keyArray[position];
						String codeSelected = optionMap.get(textSelected);
						dialog.dismiss();
						finish();
						
						Intent i = IntentFactory.getBackgroundService();
						i.putExtra("OPERATION", BackgroundService.OPERATION_RESTORE);
						
						ArrayList<RestoreItemInfo> seletedItems = getRestoreItems();
						i.putParcelableArrayListExtra("SELECTED_ITEMS", seletedItems);
						AppSettings.rrInfo = new RestoreReasonInfo(0,0);
						
						AppSettings.rrInfo.restoreReasonList.ReasonID = Long.parseLong(codeSelected);
						
						startService(i);		
					}
				});

				dialog.show();
			}
		});
        btnReset = (Button)findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {							
			public void onClick(View v) {
				reset();
			}
		});
        
        backupAfterPref.setSummary("Not specified");
        backupBeforePref.setSummary("Not specified");
        itemsPref.setSummary("None");
        generationPref.reset();
        // get all generations available
        computeGenerationsByTypes(-1, -1);
		if(availableGens.size()>0){
			// availableGens is sorted latest first
        	oldestGen = availableGens.elementAt(availableGens.size()-1);
        	newestGen = availableGens.elementAt(0);
        }
        
        // Limits the selectable items to types with generations; the value is null when there are
        // none.
        AppSettings.dataSelection.setAllowedItems(computeAllowedTypes());
	}
		
	@Override
	protected void onResume(){
		super.onResume();
		 // Refresh data types, it may have been changed
		itemsPref.setSummary(AppSettings.dataSelection.getSelectedDataTypeString());
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference){
		// Check to see whether dialog was active, to prevent double rendering problem
		if(datePickerDialog != null && datePickerDialog.isShowing()){
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		if(preference == backupAfterPref){
			setAfter = true;
			int year = afterYear;
			int month = afterMonth;
			int day = afterDay;
			// not set yet
			if(afterYear == 0)
			{
				// set default value
				Calendar now = Calendar.getInstance();
				if(oldestGen != -1)
					now.setTimeInMillis(oldestGen);
				// default to today
				year = now.get(Calendar.YEAR);
				month = now.get(Calendar.MONTH);
				day = now.get(Calendar.DAY_OF_MONTH);
			}
			datePickerDialog = new DatePickerDialog(this, this, year, month, day);
			datePickerDialog.show();
		} else if(preference == backupBeforePref){
			setAfter = false;
			int year = beforeYear;
			int month = beforeMonth;
			int day = beforeDay;
			// For an unset before bound, the picker starts on the newest generation's day, or on
			// today when there are none.
			if(beforeYear == 0)
			{
				// set default value
				Calendar now = Calendar.getInstance();
				if(newestGen != -1)
					now.setTimeInMillis(newestGen);
				year = now.get(Calendar.YEAR);
				month = now.get(Calendar.MONTH);
				day = now.get(Calendar.DAY_OF_MONTH);
			}
			datePickerDialog = new DatePickerDialog(this, this, year, month, day);
			datePickerDialog.show();
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Writes the formatted bound that is being edited into its preference summary.
	 */
	private void updateTime(){
		if(setAfter){
			Calendar c = Calendar.getInstance();
			c.set(afterYear, afterMonth, afterDay, afterHour, afterMin);
			String time = formatTime(this, c);
			backupAfterPref.setSummary(time);
		} else {
			Calendar c = Calendar.getInstance();
			c.set(beforeYear, beforeMonth, beforeDay, beforeHour, beforeMin);
			String time = formatTime(this, c);
			backupBeforePref.setSummary(time);
		}
	}
	
	/**
	 * Final step of picking a bound. It stores the time, then converts each bound whose year is
	 * set into milliseconds, stores it, and filters again. A bound with no year passes -1, so that
	 * side is unlimited.
	 */
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if(setAfter){
			afterHour = hourOfDay;
			afterMin = minute;
		}else{
			beforeHour = hourOfDay;
			beforeMin = minute;
		}
		updateTime();
		// compute available generations after selecting date
		long after = -1;
		long before = -1;
		if(afterYear != 0){
			Calendar c = Calendar.getInstance();
			c.set(afterYear, afterMonth, afterDay, afterHour, afterMin);
			after = c.getTimeInMillis();
			afterTime = after;
		}
		if(beforeYear != 0){
			Calendar c = Calendar.getInstance();
			c.set(beforeYear, beforeMonth, beforeDay, beforeHour, beforeMin);
			before = c.getTimeInMillis();
			beforeTime = before;
		}
		computeGenerationsByTypes(after, before);					
	}


	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// 	We don't have an OnDismissListener to check for cancellations, so we work around that
		// by checking to see if the time dialog was closed 
		if(timePickerDialog == null || !timePickerDialog.isShowing()){
			if(setAfter){
				afterYear = year;
				afterMonth = monthOfYear;
				afterDay = dayOfMonth;
				int hour = afterHour;
				int min = afterMin;
				// use default: 12 AM
				if(afterHour == 0){
					hour = 0;
					min = 0;
				}
				timePickerDialog = new TimePickerDialog(this, this, hour, min, DateFormat.is24HourFormat(this));
				timePickerDialog.show();
			} else {
				beforeYear = year;
				beforeMonth = monthOfYear;
				beforeDay = dayOfMonth;
				int hour = beforeHour;
				int min = beforeMin;
				// use default: 12 AM
				if(beforeHour == 0){
					hour = 0;
					min = 0;
				}
				timePickerDialog = new TimePickerDialog(this, this, hour, min, DateFormat.is24HourFormat(this));
				timePickerDialog.show();
			}
		}
	}
	
	/**
	 * Builds one restore entry for each selected file across the 16 types, using the generation
	 * chosen in the preference, or -1 for the latest. Files whose generation resolves to -1 are
	 * left out.
	 */
	public ArrayList<RestoreItemInfo> getRestoreItems(){
		ArrayList<RestoreItemInfo> restoreItems = new ArrayList<RestoreItemInfo>();
		
		long selectedGen = generationPref.getSelectedGen();

		for(int i = 0;i<16;i++)
		{
			Vector<DSFileInfo> dataInfo = AppSettings.dataSelection.getDataSelectionInfo(i);
			if(dataInfo != null)
			{
				for(DSFileInfo info : dataInfo)
				{
					if(info.selected)
					{
						long gen = getFileGenToRestore(info.FileID, selectedGen);
						if(gen > -1)
						{
							RestoreItemInfo item = new RestoreItemInfo();
							item.setType(i);
							item.setFileId(info.FileID);
							item.setGenId(gen);
							// add to list
							restoreItems.add(item);
						}
					}
				}
			}
		}
		
		return restoreItems;
	}

	/**
	 * Back closes the activity without starting a restore.
	 */
	public void onBackPressed() {
		finish();
	}

	/**
	 * A null Calendar gives an empty string.
	 */
	static String formatTime(Context context, Calendar c) {
		String date = c == null ? "" :
		   		(String)DateFormat.format(FMT, c);
        return date;
    }
	    
	static boolean get24HourMode(final Context context) {
		return DateFormat.is24HourFormat(context);
	}
	        

}
