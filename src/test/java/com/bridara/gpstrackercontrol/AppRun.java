/*
 * Test helpers that drive the app through its own data source, database helper and launcher
 * intent, so tests create devices and logs the way the app stores them and then launch
 * MainActivity under Robolectric. Every helper opens and closes its own database handle. The main
 * looper is idled after launches so that posted work has run before a test checks anything.
 */
package com.bridara.gpstrackercontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;

import com.bridara.gpstrackercontrol.DBClasses.Device;
import com.bridara.gpstrackercontrol.DBClasses.MessageLog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Runs the app as Android would: from its launcher intent. */
class AppRun {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's data source, opened as the activities open it. */
    static GPSTCDataSource data() {
        // open() must come before any query; the caller owns the returned source and has to close
        // it.
        GPSTCDataSource ds = new GPSTCDataSource(context());
        ds.open();
        return ds;
    }

    /** Runs SQL on the app's database, for test data that the app has no screen for. */
    static void sql(String sql, Object... args) {
        SQLiteDatabase db = new GPSTrackerControlDBHelper(context()).getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    /** A single-number query on the app's database. */
    static long number(String sql, String... args) {
        SQLiteDatabase db = new GPSTrackerControlDBHelper(context()).getReadableDatabase();
        // longForQuery returns the first column of the first row, so the query must yield a row.
        long n = DatabaseUtils.longForQuery(db, sql, args);
        db.close();
        return n;
    }

    /** Stores a TK102 tracker, as a save in SettingsActivity does. */
    static void storeDevice(String number, String passcode) {
        Device device = new Device();
        device.setName("Car");
        device.setPhoneNumber(number);
        device.setPassword(passcode);
        device.setModelID(1);
        GPSTCDataSource ds = data();
        // A new device (id -1) is stored here, and log() later finds it through getCurrDevice.
        ds.saveDevice(device);
        ds.close();
    }

    /** Logs a message of the current device, as the app logs commands and replies. */
    static void log(long type, boolean received, long date, String text) {
        GPSTCDataSource ds = data();
        MessageLog log = new MessageLog();
        // The message is tied to whatever getCurrDevice returns, so storeDevice must run first.
        log.setDeviceID(ds.getCurrDevice().getId());
        log.setMessageTypeID(type);
        log.setReceived(received);
        log.setDate(date);
        log.setMessageText(text);
        ds.saveMessageLog(log);
        ds.close();
    }

    static ActivityController<MainActivity> launch() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // setup() takes the activity through create, start, resume and visible, and the extra idle
        // runs anything those steps posted to the main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
        return controller;
    }

    /** The options menu that the activity's window built for its action bar. */
    static Menu menu(Activity activity) {
        // Reads the window's internal options-panel state by reflection without creating it (the
        // false argument), then takes its menu field, so this depends on the window class having
        // that method and field.
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
        return ReflectionHelpers.getField(panel, "menu");
    }

    /** Picks a MainActivity menu item and starts the activity that it asks for. */
    static <T extends Activity> ActivityController<T> startFromMenu(MainActivity main, int item, Class<T> started) {
        // performIdentifierAction returns true only when the item was handled.
        assertTrue(menu(main).performIdentifierAction(item, 0));
        // Builds the started screen from the very intent the activity asked for, so it receives
        // the same extras.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(started.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(started, intent).setup();
    }

    static void idle() {
        // Runs every task already queued on the main looper, including work posted by broadcasts
        // and dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
