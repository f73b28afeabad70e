package com.welvaza.welvaza13;

import android.util.Log;

import com.stericson.RootTools.RootTools;

import java.io.File;
import java.util.List;

/**
 * Supports reading, writing and executing files with permissions that 
 * normally only the root user has by using the Super User dialogue
 *
 */
public class RootedFile {

	/**
	 * Checks to see if we can use the RootTools library to get access
	 */
	public boolean useRootTools() {
		// Returns true whenever neither RootTools call throws; the boolean results of the two
		// checks are not inspected.
		boolean retCode = false;
		try {
			RootTools.isRootAvailable();
			RootTools.isAccessGiven();
			retCode = true;
		} catch (Exception ex) {
			Log.d("useRootTools", "RootTools.isAccessGiven() returns false");
		}
		
		return retCode;
	}

	public boolean setPermissions() {
		
		boolean retCode = false;
		try {
			//Obtain root privileges by using the Super User dialogue
	        if ( RootTools.isAccessGiven() ) {
	        	// permissions holds the octal digits as a decimal int, e.g. 755 prints as "chmod
	        	// 755". A dropped leading zero, as in 44 for "---r--r--", still means octal 044 to
	        	// chmod.
	        	String cmd = "chmod " + permissions + " " + shellQuote(path);
				Log.d("RootedFile", "setPermissions sendShell cmd: "+cmd);
	    		RootTools.sendShell(cmd, -1);
	    		// True means the command was sent without an exception; the shell output is not
	    		// checked, so a failed chmod still returns true.
	    		retCode = true;
	        }
		} catch (Exception ex) {
			Log.e("RootedFile", "setPermissions", ex);
		}
		return retCode;
	}

	public boolean setOwnerAndGroup() {
		
		boolean retCode = false;
		try {
			//Obtain root privileges by using the Super User dialogue
	        if ( RootTools.isAccessGiven() ) {
	        	// Owner and group are joined with a dot and quoted together as one argument, e.g.
	        	// 'root.root'.
	        	String cmd = "chown " + shellQuote(owner+"."+group) + " " + shellQuote(path);
				Log.d("RootedFile", "setOwnerAndGroup sendShell cmd: "+cmd);
	    		RootTools.sendShell(cmd, -1);
	    		retCode = true;
	        }
		} catch (Exception ex) {
			Log.e("RootedFile", "setOwnerAndGroup", ex);
		}
		return retCode;
	}

	/**
	 * File or directory path
	 */
	public String path;
	/**
	 * Read/write/execute-permissions with 3 digits (chmod-style)
	 */
	public int permissions;
	/**
	 * User ID (usually root)
	 */
	public String owner;
	/**
	 * Group id (usually root)
	 */
	public String group;
	
	
	public boolean isDirectory;

	public static void listDir(String dir, List<RootedFile> files, boolean recursive) {

		try{
			//Obtain root privileges by using the Super User dialogue
	        if ( RootTools.isAccessGiven() ) {
	        	String cmd = "ls -l "+shellQuote(dir);
				Log.d("RootedFile", "listDir sendShell cmd: "+cmd);
	    		List<String> results = RootTools.sendShell(cmd, -1);
	    		for ( String line : results ) {
	    			Log.d("RootedFile", "sendShell: "+line);
	    			try {
		    			// A bad line is logged and skipped so the remaining entries are still
		    			// parsed.
		    			RootedFile rf = parseLSOutput(dir, line);
		    			if ( rf != null ) {
		    				files.add( rf );
		    				if ( recursive && rf.isDirectory ) {
		    					// Each parsed directory is listed in turn, so the list grows
		    					// depth-first.
		    					listDir(rf.path, files, recursive);
		    				}
		    			}
	    			} catch (Exception ex2) {
	    				Log.e("RootedFile", "listDir", ex2);
	    			}
	    		}
	        }
		} catch (Exception ex) {
			Log.e("RootedFile", "listDir", ex);
		}
	}

	/**
	 * Makes a copy of a root file
	 * @param from		Existing file
	 * @param to		new desintation
	 */
	public static boolean copyFile(String from, String to){
		boolean retCode = false;
		try{
			// Any exception is swallowed and reported only as false.
			RootTools.copyFile(from, to, false, false);
			retCode = true;
		} catch (Exception ex) {
			
		}
		return retCode;
	}
	
