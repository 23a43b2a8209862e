/*
 * Runs SettingsActivity under Robolectric through the AppRun helpers, always opening it from
 * MainActivity's settings menu item as a user would. One test saves a valid tracker, hands the
 * result back to MainActivity, checks that the tracker commands turn on, and reopens the form to
 * see the stored values. The other submits forms that each break one field, and checks which field
 * is tinted and that the Device table still has no rows. fill and text write and read the edit
 * boxes by id.
 */
package com.bridara.gpstrackercontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A field counts as tinted only when its background is a ColorDrawable of exactly this light
     * red; any other drawable counts as untinted.
     */
    private static final int ERROR_COLOR = Color.rgb(255, 181, 181);

    /**
     * Overwrites all three fields on every call, so a case in the loop never inherits a value from
     * the case before; description and model are left as they are.
     */
    private static void fill(Activity settings, String name, String number, String passcode) {
        ((EditText) settings.findViewById(R.id.deviceNameEdit)).setText(name);
        ((EditText) settings.findViewById(R.id.numberEdit)).setText(number);
        ((EditText) settings.findViewById(R.id.passcodeEdit)).setText(passcode);
    }

    private static String text(Activity settings, int id) {
        return ((EditText) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void savedTrackerEnablesCommandsAndReopensWithItsModel() {
        // A second model, sorted before the seeded TK102, so the stored model must be found.
        AppRun.sql("INSERT INTO Model (ModelName) VALUES (?)", "A-Test");
        MainActivity main = AppRun.launch().get();

        SettingsActivity settings = AppRun.startFromMenu(main, R.id.menu_settings, SettingsActivity.class).get();
        // The passcode is left empty and the save still succeeds, while the five-digit passcode in
        // the other test is rejected.
        fill(settings, "Car", "+441234567890", "");
        ((EditText) settings.findViewById(R.id.descriptionEdit)).setText("Blue hatchback");
        Spinner models = (Spinner) settings.findViewById(R.id.modelSpinner);
        // With A-Test sorting first at index 0, index 1 is TK102, the model asserted when the form
        // reopens.
        models.setSelection(1);
        // performClick returns true only if a click listener ran; the checks after it show that
        // the click stored the device and finished the activity.
        assertTrue(settings.findViewById(R.id.settingsSaveButton).performClick());

        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        // Any positive id passes; -1 is the default returned when the extra is missing, so this
        // also fails if no id was sent back.
        assertTrue(result.getLongExtra("deviceID", -1) > 0);

        // Delivers the saved result to MainActivity by hand, with the same extras it would get
        // back from settings, so the three tracker commands can be enabled before the menu is
        // read.
        shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class), Activity.RESULT_OK, result);
        AppRun.idle();
        Menu menu = AppRun.menu(main);
        assertTrue(menu.findItem(R.id.locate).isEnabled());
        assertTrue(menu.findItem(R.id.menu_arm).isEnabled());
        assertTrue(menu.findItem(R.id.menu_move).isEnabled());

        // Reopens settings from the same MainActivity; the fields must now come from what was
        // stored, since the first form has finished.
        SettingsActivity again = AppRun.startFromMenu(main, R.id.menu_settings, SettingsActivity.class).get();
        assertEquals("Car", text(again, R.id.deviceNameEdit));
        assertEquals("Blue hatchback", text(again, R.id.descriptionEdit));
        assertEquals("+441234567890", text(again, R.id.numberEdit));
        assertEquals("TK102", ((Spinner) again.findViewById(R.id.modelSpinner)).getSelectedItem().toString());
    }

    @Test
    public void eachInvalidFieldIsTintedAndNothingIsSaved() {
        MainActivity main = AppRun.launch().get();
        SettingsActivity settings = AppRun.startFromMenu(main, R.id.menu_settings, SettingsActivity.class).get();
        // Each row breaks one field, in the order of tinted: an empty name, a number without the +
        // of the valid one, and a passcode one digit short of 123456.
        String[][] cases = {
                {"", "+441234567890", "123456"},
                {"Car", "07123456789", "123456"},
                {"Car", "+441234567890", "12345"},
        };
        int[] tinted = {R.id.deviceNameEdit, R.id.numberEdit, R.id.passcodeEdit};
        for (int i = 0; i < cases.length; i++) {
            fill(settings, cases[i][0], cases[i][1], cases[i][2]);
            settings.findViewById(R.id.settingsSaveButton).performClick();
            for (int id : tinted) {
                boolean isTinted = settings.findViewById(id).getBackground() instanceof ColorDrawable
                        && ((ColorDrawable) settings.findViewById(id).getBackground()).getColor() == ERROR_COLOR;
                // In case 1 only numberEdit may be tinted; the name, valid again, must have lost
                // its tint from case 0, so a tint that stays after a field is corrected fails
                // here.
                assertEquals("case " + i + ", field " + id, id == tinted[i], isTinted);
            }
            // After every case nothing is saved: the activity stays open and the Device table has
            // no rows.
            assertFalse(settings.isFinishing());
            assertEquals(0, AppRun.number("SELECT COUNT(*) FROM Device"));
        }
    }
}
