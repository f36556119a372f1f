/*
 * Gives every screen test a fresh local server from StartApp, with member M0001 signed in, plus
 * helpers that drive the Robolectric main looper, wait out loading dialogs and feed schedules to
 * the server. pushAlerts sends the app's own ".updsts" broadcast to any screen and checks the
 * dialogs it shows and the screens they open. Subclasses call schedule() and pushAlerts() only
 * inside a test, after startHost has set server.
 */
package com.quasarix.otoreport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.otoreport.apkakasapay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;
import standin.StartApp;

// Each test: the server stand-in, member M0001 signed in, apiUrl pointed at the server.
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected StandInServer server;

    @Before
    public void startHost() throws Exception {
        // Each test gets a new server, so schedules saved in one test are not seen by the next.
        server = StartApp.startHost("M0001");
    }

    @After
    public void stopHost() {
        // Tests that start their own HttpServer stop it themselves, so this only frees the shared
        // server's port.
        server.stop();
    }

    // a repeating schedule that M0001 made earlier
    protected void schedule(String product, String destination, String frequency, String time) throws Exception {
        // Fields the server decrypts are sent here in plain text, because save() takes them that
        // way. The blank fields only keep every key save() reads present.
        Map<String, String> fields = new HashMap<>();
        for (String field : new String[]{"k001", "1010", "0100", "3110", "4001", "4010", "4110"}) {
            fields.put(field, "");
        }
        // "B" is not "E", so save() stores a new schedule under the next id. "3010"="2" is not
        // "1", so the past-time check is skipped. With frequency "2" the server lists it as
        // "Setiap Rabu, " plus the time, since DAYS[3 - 1] is "Rabu". With any other frequency
        // than "1" it takes day 15 of the month.
        fields.putAll(Map.of("j101", "B", "1101", product, "0101", destination, "3010", "2", "3101", frequency,
                "3011", time, "3001", "3", "3111", "15"));
        server.save("M0001", fields);
    }

    // runs what the main looper has due within the next frames
    protected static void idle() {
        // Moves the main looper's clock forward 100 ms, which runs broadcast receivers and
        // listeners that were posted to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // waits until the loading dialog that the last action opened is gone; the dialog shown after it
    protected static AlertDialog settle() throws InterruptedException {
        // Loading dialogs are taken to be the AlertDialogs that cannot be cancelled, so the wait
        // ends once none of them is still showing.
        StartApp.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof AlertDialog && dialog.isShowing() && !shadowOf(dialog).isCancelable()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void push(Activity screen, String... extras) {
        // With the screen itself as sender, the broadcast comes from the app's own package.
        push(screen, screen, extras);
    }

    private static void push(Activity screen, Context sender, String... extras) {
        // Extras come as key, value pairs, so an odd count makes extras[i + 1] run past the array
        // and throw.
        Intent push = new Intent(screen.getPackageName() + ".updsts").putExtra("act", "alert");
        for (int i = 0; i < extras.length; i += 2) {
            push.putExtra(extras[i], extras[i + 1]);
        }
        // Sending from another package's context is how pushAlerts checks that the screen ignores
        // broadcasts that are not the app's own.
        sender.sendBroadcast(push);
        // The receiver runs on the main looper, so the dialog only exists after this idle.
        idle();
    }

    // the server's push broadcast on a screen: a plain alert, a success that offers the receipt, image alerts with a link
    protected void pushAlerts(Activity screen) throws Exception {
        // another app's broadcast is not taken
        PackageInfo other = new PackageInfo();
        other.packageName = "other.app";
        // createPackageContext throws NameNotFoundException for a package that is not installed,
        // so the fake package is registered first.
        shadowOf(screen.getPackageManager()).installPackage(other);
        int shown = ShadowDialog.getShownDialogs().size();
        push(screen, screen.createPackageContext("other.app", 0), "judul", "Info", "pesan", "Palsu");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // An idtrx alone does not bring the receipt button; the same idtrx with "Transaksi SUKSES"
        // below does.
        push(screen, "judul", "Info", "pesan", "Saldo masuk", "idtrx", "123");
        assertEquals("Saldo masuk", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        push(screen, "judul", "Transaksi", "pesan", "Transaksi SUKSES", "idtrx", "123");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The click's work is posted, so the next activity is only started after idling.
        idle();
        Intent receipt = shadowOf(screen).getNextStartedActivity();
        assertEquals(StrukTransaksi.class.getName(), receipt.getComponent().getClassName());
        assertEquals("123", receipt.getStringExtra("kodedata"));

        String link = server.url() + "promo";
        // With "trgbc" set to "1", tapping the image opens the link inside the app.
        push(screen, "judul", "Promo", "pesan", "Diskon", "gbc", link + ".png", "lbc", link, "trgbc", "1");
        ShadowDialog.getLatestDialog().findViewById(R.id.image).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link, page.getStringExtra("target"));

        // Without "trgbc", the image dialog instead gets a button labelled by "tb1" that hands the
        // link to an outside viewer.
        push(screen, "judul", "Promo", "pesan", "Diskon", "gbc", link + ".png", "lbc", link, "tb1", "Lihat");
        Dialog image = ShadowDialog.getLatestDialog();
        assertEquals("Promo", ((android.widget.TextView) image.findViewById(R.id.title)).getText().toString());
        Button open = image.findViewById(R.id.btn_link);
        assertEquals("Lihat", open.getText().toString());
        open.performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
    }
}
