/*
 * Sends tracker commands through MainActivity's menu dialogs. It checks the text that the shadow
 * SmsManager last sent, what was logged, and whether each dialog closed. Each test stores one
 * device with a passcode and launches the app. It then opens a dialog by menu id, finds it through
 * its fragment tag, picks radio options and spinner positions, and clicks a button, idling the
 * looper after every step so the dialog's work has run. The positive button is expected to dismiss
 * only after a successful send.
 */
package com.bridara.gpstrackercontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

    private static final String NUMBER = "+441234567890";
    private MainActivity main;

    private void start(String passcode) {
        // SmsManager.getDefault() outlives a test: forget what an earlier one sent.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        AppRun.storeDevice(NUMBER, passcode);
        main = AppRun.launch().get();
    }

    private DialogFragment fragment(String tag) {
        // Returns null once the dialog fragment has been dismissed, which tells a closed dialog
        // from an open one.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens a command dialog from the menu and picks an option of its radio group (0 for none). */
    private AlertDialog open(int menuId, String tag, int radioGroup, int option) {
        assertTrue(AppRun.menu(main).performIdentifierAction(menuId, 0));
        AppRun.idle();
        AlertDialog dialog = (AlertDialog) fragment(tag).getDialog();
        // radioGroup is only read when an option is given, so dialogs without radios pass 0 for
        // both.
        if (option != 0) {
            ((RadioGroup) dialog.findViewById(radioGroup)).check(option);
        }
        AppRun.idle();
        return dialog;
    }

    private static void pick(AlertDialog dialog, int spinner, int position) {
        ((Spinner) dialog.findViewById(spinner)).setSelection(position);
        AppRun.idle();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppRun.idle();
    }

    private static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    private String locate(int option, int frequency, int count) {
        AlertDialog dialog = open(R.id.locate, "LOD", R.id.rgLocate, option);
        // A negative frequency leaves both spinners untouched, for options that have none.
        if (frequency >= 0) {
            pick(dialog, R.id.frequencypicker, frequency);
            pick(dialog, R.id.countpicker, count);
        }
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The missing fragment proves that the positive button dismissed the dialog after sending.
        assertNull(fragment("LOD"));
        return lastSms().getText();
    }

    @Test
    public void locateSendsAndLogsTheFilledTrackingFormat() {
        start("123456");
        // 2 Minutes for 1 Hour: 30 updates.
        assertEquals("fix120s030n123456", locate(R.id.locateperiod, 2, 5));
        assertEquals(NUMBER, lastSms().getDestinationAddress());
        // The command is logged as sent (Received=0) with message type 31 and the exact SMS text.
        assertEquals(31, AppRun.number("SELECT MessageTypeID FROM MessageLog WHERE Received=0 AND MessageText=?", "fix120s030n123456"));
    }

    @Test
    public void locateOptionsOnceUntilCancelledAndCancel() {
        start("123456");
        assertEquals("fix001s001n123456", locate(R.id.locateonce, -1, 0));
        // Frequency 0 with count 0 puts *** where the first test has 030.
        assertEquals("fix030s***n123456", locate(R.id.locateperiod, 0, 0));
        assertEquals("nofix123456", locate(R.id.cancelprevious, -1, 0));
    }

    @Test
    public void commandNumbersUseAsciiDigitsInAnyLocale() {
        Locale phone = Locale.getDefault();
        // Under an Arabic locale, default-locale number formatting can produce non-ASCII digits,
        // yet the commands must still carry 120, 030 and 0050.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            start("123456");
            assertEquals("fix120s030n123456", locate(R.id.locateperiod, 2, 5));
            AlertDialog dialog = open(R.id.menu_move, "MOD", R.id.rgMove, R.id.movementcustom);
            pick(dialog, R.id.distancepicker, 0);
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals("move123456 0050", lastSms().getText());
        } finally {
            // Restored in finally so that a failed assertion cannot leave the locale changed for
            // later tests.
            Locale.setDefault(phone);
        }
    }

    @Test
    public void sendWithNoOptionSendsNothingAndKeepsTheDialogOpen() {
        start("123456");
        AlertDialog dialog = open(R.id.menu_move, "MOD", R.id.rgMove, 0);
        // With no radio picked, the send is refused: nothing is sent, and because the builder
        // keeps the dialog open, both the dialog and its fragment remain.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertNull(lastSms());
        assertTrue(dialog.isShowing());
        assertNotNull(fragment("MOD"));
    }

    private String armDialogText() {
        AlertDialog dialog = open(R.id.menu_arm, "AOD", 0, 0);
        String text = ((TextView) dialog.findViewById(R.id.messageTextView)).getText().toString();
        // Cancelling dismisses the dialog, so the next open builds a fresh one showing the current
        // state.
        dialog.cancel();
        AppRun.idle();
        return text;
    }

    @Test
    public void armDialogShowsTheLastReceivedStateAndSendsArmOrDisarm() {
        start("123456");
        assertTrue(armDialogText().contains("UNKNOWN"));
        AppRun.log(33, true, 1000, "reply");
        assertTrue(armDialogText().contains("is ARMED"));
        AppRun.log(35, true, 2000, "reply");
        // The received disarm (35) at 2000 wins over the sent arm (33) at 3000, because only
        // received replies set the shown state, giving DISARMED.
        AppRun.log(33, false, 3000, "reply");
        assertTrue(armDialogText().contains("is DISARMED"));

        // Positive sends arm and closes the dialog; negative, on a freshly opened dialog, sends
        // disarm.
        click(open(R.id.menu_arm, "AOD", 0, 0), DialogInterface.BUTTON_POSITIVE);
        assertEquals("arm123456", lastSms().getText());
        assertNull(fragment("AOD"));
        click(open(R.id.menu_arm, "AOD", 0, 0), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("disarm123456", lastSms().getText());
    }

    @Test
    public void moveSendsTheDefaultOrPickedDistanceOrCancels() {
        start("123456");
        click(open(R.id.menu_move, "MOD", R.id.rgMove, R.id.movementdefault), DialogInterface.BUTTON_POSITIVE);
        // The default option sends a fixed 0200 distance, while spinner position 0 gives 0050.
        assertEquals("move123456 0200", lastSms().getText());
        AlertDialog dialog = open(R.id.menu_move, "MOD", R.id.rgMove, R.id.movementcustom);
        pick(dialog, R.id.distancepicker, 0);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("move123456 0050", lastSms().getText());
        click(open(R.id.menu_move, "MOD", R.id.rgMove, R.id.cancelmovement), DialogInterface.BUTTON_POSITIVE);
        assertEquals("nomove123456", lastSms().getText());
    }

    @Test
    public void withNoStoredPasscodeOnlySixDigitsSendTheCommand() {
        // An empty stored passcode makes a send ask for one in a second dialog instead of sending.
        start("");
        AlertDialog locate = open(R.id.locate, "LOD", R.id.rgLocate, R.id.locateonce);
        click(locate, DialogInterface.BUTTON_POSITIVE);
        DialogFragment prompt = fragment("");
        AlertDialog passDialog = (AlertDialog) prompt.getDialog();
        EditText pass = (EditText) passDialog.findViewById(R.id.passcodeEdit);

        pass.setText("12345");
        click(passDialog, DialogInterface.BUTTON_POSITIVE);
        // A five-digit code is refused with a toast, and both the prompt and the locate dialog
        // stay open for another try.
        assertEquals("Password must be 6 digits", ShadowToast.getTextOfLatestToast());
        assertNull(lastSms());
        assertTrue(passDialog.isShowing());
        assertTrue(locate.isShowing());

        pass.setText("654321");
        click(passDialog, DialogInterface.BUTTON_POSITIVE);
        // The typed code, not the stored one, goes into the command, and both dialogs close.
        assertEquals("fix001s001n654321", lastSms().getText());
        assertNull(fragment(""));
        assertNull(fragment("LOD"));
    }

    @Test
    public void sentResultShowsItsToast() throws Exception {
        start("123456");
        locate(R.id.cancelprevious, -1, 0);
        // Two commands are sent before any result fires, so one result must still yield exactly
        // one toast however many sends came before.
        locate(R.id.cancelprevious, -1, 0);
        // Taken from the second send; firing it with a result code delivers what the radio would
        // report for that SMS.
        PendingIntent sent = lastSms().getSentIntent();
        sent.send(Activity.RESULT_OK);
        AppRun.idle();
        assertEquals("Command sent", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // An error code gets its own message naming the failure.
        sent.send(SmsManager.RESULT_ERROR_NO_SERVICE);
        AppRun.idle();
        assertEquals("Error sending command: No service, please try again", ShadowToast.getTextOfLatestToast());
    }
}
