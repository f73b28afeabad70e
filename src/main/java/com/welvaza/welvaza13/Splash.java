/*
 * Starts the app by opening the settings store and stopping with an error dialog if that fails. It
 * then checks whether the brand matches the one stored before; if not, the user must confirm
 * wiping stored data before continuing, and otherwise the Bluetooth adapter name is recorded as
 * the device name. Both paths then run splashThread, which opens the main screen after a
 * successful login. Otherwise it imports any CRI file passed in the launching intent and opens the
 * login or EULA screen. checkCRIfile reads that file, and parseCRI writes its values into
 * AppSettings.
 */
package com.welvaza.welvaza13;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public class Splash extends Activity { 

    final Context ct = this;
    final ContextWrapper cw = this;
	
    @Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.splash);

        // initialize the db objects
        AppSettings.initialize(getApplicationContext());

        // check if db was successfully opened
        if(AppSettings.ERROR_MESSAGE.length() > 0)
        {
            // Either OK or dismissing the dialog closes the activity, since nothing can proceed
            // without the store.
            new AlertDialog.Builder(this)
                    .setTitle("Warning")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).setMessage(AppSettings.ERROR_MESSAGE)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    }).show();
        }
        else {

            // check if the branding is the same as before
            String strBrand = AppSettings.getBrandName(ct);
            boolean sameBranding = AppSettings.checkBranding(strBrand);
            if (!sameBranding) {
                // Not cancellable, so the user must choose. OK clears the stored data and
                // continues, and Cancel closes the app.
                new AlertDialog.Builder(ct)
                        .setCancelable(false)
                        .setTitle("Warning")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                AppSettings.clearDB(ct);
                                splashThread.start();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                        .setMessage("Service provider had been changed." +
                                "You need relogin and clear all the data saved before.\r\n" +
                                "Do you want to continue login?")
                        .show();
            } else {
                // A failure reading the adapter name is ignored, and startup continues without
                // setting it.
                try
                {
                    // get the bluetooth device name
                    BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                    if (bt != null) {
                        AppSettings.setDeviceName(bt.getName());
                    }
                }
                catch (Exception e)
                {
                }
                splashThread.start();
            }
        }
	}

    // thread that picks the next screen to open
    Thread splashThread = new Thread() {
        @Override
        public void run() {
            // Runs on its own thread, so the CRI read happens off the UI thread. The CRI import is
            // skipped when a login has already succeeded, and finishing removes the splash from
            // the back stack.
            Intent i;
            if (AppSettings.loginSuccessful()) {
                i = IntentFactory.getMainScreen();
            } else {
                // check the incoming file for a CRI file
                checkCRIfile();
                if (AppSettings.skipEULA(ct)) {
                    i = IntentFactory.getLogin();
                } else {
                    i = IntentFactory.getEULA();
                }
            }
            // start the intent and finish current activity
            startActivity(i);
            finish();
        }
    };

    /**
     * Reads the launching intent's content URI, if any, as UTF-16LE text lines and hands them all
     * to parseCRI. Any failure is only logged; if it happens before parsing, the settings are left
     * untouched.
     */
    private void checkCRIfile()
    {
        // get the streamed content
        Uri uri = getIntent().getData();

        try
        {
            if (uri != null) {
                InputStream attachCRI = getContentResolver().openInputStream(uri);

                if (attachCRI != null)
                {
                    ArrayList<String> records = new ArrayList<String>();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(attachCRI, "UTF-16LE"));
                    String line = "";
                    // The whole file is buffered before parsing begins.
                    while((line = reader.readLine()) != null)
                    {
                        records.add(line);
                    }

                    reader.close();
                    attachCRI.close();

                    parseCRI(records);
                }
            }
        }
        catch (Exception e)
        {
            Log.d("read CRI", e.toString());
        }
    }

    /**
     * Sets the AppSettings login fields from key=value lines.
     */
    private void parseCRI(ArrayList<String> list)
    {
        DSCipher dsCipher = null;
        // Cleared first, so any field missing from the file ends up blank rather than keeping an
        // older value.
        AppSettings.IP_ADDRESS = "";
        AppSettings.ACCOUNT_NUM = "";
        AppSettings.CLIENT_NUM = "";
        AppSettings.ACCOUNT_KEY = "";
        AppSettings.PRIVATE_KEY = "";

        try
        {
            for (Iterator<String> iter = list.iterator(); iter.hasNext(); ) {
                // Splits at the first "=" only, so values may contain "=": "AccountName=a=b" gives
                // key "AccountName" and value "a=b". Lines with no "=" are skipped.
                String[] strArray = iter.next().split("=", 2);
                if (strArray.length == 2)
                {
                    String key = strArray[0];
                    String value = strArray[1];
                    // Key matching ignores case, unknown keys are ignored, and a repeated key
                    // keeps its last value.
                    if (key.equalsIgnoreCase("SystemAddress"))
                    {
                        AppSettings.IP_ADDRESS = value;
                        // The address list is rebuilt right after the address changes.
                        AppSettings.refreshIPAddressList();
                    }
                    else if (key.equalsIgnoreCase("AccountName"))
                    {
                        AppSettings.ACCOUNT_NUM = value;
                    }
                    else if (key.equalsIgnoreCase("ClientNumber"))
                    {
                        AppSettings.CLIENT_NUM = value;
                    }
                    else if (key.equalsIgnoreCase("AccEncKey"))
                    {
                        // Encrypted keys are decoded by DSCipher before they are stored.
                        dsCipher = new DSCipher();
                        AppSettings.ACCOUNT_KEY = dsCipher.getDecryptKey(value);
                    }
                    else if (key.equalsIgnoreCase("PrivateEncKey"))
                    {
                        dsCipher = new DSCipher();
                        AppSettings.PRIVATE_KEY = dsCipher.getDecryptKey(value);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An exception stops parsing, and the fields set before it keep their values.
            Log.d("Parse CRI", e.toString());
        }
    }
}
