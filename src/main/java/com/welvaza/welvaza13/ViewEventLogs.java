/*
 * Lists the event log entries of one activity log in a five-column table. The activity log is
 * chosen by an index passed in the intent, out of the logs for the intent's start and end times.
 * Each entry becomes a map whose keys c1 to c5 SimpleAdapter binds to the row's cells. The column
 * widths come from the header views' layout weights times the screen width, and SpecialAdapter
 * applies them to every row so the cells line up with the headers.
 */
package com.welvaza.welvaza13;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ViewEventLogs extends Activity {
	/**
	 * Full weekday and month names, a two-digit day, a four-digit year and a 12-hour clock with an
	 * AM/PM marker.
	 */
	private static final String FMT = "EEEE, MMMM dd, yyyy h:mmaa";

	
	private TextView tvTypeTitle;
	private TextView tvTimeTitle;
	private TextView tvEventTitle;
	private TextView tvCategoryTitle;
	private TextView tvDescTitle;
	
	/**
	 * Pixel widths filled by getColumnsWidth and read by SpecialAdapter for each row.
	 */
	int typeWidth;
	int timeWidth;
	int eventWidth;
	int categoryWidth;
	int descWidth;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventlogs);
		setTitle("Event Logs");
		
		tvTypeTitle = (TextView) findViewById(R.id.type_title);
		tvTimeTitle = (TextView) findViewById(R.id.time_title); 
		tvEventTitle = (TextView) findViewById(R.id.event_title);
		tvCategoryTitle = (TextView) findViewById(R.id.category_title);
		tvDescTitle = (TextView) findViewById(R.id.description_title);
		
		ListView list = (ListView) findViewById(R.id.evtlogs);
		Date startTime = (Date) getIntent().getSerializableExtra("StartTime");
		Date endTime = (Date) getIntent().getSerializableExtra("EndTime");
		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		// Defaults to the first activity log when the extra is missing.
		int selAct = getIntent().getIntExtra("VIEWLOGS", 0);

		Vector<DSActivityLog> activityLogs = AppSettings.getActivityLogsTB(startTime, endTime);

		// selAct must index into the logs for the same time range, or elementAt throws.
		DSActivityLog l = activityLogs.elementAt(selAct);
		Vector<DSEventLog> eventLogs = AppSettings.getEventLogs(l);

		for (int i = 0; i < eventLogs.size(); i++) {
			DSEventLog el = eventLogs.elementAt(i);
			HashMap<String, String> map = new HashMap<String, String>();
			// Prefixing with an empty string turns a null value into the text "null" instead of
			// storing null.
			map.put("c1", "" + el.getTypeName());
			map.put("c2", (String) DateFormat.format(FMT, el.EVTime));
			map.put("c3", "" + el.Error);
			map.put("c4", "" + el.getCategoryName());
			map.put("c5", el.EXText);

			mylist.add(map);
		}
		
		// Must run before any row is bound, since getView reads these widths; the header views
		// exist once setContentView has run.
		getColumnsWidth();
		SpecialAdapter data = new SpecialAdapter(this, mylist, R.layout.evtlogs_row, new String[] { "c1", "c2", "c3", "c4", "c5"}, new int[] { R.id.eventtype_cell, R.id.time_cell, R.id.eventnum_cell, R.id.category_cell, R.id.eventdescription_cell });
		list.setAdapter(data);
	}
	
	/**
	 * Each width is the screen width times the header's weight, truncated: 1080 px with weight 0.2
	 * gives 216.
	 */
	private void getColumnsWidth(){
		int allWidth = Utils.getScreenWidth(this.getWindowManager());
		typeWidth = (int) (allWidth * ((LinearLayout.LayoutParams)tvTypeTitle.getLayoutParams()).weight);
		timeWidth = (int) (allWidth * ((LinearLayout.LayoutParams)tvTimeTitle.getLayoutParams()).weight);
		eventWidth = (int) (allWidth * ((LinearLayout.LayoutParams)tvEventTitle.getLayoutParams()).weight);
		categoryWidth = (int) (allWidth * ((LinearLayout.LayoutParams)tvCategoryTitle.getLayoutParams()).weight);
		descWidth = (int) (allWidth * ((LinearLayout.LayoutParams)tvDescTitle.getLayoutParams()).weight);
	}

	
	// Called when the back button is pressed.
	public void onBackPressed() {
		finish();
	}
	
	public class SpecialAdapter extends SimpleAdapter{

		public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
			super(context, items, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
		
			//Reset column width
			TextView tvType = (TextView) view.findViewById(R.id.eventtype_cell);
			// The new params keep the cell's height but carry no weight, so the cell gets exactly
			// the header's pixel width.
			tvType.setLayoutParams(new LinearLayout.LayoutParams(typeWidth, tvType.getLayoutParams().height));

			TextView tvTime = (TextView) view.findViewById(R.id.time_cell);
			tvTime.setLayoutParams(new LinearLayout.LayoutParams(timeWidth, tvTime.getLayoutParams().height));
			
			TextView tvEvent = (TextView) view.findViewById(R.id.eventnum_cell);
			tvEvent.setLayoutParams(new LinearLayout.LayoutParams(eventWidth, tvEvent.getLayoutParams().height));

			TextView tvCategory = (TextView) view.findViewById(R.id.category_cell);
			tvCategory.setLayoutParams(new LinearLayout.LayoutParams(categoryWidth, tvCategory.getLayoutParams().height));

			TextView tvDesc = (TextView) view.findViewById(R.id.eventdescription_cell);
			tvDesc.setLayoutParams(new LinearLayout.LayoutParams(descWidth, tvDesc.getLayoutParams().height));
			
			return view;
		}
	}
}
