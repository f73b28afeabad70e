/*
 * A grid screen where the user ticks images in selection category 7. onCreate loads the display
 * data from AppSettings.dataSelection, sizes the columns from the screen width and binds
 * ImageAdapter. Each cell shows a thumbnail decoded from getThumbnailData, and its checkbox flips
 * the checked flag in the shared data array. onBackPressed writes that array back, reports how
 * many entries are checked and finishes. The scroll callbacks and LoadThumbnailTask make up a
 * separate asynchronous thumbnail path that reads arrFilesID and the two soft-reference maps.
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

public class ImageSelectionActivity extends Activity implements OnScrollListener {

    /**
     * Stored as the cell's tag so a recycled cell reuses its views without another findViewById
     * lookup.
     */
    class ViewHolder {
    	int id;
        ImageView imageview;
        CheckBox checkbox;
    }

    /**
     * One entry per grid cell, indexed by position; checked is 1 when selected and anything else
     * when not.
     */
    private DataSelection.DisplayData[] data;
    private int padPx = 0;
	
    GridView imageGrid = null;
    
    private ImageAdapter imageAdapter;

	private int arrFilesID[];

    /**
     * Static, so it cannot reach this activity's data array; it only forwards one flag for
     * category 7 to the shared selection model.
     */
    public static void processAllItems(boolean checked) {
    	AppSettings.dataSelection.updateDataSelection(7, checked);
    }
    
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private int mGalleryItemBackground;
        
        public ImageAdapter(Context c) {
            mContext = c;
            this.mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            mGalleryItemBackground = R.drawable.imageborder;
            // Sets the outer padPx; with a screen density of 2.0, 5 dip becomes 10 px.
            padPx = dipToPx(this.mContext, 5);            
        }

        public int getCount() {
			// Zero cells when the data could not be loaded.
			return (data != null) ? data.length : 0;
        }

        public Object getItem(int position) {
            // Returns the position itself rather than the data entry.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	
    		try {
    			ViewHolder holder;
    			
    			// A new cell is inflated, sized and styled once; a recycled one gets its holder
    			// back from the tag.
    			if (convertView == null) {  // if it's not recycled, initialize some attributes
    				holder = new ViewHolder();
		            convertView = this.mInflater.inflate(R.layout.gallery_item_photo, null);
		            
		            holder.imageview = (ImageView)convertView.findViewById(R.id.thumbImage);
		            holder.checkbox = (CheckBox)convertView.findViewById(R.id.itemCheckBox);
		            
		            // Cells are mPicWidth wide and 4/5 as tall, the same size getBitMap scales to.
		            convertView.setLayoutParams(getViewLayout());
		            
		            holder.imageview.setBackgroundResource(this.mGalleryItemBackground);
		            holder.imageview.setPadding(padPx, padPx, padPx, padPx);
		            
		            convertView.setTag(holder);		            
    			} else {
    				holder = (ViewHolder) convertView.getTag();
    			}
   
    			Bitmap bm = null;
    			// A failed decode is logged and the cell gets a null bitmap, which also clears any
    			// image left from a recycled cell.
    			try {
    				bm = getBitMap(AppSettings.dataSelection.getThumbnailData(7, position));
    			} catch (Exception ex) {
    				Log.e("Test", ex.toString());
    			}
    			
    			holder.imageview.setImageBitmap(bm);
    			// The position is stored as the view ids so the click handler can read back which
    			// data entry the checkbox belongs to.
    			holder.imageview.setId(position);
    			holder.id = position;
    			holder.checkbox.setId(position);
    			holder.checkbox.setChecked((data[position].checked == 1));
    			
				// A new listener is set on each bind, replacing the one from the cell's previous
				// position.
				holder.checkbox.setOnClickListener(new View.OnClickListener() {
									
                    public void onClick(View v) {
                    	
                    	CheckBox cb = (CheckBox) v;
                        int id = cb.getId();
                    	
						
						// Toggles the flag: 1 becomes 0 and any other value becomes 1, then the
						// box is set to match.
						if (data[id].checked == 1) {
							data[id].checked = 0;
						} else {
										
							data[id].checked = 1;
							
						}
						cb.setChecked((data[id].checked == 1));
                    }
                });    			

			} catch (Exception ex) {
				Log.e("Test", ex.toString());
			}	       
            
			return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_selection_grid);

		try {

			data = AppSettings.dataSelection.getDisplayData(7);
	        imageGrid = (GridView)findViewById(R.id.PhoneImageGrid);
            // Must run after imageGrid is found and before cells are built, because getViewLayout
            // and getBitMap read the mPicWidth it sets.
            adjustScreen();
            
            imageAdapter = new ImageAdapter(this);
            imageGrid.setAdapter(imageAdapter);
            
            mThumbnails = new HashMap<Integer, SoftReference<ImageView>>();
            mThumbnailImages = new HashMap<Integer, SoftReference<Bitmap>>();

		} catch (Exception ex) {					
			Log.e(this.getClass().getSimpleName(), ex.toString());
			Toast.makeText(getApplicationContext(), "Could not display images due to the error:" + ex.toString(), Toast.LENGTH_LONG).show();
			finish();
		}
    }

 
	private void adjustScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Wider than tall counts as landscape, giving six columns; otherwise four. For a 1080 px
        // wide portrait screen, mPicWidth is 270 and the vertical spacing is 67.
        if ( dm.heightPixels < dm.widthPixels) {
        	// loaded in landscape mode
        	mPicWidth = dm.widthPixels/6;
        } else {
    		// portrait mode 
        	mPicWidth = dm.widthPixels/4;
        }
        
        int ySpacing = mPicWidth/4;
        
        imageGrid.setColumnWidth(mPicWidth);
        imageGrid.setVerticalSpacing(ySpacing);
	}

	/**
	 * Saves the ticked flags, reports the count and closes; finish runs even when saving or
	 * counting throws.
	 */
	public void onBackPressed() 
	{
    	try {
        	AppSettings.dataSelection.updateDataSelection(7, data);

    		int cnt = 0;
    		
    		// Counts only entries whose flag is exactly 1; for example, three ticked out of ten
    		// gives a total of 3.
    		for (DataSelection.DisplayData d: data)
    		{
    			if (d.checked == 1)
    			{
    				cnt++;
    			}
    		}	
	    	
    		if ( cnt == 0)
    		{
    			Toast.makeText(getApplicationContext(), "No image was selected.", Toast.LENGTH_LONG).show();
    		}
    		else
    		{
    			Toast.makeText(getApplicationContext(), "You've selected total "+cnt+" image(s).", Toast.LENGTH_LONG).show();
    		}
        } catch (Exception ex) {					
			Log.e(this.getClass().getSimpleName(), ex.toString());
		}    	
    	
    	finish();
	}	

	@Override
	public void onPause() {
		super.onPause();
		// Only a hint to the VM to collect garbage; it does not force freeing.
		System.gc();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imageGrid != null) {
			// Detaching the adapter drops the grid's reference to it and its cells.
			imageGrid.setAdapter(null);
		}
		System.gc();
	}
	
    /**
     * Keyed by grid position; soft references let the collector clear entries when memory is
     * short. onThumbnailLoaded reads the views, and the task fills the bitmaps.
     */
    private Map<Integer, SoftReference<ImageView>> mThumbnails;
    private Map<Integer, SoftReference<Bitmap>> mThumbnailImages;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	public boolean mBusy = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	       // Idle clears mBusy and rebinds the visible cells; touch scrolling and flinging both
	       // set mBusy.
	       switch (scrollState) {
	        case OnScrollListener.SCROLL_STATE_IDLE:
	            mBusy = false;
	            imageAdapter.notifyDataSetChanged();	       
	            break;
	        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	            mBusy = true;
	            break;
	        case OnScrollListener.SCROLL_STATE_FLING:
	            mBusy = true;
	            break;
			default:
				break;
		}
	}

	private int dipToPx(Context parentContext, int dip){
		// For example, density 1.5 turns 5 dip into 7 px, because the 7.5 is truncated.
		final float scale = parentContext.getResources().getDisplayMetrics().density;
		int px = (int) (dip * scale);
		return px; 
	}                	
    
	int mPicWidth = 0;
	/**
	 * Decodes the full byte array, then scales it without filtering to mPicWidth by 4/5 of that,
	 * so 270 gives 270x216. Errors, including null input, are logged and rethrown to the caller.
	 */
	private Bitmap getBitMap(byte[] data) throws Exception
	{
    	try {
			
       	 	BitmapFactory.Options opts = new BitmapFactory.Options();
			
    		opts.inSampleSize = 16;

			int scaleWidth = mPicWidth;
			int scaleHeight = scaleWidth * 4/5;
						
			Bitmap rawbitmap = BitmapFactory.decodeByteArray (data, 0, data.length);       	 	
			Bitmap bitMap = Bitmap.createScaledBitmap(rawbitmap, scaleWidth, scaleHeight, false);			
			return bitMap;
			
		} catch (Exception ex) {
			// Logs the method name from the third frame of the exception's stack trace, with the
			// message.
			Log.e(this.getClass().getSimpleName(), ex.getStackTrace()[2].getMethodName() + "()" + ex.toString());
			throw ex;
		}	
	}
	
	private AbsListView.LayoutParams getViewLayout() {
		int width = mPicWidth; 
		// The 4/5 height ratio matches getBitMap, so the thumbnail fills the cell.
		int height = width * 4/5;		
		return new AbsListView.LayoutParams(width, height);
	};	
		
    /**
     * Runs on the main thread from onPostExecute. It sets the image only when both the referenced
     * view and the bitmap are non-null. Position 0 also triggers a rebind of the grid.
     */
    public void onThumbnailLoaded(final int position, Bitmap bm, LoadThumbnailTask t) {       	

		if (mThumbnails.get(position).get() != null && bm != null) {
			mThumbnails.get(position).get().setImageBitmap(bm);
			if (position == 0) {
				imageAdapter.notifyDataSetChanged();				
			}
        }
		t.cancel(true);
    }	

	/**
	 * LoadThumbnailTask
	 */
    public class LoadThumbnailTask extends AsyncTask<Integer, Void, Bitmap> { 

    	// parameter
    	private int position;

    	/**
    	 * Runs off the main thread: looks up the file id for the position, fetches its bytes and
    	 * decodes them; any failure returns null.
    	 */
    	@Override
    	protected Bitmap doInBackground(Integer... params) {
    		Bitmap bm = null;
    		try {
    			
    			position = params[0];
    			           	 	
    			byte[] curThumbnail = AppSettings.getACLDataByFileID(arrFilesID[position]);
                				
    			bm = getBitMap(curThumbnail);
				
		       	// The bitmap is kept only softly, so later reads of this map may find it cleared.
		       	mThumbnailImages.put(position, new SoftReference<Bitmap>(bm));
		       	
		       	System.gc();

    		} catch (Exception ex) {
    			Log.e(this.getClass().getSimpleName(), ex.getStackTrace()[2].getMethodName() + "()" + ex.toString());
    			bm = null;
    		}
			return bm;
    	}

        @Override
        protected void onPostExecute(Bitmap bm) {
                    	
        	// Hands over the position recorded in doInBackground, since onPostExecute receives
        	// only the bitmap.
        	onThumbnailLoaded(position, bm, this);
        }
    }	  	

}
