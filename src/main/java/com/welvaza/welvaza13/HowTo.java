/*
 * Shows the bundled help page from the app's assets in the WebView of the howto layout when the
 * activity is created.
 */
package com.welvaza.welvaza13;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class HowTo extends Activity{
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howto);
		WebView web = (WebView)findViewById(R.id.howtoweb);
		web.loadUrl("file:///android_asset/help.html");
	}

}
