/*
 * Android screen that lists the member's scheduled transactions from the server and lets the user
 * add, edit, activate, deactivate or delete one. Every server call follows one path: a request
 * method shows a non-cancelable loading dialog, runs a Callable task through AsyncRunner, and a
 * handler reads the returned JSONObject, refreshes the local user row and posts a dialog with
 * runOnUiThread. The editor dialog writes its choices into activity fields (scheduleType,
 * repeatType, dateText, timeText, dayOfWeek, dayOfMonth, selectedId, actionMode), and
 * SubmitScheduleTask reads those fields when it runs, so they must be set before requestSchedule
 * is called. Listing responses reach onSearchResult through resultListener, which rebuilds or
 * extends the list that backs the ListView. A broadcast receiver, registered in onResume and
 * removed in onPause or onStop, shows alert messages while the screen is in front.
 */
package com.quasarix.otoreport;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasarix.otoreport.library.GlobalVariables;
import com.quasarix.otoreport.library.CryptoHelper;
import com.quasarix.otoreport.library.MenuItemInfo;
import com.quasarix.otoreport.library.AsyncRunner;
import com.quasarix.otoreport.library.RequestBuilder;
import com.quasarix.otoreport.library.ApiClient;
import com.quasarix.otoreport.library.LocalDatabase;
import com.quasarix.otoreport.library.setting;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.otoreport.apkakasapay.R;

import org.apache.commons.lang3.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own SearchResultListener, because onCreate points resultListener at this instance.
 * It is also the item-selected listener for both spinners in the editor dialog, and onItemSelected
 * tells them apart by view id.
 */
public class JadwalTrxActivity extends AppCompatActivity implements SearchResultListener, AdapterView.OnItemSelectedListener  {
    /**
     * Built anew in each onResume. It is set back to null after it is unregistered, or when
     * registration throws, so the null checks in onPause and onStop stop a second unregister call.
     */
    private BroadcastReceiver statusReceiver;
    /**
     * Horizontal repeat chooser. It is rebuilt each time the editor dialog opens, and its selected
     * position maps to repeatType in onRepeatSelected.
     */
    private RepeatOptionAdapter repeatAdapter;
    /**
     * Static, so every instance of this activity shares it. StatusUpdateTask and
     * SubmitScheduleTask write it on their worker thread with the response they return.
     */
    static JSONObject lastResponse;
    /**
     * Parsed from the "output" intent extra in onCreate. Its "0101" array is searched for the
     * entry whose "kode" matches productCode.
     */
    private JSONObject outputJson = null;
    /**
     * All three formats are built in onCreate with Locale.US, so month names and digits do not
     * follow the device language. dateFormat uses "d MMM yyyy", timeFormat uses "HH:mm" and
     * dateTimeFormat parses the server's "yyyy-MM-dd HH:mm:ss" text.
     */
    SimpleDateFormat dateFormat;
    SimpleDateFormat timeFormat;
    SimpleDateFormat dateTimeFormat;
    /**
     * dayAdapter feeds the weekday spinner and dateAdapter feeds the day-of-month spinner. Both
     * are built once in onCreate and reused by every editor dialog.
     */
    ArrayAdapter<String> dayAdapter;
    ArrayAdapter<String> dateAdapter;
    /**
     * ListScheduleTask writes these on its worker thread from the request parameters.
     * notifyResultListener then passes them to onSearchResult, and onSearchResult binds them into
     * the item click handler for later "show more" requests.
     */
    String routeTarget,routeQuery,routeSource;
    LocalDatabase database;
    /**
     * Holds the "0110" count from the last listing response. onResultItemClick sends it as the
     * page offset of the next "show more" request, and onSearchResult uses it to choose between
     * starting a fresh list and appending.
     */
    int totalRows = 0;
    /**
     * Offset of the last "show more" request. onResultItemClick compares it with totalRows so that
     * the placeholder row is removed only when the offset has moved on.
     */
    int lastPage = 0;
    String searchText = "";
    /**
     * Replaced each time showScheduleEditDialog runs, so the picker writes into that dialog's date
     * field. showDatePicker depends on it, so it is only meaningful once an editor dialog has been
     * built.
     */
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Set to "main" when the launching intent carries back=main. onBackPressed then returns to
     * MainActivity instead of finishing normally.
     */
    String backTarget = "";
    HashMap<String, String> userMap = new HashMap<>();
    /**
     * Receives the listing result in notifyResultListener. onCreate assigns it, after the first
     * listing request has already been started.
     */
    public SearchResultListener resultListener = null;
    /**
     * Both are read from the local user row in onCreate. The tasks pass secretKey as the key
     * argument when encrypting member-specific fields.
     */
    String memberId,secretKey;
    GlobalVariables globalVariables;
    private BottomSheetBehavior bottomSheet;
    ArrayList<HashMap<String, String>> items;
    ListView listView;
    /**
     * Opens the bottom-sheet shortcuts by menu id. It is built with the user map and the argument
     * "1".
     */
    MenuLauncher launcher;
    setting settings;
    /**
     * Adapter over items. onSearchResult may replace both the list and the adapter, so code that
     * holds an old reference can point at a list that is no longer shown.
     */
    ScheduleListAdapter listAdapter;
    private String level;
    private JSONArray outputArray;
    /**
     * Each bottom-sheet shortcut with its layout. onCreate walks this list once to hide the
     * entries that RequestBuilder.isMenuHidden reports for the user's level.
     */
    private ArrayList<MenuItemInfo> menuItems;
    /**
     * Read once in onCreate from the preference "pesanalertaktif", which defaults to true. When it
     * is false, the broadcast receiver ignores alerts.
     */
    boolean alertEnabled;
    /**
     * Filled in onCreate in a fixed order: daily, weekly, monthly. onRepeatSelected relies on that
     * order, mapping positions 0, 1 and 2 to repeatType "1", "2" and "3".
     */
    private ArrayList<String> repeatLabels = new ArrayList<>();
    /**
     * "1" selects the radio_sekali form (onceForm) and "2" selects the repeat form.
     * validateAndSubmit accepts only these two values.
     */
    private String scheduleType = "1";
    private String dateText = "";
    /**
     * "1", "2" or "3", matching the daily, weekly and monthly forms. The editor starts it at "2"
     * when switching to the repeat form or when the row has no frekuensi.
     */
    private String repeatType = "2";
    private String timeText = "";
    private String dayOfWeek = "";
    private String dayOfMonth = "";
    /**
     * "B" for a new schedule and "E" for an edit. It is chosen in showScheduleEditDialog and sent
     * unencrypted under "j101".
     */
    private String actionMode = "";
    /**
     * Id of the schedule being edited or changed. It is cleared for a new schedule, so
     * SubmitScheduleTask then sends an empty "k001".
     */
    private String selectedId = "";
    private String productName = "";
    private String providerName = "";
    Calendar calendar = Calendar.getInstance();
    /**
     * Kept in step with the bottom sheet by its callback in onCreate. onBackPressed and
     * onLayoutTouch read it to collapse the sheet first.
     */
    boolean sheetExpanded = false;
    private String productCode = "";
    private String destination = "";
    private String endUser = "";
    private String qty = "";
    private String destNote = "";
    private String endUserTitle = "";
    private String qtyTitle = "";
    /**
     * The editor dialog currently built. onCancelClick and onAlertOkReload dismiss it, and
     * onResultConfirmed also dismisses it after a delete.
     */
    private AlertDialog dialog;


    /**
     * Shown when a submit response has "0001" equal to "00". Its OK button goes to
     * onAlertOkReload, which closes the editor and reloads the first page.
     */
    private void showInfoAlert(AlertDialog alertDialog, String title, String message) {
        alertDialog.dismiss();
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("OK", (dialogInterface, which) -> onAlertOkReload(dialogInterface, which)).show();
    }

    /**
     * Each onMenuNNNClick handler passes its own id to MenuLauncher.open. These ids are the same
     * ones registered in menuItems in onCreate.
     */
    private void onMenu360924Click(View view) {
        this.launcher.open("360924");
    }

    /**
     * Maps a tap in the repeat chooser to repeatType and to which sub-form is visible. Position 0
     * gives "1" (daily form), 1 gives "2" (weekly form) and 2 gives "3" (monthly form). Any other
     * position only updates the adapter's highlight and leaves repeatType unchanged.
     */
    private void onRepeatSelected(LinearLayout dailyForm, LinearLayout weeklyForm, LinearLayout monthlyForm, int position, String label, View view) {
        this.repeatAdapter.setSelectedPosition(position);
        this.repeatAdapter.notifyDataSetChanged();
        if (position == 0) {
            this.repeatType = "1";
            dailyForm.setVisibility(View.VISIBLE);
            weeklyForm.setVisibility(View.GONE);
        } else if (position != 1) {
            // Position 2 already hides the other two forms, so it returns before the shared line
            // that hides the monthly form.
            if (position == 2) {
                this.repeatType = "3";
                dailyForm.setVisibility(View.GONE);
                weeklyForm.setVisibility(View.GONE);
                monthlyForm.setVisibility(View.VISIBLE);
                return;
            }
            return;
        } else {
            this.repeatType = "2";
            dailyForm.setVisibility(View.GONE);
            weeklyForm.setVisibility(View.VISIBLE);
        }
        // Reached only from positions 0 and 1. It hides the monthly form that an earlier choice of
        // position 2 may have shown.
        monthlyForm.setVisibility(View.GONE);
    }

    /**
     * Loading dialog is dismissed first, so the failure dialog replaces it. The OK button only
     * closes this alert and leaves the editor open for another try.
     */
    private void showFailureDialog(AlertDialog alertDialog, String message) {
        alertDialog.dismiss();
        new AlertDialog.Builder(this).setTitle(R.string.gagal).setMessage(message).setPositiveButton("OK", (dialogInterface, which) -> dialogInterface.cancel()).show();
    }

