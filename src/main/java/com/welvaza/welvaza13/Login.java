package com.welvaza.welvaza13;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvaza.android.DSApi;

import java.util.Locale;

public class Login extends PreferenceActivity {

    private Button btnOK;
    private EditTextPreference serviceProviderPref;
    private EditTextPreference ipAddressPref;
    private EditTextPreference portPref;
    private EditTextPreference accountNumPref;
    private EditTextPreference clientNumPref;
    private EditTextPreference accountKeyPref;
    private EditTextPreference privateKeyPref;
    private String serviceProvider = "";
    private String ipAddress = "";
    private String port = "4401";
    private String accountNum = "";
    private String clientNum = "DSCXXXX00000";
    private String accountKey = "";
    private String privateKey = "";
    /**
     * This mask is the summary for a non-empty key, so the key text is never shown in the list.
     */
    private String passwordDisplay = "****************";
    private int loginStatus = 0;
    /**
     * These aliases let the listeners and the inner task reach the activity, since "this" there
     * means the anonymous class.
     */
    final Context ctxt = this;
    final ContextWrapper cw = this;
    /**
     * This flag is true while a login attempt is running; onBackPressed reads it.
     */
    private boolean bProcess = false;

    /**
     * Loads the stored login settings into the fields, then shows each one in its preference row
     * with a summary.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.login_pref);

        //Read from configuration file
        setContentView(R.layout.login);
        // Each field takes the AppSettings value if it is set, else the config entry, else the
        // field's default.
        serviceProvider = getValue("ServiceProvider", serviceProvider, AppSettings.SERVICE_PROVIDER);
        ipAddress = getValue("IPAddress", ipAddress, AppSettings.IP_ADDRESS);
        // An empty input string always falls through to the config entry for Port and then to the
        // "4401" default.
        port = getValue("Port", port, "");
        accountNum = getValue("AccountNum", accountNum, AppSettings.ACCOUNT_NUM);
        clientNum = getValue("ClientNum", clientNum, AppSettings.CLIENT_NUM);
        accountKey = getValue("AccountKey", accountKey, AppSettings.ACCOUNT_KEY);
        privateKey = getValue("PrivateKey", privateKey, AppSettings.PRIVATE_KEY);

        //Click on OK button
        btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                String errMsg;
                if (bProcess) return;
                // Clearing the flag first means a click that fails validation leaves back
                // navigation enabled.
                bProcess = false ;

                errMsg = "";
                // Only the first empty required field is reported. The service provider is
                // optional and is not checked.
                if (ipAddress.trim().equals("")) errMsg = "IP Address";
                else if (port.trim().equals("")) errMsg = "Port";
                else if (accountNum.trim().equals("")) errMsg = "Account Number";
                else if (clientNum.trim().equals("")) errMsg = "Client Number";
                else if (accountKey.trim().equals("")) errMsg = "Account Key";
                else if (privateKey.trim().equals("")) errMsg = "Private Key";

                if (!errMsg.equals("")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
                    builder.setCancelable(false)
                            .setTitle("Warning")
                            .setPositiveButton("OK", null)
                            .setMessage("Please input "+errMsg+" data.")
                            .show();
                    return;
                }
                // The flag is set before the task starts, so back is blocked until onPostExecute
                // clears it.
                bProcess = true ;
                new LoginCheckTask().execute();
            }
        });

        TextView tvLogin = (TextView) findViewById(R.id.txtLogin);
        // This makes links in the login text clickable.
        tvLogin.setMovementMethod(LinkMovementMethod.getInstance());

        //Service Provider
        serviceProviderPref = (EditTextPreference) findPreference("serviceProvider");
        serviceProviderPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try{
                    String val = (String)newValue;
                    serviceProvider = val.trim();
                    if (serviceProvider.equals("")) p.setSummary("Not specified (Optional)");
                    else p.setSummary(serviceProvider);
                }catch (Exception ex){
                }
                return true;
            }
        });
        // The row's text is seeded from the loaded value, and the summary repeats the listener's
        // logic so the first display matches later edits.
        serviceProviderPref.setText(serviceProvider);
        if (serviceProvider.equals("")) serviceProviderPref.setSummary("Not specified (Optional)");
        else serviceProviderPref.setSummary(serviceProvider);
        //IP address
        ipAddressPref = (EditTextPreference) findPreference("ipAddress");
        ipAddressPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try{
                    String val = (String)newValue;
                    ipAddress = val.trim();
                    if (ipAddress.equals("")) p.setSummary("Not specified");
                    else p.setSummary(ipAddress);
                }catch (Exception ex){
                }
                return true;
            }
        });
        ipAddressPref.setText(ipAddress);
        if (ipAddress.equals("")) ipAddressPref.setSummary("Not specified");
        else ipAddressPref.setSummary(ipAddress);
        //Port
        portPref = (EditTextPreference) findPreference("port");
        portPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The dialog is refilled from the field on each open, because the field holds the
                // trimmed or normalised value, not the raw text typed.
                EditText e = portPref.getEditText();         //only works if dialog has EditText
                e.setText(port);                     //show current value
                return true;
            }
        });
        portPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try{
                    String val = (String)newValue;
                    // Parsing normalises the input, e.g. " 0080 " becomes "80". Non-numeric input
                    // throws, so port keeps its old value.
                    int iPort = Integer.parseInt(val.trim());
                    port = ""+iPort;
                    if (port.equals("")) p.setSummary("Not specified");
                    else p.setSummary(port);
                }catch (Exception ex){
                }
                return true;
            }
        });
        portPref.setText(port);
        if (port.equals("")) portPref.setSummary("Not specified");
        else portPref.setSummary(port);
        //Account Num
        accountNumPref = (EditTextPreference) findPreference("account");
        accountNumPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try{
                    String val = (String)newValue;
                    // Locale.US keeps upper-casing the same on every device locale, e.g. Turkish,
                    // where 'i' would map to a dotted capital.
                    accountNum = val.toUpperCase(Locale.US).trim();
                    if (accountNum.equals("")) p.setSummary("Not specified");
                    else p.setSummary(accountNum);
                }catch (Exception ex){
                }
                return true;
            }
        });
        accountNumPref.setText(accountNum);
        if (accountNum.equals("")) accountNumPref.setSummary("Not specified");
        else accountNumPref.setSummary(accountNum);
        //Client Num
        clientNumPref = (EditTextPreference) findPreference("dsclient");
        clientNumPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try{
                    String val = (String)newValue;
                    clientNum = val.toUpperCase(Locale.US).trim();
                    if (clientNum.equals("")) p.setSummary("Not specified");
                    else p.setSummary(clientNum);
                }catch (Exception ex){
                }
                return true;
            }
        });
        clientNumPref.setText(clientNum);
        if (clientNum.equals("")) clientNumPref.setSummary("Not specified");
        else clientNumPref.setSummary(clientNum);
        //Account Key
        accountKeyPref = (EditTextPreference) findPreference("accountKey");
        accountKeyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                EditText e = accountKeyPref.getEditText();         //only works if dialog has EditText
                e.setText(accountKey);                     //show current value
                return true;
            }
        });
        accountKeyPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try{
                    String val = (String)newValue;
                    String newAccountKey = new String("");
                    // Empty input stays empty. Otherwise the value goes through Utils.autoComplete
                    // with the configured key length before trimming.
                    if (!val.equals("")) newAccountKey = Utils.autoComplete(val, AppSettings.ACCOUNT_KEY_LENGTH);
                    accountKey = newAccountKey.trim();
                    if (accountKey.equals("")) p.setSummary("Not specified");
                    else p.setSummary(passwordDisplay);
                }catch (Exception ex){
                }
                return true;
            }
        });
        accountKeyPref.setText(accountKey);
        if (accountKey.equals("")) accountKeyPref.setSummary("Not specified");
        else accountKeyPref.setSummary(passwordDisplay);
        //Private Key
        privateKeyPref = (EditTextPreference) findPreference("privateKey");
        privateKeyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                EditText e = privateKeyPref.getEditText();         //only works if dialog has EditText
                e.setText(privateKey);                     //show current value
                return true;
            }
        });
        privateKeyPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try{
                    String val = (String)newValue;
                    String newPrivateKey = new String("");
                    // This follows the same rule as the account key, using the private key length.
                    if (!val.equals("")) newPrivateKey = Utils.autoComplete(val, AppSettings.PRIVATE_KEY_LENGTH);
                    privateKey = newPrivateKey.trim();
                    if (privateKey.equals("")) p.setSummary("Not specified");
                    else p.setSummary(passwordDisplay);
                }catch (Exception ex){
                }
                return true;
            }
        });
        privateKeyPref.setText(privateKey);
        if (privateKey.equals("")) privateKeyPref.setSummary("Not specified");
        else privateKeyPref.setSummary(passwordDisplay);
    }


    /**
     * Back does nothing while a login task is running.
     */
    public void onBackPressed() {
        if (!bProcess) finish();
    }

