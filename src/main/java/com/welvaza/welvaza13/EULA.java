/*
 * Shows the license page bundled at assets/eula.html in a web view. Accepting finishes this
 * activity and starts the login screen from IntentFactory, so the license screen is removed from
 * the back stack.
 */
package com.welvaza.welvaza13;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class EULA extends Activity {

	private Button btnAccept;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eula);

		WebView eulaWeb = (WebView) findViewById(R.id.eulaweb);
		eulaWeb.loadUrl("file:///android_asset/eula.html");

		btnAccept = (Button) findViewById(R.id.eulaaccept);
		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Intent i = IntentFactory.getLogin();
				startActivity(i);
			}
		});
	}
}
