/*
 * A list preference that lets the user pick one timestamp from a set supplied through
 * setGenerations, shown in its dialog as formatted dates. setGenerations calls reset first, so any
 * earlier pick is dropped and the summary goes back to the default text. Picking a row stores that
 * millisecond value in selectedGen and shows it as the summary. getSelectedGen returns -1 until a
 * pick is made after the last reset.
 */
package com.welvaza.welvaza13;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import java.util.Date;
import java.util.Vector;

public class GenerationPreference extends ListPreference {
	/**
	 * Date pattern used both for the dialog rows and for the summary after a pick.
	 */
	private static final String FMT = "EEEE, MMMM dd, yyyy h:mmaa";
	private long[] availableGens;
	private long selectedGen;

	public GenerationPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.selectedGen = -1;
		this.availableGens = null;
	}
	public void reset() {
		availableGens = null;
		selectedGen = -1;
		this.setSummary("Last generation");
	}
	/* Sets the list of generations available */
	public void setGenerations (Vector<Long> gens) {
		reset();

		availableGens = new long[gens.size()];
		for (int i = 0; i < gens.size(); ++i) {
			availableGens[i] = gens.elementAt(i).longValue();
		}
	}

	private CharSequence[] getGenerationValues() {
		CharSequence[] gens = null;

		// Returns null when no generations are set or the list is empty, so the dialog gets no
		// rows.
		if (availableGens != null && availableGens.length > 0) {
			gens = new CharSequence[availableGens.length];

			for (int i = 0; i < availableGens.length; ++i) {
				gens[i] = DateFormat.format(FMT, new Date(availableGens[i]));
			}
		}
		return gens;
	}
	
	public long getSelectedGen() {
		return selectedGen;
	}
	
	@Override protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// With availableGens null, no items are set, so the dialog shows nothing to choose.
		if (availableGens != null) {
			builder.setItems(this.getGenerationValues(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes availableGens directly, because the rows were built from the
					// array in the same order.
					selectedGen = availableGens[which];
					GenerationPreference.this.setSummary(DateFormat.format(FMT, new Date(selectedGen)));
				}
			});
		}
	}
}