    /* this function reads value from configuration file */
    private String getValue(String tag,String strDefault,String strInput){
        String strValue = new String("");
        if (strInput!=null && strInput.length()>0) strValue = strInput;
        else{
            strValue = AppSettings.getConfigInfo(tag);
        }
        if (strValue.equals("")) strValue=strDefault;
        return strValue;
    }

    private class LoginCheckTask extends AsyncTask<Void,Void,Boolean> {

        /**
         * Runs off the UI thread. Copies the form into the AppSettings statics and attempts a
         * connection.
         */
        protected Boolean doInBackground(Void... arg) {
            AppSettings.SERVICE_PROVIDER = serviceProvider;
            AppSettings.IP_ADDRESS = ipAddress;
            // IP_ADDRESS must be assigned before this refresh, which reads the settings.
            AppSettings.refreshIPAddressList();
            // Port was checked as non-empty before the task started. This line still throws if the
            // value is not numeric.
            AppSettings.PORT = Integer.parseInt(port);
            AppSettings.ACCOUNT_NUM = accountNum;
            AppSettings.CLIENT_NUM = clientNum;
            AppSettings.ACCOUNT_KEY = accountKey;
            AppSettings.PRIVATE_KEY = privateKey;
            //Connect to server
            DSApi dsApi = new DSApi(cw, null);

            // Only the boolean result of initialize decides whether the login succeeded or failed.
            if (!dsApi.initialize(AppSettings.IP_ADDRESS, AppSettings.PORT, false)){
                loginStatus = AppSettings.LOGIN_FAILURE;
            }
            else{
                loginStatus = AppSettings.LOGIN_SUCCESS;
            }
            // The login info is stored on both success and failure, with the status written as its
            // number in text.
            AppSettings.updateLoginInfo(serviceProvider, ipAddress, port, accountNum, AppSettings.CLIENT_NUM, accountKey, privateKey, ""+loginStatus);

            Boolean b = true ;
            if (loginStatus == AppSettings.LOGIN_FAILURE) {
                b = false ;
            } else {
                // The unsynced status is refreshed only after a successful connection.
                AppSettings.updateUnsyncStatus();
            }
            return b;
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread. On success this screen closes and the main screen opens.
            if (result) {
                //Success, go to main screen
                finish();
                AppSettings.setDefaultSchedule();
                Intent i = new Intent();
                i = IntentFactory.getMainScreen();
                startActivity(i);
            }
            else if (ctxt!=null){
                AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
                builder.setCancelable(false)
                        .setTitle("Warning")
                        .setPositiveButton("OK", null)
                        .setMessage("Could not login. "+AppSettings.ERROR_MESSAGE)
                        .show();
            }
            // Reached on both outcomes, so back works again after a failed login.
            bProcess = false ;
        }
    }

}
