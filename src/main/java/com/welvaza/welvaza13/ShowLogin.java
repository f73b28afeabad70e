/*
 * Lets the user view and edit login connection settings, then tests them when the user presses
 * back and saves them only if a connection succeeds. onCreate loads each value from AppSettings
 * config, falling back to the field defaults, and remembers the original provider, address and
 * port. It also wires preference listeners that keep the fields and summaries in step with edits.
 * onBackPressed checks that address and port are filled, then runs LoginCheckTask, which pushes
 * the fields into AppSettings, tries DSApi.initialize, and either persists and finishes or shows a
 * retry/cancel dialog. The bProcess flag stops a second back press from starting another check.
 */
package com.welvaza.welvaza13;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.welvaza.android.DSApi;

public class ShowLogin extends PreferenceActivity {

    /**
     * Used as the initial port, and as the fallback when the saved original port cannot be parsed
     * on cancel.
     */
    private static final int DEFAULT_PORT_NUM = 4401;

    private String serviceProvider = "";
    private String ipAddress = "";
    private String port = DEFAULT_PORT_NUM + "";
    private String accountNum = "";
    private String clientNum = "DSCXXXX00000";
    private String accountKey = "";
    private String privateKey = "";
    /**
     * Shown as the summary in place of the account and private keys whenever they are set, so key
     * text never appears in the list.
     */
    private String passwordDisplay = "****************";

    private Preference serviceProviderPref;
    private EditTextPreference ipAddressPref;
    private EditTextPreference portPref;
    private Preference accountNumPref;
    private Preference clientNumPref;
    private Preference accountKeyPref;
    private Preference privateKeyPref;

    private ContextWrapper cw = this;

    /**
     * Snapshots taken in onCreate after loading config. The Cancel button of the failed-login
     * dialog writes these back to AppSettings to undo what LoginCheckTask pushed there.
     */
    private String initIpAddress = ipAddress;
    private String initPort = port;
    private String initServiceProvider = serviceProvider;

