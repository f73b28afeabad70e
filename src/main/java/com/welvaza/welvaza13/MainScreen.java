/*
 * Main screen of a backup app. It starts backup, restore, delete and sync work in a background
 * service and shows that work's progress, status and storage quota. It also posts warnings when
 * backups fall behind. Two runnables re-post themselves on the shared handler from AppSettings:
 * the UI refresh every 100 ms while the screen is in the foreground, and the backup-age check
 * every hour. The service is reached by binding, and serviceCon fills serviceBack and serviceBound
 * when the connection arrives. onCreate wires the controls, starts the refresh loop, then either
 * runs a pending forced backup or a sync check before first-launch setup.
 */
package com.welvaza.welvaza13;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaza.welvaza13.data.model.DataSelection;
import com.welvaza.welvaza13.data.model.StorageQuota;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

public class MainScreen extends Activity {
	/**
	 * Set only by the serviceCon callbacks; serviceBack may be used only while this is true, since
	 * it stays null until the first connection.
	 */
	private boolean serviceBound = false;
	private BackgroundService serviceBack;
	private ImageView transfer, laptop, cloud, stopImg, yourLogo, btnSet;
	private ImageView btnEdit, btnHelp, btnBackup, btnRestore, btnDelete, btnViewLogs, btnSchedule, btnInfo;
	private Context context;
	private TextView stopText, statusBar, quotaText;
	private ProgressBar quotaUsage;
	/**
	 * Operation seen on the previous UI tick; comparing against it lets the animation be swapped
	 * only when the service moves to a different operation, not on every 100 ms tick.
	 */
	private int curOp = BackgroundService.OPERATION_NONE;
	
	private final static int NOTIF_INTERVAL_SHORT = 5;
	private final static int NOTIF_INTERVAL_LONG = 3;
	/**
	 * Static counter shared by all instances: each notification takes the next id starting at
	 * 1000, and onResume cancels every id from 1000 up to the current value.
	 */
	private static int NOTIF_ID = 1000;
    /**
     * UI refresh loop: mirrors the service state onto the screen, then re-posts itself 100 ms
     * later on the shared handler until onPause removes it.
     */
    private Runnable updateUITask = new Runnable() {
		@Override
		public void run() {
			try {
				// With flags 0 (no BIND_AUTO_CREATE) binding does not create the service, so a
				// connection arrives only while the service already runs after startService.
				Intent i = IntentFactory.getBackgroundService();
				if (!bindService(i, serviceCon, 0))
					Log.e("", "Failed to bind service");
				
				if (serviceBound) {
					// Buttons stay unclickable for as long as a service connection exists, so a
					// second operation cannot be started over a running one.
					setButtonDisable();
					
					if (curOp != serviceBack.getCurrentOperation())	{
						laptop.setVisibility(View.VISIBLE);
						cloud.setVisibility(View.VISIBLE);
		
						// Stays 0 for OPERATION_NONE or any unlisted value, which leaves the
						// transfer image and stop controls as they were; sync reuses the restore
						// animation.
						int fresId = 0;
						switch (serviceBack.getCurrentOperation()) {
						case BackgroundService.OPERATION_BACKUP:		
							fresId = R.drawable.backup_animation;
							break;
						case BackgroundService.OPERATION_RESTORE:
							fresId = R.drawable.restore_animation;	
							break;
						case BackgroundService.OPERATION_DELETE:
							fresId = R.drawable.delete_animation;	
							break;
						case BackgroundService.OPERATION_SYNC:
							fresId = R.drawable.restore_animation;	
							break;
						}
						
						if(fresId != 0) {
							transfer.setImageResource(fresId);
							transfer.setVisibility(View.VISIBLE);			
							((AnimationDrawable) transfer.getDrawable()).start();
							stopImg.setVisibility(View.VISIBLE);
							stopText.setVisibility(View.VISIBLE);
						}
					}
					curOp = serviceBack.getCurrentOperation();	
					statusBar.setText(serviceBack.getStatus());
				} else {
					// Shutdown takes two ticks: the first tick after the connection drops resets
					// curOp, and only the following tick hides the stop controls and re-enables
					// the buttons.
					if (curOp != BackgroundService.OPERATION_NONE) {
						// service finished
						curOp = BackgroundService.OPERATION_NONE;
					} else {
						// Timer cycle
						transfer.setVisibility(View.INVISIBLE);
						stopImg.setVisibility(View.INVISIBLE);
						stopText.setVisibility(View.INVISIBLE);
						setButtonEnable()	;
					}
				}
				refreshQuotaUsage();
			    // The re-post sits inside the try, so an exception ends the loop until onResume
			    // posts the task again.
			    AppSettings.getHandler().postAtTime(this, SystemClock.uptimeMillis() + 100); 
		    }
			catch (Exception e) {
				Log.e(getClass().getSimpleName(), "update UI task error.");
			}
		  }
		};
	
