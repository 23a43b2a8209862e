/*
 * Builds and migrates the app's SQLite database from SQL scripts stored in the assets folder.
 * SQLiteOpenHelper calls onCreate on a fresh install, which runs create.sql and then every update
 * script from update_v2.sql up to the current version. onUpgrade on its own runs only the scripts
 * above the installed version. Both paths go through executeSQLScript, which reads the asset
 * whole, splits it into statements and runs them in order.
 */
package com.bridara.gpstrackercontrol;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPSTrackerControlDBHelper extends SQLiteOpenHelper {

    // ---------- STATIC VARIABLES ---------- //
    private static final String DATABASE_NAME = "GPSTrackerControl.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which then needs an asset named
     * update_vN.sql for each new N; for example, moving to 6 needs update_v6.sql.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String TAG = "GPSTC.GPSTrackerControlDBHelper";

    // ---------- PRIVATE VARIABLES ---------- //
    private Context context;

    // ---------- CONSTRUCTOR ---------- //
    public GPSTrackerControlDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.i(TAG, "Post super");
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "Creating Database from create.sql");
        executeSQLScript(db, "create.sql");
        // Starting from 1 runs update_v2.sql through update_v5.sql, so a new install ends with the
        // same schema as an upgraded one, and create.sql must hold the version-1 schema.
        onUpgrade(db, 1, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Going from version 3 to 5 runs update_v4.sql and then update_v5.sql; when oldVersion
        // equals newVersion the loop runs nothing.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            Log.i(TAG, "Updating to version " + version);
            executeSQLScript(db, "update_v" + version + ".sql");
        }
    }

    // Load and execute a SQL script from a file in the assets folder
    private void executeSQLScript(SQLiteDatabase database, String file) {
        // The whole asset is buffered in 1024-byte chunks before any SQL runs, so a read failure
        // executes nothing from this file.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(file);
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
            // Every ';' splits, so a script may use it only between statements, not inside a
            // literal or a trigger body; toString decodes with the platform default charset.
            String[] createScript = outputStream.toString().split(";");
            for (int i = 0; i < createScript.length; i++) {
                String sqlStatement = createScript[i].trim();
                // Skips empty pieces, such as the text after the final ';' or between doubled
                // semicolons.
                if (sqlStatement.length() > 0) {
                    Log.i(TAG, "Executing SQL: " + sqlStatement);
                    database.execSQL(sqlStatement + ";");
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Error reading " + file);
            Log.e(TAG, e.getMessage());
            // Wrapped as unchecked because onCreate and onUpgrade cannot declare IOException.
            throw new RuntimeException(e);
        } catch (SQLException e) {
            Log.e(TAG, "Error running " + file);
            Log.e(TAG, e.getMessage());
            throw e;
        }
    }

}
