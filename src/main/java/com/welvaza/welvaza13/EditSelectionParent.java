/*
 * Shows the top-level list of backup data types from AppSettings.dataSelection, each with a
 * checkbox whose state comes from getCheckState. Tapping a row's icon or label either opens that
 * type's own selection screen or, for types that have none in edit-selection mode, toggles it. A
 * checkbox tap always toggles. Each toggle is saved at once through the matching type's
 * processAllItems or updateDataSelection. The list is rebuilt in onResume, so states changed on a
 * sub-screen show when the user returns.
 */
package com.welvaza.welvaza13;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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

public class EditSelectionParent extends Activity
{
	private ListView lView;
	private DataSelection.DisplayData[] data;
	final ContextWrapper cw = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_selection_parent);

		lView = (ListView)findViewById(R.id.DataTypeList);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Read on every resume rather than in onCreate, so the rows reflect selections made on
		// sub-screens.
		data = AppSettings.dataSelection.getDisplayData(-1);
						 
		String[] names     = new String[data.length];
		Drawable[] icons   = new Drawable[data.length];
		int[] checkedStates = new int[data.length];
		for (int i = 0; i < data.length; i++)
		{
			names[i] = data[i].name;
			icons[i] = data[i].icon;
			checkedStates[i] = AppSettings.dataSelection.getCheckState(data[i].type);
		}
		lView.setAdapter(new ItemsArrayAdapter(this, names, icons, checkedStates));
		lView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
				
	private boolean hasSubMenu(int pos)
	{
		boolean rez = true;
		
		// In edit selection, these data types are toggled directly instead of opening a sub-menu
		if (AppSettings.dataSelection.isForEditSelection())
			rez = ((data[pos].type != 7)&&(data[pos].type != 8)&&(data[pos].type != 3));
		return rez;
	}
	
	private void displaySubMenu(int pos)
	{
        Intent intent;

        // Types without a case here open nothing. Type 9 goes through LoadAppsTask, which starts
        // the app selection screen only after loading finishes.
        switch (data[pos].type)
        {
			case -2:
			{
            	intent = IntentFactory.getEditSelectionData();
            	startActivity(intent);
				break;
			}
            case 7:
            {
            	intent = IntentFactory.getImageSelectionActivity();
            	startActivity(intent);
                break;
            }
            case 8:
            {
                intent = IntentFactory.getVideoSelectionActivity();
                startActivity(intent);
                break;
            }
            case 9:
            {
            	new LoadAppsTask(this).execute();
                break;
            }
            case 10:
            {
            	// Edit-selection mode uses EditSelectionFiles. Otherwise a separate SD card file
            	// picker opens.
            	if (AppSettings.dataSelection.isForEditSelection())
            	{
            		intent = IntentFactory.getEditSelectionFiles();
            	}
            	else
                	intent = IntentFactory.getSelectSDCardFileActivity();
                startActivity(intent);
                break;
            }
            case 13:
            {
            	intent = IntentFactory.getSelectMusicActivity();
                startActivity(intent);
                break;
            }
        }
	}
	
	/**
	 * Applies a whole-type selection for data[pos]. Types without a case are not saved.
	 */
	private void saveSelection(int pos, boolean checked, View v)
	{
        v.setAnimation(null);
        
        switch (data[pos].type)
        {
			case -2:
			{
            	EditSelectionData.processAllItems(checked);
				break;
			}
			case 3:
			{
            	AppSettings.dataSelection.updateDataSelection(3, checked);
				break;
			}
            case 7:
            {
                ImageSelectionActivity.processAllItems(checked);
                break;
            }
            case 8:
            {
                VideoSelectionActivity.processAllItems(checked);
                break;
            }
            case 9:
            {
                SelectAppsActivity.processAllItems(checked);
                break;
            }
            case 10:
            {
            	if (AppSettings.dataSelection.isForEditSelection() == true)
            	{
            		EditSelectionFiles.processAllItems(checked, this);
            	}
            	else
                	SelectSDCardFileActivity.processAllItems(checked);
                break;
            }
            case 13:
            {
            	SelectMusicActivity.processAllItems(checked);
                break;
            }
        }
	}
	
	class ItemsArrayAdapter extends ArrayAdapter<String>
	{
		private final Context context;
		private final String[] values;
		private final Drawable icons[];
		private int[] states;
		public ItemsArrayAdapter(Context context, String[] values, Drawable icons[], int states[])
		{
			super(context, R.layout.edit_sel_item_row, values);
			this.context  = context;
			this.values   = values;
			this.icons    = icons;
			this.states   = states;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.edit_sel_item_row, parent, false);
			TextView textView    = (TextView) rowView.findViewById(R.id.label);
			ImageView imageView  = (ImageView) rowView.findViewById(R.id.icon);
			textView.setText(values[position]);
			if (icons[position] != null)
				imageView.setImageDrawable(icons[position]);
			
            final CheckBox checkboxView = (CheckBox)rowView.findViewById(R.id.checkBox1);
            final int pos = position;
            // States: 0 = unchecked, 1 = checked, 2 = partially checked
            if (states[pos] == 2)
            	Utils.setPartialCheck(checkboxView, true);
            else
                 checkboxView.setChecked(states[pos] == 1);
            
	        imageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
		        	if (hasSubMenu(pos))
		        		displaySubMenu(pos);
		        	else
		        	{
		        		// A partial (2) or unchecked row becomes checked, and a checked row
		        		// becomes unchecked. states[pos] is updated before saving, so the saved
		        		// value and the drawn state agree.
		        		checkboxView.setChecked(states[pos] != 1);
	               	 	if (checkboxView.isChecked())
	               	 		states[pos] = 1;
	               	 	else
	               	 		states[pos] = 0;
	               	 	saveSelection(pos, states[pos] == 1, v);
	               }
				}
			});
	        
	        textView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
		        	if (hasSubMenu(pos))
		        		displaySubMenu(pos);
		        	else
		        	{
		        		checkboxView.setChecked(states[pos] != 1);
	               	 	if (checkboxView.isChecked())
	               	 		states[pos] = 1;
	               	 	else
	               	 		states[pos] = 0;
	               	 	saveSelection(pos, states[pos] == 1, v);
	               }
				}
			});

            checkboxView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The click has already toggled the box, so it is set explicitly from states,
					// giving the same result as a label tap.
					checkboxView.setChecked(states[pos] != 1);
                 	 	if (checkboxView.isChecked())
                 	 		states[pos] = 1;
                 	 	else
                 	 		states[pos] = 0;
                 	 	saveSelection(pos, states[pos] == 1, v);
				}
			});
            return rowView;
		}
	}
	
	/**
	 * Shows a progress dialog on the UI thread and loads user-installed apps in the background. It
	 * then opens the app selection screen and dismisses the dialog.
	 */
	private class LoadAppsTask extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog dialog;
		/**
		 * Holds the activity passed in, and shadows the outer cw field.
		 */
		private ContextWrapper cw;

		public LoadAppsTask(ContextWrapper cw)
		{
			this.cw = cw;
		}
		
		@Override
		protected void onPreExecute()
		{
			dialog = ProgressDialog.show(cw, "Loading", "Please wait...", true);
		}
		
		@Override
		protected Void doInBackground(Void... unused)
		{
			AppPackage.loadUserInstalledApps(cw);
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Void... progress)
		{
			
		}
		
		@Override
		protected void onPostExecute(Void unused)
		{
			startActivity(IntentFactory.getSelectAppsActivity());
			dialog.dismiss();
		}
	}

}
