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
import android.widget.ListView;
import android.widget.TextView;

import com.welvaza.welvaza13.data.model.DataSelection;

/**
 * Lets the user tick entries of data-selection category 13. Choices are saved only when the user
 * leaves with Back.
 */
public class SelectMusicActivity extends Activity {
	private ListView lView;
	private DataSelection.DisplayData[] data;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.edit_selection);
		lView = (ListView)findViewById(R.id.DataTypeList);
		// Category 13 must match the id used in onBackPressed and processAllItems.
		data = AppSettings.dataSelection.getDisplayData(13);
		String[] names = new String[data.length];
		Drawable[] icons = new Drawable[data.length];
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
		// finish() from the default handler leaves the fields intact, so the copy below still sees
		// the adapter's state.
		super.onBackPressed();
		AppsArrayAdapter adapter = (AppsArrayAdapter)lView.getAdapter();
		for(int i=0; i<data.length; i++)
			data[i].checked = adapter.isItemChecked(i)?1:0;
		AppSettings.dataSelection.updateDataSelection(13, data);
	}
	class AppsArrayAdapter extends ArrayAdapter<String> {
		private final Context context;
		private final String[] names;
		@SuppressWarnings("unused")
		private final Drawable[] icons;
		private boolean[] checked = null;
		public AppsArrayAdapter(Context context, String[] names, Drawable[] icons, boolean[] checked) {
			super(context, R.layout.edit_sel_music_row, names);
			this.context = context;
			this.names = names;
			this.icons = icons;
			this.checked = checked;
		}
		/**
		 * Positions outside the array read as unchecked instead of throwing.
		 */
		public boolean isItemChecked(int pos){
			if(checked != null && pos >= 0 && pos < checked.length){
				return checked[pos];
			}
			return false;
		}
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.edit_sel_music_row, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.label);
			textView.setText(names[pos]);
			final CheckBox checkboxView = (CheckBox) rowView.findViewById(R.id.checkBox1);
			checkboxView.setChecked(checked[pos]);
			// A label click toggles the checkbox itself. A checkbox click has already toggled it,
			// so its listener only records the new state.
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
	 * Applies one checked state to every entry of category 13 at once.
	 */
	public static void processAllItems(boolean checked) {
		AppSettings.dataSelection.updateDataSelection(13, checked);
	}

}
