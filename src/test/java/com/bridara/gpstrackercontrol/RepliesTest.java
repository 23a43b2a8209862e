/*
 * Feeds SMS replies to the app the way the phone delivers them, as PDUs in an ordered SMS_RECEIVED
 * broadcast. It checks what the app logs, toasts, plots on the map and notifies. Each test first
 * stores the tracker's number and launches MainActivity, since replies are matched against the
 * stored device. A second receiver with priority 0 counts the broadcasts that the app lets
 * through, which tells taken messages from passed-on ones.
 */
package com.bridara.gpstrackercontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RepliesTest {

    private static final String TRACKER = "+441234567890";
    private static final String STRANGER = "+449876543210";
    private int laterReceived;

    /** A GSM SMS-DELIVER PDU (UCS2 text) from an international number, as a phone's radio hands it on. */
    private static byte[] pdu(String from, String body, int minute) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The + sign is not encoded as a digit; the international type byte carries it.
        String digits = from.substring(1);
        out.write(0x00); // no service centre address
        out.write(0x04); // SMS-DELIVER, no more messages
        out.write(digits.length());
        out.write(0x91); // international number
        // Digits are packed two per byte with the second digit in the high nibble, and an odd
        // count pads the last high nibble with F; for 441234567890 the first byte is 0x44 and the
        // second 0x21.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write((high << 4) | (digits.charAt(i) - '0'));
        }
        out.write(0x00); // protocol identifier
        out.write(0x08); // UCS2
        // 16/12/26 10:<minute>:00, GMT, in swapped semi-octets
        int[] time = {0x62, 0x21, 0x61, 0x01, ((minute % 10) << 4) | (minute / 10), 0x00, 0x00};
        for (int b : time) {
            out.write(b);
        }
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The length byte counts UCS2 octets, two per character for these bodies, so a body must
        // stay within 127 characters.
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    /** Delivers an SMS as Android does: an ordered SMS_RECEIVED broadcast, here also heard by a lower-priority receiver. */
    private void receive(String from, String body, int minute) {
        deliver(pdu(from, body, minute));
    }

    private void deliver(Object... pdus) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // Each argument becomes one PDU in the array, so several arguments make one multi-part
        // delivery.
        sms.putExtra("pdus", pdus);
        AppRun.context().sendOrderedBroadcast(sms, null);
        AppRun.idle();
    }

    private void listenAfterTheApp() {
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(0);
        AppRun.context().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                laterReceived++;
            }
        }, filter);
    }

    @Test
    public void positionRepliesAreLoggedAndPlottedNewestFirst() {
        AppRun.storeDevice(TRACKER, "123456");
        MainActivity main = AppRun.launch().get();

        receive(TRACKER, "lat: 51.501364 long: -0.141890 speed: 000.0 bat:F", 1);
        receive(TRACKER, "lat: 51.511364 long: -0.131890 speed: 012.5 bat:F", 2);

        assertEquals("Location update, map Updated", ShadowToast.getTextOfLatestToast());
        // Two replies with a latitude and a longitude each give four field rows.
        assertEquals(4, AppRun.number("SELECT COUNT(*) FROM MessageLogFields"));
        GoogleMap map = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(2, map.markers.size());
        MarkerOptions newest = map.markers.get(0);
        assertEquals(51.511364, newest.getPosition().latitude, 1e-4);
        assertEquals(-0.131890, newest.getPosition().longitude, 1e-4);
        assertEquals(120f, newest.getIcon().hue, 0f);
        assertEquals(110f, map.markers.get(1).getIcon().hue, 0f);
        // The camera centres between the two positions: (51.501364 + 51.511364) / 2 = 51.506364.
        assertEquals(51.506364, map.getCameraPosition().target.latitude, 1e-4);
    }

    @Test
    public void otherRepliesAreToastedAndOnlyTheTrackersAreTaken() {
        AppRun.storeDevice(TRACKER, "123456");
        MainActivity main = AppRun.launch().get();
        listenAfterTheApp();

        receive(TRACKER, "Tracker is activated!", 1);
        assertEquals("Tracker armed", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.menu(main).performIdentifierAction(R.id.menu_arm, 0));
        AppRun.idle();
        TextView state = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.messageTextView);
        // The received arm reply is what the arm dialog now reports.
        assertTrue(state.getText().toString().contains("is ARMED"));

        receive(TRACKER, "sensor alarm 42", 2);
        assertEquals("Unknown message: sensor alarm 42", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, AppRun.number("SELECT MessageTypeID FROM MessageLog WHERE MessageText=?", "sensor alarm 42"));
        // A count of 0 shows the app took the tracker's message and ended the broadcast there.
        assertEquals(0, laterReceived);

        // Compares the number of open database handles before and after the stranger's message, to
        // show that handling it leaves none open.
        int open = ReflectionHelpers.<List<?>>callStaticMethod(SQLiteDatabase.class, "getActiveDatabases").size();
        receive(STRANGER, "sensor alarm 42", 3);
        assertEquals(open, ReflectionHelpers.<List<?>>callStaticMethod(SQLiteDatabase.class, "getActiveDatabases").size());
        // The stranger's message is not logged, so the two rows are the tracker's two replies, and
        // it is passed on to the later receiver.
        assertEquals(2, AppRun.number("SELECT COUNT(*) FROM MessageLog"));
        assertEquals(1, laterReceived);
    }

    @Test
    public void withTheAppPausedAReplyPostsANotificationThatOpensIt() {
        AppRun.storeDevice(TRACKER, "123456");
        ActivityController<MainActivity> app = AppRun.launch();
        // With the activity paused, replies are expected to raise a notification.
        app.pause();

        receive(TRACKER, "Tracker is activated!", 1);
        receive(TRACKER, "Tracker is deactivated!", 2);

        NotificationManager nm = (NotificationManager) AppRun.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both replies use notification id 1, so the later one replaces the first and its disarm
        // title is what remains.
        Notification notification = shadowOf(nm).getNotification(1);
        assertEquals("Tracker disarmed", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // The notification opens MainActivity at the newest log row through the LogID extra.
        assertEquals(AppRun.number("SELECT MAX(_id) FROM MessageLog"), opens.getLongExtra("LogID", -1));
    }

    @Test
    public void eachPartOfAnSmsIsMatchedOnItsOwn() {
        AppRun.storeDevice(TRACKER, "123456");
        AppRun.launch();

        // Two PDUs from one sender: each part is matched alone, so the second part is logged as
        // unknown instead of being joined to the position.
        deliver(pdu(TRACKER, "lat: 51.501364 long: -0.141890 speed: 000.0 bat:F", 1), pdu(TRACKER, "sensor alarm 42", 1));

        assertEquals("Unknown message: sensor alarm 42", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, AppRun.number("SELECT MessageTypeID FROM MessageLog WHERE MessageText=?", "sensor alarm 42"));
    }
}