    /**
     * Set when a LoginCheckTask starts and cleared only when it fails, so repeated back presses
     * during a check do nothing.
     */
    private boolean bProcess = false;
    final Context ctxt = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.show_login_pref);
        setContentView(R.layout.show_login);

        // Each value comes from stored config via getValue. An empty stored value keeps the
        // field's initializer, so a missing ClientNum stays "DSCXXXX00000".
        serviceProvider = getValue("ServiceProvider", serviceProvider);
        // Taken right after loading, so it holds the stored value and not later edits.
        initServiceProvider = serviceProvider;

        ipAddress = getValue("IPAddress", ipAddress);
        initIpAddress = ipAddress;
        port = getValue("Port", port);
        initPort = port;

        accountNum = getValue("AccountNum", accountNum);
        clientNum = getValue("ClientNum", clientNum);
        accountKey = getValue("AccountKey", accountKey);
        privateKey = getValue("PrivateKey", privateKey);

        serviceProviderPref = (EditTextPreference) findPreference("serviceProvider");
        // Keeps the field in sync with each edit, trimmed, and sets an "Optional" summary when
        // blank. Returning true lets the preference store the new text as well.
        serviceProviderPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try {
                    serviceProvider = ((String)newValue).trim();
                    if (serviceProvider.equals(""))
                    {
                        p.setSummary("Not specified (Optional)");
                    }
                    else
                    {
                        p.setSummary(serviceProvider);
                    }
                }
                catch (Exception e)
                {
                }
                return true;
            }

        });

        serviceProviderPref = findPreference("serviceProvider");
        if (serviceProvider.equals(""))
        {
            serviceProviderPref.setSummary("Not specified (Optional)");
        }
        else
        {
            serviceProviderPref.setSummary(serviceProvider);
        }

        ipAddressPref = (EditTextPreference) findPreference("ipAddress");
        ipAddressPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try {
                    ipAddress = ((String)newValue).trim();
                    if (ipAddress.equals(""))
                    {
                        p.setSummary("Not specified");
                    }
                    else
                    {
                        p.setSummary(ipAddress);
                    }
                }
                catch (Exception e)
                {
                }
                return true;
            }

        });
        // Seeds the edit dialog with the loaded address, so it matches the field rather than
        // whatever the preference had stored.
        ipAddressPref.setText(ipAddress);
        if (ipAddress.equals(""))
        {
            ipAddressPref.setSummary("Not specified");
        }
        else
        {
            ipAddressPref.setSummary(ipAddress);
        }


        portPref = (EditTextPreference) findPreference("port");
        // Refills the edit box with the current port field each time the preference is opened.
        portPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                portPref.getEditText().setText(port);
                return true;
            }
        });
        portPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try {
                    // Parsing normalizes the text, so " 0080 " becomes "80". Non-numeric text
                    // throws and is swallowed, which leaves port unchanged while the listener
                    // still accepts the edit.
                    int portValue = Integer.parseInt(((String)newValue).trim());
                    port = portValue + "";
                    if (port.equals(""))
                    {
                        p.setSummary("Not specified");
                    }
                    else
                    {
                        p.setSummary(port);
                    }
                }
                catch (Exception e)
                {
                }
                return true;
            }

        });
        portPref.setText(port);
        if (port.equals(""))
        {
            portPref.setSummary("Not specified");
        }
        else
        {
            portPref.setSummary(port);
        }

        // The account, client and key preferences get no change listener here; their fields only
        // drive the summaries.
        accountNumPref = findPreference("account");
        if (accountNum.equals(""))
        {
            accountNumPref.setSummary("Not specified");
        }
        else
        {
            accountNumPref.setSummary(accountNum);
        }

        clientNumPref = findPreference("dsclient");
        if (clientNum.equals(""))
        {
            clientNumPref.setSummary("Not specified");
        }
        else
        {
            clientNumPref.setSummary(clientNum);
        }

        accountKeyPref = findPreference("accountKey");
        if (accountKey.equals(""))
        {
            accountKeyPref.setSummary("Not specified");
        }
        else
        {
            accountKeyPref.setSummary(passwordDisplay);
        }

        privateKeyPref = findPreference("privateKey");
        if (privateKey.equals(""))
        {
            privateKeyPref.setSummary("Not specified");
        }
        else
        {
            privateKeyPref.setSummary(passwordDisplay);
        }
	}

    /**
     * Reads a named value from AppSettings config and returns defaultValue when the stored value
     * is empty.
     */
    private String getValue(String name, String defaultValue)
    {
        String strValue = AppSettings.getConfigInfo(name);
        if (strValue.equals(""))
        {
            strValue = defaultValue;
        }

        return strValue;
    }

    /**
     * A blank address or port blocks leaving. The dialog's OK keeps the screen open, and Cancel
     * finishes without testing or saving anything.
     */
    @Override
    public void onBackPressed() {
        if ((ipAddress.trim().equals("")) ||
            (port.trim().equals(""))) {

            String strMsg = new String();

            if (ipAddress.trim().equals(""))
            {
                strMsg = "IP Address";
            }

            // Checked second, so when both are blank the message names only the port.
            if (port.trim().equals(""))
            {
                strMsg = "Port";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
            builder.setCancelable(false).setTitle("Warning")
                    .setPositiveButton("OK", null)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            finish();
                        }
                    })
                    .setMessage("Please input " + strMsg + " data.\r\n" + "Do you want to continue setting?")
                    .show();
        }
        else {
            if (!bProcess) {
                String dbValue = null;
                boolean userInfoExist = true;
                // Every key in UserInfoActivity.DBKEYS must have a non-empty stored value. The
                // first missing one sends the user to the user-info screen, and the login check
                // starts either way.
                for (String dbKey : UserInfoActivity.DBKEYS) {
                    dbValue = AppSettings.getConfigInfo(dbKey);
                    if (dbValue == null || dbValue.length() == 0) {
                        userInfoExist = false;
                        break;
                    }
                }

                if (!userInfoExist) {
                    startActivity(IntentFactory.getUserInfo());
                }
                Object syncObj = new Object();
                synchronized (syncObj) {
                    bProcess = true;
                    new LoginCheckTask().execute();
                }
            }
        }
    }

    /**
     * Runs the connection test off the UI thread. Its result decides in onPostExecute whether the
     * screen closes.
     */
    private class LoginCheckTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... arg) {
            // The fields are copied into AppSettings before the test, so they stay in effect even
            // after a failed login unless the dialog's Cancel restores them.
            AppSettings.SERVICE_PROVIDER = serviceProvider;
            AppSettings.IP_ADDRESS = ipAddress;
            AppSettings.refreshIPAddressList();
            // Converted here because DSApi.initialize takes the port as an int.
            AppSettings.PORT = Integer.parseInt(port);
            AppSettings.ACCOUNT_NUM = accountNum;
            AppSettings.CLIENT_NUM = clientNum;
            AppSettings.ACCOUNT_KEY = accountKey;
            AppSettings.PRIVATE_KEY = privateKey;

            DSApi dsApi = new DSApi(cw, null);
            // Only a successful initialize persists the settings, together with the LOGIN_SUCCESS
            // flag that marks the login as done.
            if (dsApi.initialize(AppSettings.IP_ADDRESS, AppSettings.PORT, false)) {
                AppSettings.updateLoginInfo(serviceProvider,
                        ipAddress, port, accountNum, AppSettings.CLIENT_NUM,
                        accountKey, privateKey, (AppSettings.LOGIN_SUCCESS) + "");
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                finish();
            } else {
                if (ctxt != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
                    builder.setCancelable(false).setTitle("Warning")
                            .setPositiveButton("OK", null)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Cancel restores just the provider, address and port; the
                                    // account, client and key values set by doInBackground stay in
                                    // AppSettings. A non-numeric saved port falls back to
                                    // DEFAULT_PORT_NUM.
                                    try {
                                        AppSettings.SERVICE_PROVIDER = initServiceProvider;
                                        AppSettings.IP_ADDRESS = initIpAddress;
                                        AppSettings.PORT = Integer.parseInt(initPort);
                                    } catch (NumberFormatException e) {
                                        AppSettings.PORT = DEFAULT_PORT_NUM;
                                    }
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .setMessage("Could not login. " + AppSettings.ERROR_MESSAGE + "\r\n" + "Do you want to continue setting?")
                            .show();
                    // Cleared so that, after the user picks OK, a later back press can run another
                    // check.
                    bProcess = false;
                }
            }
        }
    }
}
