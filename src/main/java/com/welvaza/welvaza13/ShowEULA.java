/*
 * Shows the licence text bundled as the app asset eula.html in the WebView of the show_eula
 * layout.
 */
package com.welvaza.welvaza13;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class ShowEULA extends Activity {	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_eula);
		
		WebView webView = (WebView) findViewById(R.id.eulaweb);
		webView.loadUrl("file:///android_asset/eula.html");
	}
}
