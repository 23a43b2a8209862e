package com.bridara.gpstrackercontrol;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;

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

    static ActivityController<MainActivity> launch() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
        return controller;
    }

    /** The options menu that the activity's window built for its action bar. */
    static Menu menu(Activity activity) {
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
        return ReflectionHelpers.getField(panel, "menu");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
