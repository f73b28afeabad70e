/*
 * Edits the set of SD card files and folders chosen for backup. The selection is read from
 * AppSettings in onCreate, shown one directory at a time through TriStateItemsArrayAdapter, and
 * written back by saveSelections. The adapter and the activity share currentDirListStates, so
 * checkbox taps land directly in the array that processCurrDirSelections later reads. That merge
 * has three steps: it expands filesList into separate entries along the current directory, applies
 * the row states, then collapses fully selected folders again. It must run before currentDir,
 * currentDirList or the extension filter change, because it pairs the rows with the directory they
 * were listed from.
 */
package com.welvaza.welvaza13;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Lets the user tick files and folders under the SD card root, one directory at a time. filesList
 * holds absolute paths, and a stored folder stands for everything below it. The current
 * directory's checkbox states are merged into filesList only when the user navigates, changes the
 * extension filter, or leaves at the root.
 */
public class EditSelectionFiles extends Activity
{
	/**
	 * Extension filter passed to Utils.listFiles for every listing. It is static, and is replaced
	 * from AppSettings in onCreate and after each filter edit.
	 */
	private static Vector<String> currentExtensions = new Vector<String>();
	/**
	 * Filled by SDCardFile.getMediaFiles in onCreate and passed, with the extensions, to every
	 * Utils.listFiles call.
	 */
	private static Set<String> mediaFiles = new HashSet<String>();
	private ListView lView;
    private Set<String> filesList = new HashSet<String>();  // Before mapping to FS object, these are absolute paths (strings)
	/**
	 * Directory whose children are listed. It starts at the SD card root and changes only through
	 * goUpOneLevel and goDownOneLevel.
	 */
	private File     currentDir      = null;
	/**
	 * Rows of the list, index-aligned with currentDirListStates and with the adapter's names. It
	 * holds one null entry when the card is unavailable.
	 */
	private File[]   currentDirList  = null;
	private int[] currentDirListStates = null; // TriStateItemsArrayAdaper states (see below)
	private Menu mMenu;
	private SubMenu mSubMenu;
	/**
	 * Sub-menu item ids are this value plus the extension's index, so id 102 removes the third
	 * extension.
	 */
	private final int SUBMENU_ID_BASE = 100;
	
	
	/**
	 * A non-directory is always a leaf. A directory is a leaf only when listFiles returns null, so
	 * an empty folder that lists as an empty array is not a leaf.
	 */
	private static boolean isLeafNode(String path)
	{
		File file = new File(path);
		boolean rez = true;
		if (file.isDirectory())
		{
			File[] list = file.listFiles();
			rez = (list == null);
		}
		return rez;
	}

	// Returns null if path is not a folder or has no listed children
	// Otherwise the absolute paths of the children are returned
	private static String[] getChildern(String path)
	{
		File file = new File(path);
		String[] rez = null;
		if (file.isDirectory())
		{
			Vector<File> list = new Vector<File>();
			// Children come from Utils.listFiles with the current extensions and mediaFiles, so
			// the same filter decides what counts as a child here and in the visible list.
			Utils.listFiles(list, file, currentExtensions, mediaFiles, false);
			if (list.size() > 0)
			{
				rez = new String[list.size()];
				for (int i = 0; i < list.size(); i++)
					rez[i] = (list.elementAt(i)).getAbsolutePath();
			}
		}
		return rez;
	}
	
	// Path goes from sd root down
	private static boolean isAscendant(String path, String ascendant)
	{
		// A trailing slash is added so that "/sdcard/DCIM" is an ascendant of "/sdcard/DCIM/a.jpg"
		// but not of "/sdcard/DCIMX". The ascendant must be non-empty, or charAt throws.
		if (ascendant.charAt(ascendant.length() - 1) != '/')
			ascendant = ascendant + '/';
		return path.startsWith(ascendant);
	}

	/**
	 * Expands each stored path into expList, which the caller then edits and passes to reduceList.
	 */
	private static void expandList(Set<String> orgList, Set<String> expList, String currDir)
	{
		Iterator<String> i = orgList.iterator();
		while (i.hasNext())
		{
			String path = i.next();
			expandList(path, expList, currDir);
		}
	}
	