    /** Creates new directory
     * @param path	The path of the new directory
     */
    public static boolean createDir(String path) {
        if ( path == null )
            return false;

        File destDir = new File(path);

        // An existing path returns true at once, so the recursion on parents stops at the first
        // existing ancestor.
        if ( destDir.exists() )
            return true;

        if ( createDir(destDir.getParent()) ) {
            try {
            	String cmd = "mkdir "+shellQuote(path);
				Log.d("RootedFile", "createDir sendShell cmd: "+cmd);
	    		RootTools.sendShell(cmd, -1);
                // Success is judged by whether the directory is visible afterwards, not by the
                // shell result.
                return destDir.exists();
            } catch (Exception ex) {
            }
        }

        return false;
    }
	
	
	
	/**
	 * Converts an 'ls -l'-command output to a RootedFile-object
	 * @param parentDir			Parent directory
	 * @param output			A line of output from the ls command
	 * @return					The file info
	 */
	private static RootedFile parseLSOutput(String parentDir, String output){
		RootedFile rf = new RootedFile();
		String[] lineArray = output.replaceAll("\\t", "").split("\\s+");

		// Lines with fewer than six fields, such as a "total" header, yield null.
		if ( lineArray.length < 6 ) {
			rf = null;
		} else {
			String rawPermissions = lineArray[0];
	
				// Only regular files, directories and links with a plain mode string are accepted.
				// Anything else yields null.
				if ( rawPermissions.length() != 10
						|| (rawPermissions.charAt(0) != '-' && rawPermissions.charAt(0) != 'd'  && rawPermissions.charAt(0) != 'l') 
						|| (rawPermissions.charAt(1) != '-' && rawPermissions.charAt(1) != 'r') 
						|| (rawPermissions.charAt(2) != '-' && rawPermissions.charAt(2) != 'w')
				 ) {
					rf = null;
				} else {

					if (rawPermissions.substring(0, 1).compareToIgnoreCase("d") == 0)
						rf.isDirectory = true;
								
			        String userPermissions = rawPermissions.substring(1, 4);
			        String groupPermissions = rawPermissions.substring(4, 7);
			        String otherPermissions = rawPermissions.substring(7, 10);
			        
					// Each triplet becomes one digit, e.g. "rwxr-x--x" gives "7", "5" and "1", and
					// so 751.
					String finalPermissions = Integer.toString(parsePermissions(userPermissions));
					finalPermissions += Integer.toString(parsePermissions(groupPermissions));
					finalPermissions += Integer.toString(parsePermissions(otherPermissions));
					
					rf.permissions = Integer.parseInt(finalPermissions);
		
					// Long format with a link count column before the owner
					if ( lineArray.length > 8 ) {
						rf.owner = lineArray[2];
						rf.group = lineArray[3];
						if ( rf.isDirectory )
							rf.path = parentDir+File.separator+lineArray[8];
						else
							rf.path = parentDir+File.separator+lineArray[8];
					} else {
						// Short format: owner and group come right after the mode. A directory has
						// no size field, so its name is one column earlier than a file's.
						rf.owner = lineArray[1];
						rf.group = lineArray[2];
						if ( rf.isDirectory )
							rf.path = parentDir+File.separator+lineArray[5];
						else
							rf.path = parentDir+File.separator+lineArray[6];
					}
				}

		}
		return rf;
	}

	/**
	 * Parses a permission block of 3 chars (example rwx) to one digit octal (example 7)
	 * @param rawPermissions		For example "r--"
	 * @return The permissions in a single octal digit
	 */
	private static int parsePermissions(String rawPermissions){
		int tmp = rawPermissions.charAt(0) == 'r' ? 4 : 0;
		tmp += rawPermissions.charAt(1) == 'w' ? 2 : 0;
		tmp += rawPermissions.charAt(2) == 'x' ? 1 : 0;
		return tmp;
	}

	/**
	 * Wraps a value in single quotes so the shell passes it as one literal argument
	 */
	private static String shellQuote(String value){
		// Each embedded quote closes the literal, adds an escaped quote and reopens it, e.g. it's
		// becomes 'it'\''s'. A null value becomes the quoted text null.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

}