    /**
     * Wired to bt_expand in onCreate. Despite that id, it always collapses the sheet.
     */
    private void onCollapseClick(View view) {
        this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Writes the picked date into the shared calendar, so the next showDatePicker opens on it. The
     * date is also stored as dateText in the same "d MMM yyyy" US pattern as dateFormat, so the
     * submitted text has one shape whether it was picked or preloaded.
     */
    private void onDateSet(EditText editText, DatePicker datePicker, int year, int month, int day) {
        this.calendar.set(Calendar.YEAR, year);
        this.calendar.set(Calendar.MONTH, month);
        this.calendar.set(Calendar.DAY_OF_MONTH, day);
        this.dateText = new SimpleDateFormat("d MMM yyyy", Locale.US).format(this.calendar.getTimeInMillis());
        editText.setText(this.dateText);
    }

    /**
     * Tries the market: scheme first. If no installed app handles it, ActivityNotFoundException
     * falls back to the https store page for this package.
     */
    private void openPlayStore(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException unused) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void onMenu361284Click(View view) {
        this.launcher.open("361284");
    }

    /**
     * Opens on the calendar's current fields, which hold either the last picked date or the time
     * the activity was created. The minimum is now minus one second, so today stays selectable
     * while earlier days are blocked. The keyboard is hidden because tapping the EditText may have
     * raised it.
     */
    private void showDatePicker(View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, this.dateSetListener, this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Button text comes from the server response, and pressing it opens this app's store listing
     * through openPlayStore.
     */
    private void showAlertWithButton(AlertDialog alertDialog, String title, String message, String button) {
        alertDialog.dismiss();
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(button, (dialogInterface, which) -> openPlayStore(dialogInterface, which)).show();
    }

    private void onMenu360913Click(View view) {
        this.launcher.open("360913");
    }

    /**
     * Pads both parts to two digits, so hour 9 and minute 5 become "09:05". That keeps the field
     * parseable by the split in showTimePickerSekali.
     */
    private void onTimeSetSekali(EditText editText, TimePicker timePicker, int hour, int minute) {
        this.timeText = String.format(Locale.US, "%02d:%02d", hour, minute);
        editText.setText(this.timeText);
    }

    /**
     * Starts MainActivity with the "logout" extra set to true. It is used when a submit response
     * carries "0001" equal to "04".
     */
    private void logoutToMain(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("logout", true);
        startActivity(intent);
    }

    private void onMenu360912Click(View view) {
        this.launcher.open("360912");
    }

    /**
     * Reads the hour and minute back from the field's "HH:mm" text, as written by
     * showScheduleEditDialog or the time listeners. For example, "14:30" opens the picker at 14
     * and 30. The last argument false shows a 12-hour clock, while the stored text stays in
     * 24-hour form.
     */
    private void showTimePickerSekali(EditText editText, View view) {
        String[] split = editText.getText().toString().split(":");
        int parseInt = Integer.parseInt(split[0]);
        int parseInt2 = Integer.parseInt(split[1]);
        new TimePickerDialog(this, (timePicker, hour, minute) -> onTimeSetSekali(editText, timePicker, hour, minute), parseInt, parseInt2, false).show();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Only button is OK, and it goes through logoutToMain, so the user cannot stay on this screen
     * from this alert.
     */
    private void showLogoutAlert(AlertDialog alertDialog, String title, String message) {
        alertDialog.dismiss();
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, (dialogInterface, which) -> logoutToMain(dialogInterface, which)).show();
    }

    private void onMenu360911Click(View view) {
        this.launcher.open("360911");
    }

    /**
     * Daily form's twin of onTimeSetSekali. All four time fields write the same timeText field, so
     * whichever form was set last decides the time that is sent.
     */
    private void onTimeSetHarian(EditText editText, TimePicker timePicker, int hour, int minute) {
        this.timeText = String.format(Locale.US, "%02d:%02d", hour, minute);
        editText.setText(this.timeText);
    }

    private void onMenu360910Click(View view) {
        this.launcher.open("360910");
    }

    /**
     * Same dialog as showFailureDialog. handleTransactionResponse uses it for the catch paths and
     * for responses with no usable status.
     */
    private void showFailureMessage(AlertDialog alertDialog, String message) {
        alertDialog.dismiss();
        new AlertDialog.Builder(this).setTitle(R.string.gagal).setMessage(message).setPositiveButton("OK", (dialogInterface, which) -> dialogInterface.cancel()).show();
    }

    /**
     * Same parsing as showTimePickerSekali, applied to the daily time field.
     */
    private void showTimePickerHarian(EditText editText, View view) {
        String[] split = editText.getText().toString().split(":");
        int parseInt = Integer.parseInt(split[0]);
        int parseInt2 = Integer.parseInt(split[1]);
        new TimePickerDialog(this, (timePicker, hour, minute) -> onTimeSetHarian(editText, timePicker, hour, minute), parseInt, parseInt2, false).show();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    private void onMenu360920Click(View view) {
        this.launcher.open("360920");
    }

    /**
     * Dispatches the submit response. Its UI work is posted with runOnUiThread, so it may be
     * called off the main thread. The branches are tested in order: a response with "saldo"; one
     * with "0101", "0102" and "0103"; one with "0001", "0101" and "0102"; and anything else, which
     * includes null. Any exception thrown along the way ends in the generic failure dialog.
     */
    private void handleTransactionResponse(AlertDialog alertDialog, JSONObject jSONObject) {
        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            // getString throws JSONException when "0001" is absent, and the outer catch turns that
            // into the failure dialog. A non-null "saldo" is what selects this branch.
            if (jSONObject != null && jSONObject.getString("0001") != null && !jSONObject.isNull("saldo")) {
                String code = jSONObject.getString("0001");
                this.database = LocalDatabase.getInstance(getApplicationContext());
                // Refreshes the cached user row from the response before any dialog appears,
                // whatever the status code.
                this.database.updateRecord("user", userUpdateClause(jSONObject), "1");
                // With "00", the decrypted "0101" becomes the message and "1001" the title. A
                // decrypt failure falls to the inner catch.
                if (code.equals("00")) {
                    try {
                        String message = new String(cryptoHelper.decrypt(jSONObject.getString("0101"), ""));
                        String title = new String(cryptoHelper.decrypt(jSONObject.getString("1001"), ""));
                        runOnUiThread(() -> showInfoAlert(alertDialog, title, message));
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> showFailureMessage(alertDialog, getString(R.string.nointernet)));
                    }
                } else {
                    try {
                        String message;
                        // Other codes show the decrypted "0101" when present, and the nointernet
                        // text when it is absent.
                        if (!jSONObject.isNull("0101")) {
                            message = new String(cryptoHelper.decrypt(jSONObject.getString("0101"), ""));
                        } else {
                            message = getApplicationContext().getResources().getString(R.string.nointernet);
                        }
                        runOnUiThread(() -> showFailureDialog(alertDialog, message));
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> showFailureMessage(alertDialog, getString(R.string.nointernet)));
                    }
                }
            } else if (jSONObject != null && !jSONObject.isNull("0101") && !jSONObject.isNull("0102") && !jSONObject.isNull("0103")) {
                String title = new String(cryptoHelper.decrypt(jSONObject.getString("0101"), ""));
                String message = new String(cryptoHelper.decrypt(jSONObject.getString("0102"), ""));
                String button = new String(cryptoHelper.decrypt(jSONObject.getString("0103"), ""));
                runOnUiThread(() -> showAlertWithButton(alertDialog, title, message, button));
            } else if (jSONObject != null && !jSONObject.isNull("0001") && !jSONObject.isNull("0101") && !jSONObject.isNull("0102")) {
                String code = jSONObject.getString("0001");
                if (code.equals("04")) {
                    String title = new String(cryptoHelper.decrypt(jSONObject.getString("0101"), ""));
                    String message = new String(cryptoHelper.decrypt(jSONObject.getString("0102"), ""));
                    runOnUiThread(() -> showLogoutAlert(alertDialog, title, message));
                } else {
                    runOnUiThread(() -> showFailureMessage(alertDialog, getString(R.string.nointernet)));
                }
            } else {
                String message;
                // Fallback for null or unrecognised responses. It shows the decrypted "0101" if
                // present, otherwise the nointernet string.
                if (jSONObject == null || jSONObject.isNull("0101")) {
                    message = getApplicationContext().getResources().getString(R.string.nointernet);
                } else {
                    message = new String(cryptoHelper.decrypt(jSONObject.getString("0101"), ""));
                }
                runOnUiThread(() -> showFailureMessage(alertDialog, message));
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> showFailureMessage(alertDialog, getString(R.string.nointernet)));
        }
    }

    /**
     * Weekly form's time listener. It formats and stores the time exactly as onTimeSetSekali does.
     */
    private void onTimeSetMingguan(EditText editText, TimePicker timePicker, int hour, int minute) {
        this.timeText = String.format(Locale.US, "%02d:%02d", hour, minute);
        editText.setText(this.timeText);
    }

    private void onMenu360914Click(View view) {
        this.launcher.open("360914");
    }

    /**
     * Same parsing as showTimePickerSekali, applied to the weekly time field.
     */
    private void showTimePickerMingguan(EditText editText, View view) {
        String[] split = editText.getText().toString().split(":");
        int parseInt = Integer.parseInt(split[0]);
        int parseInt2 = Integer.parseInt(split[1]);
        new TimePickerDialog(this, (timePicker, hour, minute) -> onTimeSetMingguan(editText, timePicker, hour, minute), parseInt, parseInt2, false).show();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Runs when OK is pressed after a status change has succeeded. A delete ("D") also closes the
     * editor dialog if one was ever built. Every action then reloads from offset "0" with no
     * filter, discarding any "show more" pages.
     */
    private void onResultConfirmed(String action, DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        if (action.equals("D")) {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        }
        requestSchedules("0", "", "", "");
    }

    /**
     * Copies the row's pesancp text to the clipboard and confirms with a toast. Returning true
     * consumes the long press, so the item click popup does not also open.
     */
    private boolean onListItemLongClick(AdapterView adapterView, View widget, int position, long rowId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            String pesan = ((TextView) widget.findViewById(R.id.pesancp)).getText().toString();
            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("dikopi", pesan));
            Toast.makeText(getApplicationContext(),(pesan+" "+getApplicationContext().getResources().getString(R.string.dikopi)),Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Monthly form's time listener. It formats and stores the time exactly as onTimeSetSekali
     * does.
     */
    private void onTimeSetBulanan(EditText editText, TimePicker timePicker, int hour, int minute) {
        this.timeText = String.format(Locale.US, "%02d:%02d", hour, minute);
        editText.setText(this.timeText);
    }

    /**
     * action is carried through from requestStatusChange so that onResultConfirmed knows whether
     * to close the editor.
     */
    private void showAlertWithAction(AlertDialog alertDialog, String title, String message, String action) {
        alertDialog.dismiss();
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("OK", (dialogInterface, which) -> onResultConfirmed(action, dialogInterface, which)).show();
    }

    /**
     * Stores the row id in selectedId before sending "D". The field is shared with the editor, so
     * a later submit reads whatever id was set last.
     */
    private void onDeleteScheduleConfirmed(HashMap hashMap, DialogInterface dialogInterface, int which) {
        this.selectedId = (String) hashMap.get("iddata");
        requestStatusChange("D",selectedId);
    }

    /**
     * Same parsing as showTimePickerSekali, applied to the monthly time field.
     */
    private void showTimePickerBulanan(EditText editText, View view) {
        String[] split = editText.getText().toString().split(":");
        int parseInt = Integer.parseInt(split[0]);
        int parseInt2 = Integer.parseInt(split[1]);
        new TimePickerDialog(this, (timePicker, hour, minute) -> onTimeSetBulanan(editText, timePicker, hour, minute), parseInt, parseInt2, false).show();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Failure dialog used by handleStatusChangeResponse when the status code is not "00".
     */
    private void showFailureNotice(AlertDialog alertDialog, String message) {
        alertDialog.dismiss();
        new AlertDialog.Builder(this).setTitle(R.string.gagal).setMessage(message).setPositiveButton("OK", (dialogInterface, which) -> dialogInterface.cancel()).show();
    }

    /**
     * position indexes the list captured when the popup was built. Activate ("A") and deactivate
     * ("N") are sent at once, delete ("D") asks for confirmation first, and edit opens the editor
     * filled from the row. Unknown ids still return true, so the click counts as handled.
     */
    private boolean onPopupMenuItemClick(ArrayList arrayList, int position, MenuItem menuItem) {
        HashMap hashMap = (HashMap) arrayList.get(position);
        switch (menuItem.getItemId()) {
            case R.id.aktifkanjadwal:
                this.selectedId = (String) hashMap.get("iddata");
                requestStatusChange("A",selectedId);
                return true;
            case R.id.copypesan:
                String pesan = (String) hashMap.get("pesancp");
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("dikopi", pesan));
                Toast.makeText(getApplicationContext(),(pesan+" "+getApplicationContext().getResources().getString(R.string.dikopi2)),Toast.LENGTH_SHORT).show();
                return true;
            case R.id.editjadwal:
                // Passes the row's stored strings in the order showScheduleEditDialog declares
                // them. A non-empty "jenis" puts the editor into edit mode with this row's id.
                showScheduleEditDialog((String) hashMap.get("iddata"),(String) hashMap.get("kodeproduk"),(String) hashMap.get("namaprovider"),(String) hashMap.get("namaproduk"),(String) hashMap.get("tujuan"),(String) hashMap.get("qty"),(String) hashMap.get("enduser"),(String) hashMap.get("descnotujuan"),(String) hashMap.get("textqty"),(String) hashMap.get("textnoenduser"),(String) hashMap.get("jenis"),(String) hashMap.get("frekuensi"),(String) hashMap.get("tanggal"),(String) hashMap.get("tgl"),(String) hashMap.get("hari"));
                return true;
            case R.id.hapusjadwal:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.konfirmasi);
                builder.setMessage(R.string.andayakin);
                builder.setPositiveButton(R.string.ya, (dialogInterface, which) -> onDeleteScheduleConfirmed(hashMap, dialogInterface, which));
                builder.setNegativeButton(R.string.tidak, (dialogInterface, which) -> dialogInterface.cancel());
                builder.show();
                return true;
            case R.id.nonaktifkanjadwal:
                this.selectedId = (String) hashMap.get("iddata");
                requestStatusChange("N",selectedId);
                return true;
            default:
                return true;
        }
    }

    /**
     * Only closes the editor. Values already written into the activity fields stay there for the
     * next dialog.
     */
    private void onCancelClick(View view) {
        this.dialog.dismiss();
    }

    /**
     * Same store-opening logic as openPlayStore, used by the status-change three-text dialog.
     */
    private void openPlayStoreFromDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException unused) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * The placeholder row is recognised by the text of its idData view. Tapping it requests the
     * next page at offset totalRows. For example, with totalRows 20 and lastPage 0 it asks for
     * "20", removes the placeholder and sets lastPage to 20. A second tap before a new response
     * arrives requests again but leaves the row in place. Any other row opens a popup anchored on
     * its time text.
     */
    private void onResultItemClick(String routeTarget, String routeQuery, String routeSource, AdapterView adapterView, View widget, int position, long rowId) {
        ArrayList arrayList = this.items;
        String id= ((TextView) widget.findViewById(R.id.idData)).getText().toString();
        HashMap hashMap = (HashMap) arrayList.get(position);
        if (id.equals("showmore")) {
            requestSchedules(Integer.toString(this.totalRows), routeTarget, routeQuery, routeSource);
            if (this.lastPage != this.totalRows) {
                this.items.remove(position);
            }
            this.lastPage = this.totalRows;
            this.listAdapter.notifyDataSetChanged();
            return;
        }
        TextView textView = widget.findViewById(R.id.waktujadwal);
        PopupMenu popupMenu = new PopupMenu(getApplicationContext(),textView);
        MenuInflater menuInflater;
        // The popup menu is chosen from the row's status: "9" inflates menujadwaltrxaktifkan, "1"
        // inflates menujadwaltrxselesai, and anything else inflates menujadwaltrx.
        if (((String) hashMap.get("status")).equals("9")) {
            menuInflater = popupMenu.getMenuInflater();
            menuInflater.inflate(R.menu.menujadwaltrxaktifkan, popupMenu.getMenu());
        } else if (((String) hashMap.get("status")).equals("1")) {
            menuInflater = popupMenu.getMenuInflater();
            menuInflater.inflate(R.menu.menujadwaltrxselesai, popupMenu.getMenu());
        } else {
            menuInflater = popupMenu.getMenuInflater();
            menuInflater.inflate(R.menu.menujadwaltrx, popupMenu.getMenu());
        }
        popupMenu.show();
        // The listener is attached after show(), which is enough because a menu item can only be
        // clicked later.
        popupMenu.setOnMenuItemClickListener(menuItem -> onPopupMenuItemClick(arrayList, position, menuItem));
    }

