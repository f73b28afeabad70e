/*
 * Shows a three-row form (country, organization size, industry) whose rows are hash maps kept in
 * userInfoArray and bound to the list by a SimpleAdapter. Tapping a row opens a dialog that lists
 * that row's options, sorted by name or by code. The chosen option's text and code are written
 * back into that same row map. Pressing back checks that every row has a code, saves each one
 * through AppSettings under the row's settings key, and only then lets the activity close.
 * prepareData must fill userInfoArray before the adapter is built, since the adapter reads that
 * list.
 */
package com.welvaza.welvaza13;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UserInfoActivity extends ListActivity {
	/**
	 * Keys used inside each row map: the label shown in text1, the settings key, the chosen code
	 * (null until picked), the chosen text shown in text2, and the option map from display text to
	 * code.
	 */
	private final static String KEY_LABEL = "UserInfoLabel";
	private final static String KEY_DBKEY = "UserInfoDBKey";
	private final static String KEY_VALUE = "UserInfoValue";
	private final static String KEY_VALUETEXT = "UserInfoValueText";
	private final static String KEY_OPTIONS = "UserInfoOptions";
	/**
	 * Settings key that onBackPressed writes with the string "false", once all three rows have
	 * been saved.
	 */
	public final static String DBKEY_USERINFOSENT = "UserInfoSent";

	/**
	 * Indexes into DBKEYS. Their order must match the array below, because prepareData looks up
	 * each row's settings key through them.
	 */
	public final static int DBKEY_COUNTRY = 0;
	public final static int DBKEY_EMPLOYEE = 1;
	public final static int DBKEY_INDUSTRY = 2;

	/**
	 * Settings names under which onBackPressed stores each row's chosen code.
	 */
	public final static String[] DBKEYS = { "UserInfoCountry", "UserInfoEmployee", "UserInfoIndustry" };

	/**
	 * One map per form row, in display order. SimpleAdapter shows these exact map objects, so
	 * writing into a map changes what its row displays after the list is redrawn.
	 */
	private final List<Map<String, Object>> userInfoArray = new ArrayList<Map<String, Object>>();

	/**
	 * Orders option texts by String.compareTo, which is case-sensitive and goes by UTF-16 code
	 * unit. compare uses only the two keys it is given.
	 */
	class KeyComparator implements Comparator<String> {
		Map<String, String> base;

		public KeyComparator(Map<String, String> base) {
			this.base = base;
		}

		@Override
		public int compare(String o1, String o2) {
			return o1.compareTo(o2);
		}
	}

	/**
	 * Orders option texts by the codes they map to, compared as strings. For example, "1 - 50"
	 * (code "1") sorts before "51 - 200" (code "2"), but a code "10" would sort before "2". A
	 * TreeMap using this comparator treats two texts with equal codes as one key and keeps only
	 * one of them. The codes within each option map here are distinct, so every option appears.
	 * Every key compared must be present in base, or base.get returns null and compareTo throws.
	 */
	class ValueComparator implements Comparator<String> {
		Map<String, String> base;

		public ValueComparator(Map<String, String> base) {
			this.base = base;
		}

		@Override
		public int compare(String a, String b) {
			return base.get(a).compareTo(base.get(b));
		}
	}

	/**
	 * Builds the rows first, because the adapter below captures userInfoArray as its data.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		setTitle("User Info");

		prepareData();

		// Binds each row's label to text1 and its current value text (initially "select...") to
		// text2 of user_info_list_item.
		SimpleAdapter adapter = new SimpleAdapter(this, userInfoArray, R.layout.user_info_list_item, new String[] { KEY_LABEL, KEY_VALUETEXT }, new int[] { android.R.id.text1, android.R.id.text2 });
		this.setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// SimpleAdapter.getItem returns the row map held in userInfoArray itself, so the selection
		// handler below updates the row in place.
		final Map<String, Object> item = (Map<String, Object>) getListAdapter().getItem(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle((String) item.get(KEY_LABEL));
		ListView modeList = new ListView(this);
		// The row's own text-to-code map. The dialog reads it for sorting and for looking up the
		// chosen code, and never changes it.
		final Map<String, String> optionMap = (Map<String, String>) item.get(KEY_OPTIONS);
		// Countries are listed by name, the other options by their code
		Comparator<String> comparator;
		// The choice depends on the exact label text, so renaming the country row would switch it
		// to code order.
		if (((String) item.get(KEY_LABEL)).equals("Country") == true) {
			comparator = new KeyComparator(optionMap);
		} else {
			comparator = new ValueComparator(optionMap);
		}
		// Copying into the TreeMap sorts the texts. keyArray then fixes that order, so a list
		// position leads back to the same text and, through optionMap, to its code. For the
		// country row, for example, position 0 is "Afghanistan" and maps to "004".
		TreeMap<String, String> sorted_map = new TreeMap<String, String>(comparator);
		sorted_map.putAll(optionMap);
		final String[] keyArray = sorted_map.keySet().toArray(new String[0]);

		// Single-choice rows with nothing preselected, even when the row already holds a value
		// from an earlier pick.
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, keyArray);
		modeList.setAdapter(modeAdapter);
		modeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		builder.setView(modeList);
		// The dialog is created before the listener is attached, so the listener can capture it
		// and close it.
		final Dialog dialog = builder.create();

		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// position indexes keyArray, which backs the adapter in the same order.
				final String textSelected = keyArray[position];
				final String codeSelected = optionMap.get(textSelected);
				// Stores both the text the list shows and the code that onBackPressed saves. A
				// non-null KEY_VALUE is what marks the row as answered.
				item.put(KEY_VALUETEXT, textSelected);
				item.put(KEY_VALUE, codeSelected);
				// Redraws the visible rows so text2 picks up the new KEY_VALUETEXT.
				getListView().invalidateViews();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Saves rows in list order and stops at the first row with no code. Rows before that one have
	 * already been written by then, and the activity stays open behind a warning that cannot be
	 * cancelled. For example, with a country chosen but no organization size, the country code is
	 * stored and the screen remains.
	 */
	@Override
	public void onBackPressed() {
		for (final Map<String, Object> userInfoMap : userInfoArray) {
			final String value = (String) userInfoMap.get(KEY_VALUE);
			if (value == null) {
				new AlertDialog.Builder(this).setCancelable(false).setTitle("Warning").setPositiveButton("OK", null).setMessage("Please fill out all the fields.").show();
				return;
			}
			// The row's settings key, taken from DBKEYS when the row was built.
			final String dbKey = (String) userInfoMap.get(KEY_DBKEY);
			AppSettings.updateConfigInfoByName(dbKey, value);
		}
		// Reached only when all three codes have been saved. The flag is stored as the string
		// "false", not as a boolean.
		AppSettings.updateConfigInfoByName(DBKEY_USERINFOSENT, "false");
		// The default back handling runs only here, and it closes the activity.
		super.onBackPressed();
	}

	/**
	 * Adds three rows in display order. Each row gets its label, its settings key, the placeholder
	 * text "select..." and a null code, which onBackPressed treats as unanswered. Each option map
	 * goes from display text to the code that is stored on save.
	 */
	private void prepareData() {

		final Map<String, Object> userInfo1 = new HashMap<String, Object>();
		userInfo1.put(KEY_LABEL, "Country");
		userInfo1.put(KEY_DBKEY, DBKEYS[DBKEY_COUNTRY]);
		userInfo1.put(KEY_VALUETEXT, "select...");
		userInfo1.put(KEY_VALUE, null);
		// Country names mapped to three-digit numeric codes, kept as strings so leading zeros
		// survive; for example, "Afghanistan" is saved as "004". The dialog sorts this row by
		// name, so the order of entries here does not affect the list.
		final Map<String, String> option1 = new HashMap<String, String>();
		option1.put("Afghanistan", "004");
		option1.put("Albania", "008");
		option1.put("Antarctica", "010");
		option1.put("Algeria", "012");
		option1.put("American Samoa", "016");
		option1.put("Andorra", "020");
		option1.put("Angola", "024");
		option1.put("Antigua and Barbuda", "028");
		option1.put("Azerbaijan", "031");
		option1.put("Argentina", "032");
		option1.put("Australia", "036");
		option1.put("Austria", "040");
		option1.put("Bahamas", "044");
		option1.put("Bahrain", "048");
		option1.put("Bangladesh", "050");
		option1.put("Armenia", "051");
		option1.put("Barbados", "052");
		option1.put("Belgium", "056");
		option1.put("Bermuda", "060");
		option1.put("Bhutan", "064");
		option1.put("Bolivia, Plurinational State of", "068");
		option1.put("Bosnia and Herzegovina", "070");
		option1.put("Botswana", "072");
		option1.put("Bouvet Island", "074");
		option1.put("Brazil", "076");
		option1.put("Belize", "084");
		option1.put("British Indian Ocean Territory", "086");
		option1.put("Solomon Islands", "090");
		option1.put("Virgin Islands, British", "092");
		option1.put("Brunei Darussalam", "096");
		option1.put("Bulgaria", "100");
		option1.put("Myanmar", "104");
		option1.put("Burundi", "108");
		option1.put("Belarus", "112");
		option1.put("Cambodia", "116");
		option1.put("Cameroon", "120");
		option1.put("Canada", "124");
		option1.put("Cape Verde", "132");
		option1.put("Cayman Islands", "136");
		option1.put("Central African Republic", "140");
		option1.put("Sri Lanka", "144");
		option1.put("Chad", "148");
		option1.put("Chile", "152");
		option1.put("China", "156");
		option1.put("Taiwan, Province of China", "158");
		option1.put("Christmas Island", "162");
		option1.put("Cocos (Keeling) Islands", "166");
		option1.put("Colombia", "170");
		option1.put("Comoros", "174");
		option1.put("Mayotte", "175");
		option1.put("Congo", "178");
		option1.put("Congo, the Democratic Republic of the", "180");
		option1.put("Cook Islands", "184");
		option1.put("Costa Rica", "188");
		option1.put("Croatia", "191");
		option1.put("Cuba", "192");
		option1.put("Cyprus", "196");
		option1.put("Czech Republic", "203");
		option1.put("Benin", "204");
		option1.put("Denmark", "208");
		option1.put("Dominica", "212");
		option1.put("Dominican Republic", "214");
		option1.put("Ecuador", "218");
		option1.put("El Salvador", "222");
		option1.put("Equatorial Guinea", "226");
		option1.put("Ethiopia", "231");
		option1.put("Eritrea", "232");
		option1.put("Estonia", "233");
		option1.put("Faroe Islands", "234");
		option1.put("Falkland Islands (Malvinas)", "238");
		option1.put("South Georgia and the South Sandwich Islands", "239");
		option1.put("Fiji", "242");
		option1.put("Finland", "246");
		option1.put("Aland Islands", "248");
		option1.put("France", "250");
		option1.put("French Guiana", "254");
		option1.put("French Polynesia", "258");
		option1.put("French Southern Territories", "260");
		option1.put("Djibouti", "262");
		option1.put("Gabon", "266");
		option1.put("Georgia", "268");
		option1.put("Gambia", "270");
		option1.put("Palestine, State of", "275");
		option1.put("Germany", "276");
		option1.put("Ghana", "288");
		option1.put("Gibraltar", "292");
		option1.put("Kiribati", "296");
		option1.put("Greece", "300");
		option1.put("Greenland", "304");
		option1.put("Grenada", "308");
		option1.put("Guadeloupe", "312");
		option1.put("Guam", "316");
		option1.put("Guatemala", "320");
		option1.put("Guinea", "324");
		option1.put("Guyana", "328");
		option1.put("Haiti", "332");
		option1.put("Heard Island and McDonald Islands", "334");
		option1.put("Holy See (Vatican City State)", "336");
		option1.put("Honduras", "340");
		option1.put("Hong Kong", "344");
		option1.put("Hungary", "348");
		option1.put("Iceland", "352");
		option1.put("India", "356");
		option1.put("Indonesia", "360");
		option1.put("Iran, Islamic Republic of", "364");
		option1.put("Iraq", "368");
		option1.put("Ireland", "372");
		option1.put("Israel", "376");
		option1.put("Italy", "380");
		option1.put("C\u2122te d'Ivoire", "384");
		option1.put("Jamaica", "388");
		option1.put("Japan", "392");
		option1.put("Kazakhstan", "398");
		option1.put("Jordan", "400");
		option1.put("Kenya", "404");
		option1.put("Korea, Democratic People's Republic of", "408");
		option1.put("Korea, Republic of", "410");
		option1.put("Kuwait", "414");
		option1.put("Kyrgyzstan", "417");
		option1.put("Lao People's Democratic Republic", "418");
		option1.put("Lebanon", "422");
		option1.put("Lesotho", "426");
		option1.put("Latvia", "428");
		option1.put("Liberia", "430");
		option1.put("Libya", "434");
		option1.put("Liechtenstein", "438");
		option1.put("Lithuania", "440");
		option1.put("Luxembourg", "442");
		option1.put("Macao", "446");
		option1.put("Madagascar", "450");
		option1.put("Malawi", "454");
		option1.put("Malaysia", "458");
		option1.put("Maldives", "462");
		option1.put("Mali", "466");
		option1.put("Malta", "470");
		option1.put("Martinique", "474");
		option1.put("Mauritania", "478");
		option1.put("Mauritius", "480");
		option1.put("Mexico", "484");
		option1.put("Monaco", "492");
		option1.put("Mongolia", "496");
		option1.put("Moldova, Republic of", "498");
		option1.put("Montenegro", "499");
		option1.put("Montserrat", "500");
		option1.put("Morocco", "504");
		option1.put("Mozambique", "508");
		option1.put("Oman", "512");
		option1.put("Namibia", "516");
		option1.put("Nauru", "520");
		option1.put("Nepal", "524");
		option1.put("Netherlands", "528");
		option1.put("Cura?ao", "531");
		option1.put("Aruba", "533");
		option1.put("Sint Maarten (Dutch part)", "534");
		option1.put("Bonaire, Sint Eustatius and Saba", "535");
		option1.put("New Caledonia", "540");
		option1.put("Vanuatu", "548");
		option1.put("New Zealand", "554");
		option1.put("Nicaragua", "558");
		option1.put("Niger", "562");
		option1.put("Nigeria", "566");
		option1.put("Niue", "570");
		option1.put("Norfolk Island", "574");
		option1.put("Norway", "578");
		option1.put("Northern Mariana Islands", "580");
		option1.put("United States Minor Outlying Islands", "581");
		option1.put("Micronesia, Federated States of", "583");
		option1.put("Marshall Islands", "584");
		option1.put("Palau", "585");
		option1.put("Pakistan", "586");
		option1.put("Panama", "591");
		option1.put("Papua New Guinea", "598");
		option1.put("Paraguay", "600");
		option1.put("Peru", "604");
		option1.put("Philippines", "608");
		option1.put("Pitcairn", "612");
		option1.put("Poland", "616");
		option1.put("Portugal", "620");
		option1.put("Guinea-Bissau", "624");
		option1.put("Timor-Leste", "626");
		option1.put("Puerto Rico", "630");
		option1.put("Qatar", "634");
		option1.put("R\u017dunion", "638");
		option1.put("Romania", "642");
		option1.put("Russian Federation", "643");
		option1.put("Rwanda", "646");
		option1.put("Saint Barth\u017dlemy", "652");
		option1.put("Saint Helena, Ascension and Tristan da Cunha", "654");
		option1.put("Saint Kitts and Nevis", "659");
		option1.put("Anguilla", "660");
		option1.put("Saint Lucia", "662");
		option1.put("Saint Martin (French part)", "663");
		option1.put("Saint Pierre and Miquelon", "666");
		option1.put("Saint Vincent and the Grenadines", "670");
		option1.put("San Marino", "674");
		option1.put("Sao Tome and Principe", "678");
		option1.put("Saudi Arabia", "682");
		option1.put("Senegal", "686");
		option1.put("Serbia", "688");
		option1.put("Seychelles", "690");
		option1.put("Sierra Leone", "694");
		option1.put("Singapore", "702");
		option1.put("Slovakia", "703");
		option1.put("Viet Nam", "704");
		option1.put("Slovenia", "705");
		option1.put("Somalia", "706");
		option1.put("South Africa", "710");
		option1.put("Zimbabwe", "716");
		option1.put("Spain", "724");
		option1.put("South Sudan", "728");
		option1.put("Sudan", "729");
		option1.put("Western Sahara", "732");
		option1.put("Suriname", "740");
		option1.put("Svalbard and Jan Mayen", "744");
		option1.put("Swaziland", "748");
		option1.put("Sweden", "752");
		option1.put("Switzerland", "756");
		option1.put("Syrian Arab Republic", "760");
		option1.put("Tajikistan", "762");
		option1.put("Thailand", "764");
		option1.put("Togo", "768");
		option1.put("Tokelau", "772");
		option1.put("Tonga", "776");
		option1.put("Trinidad and Tobago", "780");
		option1.put("United Arab Emirates", "784");
		option1.put("Tunisia", "788");
		option1.put("Turkey", "792");
		option1.put("Turkmenistan", "795");
		option1.put("Turks and Caicos Islands", "796");
		option1.put("Tuvalu", "798");
		option1.put("Uganda", "800");
		option1.put("Ukraine", "804");
		option1.put("Macedonia, the former Yugoslav Republic of", "807");
		option1.put("Egypt", "818");
		option1.put("United Kingdom", "826");
		option1.put("Guernsey", "831");
		option1.put("Jersey", "832");
		option1.put("Isle of Man", "833");
		option1.put("Tanzania, United Republic of", "834");
		option1.put("United States", "840");
		option1.put("Virgin Islands, U.S.", "850");
		option1.put("Burkina Faso", "854");
		option1.put("Uruguay", "858");
		option1.put("Uzbekistan", "860");
		option1.put("Venezuela, Bolivarian Republic of", "862");
		option1.put("Wallis and Futuna", "876");
		option1.put("Samoa", "882");
		option1.put("Yemen", "887");
		option1.put("Zambia", "894");
		// A HashMap does not keep insertion order. The dialog sorts the options each time it
		// opens.
		userInfo1.put(KEY_OPTIONS, option1);
		userInfoArray.add(userInfo1);

		final Map<String, Object> userInfo2 = new HashMap<String, Object>();
		userInfo2.put(KEY_LABEL, "Number of employees in your organization");
		userInfo2.put(KEY_DBKEY, DBKEYS[DBKEY_EMPLOYEE]);
		userInfo2.put(KEY_VALUE, null);
		userInfo2.put(KEY_VALUETEXT, "select...");
		// Codes "1" to "7" grow with organization size, so ordering by code lists the sizes
		// smallest first in the dialog.
		final Map<String, String> option2 = new HashMap<String, String>();
		option2.put("More than 10,000", "7");
		option2.put("5001 - 10,000", "6");
		option2.put("1001 - 5000", "5");
		option2.put("501 - 1000", "4");
		option2.put("201 - 500", "3");
		option2.put("51 - 200", "2");
		option2.put("1 - 50", "1");
		userInfo2.put(KEY_OPTIONS, option2);
		userInfoArray.add(userInfo2);

		final Map<String, Object> userInfo3 = new HashMap<String, Object>();
		userInfo3.put(KEY_LABEL, "Industry verticals");
		userInfo3.put(KEY_DBKEY, DBKEYS[DBKEY_INDUSTRY]);
		userInfo3.put(KEY_VALUE, null);
		userInfo3.put(KEY_VALUETEXT, "select...");
		// The dialog lists these industries in code order, "1" through "8", which matches the
		// order in which they are added here.
		final Map<String, String> option3 = new HashMap<String, String>();
		option3.put("Manufacturing and energy", "1");
		option3.put("Retail and wholesale trade", "2");
		option3.put("Utilities and telecommunications", "3");
		option3.put("Computers - Hardware, Software", "4");
		option3.put("Business services and construction", "5");
		option3.put("Media, entertainment, and leisure", "6");
		option3.put("Financial services and insurance", "7");
		option3.put("Public sector and healthcare", "8");
		userInfo3.put(KEY_OPTIONS, option3);
		userInfoArray.add(userInfo3);
	}
}
