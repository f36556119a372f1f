/*
 * Robolectric tests of JadwalTrxActivity, the schedule list, driven through its intents, menu
 * items, rows, popups and dialogs. Each test seeds schedules with schedule(product, destination,
 * type, time), opens the screen, and then asserts on the list adapter's rows, the caption and the
 * latest dialog. Saving follows one order: the dialog's button, then a confirmation, then the
 * server's reply dialog, whose OK reloads the list. Failures come from pointing requests at a
 * stopped server, raising the required version, using an unknown member, or answering every
 * request with one fixed body through replying().
 */
package com.quasarix.otoreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.otoreport.apkakasapay.R;
import com.quasarix.otoreport.library.LocalDatabase;
import com.quasarix.otoreport.library.setting;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.HashMap;

import standin.SignIn;
import standin.StandInServer;
import standin.StartApp;

public class JadwalTrxActivityTest extends ScreenTestBase {
    /**
     * setup() takes the activity through create, start and resume; settle() then lets its first
     * request come back, so the tests see the loaded screen.
     */
    private JadwalTrxActivity open(Intent intent) throws Exception {
        JadwalTrxActivity screen = Robolectric.buildActivity(JadwalTrxActivity.class, intent).setup().get();
        settle();
        return screen;
    }

    private static ListView list(JadwalTrxActivity screen) {
        return screen.findViewById(R.id.list);
    }

    /**
     * Items are the row maps themselves, so tests can read keys the row doesn't show, such as
     * tujuan, status and iddata.
     */
    @SuppressWarnings("unchecked")
    private static HashMap<String, String> row(JadwalTrxActivity screen, int position) {
        return (HashMap<String, String>) list(screen).getAdapter().getItem(position);
    }

    private static String caption(JadwalTrxActivity screen) {
        return ((TextView) screen.findViewById(R.id.hasilpencarian)).getText().toString();
    }

