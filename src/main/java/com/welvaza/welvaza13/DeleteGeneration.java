/*
 * Lists each generation in DSApiBackupSet by its formatted time. A tap asks for confirmation, then
 * starts the background service with a single delete item for that generation and closes the list.
 * The static items array is rebuilt on every onCreate. Its positions match indexes in
 * DSApiBackupSet.generations, and the click handler relies on that to find the generation.
 */
package com.welvaza.welvaza13;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvaza.welvaza13.data.DeleteItemInfo;

import java.util.ArrayList;

public class DeleteGeneration extends ListActivity {

	private static final String FMT = "EEEE, MMMM dd, yyyy h:mmaa";

	private static String[] items = null;
	private TextView selection;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.delete_gen);

		// Entries are kept in generation order, so a list position is also an index into
		// DSApiBackupSet.generations.
		items = new String[DSApiBackupSet.getNumGenerations()];
		for (int i = 0; i < DSApiBackupSet.getNumGenerations(); i++) {
			DSApiGeneration gen = (DSApiGeneration) DSApiBackupSet.generations.elementAt(i);
			// gen.id is formatted as a time in milliseconds using the same pattern that Delete
			// uses.
			items[i] = (String) DateFormat.format(FMT, gen.id);
		}
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items));

		selection = (TextView) findViewById(R.id.selection);
		selection.setText("Please select a generation to delete");
	}

	@Override
	public void onListItemClick(ListView parent, View v, final int position,
			long id) {
		// Copied into final locals so the dialog listener can use them after this method returns.
		final int pos = position;
		final Activity parent1 = this;
		new AlertDialog.Builder(this)
				.setTitle("Confirm")
				.setMessage(
						"Are you sure to delete generation for "
								+ items[position])
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						DSApiGeneration gen = (DSApiGeneration) DSApiBackupSet.generations
								.elementAt(pos);

						// Uses the same operation as the OK button in Delete, but passes the list
						// under the BackgroundService.EXTRA_DEL_GENERATIONS key.
						Intent i = IntentFactory.getBackgroundService();
						i.putExtra("OPERATION", BackgroundService.OPERATION_DELETE);
						// The service deletes what this list names: the generation of its file.
						ArrayList<DeleteItemInfo> deleteItems = new ArrayList<DeleteItemInfo>();
						deleteItems.add(new DeleteItemInfo(0, AppSettings.getFilesInfo(gen.fileID).DirID,
								gen.fileID, new long[] { gen.genID }));
						i.putParcelableArrayListExtra(BackgroundService.EXTRA_DEL_GENERATIONS, deleteItems);
						startService(i);
						
						parent1.finish(); // close the generation list
					}
				}).setNegativeButton("No", null).show();
	}
}
