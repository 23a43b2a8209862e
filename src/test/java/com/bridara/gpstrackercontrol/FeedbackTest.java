/*
 * Drives FeedbackActivity against a local feedback server, which prints each post it receives as
 * JSON into a byte buffer. Before each test the server starts and the app is pointed at it through
 * the feedback.url system property. A device is stored with one unrecognised reply (type -1) and
 * one arm reply, and the screen is opened from MainActivity's menu. Tests fill in the fields and
 * submit. They wait for the toast that ends the post, then check the buffer and the reply's type
 * in MessageLog.
 */
package com.bridara.gpstrackercontrol;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import feedback.FeedbackServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private final ByteArrayOutputStream kept = new ByteArrayOutputStream();
    private HttpServer server;
    private ActivityController<FeedbackActivity> screen;
    private FeedbackActivity feedback;

    @Before
    public void openFeedbackWithAnUnknownReply() throws Exception {
        // Port 0 is passed, and the port actually bound is read back for the URL.
        server = FeedbackServer.start(0, new PrintStream(kept, true, "UTF-8"));
        System.setProperty("feedback.url", "http://localhost:" + server.getAddress().getPort() + "/feedback.php");
        AppRun.storeDevice("+441234567890", "123456");
        AppRun.log(-1, true, 0, "alarm 42 at 10:15");
        AppRun.log(33, true, 0, "Tracker is activated!");

        screen = AppRun.startFromMenu(AppRun.launch().get(), R.id.menu_feedback, FeedbackActivity.class);
        feedback = screen.get();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cleared so later tests see no leftover server address.
        System.clearProperty("feedback.url");
    }

    private void fill(String email, String description, String comments) {
        ((EditText) feedback.findViewById(R.id.feedbackEmail)).setText(email);
        ((EditText) feedback.findViewById(R.id.trackerDesc)).setText(description);
        ((EditText) feedback.findViewById(R.id.comments)).setText(comments);
    }

    /** Clicks Submit and waits for the post, which runs off the main thread, to be answered. */
    private void submit() throws InterruptedException {
        ShadowToast.reset();
        feedback.findViewById(R.id.button_submit).performClick();
        // Polls for up to 100 × 50 ms, five seconds, idling the looper each time so that the
        // answer posted back to the main thread can show its toast.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            AppRun.idle();
        }
    }

    @Test
    public void feedbackWithTheMaskedRepliesReachesTheServer() throws Exception {
        TableLayout table = (TableLayout) feedback.findViewById(R.id.dataTable);
        // Only the unrecognised reply is listed; the arm reply has a known type.
        assertEquals(1, table.getChildCount());
        // Digits are shown masked: "alarm 42 at 10:15" becomes "alarm 11 at 11:11", and the masked
        // text is what gets posted.
        assertEquals("alarm 11 at 11:11", ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString());

        fill("owner@example.com", "TK102 clone", "Alarm replies are not recognised");
        ((CheckBox) feedback.findViewById(R.id.unknownMsgsCheck)).setChecked(true);
        submit();

        assertEquals("Your feedback has been sent.", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        JSONObject sent = new JSONObject(kept.toString("UTF-8").trim());
        assertEquals("owner@example.com", sent.getString("email"));
        assertEquals("TK102 clone", sent.getString("deviceDescription"));
        assertEquals("Alarm replies are not recognised", sent.getString("comments"));
        assertEquals("alarm 11 at 11:11", sent.getJSONArray("messages").getString(0));
        // Sending a ticked reply moves its logged type from -1 to -2.
        assertEquals(1, AppRun.number("SELECT COUNT(*) FROM MessageLog WHERE MessageTypeID=-2"));
    }

    @Test
    public void untickedRepliesAreNeitherSentNorMarked() throws Exception {
        fill("", "", "comment");
        submit();

        assertEquals("Your feedback has been sent.", ShadowToast.getTextOfLatestToast());
        // With the box unticked, the post carries an empty messages array and the reply keeps type
        // -1.
        assertEquals(0, new JSONObject(kept.toString("UTF-8").trim()).getJSONArray("messages").length());
        assertEquals(1, AppRun.number("SELECT COUNT(*) FROM MessageLog WHERE MessageTypeID=-1"));
    }

    @Test
    public void anAnswerAfterTheScreenClosedIsDropped() throws Exception {
        fill("", "", "comment");
        feedback.findViewById(R.id.button_submit).performClick();
        screen.destroy();
        // Waits until the server has printed the post, then gives the answer 300 ms to come back
        // after the activity is gone.
        for (int i = 0; i < 100 && kept.size() == 0; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        AppRun.idle();
        // After the late answer is idled through, the reply's type is still -1.
        assertEquals(1, AppRun.number("SELECT COUNT(*) FROM MessageLog WHERE MessageTypeID=-1"));
    }

    @Test
    public void emptyFieldsOrABadEmailPostNothing() throws Exception {
        // With every field empty, the form is refused with a toast before any post.
        submit();
        assertEquals("Please complete at least one field", ShadowToast.getTextOfLatestToast());

        fill("not-an-email", "", "comment");
        feedback.findViewById(R.id.button_submit).performClick();
        AppRun.idle();
        // A malformed email tints its field to rgb 255,181,181; nothing reaches the server and the
        // screen stays open.
        assertEquals(Color.rgb(255, 181, 181), ((ColorDrawable) feedback.findViewById(R.id.feedbackEmail).getBackground()).getColor());
        assertEquals(0, kept.size());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void aFailedPostKeepsTheRepliesAndSaysSo() throws Exception {
        // With the server stopped the connection fails, and the reply stays at type -1 so it can
        // be sent on a later try.
        server.stop(0);
        fill("", "", "comment");
        submit();

        assertEquals("Submission failed, please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertEquals(1, AppRun.number("SELECT COUNT(*) FROM MessageLog WHERE MessageTypeID=-1"));
    }
}
