/*
 * Settings screen. Tapping the login text opens the login screen built by IntentFactory. A check
 * box shows the Wi-Fi-only setting read from AppSettings.onlyViaWiFi and stores each change.
 */
package com.welvaza.welvaza13;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class SettingActivity extends Activity {
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		TextView txtLoginView = (TextView) findViewById(R.id.txtLoginInfo);
		txtLoginView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = IntentFactory.getShowLogin();
				startActivity(i);
			}
		});

		final CheckBox cbNetTypeView = (CheckBox) findViewById(R.id.cbNetType);
		cbNetTypeView.setChecked(AppSettings.onlyViaWiFi());
		cbNetTypeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The check box has already toggled when onClick runs, so isChecked gives the new
				// state, which is saved as the Wifi config value 1 or 0.
				if (cbNetTypeView.isChecked()) {
					AppSettings.updateConfigInfoByName(
							"Wifi", "1");
				} else {
					AppSettings.updateConfigInfoByName(
							"Wifi", "0");
				}
			}
		});
	}
}
