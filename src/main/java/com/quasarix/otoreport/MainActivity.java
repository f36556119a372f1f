/*
 * Shows who is signed in, read from the local user row, and enables the schedule button only when
 * someone is. A logout hand-off clears that row first, and the static reloadState lets other
 * screens ask for a fresh read.
 */
package com.quasarix.otoreport;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import com.otoreport.apkakasapay.R;
import com.quasarix.otoreport.library.LocalDatabase;

import java.util.HashMap;

// The launcher and home screen: the signed-in member, and the way to the schedules.
public class MainActivity extends AppCompatActivity {
    // set true by the other screens: the home screen re-reads the member when it is shown next
    public static final MutableLiveData<Boolean> reloadState = new MutableLiveData<>(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Cleared before showMember runs, so a screen opened with logout true shows the signed-out
        // text sudahkeluar instead of the old member.
        if (getIntent().getBooleanExtra("logout", false)) {
            LocalDatabase.getInstance(this).getWritableDatabase().delete("user", null, null);
        }
        findViewById(R.id.btnJadwal).setOnClickListener(view ->
                startActivity(new Intent(this, JadwalTrxActivity.class).putExtra("back", "main")));
        showMember();
        reloadState.observe(this, reload -> {
            if (reload) {
                // Reset before reloading so the same true isn't acted on again, for example by the
                // next MainActivity observing this static LiveData.
                reloadState.setValue(false);
                showMember();
            }
        });
    }

    private void showMember() {
        HashMap<String, String> user = LocalDatabase.getInstance(this).getUserDetails();
        // A row with no idmem, or no row at all (an empty map), counts as signed out.
        boolean signedIn = user.get("idmem") != null;
        int signedOut = getIntent().getBooleanExtra("logout", false) ? R.string.sudahkeluar : R.string.belummasuk;
        ((TextView) findViewById(R.id.nama)).setText(signedIn ? user.get("nama") : getString(signedOut));
        ((TextView) findViewById(R.id.saldo)).setText(signedIn ? getString(R.string.saldo, user.get("saldo")) : "");
        findViewById(R.id.btnJadwal).setEnabled(signedIn);
    }
}
