/*
 * A preference screen where the user sets an optional time window, a number of generations to keep
 * and the data types, then sends a delete request to the background service. Per-type generation
 * times come from AppSettings.getGenList, are filtered by the window into gensByTypes and merged
 * into the sorted availableGens, whose ends seed the date pickers. Picking a bound runs a date
 * dialog, then a time dialog, and onTimeSet refilters with the new window. The flag setAfter tells
 * these shared callbacks which bound is being edited. OK builds the request from the selected
 * files through getDeleteItems.
 */
package com.welvaza.welvaza13;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.welvaza.welvaza13.data.DeleteItemInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class Delete extends PreferenceActivity implements TimePickerDialog.OnTimeSetListener,
		DatePickerDialog.OnDateSetListener, ParentPreference {

	/**
	 * Date pattern for the bound summaries: full weekday, month name, day, four-digit year and
	 * 12-hour time with an AM/PM marker.
	 */
	private static final String FMT = "EEEE, MMMM dd, yyyy h:mmaa";
	/**
	 * Set in onPreferenceTreeClick before a dialog opens, so the shared onDateSet and onTimeSet
	 * callbacks write either the after fields or the before fields.
	 */
	private boolean setAfter = true;
	/**
	 * A year of 0 marks a bound as unset; the code tests only the year field for this. Months are
	 * zero-based Calendar months. keepNumGens is set to 1 in onCreate and reset.
	 */
	private int beforeYear = 0, beforeMonth = 0, beforeDay = 0,
			beforeHour = 0, beforeMin = 0, afterYear = 0, afterMonth = 0,
			afterDay = 0, afterHour = 0, afterMin = 0, keepNumGens = 0;
	/**
	 * Millisecond bounds used by getDeleteItems; they stay 0 until a bound is set in onTimeSet and
	 * keep their last value afterwards.
	 */
	private long afterTime = 0, beforeTime = 0;
	private DatePickerDialog datePickerDialog;
	private TimePickerDialog timePickerDialog;
	private Button btnOK, btnReset;
	private Preference backupAfterPref, backupBeforePref, itemsPref;
	private EditTextPreference keepNumGensPref;
	/**
	 * Per data type index 0..15, the sorted millisecond times of the generations inside the
	 * current window; a type gets an entry only when getGenList returned a non-null list for it.
	 */
	private Hashtable<Integer, Vector<Long>> gensByTypes = new Hashtable<Integer, Vector<Long>>();
	/**
	 * Union of gensByTypes for the chosen types, sorted ascending, with each time listed once.
	 */
	private Vector<Long> availableGens = new Vector<Long>();
	/**
	 * -1 means no generation is known, and the pickers then start at today's date.
	 */
	private long oldestGen = -1, newestGen = -1;

	/**
	 * Merges through a HashSet so that a time shared by several types counts once, e.g. type 0
	 * {100, 200} and type 3 {200, 300} give [100, 200, 300]; types with no entry are skipped.
	 */
	private void computeGenerations(int[] types) {
		HashSet<Long> set = new HashSet<Long>();
		for (int i = 0; i < types.length; i++) {
			Vector<Long> g = gensByTypes.get(new Integer(types[i]));
			if (g != null) {
				for (int j = 0; j < g.size(); j++) {
					set.add(g.elementAt(j));
				}
			}
		}
		availableGens.clear();

		Iterator<Long> iter = set.iterator();
		while (iter.hasNext()) {
			availableGens.add(iter.next());
		}

		Collections.sort(availableGens);
	}
	
	private int[] getAllTypes() {
		int[] types = new int[16];
		for (int i = 0; i < types.length; i++) {
			types[i] = i;
		}
		return types;
	}

	/**
	 * -1 for either bound leaves that side open. Only types whose list is non-null get their entry
	 * replaced, so other types keep any earlier entry. availableGens is then rebuilt over all 16
	 * types.
	 */
	private void computeGenerationsByTypes(long after, long before) {
		Log.d("Delete", "computeGenerationsByTypes: after " + after
				+ ", before " + before);

		Log.d("Delete", "== Generations get from AppSettings.getGenList() ==");
		for (int i = 0; i < 16; i++) {
			Vector<DSBlogInfo> v = AppSettings.getGenList(i);
			if (v != null) {
				Vector<Long> g = new Vector<Long>();
				String s = "Data type " + i + " generations: ";
				for (int j = 0; j < v.size(); j++) {
					DSBlogInfo bi = v.elementAt(j);
					// Scaled by 1000 so it compares with millisecond bounds from
					// Calendar.getTimeInMillis, e.g. 1500 becomes 1500000.
					long time = bi.BackupType * 1000L;
					s += time;

					boolean add = true;
					// The bounds are inclusive: a time equal to after or before is kept.
					if (after != -1) {
						if (time < after) {
							add = false;
						}
					}
					if (before != -1) {
						if (time > before) {
							add = false;
						}
					}

					if (add) {
						Long id = new Long(time);
						g.add(id);
					} else {
						s += "(Out of range)";
					}

					s += ", ";
				}
				Log.d("Delete", s);
				Collections.sort(g);
				gensByTypes.put(new Integer(i), g);
			}
		}
		
		computeGenerations(getAllTypes());
	}

	/**
	 * Returns, in ascending order, the type indexes that have at least one generation in the
	 * current window, or null when no type has one.
	 */
	private int[] computeAllowedTypes() {
		Vector<Integer> types = new Vector<Integer>();
		for (int i = 0; i < 16; i++) {
			Vector<Long> v = gensByTypes.get(new Integer(i));
			if (v.size() > 0) {
				types.add(new Integer(i));
			}
		}
		int[] a = null;
		if (types.size() > 0) {
			a = new int[types.size()];
			for (int j = 0; j < types.size(); j++) {
				a[j] = types.elementAt(j);
			}
			return a;
		}
		return a;
	}

	/**
	 * Callback from ParentPreference that narrows availableGens to the given types; a null or
	 * empty array leaves it unchanged.
	 */
	@Override
	public void updateDataTypes(int[] types) {
		if (types != null && types.length > 0) {
			computeGenerations(types);
		}
	}
	
	/**
	 * Clears both bounds and their summaries, sets the keep count back to 1, rescans with an open
	 * window and resets the shared data selection.
	 */
	private void reset() {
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
		
		keepNumGens = 1;

		backupAfterPref.setSummary("Not specified");
		backupBeforePref.setSummary("Not specified");
		itemsPref.setSummary("None");

		keepNumGensPref.setText("1");
		keepNumGensPref.setSummary("Last 1 generation(s)");

		// oldestGen and newestGen are refilled as in onCreate, so after a reset the pickers start
		// from the available generations again.
		computeGenerationsByTypes(-1, -1);
		if (availableGens.size() > 0) {
			oldestGen = availableGens.elementAt(0);
			newestGen = availableGens.elementAt(availableGens.size() - 1);
		}
		
		// Reset the data selection
		AppSettings.dataSelection.resetDataSelection();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preferences must be loaded before the findPreference lookups below, and the layout
		// must be set before the buttons are found.
		addPreferencesFromResource(R.xml.delete_pref);
		setContentView(R.layout.delete);

		backupAfterPref = findPreference("backupAfter");
		backupBeforePref = findPreference("backupBefore");
		itemsPref = findPreference("setItems");

		// Hands the selection screen the types that currently have generations; allowedTypes is
		// null when there are none.
		itemsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = IntentFactory.getEditSelectionParent();
				int[] allowedTypes = computeAllowedTypes();
				i.putExtra("allowedTypes", allowedTypes);
				startActivity(i);
				return true;
			}
		});

		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish does not clear the fields, so getDeleteItems still reads the current
				// window and keep count after it.
				finish();
				
				Intent i = IntentFactory.getBackgroundService();
				i.putExtra("OPERATION", BackgroundService.OPERATION_DELETE);
				ArrayList<DeleteItemInfo> deleteItems = getDeleteItems();
				String key = "DEL_GENERATIONS_TYPE_";
				i.putParcelableArrayListExtra(key, deleteItems);
				startService(i);
			}
		});

		btnReset = (Button) findViewById(R.id.btnReset);
		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
			}
		});

		keepNumGensPref = (EditTextPreference) findPreference("keepGen");
		keepNumGensPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Prefills the dialog with the current count, uses a numeric keyboard and
						// selects the text, so typing replaces it.
						keepNumGensPref.getEditText().setText(
								keepNumGens + "");
						keepNumGensPref.getEditText().setInputType(
								InputType.TYPE_CLASS_NUMBER);
						keepNumGensPref.getEditText().setSelectAllOnFocus(true);
						return true;
					}
				});
		keepNumGensPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						try {
							// Negative or non-numeric input, e.g. "-2" or "abc", leaves
							// keepNumGens and the summary unchanged, but returning true still lets
							// the preference store the text.
							int inputGens = Integer.parseInt((String) newValue);
							if (inputGens >= 0) {
								keepNumGens = inputGens;
								preference.setSummary("Last " + (String) newValue + " generation(s)");
							}
						} catch (Exception e) {
						}
						return true;
					}
				});
		
		keepNumGens = 1;
		keepNumGensPref.setText(keepNumGens + "");
		keepNumGensPref.setSummary("Last 1 generation(s)");
		
		backupAfterPref.setSummary("Not specified");
		backupBeforePref.setSummary("Not specified");
		itemsPref.setSummary("None");

		// First scan with an open window; because availableGens is sorted, its first and last
		// elements are the oldest and newest times.
		computeGenerationsByTypes(-1, -1);
		if (availableGens.size() > 0) {
			oldestGen = availableGens.elementAt(0);
			newestGen = availableGens.elementAt(availableGens.size() - 1);
		}
		
		// Tells the shared selection which types may be chosen, the same array that is later
		// passed to the selection screen.
		AppSettings.dataSelection.setAllowedItems(computeAllowedTypes());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the summary on return from the selection screen, which edits
		// AppSettings.dataSelection.
		itemsPref.setSummary(AppSettings.dataSelection.getSelectedDataTypeString());
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// While a date dialog is showing, clicks open no second dialog.
		if (datePickerDialog != null && datePickerDialog.isShowing()) {
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		if (preference == backupAfterPref) {
			setAfter = true;
			int year = afterYear, month = afterMonth, day = afterDay;
			// An unset bound opens on the date of the oldest generation for after, or the newest
			// for before, or on today when none is known.
			if (afterYear == 0) {
				Calendar now = Calendar.getInstance();
				if (oldestGen != -1) {
					now.setTimeInMillis(oldestGen);
				}
				year = now.get(Calendar.YEAR);
				month = now.get(Calendar.MONTH);
				day = now.get(Calendar.DAY_OF_MONTH);
			}
			datePickerDialog = new DatePickerDialog(this, this, year, month, day);
			datePickerDialog.show();
		} else if (preference == backupBeforePref) {
			setAfter = false;
			int year = beforeYear, month = beforeMonth, day = beforeDay;
			if (beforeYear == 0) {
				Calendar now = Calendar.getInstance();
				if (newestGen != -1) {
					now.setTimeInMillis(newestGen);
				}
				year = now.get(Calendar.YEAR);
				month = now.get(Calendar.MONTH);
				day = now.get(Calendar.DAY_OF_MONTH);
			}
			datePickerDialog = new DatePickerDialog(this, this, year, month, day);
			datePickerDialog.show();
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@SuppressWarnings("deprecation")
	private void updateTime() {
		if (setAfter) {
			Calendar c = Calendar.getInstance();
			c.set(afterYear, afterMonth, afterDay, afterHour, afterMin);
			backupAfterPref.setSummary(formatTime(this, c));
		} else {
			Calendar c = Calendar.getInstance();
			c.set(beforeYear, beforeMonth, beforeDay, beforeHour, beforeMin);
			backupBeforePref.setSummary(formatTime(this, c));
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if (setAfter) {
			afterHour = hourOfDay;
			afterMin = minute;
		} else {
			beforeHour = hourOfDay;
			beforeMin = minute;
		}
		updateTime();

		long after = -1, before = -1;
		if (afterYear != 0) {
			Calendar c = Calendar.getInstance();
			c.set(afterYear, afterMonth, afterDay, afterHour, afterMin);
			after = c.getTimeInMillis();
			afterTime = after;
		}
		if (beforeYear != 0) {
			Calendar c = Calendar.getInstance();
			c.set(beforeYear, beforeMonth, beforeDay, beforeHour, beforeMin);
			before = c.getTimeInMillis();
			beforeTime = before;
		}
		computeGenerationsByTypes(after, before);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Ignores a date while a time dialog is already showing, so only one time dialog is open
		// at a time.
		if (timePickerDialog != null && timePickerDialog.isShowing()) {
			return;
		}

		if (setAfter) {
			afterYear = year;
			afterMonth = monthOfYear;
			afterDay = dayOfMonth;

			int hour = afterHour, min = afterMin;
			// When the stored hour is 0 the minute is reset as well, so 0:30 reopens the time
			// dialog at 0:00.
			if (afterHour == 0) {
				hour = 0;
				min = 0;
			}
			timePickerDialog = new TimePickerDialog(Delete.this, this, hour,
					min, DateFormat.is24HourFormat(Delete.this));
			timePickerDialog.show();
		} else {
			beforeYear = year;
			beforeMonth = monthOfYear;
			beforeDay = dayOfMonth;

			int hour = beforeHour, min = beforeMin;
			if (beforeHour == 0) {
				hour = 0;
				min = 0;
			}
			timePickerDialog = new TimePickerDialog(Delete.this, this, hour,
					min, DateFormat.is24HourFormat(Delete.this));
			timePickerDialog.show();
		}
	}

	/**
	 * From this file's generations inside the window, returns the first size minus keepGens
	 * entries and leaves the last keepGens. E.g. 5 generations with keepGens 2 give the first 3;
	 * keepGens 0 gives all of them; keepGens of at least the size gives null.
	 */
	private long[] computeGenerationsToDelete(long fileID, long afterTime,
			long beforeTime, int keepGens) {

		long[] gens = null;

		Vector<Long> v = AppSettings.getGenList(fileID, afterTime, beforeTime);
		int numDel = v.size() - keepGens;
		if (numDel > 0) {
			gens = new long[numDel];
			for (int i = 0; i < numDel; i++) {
				gens[i] = v.elementAt(i);
			}
			return gens;
		}

		return gens;
	}
	
	/**
	 * Builds one item for each selected file, across all 16 types, that has a nonzero dir ID, a
	 * nonzero file ID and at least one generation to delete. Other files are left out, so the list
	 * can be empty.
	 */
	public ArrayList<DeleteItemInfo> getDeleteItems() {
		ArrayList<DeleteItemInfo> deleteItems = new ArrayList<DeleteItemInfo>();
		for (int i = 0; i < 16; i++) {
			Vector<DSFileInfo> dataInfo = AppSettings.dataSelection
					.getDataSelectionInfo(i);
			if (dataInfo != null) {
				for (DSFileInfo info : dataInfo) {
					if (info.selected) {
						DeleteItemInfo item = new DeleteItemInfo();
						item.setType(i);
						if (info.DirID != 0 && info.FileID != 0) {
							item.setDirId(info.DirID);
							item.setFileId(info.FileID);
							long[] gens = computeGenerationsToDelete(info.FileID, afterTime, beforeTime, keepNumGens);
					
							if (gens != null && gens.length > 0) {
								item.setGenIds(gens);
								deleteItems.add(item);
							}
						}
					}
				}
			}
		}
		return deleteItems;
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * A null calendar gives an empty string.
	 */
	static String formatTime(Context context, Calendar c) {
		String format = FMT;
		return c == null ? "" : (String) DateFormat.format(format, c);
	}

	static boolean get24HourMode(Context context) {
		return DateFormat.is24HourFormat(context);
	}
}
