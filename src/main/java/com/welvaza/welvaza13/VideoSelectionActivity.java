/*
 * Shows a grid of thumbnails with a checkbox on each, backed by the DisplayData array that
 * AppSettings.dataSelection returns for key 8. onCreate loads that array and sizes the grid from
 * the screen, then installs the adapter. getView decodes and scales each thumbnail on the UI
 * thread. Checkbox clicks flip the checked flag in the shared array, and onBackPressed writes the
 * whole array back before closing. A second path caches soft references and decodes thumbnails in
 * an AsyncTask, handing each result back through onThumbnailLoaded.
 */
package com.welvaza.welvaza13;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.welvaza.welvaza13.data.model.DataSelection;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class VideoSelectionActivity extends Activity implements OnScrollListener {
	private int[] arrFilesID;
	private DataSelection.DisplayData data[];
	/**
	 * Both maps are keyed by grid position and are only created at the end of onCreate, so
	 * loadThumbnail and onThumbnailLoaded need onCreate to have finished.
	 */
	private Map<Integer, SoftReference<Bitmap>> mThumbnailImages;
	private Map<Integer, SoftReference<ImageView>> mThumbnails;
	private HashMap<String, SoftReference<Bitmap>> thumbnailImages = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Written by the ImageAdapter constructor and then applied as padding to every inflated
	 * thumbnail.
	 */
	private int padPx = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_selection_grid);
		try {
			data = AppSettings.dataSelection.getDisplayData(8);
			// imageGrid must be assigned before adjustScreen, which sets its column width and
			// computes mPicWidth; getView and getBitMap both need that width.
			imageGrid = (GridView) findViewById(R.id.PhoneImageGrid);

			adjustScreen();

			imageAdapter = new ImageAdapter(this);
			imageGrid.setAdapter(imageAdapter);

			mThumbnails = new HashMap<Integer, SoftReference<ImageView>>();
			mThumbnailImages = new HashMap<Integer, SoftReference<Bitmap>>();
		} catch (Exception ex) {
			Log.e(this.getClass().getSimpleName(), ex.toString());
			Toast.makeText(
					getApplicationContext(),
					"Could not display images due to the error:"
							+ ex.toString(), Toast.LENGTH_LONG).show();
			// Any failure while loading or building the grid shows the error and closes the
			// activity.
			this.finish();
		}
	}

	/**
	 * Uses six columns' worth of width in landscape and four in portrait; for example, a 1080 px
	 * wide portrait screen gives mPicWidth 270 and vertical spacing 67.
	 */
	private void adjustScreen() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (dm.heightPixels < dm.widthPixels)
			mPicWidth = dm.widthPixels / 6;
		else
			mPicWidth = dm.widthPixels / 4;

		int ySpacing = mPicWidth / 4;

		imageGrid.setColumnWidth(mPicWidth);
		imageGrid.setVerticalSpacing(ySpacing);
	}

	// Called when the back button is pressed.

	public void onBackPressed() {
		try {
			// The array is saved first so the checks are kept even if counting fails; finish still
			// runs after any exception.
			AppSettings.dataSelection.updateDataSelection(
					8, this.data);

			int cnt = 0;
			for (DataSelection.DisplayData d : this.data)
				if (d.checked == 1)
					cnt++;

			if (cnt == 0)
				Toast.makeText(getApplicationContext(),
						"No image was selected.", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getApplicationContext(),
						"You've selected total " + cnt + " image(s).",
						Toast.LENGTH_LONG).show();
		} catch (Exception ex) {
			Log.e(this.getClass().getSimpleName(), ex.toString());
		}
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the adapter lets the grid drop its item views and the bitmaps they hold.
		if (imageGrid != null)
			imageGrid.setAdapter(null);
		System.gc();
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private int mGalleryItemBackground;

		public ImageAdapter(Context c) {
			mContext = c;
			mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			mGalleryItemBackground = R.drawable.imageborder;
			
			// The padding is kept in the outer field so getView can read it: 3 dip at density 2.0
			// gives 6 px.
			padPx = dipToPx(mContext, 3);
		}

		public int getCount() {
			return data != null ? data.length : 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			try {
				// New cells are inflated once, sized to mPicWidth by 4/5 of that, and given a
				// ViewHolder tag; recycled cells reuse the tagged holder.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(
							R.layout.gallery_item_video, null);
					holder.imageview = (ImageView) convertView
							.findViewById(R.id.thumbImage);
					holder.checkbox = (CheckBox) convertView
							.findViewById(R.id.itemCheckBox);

					convertView.setLayoutParams(getViewLayout());

					holder.imageview.setBackgroundResource(mGalleryItemBackground);
					holder.imageview.setPadding(padPx, padPx, padPx, padPx);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// If decoding fails, bm stays null, so the recycled cell's old image is cleared
				// rather than left showing another item.
				Bitmap bm = null;
				try {
					bm = getBitMap(AppSettings.dataSelection
							.getThumbnailData(8, position));
				} catch (Exception ex) {
					Log.e("Test", ex.toString());
				}
				holder.imageview.setImageBitmap(bm);

				// save position
				holder.imageview.setId(position);
				holder.id = position;

				// Recycled cells get a new id on each bind, so the click handler below reads the
				// position the cell shows now.
				holder.checkbox.setId(position);

				holder.checkbox.setChecked(data[position].checked == 1);

				// add listener
				holder.checkbox.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						int id = cb.getId();
						// Any value other than 1 counts as unchecked and is set to 1 on click.
						if (data[id].checked == 1) {
							data[id].checked = 0;
						} else {
							data[id].checked = 1;
						}
						cb.setChecked(data[id].checked == 1);
					}
				});
			} catch (Exception ex) {
				Log.e("Test", ex.toString());
			}

			return convertView;
		}
	}

	static class ViewHolder {
		ImageView imageview;
		CheckBox checkbox;
		int id;
	}

	GridView imageGrid = null;

	public boolean mBusy = false;

	/**
	 * Passes the flag to the updateDataSelection overload that takes a boolean; this activity's
	 * data array is not changed.
	 */
	public static void processAllItems(boolean checked) {
		AppSettings.dataSelection.updateDataSelection(8,
				checked);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	int mPicWidth = 0;

	/**
	 * Reacts to scroll state reports only; at rest it clears mBusy and rebinds the visible cells.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// When On Touch Screen
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mBusy = true;
			break;
		// After Touch Screen and Screen flying.
		case OnScrollListener.SCROLL_STATE_FLING:
			mBusy = true;
			break;
		// Stop
		case OnScrollListener.SCROLL_STATE_IDLE:
			mBusy = false;
			imageAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * The cast truncates: 3 dip at density 1.5 gives 4 px.
	 */
	private int dipToPx(Context parentContext, int dip) {
		return (int) (dip * parentContext.getResources().getDisplayMetrics().density);
	}

	/**
	 * Decodes the full byte array, then scales it without filtering to mPicWidth by 4/5 of that,
	 * for example 270 by 216. Any failure is logged with a method name from the stack trace and
	 * thrown again.
	 */
	@SuppressWarnings("deprecation")
	private Bitmap getBitMap(byte[] data) throws Exception {
		Bitmap bmp;

		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inSampleSize = 16;
			int scaleWidth = mPicWidth;
			int scaleHeight = scaleWidth * 4 / 5;
			bmp = Bitmap.createScaledBitmap(
					BitmapFactory.decodeByteArray(data, 0, data.length),
					scaleWidth, scaleHeight, false);
		} catch (Exception ex) {
			Log.e(this.getClass().getSimpleName(), new StringBuilder()
					.append(ex.getStackTrace()[2].getMethodName()).append("()")
					.append(ex.toString()).toString());
			throw (ex);
		}
		return bmp;
	}

	/**
	 * Matches the size used by getBitMap, so each cell fits its thumbnail exactly.
	 */
	private AbsListView.LayoutParams getViewLayout() {
		int width = mPicWidth;
		int height = width * 4 / 5;

		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height);
		return lp;
	}

	/**
	 * The ImageView is held only softly, so the garbage collector may drop it before the task
	 * ends.
	 */
	private void loadThumbnail(ImageView iv, int position) {
		mThumbnails.put(position, new SoftReference<ImageView>(iv));

		try {
			new LoadThumbnailTask().execute(position);
		} catch (Exception e) {
		}
	}

	/**
	 * Expects loadThumbnail to have stored this position; the bitmap is only set if the view is
	 * still reachable and decoding succeeded.
	 */
	@SuppressWarnings("deprecation")
	public void onThumbnailLoaded(int position, Bitmap bm, LoadThumbnailTask t) {
		if (mThumbnails.get(position).get() != null && bm != null) {
			mThumbnails.get(position).get().setImageBitmap(bm);
			if (position == 0)
				imageAdapter.notifyDataSetChanged();
		}
		t.cancel(true);
	}

	public class LoadThumbnailTask extends AsyncTask<Integer, Void, Bitmap> {
		private int position;

		protected Bitmap doInBackground(Integer... params) {
			Bitmap bm = null;
			try {
				// Stored in a field because onPostExecute runs later on the UI thread and needs
				// the position.
				position = params[0];
				bm = getBitMap(data[position].data);
				mThumbnailImages.put(position, new SoftReference<Bitmap>(bm));
				System.gc();
			} catch (Exception ex) {
				Log.e(this.getClass().getSimpleName(), new StringBuilder()
						.append(ex.getStackTrace()[2].getMethodName())
						.append("()").append(ex.toString()).toString());
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			onThumbnailLoaded(position, bm, this);
		}
	}

	private ImageAdapter imageAdapter;
}
