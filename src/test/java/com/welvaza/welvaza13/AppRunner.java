package com.welvaza.welvaza13;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.service.notification.StatusBarNotification;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.SandboxManager;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.ShadowProviders;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.util.inject.Injector;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in its host, Robolectric 4.18.1 on SDK 35, and acts on it as a user from a steps file:
 *
 *   mvn -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Dsteps=FILE [-Dsdcard=DIR]
 *       [-Dserver.port=PORT] [-Dserver.dir=DIR]
 *
 * It does the host's part: it opens the app as the launcher does; it shows each activity the app starts
 * (the top one is the screen, finish() goes back to the one below); it runs each service the app starts
 * and connects the app's binds to it while it runs; it mounts external storage on DIR (default
 * target/sdcard). The app's data lives for one run, as after a new install; a restart keeps it. Beside
 * the app it starts the replacement backup server (stubs/backupserver) on 127.0.0.1:PORT (default 4401,
 * Login's default port) with its folder DIR (default target/server).
 *
 * Steps, one a line (blank lines and lines starting with # are skipped); the screen is printed after each:
 *   tap ID                       click the view with that R.id name (android:NAME for a framework id), in
 *                                the open dialog, else on the screen
 *   tap row N | tap row TEXT     click row N (from 0) of the list (the open dialog's, else the screen's), or
 *                                the row showing TEXT (its check box, when the list takes no row clicks)
 *   tap ID in row N|TEXT         click the view with that id in that row
 *   tap pref KEY | tap pref TITLE   click the preference with that key or title
 *   type ID = TEXT               put TEXT into the edit field with that id
 *   type TEXT                    put TEXT into the open dialog's edit field
 *   press positive|negative|neutral|TEXT   press a button of the open dialog
 *   pick TEXT                    pick the item showing TEXT in the open dialog's list
 *   menu TITLE | menu ID         pick an item of the screen's options menu (sub-menu items too)
 *   set YYYY-MM-DD | set HH:MM | set now-N   set the open date or time dialog (now-N: N minutes ago)
 *   back                         press back (the open dialog takes it first)
 *   wait SECONDS                 let time pass: the main looper idles, background threads run
 *   show                         print the screen
 *   screenshot FILE.png          save a picture of the screen
 *   open FILE                    open a file of this machine with the app (a file manager's VIEW intent)
 *   restart                      end the app's process and open the app anew
 *   boot                         the device starts again: the app's process and its alarms end, the new
 *                                process gets BOOT_COMPLETED; no screen opens
 *   launch                       open the app from the launcher
 *   alarm                        the app's next alarm goes off (AlarmManager sends its PendingIntent)
 *   wifi on|off                  the device's active network becomes Wi-Fi, or mobile data
 *   brand NAME                   the app's data is an install's of another provider: its stored brand is NAME
 *   location LAT LON [ACCURACY]  the device's location service gets a GPS fix: its last known location
 *   operator wipe                the server's operator marks this client for a remote wipe
 * and the device's data, put in place as the device holds it (FILE: a file of this machine):
 *   contact NAME, PHONE, EMAIL   a contact in the Contacts provider
 *   contacts N                   N more contacts (Contact 1..N), as a phone that has many
 *   photo FILE | music FILE      a photo (DCIM/Camera, with its thumbnail) or music file (Music) on the SD
 *                                card and in the media store
 *   video FILE PICTURE           a video, the same; its thumbnail made from PICTURE
 *   sdfile FILE PATH             FILE copied to PATH of the SD card (e.g. Documents/a.txt), replacing it
 * The screen shows what happened since the last step in brackets, e.g. (opens EULA), then the top
 * activity, its visible texts, check states and lists, and the open dialog; then the app's alarms and
 * notifications. A VIEW intent that no activity of the app takes shows as (opens VIEW URI TYPE in another app).
 */
@RunWith(AppRunner.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	/**
	 * Runs each test method as a new process of the app, in a sandbox of its own (a new class loader, so
	 * no static state is left), and runs it again, as the next process, when it ends with restart().
	 */
	public static class Host extends RobolectricTestRunner {
		private static int processes;

		public Host(Class<?> testClass) throws InitializationError {
			super(testClass, processInjector());
		}

		private static Injector processInjector() {
			Injector base = defaultInjector().build();
			ClassInstrumentor instrumentor = base.getInstance(ClassInstrumentor.class);
			ShadowProviders shadowProviders = base.getInstance(ShadowProviders.class);
			SandboxManager.SandboxBuilder builder = (config, runtimeSdk, compileSdk, resourcesMode, sqliteMode) ->
					new AndroidSandbox(runtimeSdk, compileSdk, resourcesMode, new AndroidSandbox.TestEnvironmentSpec(),
							new ProcessClassLoader(config, runtimeSdk, instrumentor), shadowProviders, sqliteMode);
			return defaultInjector().bind(SandboxManager.SandboxBuilder.class, builder).build();
		}

		/** A native library binds to one class loader: each process loads a copy of its own, as a new process would. */
		private static class ProcessClassLoader extends AndroidSandbox.SdkSandboxClassLoader {
			ProcessClassLoader(InstrumentationConfiguration config, Sdk runtimeSdk, ClassInstrumentor classInstrumentor) {
				super(config, runtimeSdk, classInstrumentor);
			}

			@Override
			protected String findLibrary(String name) {
				for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
					Path lib = Paths.get(dir, System.mapLibraryName(name));
					if (Files.exists(lib))
						try {
							Path copy = Files.createTempDirectory("process" + processes).resolve(lib.getFileName());
							copy.toFile().deleteOnExit();
							copy.getParent().toFile().deleteOnExit();
							return Files.copy(lib, copy).toString();
						} catch (IOException e) {
							throw new UncheckedIOException(e);
						}
				}
				return null;
			}
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquireClass("apprunner.Process" + processes).build();
		}

		@Override
		protected void runChild(FrameworkMethod method, RunNotifier notifier) {
			System.clearProperty(DATA);
			System.clearProperty(STEP);
			System.clearProperty(WIFI);
			System.clearProperty(ALARMS);
			for (int p = 0; p == 0 || System.getProperty(RESTART) != null; p++) {
				System.setProperty(PROCESS, "" + p);
				System.clearProperty(RESTART);
				super.runChild(method, notifier);
				processes++;
			}
		}
	}

	// what one process hands on to the next (system properties: each process has its own classes)
	private static final String PROCESS = "apprunner.process", DATA = "apprunner.data",
			RESTART = "apprunner.restart", STEP = "apprunner.step", BOOT = "apprunner.boot", WIFI = "apprunner.wifi",
			ALARMS = "apprunner.alarms";
	private static final String DIALOG_PARTS = " alertTitle=title message=message button1=positive button2=negative button3=neutral ";

	private final Application app = RuntimeEnvironment.getApplication();
	private final String pkg = app.getPackageName();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
	private final Map<ComponentName, Integer> lastStartId = new HashMap<>();
	private final Map<ServiceConnection, ComponentName> connected = new IdentityHashMap<>();
	private final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<>());
	private final Map<Activity, Menu> menus = new IdentityHashMap<>();
	private final StringBuilder events = new StringBuilder();
	private volatile Throwable crash;
	private int toastsSeen;

	/** The steps file's run (the start command). */
	@Test
	public void run() throws Exception {
		if (System.getProperty("steps") == null)
			throw new IllegalArgumentException("no steps file: give -Dsteps=FILE");
		List<String> steps = Files.readAllLines(Paths.get(System.getProperty("steps")));
		// the replacement backup server of stubs/, on -Dserver.port (default 4401) with its folder -Dserver.dir
		if (process() == 0)
			System.out.println("(backup server on 127.0.0.1:" + TestServer.start(new File(System.getProperty("server.dir",
					"target/server")), Integer.getInteger("server.port", 4401)) + ")");
		AppRunner r = start();
		System.out.println(r.screen());
		for (int i = Integer.getInteger(STEP, 0); i < steps.size(); i++) {
			String step = steps.get(i).trim();
			if (step.isEmpty() || step.startsWith("#"))
				continue;
			System.out.println("> " + step);
			if (step.equals("restart") || step.equals("boot")) {
				System.setProperty(STEP, "" + (i + 1));
				if (step.equals("boot"))
					r.boot();
				else
					r.restart();
				return;
			}
			System.out.println(r.step(step));
		}
	}

	/** Which process of the run this is, from 0; each restart starts the next one. */
	public static int process() {
		return Integer.getInteger(PROCESS, 0);
	}

	/** Sets the host up for this process, with the app's data of the last one, and opens the app. */
	public static AppRunner start() throws Exception {
		AppRunner r = new AppRunner();
		r.setUp();
		if (System.clearProperty(BOOT) != null) {
			r.events.append("(boot: BOOT_COMPLETED)\n");
			r.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		} else
			r.launch();
		r.idle(200);
		return r;
	}

	private void launch() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		startActivity(i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** The device's active network, as ConnectivityManager tells the app: Wi-Fi, or mobile data. */
	private void wifi(String onOff) {
		System.setProperty(WIFI, onOff);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, onOff.equals("on")
						? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private void setUp() throws Exception {
		Path data = app.getDataDir().toPath();
		if (System.getProperty(DATA) != null) {
			Path from = Paths.get(System.getProperty(DATA));
			try (Stream<Path> files = Files.walk(from)) {
				for (Path f : (Iterable<Path>) files::iterator)
					if (!Files.isDirectory(f)) {
						Path to = data.resolve(from.relativize(f).toString());
						Files.createDirectories(to.getParent());
						Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
					}
			}
		}
		System.setProperty(DATA, data.toString());

		File sdcard = new File(System.getProperty("sdcard", "target/sdcard")).getAbsoluteFile();
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStoragePublicDirectory(sdcard.toPath()); // getExternalFilesDir's root too
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (System.getProperty(WIFI) != null)
			wifi(System.getProperty(WIFI));
		// the system keeps the app's alarms while its process ends (not over a boot)
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (String a : System.getProperty(ALARMS, "").split("\n"))
			if (!a.isEmpty()) {
				String[] f = a.split(" ", 6);
				am.setRepeating(Integer.parseInt(f[0]), Long.parseLong(f[1]), Long.parseLong(f[2]), PendingIntent.getBroadcast(app,
						Integer.parseInt(f[3]), Intent.parseUri(f[5], 0), Integer.parseInt(f[4])));
			}

		// The stand-in providers of stubs/ are registered here.
		DeviceData.registerProviders();

		// Robolectric answers a bind at once, with no binder; here a bind is answered only by a running
		// service (see handOn), as for the app's binds with flags 0.
		for (ServiceInfo s : app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SERVICES).services)
			shadowOf(app).declareComponentUnbindable(new ComponentName(pkg, s.name));
		// An exception no code catches ends the app, on any of its threads.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			if (!(e instanceof ThreadDeath) && t.getContextClassLoader() == AppRunner.class.getClassLoader())
				crash = e;
		});
	}

	/** Ends the app's process (its threads stop); the test method returns next, and the app opens anew. */
	public void restart() {
		System.setProperty(RESTART, "yes");
		StringBuilder a = new StringBuilder();
		for (ShadowAlarmManager.ScheduledAlarm al : alarms().getScheduledAlarms())
			a.append(al.type + " " + al.triggerAtTime + " " + al.interval + " " + shadowOf(al.operation).getRequestCode() + " "
					+ shadowOf(al.operation).getFlags() + " " + shadowOf(al.operation).getSavedIntent().toUri(0) + "\n");
		System.setProperty(ALARMS, a.toString());
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t != Thread.currentThread() && t.getContextClassLoader() == AppRunner.class.getClassLoader())
				t.stop();
	}

	/** The device starts again: the app's process ends; the next one gets BOOT_COMPLETED and opens no screen. */
	public void boot() {
		System.setProperty(BOOT, "yes");
		restart();
		System.clearProperty(ALARMS);
	}

	/** Does one step (any but restart and boot) and returns the screen after it. */
	public String step(String step) throws Exception {
		String[] w = step.split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		switch (w[0]) {
		case "tap":
			if (arg.startsWith("row ")) {
				AdapterView<?> l = list();
				String row = arg.substring(4);
				clickRow(l, row.matches("\\d+") ? Integer.parseInt(row) : rowOf(l, row));
			} else if (arg.matches("\\S+ in row .+")) {
				AdapterView<?> l = list();
				String row = arg.substring(arg.indexOf(" in row ") + 8);
				View v = row(l, row.matches("\\d+") ? Integer.parseInt(row) : rowOf(l, row)).findViewById(id(arg.substring(0, arg.indexOf(' '))));
				if (v == null)
					throw new IllegalArgumentException("no view " + arg);
				click(v);
			} else if (arg.startsWith("pref "))
				tapPref(arg.substring(5));
			else
				click(find(arg));
			break;
		case "type":
			int eq = arg.indexOf(" = ");
			View e = eq < 0 ? first(dialogOrFail().getWindow().getDecorView(), EditText.class) : find(arg.substring(0, eq));
			if (!(e instanceof EditText))
				throw new IllegalArgumentException("no edit field for: " + step);
			((EditText) e).setText(eq < 0 ? arg : arg.substring(eq + 3));
			break;
		case "press":
			press(arg);
			break;
		case "pick":
			AdapterView<?> l = ((AlertDialog) dialogOrFail()).getListView();
			clickRow(l, rowOf(l, arg));
			break;
		case "menu":
			menu(arg);
			break;
		case "set":
			setDateOrTime(arg);
			break;
		case "back":
			if (dialog() != null)
				dialog().onBackPressed();
			else if (top() != null)
				top().onBackPressed();
			break;
		case "wait":
			idle((long) (Double.parseDouble(arg) * 1000));
			break;
		case "show":
			break;
		case "screenshot":
			screenshot(arg);
			break;
		case "location":
			String[] ll = arg.split("\\s+");
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(Double.parseDouble(ll[0]));
			fix.setLongitude(Double.parseDouble(ll[1]));
			fix.setAccuracy(ll.length > 2 ? Float.parseFloat(ll[2]) : 10);
			fix.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			break;
		case "operator": // the server's operator marks this client: "operator wipe" asks for a remote wipe
			Files.write(Paths.get(System.getProperty("server.dir", "target/server"), TestServer.ACCOUNT, TestServer.CLIENT, arg), new byte[0]);
			break;
		case "contact": // the device's data, put in place as the device holds it
			String[] c = arg.split("\\s*,\\s*");
			DeviceData.contact(app.getContentResolver(), c[0], c[1], c[2]);
			break;
		case "contacts":
			for (int k = 1; k <= Integer.parseInt(arg); k++)
				DeviceData.contact(app.getContentResolver(), "Contact " + k, "555-" + (1000 + k), "contact" + k + "@example.com");
			break;
		case "photo":
		case "video":
		case "music":
			String[] f = arg.split("\\s+");
			DeviceData.media(app, w[0].equals("photo") ? "images" : w[0].equals("music") ? "audio" : "video",
					new File(f[0]), f.length > 1 ? new File(f[1]) : null);
			break;
		case "sdfile":
			DeviceData.sdFile(new File(arg.split("\\s+")[0]), arg.split("\\s+")[1]);
			break;
		case "launch":
			launch();
			break;
		case "alarm":
			ShadowAlarmManager.ScheduledAlarm a = alarms().peekNextScheduledAlarm();
			if (a == null)
				throw new IllegalStateException("no alarm is set");
			events.append("(the alarm of ").append(new Date(a.triggerAtTime)).append(" goes off)\n");
			alarms().fireAlarm(a);
			break;
		case "wifi":
			wifi(arg);
			break;
		case "brand":
			AppSettings.updateConfigInfoByName("Brand", arg);
			break;
		case "open":
			// the host event: a file manager opens a file of this machine with the app
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(arg).getAbsoluteFile())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + step);
		}
		idle(200);
		return screen();
	}

	// ---- the host's part: time, activities, services, binds

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Lets ms go by in slices of 20 ms: the main looper's clock and the background threads keep pace. */
	private void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			handOn();
			try {
				Thread.sleep(Math.max(0, Math.min(20, end - System.currentTimeMillis())));
			} catch (InterruptedException ex) {
				throw new IllegalStateException(ex);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Hands on, as Android would, what the app asked of the system since the last look. */
	private void handOn() {
		for (boolean changed = true; changed; ) {
			if (crash != null)
				throw new AssertionError("the app crashed", crash);
			ShadowLooper.idleMainLooper();
			changed = false;
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; changed = true)
				startActivity(i);
			for (int k = stack.size() - 1; k >= 0; k--)
				if (stack.get(k).get().isFinishing()) {
					changed = true;
					ActivityController<? extends Activity> c = stack.remove(k);
					event("closes", c.get().getClass().getName());
					if (!stopped.remove(c.get()))
						c.pause().stop();
					c.destroy();
					if (k == stack.size() && k > 0 && stopped.remove(stack.get(k - 1).get()))
						stack.get(k - 1).restart().resume();
				}
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; changed = true)
				startService(i);
			for (ComponentName n : new ArrayList<>(services.keySet())) {
				Service s = services.get(n).get();
				// an IntentService stops itself with the id of the last start it has handled
				if (Math.max(shadowOf(s).getStopSelfId(), shadowOf(s).getStopSelfResultId()) == lastStartId.get(n)) {
					changed = true;
					event("stops", n.getClassName());
					services.remove(n).destroy();
					connected.entrySet().removeIf(c -> {
						if (c.getValue().equals(n))
							c.getKey().onServiceDisconnected(n);
						return c.getValue().equals(n);
					});
				}
			}
			// Robolectric keeps no intent per bind: the binds go to the running service (the app has one)
			if (!services.isEmpty())
				for (ServiceConnection c : shadowOf(app).getBoundServiceConnections())
					if (!connected.containsKey(c)) {
						changed = true;
						ComponentName n = services.keySet().iterator().next();
						connected.put(c, n);
						c.onServiceConnected(n, services.get(n).get().onBind(new Intent().setComponent(n)));
					}
		}
	}

	private void event(String what, String className) {
		events.append('(').append(what).append(' ').append(className.substring(className.lastIndexOf('.') + 1)).append(")\n");
	}

	private void startActivity(Intent i) {
		ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
		if (ri == null || !ri.activityInfo.packageName.equals(pkg)) {
			if (Intent.ACTION_VIEW.equals(i.getAction()))
				events.append("(opens VIEW ").append(i.getData()).append(i.getType() == null ? "" : " " + i.getType())
						.append("file".equals(i.getData().getScheme()) ? ", " + new File(i.getData().getPath()).length() + " bytes" : "")
						.append(" in another app)\n");
			else
				events.append("(nothing here opens ").append(i).append(")\n");
			return;
		}
		if (i.getComponent() == null)
			i = new Intent(i).setClassName(pkg, ri.activityInfo.name);
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null)
			below.pause();
		try {
			stack.add(Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), i));
		} catch (ClassNotFoundException ex) {
			throw new AssertionError(ex);
		}
		event("opens", ri.activityInfo.name);
		stack.get(stack.size() - 1).setup();
		if (below != null) {
			below.stop();
			stopped.add(below.get());
		}
	}

	private void startService(Intent i) {
		ComponentName n = i.getComponent();
		if (!services.containsKey(n)) {
			try {
				services.put(n, Robolectric.buildService(Class.forName(n.getClassName()).asSubclass(Service.class), i).create());
			} catch (ClassNotFoundException ex) {
				throw new AssertionError(ex);
			}
			lastStartId.put(n, 0);
			event("starts", n.getClassName());
		}
		lastStartId.put(n, lastStartId.get(n) + 1);
		services.get(n).withIntent(i).startCommand(0, lastStartId.get(n));
	}

	// ---- the user's part

	/** The open dialog: the last one shown that still shows, over the screen that opened it. */
	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context c = shown.get(i).getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity))
				c = ((ContextWrapper) c).getBaseContext();
			if (shown.get(i).isShowing() && c == top())
				return shown.get(i);
		}
		return null;
	}

	private Dialog dialogOrFail() {
		if (dialog() == null)
			throw new IllegalStateException("no dialog is open");
		return dialog();
	}

	private View screenRoot() {
		if (top() == null)
			throw new IllegalStateException("the app shows no screen");
		return top().findViewById(android.R.id.content);
	}

	private int id(String name) {
		return name.startsWith("android:") ? app.getResources().getIdentifier(name.substring(8), "id", "android")
				: app.getResources().getIdentifier(name, "id", pkg);
	}

	private View find(String name) {
		int id = id(name);
		View v = id == 0 || dialog() == null ? null : dialog().getWindow().getDecorView().findViewById(id);
		if (v == null && id != 0)
			v = screenRoot().findViewById(id);
		if (v == null || !v.isShown())
			throw new IllegalArgumentException("no view " + name + " is shown");
		return v;
	}

	private void click(View v) {
		if (v.isEnabled() && v.isClickable())
			v.performClick();
		else
			events.append("(the view takes no tap)\n");
	}

	private AdapterView<?> list() {
		View l = dialog() == null ? null : first(dialog().getWindow().getDecorView(), AdapterView.class);
		if (l == null)
			l = first(screenRoot(), AdapterView.class);
		if (l == null)
			throw new IllegalStateException("no list is shown");
		return (AdapterView<?>) l;
	}

	private void tapPref(String keyOrTitle) {
		AdapterView<?> l = list();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof Preference) {
				Preference p = (Preference) l.getAdapter().getItem(i);
				if (keyOrTitle.equals(p.getKey()) || keyOrTitle.equals(String.valueOf(p.getTitle()))) {
					clickRow(l, i);
					return;
				}
			}
		throw new IllegalArgumentException("no preference " + keyOrTitle);
	}

	private int rowOf(AdapterView<?> l, String text) {
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (texts(row(l, i)).contains(quote(text)))
				return i;
		throw new IllegalArgumentException("no row shows " + text);
	}

	/** Row i as the list shows it, also when it is scrolled out of sight. */
	private View row(AdapterView<?> l, int i) {
		View v = l.getChildAt(i - l.getFirstVisiblePosition());
		if (v == null)
			v = l.getAdapter().getView(i, null, (ViewGroup) l);
		if (v instanceof Checkable && l instanceof AbsListView && ((AbsListView) l).getChoiceMode() != AbsListView.CHOICE_MODE_NONE)
			((Checkable) v).setChecked(((AbsListView) l).isItemChecked(i));
		return v;
	}

	private void clickRow(AdapterView<?> l, int i) {
		if (i >= l.getAdapter().getCount())
			throw new IllegalArgumentException("no row " + i);
		View check = l.getOnItemClickListener() == null ? first(row(l, i), Checkable.class) : null;
		if (l.getAdapter() instanceof ListAdapter && !((ListAdapter) l.getAdapter()).isEnabled(i))
			events.append("(the row takes no tap)\n");
		else if (check != null) // a row that is no button itself: its check box takes the tap
			click(check);
		else
			l.performItemClick(row(l, i), i, l.getAdapter().getItemId(i));
	}

	private void press(String which) {
		AlertDialog d = (AlertDialog) dialogOrFail();
		String[] names = {"positive", "negative", "neutral"};
		for (int k = 0; k < 3; k++) {
			TextView b = d.getButton(-1 - k); // BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL
			if (b != null && b.isShown() && (which.equals(names[k]) || which.equalsIgnoreCase(b.getText().toString()))) {
				click(b);
				return;
			}
		}
		throw new IllegalArgumentException("the dialog has no button " + which);
	}

	/** Sets the open date or time dialog to YYYY-MM-DD or HH:MM, or to now-N (N minutes ago; now alone is now). */
	private void setDateOrTime(String value) throws Exception {
		Calendar c = Calendar.getInstance();
		if (value.startsWith("now"))
			c.add(Calendar.MINUTE, value.length() > 3 ? Integer.parseInt(value.substring(3)) : 0);
		else
			c.setTime(new SimpleDateFormat(value.contains(":") ? "HH:mm" : "yyyy-MM-dd").parse(value));
		Dialog d = dialogOrFail();
		if (d instanceof DatePickerDialog)
			((DatePickerDialog) d).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		else
			((TimePickerDialog) d).updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	/** The screen's options menu is made once, prepared each time it opens, as Android does. */
	private void menu(String which) {
		screenRoot();
		Activity a = top();
		if (!menus.containsKey(a)) {
			menus.put(a, new PopupMenu(a, a.getWindow().getDecorView()).getMenu());
			a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menus.get(a));
		}
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menus.get(a));
		MenuItem item = menuItem(menus.get(a), which);
		if (item == null)
			throw new IllegalArgumentException("the menu has no item " + which);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	private MenuItem menuItem(Menu m, String which) {
		for (int i = 0; i < m.size(); i++) {
			MenuItem it = m.getItem(i);
			if (which.equals(String.valueOf(it.getTitle())) || which.equals(idName(it.getItemId())))
				return it;
			MenuItem sub = it.hasSubMenu() ? menuItem(it.getSubMenu(), which) : null;
			if (sub != null)
				return sub;
		}
		return null;
	}

	/** Draws the screen, and the open dialog over it dimmed, as Robolectric's native graphics do. */
	private void screenshot(String file) throws Exception {
		View root = screenRoot().getRootView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		root.draw(c);
		if (dialog() != null) {
			View d = dialog().getWindow().getDecorView();
			c.drawARGB(0x80, 0, 0, 0);
			c.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
			d.draw(c);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	// ---- what the screen shows

	/** What happened since the last look, then the screen: the top activity and the open dialog. */
	public String screen() {
		StringBuilder s = new StringBuilder(events);
		events.setLength(0);
		if (top() == null)
			s.append("(no screen: the app is closed)\n");
		else {
			s.append('[').append(top().getClass().getSimpleName()).append("] ").append(top().getTitle()).append('\n');
			views(screenRoot(), "  ", s);
		}
		if (dialog() != null) {
			s.append("[dialog]\n");
			views(dialog().getWindow().getDecorView(), "  ", s);
		}
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms())
			s.append("[alarm] ").append(new Date(a.triggerAtTime)).append(a.interval > 0 ? ", then every " + a.interval / 60000 + " min" : "")
					.append(": ").append(shadowOf(a.operation).getSavedIntent().getComponent().getShortClassName()).append('\n');
		for (StatusBarNotification n : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications())
			s.append("[notification] ").append(quote(n.getNotification().tickerText)).append('\n');
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			s.append("[toast] ").append(quote(ShadowToast.getTextOfLatestToast())).append('\n');
		}
		return s.toString();
	}

	private String texts(View v) {
		StringBuilder s = new StringBuilder();
		views(v, "", s);
		return s.toString();
	}

	/** One line for each visible view that shows something, named by its id; a list shows all its rows. */
	private void views(View v, String indent, StringBuilder s) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String name = label(v), line = null;
		if (v instanceof WebView)
			line = "web " + shadowOf((WebView) v).getLastLoadedUrl() + page(shadowOf((WebView) v).getLastLoadedUrl());
		else if (v instanceof Checkable)
			line = (((Checkable) v).isChecked() ? "[x]" : "[ ]")
					+ (v instanceof TextView && ((TextView) v).length() > 0 ? " " + quote(((TextView) v).getText()) : "");
		else if (v instanceof EditText)
			line = "edit " + quote(((EditText) v).getText());
		else if (v instanceof TextView && ((TextView) v).length() > 0)
			line = quote(((TextView) v).getText());
		else if (v instanceof ProgressBar && name != null)
			line = "progress " + ((ProgressBar) v).getProgress() + "/" + ((ProgressBar) v).getMax();
		else if (v instanceof ImageView && name != null)
			line = "image";
		if (line != null)
			s.append(indent).append(name == null ? "" : name + ": ").append(line)
					.append(!v.isEnabled() || (v.hasOnClickListeners() && !v.isClickable()) ? " (takes no tap)\n" : "\n");
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> l = (AdapterView<?>) v;
			s.append(indent).append(name == null ? "list" : name).append(": ").append(l.getAdapter().getCount()).append(" rows\n");
			for (int i = 0; i < l.getAdapter().getCount(); i++)
				s.append(indent).append("  ").append(i).append(": ").append(texts(row(l, i)).trim().replace("\n", " | ")).append('\n');
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), indent, s);
	}

	/** An id's name as steps give it: R.id's name, or android:NAME for a framework id. */
	private String idName(int id) {
		if (id >>> 24 != 0x01 && id >>> 24 != 0x7f) // the framework's ids and the app's; no others have names
			return null;
		try {
			String p = app.getResources().getResourcePackageName(id);
			return (p.equals("android") ? "android:" : "") + app.getResources().getResourceEntryName(id);
		} catch (android.content.res.Resources.NotFoundException e) {
			return null;
		}
	}

	/** A view's name on the screen: its id's name; of a framework id only the parts of a dialog. */
	private String label(View v) {
		String name = idName(v.getId());
		if (name == null || !name.startsWith("android:"))
			return name;
		int k = DIALOG_PARTS.indexOf(" " + name.substring(8) + "=");
		return k < 0 ? null : DIALOG_PARTS.substring(DIALOG_PARTS.indexOf('=', k) + 1, DIALOG_PARTS.indexOf(' ', k + 1));
	}

	private static String quote(CharSequence t) {
		return "\"" + String.valueOf(t).replace("\n", "\\n") + "\"";
	}

	/** The text of a page of the app's assets, as the web view shows it, cut short. */
	private String page(String url) {
		String assets = "file:///android_asset/";
		if (url == null || !url.startsWith(assets))
			return "";
		try (InputStream in = app.getAssets().open(url.substring(assets.length()))) {
			String t = new String(in.readAllBytes(), StandardCharsets.UTF_8)
					.replaceAll("(?s)<(head|script|style).*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
			return " " + quote(t.length() > 200 ? t.substring(0, 200) + "..." : t);
		} catch (java.io.IOException e) {
			return " (no such page)";
		}
	}

	/** The first shown view of that class in the tree, or null. */
	private static View first(View v, Class<?> cls) {
		if (cls.isInstance(v) && v.isShown())
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = first(((ViewGroup) v).getChildAt(i), cls);
			if (f != null)
				return f;
		}
		return null;
	}
}