    /**
     * Builds the view through the adapter instead of looking up a laid-out child, so rows past the
     * screen, such as row 20, work too.
     */
    private static View rowView(JadwalTrxActivity screen, int position) {
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    private static void clickRow(JadwalTrxActivity screen, int position) {
        list(screen).performItemClick(rowView(screen, position), position, position);
    }

    private static void popup(int itemId) {
        // The latest popup is the one the last row click opened; findItem gives null for an item
        // the popup doesn't offer, so tests that need an optional item check for it first.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    private static void press(AlertDialog dialog, int button) {
        // idle() after the click runs the work it posted to the main thread before the test goes
        // on.
        dialog.getButton(button).performClick();
        idle();
    }

    // the open schedule dialog's Save, Yes in the confirmation, OK on the reply; then the list reloads
    private static AlertDialog submit(AlertDialog scheduleDialog) throws Exception {
        // Save opens a confirmation, which then becomes the latest alert dialog.
        scheduleDialog.findViewById(R.id.btnSubmit).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // settle() waits out the save request and returns the reply dialog.
        return settle();
    }

    // MenuLauncher's list of the menu's products, once the server has answered
    private static AlertDialog productList() throws InterruptedException {
        // AsyncRunner answers on its own thread and only then posts to the main thread, so the
        // test polls instead of idling once.
        StartApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Intent handOff(String productCode, String destination) {
        // The extras another screen hands over; namaprovider later appears as the dialog's
        // operator.
        return new Intent().putExtra("id", productCode).putExtra("tujuan", destination)
                .putExtra("namaproduk", "Pulsa 10.000").putExtra("namaprovider", "Telkomsel");
    }

    @Test
    public void listLoadsRowsAndCaption() throws Exception {
        // Type 1 shows as Harian and type 3 as Bulanan; the time 7:30 comes back padded as 07:30.
        schedule("S10", "081100001", "1", "7:30");
        schedule("PLN20", "51234", "3", "8:00");
        JadwalTrxActivity screen = open(new Intent());
        assertEquals(2, list(screen).getAdapter().getCount());
        // The caption counts the rows shown out of the total, here 2 of 2.
        assertEquals("Menampilkan 2 dari 2", caption(screen));
        View first = rowView(screen, 0);
        assertEquals("Harian", ((TextView) first.findViewById(R.id.jenisjadwal)).getText().toString());
        assertEquals("Setiap hari, 07:30", ((TextView) first.findViewById(R.id.waktujadwal)).getText().toString());
        assertEquals("Pulsa 10.000 ke 081100001", ((TextView) first.findViewById(R.id.keterangan)).getText().toString());
        assertEquals("Bulanan", row(screen, 1).get("jenisjadwal"));
    }

    @Test
    public void emptyListSaysNoData() throws Exception {
        JadwalTrxActivity screen = open(new Intent());
        // With no schedules the caption is nodata, and the adapter is still set, just empty.
        assertEquals(screen.getString(R.string.nodata), caption(screen));
        assertEquals(0, list(screen).getAdapter().getCount());
    }

    @Test
    public void showMoreLoadsTheNextPage() throws Exception {
        // 25 schedules: the first page holds 20 plus a show-more row at position 20, giving 21
        // rows.
        for (int i = 0; i < 25; i++) {
            schedule("S10", "0811000" + i, "1", "7:30");
        }
        JadwalTrxActivity screen = open(new Intent());
        assertEquals(21, list(screen).getAdapter().getCount());
        assertEquals(screen.getString(R.string.showmore), row(screen, 20).get("jenisjadwal"));
        // Clicking that row loads the other 5, which replace the show-more row: 25 rows, the last
        // one 081100024.
        clickRow(screen, 20);
        settle();
        assertEquals(25, list(screen).getAdapter().getCount());
        assertEquals("081100024", row(screen, 24).get("tujuan"));
        assertEquals("Menampilkan 25 dari 25", caption(screen));

        // a reload that finds nothing clears the longer list too
        SignIn.signIn(RuntimeEnvironment.getApplication(), "M0002");
        // M0002 has none of these schedules, so the reload returns zero rows.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        settle();
        assertEquals(0, list(screen).getAdapter().getCount());
    }

    @Test
    public void searchListsOnlyMatchingDestinations() throws Exception {
        schedule("S10", "081100001", "1", "7:30");
        schedule("S10", "082200002", "1", "7:30");
        schedule("S10", "081100003", "1", "7:30");
        // A search intent with the query 0811 matches 081100001 and 081100003 but not 082200002,
        // and keeps them in order.
        JadwalTrxActivity screen = open(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "0811"));
        assertEquals(2, list(screen).getAdapter().getCount());
        assertEquals("081100003", row(screen, 1).get("tujuan"));
    }

    @Test
    public void emptySearchAsksNothing() throws Exception {
        schedule("S10", "081100001", "1", "7:30");
        JadwalTrxActivity screen = open(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, ""));
        // An empty query sends no request: no dialog appears and the list never gets an adapter.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(list(screen).getAdapter());
    }

    @Test
    public void refreshReloads() throws Exception {
        schedule("S10", "081100001", "1", "7:30");
        JadwalTrxActivity screen = open(new Intent());
        // Added after the screen loaded, so it shows only once the refresh item reloads the list.
        schedule("S10", "081100002", "1", "7:30");
        shadowOf(screen).clickMenuItem(R.id.refresh);
        settle();
        assertEquals(2, list(screen).getAdapter().getCount());
    }