    /**
     * Passes when scheduleType is set and either the dialog id or productCode is set. The type
     * must also have its fields: "1" needs dateText and timeText, and "2" needs repeatType and
     * timeText. For example, type "2", repeatType "3" and timeText "08:00" pass with an empty
     * dateText. Any other scheduleType is rejected with the toast.
     */
    private void validateAndSubmit(String id, DialogInterface dialogInterface, int which) {
        if (!this.scheduleType.equals("") && (!id.equals("") || !this.productCode.equals("")) && ((this.scheduleType.equals("1") && !this.dateText.equals("") && !this.timeText.equals("")) || (this.scheduleType.equals("2") && !this.repeatType.equals("") && !this.timeText.equals("")))) {
            requestSchedule();
        } else {
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.semuawajibdiisi), Toast.LENGTH_SHORT).show();
        }
    }

    private void showAlertWithCustomButton(AlertDialog alertDialog, String title, String message, String button) {
        alertDialog.dismiss();
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(button, (dialogInterface, which) -> openPlayStoreFromDialog(dialogInterface, which)).show();
    }

    /**
     * An empty query sends nothing. Otherwise the query is packed into the target slot as
     * "tujuan=" plus the query, and the listing starts at offset "0".
     */
    private void searchByDestination(String query) {
        if (!query.equals("")) {
            requestSchedules("0", "tujuan=" + query, "", "");
        }
    }

    /**
     * Confirmation sits in front of validation, so the missing-field toast only appears after the
     * user answers yes.
     */
    private void confirmSubmit(String id, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.konfirmasi);
        builder.setMessage(R.string.andayakin);
        builder.setPositiveButton(R.string.ya, (dialogInterface, which) -> validateAndSubmit(id, dialogInterface, which));
        builder.setNegativeButton(R.string.tidak, (dialogInterface, which) -> dialogInterface.cancel());
        builder.show();
    }

    /**
     * Logout path used by showLogoutNotice after a status change; it matches logoutToMain.
     */
    private void logoutToMainNotice(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("logout", true);
        startActivity(intent);
    }

    /**
     * Copies the product and destination values into activity fields for SubmitScheduleTask,
     * builds the editor from dialog_jadwaltrxedit, and presets every control from the given row
     * values or from the calendar. The empty strings passed by onCreate select add mode.
     */
    private void showScheduleEditDialog(String id,String kodeproduk,String namaprovider,String namaproduk,String tujuan,String qty,String enduser,String descnotujuan,String textqty,String textnoenduser,String jenis,String frekuensi,String tanggal,String tgl,String hari) {
        String tglValue;
        this.productCode = kodeproduk;
        this.destination = tujuan;
        this.qty = qty;
        this.endUser = enduser;
        this.destNote = descnotujuan;
        this.qtyTitle = textqty;
        this.endUserTitle = textnoenduser;
        // Add versus edit is decided by jenis alone. An empty jenis forces scheduleType "1" and
        // clears selectedId, even if an id was passed.
        if (jenis.equals("")) {
            this.actionMode = "B";
            this.scheduleType = "1";
            this.selectedId = "";
        } else {
            this.actionMode = "E";
            this.scheduleType = jenis;
            this.selectedId = id;
        }
        // Kept in the field so that cancel, onAlertOkReload and onResultConfirmed can close this
        // particular dialog.
        this.dialog = new AlertDialog.Builder(this).create();
        View inflate = getLayoutInflater().inflate(R.layout.dialog_jadwaltrxedit, null);
        TextView textView = inflate.findViewById(R.id.operator);
        TextView textView2 = inflate.findViewById(R.id.kodeproduk);
        TextView textView3 = inflate.findViewById(R.id.keteranganproduk);
        TextView textView4 = inflate.findViewById(R.id.JudulSection);
        TextView textView5 = inflate.findViewById(R.id.textmasukkannomor);
        TextView textView6 = inflate.findViewById(R.id.nomordipilih);
        TextView textView7 = inflate.findViewById(R.id.textqty);
        TextView textView8 = inflate.findViewById(R.id.jumlahqty);
        TextView textView9 = inflate.findViewById(R.id.textenduser);
        TextView textView10 =inflate.findViewById(R.id.nomorenduser);
        LinearLayout qtyRow = inflate.findViewById(R.id.tampilqty);
        LinearLayout endUserRow = inflate.findViewById(R.id.tampilenduser);
        textView5.setText(this.destNote);
        textView6.setText(this.destination);
        // The quantity row is shown only when qty is neither empty nor "0".
        if (!this.qty.equals("") && !this.qty.equals("0")) {
            qtyRow.setVisibility(View.VISIBLE);
            textView7.setText(this.qtyTitle);
            textView8.setText(this.qty);
        } else {
            qtyRow.setVisibility(View.GONE);
        }
        // The end-user row is shown whenever enduser is non-empty.
        if (this.endUser.equals("")) {
            endUserRow.setVisibility(View.GONE);
        } else {
            endUserRow.setVisibility(View.VISIBLE);
            textView9.setText(this.endUserTitle);
            textView10.setText(this.endUser);
        }
        textView.setText(namaprovider);
        textView2.setText(this.productCode);
        textView3.setText(namaproduk);
        LinearLayout onceForm = inflate.findViewById(R.id.setsekali);
        LinearLayout repeatForm = inflate.findViewById(R.id.setberulang);
        LinearLayout dailyForm = inflate.findViewById(R.id.formsetharian);
        LinearLayout weeklyForm = inflate.findViewById(R.id.formsetmingguan);
        LinearLayout monthlyForm = inflate.findViewById(R.id.formsetbulanan);
        RecyclerView recyclerView = inflate.findViewById(R.id.recyclerView);
        // The click lambda captures this dialog's three form layouts, so the adapter has to be
        // rebuilt for each new dialog.
        this.repeatAdapter = new RepeatOptionAdapter(this.repeatLabels, (position,label,itemView) -> onRepeatSelected(dailyForm, weeklyForm, monthlyForm, position, label, itemView));
        if (hari.equals("")) {
            // Calendar starts the week on Sunday; the day spinner starts on Monday
            int dayIndex = this.calendar.get(Calendar.DAY_OF_WEEK) - 2;
            // Sunday gives -1 and wraps to 6, the last spinner entry. For example, Wednesday
            // (DAY_OF_WEEK 4) gives index 2 and is stored as "3".
            if (dayIndex == -1) {
                dayIndex = 6;
            }
            this.dayOfWeek = String.valueOf(dayIndex + 1);
        } else {
            this.dayOfWeek = hari;
        }
        Spinner spinner = inflate.findViewById(R.id.spinner);
        Spinner spinner2 = inflate.findViewById(R.id.spinnertgl);
        spinner.setAdapter(this.dayAdapter);
        // The spinner index is dayOfWeek minus 1, so a "hari" value must lie between "1" and "7"
        // to select an entry.
        spinner.setSelection(Integer.parseInt(this.dayOfWeek) - 1);
        spinner.setOnItemSelectedListener(this);
        // The date spinner holds 28 entries, so days 29 to 31 fall back to index 0. For example,
        // the 30th gives index 29, which becomes 0 and is stored as "1".
        if (tgl.equals("")) {
            int dateIndex = this.calendar.get(Calendar.DAY_OF_MONTH) - 1;
            if (dateIndex > 27) {
                dateIndex = 0;
            }
            tglValue = String.valueOf(dateIndex + 1);
        } else {
            tglValue = tgl;
        }
        this.dayOfMonth = tglValue;
        spinner2.setAdapter(this.dateAdapter);
        // Selecting the preset can fire onItemSelected, which writes the same value back into
        // dayOfMonth.
        spinner2.setSelection(Integer.parseInt(this.dayOfMonth) - 1);
        spinner2.setOnItemSelectedListener(this);
        // The horizontal layout shows the three repeat labels side by side.
        androidx.recyclerview.widget.LinearLayoutManager linearLayoutManager = new androidx.recyclerview.widget.LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(this.repeatAdapter);
        RadioGroup radioGroup = inflate.findViewById(R.id.radio_jenisjadwal);
        RadioButton radioButton = inflate.findViewById(R.id.radio_sekali);
        RadioButton radioButton2 = inflate.findViewById(R.id.radio_berulang);
        // Type "1" shows only the once form. The adapter highlight is moved to 100, outside the
        // three labels.
        if (this.scheduleType.equals("1")) {
            radioButton.setChecked(true);
            radioButton2.setChecked(false);
            onceForm.setVisibility(View.VISIBLE);
            repeatForm.setVisibility(View.GONE);
            this.repeatAdapter.setSelectedPosition(100);
            this.repeatAdapter.notifyDataSetChanged();
            dailyForm.setVisibility(View.GONE);
            weeklyForm.setVisibility(View.GONE);
            monthlyForm.setVisibility(View.GONE);
        } else {
            radioButton2.setChecked(true);
            radioButton.setChecked(false);
            onceForm.setVisibility(View.GONE);
            repeatForm.setVisibility(View.VISIBLE);
            // Without frekuensi the weekly form is preselected. Otherwise frekuensi minus 1 picks
            // the chooser position, so "3" highlights position 2 and shows the monthly form.
            if (frekuensi.equals("")) {
                this.repeatType = "2";
                this.repeatAdapter.setSelectedPosition(1);
                dailyForm.setVisibility(View.GONE);
                weeklyForm.setVisibility(View.VISIBLE);
                monthlyForm.setVisibility(View.GONE);
            } else {
                this.repeatType = frekuensi;
                this.repeatAdapter.setSelectedPosition(Integer.parseInt(frekuensi) - 1);
                if (frekuensi.equals("1")) {
                    dailyForm.setVisibility(View.VISIBLE);
                    weeklyForm.setVisibility(View.GONE);
                    monthlyForm.setVisibility(View.GONE);
                }
                if (frekuensi.equals("2")) {
                    dailyForm.setVisibility(View.GONE);
                    weeklyForm.setVisibility(View.VISIBLE);
                    monthlyForm.setVisibility(View.GONE);
                }
                if (frekuensi.equals("3")) {
                    dailyForm.setVisibility(View.GONE);
                    weeklyForm.setVisibility(View.GONE);
                    monthlyForm.setVisibility(View.VISIBLE);
                }
            }
            this.repeatAdapter.notifyDataSetChanged();
        }
        // Switching type resets the sub-state. The once choice sets scheduleType "1", and the
        // repeat choice sets "2" and forces repeatType back to "2" with the weekly form shown.
        // Both paths hide the monthly form at the end.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override 
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_sekali) {
                    JadwalTrxActivity.this.scheduleType = "1";
                    onceForm.setVisibility(View.VISIBLE);
                    repeatForm.setVisibility(View.GONE);
                    JadwalTrxActivity.this.repeatAdapter.setSelectedPosition(100);
                    JadwalTrxActivity.this.repeatAdapter.notifyDataSetChanged();
                    dailyForm.setVisibility(View.GONE);
                    weeklyForm.setVisibility(View.GONE);
                } else {
                    JadwalTrxActivity.this.scheduleType = "2";
                    JadwalTrxActivity.this.repeatType = "2";
                    onceForm.setVisibility(View.GONE);
                    repeatForm.setVisibility(View.VISIBLE);
                    JadwalTrxActivity.this.repeatAdapter.setSelectedPosition(1);
                    JadwalTrxActivity.this.repeatAdapter.notifyDataSetChanged();
                    dailyForm.setVisibility(View.GONE);
                    weeklyForm.setVisibility(View.VISIBLE);
                }
                monthlyForm.setVisibility(View.GONE);
            }
        });
        EditText editText = inflate.findViewById(R.id.tanggal);
        EditText editText2 = inflate.findViewById(R.id.jam);
        EditText editText3 = inflate.findViewById(R.id.jamharian);
        EditText editText4 = inflate.findViewById(R.id.jammingguan);
        EditText editText5 = inflate.findViewById(R.id.jambulanan);
        // calendar holds the activity's creation time, plus any date picked through onDateSet, so
        // the five-minute offset is counted from that.
        if (tanggal.equals("")) {
            // New schedules default to five minutes from now
            this.dateText = this.dateFormat.format(this.calendar.getTimeInMillis() + TimeUnit.MINUTES.toMillis(5L));
            this.timeText = this.timeFormat.format(this.calendar.getTimeInMillis() + TimeUnit.MINUTES.toMillis(5L));
        } else {
            try {
                // Edit mode parses the stored "yyyy-MM-dd HH:mm:ss" value. A ParseException is
                // rethrown unchecked, so it is not handled on this screen.
                Date date = this.dateTimeFormat.parse(tanggal);
                this.dateText = this.dateFormat.format(date);
                this.timeText = this.timeFormat.format(date);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }
        // All four time fields start with the same timeText, so any form the user switches to
        // shows the preset time.
        editText.setText(this.dateText);
        editText2.setText(this.timeText);
        editText3.setText(this.timeText);
        editText4.setText(this.timeText);
        editText5.setText(this.timeText);
        // Replaced for every dialog, so the shared date picker writes into this dialog's date
        // field.
        this.dateSetListener = (datePicker,year,month,day) -> onDateSet(editText, datePicker, year, month, day);
        editText.setOnClickListener(view -> showDatePicker(view));
        editText2.setOnClickListener(view -> showTimePickerSekali(editText2,view));
        editText3.setOnClickListener(view -> showTimePickerHarian(editText3,view));
        editText4.setOnClickListener(view -> showTimePickerMingguan(editText4,view));
        editText5.setOnClickListener(view -> showTimePickerBulanan(editText5,view));
        Button button = inflate.findViewById(R.id.btnCancel);
        Button button2 = inflate.findViewById(R.id.btnSubmit);
        // The title text depends on the id alone: an empty id gives tambahjadwal and any other id
        // gives editjadwal.
        textView4.setText(id.equals("") ? R.string.tambahjadwal : R.string.editjadwal);
        button.setOnClickListener(view -> onCancelClick(view));
        // The id captured here is the one checked in validateAndSubmit, together with productCode.
        button2.setOnClickListener(view -> confirmSubmit(id,view));
        this.dialog.setView(inflate);
        this.dialog.show();
    }

    /**
     * Logout dialog used by handleStatusChangeResponse for code "04".
     */
    private void showLogoutNotice(AlertDialog alertDialog, String title, String message) {
        alertDialog.dismiss();
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, (dialogInterface, which) -> logoutToMainNotice(dialogInterface, which)).show();
    }

    /**
     * Runs on the UI thread. It hands the response and the route fields set by ListScheduleTask to
     * the listener, which is this activity.
     */
    private void notifyResultListener(AlertDialog alertDialog, JSONObject jSONObject) {
        alertDialog.dismiss();
        this.resultListener.onSearchResult(jSONObject, this.routeTarget, this.routeQuery, this.routeSource);
    }

    /**
     * The list order is page, target, query, source, and ListScheduleTask reads them back by
     * index. The loading dialog is created here, shown through runOnUiThread, and dismissed by
     * whichever dialog the handler picks.
     */
    private void requestWithParams(ArrayList<String> arrayList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(R.layout.dialog_loading);
        AlertDialog alertDialog = builder.create();
        runOnUiThread(() -> alertDialog.show());
        new AsyncRunner().executeAsync(new ListScheduleTask(arrayList), jSONObject -> handleScheduleResponse(alertDialog, jSONObject));
    }

    /**
     * Sends the editor state by running SubmitScheduleTask, which reads the activity fields at the
     * moment it runs.
     */
    private void requestSchedule() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(R.layout.dialog_loading);
        AlertDialog alertDialog = builder.create();
        runOnUiThread(() -> alertDialog.show());
        new AsyncRunner().executeAsync(new SubmitScheduleTask(), jSONObject -> handleTransactionResponse(alertDialog, jSONObject));
    }

    /**
     * Same store-opening logic as openPlayStore, used by the listing's three-text dialog.
     */
    private void openPlayStoreListing(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException unused) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Generic failure dialog for status changes. Its OK only closes the alert.
     */
    private void showFailureAlert(AlertDialog alertDialog, String message) {
        alertDialog.dismiss();
        new AlertDialog.Builder(this).setTitle(R.string.gagal).setMessage(message).setPositiveButton("OK", (dialogInterface, which) -> dialogInterface.cancel()).show();
    }

    /**
     * action and iddata are fixed into the task when it is built. action is also passed to the
     * handler so that a successful "D" can close the editor.
     */
    private void requestStatusChange(String action,String iddata) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(R.layout.dialog_loading);
        AlertDialog alertDialog = builder.create();
        runOnUiThread(() -> alertDialog.show());
        new AsyncRunner().executeAsync(new StatusUpdateTask(action,iddata), jSONObject -> handleStatusChangeResponse(alertDialog, action, jSONObject));
    }

    /**
     * The button label comes from the server, and pressing it opens the store listing.
     */
    private void showAlertWithLogoutButton(AlertDialog alertDialog, String title, String message, String button) {
        alertDialog.dismiss();
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(button, (dialogInterface, which) -> openPlayStoreListing(dialogInterface, which)).show();
    }

    /**
     * Same dispatch as handleTransactionResponse. The difference is that a "00" result goes to
     * showAlertWithAction, which reloads the list and, for a delete, closes the editor.
     */
    private void handleStatusChangeResponse(AlertDialog alertDialog, String action, JSONObject jSONObject) {
        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            if (jSONObject != null && jSONObject.getString("0001") != null && !jSONObject.isNull("saldo")) {
                String code = jSONObject.getString("0001");
                this.database = LocalDatabase.getInstance(getApplicationContext());
                // The user row is refreshed here as well, before the status code is looked at.
                this.database.updateRecord("user", userUpdateClause(jSONObject), "1");
                if (code.equals("00")) {
                    try {
                        String message = new String(cryptoHelper.decrypt(jSONObject.getString("0101"), ""));
                        String title = new String(cryptoHelper.decrypt(jSONObject.getString("1001"), ""));
                        runOnUiThread(() -> showAlertWithAction(alertDialog, title, message, action));
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> showFailureAlert(alertDialog, getString(R.string.nointernet)));
                    }
                } else {
                    try {
                        String message;
                        if (!jSONObject.isNull("0101")) {
                            message = new String(cryptoHelper.decrypt(jSONObject.getString("0101"), ""));
                        } else {
                            message = getApplicationContext().getResources().getString(R.string.nointernet);
                        }
                        runOnUiThread(() -> showFailureNotice(alertDialog, message));
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> showFailureAlert(alertDialog, getString(R.string.nointernet)));
                    }
                }
            } else if (jSONObject != null && !jSONObject.isNull("0101") && !jSONObject.isNull("0102") && !jSONObject.isNull("0103")) {
                String title = new String(cryptoHelper.decrypt(jSONObject.getString("0101"), ""));
                String message = new String(cryptoHelper.decrypt(jSONObject.getString("0102"), ""));
                String button = new String(cryptoHelper.decrypt(jSONObject.getString("0103"), ""));
                runOnUiThread(() -> showAlertWithCustomButton(alertDialog, title, message, button));
            } else if (jSONObject != null && !jSONObject.isNull("0001") && !jSONObject.isNull("0101") && !jSONObject.isNull("0102")) {
                String code = jSONObject.getString("0001");
                if (code.equals("04")) {
                    String title = new String(cryptoHelper.decrypt(jSONObject.getString("0101"), ""));
                    String message = new String(cryptoHelper.decrypt(jSONObject.getString("0102"), ""));
                    runOnUiThread(() -> showLogoutNotice(alertDialog, title, message));
                } else {
                    runOnUiThread(() -> showFailureAlert(alertDialog, getString(R.string.nointernet)));
                }
            } else {
                String message;
                // A null response lands here and shows the nointernet text.
                if (jSONObject == null || jSONObject.isNull("0101")) {
                    message = getApplicationContext().getResources().getString(R.string.nointernet);
                } else {
                    message = new String(cryptoHelper.decrypt(jSONObject.getString("0101"), ""));
                }
                runOnUiThread(() -> showFailureAlert(alertDialog, message));
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> showFailureAlert(alertDialog, getString(R.string.nointernet)));
        }
    }

    /**
     * Logout path used by showLogoutWarning after a listing response.
     */
    private void logoutToMainWarning(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("logout", true);
        startActivity(intent);
    }

    /**
     * Sets MainActivity.reloadState to true before starting MainActivity, so that screen can see a
     * reload was requested.
     */
    private void onHomeClick(View view) {
        MainActivity.reloadState.setValue(true);
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    private void showLogoutWarning(AlertDialog alertDialog, String title, String message) {
        alertDialog.dismiss();
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, (dialogInterface, which) -> logoutToMainWarning(dialogInterface, which)).show();
    }

    /**
     * Any touch on the root layout collapses an open sheet and hides the keyboard. Returning false
     * leaves the touch unconsumed.
     */
    private boolean onLayoutTouch(View view, MotionEvent motionEvent) {
        if (this.sheetExpanded) {
            this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        return false;
    }

    /**
     * Same reload-and-return as onHomeClick. It is reached from the listing error dialog.
     */
    private void returnToMain(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        MainActivity.reloadState.setValue(true);
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    private void onMenu360921Click(View view) {
        this.launcher.open("360921");
    }

    /**
     * Listing failures offer only a way back to MainActivity, unlike the submit failures, which
     * stay on this screen.
     */
    private void showNoInternetDialog(AlertDialog alertDialog) {
        alertDialog.dismiss();
        new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.nointernet).setPositiveButton(R.string.kembali, (dialogInterface, which) -> returnToMain(dialogInterface, which)).show();
    }

    private void onMenu360923Click(View view) {
        this.launcher.open("360923");
    }

    /**
     * Builds the column assignment list passed to updateRecord. Every value is quoted by
     * DatabaseUtils.sqlEscapeString, so for example ab'c becomes 'ab''c'. A missing key throws
     * JSONException, which the callers catch.
     */
    private String userUpdateClause(JSONObject jSONObject) throws JSONException {
        return "level=" + DatabaseUtils.sqlEscapeString(jSONObject.getString("level"))
                + ", saldo=" + DatabaseUtils.sqlEscapeString(jSONObject.getString("saldo"))
                + ", komisi=" + DatabaseUtils.sqlEscapeString(jSONObject.getString("komisi"))
                + ", poin=" + DatabaseUtils.sqlEscapeString(jSONObject.getString("poin"))
                + ", nama=" + DatabaseUtils.sqlEscapeString(jSONObject.getString("nama"))
                + ", flashnews=" + DatabaseUtils.sqlEscapeString(jSONObject.getString("flashnews"));
    }

    /**
     * A response carrying "saldo" counts as a listing: the user row is refreshed and the JSON goes
     * to resultListener. Otherwise the three-text, "04" logout and fallback cases are checked in
     * turn. Every other outcome, including exceptions, shows the no-internet dialog that returns
     * to MainActivity.
     */
    private void handleScheduleResponse(AlertDialog alertDialog, JSONObject jSONObject) {
        CryptoHelper cryptoHelper = new CryptoHelper();
        try {
            if (jSONObject != null && jSONObject.getString("0001") != null && !jSONObject.isNull("saldo")) {
                this.database = LocalDatabase.getInstance(getApplicationContext());
                this.database.updateRecord("user", userUpdateClause(jSONObject), "1");
                runOnUiThread(() -> notifyResultListener(alertDialog, jSONObject));
            } else {
                Runnable task;
                if (jSONObject != null && !jSONObject.isNull("0101") && !jSONObject.isNull("0102") && !jSONObject.isNull("0103")) {
                    String title = new String(cryptoHelper.decrypt(jSONObject.getString("0101"), ""));
                    String message = new String(cryptoHelper.decrypt(jSONObject.getString("0102"), ""));
                    String button = new String(cryptoHelper.decrypt(jSONObject.getString("0103"), ""));
                    task = () -> showAlertWithLogoutButton(alertDialog, title, message, button);
                } else if (jSONObject != null && !jSONObject.isNull("0001") && !jSONObject.isNull("0101") && !jSONObject.isNull("0102")) {
                    // A non-"04" code with both texts skips the decryption and goes straight to
                    // the no-internet dialog.
                    if (!jSONObject.getString("0001").equals("04")) {
                        runOnUiThread(() -> showNoInternetDialog(alertDialog));
                        return;
                    }
                    String title = new String(cryptoHelper.decrypt(jSONObject.getString("0101"), ""));
                    String message = new String(cryptoHelper.decrypt(jSONObject.getString("0102"), ""));
                    task = () -> showLogoutWarning(alertDialog, title, message);
                } else {
                    task = () -> showNoInternetDialog(alertDialog);
                }
                // One runOnUiThread covers both the three-text and the logout branch, because each
                // of them only sets task.
                runOnUiThread(task);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(() -> showNoInternetDialog(alertDialog));
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> showNoInternetDialog(alertDialog));
        }
    }

    private void onMenu360908Click(View view) {
        this.launcher.open("360908");
    }

    private void onMenu360909Click(View view) {
        this.launcher.open("360909");
    }

    /**
     * Closes both the alert and the editor, then reloads from offset "0". It relies on this.dialog
     * having been built, which is the case when a submit started from the editor.
     */
    private void onAlertOkReload(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        this.dialog.dismiss();
        requestSchedules("0", "","","");
    }

    private void onMenu360922Click(View view) {
        this.launcher.open("360922");
    }

    /**
     * Fills items from the response. An invalid "0101" or a "1001" of zero or less empties the
     * list. Otherwise "0111" is shown as the header, "1001" is kept as the total and "0110" as
     * totalRows. For example, with "0110" 20 and "1001" 45, a fresh list gets the rows plus a
     * placeholder. A later "0110" of 40 appends to the same list, and since 40 is less than 45 the
     * placeholder is added again.
     */
    @Override // com.quasarix.otoreport.SearchResultListener
    public void onSearchResult(JSONObject jSONObject,String routeTarget,String routeQuery,String routeSource) {
        int totalData = 0;
        try {
            if (!new RequestBuilder().isValidJson(jSONObject.getString("0101")) || jSONObject.getInt("1001") <= 0) {
                this.items = new ArrayList<>();
                this.listAdapter = new ScheduleListAdapter(this, this.items);
                this.totalRows = 0;
                ((TextView) findViewById(R.id.hasilpencarian)).setText(getString(R.string.nodata));
            } else {
                String string = jSONObject.getString("0111");
                totalData = jSONObject.getInt("1001");
                this.totalRows = jSONObject.getInt("0110");
                ((TextView) findViewById(R.id.hasilpencarian)).setText(string);
                // Counts of 20 or less start a fresh list and adapter. Larger counts append to the
                // list already attached to the ListView.
                if (this.totalRows <= 20) {
                    this.items = new ArrayList<>();
                    this.listAdapter = new ScheduleListAdapter(this, this.items);
                }
                JSONArray jSONArray = jSONObject.getJSONArray("0101");
                if (jSONArray.length() > 0) {
                    // Each row copies every key that the popup and editor read later. A missing
                    // key throws JSONException, which stops the loop and leaves the rows read so
                    // far.
                    for (int index = 0; index < jSONArray.length(); index++) {
                        JSONObject jSONObject2 = jSONArray.getJSONObject(index);
                        HashMap<String, String> row = new HashMap<>();
                        row.put("iddata", jSONObject2.getString("id"));
                        row.put("kodereseller", jSONObject2.getString("kode_reseller"));
                        row.put("keterangan", jSONObject2.getString("infotujuan"));
                        row.put("pesancp", jSONObject2.getString("infotujuan"));
                        row.put("jenisjadwal", jSONObject2.getString("jenistxt"));
                        row.put("waktujadwal", jSONObject2.getString("infowaktu"));
                        row.put("jenis",jSONObject2.getString("jenis"));
                        row.put("frekuensi",jSONObject2.getString("frekuensi"));
                        row.put("tanggal",jSONObject2.getString("tanggal"));
                        row.put("tgl",jSONObject2.getString("tgl"));
                        row.put("hari",jSONObject2.getString("hari"));
                        row.put("status",jSONObject2.getString("status"));
                        row.put("kodeproduk",jSONObject2.getString("kodeproduk"));
                        row.put("tujuan",jSONObject2.getString("tujuan"));
                        row.put("qty",jSONObject2.getString("qty"));
                        row.put("enduser",jSONObject2.getString("enduser"));
                        row.put("namaproduk",jSONObject2.getString("namaproduk"));
                        row.put("namaprovider",jSONObject2.getString("namaprovider"));
                        row.put("descnotujuan",jSONObject2.getString("descnotujuan"));
                        row.put("textnoenduser",jSONObject2.getString("textnoenduser"));
                        row.put("textqty",jSONObject2.getString("textqty"));
                        this.items.add(row);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.listView = findViewById(R.id.list);
        // The placeholder is added only when some rows exist and fewer than "1001" have been
        // counted. totalData stays 0 on the empty and error paths, so no placeholder is added
        // there.
        if (this.totalRows > 0 && this.totalRows < totalData) {
            // Every key is present with an empty value, so the adapter and onResultItemClick find
            // strings in this row. The idData text "showmore" is what marks it.
            HashMap<String, String> row = new HashMap<>();
            row.put("iddata", "showmore");
            row.put("kodereseller", "");
            row.put("keterangan", "");
            row.put("keterangan2", "");
            row.put("pesancp", "");
            row.put("jenisjadwal", getString(R.string.showmore));
            row.put("waktujadwal", "");
            row.put("jenis","");
            row.put("frekuensi","");
            row.put("tanggal","");
            row.put("tgl","");
            row.put("hari","");
            row.put("status","");
            row.put("kodeproduk","");
            row.put("tujuan","");
            row.put("qty","");
            row.put("enduser","");
            row.put("namaproduk","");
            row.put("namaprovider","");
            row.put("descnotujuan","");
            row.put("textnoenduser","");
            row.put("textqty","");
            this.items.add(row);
        }
        this.listAdapter.notifyDataSetChanged();
        // Listeners are set again on each response, so the item click handler captures the latest
        // route fields.
        this.listView.setOnItemLongClickListener((adapterView, view, position, rowId) -> onListItemLongClick(adapterView, view, position, rowId));
        this.listView.setOnItemClickListener((adapterView,view,position,rowId) -> onResultItemClick(routeTarget,routeQuery,routeSource,adapterView,view,position,rowId));
        // The adapter is attached only for fresh lists. Appended pages reuse the adapter already
        // set, and notifyDataSetChanged above refreshes it.
        if (this.totalRows <= 20) {
            this.listView.setAdapter(this.listAdapter);
        }
    }

    /**
     * Worker-thread task that sends one status change, "A", "N" or "D", for one schedule id. It
     * reads the user row and the "regID" preference, gathers cell data when permitted, encrypts
     * the fields and posts them to setting.apiUrl.
     */
    class StatusUpdateTask implements Callable<JSONObject> {
        private String action,scheduleId;

        public StatusUpdateTask(String act,String id) {
            this.action = act;
            this.scheduleId = id;
        }

        @Override
        public JSONObject call() {
            ApiClient apiClient = new ApiClient();
            JadwalTrxActivity.this.database = LocalDatabase.getInstance(JadwalTrxActivity.this.getApplicationContext());
            HashMap userMap = JadwalTrxActivity.this.database.getUserDetails();
            // The values come from the local user row on every call, so a row refreshed by an
            // earlier response is picked up.
            String nomor = userMap.get("idmem").toString();
            String pengirim = userMap.get("pengirim").toString();
            String regId = PreferenceManager.getDefaultSharedPreferences(JadwalTrxActivity.this.getApplicationContext()).getString("regID", null);
            TelephonyManager telephony;
            GsmCellLocation gsmCell;
            String mnc = "", mcc = "";
            int cellId = 0;
            int areaCode = 0;
            // Cell tower details are only read when both permissions are granted
            if (ContextCompat.checkSelfPermission(JadwalTrxActivity.this.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(JadwalTrxActivity.this.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                telephony = (TelephonyManager) JadwalTrxActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                // Cell data is read only for GSM phones that report a non-empty network operator
                // and a non-null cell location. Otherwise the id and area code stay 0 and mcc and
                // mnc stay empty.
                if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                    String networkOperator = telephony.getNetworkOperator();
                    if (!(networkOperator == null || networkOperator.equals(""))) {
                        gsmCell = (GsmCellLocation) telephony.getCellLocation();
                        if (gsmCell != null) {
                            cellId = gsmCell.getCid();
                            // Masking keeps the low 16 bits, so a reported -1 becomes 65535.
                            areaCode = gsmCell.getLac() & 0xffff;
                            // The first three characters go to mcc and the rest to mnc, so "12345"
                            // gives "123" and "45". Shorter operator strings leave both empty.
                            if (networkOperator.length() >= 3) {
                                mcc = networkOperator.substring(0, 3);
                                mnc = networkOperator.substring(3);
                            }
                        }
                    }
                }
            }
            // Without cell data these become "0". They are never empty, so the checks below always
            // encrypt them.
            String cid = Integer.toString(cellId);
            String lac = Integer.toString(areaCode);
            HashMap<String,String> params = new HashMap<>();
            CryptoHelper cryptoHelper = new CryptoHelper();
            String encodedMember = "";
            String encodedRegId = "";
            String encryptedMember = "";
            String encryptedId = "";
            String encryptedAction = "";
            // Steps run in order inside one try. If one encrypt call throws, the fields before it
            // are already encoded and the rest keep their initial values.
            try {
                encodedMember = CryptoHelper.encode(cryptoHelper.encrypt(nomor, ""));
                encryptedMember = CryptoHelper.encode(cryptoHelper.encrypt(nomor,JadwalTrxActivity.this.secretKey));
                encodedRegId = CryptoHelper.encode(cryptoHelper.encrypt(regId, ""));
                if ((pengirim != null) && (!pengirim.equals(""))) {
                    pengirim = CryptoHelper.encode(cryptoHelper.encrypt(pengirim,JadwalTrxActivity.this.secretKey));
                }
                if ((scheduleId != null) && (!scheduleId.equals(""))) {
                    encryptedId = CryptoHelper.encode(cryptoHelper.encrypt(scheduleId,JadwalTrxActivity.this.secretKey));
                }
                if ((action != null) && (!action.equals(""))) {
                    encryptedAction = CryptoHelper.encode(cryptoHelper.encrypt(action,JadwalTrxActivity.this.secretKey));
                }
                if ((cid != null) && (!cid.equals(""))) {
                    cid = CryptoHelper.encode(cryptoHelper.encrypt(cid, ""));
                }
                if ((lac != null) && (!lac.equals(""))) {
                    lac = CryptoHelper.encode(cryptoHelper.encrypt(lac, ""));
                }
                if ((mcc != null) && (!mcc.equals(""))) {
                    mcc = CryptoHelper.encode(cryptoHelper.encrypt(mcc, ""));
                }
                if ((mnc != null) && (!mnc.equals(""))) {
                    mnc = CryptoHelper.encode(cryptoHelper.encrypt(mnc, ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The request kind is given by "D0001" with the value "1001s". The app key, name and
            // code come from the static setting fields, and the "V" entries are fixed strings.
            params.put("D0001", "1001s");
            params.put("1001", encodedMember);
            params.put("1011", encryptedMember);
            params.put("1110", pengirim);
            params.put("0101", encryptedAction);
            params.put("k001", encryptedId);
            params.put("1111", encodedRegId);
            params.put("2020", cid);
            params.put("2121", lac);
            params.put("2222", mcc);
            params.put("1212", mnc);
            params.put("K0101", setting.appKey);
            params.put("N0101", setting.appName);
            params.put("N0111", setting.appCode);
            params.put("V1001", "10");
            params.put("V1002", "41");
            params.put("V1003", "1");
            // post runs on this worker thread. The result, which may be null, is stored in
            // lastResponse and returned to the callback. The handlers treat a null result as a
            // failure.
            JSONObject response = apiClient.post(setting.apiUrl, params);
            JadwalTrxActivity.lastResponse = response;
            return response;
        }
    }

    /**
     * page is an offset as text: "0" for the first page, or totalRows for "show more". target may
     * carry a "tujuan=" search filter.
     */
    public void requestSchedules(String page,String target,String query,String source) {
        ArrayList<String> items = new ArrayList<>();
        items.add(page);
        items.add(target);
        items.add(query);
        items.add(source);
        requestWithParams(items);
    }

    /**
     * Checks in order: an open sheet is collapsed first, then a screen opened with back=main
     * returns to MainActivity with a reload, and otherwise the default back action runs.
     */
    @Override // android.app.Activity
    public void onBackPressed() {
        if (this.sheetExpanded) {
            this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (this.backTarget.equals("main")) {
            MainActivity.reloadState.setValue(true);
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the toolbar, user data, bottom-sheet shortcuts, list, spinner adapters and date
     * formats. It then starts the first listing, or a destination search for ACTION_SEARCH
     * intents. Finally it opens the editor when the intent carries a product to schedule.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_jadwal_transaksi);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The application object is expected to be a GlobalVariables. It records this screen as
        // the current activity, and onResume records it again.
        this.globalVariables = (GlobalVariables) getApplicationContext();
        this.globalVariables.setCurrentActivity(this);
        this.settings = new setting(this);
        toolbar.setNavigationIcon(R.mipmap.ic_home_white);
        toolbar.setNavigationOnClickListener(view -> onHomeClick(view));
        this.database = LocalDatabase.getInstance(getApplicationContext());
        // The user row supplies memberId, secretKey and level. The tasks read the row again
        // themselves when they run.
        this.userMap = this.database.getUserDetails();
        this.memberId = this.userMap.get("idmem");
        this.secretKey = this.userMap.get("kunci");
        this.level = this.userMap.get("level");
        this.alertEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pesanalertaktif", true);
        findViewById(R.id.layoutJadwalTrx).setOnTouchListener((view, motionEvent) -> onLayoutTouch(view, motionEvent));
        this.launcher = new MenuLauncher(this, this.userMap, "1");
        this.menuItems =new ArrayList<>();
        this.bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        // The sheet is made non-draggable while expanded, so it closes only through the collapse
        // button, a layout touch, back, or code. Any other state makes it draggable and clears
        // sheetExpanded.
        this.bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float slide_offset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int new_state) {
                if (new_state == BottomSheetBehavior.STATE_EXPANDED) {
                    JadwalTrxActivity.this.bottomSheet.setDraggable(false);
                    JadwalTrxActivity.this.sheetExpanded = true;
                    return;
                }
                JadwalTrxActivity.this.bottomSheet.setDraggable(true);
                JadwalTrxActivity.this.sheetExpanded = false;
            }
        });
        findViewById(R.id.bt_expand).setOnClickListener(view -> onCollapseClick(view));
        // Each shortcut loads its icon through Glide at 144 by 144 pixels and registers its
        // layout, with its id, in menuItems.
        Glide.with(this).load(R.mipmap.akasapayiconmainmenu1687772515).override(144, 144).into((ImageView) findViewById(R.id.icon361284));
        LinearLayout linearLayout2, linearLayout3;
        linearLayout2 = findViewById(R.id.menu361284);
        linearLayout2.setOnClickListener(view -> onMenu361284Click(view));
        this.menuItems.add(new MenuItemInfo("361284","",linearLayout2));
        Glide.with(this).load(R.mipmap.akasapayiconmainmenu1687633086).override(144, 144).into((ImageView) findViewById(R.id.icon360913));
        linearLayout2 = findViewById(R.id.menu360913);
        linearLayout2.setOnClickListener(view -> onMenu360913Click(view));
        this.menuItems.add(new MenuItemInfo("360913","",linearLayout2));
        Glide.with(this).load(R.mipmap.akasapayiconmainmenu1687633100).override(144, 144).into((ImageView) findViewById(R.id.icon360912));
        linearLayout2 = findViewById(R.id.menu360912);
        linearLayout2.setOnClickListener(view -> onMenu360912Click(view));
        this.menuItems.add(new MenuItemInfo("360912","",linearLayout2));
        Glide.with(this).load(R.mipmap.akasapayiconmainmenu1687633113).override(144, 144).into((ImageView) findViewById(R.id.icon360911));
        linearLayout2 = findViewById(R.id.menu360911);
        linearLayout2.setOnClickListener(view -> onMenu360911Click(view));
        this.menuItems.add(new MenuItemInfo("360911","",linearLayout2));
        Glide.with(this).load(R.mipmap.akasapayiconmainmenu1687634135).override(144, 144).into((ImageView) findViewById(R.id.icon360910));
        linearLayout2 = findViewById(R.id.menu360910);
        linearLayout2.setOnClickListener(view -> onMenu360910Click(view));
        this.menuItems.add(new MenuItemInfo("360910","",linearLayout2));
        Glide.with(this).load(R.mipmap.akasapayiconmainmenu1687749188).override(144, 144).into((ImageView) findViewById(R.id.icon360920));
        linearLayout2 = findViewById(R.id.menu360920);
        linearLayout2.setOnClickListener(view -> onMenu360920Click(view));
        this.menuItems.add(new MenuItemInfo("360920","",linearLayout2));
        Glide.with(this).load(R.mipmap.akasapayiconmainmenu1687751094).override(144, 144).into((ImageView) findViewById(R.id.icon360914));
        linearLayout2 = findViewById(R.id.menu360914);
        linearLayout2.setOnClickListener(view -> onMenu360914Click(view));
        this.menuItems.add(new MenuItemInfo("360914","",linearLayout2));
        Glide.with(this).load(R.mipmap.akasapayiconmainmenu1687633218).override(144, 144).into((ImageView) findViewById(R.id.icon360921));
        linearLayout2 = findViewById(R.id.menu360921);
        linearLayout2.setOnClickListener(view -> onMenu360921Click(view));
        this.menuItems.add(new MenuItemInfo("360921","",linearLayout2));
        Glide.with(this).load(R.mipmap.akasapayiconmainmenu1687633171).override(144, 144).into((ImageView) findViewById(R.id.icon360923));
        linearLayout2 = findViewById(R.id.menu360923);
        linearLayout2.setOnClickListener(view -> onMenu360923Click(view));
        this.menuItems.add(new MenuItemInfo("360923","",linearLayout2));
        Glide.with(this).load(R.mipmap.akasapayiconmainmenu1687633139).override(144, 144).into((ImageView) findViewById(R.id.icon360908));
        linearLayout2 = findViewById(R.id.menu360908);
        linearLayout2.setOnClickListener(view -> onMenu360908Click(view));
        this.menuItems.add(new MenuItemInfo("360908","",linearLayout2));
        Glide.with(this).load(R.mipmap.akasapayiconmainmenu1687633152).override(144, 144).into((ImageView) findViewById(R.id.icon360909));
        linearLayout2 = findViewById(R.id.menu360909);
        linearLayout2.setOnClickListener(view -> onMenu360909Click(view));
        this.menuItems.add(new MenuItemInfo("360909","",linearLayout2));
        Glide.with(this).load(R.mipmap.akasapayiconmainmenu1687633188).override(144, 144).into((ImageView) findViewById(R.id.icon360922));
        linearLayout2 = findViewById(R.id.menu360922);
        linearLayout2.setOnClickListener(view -> onMenu360922Click(view));
        this.menuItems.add(new MenuItemInfo("360922","",linearLayout2));
        Glide.with(this).load(R.mipmap.akasapayiconmainmenu1687749507).override(144, 144).into((ImageView) findViewById(R.id.icon360924));
        linearLayout2 = findViewById(R.id.menu360924);
        linearLayout2.setOnClickListener(view -> onMenu360924Click(view));
        this.menuItems.add(new MenuItemInfo("360924","",linearLayout2));
        // Visibility is decided per id by RequestBuilder.isMenuHidden, with the level wrapped in
        // pipes; level "2", for example, is passed as "|2|".
        for (int index = 0; index < this.menuItems.size(); index++) {
            MenuItemInfo menuItem = this.menuItems.get(index);
            boolean hidden = RequestBuilder.isMenuHidden(menuItem.getMenuId(),"|"+this.level + "|");
            linearLayout3 = menuItem.getLayout();
            if (hidden) {
                linearLayout3.setVisibility(View.GONE);
            } else {
                linearLayout3.setVisibility(View.VISIBLE);
            }
        }
        // The empty list and adapter exist before the first response, so onResultItemClick and
        // notifyDataSetChanged have something to work on.
        this.items = new ArrayList<>();
        this.listAdapter = new ScheduleListAdapter(this, this.items);
        this.repeatLabels.add(getApplicationContext().getResources().getString(R.string.harian));
        this.repeatLabels.add(getApplicationContext().getResources().getString(R.string.mingguan));
        this.repeatLabels.add(getApplicationContext().getResources().getString(R.string.bulanan));
        // Seven entries in the Monday-first order that the dayOfWeek arithmetic in
        // showScheduleEditDialog expects. Index i stands for day value i+1.
        List<String> dayList = new ArrayList<>();
        dayList.add(getApplicationContext().getResources().getString(R.string.senin));
        dayList.add(getApplicationContext().getResources().getString(R.string.selasa));
        dayList.add(getApplicationContext().getResources().getString(R.string.rabu));
        dayList.add(getApplicationContext().getResources().getString(R.string.kamis));
        dayList.add(getApplicationContext().getResources().getString(R.string.jumat));
        dayList.add(getApplicationContext().getResources().getString(R.string.sabtu));
        dayList.add(getApplicationContext().getResources().getString(R.string.minggu));
        this.dayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dayList);
        this.dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Exactly 28 entries, so index i stands for day i+1. The padding only affects display,
        // because onItemSelected stores position+1.
        String[] dateList = new String[]{"   1 ", "   2 ", "   3 ", "   4 ", "   5 ", "   6 ", "   7 ", "   8 ", "   9 ", "  10  ", "  11  ", "  12  ", "  13  ", "  14  ", "  15  ", "  16  ", "  17  ", "  18  ", "  19  ", "  20  ", "  21  ", "  22  ", "  23  ", "  24  ", "  25  ", "  26  ", "  27  ", "  28  "};
        this.dateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dateList);
        this.dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        this.dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        this.lastPage = 0;
        Intent intent = getIntent();
        // getStringExtra is checked for null before equals, so an intent without "back" keeps
        // backTarget empty.
        if ((intent.getStringExtra("back") != null) && (intent.getStringExtra("back").equals("main"))) {
            this.backTarget = "main";
        }
        // A search intent filters by its "query" extra. Every other intent loads the first page
        // unfiltered.
        if (!Intent.ACTION_SEARCH.equals(intent.getAction())) {
            requestSchedules("0", "","","");
        } else {
            searchByDestination(intent.getStringExtra("query"));
        }
        this.resultListener = this;
        // Each product extra is copied when present and otherwise set to "". These fields feed the
        // editor and SubmitScheduleTask.
        if (intent.hasExtra("id")) {
            this.productCode = intent.getStringExtra("id");
        } else {
            this.productCode = "";
        }
        if (intent.hasExtra("namaproduk")) {
            this.productName = intent.getStringExtra("namaproduk");
        } else {
            this.productName = "";
        }
        if (intent.hasExtra("namaprovider")) {
            this.providerName = intent.getStringExtra("namaprovider");
        } else {
            this.providerName = "";
        }
        if (intent.hasExtra("tujuan")) {
            this.destination = intent.getStringExtra("tujuan");
        } else {
            this.destination = "";
        }
        if (intent.hasExtra("qty")) {
            this.qty = intent.getStringExtra("qty");
        } else {
            this.qty = "";
        }
        if (intent.hasExtra("enduser")) {
            this.endUser = intent.getStringExtra("enduser");
        } else {
            this.endUser = "";
        }
        if (intent.hasExtra("descnotujuan")) {
            this.destNote = intent.getStringExtra("descnotujuan");
        } else {
            this.destNote = "";
        }
        if (intent.hasExtra("titleqty")) {
            this.qtyTitle = intent.getStringExtra("titleqty");
        } else {
            this.qtyTitle = "";
        }
        if (intent.hasExtra("titlenoenduser")) {
            this.endUserTitle = intent.getStringExtra("titlenoenduser");
        } else {
            this.endUserTitle = "";
        }
        // A non-empty "output" extra is parsed as JSON. The editor opens for each "0101" entry
        // whose "kode" equals productCode, using "bnama" as the provider and "nama" as the
        // product. If several entries match, a dialog is opened for each, and this.dialog ends up
        // as the last one.
        if (intent.hasExtra("output") && (!intent.getStringExtra("output").equals(""))) {
            try {
                this.outputJson = new JSONObject(intent.getStringExtra("output"));
                this.outputArray = this.outputJson.getJSONArray("0101");
                if (this.outputArray.length() > 0) {
                    for (int index = 0; index < this.outputArray.length(); index++) {
                        JSONObject jSONObject = this.outputArray.getJSONObject(index);
                        if (this.productCode.equals(jSONObject.getString("kode"))) {
                            showScheduleEditDialog("",jSONObject.getString("kode"),jSONObject.getString("bnama"),jSONObject.getString("nama"),this.destination,this.qty,this.endUser,this.destNote,this.qtyTitle,this.endUserTitle,"","","","","");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (intent.hasExtra("id") && intent.hasExtra("tujuan") && !intent.getStringExtra("id").equals("") && !intent.getStringExtra("tujuan").equals("")) {
            showScheduleEditDialog("",this.productCode,this.providerName,this.productName,this.destination,this.qty,this.endUser,this.destNote,this.qtyTitle,this.endUserTitle,"","","","","");
        }
    }

    /**
     * Worker-thread task that submits the editor state. It reads the activity fields when call
     * runs, not when the task is created, so changes made up to that moment are sent.
     */
    class SubmitScheduleTask implements Callable<JSONObject> {
        @Override
        public JSONObject call() {
            ApiClient apiClient = new ApiClient();
            JadwalTrxActivity.this.database = LocalDatabase.getInstance(JadwalTrxActivity.this.getApplicationContext());
            HashMap userMap = JadwalTrxActivity.this.database.getUserDetails();
            String nomor = userMap.get("idmem").toString();
            String pengirim = userMap.get("pengirim").toString();
            String regId = PreferenceManager.getDefaultSharedPreferences(JadwalTrxActivity.this.getApplicationContext()).getString("regID", null);
            TelephonyManager telephony;
            GsmCellLocation gsmCell;
            String mnc = "", mcc = "";
            int cellId = 0;
            int areaCode = 0;
            // Cell tower details are only read when both permissions are granted
            if (ContextCompat.checkSelfPermission(JadwalTrxActivity.this.getApplicationContext(),Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(JadwalTrxActivity.this.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                telephony = (TelephonyManager) JadwalTrxActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                    String networkOperator = telephony.getNetworkOperator();
                    if (!(networkOperator == null || networkOperator.equals(""))) {
                        gsmCell = (GsmCellLocation) telephony.getCellLocation();
                        if (gsmCell != null) {
                            cellId = gsmCell.getCid();
                            areaCode = gsmCell.getLac() & 0xffff;
                            if (networkOperator.length() >= 3) {
                                mcc = networkOperator.substring(0, 3);
                                mnc = networkOperator.substring(3);
                            }
                        }
                    }
                }
            }
            String cid = Integer.toString(cellId);
            String lac = Integer.toString(areaCode);
            HashMap<String, String> params = new HashMap<>();
            CryptoHelper cryptoHelper = new CryptoHelper();
            String encodedMember = "";
            String encodedRegId = "";
            String encryptedMember = "";
            String scheduleId = "";
            String productCode = "";
            String destination1 = "";
            String endUser1 = "";
            String qty1="";
            String destNote1 = "";
            String endUserTitle1 = "";
            String qtyTitle1 = "";
            String dateText = "";
            String repeatType = "";
            String timeText = "";
            String dayOfWeek = "";
            String dayOfMonth = "";
            // Each non-empty field is encrypted with secretKey, and empty ones are sent as "".
            // Fields after a failing encrypt call keep their initial values.
            try {
                encodedMember = CryptoHelper.encode(cryptoHelper.encrypt(nomor, ""));
                encryptedMember = CryptoHelper.encode(cryptoHelper.encrypt(nomor,JadwalTrxActivity.this.secretKey));
                encodedRegId = CryptoHelper.encode(cryptoHelper.encrypt(regId, ""));
                if ((pengirim != null) && (!pengirim.equals(""))) {
                    pengirim = CryptoHelper.encode(cryptoHelper.encrypt(pengirim,JadwalTrxActivity.this.secretKey));
                }
                if ((JadwalTrxActivity.this.selectedId != null) && (!JadwalTrxActivity.this.selectedId.equals(""))) {
                    scheduleId = CryptoHelper.encode(cryptoHelper.encrypt(JadwalTrxActivity.this.selectedId,JadwalTrxActivity.this.secretKey));
                }
                if ((JadwalTrxActivity.this.productCode != null) && (!JadwalTrxActivity.this.productCode.equals(""))) {
                    productCode = CryptoHelper.encode(cryptoHelper.encrypt(JadwalTrxActivity.this.productCode,JadwalTrxActivity.this.secretKey));
                }
                if ((JadwalTrxActivity.this.destination != null) && (!JadwalTrxActivity.this.destination.equals(""))) {
                    destination1 = CryptoHelper.encode(cryptoHelper.encrypt(JadwalTrxActivity.this.destination,JadwalTrxActivity.this.secretKey));
                }
                if ((JadwalTrxActivity.this.endUser != null) && (!JadwalTrxActivity.this.endUser.equals(""))) {
                    endUser1 = CryptoHelper.encode(cryptoHelper.encrypt(JadwalTrxActivity.this.endUser,JadwalTrxActivity.this.secretKey));
                }
                if ((JadwalTrxActivity.this.qty != null) && (!JadwalTrxActivity.this.qty.equals(""))) {
                    qty1 = CryptoHelper.encode(cryptoHelper.encrypt(JadwalTrxActivity.this.qty,JadwalTrxActivity.this.secretKey));
                }
                if ((JadwalTrxActivity.this.destNote != null) && (!JadwalTrxActivity.this.destNote.equals(""))) {
                    destNote1 = CryptoHelper.encode(cryptoHelper.encrypt(JadwalTrxActivity.this.destNote, JadwalTrxActivity.this.secretKey));
                }
                if ((JadwalTrxActivity.this.endUserTitle != null) && (!JadwalTrxActivity.this.endUserTitle.equals(""))) {
                    endUserTitle1 = CryptoHelper.encode(cryptoHelper.encrypt(JadwalTrxActivity.this.endUserTitle, JadwalTrxActivity.this.secretKey));
                }
                if ((JadwalTrxActivity.this.qtyTitle != null) && (!JadwalTrxActivity.this.qtyTitle.equals(""))) {
                    qtyTitle1 = CryptoHelper.encode(cryptoHelper.encrypt(JadwalTrxActivity.this.qtyTitle, JadwalTrxActivity.this.secretKey));
                }
                if ((JadwalTrxActivity.this.dateText != null) && (!JadwalTrxActivity.this.dateText.equals(""))) {
                    dateText = CryptoHelper.encode(cryptoHelper.encrypt(JadwalTrxActivity.this.dateText, JadwalTrxActivity.this.secretKey));
                }
                if ((JadwalTrxActivity.this.repeatType != null) && (!JadwalTrxActivity.this.repeatType.equals(""))) {
                    repeatType = CryptoHelper.encode(cryptoHelper.encrypt(JadwalTrxActivity.this.repeatType, JadwalTrxActivity.this.secretKey));
                }
                if ((JadwalTrxActivity.this.timeText != null) && (!JadwalTrxActivity.this.timeText.equals(""))) {
                    timeText = CryptoHelper.encode(cryptoHelper.encrypt(JadwalTrxActivity.this.timeText, JadwalTrxActivity.this.secretKey));
                }
                if ((JadwalTrxActivity.this.dayOfWeek != null) && (!JadwalTrxActivity.this.dayOfWeek.equals(""))) {
                    dayOfWeek = CryptoHelper.encode(cryptoHelper.encrypt(JadwalTrxActivity.this.dayOfWeek, JadwalTrxActivity.this.secretKey));
                }
                if ((JadwalTrxActivity.this.dayOfMonth != null) && (!JadwalTrxActivity.this.dayOfMonth.equals(""))) {
                    dayOfMonth = CryptoHelper.encode(cryptoHelper.encrypt(JadwalTrxActivity.this.dayOfMonth, JadwalTrxActivity.this.secretKey));
                }
                if ((cid != null) && (!cid.equals(""))) {
                    cid = CryptoHelper.encode(cryptoHelper.encrypt(cid, ""));
                }
                if ((lac != null) && (!lac.equals(""))) {
                    lac = CryptoHelper.encode(cryptoHelper.encrypt(lac, ""));
                }
                if ((mcc != null) && (!mcc.equals(""))) {
                    mcc = CryptoHelper.encode(cryptoHelper.encrypt(mcc, ""));
                }
                if ((mnc != null) && (!mnc.equals(""))) {
                    mnc = CryptoHelper.encode(cryptoHelper.encrypt(mnc, ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("D0001", "1001j");
            params.put("1001", encodedMember);
            params.put("1011", encryptedMember);
            params.put("1110", pengirim);
            // actionMode and scheduleType are put in as plain text. All other editor fields go in
            // the encoded forms built above.
            params.put("j101", JadwalTrxActivity.this.actionMode);
            params.put("1101", productCode);
            params.put("0101", destination1);
            params.put("1010", endUser1);
            params.put("0100", qty1);
            params.put("k001", scheduleId);
            params.put("3010", JadwalTrxActivity.this.scheduleType);
            params.put("3110", dateText);
            params.put("3101", repeatType);
            params.put("3011", timeText);
            params.put("3001", dayOfWeek);
            params.put("3111", dayOfMonth);
            params.put("4001", destNote1);
            params.put("4010", endUserTitle1);
            params.put("4110", qtyTitle1);
            params.put("1111", encodedRegId);
            params.put("2020", cid);
            params.put("2121", lac);
            params.put("2222", mcc);
            params.put("1212", mnc);
            params.put("K0101", setting.appKey);
            params.put("N0101", setting.appName);
            params.put("N0111", setting.appCode);
            params.put("V1001", "10");
            params.put("V1002", "41");
            params.put("V1003", "1");
            // Same blocking post as in StatusUpdateTask. The result is stored in lastResponse and
            // returned to handleTransactionResponse.
            JSONObject response = apiClient.post(setting.apiUrl, params);
            JadwalTrxActivity.lastResponse = response;
            return response;
        }
    }

    /**
     * Worker-thread task for one listing page. Its list holds page, target, query and source by
     * index, as built by requestSchedules.
     */
    class ListScheduleTask implements Callable<JSONObject> {
        private ArrayList<String> params;

        public ListScheduleTask(ArrayList<String> params) {
            this.params = params;
        }

        @Override
        public JSONObject call() {
            JadwalTrxActivity.this.database = LocalDatabase.getInstance(JadwalTrxActivity.this.getApplicationContext());
            String nomor = JadwalTrxActivity.this.database.getUserDetails().get("idmem").toString();
            RequestBuilder requestBuilder = new RequestBuilder();
            String regId = PreferenceManager.getDefaultSharedPreferences(JadwalTrxActivity.this.getApplicationContext()).getString("regID", null);
            // The route fields are written here, before the request is sent, so the callback can
            // pass them on to onSearchResult.
            JadwalTrxActivity.this.routeTarget = params.get(1);
            JadwalTrxActivity.this.routeQuery = params.get(2);
            JadwalTrxActivity.this.routeSource = params.get(3);
            TelephonyManager telephony;
            GsmCellLocation gsmCell;
            String mnc = "", mcc = "";
            int cellId = 0;
            int areaCode = 0;
            // Cell tower details are only read when both permissions are granted
            if (ContextCompat.checkSelfPermission(JadwalTrxActivity.this.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(JadwalTrxActivity.this.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                telephony = (TelephonyManager) JadwalTrxActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                    String networkOperator = telephony.getNetworkOperator();
                    if (!(networkOperator == null || networkOperator.equals(""))) {
                        gsmCell = (GsmCellLocation) telephony.getCellLocation();
                        if (gsmCell != null) {
                            cellId = gsmCell.getCid();
                            areaCode = gsmCell.getLac() & 0xffff;
                            if (networkOperator.length() >= 3) {
                                mcc = networkOperator.substring(0, 3);
                                mnc = networkOperator.substring(3);
                            }
                        }
                    }
                }
            }
            String cid = Integer.toString(cellId);
            String lac = Integer.toString(areaCode);
            String page = params.get(0);
            // Building and sending the request is left to RequestBuilder.requestList with the tag
            // "jdwl"; its return value goes straight to handleScheduleResponse.
            return requestBuilder.requestList(nomor, regId, "jdwl", page, JadwalTrxActivity.this.routeTarget, JadwalTrxActivity.this.routeQuery, JadwalTrxActivity.this.routeSource, cid, lac, mcc, mnc);
        }
    }

    /**
     * Fills the search view with the app's searchable info. Both listener methods return false, so
     * SearchView keeps its default submit action, which sends an ACTION_SEARCH intent; onCreate
     * reads that intent's "query" extra.
     */
    @Override 
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.searchjadwal, menu);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.setMaxWidth(Integer.MAX_VALUE);
            EditText editText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            editText.setHintTextColor(ContextCompat.getColor(this, R.color.warnanamaaplikasi));
            editText.setTextColor(ContextCompat.getColor(this, R.color.warnanamaaplikasi));
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setQueryHint(getString(R.string.search));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override 
                public boolean onQueryTextSubmit(String arg0) {
                    return false;
                }

                @Override 
                public boolean onQueryTextChange(String arg0) {
                    return false;
                }
            });
        }
        return true;
    }

    /**
     * Shared by both editor spinners. The weekday spinner stores position+1 in dayOfWeek and the
     * date spinner stores it in dayOfMonth, so position 0 becomes "1". getChildAt(0) recolours the
     * text shown in the closed spinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
        Spinner spinner = (Spinner) adapterView;
        if (spinner.getId() == R.id.spinner) {
            ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.warnatextinput));
            this.dayOfWeek = String.valueOf(position + 1);
        } else if (spinner.getId() == R.id.spinnertgl) {
            ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.warnatextinput));
            this.dayOfMonth = String.valueOf(position + 1);
        }
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
    
    /**
     * Refresh reloads from offset "0" with no filter, which drops any active search. tambahdata
     * expands the bottom sheet, and all other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.refresh) {
            requestSchedules("0", "","","");
            return true;
        } else if (itemId != R.id.tambahdata) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            return true;
        }
    }
    
    /**
     * Unregisters here and clears the field, so the matching check in onStop does nothing
     * afterwards.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.statusReceiver != null) {
            unregisterReceiver(this.statusReceiver);
            this.statusReceiver = null;
        }
    }
    
    /**
     * Re-registers a new receiver each time the screen resumes, and records this screen in
     * GlobalVariables again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.globalVariables.setCurrentActivity(this);
        this.statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Acts only on the package's ".updsts" action with act "alert", both "judul" and
                // "pesan" present, and alertEnabled true. Every other broadcast is ignored.
                if (intent.getAction().equals(getPackageName() + ".updsts")) {
                    String st = intent.getStringExtra("act");
                    if (!st.equals("alert")) {
                        return;
                    }

                    if (intent.getStringExtra("judul") == null || intent.getStringExtra("pesan") == null) {
                        return;
                    }
                    if (!JadwalTrxActivity.this.alertEnabled) {
                        return;
                    } else {
                        NotificationManager notificationManager = (NotificationManager) JadwalTrxActivity.this.getSystemService(NOTIFICATION_SERVICE);
                        // Clears the notification with id 0 before showing the alert in a dialog.
                        notificationManager.cancel(0);
                        final String getpesan = intent.getStringExtra("pesan");
                        String str_idtrx = intent.getStringExtra("idtrx");
                        // The receipt dialog needs a numeric, non-"0" idtrx and a message that
                        // contains "sukses", "berhasil" or "success" in any case.
                        // StringUtils.isNumeric is false for an empty string, so an empty idtrx
                        // skips it. The second button opens StrukTransaksi with the id as
                        // "kodedata".
                        if ((str_idtrx != null) && StringUtils.isNumeric(str_idtrx) && (!str_idtrx.equals("0")) && ((getpesan.toLowerCase().contains("sukses")) || (getpesan.toLowerCase().contains("berhasil")) || (getpesan.toLowerCase().contains("success"))) ) {
                            new AlertDialog.Builder(JadwalTrxActivity.this)
                                    .setTitle(intent.getStringExtra("judul"))
                                    .setMessage(getpesan)
                                    .setPositiveButton("OK", (dialog, which) -> dialog.cancel())
                                    .setNegativeButton(getApplicationContext().getResources().getString(R.string.cetakstruk), (dialog, which) -> {
                                        Intent strukIntent = new Intent(getApplicationContext(),StrukTransaksi.class);
                                        strukIntent.putExtra("kodedata",intent.getStringExtra("idtrx"));
                                        startActivity(strukIntent);
                                        dialog.cancel();
                                    })
                                    .show();
                        } else if ((intent.getStringExtra("gbc") != null) && !(intent.getStringExtra("gbc").equals(""))) {

                            String gambarclickable = intent.getStringExtra("gbc") != null ? intent.getStringExtra("gbc") : "";
                            String linkclickable = intent.getStringExtra("lbc") != null ? intent.getStringExtra("lbc") : "";
                            String textbtn1 = intent.getStringExtra("tb1") != null ? intent.getStringExtra("tb1") : "";
                            String textbtnok = intent.getStringExtra("tb2") != null ? intent.getStringExtra("tb2") : "";
                            // A "trgbc" of "1" opens links in WebViewActivity. Any other value,
                            // including the default "2", opens them with ACTION_VIEW.
                            String tipelink = intent.getStringExtra("trgbc") != null ? intent.getStringExtra("trgbc") : "2";
                            final Dialog dialogGambar = new Dialog(JadwalTrxActivity.this);
                            dialogGambar.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogGambar.setContentView(R.layout.dialog_image);
                            dialogGambar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // Not cancelable, so the dialog closes only through btn_ok.
                            dialogGambar.setCancelable(false);

                            Button btn_link = dialogGambar.findViewById(R.id.btn_link);
                            Button btn_ok = dialogGambar.findViewById(R.id.btn_ok);
                            ImageView ivImg = dialogGambar.findViewById(R.id.image);
                            TextView tvTitle = dialogGambar.findViewById(R.id.title);
                            TextView tvKeterangan = dialogGambar.findViewById(R.id.keterangan);
                            tvTitle.setText(intent.getStringExtra("judul"));
                            tvKeterangan.setText(getpesan);
                            ivImg.setScaleType(ImageView.ScaleType.FIT_XY);
                            Glide.with(JadwalTrxActivity.this).load(gambarclickable).into(ivImg);
                            // The image is clickable only when a link is given.
                            if (!linkclickable.equals("")) {
                                ivImg.setOnClickListener(v -> {
                                    Intent linkIntent = new Intent();
                                    if (tipelink.equals("1")) {
                                        linkIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                                        linkIntent.putExtra("target", linkclickable);
                                    } else {
                                        linkIntent.setAction(Intent.ACTION_VIEW);
                                        linkIntent.setData(Uri.parse(linkclickable));
                                    }
                                    startActivity(linkIntent);
                                });
                            }

                            // The link button needs both its text and a link. Otherwise it is
                            // hidden.
                            if (!textbtn1.equals("") && !linkclickable.equals("")) {
                                btn_link.setText(textbtn1);
                                btn_link.setVisibility(View.VISIBLE);
                                btn_link.setOnClickListener(v -> {
                                    Intent linkIntent = new Intent();
                                    if (tipelink.equals("1")) {
                                        linkIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                                        linkIntent.putExtra("target", linkclickable);
                                    } else {
                                        linkIntent.setAction(Intent.ACTION_VIEW);
                                        linkIntent.setData(Uri.parse(linkclickable));
                                    }
                                    startActivity(linkIntent);
                                });
                            } else {
                                btn_link.setVisibility(View.GONE);
                            }

                            // btn_ok keeps its layout text unless "tb2" is supplied.
                            if (!textbtnok.equals("")) {
                                btn_ok.setText(textbtnok);
                            }
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogGambar.cancel();
                                }
                            });

                            dialogGambar.show();
                        } else {
                            new AlertDialog.Builder(JadwalTrxActivity.this)
                                    .setTitle(intent.getStringExtra("judul"))
                                    .setMessage(getpesan)
                                    .setPositiveButton("OK", (dialog, which) -> dialog.cancel())
                                    .show();

                        }
                    }
                }
            }
        };
        try {
            // Only senders holding the package's ".permission.UPDSTS" permission can reach the
            // receiver. If registration throws, the field is cleared so that neither onPause nor
            // onStop unregisters it.
            registerReceiver(this.statusReceiver, new IntentFilter(getPackageName() + ".updsts"), getPackageName() + ".permission.UPDSTS", null);
        } catch (Exception e) {
            e.printStackTrace();
            this.statusReceiver = null;
        }
    }
    
    /**
     * Whichever of onPause and onStop runs first unregisters the receiver. The null check keeps
     * the other from calling unregisterReceiver again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(this.statusReceiver!=null){
            this.unregisterReceiver(statusReceiver);
            this.statusReceiver=null;
        }
    }
}