	// If path has children, then they are added to expList, so that selections can be permutated
	// When done, redundant items must be reduced, by calling reduceList
	private static void expandList(String path, Set<String> expList, String currDir)
	{
		// The path itself is always kept. Only currDir and folders above it are opened into their
		// children. Example: with "/sdcard" selected and currDir "/sdcard/DCIM/Camera", "/sdcard",
		// "/sdcard/DCIM" and "/sdcard/DCIM/Camera" are expanded. "/sdcard/Music" is added but not
		// opened.
		expList.add(path);
		String[] children = getChildern(path);
		if ((children == null) || !(path.equals(currDir) || isAscendant(currDir, path)))
			return;
		for (int i = 0; i < children.length; i++)
		{
			String c = children[i];
			// Leaf children are added as they are. Folders recurse, and are opened further only
			// when they lie on the currDir path.
			if (isLeafNode(c))
				expList.add(c);
			else
				expandList(c, expList, currDir);
		}
	}

	/**
	 * Walks post-order from path, following only currDir and the folders above it, so deeper
	 * folders settle before their parents are tested. A folder whose every listed child is in
	 * reducedList replaces all entries below it. Otherwise the folder itself is removed, since a
	 * stored folder means all of its contents. Example: if /sdcard/DCIM lists Camera and a.jpg and
	 * both are present, both go and /sdcard/DCIM is added. If a.jpg is missing, /sdcard/DCIM is
	 * dropped and Camera stays.
	 */
	private static void reduceList(Set<String> reducedList, String path, String currDir)
	{
		String[] children = getChildern(path);
		// A leaf or an empty listing has nothing to test, so path keeps whatever state it already
		// had.
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				String c = children[i];
				// Recursion follows only currDir and folders above it. Other folders keep
				// whatever state expansion gave them.
				if (isLeafNode(c) || (c.equals(currDir) == false && isAscendant(currDir, c) == false))
					continue;
				reduceList(reducedList, c, currDir);
			}
			if (children != null)
			{
				boolean foundAllChildren = true;
				for (int i = 0; i < children.length; i++)
				{
					String c = children[i];
					if (reducedList.contains(c) == false)
					{
						foundAllChildren = false;
						break;
					}
				}
				if (foundAllChildren)
				{
					Iterator<String> reducedIterator = reducedList.iterator();
					while (reducedIterator.hasNext())
					{
						String cc = reducedIterator.next();
						// Removes every entry at any depth under path, not only the direct
						// children.
						if (isAscendant(cc, path))
							reducedIterator.remove();
					}
					reducedList.add(path);
				}
				else
					reducedList.remove(path);
			}
		}
	}
	
	/**
	 * True when path itself or any folder above it is stored, which means path is selected in
	 * full.
	 */
	private boolean isAscendantSelected(Set<String> l, String path)
	{
		boolean rez = false;
		Iterator<String> i = l.iterator();
		while (i.hasNext())
		{
			String selectedPath = i.next();
			if (path.equals(selectedPath) || isAscendant(path, selectedPath))
			{
				rez = true;
				break;
			}
		}
		return rez;
	}
	
	/**
	 * True for a directory when path or anything beneath it is stored, and always false for a
	 * file. initFilesList calls it only after an exact match has failed, so a true result there
	 * means partial.
	 */
	private boolean isDescendantSelected(Set<String> l, String path)
	{
		File file = new File(path);
		if (file.isDirectory())
		{
			Iterator<String> i = l.iterator();
			while (i.hasNext())
			{
				String selectedPath = i.next();
				if (path.equals(selectedPath) || isAscendant(selectedPath, path))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Rebuilds filesList from its expanded form plus the current rows' states. A checked row adds
	 * its path. A partial row removes only its own path and keeps what lies beneath. An unchecked
	 * row removes its path and everything under it. Example: with {"/sdcard"} stored, currentDir
	 * "/sdcard/DCIM" and Camera unchecked, expansion lists DCIM's children and Camera is removed.
	 * Reduction then drops "/sdcard/DCIM" and "/sdcard", leaving the other children stored.
	 */
	private void processCurrDirSelections()
	{
		Set<String> expList = new HashSet<String>();
		// Expansion comes first so that a child of a stored folder exists as its own entry and can
		// be removed.
		expandList(filesList, expList, currentDir.getAbsolutePath());
		for (int i = 0; i < currentDirList.length; i++)
		{
			// The null entry is the placeholder row shown when the card is unavailable.
			if (currentDirList[i] != null)
			{
				if (currentDirListStates[i] == TriStateItemsArrayAdapter.ICON_CHECKED)
					expList.add(currentDirList[i].getAbsolutePath());
				else
				{
					expList.remove(currentDirList[i].getAbsolutePath());
					if (currentDirListStates[i] == TriStateItemsArrayAdapter.ICON_UNCHECKED)
					{
						Iterator<String> expIterator = expList.iterator();
						while (expIterator.hasNext())
							if (isAscendant(expIterator.next(), currentDirList[i].getAbsolutePath()))
								expIterator.remove();
					}
				}
			}
		}
		String sdCardRoot = SDCardFile.getSDCardRootDir(this);
		// Reduction starts from the root so that folders above currentDir can also collapse or
		// split.
		reduceList(expList, sdCardRoot, currentDir.getAbsolutePath());
		// filesList is replaced by the new set, not updated in place.
		filesList = expList;
	}

    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        
        String sdCardRoot = SDCardFile.getSDCardRootDir(this);
        currentDir    = new File(sdCardRoot);
		
		// The media set and the extension filter must be loaded before initFilesList, because the
		// first listing uses both.
		SDCardFile.getMediaFiles(mediaFiles, this);
        
        currentExtensions = AppSettings.shouldBackupFileExtensions();
        filesList = AppSettings.shouldBackupFiles();
        
        initFilesList();
    }
	
	// Inits list panel, to show items belonging to current dir (currentDir)
	private void initFilesList()
	{
		Vector<String> extensions = currentExtensions;
		String names[]            = null;
		Drawable icons[]          = null;

	    // Without a writable card, the list holds one placeholder row with a null file, a null
	    // icon and the unchecked state.
	    if (SDCardFile.isSDCardWritable())
	    {
	        Vector<File> files = new Vector<File>();
	        Utils.listFiles(files, currentDir, extensions, mediaFiles, false);
	        int numItems = files.size();
	        names = new String[numItems];
	        icons = new Drawable[numItems];
	        currentDirList  = new File[numItems];
	        currentDirListStates = new int[numItems];
	        // If currentDir or a folder above it is stored, every row shows checked. Otherwise a
	        // row is checked on an exact match, partial when something below a folder is stored,
	        // and unchecked in all other cases.
	        boolean currentDirSelected = false;
	        if (isAscendantSelected(filesList, currentDir.getAbsolutePath()))
	        	currentDirSelected = true;
	        for (int i = 0; i < files.size(); i++)
	        {
	            File f        = files.elementAt(i);
	            if (f.isDirectory())
	            {
	                names[i] = f.getName();
	                icons[i] = getResources().getDrawable(R.drawable.icon_folder);
	            }
	            else
	            {
	                names[i] = f.getName() + " (" + Utils.getFileSizeString(f.length()) + ")";
	                icons[i] = getResources().getDrawable(R.drawable.icon_file);
	            }
	            currentDirList[i] = f;
	            if (currentDirSelected)
	            	currentDirListStates[i] = TriStateItemsArrayAdapter.ICON_CHECKED;
	            else
	            {
	            	currentDirListStates[i] = TriStateItemsArrayAdapter.ICON_UNCHECKED;
	            	if (filesList.contains(f.getAbsolutePath()))
	            		currentDirListStates[i] = TriStateItemsArrayAdapter.ICON_CHECKED;
	            	else
	            		if (isDescendantSelected(filesList, f.getAbsolutePath()))
	            			currentDirListStates[i] = TriStateItemsArrayAdapter.ICON_PARTIAL;
	            }
	        }
	    }
	    else
	    {
	    	names = new String[1];
	    	names[0] = "<<SD Card not available>>";
	    	icons = new Drawable[1];
	    	currentDirList = new File[1];
	    	currentDirListStates = new int[1];
	    }
	    
	    // The layout is set again on every call, so each navigation builds fresh views and a fresh
	    // adapter over the new arrays.
	    setContentView(R.layout.edit_sel_files);

        TextView tvCurrentDir = (TextView) findViewById(R.id.textViewCurrentDir);
	    tvCurrentDir.setText(currentDir.getAbsolutePath());

	    lView = (ListView) findViewById(R.id.DataTypeList);
	    // The adapter keeps this same states array, so its taps change currentDirListStates
	    // directly.
	    lView.setAdapter(new TriStateItemsArrayAdapter(this, names, icons, currentDirListStates));
	    lView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	
	/**
	 * Copies the set into a Vector in HashSet iteration order, which is unspecified.
	 */
	private void saveSelections()
	{
		Vector<String> selectedFilesOrFolders = new Vector<String>();
		Iterator<String> i = filesList.iterator();
		while (i.hasNext())
		{
			String f = i.next();
			selectedFilesOrFolders.add(f);
		}
		AppSettings.enableBackupFiles(selectedFilesOrFolders);
	}
		
	private void goUpOneLevel()
	{
		// Merges the current directory's states before leaving it, because currentDirList and its
		// states are rebuilt for the new directory.
		processCurrDirSelections();
		currentDir = currentDir.getParentFile();
		initFilesList();
	}

	private void goDownOneLevel(int pos)
	{
		processCurrDirSelections();
		// pos indexes the rows of the directory just merged, and onTapItem has already checked
		// that the row is a folder.
		currentDir = currentDirList[pos];
		initFilesList();
	}
	
    @Override
    public void onBackPressed()
    {
		String sdCardRoot = SDCardFile.getSDCardRootDir(this);
		// Back leaves the screen only at the SD card root. Anywhere else it climbs one level and
		// merges on the way.
		if (currentDir.getAbsolutePath().equals(sdCardRoot))
		{
			super.onBackPressed();
			// The merge and save run after the activity has been asked to finish, still within
			// this call.
			processCurrDirSelections();
			saveSelections();
		}
		else
			goUpOneLevel();
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
    }
    
	private void recreateSubMenu()
	{
        mSubMenu.clear();
        // Reads the list from AppSettings rather than from currentExtensions, and gives each item
        // an id of its index plus SUBMENU_ID_BASE.
        Vector<String> extensions = AppSettings.shouldBackupFileExtensions();
		for (int i = 0; i < extensions.size(); i++)
        	mSubMenu.add(Menu.NONE, i + SUBMENU_ID_BASE, Menu.NONE,  extensions.elementAt(i));
    }
    
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	mMenu = menu;
        menu.add(Menu.NONE, R.id.addfileext, Menu.NONE, "Add File Extension");
        mSubMenu = menu.addSubMenu("Remove File Extension");
        recreateSubMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean handled = false;
    	switch (item.getItemId())
    	{
        	case R.id.addfileext:
    			AlertDialog.Builder alert = new AlertDialog.Builder(this);
    			 
    			alert.setTitle("Add File Extension");
    			
    			final EditText input = new EditText(this);
    			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    			input.setLines(1);
    			alert.setView(input);
    			 
    			alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
    			{
    			    public void onClick(DialogInterface dialog, int whichButton)
    			    {
    			  		Editable eb = input.getText();
    			  		// Input is lowercased and loses one leading dot, so ".JPG" is stored as
    			  		// "jpg". A lone "." stays as it is, and empty input is ignored.
    			  		String val = eb.toString().toLowerCase();
    			  		if (val.length() > 0)
    			  		{
    			  			if (val.indexOf(".") == 0 && val.length() > 1)
	    			  			val = val.substring(1);
	    			  		
	    			        Vector<String> ex = AppSettings.shouldBackupFileExtensions();
	    			        boolean alreadyExisted = false;
	    			        for (int i = 0; i < ex.size(); i++)
	    			        {
	    			        	// Duplicates are detected case-insensitively, and a duplicate
	    			        	// changes nothing.
	    			        	if (ex.elementAt(i).toLowerCase().equals(val))
	    			        	{
	    			        		alreadyExisted = true;
	    			        		break;
	    			        	}
	    			        }
	    			        if (!alreadyExisted)
	    			        {
	    			        	ex.add(val);
	    			        	AppSettings.enableBackupFileExtensions(ex);
	    			        	Log.d("EditSelectionFiles", "Added file extension: " + val);
	    			        	// Rows are merged under the old filter before currentExtensions
	    			        	// changes, because currentDirList still matches the old listing.
	    			        	// The selection is then saved and the list and sub-menu are
	    			        	// rebuilt.
	    			        	processCurrDirSelections();
	    			        	currentExtensions = AppSettings.shouldBackupFileExtensions();
	    			        	saveSelections();
	    			        	initFilesList();
	    			        	recreateSubMenu();
	    			        }
    			  		}
    			    }
    			});
   			 
    			alert.setNegativeButton(android.R.string.no, null);
    			alert.show();
    			handled = true;
    			break;
        		
        	default:
        	{
            	if (item.getItemId() >= SUBMENU_ID_BASE)
            	{
            		// The index is taken from the menu id when the item is chosen. It is applied
            		// later to a freshly read extension list.
            		final int selExt = item.getItemId() - SUBMENU_ID_BASE;
	        		Vector<String> extensions = AppSettings.shouldBackupFileExtensions();
	        		final String extRemove = extensions.elementAt(selExt);
            		alert = new AlertDialog.Builder(this);
            		 
            		alert.setTitle("Remove File Extension");
            		alert.setMessage(extRemove + "?");
            		 
       			    alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
       			    {
       			    	public void onClick(DialogInterface dialog, int whichButton)
       			    	{
          	        		Vector<String> currExts = AppSettings.shouldBackupFileExtensions();
          	        		currExts.remove(selExt);
          	        		AppSettings.enableBackupFileExtensions(currExts);
          	        		Log.d("EditSelectionFiles", "Removed file extension: " + extRemove);
          	        		// Follows the same order as adding: merge under the old filter, swap
          	        		// the filter, save, then rebuild the list and the sub-menu.
          	        		processCurrDirSelections();
          	        		currentExtensions = AppSettings.shouldBackupFileExtensions();
      	        			saveSelections();
      	        			initFilesList();
      	        			recreateSubMenu();
       			    	}
       			    });
       			 
       			    alert.setNegativeButton(android.R.string.no, null);
       			    alert.show();
            	}
        		handled = false;
        		break;
        	}
        }
    	return handled;
    }
	
    /**
     * Selects or clears everything without opening the screen. Checked stores only the SD card
     * root, which stands for everything below it. Unchecked calls
     * AppSettings.deleteBackupSelection with 10.
     */
    public static void processAllItems(boolean checked, ContextWrapper cw)
    {
        if (checked)
        {
            String sdCardRoot = SDCardFile.getSDCardRootDir(cw);
        	Vector<String> selectedFilesOrFolders = new Vector<String>();
        	selectedFilesOrFolders.add(sdCardRoot);
        	AppSettings.enableBackupFiles(selectedFilesOrFolders);
        }
        else
        	AppSettings.deleteBackupSelection(10);
    }
    /**
     * Draws one row per entry with a tri-state checkbox and routes taps back to the activity.
     */
    class TriStateItemsArrayAdapter extends ArrayAdapter<String>
    {
      private final Context context;
      private final String[] names;
      private final Drawable icons[];
      private int[] states;
      public TriStateItemsArrayAdapter(Context context, String[] names, Drawable[] icons, int[] states)
      {
        super(context, R.layout.edit_sel_item_row, names);
        this.context    = context;
        this.names  = names;
        this.icons  = icons;
        this.states = states;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        // A new row is inflated on every call and convertView is not reused, so each row's
        // listeners capture their own position.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View rowView = inflater.inflate(R.layout.edit_sel_item_row, parent, false);
        TextView textView   = (TextView) rowView.findViewById(R.id.label);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
        textView.setText(names[position]);
        imageView.setImageDrawable(icons[position]);
        
        final int pos = position;

        final CheckBox checkboxView = (CheckBox)rowView.findViewById(R.id.checkBox1);
        // The partial state is drawn through Utils.setPartialCheck. Other states set the box
        // plainly.
        if (states[pos] == ICON_PARTIAL)
        	Utils.setPartialCheck(checkboxView, true);
        else
             checkboxView.setChecked(states[pos] == ICON_CHECKED);
        
        checkboxView.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				onTapCheckBox(pos, checkboxView);
			}
		});
        
        imageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onTapItem(pos, checkboxView);
			}
		});
        
        textView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onTapItem(pos, checkboxView);
			}
		});

        return rowView;
      }
      
      /**
       * Values held in states and currentDirListStates. initFilesList, onTapCheckBox and
       * processCurrDirSelections all compare against these.
       */
      private final static int ICON_UNCHECKED = 0;
      private final static int ICON_CHECKED = 1; 
      private final static int ICON_PARTIAL = 2; 
      
      // Goes down the folder-hierarchy if tapped on folder
      private void onTapItem(int pos, CheckBox v)
      {
          	// Folders open. Files and the null placeholder row toggle their checkbox instead.
          	if (currentDirList[pos] != null && currentDirList[pos].isDirectory())
          	{
          		goDownOneLevel(pos);
          	}
          	else
          	{
          		onTapCheckBox(pos, v);
          	}
      }
      
      /**
       * Partial and unchecked both become checked, and checked becomes unchecked. The box is then
       * set from the new state, overriding any toggle the click already made.
       */
      private void onTapCheckBox(int pos, CheckBox v)
      {
          if (states[pos] == ICON_PARTIAL)
          {
       		states[pos] = ICON_CHECKED;
       		Utils.setPartialCheck(v, false);
          }
          else
      	 	if (states[pos] == ICON_UNCHECKED)
      	 		states[pos] = ICON_CHECKED;
      	 	else
      	 		states[pos] = ICON_UNCHECKED;
          v.setChecked(states[pos] == ICON_CHECKED);
      }
    }
}
