/*
 * Describes the user dictionary words provider for the shared serializer: a code for each listed
 * column, _ID excluded from backup, plus its content URI, data file name and backup item number.
 */
package com.welvaza.welvaza13;

import android.net.Uri;
import android.provider.UserDictionary.Words;

public class UserDictionaryData extends DataSerializer {

	public UserDictionaryData() {
		MAPPING.put(Words._ID, 3);
		MAPPING.put(Words.APP_ID, 2);
		MAPPING.put(Words.FREQUENCY, 2);
		MAPPING.put(Words.WORD, 0);
		MAPPING.put(Words.LOCALE, 0);

		DO_NOT_BACKUP.add(Words._ID);
	}

	@Override
	public Uri getContentURI() {
		return Words.CONTENT_URI;
	}
	@Override
	public String getDataFilename() {
		return "dicty.data";
	}
	@Override
	public int getBackupItem() {
		return 6;
	}
}
