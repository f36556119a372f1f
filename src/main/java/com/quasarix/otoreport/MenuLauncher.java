/*
 * Chains three steps. open sends the list request through AsyncRunner, showProducts gets the reply
 * back on the UI thread, and askDestination collects the number before starting JadwalTrxActivity.
 * The only state kept between the steps is the activity and the member map.
 */
package com.quasarix.otoreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.otoreport.apkakasapay.R;
import com.quasarix.otoreport.library.AsyncRunner;
import com.quasarix.otoreport.library.CryptoHelper;
import com.quasarix.otoreport.library.RequestBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

// Opens a product menu: the server's products of that menu, one picked, the destination typed,
// then the schedule screen with the new-schedule dialog (mode "1", the only mode of this project).
public class MenuLauncher {
    private final Activity activity;
    private final HashMap userMap;

    public MenuLauncher(Activity activity, HashMap userMap, String mode) {
        this.activity = activity;
        this.userMap = userMap;
    }

    public void open(String menuId) {
        String nomor = (String) userMap.get("idmem");
        String regId = PreferenceManager.getDefaultSharedPreferences(activity).getString("regID", null);
        // Page "0", with empty search and cell fields; the callback arrives on AsyncRunner's
        // thread, so the dialogs are built inside runOnUiThread.
        new AsyncRunner().executeAsync(() -> new RequestBuilder().requestList(nomor, regId, menuId, "0", "", "", "", "", "", "", ""),
                reply -> activity.runOnUiThread(() -> showProducts(reply)));
    }

    private void showProducts(JSONObject reply) {
        // Success needs both "0001" equal to "00" and "0101" holding an array; a null reply from
        // an unreachable server fails here too.
        JSONArray products = reply == null ? null : reply.optJSONArray("0101");
        if (products == null || !reply.optString("0001").equals("00")) {
            String message = activity.getString(R.string.nointernet);
            // On failure "0101" may hold the server's message sealed with the app key; if reply is
            // null, the field is missing or it doesn't decrypt, the nointernet text stays.
            try {
                message = new String(new CryptoHelper().decrypt(reply.getString("0101"), ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            return;
        }
        String[] names = new String[products.length()];
        for (int index = 0; index < names.length; index++) {
            JSONObject product = products.optJSONObject(index);
            // The label is bnama, " - ", nama, for example "PLN - Token 20.000"; a missing field
            // shows as empty text.
            names[index] = product.optString("bnama") + " - " + product.optString("nama");
        }
        new AlertDialog.Builder(activity).setTitle(R.string.pilihproduk)
                .setItems(names, (dialog, which) -> askDestination(reply, products.optJSONObject(which).optString("kode")))
                .show();
    }

    private void askDestination(JSONObject reply, String productCode) {
        EditText number = new EditText(activity);
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(activity).setTitle(R.string.nomortujuan).setView(number)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Trimmed, so spaces alone count as empty; the dialog still closes after the
                    // toast, so the member has to pick the product again.
                    String destination = number.getText().toString().trim();
                    if (destination.equals("")) {
                        Toast.makeText(activity, R.string.nomorkosong, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // output carries the whole product reply as JSON text for the next screen.
                    activity.startActivity(new Intent(activity, JadwalTrxActivity.class)
                            .putExtra("id", productCode).putExtra("tujuan", destination).putExtra("output", reply.toString()));
                })
                .setNegativeButton(R.string.batal, null)
                .show();
    }
}
