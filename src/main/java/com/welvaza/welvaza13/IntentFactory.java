/*
 * Builds intents for components in package com.welvaza.welvaza13, mostly by fully qualified class
 * name, so callers can start screens without referring to their classes. Each named getter passes
 * one class name to newIntent. A misspelled name still compiles and fails only when the intent is
 * started. getWebPage instead builds a VIEW intent for a parsed URL.
 */
package com.welvaza.welvaza13;

import android.content.Intent;
import android.net.Uri;

public class IntentFactory {
    /**
     * The package is fixed, and className must be fully qualified; for example,
     * newIntent("com.welvaza.welvaza13.HowTo") targets the HowTo activity.
     */
    public static Intent newIntent(String className) {
    	final String PACKAGE_NAME = "com.welvaza.welvaza13";
    	
    	Intent i = new Intent();
    	i.setClassName(PACKAGE_NAME, className);
    	return i;
    }
    
    public static Intent getMainMenu() { return newIntent("com.welvaza.welvaza13.MainMenu"); }
    public static Intent getEULA() { return newIntent("com.welvaza.welvaza13.EULA"); }
    public static Intent getShowEULA() { return newIntent("com.welvaza.welvaza13.ShowEULA"); }
    public static Intent getLogin() { return newIntent("com.welvaza.welvaza13.Login"); }
    public static Intent getShowLogin() { return newIntent("com.welvaza.welvaza13.ShowLogin"); }
    public static Intent getSettingActivity() { return newIntent("com.welvaza.welvaza13.SettingActivity"); }
    public static Intent getMainScreen() { return newIntent("com.welvaza.welvaza13.MainScreen"); }
    public static Intent getHowTo() { return newIntent("com.welvaza.welvaza13.HowTo"); }
    public static Intent getEditSelectionParent() { return newIntent("com.welvaza.welvaza13.EditSelectionParent"); }
    public static Intent getSelectAppsActivity() { return newIntent("com.welvaza.welvaza13.SelectAppsActivity"); }
    public static Intent getEditSelectionData() { return newIntent("com.welvaza.welvaza13.EditSelectionData"); }
    public static Intent getEditSelectionFiles() { return newIntent("com.welvaza.welvaza13.EditSelectionFiles"); }
    public static Intent getSelectSDCardFileActivity() { return newIntent("com.welvaza.welvaza13.SelectSDCardFileActivity"); }
    public static Intent getSelectMusicActivity() { return newIntent("com.welvaza.welvaza13.SelectMusicActivity"); }
    public static Intent getImageSelectionActivity() { return newIntent("com.welvaza.welvaza13.ImageSelectionActivity"); }
    public static Intent getVideoSelectionActivity() { return newIntent("com.welvaza.welvaza13.VideoSelectionActivity"); }
    public static Intent getViewLogs() { return newIntent("com.welvaza.welvaza13.ViewLogs"); }
    public static Intent getViewLogsSelection() { return newIntent("com.welvaza.welvaza13.ViewLogsSelection"); }
    public static Intent getViewEventLogs() { return newIntent("com.welvaza.welvaza13.ViewEventLogs"); }
    public static Intent getSchedule() { return newIntent("com.welvaza.welvaza13.Schedule"); }
    public static Intent getRestore() { return newIntent("com.welvaza.welvaza13.Restore"); }
    public static Intent getDelete() { return newIntent("com.welvaza.welvaza13.Delete"); }
    /**
     * Built the same way as the activity intents; it names the component, and whether it is
     * started as a service depends on how the caller uses it.
     */
    public static Intent getBackgroundService() { return newIntent("com.welvaza.welvaza13.BackgroundService"); }
    
    /**
     * An implicit intent: the system picks an app that can view the URL's scheme.
     */
    public static Intent getWebPage(String url) { return new Intent(Intent.ACTION_VIEW, Uri.parse(url)); }
    /**
     * Unlike the others, the string is used as an action, not a class name, so it is resolved
     * through intent filters.
     */
    public static Intent getUserInfo() { return new Intent("com.welvaza.welvaza13.UserInfoActivity"); }
}
