package com.stericson.RootTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RootTools library, which no registry here serves; a device's root shell is
 * not rebuilt. There is no root on this machine: isRootAvailable and isAccessGiven are false,
 * and sendShell and copyFile do nothing. Only the members RootedFile calls.
 */
public class RootTools {
	public static boolean isRootAvailable() {
		return false;
	}

	public static boolean isAccessGiven() {
		return false;
	}

	public static List<String> sendShell(String command, int timeout) {
		return new ArrayList<String>();
	}

	public static boolean copyFile(String source, String destination, boolean remountAsRw,
			boolean preserveFileAttributes) {
		return false;
	}
}
