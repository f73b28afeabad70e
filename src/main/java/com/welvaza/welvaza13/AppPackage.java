/*
 * Collects each installed app's display name, package name, APK path, data directory and icon from
 * PackageManager. getAppPackageInfo builds one entry for a named package and returns null when
 * lookup fails. loadUserInstalledApps fills a shared static Vector once with the non-system apps
 * that have a label. A display name is the label plus a space and the version name when there is
 * one. The loader and the accessor both synchronize on the class, yet callers get the live Vector
 * itself.
 */
package com.welvaza.welvaza13;

import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.List;
import java.util.Vector;

public class AppPackage {
    public String displayName;
    public String packageName;
    public String apkPath;
    public String dataDir;
    public Drawable icon;
    public boolean selected;
    
    /**
     * Filled by loadUserInstalledApps and never cleared in this class, so only the first load does
     * any work.
     */
    private static Vector<AppPackage> userInstalledApps = new Vector<AppPackage>();

    public static synchronized Vector<AppPackage> getUserInstalledApps() {
    	return userInstalledApps;
    }

    /**
     * Any failed lookup, such as an unknown package name, is logged and gives null instead of an
     * exception.
     */
    public static AppPackage getAppPackageInfo(ContextWrapper context, String packagename) {
    	AppPackage info = null;
        AppPackage newApk = new AppPackage();
        try {
            final PackageManager pm = context.getPackageManager();
            ApplicationInfo packageInfo = pm.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
            String appName = packagename;
            CharSequence display = packageInfo.loadLabel(pm);
            // For example, the label Notes with version 2.1 gives Notes 2.1. With no version name
            // the label stands alone, and a null label leaves the package name.
            if (display != null) {
            	appName = display.toString();
            	PackageInfo pinfo = pm.getPackageInfo(packageInfo.packageName,0);
            	if (pinfo != null && pinfo.versionName != null) {
            		appName += " " + pinfo.versionName;
            	}
            }
            newApk.displayName = appName; 
            newApk.packageName = packageInfo.packageName;
            newApk.apkPath = packageInfo.publicSourceDir;
            newApk.dataDir = packageInfo.dataDir;
            newApk.icon = packageInfo.loadIcon(pm);
            info = newApk;
        } catch (Exception ex) {
            Log.e("getAppPackageInfo", ex.toString());
        }
        return info;
    }
    public static synchronized void loadUserInstalledApps(ContextWrapper context) {
        Vector<AppPackage> userInstalledApps = getUserInstalledApps();
        // A non-empty list means an earlier call already loaded it, so apps installed after that
        // are never added.
        if (userInstalledApps.size() > 0) {
            return;
        }
        final PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packageInfoList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packageInfoList) {
    		// A failure on one app drops only that app, and the loop goes on to the next.
    		try {
        		// Apps with the system flag are left out, so only user-installed apps remain.
        		if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
        			continue;
        		}
                AppPackage newApk = new AppPackage();
                String appName = packageInfo.packageName;
                CharSequence display = packageInfo.loadLabel(pm);
                if (display != null) {
                	appName = display.toString();
                	PackageInfo pinfo = pm.getPackageInfo(packageInfo.packageName,0);
                	if (pinfo != null && pinfo.versionName != null) {
                		appName += " " + pinfo.versionName;
                	}
                } else {
            		// Unlike getAppPackageInfo, an app with no label is left out rather than named
            		// by its package.
            		continue;
                }
                newApk.displayName = appName; 
                newApk.packageName = packageInfo.packageName;
                newApk.apkPath = packageInfo.publicSourceDir;
                newApk.dataDir = packageInfo.dataDir;
                newApk.icon = packageInfo.loadIcon(pm);
                
    			Log.d("AppPackage", "Display name=" + appName);
    			Log.d("AppPackage", "packageInfo.packageName=" + packageInfo.packageName);
    			Log.d("AppPackage", "packageInfo.publicSourceDir=" + packageInfo.publicSourceDir);
    			Log.d("AppPackage", "packageInfo.sourceDir=" + packageInfo.sourceDir);
    			Log.d("AppPackage", "packageInfo.dataDir=" + packageInfo.dataDir);
                userInstalledApps.add(newApk);
            } catch (Exception e) {
            } 
        }
    }
}
