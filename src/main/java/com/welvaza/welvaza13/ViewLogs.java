/*
 * Shows the activity log entries between the start and end times passed in the launching intent as
 * a five-column list. onCreate reads the two dates and fetches the entries through AppSettings. It
 * turns each entry into a map keyed c1 to c5 and binds the maps with SpecialAdapter. Before that,
 * getColumnsWidth turns the header cells' layout weights into pixel widths, stored in fields the
 * adapter reads for every row so row cells line up under the headers. Tapping a row opens the
 * event log screen with the row position and the same two dates.
 */
package com.welvaza.welvaza13;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/*
 * This class presents the logs of user's selected period to user
 * 
 */
public class ViewLogs extends Activity{
	/**
	 * Pattern for the start time column: full weekday, full month name, two-digit day, four-digit
	 * year, then hour, minutes and AM/PM marker; ViewLogsSelection formats its summaries with the
	 * same pattern text.
	 */
	private static final String FMT = "EEEE, MMMM dd, yyyy h:mmaa"; 
	/**
	 * Range bounds read from the intent extras; kept in fields so the row click listener can pass
	 * them on unchanged.
	 */
	private Date StartTime;
	private Date EndTime;
	
	private TextView tvTypeTitle;
	private TextView tvDescTitle;
	private TextView tvErrorsTitle;
	private TextView tvWarningsTitle;
	private TextView tvStartTimeTitle;
	/**
	 * Pixel widths of the five columns, zero until getColumnsWidth runs.
	 */
	int typeWidth;
	int descWidth;
	int errorsWidth;
	int warnWidth;
	int startTimeWidth;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewlogs);
		setTitle("Activity Logs");
		
		tvTypeTitle = (TextView)findViewById(R.id.typeTitle);
		tvDescTitle = (TextView)findViewById(R.id.descriptionTitle);
		tvErrorsTitle = (TextView)findViewById(R.id.errorsTitle);
		tvWarningsTitle = (TextView)findViewById(R.id.warningsTitle);
		tvStartTimeTitle = (TextView)findViewById(R.id.startTimeTitle);
		
		ListView list = (ListView)findViewById(R.id.actlogs);
		// The cast throws ClassCastException if the extra is not a Date; a missing extra leaves
		// the field null.
		StartTime = (Date) getIntent().getSerializableExtra("StartTime");
		EndTime = (Date) getIntent().getSerializableExtra("EndTime");
		
		
		//Fill list with activity logs
		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		AppSettings.deleteLogsTB();
		Vector<DSActivityLog> activityLogs = AppSettings.getActivityLogsTB(StartTime, EndTime);
		// Each entry becomes one map whose keys match the from array below, so c1 fills type_cell,
		// c2 description_cell and so on; error and warning counts become text through string
		// concatenation.
		for(int i=0;i<activityLogs.size(); i++)
		{
			DSActivityLog l = activityLogs.elementAt(i);
			
			HashMap<String, String> map = new HashMap<String, String>();
	    	map.put("c1", l.TypeName);
	    	map.put("c2", l.StatusDescription);
	    	map.put("c3", ""+l.Errors);
	    	map.put("c4", ""+l.Warnings);
	    	map.put("c5", (String) DateFormat.format(FMT, l.StartSessionTime));
	    	mylist.add(map);
		}
		
		//grab layout columns width for later use
		getColumnsWidth();
		
		// Widths are computed before the adapter is set, so rows never lay out with the zero
		// defaults.
		SpecialAdapter data = new SpecialAdapter (
			this,
			mylist,
			R.layout.actlogs_row,
			new String[] {"c1","c2","c3","c4","c5"},
			new int[] {R.id.type_cell, R.id.description_cell, R.id.errors_cell, R.id.warnings_cell, R.id.starttime_cell}
		);
		
		list.setAdapter(data);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("StartTime", StartTime);
				bundle.putSerializable("EndTime", EndTime);
				Intent i = IntentFactory.getViewEventLogs();
				// The position is the row index, which equals the entry's index in activityLogs
				// because rows were added in that order; the range is sent along with it.
				i.putExtra("VIEWLOGS", position);
				i.putExtras(bundle);
				startActivity(i);
			}
		});
	}
	
	/**
	 * Each column width is the screen width times the header cell's layout weight, cut to int:
	 * with a 480-pixel screen and a weight of 0.25 the column gets 120 pixels. The header cells'
	 * layout params must be LinearLayout.LayoutParams or the cast throws.
	 */
	private void getColumnsWidth() {
		int allWidth = Utils.getScreenWidth(getWindowManager());
		typeWidth = (int)(allWidth * ((LinearLayout.LayoutParams)tvTypeTitle.getLayoutParams()).weight);
		descWidth = (int)(allWidth * ((LinearLayout.LayoutParams)tvDescTitle.getLayoutParams()).weight);
		errorsWidth = (int)(allWidth * ((LinearLayout.LayoutParams)tvErrorsTitle.getLayoutParams()).weight);
		warnWidth = (int)(allWidth * ((LinearLayout.LayoutParams)tvWarningsTitle.getLayoutParams()).weight);
		startTimeWidth = (int)(allWidth * ((LinearLayout.LayoutParams)tvStartTimeTitle.getLayoutParams()).weight);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * SimpleAdapter that, after its normal text binding, forces each row cell's width to the
	 * matching header-derived width.
	 */
	public class SpecialAdapter extends SimpleAdapter {
		private LayoutInflater vi;
		private List<HashMap<String, String>> items;
		
		public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
			super(context, items, resource, from, to);
			this.items = items;
			this.vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = super.getView(position, convertView, parent);
	 
	        HashMap<String, String> map = items.get(position);
	        
	        // set all columns to specific width recorded before
	        TextView tvType = (TextView)view.findViewById(R.id.type_cell);
	        // Replaces the cell's layout params, keeping its height and changing only its width;
	        // this also runs on recycled views, so a reused row picks up the current widths.
	        tvType.setLayoutParams(new LinearLayout.LayoutParams(typeWidth, tvType.getLayoutParams().height));
	        TextView tvDesc = (TextView)view.findViewById(R.id.description_cell);
	        tvDesc.setLayoutParams(new LinearLayout.LayoutParams(descWidth, tvDesc.getLayoutParams().height));
	        TextView tvErrors = (TextView)view.findViewById(R.id.errors_cell);
	        tvErrors.setLayoutParams(new LinearLayout.LayoutParams(errorsWidth, tvErrors.getLayoutParams().height));
	        TextView tvWarnings = (TextView)view.findViewById(R.id.warnings_cell);
	        tvWarnings.setLayoutParams(new LinearLayout.LayoutParams(warnWidth, tvWarnings.getLayoutParams().height));
	        TextView tvStartTime = (TextView)view.findViewById(R.id.starttime_cell);
	        tvStartTime.setLayoutParams(new LinearLayout.LayoutParams(startTimeWidth, tvStartTime.getLayoutParams().height));
	        
	        return view;
	    }
	}
}
