package com.welvaza.welvaza13;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MainMenu extends Activity {
    private TextView txtAbout;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);

        txtAbout = (TextView)findViewById(R.id.txtAbout);
        // The version strings come from AppSettings. "\r\n" separates the lines, with a blank line
        // before the minimum version.
        String strAbout = "Android DS-Client Version "+AppSettings.CLIENT_INFO_DSCLIENT_VERSION+" \r\n" +
                          "Copyright Example Software Inc.\r\n\r\n" +
                          "Min. DS-System Version "+AppSettings.CLIENT_INFO_MIN_DSSYSTEM_VERSION;

        txtAbout.setText(strAbout);
        // Sizes the about text with the 30.0f value against the window manager.
        Utils.setTextViewSize(this.getWindowManager(), txtAbout, 30.0f);
    }

}
