package com.welvaza.welvaza13;

import java.io.File;

/**
 * Starts the replacement server of stubs/backupserver for the tests and the app runner: once per
 * folder in this JVM (it outlives the app runner's restarts), outside the app's sandbox, so it has
 * its own copy of the ds.api classes, as a server elsewhere would.
 */
public final class TestServer {
	/** The configured account and client number (BackupServer's defaults). */
	public static final String ACCOUNT = "1001", CLIENT = "C00001";

	/** Starts a server on folder dir and port (0: a free one) unless one runs there; returns its port. */
	public static int start(File dir, int port) throws Exception {
		String key = "testserver." + dir.getAbsolutePath();
		if (System.getProperty(key) == null)
			System.setProperty(key, "" + ClassLoader.getSystemClassLoader().loadClass("backupserver.BackupServer")
					.getMethod("start", File.class, int.class).invoke(null, dir.getAbsoluteFile(), port));
		return Integer.getInteger(key);
	}
}
