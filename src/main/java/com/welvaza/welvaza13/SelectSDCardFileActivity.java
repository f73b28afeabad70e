/*
 * Lets the user browse a flat list of backslash-separated paths as a folder tree and tick single
 * files or whole folders. The full list is loaded once from AppSettings.dataSelection into
 * allData. refreshDisplayData derives the rows for currentDir, each with a tri-state mark. Taps
 * change a mark and push it into allData through updateSelection, and pressing back at the root
 * writes allData back. Marks use 0 for unchecked, 1 for checked and 2 for partly checked.
 */
package com.welvaza.welvaza13;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvaza.welvaza13.data.model.DataSelection.DisplayData;

import java.util.SortedSet;
import java.util.TreeSet;

public class SelectSDCardFileActivity extends Activity {
	/**
	 * Every selectable path with its own checked flag; display rows are derived from it and every
	 * tap is written back into it.
	 */
	private DisplayData[] allData = null;
	/**
	 * Rows for the immediate children of currentDir, rebuilt on each refresh; directory names are
	 * stored without their trailing backslash.
	 */
	private DisplayData[] displayData = null;
	private ListView lView;
	private TextView tvCurrentDir;
	private static final int DATA_TYPE_FILE = 0;
	private static final int DATA_TYPE_DIRECTORY = 1;

	private String SDCARD_ROOT_DIR = null;
	/**
	 * Always ends with a backslash, which the prefix tests and path joins below rely on.
	 */
	private String currentDir = null;

	private void refreshDisplayData() {
		// filter and setup data to display
		SortedSet<String> displaySet = new TreeSet<String>();

		int i;
		for (i = 0; i < allData.length; i++) {
			DisplayData item = allData[i];
			int sIndex;
			String childPath;

			// Only paths under currentDir count, and the rest of each path is cut after its first
			// backslash so deeper entries collapse into their top folder. With currentDir \r\, the
			// path \r\a\b.txt gives a\ (a folder) and \r\c.txt gives c.txt (a file).
			if (item.name.startsWith(currentDir)) {
				childPath = item.name.substring(currentDir.length());

				sIndex = childPath.indexOf('\\');
				if (sIndex > 0) {
					childPath = childPath.substring(0, sIndex + 1);
				}

				// The TreeSet drops duplicates, such as many files in one folder, and keeps the
				// rows sorted by name.
				displaySet.add(childPath);
			}
		}

		displayData = new DisplayData[displaySet.size()];
		i = 0;

		for (String s : displaySet) {
			displayData[i] = new DisplayData();

			// A kept trailing backslash is the only thing that marks a directory row.
			if (s.endsWith("\\")) {
				displayData[i].name = s.substring(0, s.length() - 1);
				displayData[i].type = DATA_TYPE_DIRECTORY;
				displayData[i].icon = getResources().getDrawable(
						R.drawable.icon_folder);
			} else {
				displayData[i].name = s;
				displayData[i].type = DATA_TYPE_FILE;
				displayData[i].icon = getResources().getDrawable(
						R.drawable.icon_file);
			}

			// Rebuilds the full path, adding a backslash for folders, so a folder matches every
			// descendant by prefix while a file matches only itself.
			String str = currentDir + displayData[i].name;
			if (displayData[i].type == DATA_TYPE_DIRECTORY) {
				str += "\\";
			}
			int total = 0;
			int checkedCount = 0;
			int uncheckCount = 0;

			for (int j = 0; j < allData.length; j++) {
				if (displayData[i].type == DATA_TYPE_DIRECTORY ? allData[j].name.startsWith(str)
						: allData[j].name.equals(str)) {
					total++;

					if (allData[j].checked == 1) {
						checkedCount++;
					} else {
						uncheckCount++;
					}
				}
			}

			// Mixed children give partial; otherwise all matches share one state, so checkedCount
			// equal to total means fully checked.
			if (checkedCount > 0 && uncheckCount > 0) {
				displayData[i].checked = 2;
			} else if (checkedCount == total) {
				displayData[i].checked = 1;
			} else {
				displayData[i].checked = 0;
			}

			i++;
		}

		// A new adapter is set on every refresh, so the list always shows the current displayData
		// array.
		lView.setAdapter(new TriStateItemsArrayAdapter(this, displayData));
		lView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		tvCurrentDir.setText(currentDir);
	}

	private void updateSelection(DisplayData item) {
		String fullName;

		// Partial rows are skipped; only a definite checked or unchecked state is copied to the
		// matching entries of allData.
		if (item.checked != 2) {
			fullName = currentDir + item.name;

			if (item.type == DATA_TYPE_DIRECTORY) {
				fullName += "\\";
			}

			for (int j = 0; j < allData.length; j++) {
				if (item.type == DATA_TYPE_DIRECTORY ? allData[j].name.startsWith(fullName)
						: allData[j].name.equals(fullName)) {
					allData[j].checked = item.checked;
				}
			}
		}
	}

