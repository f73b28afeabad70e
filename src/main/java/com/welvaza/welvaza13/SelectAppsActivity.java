package com.welvaza.welvaza13;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvaza.welvaza13.data.model.DataSelection;

/**
 * Lets the user tick entries of data-selection category 9. Choices are written back only in
 * onBackPressed.
 */
public class SelectAppsActivity extends Activity {
	private ListView lView;
	private DataSelection.DisplayData[] data;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.edit_selection);
		lView = (ListView)findViewById(R.id.DataTypeList);
		// Category 9 is also used in onBackPressed and processAllItems; all three must name the
		// same category.
		data = AppSettings.dataSelection.getDisplayData(9);		
		String[] names = new String[data.length];
		Drawable[] icons = new Drawable[data.length];
		// This array is handed to the adapter by reference, and row clicks write into it.
		boolean[] checked = new boolean[data.length];		
		for(int i =0; i < data.length; i ++){
			names[i] = data[i].name;
			icons[i] = data[i].icon;
			checked[i] = (data[i].checked==1)?true:false;
		}
		lView.setAdapter(new AppsArrayAdapter(this, names, icons, checked));
		lView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	@Override
	public void onStop(){
		super.onStop();
	}
	@Override
	public void onBackPressed() {
		// The default onBackPressed finishes the activity, but data and lView stay usable, so the
		// write-back below still runs.
		super.onBackPressed();
		AppsArrayAdapter adapter = (AppsArrayAdapter)lView.getAdapter();
		for(int i=0; i<data.length; i++)
			data[i].checked = adapter.isItemChecked(i)?1:0;
		AppSettings.dataSelection.updateDataSelection(9, data);
	}
	class AppsArrayAdapter extends ArrayAdapter<String> {
		private final Context context;
		private final String[] names;
		private final Drawable[] icons;
		private boolean[] checked = null;
		public AppsArrayAdapter(Context context, String[] names, Drawable[] icons, boolean[] checked) {
			super(context, R.layout.edit_sel_apps_row, names);
			this.context = context;
			this.names = names;
			this.icons = icons;
			this.checked = checked;
		}
		/**
		 * A position outside the array, or a missing array, reads as unchecked.
		 */
		public boolean isItemChecked(int pos){
			if(checked != null && pos >= 0 && pos < checked.length){
				return checked[pos];
			}
			return false;
		}
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.edit_sel_apps_row, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.label);
			final ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
			textView.setText(names[pos]);
			if(icons[pos] != null)
				imageView.setImageDrawable(icons[pos]);
			final CheckBox checkboxView = (CheckBox) rowView.findViewById(R.id.checkBox1);
			checkboxView.setChecked(checked[pos]);
			// Icon and label clicks toggle the checkbox by hand. A click on the checkbox has
			// already toggled it, so its listener only copies the state.
			imageView.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
					checkboxView.setChecked(!checkboxView.isChecked());
					checked[pos] = checkboxView.isChecked();
		        }
		    });
			textView.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
					checkboxView.setChecked(!checkboxView.isChecked());
					checked[pos] = checkboxView.isChecked();
		        }
		    });
			checkboxView.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
					checked[pos] = checkboxView.isChecked();
		        }
		    });
			return rowView;
		}

	}

	/**
	 * Sets every entry of category 9 to the given state without opening this screen.
	 */
	public static void processAllItems(boolean checked) {
		AppSettings.dataSelection.updateDataSelection(9, checked);
	}

}