    @Test
    public void addFromTheProductSheet() throws Exception {
        JadwalTrxActivity screen = open(new Intent());
        // tambahdata opens the product sheet, which the test checks through sheetExpanded.
        shadowOf(screen).clickMenuItem(R.id.tambahdata);
        idle();
        assertTrue(screen.sheetExpanded);

        // The menu button opens MenuLauncher's product list, with each item labeled bnama - nama.
        screen.findViewById(R.id.menu360912).performClick();
        AlertDialog products = productList();
        assertEquals("PLN - Token 20.000", shadowOf(products).getItems()[0].toString());
        shadowOf(products).clickOnItem(0);
        idle();
        AlertDialog number = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(number).getView()).setText("51230001");
        // OK with a number starts JadwalTrxActivity carrying the product's kode, PLN20, as id.
        press(number, AlertDialog.BUTTON_POSITIVE);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("PLN20", next.getStringExtra("id"));
        // Opening that intent shows the new-schedule dialog already filled with the operator and
        // the number.
        JadwalTrxActivity adding = open(next);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PLN", ((TextView) dialog.findViewById(R.id.operator)).getText().toString());
        assertEquals("51230001", ((TextView) dialog.findViewById(R.id.nomordipilih)).getText().toString());
        AlertDialog reply = submit(dialog);
        assertEquals("Jadwal disimpan", shadowOf(reply).getMessage().toString());
        press(reply, AlertDialog.BUTTON_POSITIVE);
        settle();
        // After the reply's OK the list reloads with the new row, typed Sekali because the dialog
        // starts on once.
        assertEquals("Token 20.000 ke 51230001", row(adding, 0).get("keterangan"));
        assertEquals("Sekali", row(adding, 0).get("jenisjadwal"));
    }

    @Test
    public void productSheetHidesMenusByLevelAndRefusesAnEmptyNumber() throws Exception {
        // M0002's level hides the two menus listed in RequestBuilder's HIDDEN_MENUS, while the
        // other menus stay visible.
        SignIn.signIn(RuntimeEnvironment.getApplication(), "M0002");
        JadwalTrxActivity screen = open(new Intent());
        assertEquals(View.GONE, screen.findViewById(R.id.menu360924).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.menu361284).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.menu360913).getVisibility());

        screen.findViewById(R.id.menu360913).performClick();
        shadowOf(productList()).clickOnItem(1);
        idle();
        // OK with nothing typed gives the nomorkosong toast and starts no screen.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.nomorkosong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void handOffOpensTheFilledDialog() throws Exception {
        // Each extra lands in its own field: qty, enduser, the number's caption from descnotujuan,
        // and the title Tambah Jadwal for a new schedule.
        open(handOff("S10", "081299").putExtra("qty", "2").putExtra("titleqty", "Jumlah")
                .putExtra("enduser", "0813").putExtra("titlenoenduser", "No pelanggan").putExtra("descnotujuan", "Nomor HP"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tambah Jadwal", ((TextView) dialog.findViewById(R.id.JudulSection)).getText().toString());
        assertEquals("S10", ((TextView) dialog.findViewById(R.id.kodeproduk)).getText().toString());
        assertEquals("Telkomsel", ((TextView) dialog.findViewById(R.id.operator)).getText().toString());
        assertEquals("Nomor HP", ((TextView) dialog.findViewById(R.id.textmasukkannomor)).getText().toString());
        assertEquals("081299", ((TextView) dialog.findViewById(R.id.nomordipilih)).getText().toString());
        assertEquals("2", ((TextView) dialog.findViewById(R.id.jumlahqty)).getText().toString());
        assertEquals("0813", ((TextView) dialog.findViewById(R.id.nomorenduser)).getText().toString());
        // A new schedule starts on once: the once section shows and the repeat section is hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.setsekali).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.setberulang).getVisibility());
    }

    @Test
    public void dialogSendsTheRepeatThatIsShown() throws Exception {
        JadwalTrxActivity screen = open(handOff("S10", "081299"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dialog.findViewById(R.id.radio_berulang)).performClick();
        idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.formsetmingguan).getVisibility());
        RecyclerView options = dialog.findViewById(R.id.recyclerView);
        options.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.formsetharian).getVisibility());
        // once, then repeating again: weekly is marked, so weekly is sent
        ((RadioButton) dialog.findViewById(R.id.radio_sekali)).performClick();
        ((RadioButton) dialog.findViewById(R.id.radio_berulang)).performClick();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(2);
        idle();
        press(submit(dialog), AlertDialog.BUTTON_POSITIVE);
        settle();
        // The reply's OK reloads the list, so the first row is the schedule just saved.
        assertEquals("Mingguan", row(screen, 0).get("jenisjadwal"));
        assertTrue(row(screen, 0).get("waktujadwal").startsWith("Setiap Rabu, "));

        // Editing that row: the third repeat option shows the monthly form, and date index 9 comes
        // back as tanggal 10.
        clickRow(screen, 0);
        popup(R.id.editjadwal);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        idle();
        ((RecyclerView) dialog.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.formsetbulanan).getVisibility());
        ((Spinner) dialog.findViewById(R.id.spinnertgl)).setSelection(9);
        idle();
        press(submit(dialog), AlertDialog.BUTTON_POSITIVE);
        settle();
        assertTrue(row(screen, 0).get("waktujadwal").startsWith("Setiap tanggal 10, "));
    }

    @Test
    public void editKeepsTheIdAndChangesTheTime() throws Exception {
        schedule("S10", "081100001", "1", "7:30");
        JadwalTrxActivity screen = open(new Intent());
        // Kept to check that editing changes the row in place rather than adding a new one.
        String id = row(screen, 0).get("iddata");
        clickRow(screen, 0);
        popup(R.id.editjadwal);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ubah Jadwal", ((TextView) dialog.findViewById(R.id.JudulSection)).getText().toString());
        EditText time = dialog.findViewById(R.id.jamharian);
        assertEquals("07:30", time.getText().toString());
        // Tapping the time field opens a TimePickerDialog; hour 21 and minute 5 come back as
        // 21:05.
        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 5);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("21:05", time.getText().toString());
        press(submit(dialog), AlertDialog.BUTTON_POSITIVE);
        settle();
        assertEquals(1, list(screen).getAdapter().getCount());
        assertEquals(id, row(screen, 0).get("iddata"));
        assertEquals("Setiap hari, 21:05", row(screen, 0).get("waktujadwal"));
    }

    @Test
    public void deactivateActivateAndDelete() throws Exception {
        schedule("S10", "081100001", "1", "7:30");
        JadwalTrxActivity screen = open(new Intent());
        clickRow(screen, 0);
        // Deactivating asks first: settle() returns the confirmation, and Yes sends the change,
        // after which status reads 9.
        popup(R.id.nonaktifkanjadwal);
        press(settle(), AlertDialog.BUTTON_POSITIVE);
        settle();
        assertEquals("9", row(screen, 0).get("status"));

        clickRow(screen, 0);
        // A deactivated row's popup offers aktifkanjadwal, which sets status back to 0.
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.aktifkanjadwal));
        popup(R.id.aktifkanjadwal);
        press(settle(), AlertDialog.BUTTON_POSITIVE);
        settle();
        assertEquals("0", row(screen, 0).get("status"));

        clickRow(screen, 0);
        popup(R.id.hapusjadwal);
        // Delete's confirmation shows at once, with no request before it, so the latest dialog is
        // pressed directly.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog reply = settle();
        assertEquals("Jadwal dihapus", shadowOf(reply).getMessage().toString());
        press(reply, AlertDialog.BUTTON_POSITIVE);
        settle();
        assertEquals(0, list(screen).getAdapter().getCount());
        assertEquals(screen.getString(R.string.nodata), caption(screen));
    }

    @Test
    public void copyPutsTheScheduleOnTheClipboard() throws Exception {
        schedule("S10", "081100001", "1", "7:30");
        JadwalTrxActivity screen = open(new Intent());
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        clickRow(screen, 0);
        popup(R.id.copypesan);
        assertEquals("Pulsa 10.000 ke 081100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Cleared so the long-press check proves its own copy rather than finding the popup's.
        clipboard.clearPrimaryClip();
        list(screen).getOnItemLongClickListener().onItemLongClick(list(screen), rowView(screen, 0), 0, 0);
        assertEquals("Pulsa 10.000 ke 081100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void refusedSaveShowsTheReason() throws Exception {
        // NOPE is a product code the server refuses; its reason is shown as the message under
        // Gagal.
        open(handOff("NOPE", "081299"));
        AlertDialog reply = submit(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Gagal", shadowOf(reply).getTitle().toString());
        assertEquals("Produk tidak dikenal", shadowOf(reply).getMessage().toString());
    }

    @Test
    public void outdatedAppIsToldToUpdate() throws Exception {
        // The request carries version 10, 41, 1 from RequestBuilder's V1001 to V1003; a minimum of
        // 10.42.0 is newer, so the first load asks for an update.
        server.minimumVersion = new int[]{10, 42, 0};
        open(new Intent());
        AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pembaruan tersedia", shadowOf(reply).getTitle().toString());
        assertEquals("Perbarui", reply.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void signedOutGoesHomeWithLogout() throws Exception {
        // An idmem the server doesn't know ends the session; OK goes home with logout true, which
        // makes MainActivity clear the user row.
        LocalDatabase.getInstance(RuntimeEnvironment.getApplication()).updateRecord("user", "idmem='X9999'", "1");
        JadwalTrxActivity screen = open(new Intent());
        AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sesi berakhir", shadowOf(reply).getTitle().toString());
        press(reply, AlertDialog.BUTTON_POSITIVE);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("logout", false));
    }

    @Test
    public void unreachableServerSaysNoInternet() throws Exception {
        // A server started and stopped at once leaves a URL where nothing answers; ApiClient then
        // returns null, which the screen shows as nointernet.
        StandInServer gone = new StandInServer(0);
        gone.stop();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("apiurl", gone.url()).commit();
        JadwalTrxActivity screen = open(new Intent());
        AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.nointernet), shadowOf(reply).getMessage().toString());
        press(reply, AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    // the server's place taken by one that gives every request the same reply
    private static HttpServer replying(String reply) throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        odd.createContext("/", exchange -> {
            // The length passed is the character count, which equals the byte count only for ASCII
            // text like these replies.
            exchange.sendResponseHeaders(200, reply.length());
            exchange.getResponseBody().write(reply.getBytes());
            exchange.close();
        });
        odd.start();
        // Set directly on the static field, so every request that follows goes to this server.
        setting.apiUrl = "http://127.0.0.1:" + odd.getAddress().getPort() + "/";
        return odd;
    }

    private static void assertFailed(AlertDialog reply, String title, String message) {
        assertEquals(title, shadowOf(reply).getTitle().toString());
        assertEquals(message, shadowOf(reply).getMessage().toString());
    }

    @Test
    public void unknownOrUnreadableRepliesEndTheLoading() throws Exception {
        // Member fields appended to most of the replies below, closing the JSON object.
        String user = ",\"level\":\"1\",\"saldo\":\"0\",\"komisi\":\"0\",\"poin\":\"0\",\"nama\":\"A\",\"flashnews\":\"\"}";
        schedule("S10", "081100001", "1", "7:30");
        JadwalTrxActivity screen = open(handOff("S10", "081299"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String noInternet = screen.getString(R.string.nointernet);
        // Status 02 without a message: both the save and the deactivate request fail with the
        // nointernet text under Gagal.
        HttpServer odd = replying("{\"0001\":\"02\"" + user);
        assertFailed(submit(dialog), "Gagal", noInternet);
        clickRow(screen, 0);
        popup(R.id.nonaktifkanjadwal);
        assertFailed(settle(), "Gagal", noInternet);
        // Each server is stopped before the next one replaces the URL.
        odd.stop(0);
        // Status 00, but with fields that aren't readable replies: still a failure with
        // nointernet.
        odd = replying("{\"0001\":\"00\",\"0101\":\"x\",\"1001\":\"y\"" + user);
        assertFailed(submit(dialog), "Gagal", noInternet);
        odd.stop(0);
        // A failing list refresh is titled with R.string.error instead of Gagal.
        odd = replying("{\"0001\":\"02\",\"0101\":\"x\",\"0102\":\"y\"}");
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertFailed(settle(), screen.getString(R.string.error), noInternet);
        odd.stop(0);
    }

    @Test
    public void pushBroadcastAlerts() throws Exception {
        pushAlerts(open(new Intent()));
    }

    @Test
    public void homeAndBack() throws Exception {
        // Opened from the home screen with back set to main: the toolbar's navigation button goes
        // to MainActivity and sets reloadState, so the member is re-read.
        JadwalTrxActivity screen = open(new Intent().putExtra("back", "main"));
        androidx.appcompat.widget.Toolbar toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainActivity.reloadState.getValue());

        shadowOf(screen).clickMenuItem(R.id.tambahdata);
        idle();
        // With the product sheet open, the first back press only closes the sheet; the second
        // leaves for MainActivity.
        screen.onBackPressed();
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
