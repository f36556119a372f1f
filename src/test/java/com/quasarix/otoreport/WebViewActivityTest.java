/*
 * Drives WebViewActivity against the local server and against a second HttpServer started inside a
 * test. It checks that the member id goes into the target URL and how the screen's WebViewClient
 * answers requests: in proxy mode it fetches them itself, and a payment URL is handed on to a
 * purchase screen. It also checks that copied text becomes the destination or the quantity, what
 * the back key and back press do, and the shared push-broadcast alerts. Robolectric's WebView
 * loads nothing, so requests are fed to the client by hand through intercept().
 */
package com.quasarix.otoreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.otoreport.apkakasapay.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivityTest extends ScreenTestBase {
    /**
     * URLs under this prefix are caught by the screen's client and passed on to another screen
     * rather than loaded.
     */
    private static final String PAYMENT = "https://www.telkomsel.com/api/v2/payment/";

    private WebViewActivity open(Intent intent) {
        // The target is always overwritten here, so a test that needs its own target builds the
        // activity itself. "[idmember]" is replaced by the signed-in member's id, e.g.
        // "page?m=M0001".
        return Robolectric.buildActivity(WebViewActivity.class, intent.putExtra("target", server.url() + "page?m=[idmember]")).setup().get();
    }

    private static WebView webView(WebViewActivity screen) {
        return screen.findViewById(R.id.webview);
    }

    private static WebResourceResponse intercept(WebViewActivity screen, String url) {
        return intercept(screen, "GET", url);
    }

    private static WebResourceResponse intercept(WebViewActivity screen, String method, String url) {
        // The request always claims the main frame and carries no headers, so what the client does
        // can depend only on the method and URL.
        return shadowOf(webView(screen)).getWebViewClient().shouldInterceptRequest(webView(screen), new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return method;
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        });
    }

    @Test
    public void loadsTheTargetWithTheMemberId() {
        WebViewActivity screen = open(new Intent());
        assertEquals(server.url() + "page?m=M0001", shadowOf(webView(screen)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(screen).getSettings().getMixedContentMode());
        // a quantity without nosetqty is not taken
        assertEquals("", open(new Intent().putExtra("qty", "2")).qty);
    }

    @Test
    public void proxyModeFetchesWithAuthAndUserAgent() throws Exception {
        Map<String, String> seen = new HashMap<>();
        // A one-element array lets the handler lambda count requests, since a lambda cannot change
        // a local int.
        int[] fetched = {0};
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            fetched[0]++;
            // getFirst gives null for a missing header, so each request overwrites what the one
            // before it left.
            seen.put("Auth", exchange.getRequestHeaders().getFirst("Auth"));
            seen.put("User-Agent", exchange.getRequestHeaders().getFirst("User-Agent"));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        site.start();
        String base = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
        // Mode "3" makes the client fetch each request itself and hand the page the response.
        WebViewActivity screen = open(new Intent().putExtra("modekhusus", "3"));
        // The MIME type comes from the URL's extension: ".svg" gives image/svg+xml, a path with no
        // extension gives text/html, and ".js" gives text/javascript.
        assertEquals("image/svg+xml", intercept(screen, base + "logo.svg").getMimeType());
        // The Auth header is "MBR" plus the member id, e.g. "MBRM0001".
        assertEquals("MBRM0001", seen.get("Auth"));
        assertEquals(webView(screen).getSettings().getUserAgentString(), seen.get("User-Agent"));
        assertEquals("text/html", intercept(screen, base + "page").getMimeType());
        // another host gets no Auth; a form's POST is left to the page
        assertEquals("text/javascript", intercept(screen, base.replace("127.0.0.1", "localhost") + "x.js").getMimeType());
        assertNull(seen.get("Auth"));
        assertEquals(webView(screen).getSettings().getUserAgentString(), seen.get("User-Agent"));
        // A POST gets null, so the WebView sends it itself and the site never sees it.
        assertNull(intercept(screen, "POST", base + "form"));
        assertEquals(3, fetched[0]);
        site.stop(0);
    }

    // the screen that a payment URL's last part is handed on to
    private Intent payment(Intent extras, String url) {
        WebViewActivity screen = open(extras.putExtra("jenis", "PULSA").putExtra("kodebayar", "PAY1"));
        // Null means the client answers nothing itself and starts the next screen instead.
        assertNull(intercept(screen, url));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void paymentUrlHandsItsLastPartToTheRightScreen() {
        // By default the last path segment becomes "tujuan" for IsiPulsaGo, and "kodebayar"
        // becomes "id".
        Intent next = payment(new Intent(), PAYMENT + "081234");
        assertEquals(IsiPulsaGo.class.getName(), next.getComponent().getClassName());
        assertEquals("081234", next.getStringExtra("tujuan"));
        assertEquals("PAY1", next.getStringExtra("id"));
        // "cekbayar" and "sms_end_user" each send the same URL to a different screen.
        assertEquals(IsiPulsaGo2.class.getName(), payment(new Intent().putExtra("cekbayar", "1"), PAYMENT + "081234").getComponent().getClassName());
        assertEquals(EndUserActivity.class.getName(), payment(new Intent().putExtra("sms_end_user", "1"), PAYMENT + "081234").getComponent().getClassName());
        // Once a destination is already given, the last segment ("1" here) is taken as the
        // quantity and sent to QtyActivity.
        next = payment(new Intent().putExtra("tujuan", "0811"), PAYMENT + "1");
        assertEquals(QtyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0811", next.getStringExtra("tujuan"));
        assertEquals("1", next.getStringExtra("qty"));
    }

    @Test
    public void copiedTextBecomesTheDestinationOrTheQuantity() {
        ActivityController<WebViewActivity> first = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("kodebayar", "PAY1").putExtra("target", server.url())).setup();
        WebViewActivity screen = first.get();
        View continueButton = screen.findViewById(R.id.btnLanjutkan);
        // The continue button stays hidden until something usable has been copied.
        assertTrue(continueButton.getVisibility() != View.VISIBLE);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip holding a URI instead of text is ignored, so the destination stays "".
        clipboard.setPrimaryClip(ClipData.newRawUri("gambar", Uri.parse("content://media/1")));
        idle();
        assertEquals("", screen.destination);
        clipboard.setPrimaryClip(ClipData.newPlainText("kode", "081234"));
        idle();
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        continueButton.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(IsiPulsaGo.class.getName(), next.getComponent().getClassName());
        assertEquals("081234", next.getStringExtra("tujuan"));
        first.pause().stop().destroy();

        screen = open(new Intent().putExtra("kodebayar", "PAY1").putExtra("tujuan", "0811"));
        // The clipboard is one system service, so this clip reaches every screen that still
        // listens to it.
        clipboard.setPrimaryClip(ClipData.newPlainText("kode", "3"));
        idle();
        screen.findViewById(R.id.btnLanjutkan).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals("0811", next.getStringExtra("tujuan"));
        assertEquals("3", next.getStringExtra("qty"));
        // the closed screen no longer listens
        assertEquals("081234", first.get().destination);
    }

    @Test
    public void backGoesBackInThePageHistoryThenHome() {
        WebViewActivity screen = open(new Intent());
        shadowOf(webView(screen)).setCanGoBack(true);
        // The back key is consumed while the page has history: it steps back once and starts
        // nothing.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView(screen)).getGoBackInvocations());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // onBackPressed does not use the page history; it starts MainActivity even though the
        // shadow still reports history, and sets reloadState so home re-reads the member.
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainActivity.reloadState.getValue());
    }

    @Test
    public void pushBroadcastAlerts() throws Exception {
        pushAlerts(open(new Intent()));
    }
}
