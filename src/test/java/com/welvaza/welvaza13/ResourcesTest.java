package com.welvaza.welvaza13;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every layout inflates, every preference XML loads, and the preferences the screens cast hold
 * the class they are cast to.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void layoutsInflateAndPreferencesLoad() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		for (Field f : R.layout.class.getFields())
			assertNotNull(f.getName(), inflater.inflate(f.getInt(null), null));
		for (Field f : R.xml.class.getFields())
			prefs(f.getInt(null));

		assertPrefs(R.xml.login_pref, EditTextPreference.class, "serviceProvider", "ipAddress", "port", "account", "dsclient", "accountKey", "privateKey");
		assertPrefs(R.xml.show_login_pref, EditTextPreference.class, "serviceProvider", "ipAddress", "port");
		assertPrefs(R.xml.show_login_pref, Preference.class, "account", "dsclient", "accountKey", "privateKey");
		assertPrefs(R.xml.restore_pref, GenerationPreference.class, "setGeneration");
		assertPrefs(R.xml.restore_pref, Preference.class, "backupAfter", "backupBefore", "setItems");
		assertPrefs(R.xml.delete_pref, EditTextPreference.class, "keepGen");
		assertPrefs(R.xml.delete_pref, Preference.class, "backupAfter", "backupBefore", "setItems");
		assertPrefs(R.xml.viewlogs_selection_pref, Preference.class, "viewAfter", "viewBefore");
	}

	/** PreferenceActivity is abstract: a bare subclass hosts each XML. */
	public static class PrefsHost extends PreferenceActivity {
	}

	private static PreferenceActivity prefs(int xml) {
		PreferenceActivity a = Robolectric.buildActivity(PrefsHost.class).create().get();
		a.addPreferencesFromResource(xml);
		return a;
	}

	private static void assertPrefs(int xml, Class<?> type, String... keys) {
		PreferenceActivity a = prefs(xml);
		for (String key : keys)
			assertTrue(key, type.isInstance(a.findPreference(key)));
	}
}
