/*
 * Checks the home screen against the member that StartApp signs in: it shows that member's name
 * and balance from LocalDatabase, and its schedule button opens JadwalTrxActivity. Setting the
 * static MainActivity.reloadState to true makes it re-read the database and then reset the flag,
 * while a "logout" extra clears the stored member and disables the button.
 */
package com.quasarix.otoreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.otoreport.apkakasapay.R;
import com.quasarix.otoreport.library.LocalDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends ScreenTestBase {
    @Test
    public void homeShowsTheMemberOpensSchedulesAndReloadsWhenTold() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        assertEquals("Budi Santoso", ((TextView) home.findViewById(R.id.nama)).getText().toString());
        assertEquals("Saldo: 250000", ((TextView) home.findViewById(R.id.saldo)).getText().toString());

        home.findViewById(R.id.btnJadwal).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(JadwalTrxActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("back"));

        // SignIn stores the member under id 1, so this changes the balance of the row that the
        // screen reads.
        LocalDatabase.getInstance(home).updateRecord("user", "saldo='99000'", "1");
        MainActivity.reloadState.setValue(true);
        // No idle() runs here, so the screen must re-read the balance within setValue itself.
        assertEquals("Saldo: 99000", ((TextView) home.findViewById(R.id.saldo)).getText().toString());
        // The screen puts the flag back to false, so a later true is needed to trigger another
        // reload.
        assertFalse(MainActivity.reloadState.getValue());
        // reloadState is static and outlives this activity, so the screen is taken through its
        // whole lifecycle before the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void logoutSignsTheMemberOut() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("logout", true)).setup();
        MainActivity home = controller.get();
        // The extra is handled during setup(), so the user table is already empty once the screen
        // is shown.
        assertTrue(LocalDatabase.getInstance(home).getUserDetails().isEmpty());
        assertEquals(home.getString(R.string.sudahkeluar), ((TextView) home.findViewById(R.id.nama)).getText().toString());
        assertFalse(home.findViewById(R.id.btnJadwal).isEnabled());
        controller.pause().stop().destroy();
    }
}
