/*
 * Launches MainActivity through AppRun and checks its starting state: a SupportMapFragment in
 * R.id.map and a six-item menu where settings, about and feedback work but the tracker commands
 * are off. It then opens the about dialog from the menu and reads it back through Robolectric's
 * shadows.
 */
package com.bridara.gpstrackercontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsMainActivityWithMapAndMenu() {
        MainActivity main = AppRun.launch().get();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        Menu menu = AppRun.menu(main);
        assertEquals(6, menu.size());
        assertTrue(menu.findItem(R.id.menu_settings).isEnabled());
        // No device is saved yet, so locate, arm and move are disabled; SettingsTest shows them
        // enabled after a save.
        assertFalse(menu.findItem(R.id.locate).isEnabled());
        assertFalse(menu.findItem(R.id.menu_arm).isEnabled());
        assertFalse(menu.findItem(R.id.menu_move).isEnabled());
        assertTrue(menu.findItem(R.id.menu_feedback).isEnabled());

        // Returns true only if the item was handled; the dialog is then taken as the latest
        // AlertDialog shown.
        assertTrue(menu.performIdentifierAction(R.id.menu_about, 0));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Legal Notices", shadowOf(about).getTitle().toString());
        assertTrue(((TextView) about.findViewById(android.R.id.message)).getText().toString().contains("stand-in"));
    }
}
