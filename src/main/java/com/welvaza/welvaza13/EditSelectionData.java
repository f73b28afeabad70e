/*
 * A multiple-choice list of the entries that AppSettings.dataSelection returns for -2, checked
 * according to their stored state. Back copies each check mark into the same DisplayData objects
 * and writes them back under the same -2, so list positions must match array indexes.
 */
package com.welvaza.welvaza13;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvaza.welvaza13.data.model.DataSelection;

public class EditSelectionData extends Activity {
	private ListView lView;
	private DataSelection.DisplayData[] data;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.edit_selection);
		
		// Read once here; onBackPressed writes back through this same array.
		data = AppSettings.dataSelection.getDisplayData(-2);
		String[] items = new String[data.length];
		for (int i = 0; i < data.length; i++) {
			items[i] = data[i].name;
		}
		
		lView = (ListView)findViewById(R.id.DataTypeList);
		lView.setAdapter(new ArrayAdapter (this, android.R.layout.simple_list_item_multiple_choice, items));
		lView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < data.length; i++) {
			lView.setItemChecked(i, data[i].checked == 1);
		}
	}
	
	
	@Override
    public void onBackPressed() {
		super.onBackPressed();
		for (int i = 0; i < data.length; i++) {
			data[i].checked = lView.isItemChecked(i) ? 1 : 0;
		}
		AppSettings.dataSelection.updateDataSelection(-2, data);
    }	
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Static, so other code can set the checked state for -2 through the shared selection without
	 * opening this screen.
	 */
	public static void processAllItems(boolean checked) {
		AppSettings.dataSelection.updateDataSelection(-2, checked);
	}
}
