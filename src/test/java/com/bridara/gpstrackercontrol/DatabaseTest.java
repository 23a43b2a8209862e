/*
 * Checks the seeded database and its upgrade path through the app's data source and open helper.
 * The first test reads a fresh install's model, command formats and reply formats, and parses a
 * position reply with them. The second rewinds the stored version and reopens the helper to see
 * which update scripts run, and what happens when one of them fails.
 */
package com.bridara.gpstrackercontrol;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bridara.gpstrackercontrol.DBClasses.MessageFormat;
import com.bridara.gpstrackercontrol.DBClasses.MessageResponseFieldPosition;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * A reply carrying coordinates; its latitude and longitude must come out as capture groups of
     * some response format.
     */
    private static final String POSITION_REPLY = "lat: 51.501364 long: -0.141890 speed: 000.0 16/12/26 10:00 bat:F signal:F";

    @Test
    public void freshInstallSeedsTheModelsCommandsAndReplies() {
        GPSTCDataSource ds = new GPSTCDataSource(AppRun.context());
        ds.open();
        assertEquals(1, ds.fetchAllModel().size());
        long model = ds.fetchAllModel().get(0).getId();
        // Each command kind must exist for the model, carry the _PASS_ placeholder that the
        // passcode replaces, and point at a message type with a description.
        for (String type : new String[] {"TRACKING_SET", "TRACKING_CANCEL", "ARM", "DISARM", "MOVEMENT_SET", "MOVEMENT_CANCEL"}) {
            MessageFormat mf = ds.getMessageFormatByType(type, model);
            assertNotNull(type, mf);
            assertTrue(type, mf.getMessageSendFormat().contains("_PASS_"));
            assertNotNull(type, ds.getMessageTypeByID(mf.getMessageTypeID()).getDescription());
        }
        assertEquals(33, ds.getMessageFormatByType("ARM", model).getMessageTypeID());
        assertEquals(35, ds.getMessageFormatByType("DISARM", model).getMessageTypeID());
        assertNull(ds.getMessageFormatByType("NO_SUCH_TYPE", model));

        // The first response format that matches the whole reply wins, as in SMSBroadcastReceiver.
        MessageFormat matched = null;
        Matcher m = null;
        for (MessageFormat mf : ds.fetchResponseMessageFormats(model)) {
            m = Pattern.compile(mf.getMessageResponseFormat()).matcher(POSITION_REPLY);
            // matches() requires the whole reply to fit, not just a part of it.
            if (m.matches()) {
                matched = mf;
                break;
            }
        }
        assertNotNull(matched);
        assertTrue(ds.getMessageTypeByID(matched.getMessageTypeID()).isLocationUpdate());
        List<MessageResponseFieldPosition> fields = ds.getMessageResponseFieldPositionByMessageFormatID(matched.getId());
        // Each field row gives the group number holding one value, here latitude first and then
        // longitude.
        assertEquals(2, fields.size());
        assertEquals("51.501364", m.group((int) fields.get(0).getPosition()));
        assertEquals("-0.141890", m.group((int) fields.get(1).getPosition()));
        ds.close();
    }

    @Test
    public void upgradeRunsOnlyTheScriptsAfterTheStoredVersion() {
        SQLiteDatabase db = new GPSTrackerControlDBHelper(AppRun.context()).getWritableDatabase();
        // Emptying these tables shows which scripts rerun, since any seed that runs refills its
        // table.
        db.delete("Model", null, null);
        db.delete("MessageResponseFieldPositions", null, null);
        // Version 3 makes the next open upgrade from 3 to the current 5.
        db.setVersion(3);
        db.close();

        SQLiteDatabase upgraded = new GPSTrackerControlDBHelper(AppRun.context()).getWritableDatabase();
        assertEquals(5, upgraded.getVersion());
        // update_v4.sql ran again; update_v2.sql, which seeds the model, did not.
        assertEquals(2, DatabaseUtils.queryNumEntries(upgraded, "MessageResponseFieldPositions"));
        assertEquals(0, DatabaseUtils.queryNumEntries(upgraded, "Model"));

        // update_v4.sql now fails on its existing rows: the version stays, so the next open retries.
        upgraded.setVersion(3);
        upgraded.close();
        try {
            new GPSTrackerControlDBHelper(AppRun.context()).getWritableDatabase();
            fail();
        } catch (SQLException expected) {
        }
        String path = AppRun.context().getDatabasePath("GPSTrackerControl.db").getPath();
        // Read through a separate read-only handle, because the helper could not open the
        // database.
        assertEquals(3, SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).getVersion());
    }
}