	private void goUpOneLevel() {
		// Searching from length minus two skips the trailing backslash: \r\a\ finds the backslash
		// at index 2 and becomes \r\. A result of zero or none leaves currentDir unchanged.
		int sIndex = currentDir.lastIndexOf('\\', currentDir.length() - 2);
		if (sIndex > 0) {
			currentDir = currentDir.substring(0, sIndex + 1);
			refreshDisplayData();
		}
	}

	private void goDownOneLevel(int pos) {
		// Appending the separator keeps the trailing-backslash rule for currentDir.
		currentDir = currentDir + displayData[pos].name + "\\";
		refreshDisplayData();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// These fields start null on every new instance, so the root and the data are set up once
		// per instance.
		if (SDCARD_ROOT_DIR == null) {
			SDCARD_ROOT_DIR = SDCardFile.getSDCardRootDir(this);
			// replaceAll takes a regex and a replacement string, so the escaped backslashes here
			// yield one backslash per slash.
			SDCARD_ROOT_DIR = SDCARD_ROOT_DIR.replaceAll("/", "\\\\"); // use backslash separators
			SDCARD_ROOT_DIR += "\\";

			currentDir = SDCARD_ROOT_DIR;
		}

		setContentView(R.layout.edit_sel_files);

		lView = (ListView) findViewById(R.id.DataTypeList);
		tvCurrentDir = (TextView) findViewById(R.id.textViewCurrentDir);

		if (allData == null) {
			allData = AppSettings.dataSelection
					.getDisplayData(10);
		}

		// Runs last because it needs lView and tvCurrentDir, which are found above.
		refreshDisplayData();
	}

	public void onStop() {
		super.onStop();

	}

	@Override
	public void onBackPressed() {
		// At the root, back closes the screen and saves allData; below the root it only moves up
		// one folder.
		if (currentDir.compareTo(SDCARD_ROOT_DIR) == 0) {
			super.onBackPressed();
			AppSettings.dataSelection.updateDataSelection(
					10, allData);
		} else {
			this.goUpOneLevel();
		}
	}

	/**
	 * Marks or clears every entry in the shared selection without opening this screen.
	 */
	public static void processAllItems(boolean isCheckAll) {
		AppSettings.dataSelection.updateDataSelection(
				10, isCheckAll);
	}

	/**
	 * The blank String array given to the superclass only supplies the row count; getView reads
	 * labels, icons and marks from data.
	 */
	class TriStateItemsArrayAdapter extends ArrayAdapter<String> {
		private final Context context;
		DisplayData[] data;

		public TriStateItemsArrayAdapter(Context context, DisplayData[] data) {
			super(context, R.layout.edit_sel_item_row, new String[data.length]);
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call, and its listeners are bound to this position.
			View rowView = inflater.inflate(R.layout.edit_sel_item_row, parent,
					false);

			final int pos = position;
			final CheckBox checkboxView = (CheckBox) rowView
					.findViewById(R.id.checkBox1);
			// The partial state is drawn through Utils.setPartialCheck rather than a plain check
			// mark.
			if (data[pos].checked == 2) {
				Utils.setPartialCheck(checkboxView, true);
			} else {
				checkboxView.setChecked(data[pos].checked == 1);
			}

			checkboxView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onTapCheckBox(pos, checkboxView);
				}
			});

			ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
			imageView.setImageDrawable(data[pos].icon);
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onTapItem(pos, checkboxView);
				}
			});

			TextView textView = (TextView) rowView.findViewById(R.id.label);
			textView.setText(data[pos].name);
			textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onTapItem(pos, checkboxView);
				}
			});

			return rowView;
		}

		/**
		 * Tapping the icon or the name opens a folder, but toggles a file as its check box would.
		 */
		private void onTapItem(int pos, CheckBox checkBox) {
			if (data[pos].type == DATA_TYPE_DIRECTORY) {
				goDownOneLevel(pos);
			} else {
				onTapCheckBox(pos, checkBox);
			}
		}

		/**
		 * Cycles partial to checked, unchecked to checked and checked to unchecked, then syncs the
		 * check box and allData. Tapping never produces the partial state.
		 */
		private void onTapCheckBox(int pos, CheckBox checkBox) {
			if (data[pos].checked == 2) {
				data[pos].checked = 1;
				Utils.setPartialCheck(checkBox, false);
			} else if (data[pos].checked == 0) {
				data[pos].checked = 1;
			} else {
				data[pos].checked = 0;
			}

			checkBox.setChecked(data[pos].checked == 1);
			updateSelection(data[pos]);
		}
	}	
}