	/**
	 * Schedule task. Run every hr;
	 */
	@SuppressLint("NewApi")
	private	Runnable checkScheduleTask = new Runnable() {
		// Hourly check that warns, through the event log and a notification, when backups are
		// missing or late, using three cases: never backed up, no schedule, or a missed scheduled
		// run.
		@Override
		public void run() {
			try {
				// check last backup success time vs schedule time
				Date lastLog = AppSettings.getLastEventLogTime(917759);
				Calendar compareTime = Calendar.getInstance();

				Date lastBackupTime = AppSettings.getLastBackupTime();
				// Never backup
				if (lastBackupTime == null) {
					// compareTime becomes now minus one week, so this branch warns at most once
					// per week.
					compareTime.add(Calendar.WEEK_OF_YEAR, -1);
					if (lastLog == null || lastLog.before(compareTime.getTime())) {
						String notificationTxt = "You have never done backup or backup has errors.";
						AppSettings.addErrLogs(Log.WARN, 917759, 
								notificationTxt);
						NotificationManager notificationManager = (NotificationManager)
						        getSystemService(Context.NOTIFICATION_SERVICE);

						RemoteViews content = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
						content.setImageViewResource(R.id.image, R.drawable.icon);
						content.setTextViewText(R.id.text, notificationTxt);
		
						int icon = R.drawable.icon;
						CharSequence tickerText = notificationTxt;
						long when = System.currentTimeMillis();
		
						// Custom RemoteViews content carries the icon and text; tapping opens this
						// screen and FLAG_AUTO_CANCEL removes the notification after the tap.
						Notification notification = new Notification(icon, tickerText, when);
						notification.contentView = content;
		
						Intent notificationIntent = new Intent(context, MainScreen.class);
		
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
								notificationIntent, 0);
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notification.contentIntent = contentIntent;
						// Post-incrementing gives each warning its own id, so new warnings stack
						// beside older ones instead of replacing them.
						notificationManager.notify(NOTIF_ID++, notification);
					}
				} else {
					Calendar	lastScheduledTime = AppSettings.getLastScheduledTime();
					// A null last scheduled time is treated as having no active schedule.
					if (lastScheduledTime == null) { // not active schedule
						compareTime.add(Calendar.WEEK_OF_YEAR, -1);
						if (lastLog == null || lastLog.before(compareTime.getTime()))
							// no warning logged recently
							if (lastBackupTime.before(compareTime.getTime())) {
								Calendar now = Calendar.getInstance();
								long diff = now.getTimeInMillis() - lastBackupTime.getTime();
								// Integer division truncates to whole days: 882,000,000 ms (10
								// days 5 hours) gives 10.
								diff /= 86400000L;
								String txt = "You do not set up scheduled backup and you haven't backup for "+diff+" days, or backup has error.";
								AppSettings.addErrLogs(Log.WARN, 917759, 
										txt);
								NotificationManager notificationManager = (NotificationManager)
								        getSystemService(Context.NOTIFICATION_SERVICE);
	
								RemoteViews content = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
								content.setImageViewResource(R.id.image, R.drawable.icon);
								content.setTextViewText(R.id.text, txt);
				
								int icon = R.drawable.icon;
								CharSequence tickerText = txt;
								long when = System.currentTimeMillis();
				
								Notification notification;
								// Picks the construction path by platform level: Builder.build()
								// from Jelly Bean, Builder.getNotification() from Honeycomb, else
								// the plain constructor; the custom content view is attached in
								// all three.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
									notification = new Notification.Builder(context)
									 .setSmallIcon(icon)
									 .setTicker(tickerText)
									 .setWhen(when)
									 .build();
								else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
									notification = new Notification.Builder(context)
									 .setSmallIcon(icon)
									 .setTicker(tickerText)
									 .setWhen(when)
									 .getNotification();
								else
									notification = new Notification(icon, tickerText, when);
								notification.contentView = content;
					
								Intent notificationIntent = new Intent(context, MainScreen.class);
					
								PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
										notificationIntent, 0);
								notification.flags = Notification.FLAG_AUTO_CANCEL;
								notification.contentIntent = contentIntent;
								notificationManager.notify(NOTIF_ID++, notification);
							}
					} else {
						// With a schedule, compareTime becomes now minus one day, so this warning
						// repeats at most daily.
						compareTime.add(Calendar.DAY_OF_MONTH, -1);
						if (lastLog == null || lastLog.before(compareTime.getTime()))
							// no warning logged recently
							if (lastBackupTime.before(lastScheduledTime.getTime())) {
								Calendar	nextSchduledTime = AppSettings.getNextScheduledTime();
								// last scheduled backup was missed or failed
								String txt = "You missed a scheduled backup on "
										+ AppSettings.dateFormat.format(lastScheduledTime.getTime()) 
										+ ", or backup has error. Your next scheduled backup will start on "
										+ AppSettings.dateFormat.format(nextSchduledTime.getTime()) + ".";
								AppSettings.addErrLogs(Log.WARN, 917759, 
										txt);
								NotificationManager notificationManager = (NotificationManager)
								        getSystemService(Context.NOTIFICATION_SERVICE);
	
								RemoteViews content = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
								content.setImageViewResource(R.id.image, R.drawable.icon);
								content.setTextViewText(R.id.text, txt);
				
								int icon = R.drawable.icon;
								CharSequence tickerText = txt;
								long when = System.currentTimeMillis();
				
								Notification notification = new Notification(icon, tickerText, when);
								notification.contentView = content;
					
								Intent notificationIntent = new Intent(context, MainScreen.class);
					
								PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					                notificationIntent, 0);
								notification.flags = Notification.FLAG_AUTO_CANCEL;
								notification.contentIntent = contentIntent;
								notificationManager.notify(NOTIF_ID++, notification);
							}
					}
				}
		    }
			catch (Exception e) {
				Log.e(getClass().getSimpleName(), "check schedule task error.");
				e.printStackTrace();
			}
			finally {
				// Re-posted in finally so the hourly cycle (3,600,000 ms) continues even after an
				// exception in the check.
				AppSettings.getHandler().postAtTime(this, SystemClock.uptimeMillis() + 3600000L); 
		    }
		  }
		};
	
	
	/**
	 * First-launch setup run at the end of onCreate: starts the hourly check and forces the
	 * user-info screen when any required setting is missing. It then turns off backup for fixed
	 * item types and starts location tracking and the wiper.
	 */
	private void applicationDidFinishLaunching() {
		// start check lastbackup, schedule backup status task
		AppSettings.getHandler().post(checkScheduleTask);
		
		// If it's first time access, 
		// And a set of system locations are not set up
		//	  force to enter User Info first.
		boolean userInfoExist = true;
		// One missing or empty value among UserInfoActivity.DBKEYS is enough to open the user-info
		// screen.
		for (String dbKey : UserInfoActivity.DBKEYS){
			String value = AppSettings.getConfigInfo(dbKey);
			if (value == null || value.length() == 0) {
				userInfoExist = false;
				break;
			}
		}
		if (!userInfoExist) {
			startActivity(IntentFactory.getUserInfo());
		}
			
		// On platform level 9 and above, backup is also turned off for item 0, on top of the
		// ignore list below.
		if (Build.VERSION.SDK_INT >= 9)
			AppSettings.enableBackup(0, false);
		
		for (int ignoreSpec : AppSettings.BACKUP_ITEMS_IGNORE) {
			// disable backup for ignored items
			AppSettings.enableBackup(ignoreSpec, false);
		}
		// start system location tracker
		LocationTracker locTracker = new LocationTracker(getApplicationContext());
		locTracker.startTrackingLocations();
		
		// Start wiper
		new RemoteWiper((ContextWrapper) getApplicationContext());         
	}	

	/**
	 * Cancelling needs a live connection; if the bind has not completed yet, this call only
	 * requests the bind and the cancel is skipped.
	 */
	private void stopOperation() {
		Intent i = IntentFactory.getBackgroundService();
		if (!bindService(i, serviceCon, 0))
			Log.e("", "Failed to bind service");
		
		if (serviceBound)
			serviceBack.setCancel();
	}
	
	/**
	 * Buttons are disabled at once rather than waiting for the UI loop to see the service; the
	 * event is logged when the request is made, before the service finishes.
	 */
	private void onBackupButton() {
		setButtonDisable();
		Intent i = IntentFactory.getBackgroundService();	
		i.putExtra("OPERATION", BackgroundService.OPERATION_BACKUP);
		startService(i);	
		AppSettings.addEventLog(1, 
		"Data backed up");		
	}
	
	/**
	 * Only prepares a fresh DataSelection (flag false) and opens the restore screen; the actual
	 * restore is started from there.
	 */
	private void onRestoreButton() {
		setButtonDisable();
		/* instantiate dataSelection wizard */
		AppSettings.dataSelection = new DataSelection(this, false);	
		startActivity(IntentFactory.getRestore());			
		AppSettings.addEventLog(2, 
				"Data restored");
	}
	
	private void onDeleteButton() {
		setButtonDisable();
		/* instantiate dataSelection wizard */
		AppSettings.dataSelection = new DataSelection(this, false);

		startActivity(IntentFactory.getDelete());			
		AppSettings.addEventLog(3, 
			"Data deleted");
	}
	
	/**
	 * Builds a DataSelection with flag true and allows item types 0 through 15 before opening the
	 * selection editor.
	 */
	private void onEditSelection() {
		/* instantiate dataSelection wizard */
		AppSettings.dataSelection = new DataSelection(this, true);
		int[] types = new int[16];
		for(int i=0; i<types.length; ++i) types[i] = i;
		AppSettings.dataSelection.setAllowedItems(types);
		startActivity(IntentFactory.getEditSelectionParent());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Stored before super.onCreate because the notification code in checkScheduleTask builds
		// intents and builders from this field.
		context = MainScreen.this;
		// Static reference exposes this activity through AppSettings.
		AppSettings.mainActivity = this;
		// Any exception during setup is only logged, which can leave later controls unwired and
		// the refresh loop unstarted.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main_screen);
			btnEdit = (ImageView) findViewById(R.id.btnEdit);
			btnEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {			
					onEditSelection();				
				}
			});
		
			transfer = (ImageView) findViewById(R.id.transfer);
			laptop = (ImageView) findViewById(R.id.laptop);
			cloud = (ImageView) findViewById(R.id.cloud);
			stopImg = (ImageView) findViewById(R.id.stopImg);
			stopImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {			
					stopOperation();
				}
			});
			
			stopText =(TextView) findViewById(R.id.stopText);
			stopText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {			
					stopOperation();
				}
			});

			btnHelp = (ImageView) findViewById(R.id.btnHelp);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Help copies the bundled PDF guide in 32 KB chunks to the external
						// storage root and then asks a viewer app to open it; it requires mounted
						// external storage.
						String state = Environment.getExternalStorageState();

						if (Environment.MEDIA_MOUNTED.equals(state)) {
							final String PDF_HELP_FILE_NAME = "userguide_ds_tablet.pdf";
							byte[] buf = new byte[32768];

							/* copy from resource dir */
							InputStream is = getResources().openRawResource(
									R.raw.userguide_ds_tablet);

							/* open for write */
							File destFile = new File(Environment
									.getExternalStorageDirectory()
									+ "/"
									+ PDF_HELP_FILE_NAME);
							FileOutputStream outFileStream = new FileOutputStream(
									destFile);

							/* copy */
							int len;
							while ((len = is.read(buf)) != -1) {
								outFileStream.write(buf, 0, len);
							}
							is.close();
							outFileStream.flush();
							outFileStream.close();
							/* Open in a PDF viewer */
							if (destFile.exists()) {
								Uri path = Uri.fromFile(destFile);
								Intent pdfIntent = new Intent(
										Intent.ACTION_VIEW);
								pdfIntent.setDataAndType(path,
										"application/pdf");
								pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(pdfIntent);
							} else {
								Toast.makeText(
										MainScreen.this,
										PDF_HELP_FILE_NAME + "was not found.",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(MainScreen.this,
									"SD Card was not mounted.",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception ex) {
						Toast.makeText(MainScreen.this, ex.toString(),
								Toast.LENGTH_SHORT).show();
						Log.e("MainScreen", ex.toString());
						ex.printStackTrace();
					}
				}
			});
			
			yourLogo = (ImageView) findViewById(R.id.yourLogo);
			yourLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {			
					String strWebsite  = AppSettings.getBrandURL(MainScreen.this);
					startActivity(IntentFactory.getWebPage(strWebsite));
					
				}
			});
			
			statusBar = (TextView) findViewById(R.id.statusbar);
			quotaText = (TextView) findViewById(R.id.quotaText);
			quotaUsage = (ProgressBar) findViewById(R.id.quotaUsage);
			
			btnBackup = (ImageView) findViewById(R.id.btnBackup);
			
			// Captured so the nested dialog listeners can reach this activity as a context.
			final MainScreen	screen = this;
			btnBackup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Wi-Fi only is set but not connected: ask before using cellular data
					if (AppSettings.onlyViaWiFi() && Utils.notConnectedWifi((ContextWrapper) screen)) {
						AlertDialog.Builder alert = new AlertDialog.Builder((ContextWrapper) screen);
						alert.setTitle("You are currently not using a WiFi Connection. The following activity will use your cellular data, continue?");
						alert.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								onBackupButton();		
							}
						});
	
						alert.setNegativeButton(android.R.string.no, null);
						alert.show();
					}
					else
						onBackupButton();		
				}
			});
	
			btnRestore = (ImageView) findViewById(R.id.btnRestore);
			btnRestore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {			
					// Same Wi-Fi guard as backup: with Wi-Fi-only set and no Wi-Fi, the user must
					// confirm cellular use before the restore screen opens.
					if (AppSettings.onlyViaWiFi() && Utils.notConnectedWifi((ContextWrapper) screen)) {
						AlertDialog.Builder alert = new AlertDialog.Builder((ContextWrapper) screen);
						alert.setTitle("You are currently not using a WiFi Connection. The following activity will use your cellular data, continue?");
						alert.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								onRestoreButton();			
							}
						});
	
						alert.setNegativeButton(android.R.string.no, null);
						alert.show();
					}			
					else
						onRestoreButton();			
				}
			});
			
			btnDelete = (ImageView) findViewById(R.id.btnDelete);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {			
					// Same Wi-Fi guard as backup and restore, applied before the delete screen
					// opens.
					if (AppSettings.onlyViaWiFi() && Utils.notConnectedWifi((ContextWrapper) screen)) {
						AlertDialog.Builder alert = new AlertDialog.Builder((ContextWrapper) screen);
						alert.setTitle("You are currently not using a WiFi Connection. The following activity will use your cellular data, continue?");
						alert.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								onDeleteButton();		
							}
						});
	
						alert.setNegativeButton(android.R.string.no, null);
						alert.show();
					}
					else
						onDeleteButton();		
				}
			});
			
			btnViewLogs = (ImageView) findViewById(R.id.btnLogs);
			btnViewLogs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {			
					startActivity(IntentFactory.getViewLogsSelection());         	
				}
			});

			btnSchedule = (ImageView) findViewById(R.id.btnSchedule);
			btnSchedule.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(IntentFactory.getSchedule());         	
				}
			});
			
			btnSet = (ImageView) findViewById(R.id.btnSet);
			btnSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = IntentFactory.getSettingActivity();
					startActivity(i);
				}
			});
			
			btnInfo = (ImageView) findViewById(R.id.btnInfo);
			btnInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Intent i = IntentFactory.getMainMenu();
					startActivity(i);
				}
			});
			
			// Keeps the display awake while this screen is shown; onBackPressed clears the flag on
			// leaving.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
			
			setDisplayLayout();
			
			// Starts the refresh loop; onResume posts it again on every return to the foreground.
			AppSettings.getHandler().post(updateUITask);
			
			// check force backup after reboot
			// if didn't force backup, check SYNC status and perform sync optional
			if (AppSettings.forceBackup) {
				AppSettings.forceBackup = false;
				onBackupButton();
			} else {
				checkSync();
			}
			
			applicationDidFinishLaunching();
		
		}
		catch (Exception e) {
				Log.e(getClass().getSimpleName(), "Screen create error.");
		}
	}
	
	@Override
	protected void onPause() {		
		super.onPause();	
		// Stops the refresh loop while the screen is hidden; onResume restarts it.
		AppSettings.getHandler().removeCallbacks(updateUITask);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each onCreate posts its own hourly check; the next instance posts it again.
		AppSettings.getHandler().removeCallbacks(checkScheduleTask);
	}
	
	@Override
	protected void onResume() {
		super.onResume();			
		// serviceBack is null until the first connection, so the status is shown only once one has
		// been made.
		if (this.serviceBack != null)
			statusBar.setText(this.serviceBack.getStatus());
		
		AppSettings.getHandler().post(updateUITask);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// cancel all notifications
		NotificationManager notificationManager = (NotificationManager)
		        getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this class has posted, ids 1000 up to NOTIF_ID minus one,
		// since opening the screen makes them redundant.
		for (int i = 1000 ; i < NOTIF_ID ; ++i)
			notificationManager.cancel(i);
	}
	
	@Override
	public void onBackPressed() {
		// Drops the keep-awake flag before the activity is finished.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onBackPressed();
	}
	
	/**
	 * Receives the bind result: the binder is cast to BackgroundService.LocalBinder to reach the
	 * service object directly, which works only when the service runs in this process.
	 */
	private ServiceConnection serviceCon = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			BackgroundService.LocalBinder b = (BackgroundService.LocalBinder)binder;
			serviceBack = b.getService();
			serviceBound = true;
			Log.d("MainScreen", "Background service bound");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
			Log.d("MainScreen", "Background service unbound");
		}
	
	};
	
	/**
	 * Touches only the five operation buttons; logs, settings, help and info stay clickable
	 * throughout.
	 */
	private void setButtonEnable() {	
		btnBackup.setClickable(true);
		btnRestore.setClickable(true);
		btnDelete.setClickable(true);
		btnEdit.setClickable(true);
		btnSchedule.setClickable(true);
	}
	
	private void setButtonDisable() {	
		btnBackup.setClickable(false);
		btnRestore.setClickable(false);
		btnDelete.setClickable(false);
		btnEdit.setClickable(false);
		btnSchedule.setClickable(false);
	}
	
	/**
	 * Called on every UI tick, so a new StorageQuota is created every 100 ms; text colour follows
	 * its level: yellow for warning, red for stop, white otherwise.
	 */
	private void refreshQuotaUsage() {
		StorageQuota quota = new StorageQuota();
		quotaText.setText(quota.quotaText());
		quotaUsage.setProgress(quota.percentage());
		int color;
		switch (quota.levelStatus()) {
			case AppSettings.STORAGE_QUOTA_LEVEL_WARNING: color = Color.parseColor("#FFFF00"); break; // yellow 
			case AppSettings.STORAGE_QUOTA_LEVEL_STOP: color = Color.parseColor("#FF0000"); break; // red
			default: color = Color.parseColor("#FFFFFF");  // white
		}
		quotaText.setTextColor(color);
	}
	
	/**
	 * Scales label sizes by screen width in dp relative to 800 dp; e.g. 1280 px at density 2.0 is
	 * 640 dp, rate 0.8, giving 12, 16.8 and 9.12 sp.
	 */
	private void setDisplayLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int allDpiWidth = (int)(dm.widthPixels/ dm.density);
		double rate_wh = allDpiWidth / 800.0;

		float fTextSize = (float)(15.0 * rate_wh);
		((TextView)findViewById(R.id.statusbar)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fTextSize);
		
		fTextSize = (float)(21.0 * rate_wh);
		((TextView)findViewById(R.id.backupText)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fTextSize);
		 ((TextView)findViewById(R.id.restoreText)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fTextSize);
		 ((TextView)findViewById(R.id.stopText)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fTextSize);
		 
		 fTextSize = (float)(11.4 * rate_wh);
		 ((TextView)findViewById(R.id.scheduleText)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fTextSize);
		 ((TextView)findViewById(R.id.editText)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fTextSize);
		 ((TextView)findViewById(R.id.logsText)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fTextSize);
		 ((TextView)findViewById(R.id.deleteText)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fTextSize);
	}
	
	// If local status is not in sync, perform catalog sync
	private void checkSync() {
		// Starts a sync in the background service only when the status equals NOT_IN_SYNC; any
		// other value just logs.
		int syncStatus = AppSettings.getSYNCStatus();	
		if (syncStatus == AppSettings.NOT_IN_SYNC)
		{
			Log.d(MainScreen.class.getSimpleName(), "Not in sync, now perform sync");
			Intent i = IntentFactory.getBackgroundService();	
			i.putExtra("OPERATION", BackgroundService.OPERATION_SYNC);
			startService(i);	
		} else
			Log.d(MainScreen.class.getSimpleName(), "In-sync");
	}
}
