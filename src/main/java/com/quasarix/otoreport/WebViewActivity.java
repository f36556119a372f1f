/*
 * Shows a web page inside the app, loaded from the "target" extra with every "[idmember]"
 * placeholder replaced by the stored member id, and can pass a captured destination or quantity on
 * to the next purchase screen. onCreate copies the intent extras into fields and then picks a
 * WebViewClient by mode. Mode "3" fetches each GET again with an Auth header for the target host.
 * Mode "4" watches for requests to a fixed payment URL prefix and starts the next screen from
 * them. When a payment code is given, clipboard changes fill destination or qty, a view model
 * slides a continue button in, and its click runs proceedToNextPage.
 */
package com.quasarix.otoreport;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import org.apache.commons.lang3.StringUtils;

import com.bumptech.glide.Glide;
import com.quasarix.otoreport.library.GlobalVariables;
import com.quasarix.otoreport.library.LocalDatabase;
import com.quasarix.otoreport.library.setting;
import com.otoreport.apkakasapay.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebViewActivity extends AppCompatActivity {
    WebView webView;
    String targetUrl;
    Button continueButton;
    /**
     * Most of these are copied from same-named intent extras in onCreate, with the empty string
     * standing for an absent extra; the routing checks compare against "" rather than null.
     * destination and qty are later overwritten by clipboard reads and by PaymentUrlClient.
     */
    String userAgent, memberId, mode, paymentCode = "", qty = "", noSetQty = "", qtyOpt = "", checkPayment = "", smsEndUser = "", serviceType = "", title = "", destDescription = "", styleInput = "", titleNoEndUser = "", textNoEndUser = "", styleInputEndUser = "", titleQty = "", textQty = "", styleInputQty = "", destination = "";
    GlobalVariables globalVariables;
    setting appSetting;

    /**
     * True only when no non-empty "tujuan" extra arrived; readClipboardCode uses it to decide
     * whether copied text becomes the destination or the quantity.
     */
    boolean awaitingDestination = true;
    /**
     * Created only when a payment code is present, so it stays null otherwise; readClipboardCode
     * checks the payment code before using it, and proceedToNextPage is reachable only through the
     * button wired up in that same branch.
     */
    private ButtonVisibilityViewModel viewModel;
    /**
     * Non-null exactly while registered, so onPause and onStop, which can both run, unregister it
     * at most once.
     */
    private BroadcastReceiver updateReceiver;
    /**
     * Held in a field so the same instance added in onCreate can be removed in onDestroy; removing
     * it needs that same instance.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipboardListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            readClipboardCode();
        }
    };

    /**
     * Read once in onCreate from the "pesanalertaktif" preference, defaulting to true; when false,
     * every alert broadcast is dropped without a dialog.
     */
    boolean alertEnabled;


    /**
     * Raises MainActivity.reloadState before starting MainActivity, the same as onBackPressed;
     * this activity is not finished here.
     */
    private void goHome(View v){
        MainActivity.reloadState.setValue(true);
        Intent main = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(main);
    }

    /**
     * Needs a payment code plus a destination or a quantity, otherwise nothing happens. Example:
     * paymentCode "P1", destination "12345", qty "", smsEndUser "", checkPayment "1" skips the qty
     * branch and the end-user branch and opens IsiPulsaGo2.
     */
    private void proceedToNextPage(View v){
        if(!paymentCode.equals("") && (!destination.equals("") || !qty.equals(""))){
            // Hiding the button triggers setContinueButtonVisible(false), which slides it down
            // because a destination may be set by now.
            viewModel.setShowButton(false);
            Intent nextPage;
            // Exact string match, so a quantity of "01" or " 1" takes the other branches. Only
            // this branch forwards "nosetqty" and "qtyopt".
            if (qty.equals("1")){
                nextPage = new Intent(getApplicationContext(), QtyActivity.class);
                nextPage.putExtra("id", paymentCode);
                nextPage.putExtra("tujuan", destination);
                nextPage.putExtra("jenis", serviceType);
                nextPage.putExtra("title", title);
                nextPage.putExtra("descnotujuan", destDescription);
                nextPage.putExtra("styleinput", styleInput);
                nextPage.putExtra("titlenoenduser", titleNoEndUser);
                nextPage.putExtra("textnoenduser", textNoEndUser);
                nextPage.putExtra("styleinputenduser", styleInputEndUser);
                nextPage.putExtra("output", "");
                nextPage.putExtra("enduser", smsEndUser);
                nextPage.putExtra("qty", qty);
                nextPage.putExtra("titleqty", titleQty);
                nextPage.putExtra("textqty", textQty);
                nextPage.putExtra("nosetqty", noSetQty);
                nextPage.putExtra("qtyopt", qtyOpt);
                nextPage.putExtra("styleinputqty", styleInputQty);
                nextPage.putExtra("cekbayar", checkPayment);
            } else {
                // smsEndUser "1" sends the user to EndUserActivity; any other value picks between
                // the two top-up screens by checkPayment.
                if(!smsEndUser.equals("1")){
                    if(checkPayment.equals("1")){
                        nextPage = new Intent(getApplicationContext(), IsiPulsaGo2.class);
                    }else{
                        nextPage = new Intent(getApplicationContext(), IsiPulsaGo.class);
                    }
                    nextPage.putExtra("id", paymentCode);
                    nextPage.putExtra("tujuan", destination);
                    nextPage.putExtra("jenis", serviceType);
                    nextPage.putExtra("title", title);
                    nextPage.putExtra("descnotujuan", destDescription);
                    nextPage.putExtra("styleinput", styleInput);
                    nextPage.putExtra("titlenoenduser", titleNoEndUser);
                    nextPage.putExtra("textnoenduser", textNoEndUser);
                    nextPage.putExtra("styleinputenduser", styleInputEndUser);
                    nextPage.putExtra("output", "");
                    // The end-user extra is blanked on this route, while the other two routes
                    // forward smsEndUser.
                    nextPage.putExtra("enduser", "");
                    nextPage.putExtra("qty", qty);
                    nextPage.putExtra("titleqty", titleQty);
                    nextPage.putExtra("textqty", textQty);
                    nextPage.putExtra("styleinputqty", styleInputQty);
                    nextPage.putExtra("cekbayar", checkPayment);
                    nextPage.putExtra("backmain", "1");
                }else{
                    nextPage = new Intent(getApplicationContext(), EndUserActivity.class);
                    nextPage.putExtra("id", paymentCode);
                    nextPage.putExtra("tujuan", destination);
                    nextPage.putExtra("jenis", serviceType);
                    nextPage.putExtra("title", title);
                    nextPage.putExtra("descnotujuan", destDescription);
                    nextPage.putExtra("styleinput", styleInput);
                    nextPage.putExtra("titlenoenduser", titleNoEndUser);
                    nextPage.putExtra("textnoenduser", textNoEndUser);
                    nextPage.putExtra("styleinputenduser", styleInputEndUser);
                    nextPage.putExtra("output", "");
                    nextPage.putExtra("enduser", smsEndUser);
                    nextPage.putExtra("qty", qty);
                    nextPage.putExtra("titleqty", titleQty);
                    nextPage.putExtra("textqty", textQty);
                    nextPage.putExtra("styleinputqty", styleInputQty);
                    nextPage.putExtra("cekbayar", checkPayment);

                }
            }
            startActivity(nextPage);
        }
    }

    /**
     * Observer of the view model's flag. When the flag is false and the destination is empty, the
     * button is left as it is. On the first call from onCreate that means it stays INVISIBLE
     * rather than being slid down and set to GONE.
     */
    private void setContinueButtonVisible(Boolean state){
        if (state){
            slideUp(continueButton);
        } else if(!destination.equals("")){
            slideDown(continueButton);
        }
    }

    /**
     * Takes the text of the first clip item only. It gives up when there is no clip, no payment
     * code, or the item has no text, as with a URI-only clip. The whole text is stored without
     * trimming. Example: a preset "tujuan" makes awaitingDestination false, so copying "3" sets
     * qty to "3" and shows the button.
     */
    private void readClipboardCode(){
        ClipboardManager myClipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        if (myClipboard.hasPrimaryClip() && !paymentCode.equals("") && myClipboard.getPrimaryClip().getItemAt(0).getText() != null){
            String read_data = myClipboard.getPrimaryClip().getItemAt(0).getText().toString();
            if (awaitingDestination){
                destination = read_data;
            } else {
                qty = read_data;
            }
            viewModel.setShowButton(true);
        }
    }

    /**
     * Used in mode "3": it fetches each GET request itself with DefaultHttpClient so it can add
     * its own headers, then hands the body to the WebView. Returning null from any path lets the
     * WebView load the request normally, without the extra headers.
     */
    private class ProxyWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // only a GET can be fetched again here: the body of any other request can't be read, so the page sends it itself
            if (!request.getMethod().equals("GET")) {
                return null;
            }
            try {
                // A new client is built per request, so no connection or cookie state is shared
                // between intercepted requests.
                DefaultHttpClient client = new DefaultHttpClient();
                HttpGet httpRequest = new HttpGet(request.getUrl().toString());

                // Only requests to the same host as targetUrl get the Auth header, built from
                // setting.authKey upper-cased and followed by the already upper-cased member id; a
                // script fetched from another host gets no Auth header.
                if (Uri.parse(targetUrl).getHost().equals(request.getUrl().getHost())) {
                    httpRequest.setHeader("Auth", setting.authKey.toUpperCase() + memberId);
                }
                // userAgent is read from the WebView's own settings in onCreate, so these fetched
                // requests carry the same user agent string the WebView would send.
                httpRequest.setHeader("User-Agent", userAgent);
                httpRequest.setHeader("Access-Control-Allow-Origin","*");

                // shouldInterceptRequest is called off the UI thread, so this blocking call waits
                // there. The body is passed through as is, whatever the HTTP status.
                HttpResponse httpResponse = client.execute(httpRequest);

                if (httpResponse.getEntity() != null) {
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    String mimeType = getMimeTypeForUrl(request.getUrl().toString());

                    // The type is guessed from the URL's extension, not from the response headers;
                    // an address with no known extension, such as a bare path, is served as
                    // text/html. The charset is always declared as UTF-8.
                    if (mimeType == null) {
                        return new WebResourceResponse("text/html", "UTF-8", inputStream);
                    } else {
                        return new WebResourceResponse(mimeType, "UTF-8", inputStream);
                    }
                }
            } catch (ClientProtocolException error) {
                return null;
            } catch (IOException ignore) {
                return null;
            }
            return null;
        }
    }

    /**
     * Used in mode "4", which onCreate forces whenever a "jenis" extra exists. Every request of
     * any method is checked. A request whose URL contains the fixed payment API prefix supplies a
     * value and may start the next screen. All requests are still loaded normally through super.
     */
    private class PaymentUrlClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String requestUrl = request.getUrl().toString();
            if (requestUrl.contains("https://www.telkomsel.com/api/v2/payment/")) {
                // String.split drops trailing empty strings, so a URL ending in "payment/ABC/"
                // still yields "ABC". A query string is not removed, so "ABC?x=1" is taken whole.
                String[] urlTokenizer = requestUrl.split("/");
                String afterPaymentUrlPart = urlTokenizer[urlTokenizer.length - 1];

                // The first matching request fills an empty destination and each later one
                // overwrites qty. Example: with no preset destination, a first match gives
                // destination "ABC"; a second match ending in "1" sets qty "1" and opens
                // QtyActivity.
                if (destination.isEmpty()) {
                    destination = afterPaymentUrlPart;
                } else {
                    qty = afterPaymentUrlPart;
                }

                // Same condition and routing as proceedToNextPage. Without a payment code the
                // captured values are still stored, but no screen opens. The button is not hidden
                // on this route.
                if(!paymentCode.equals("") && (!destination.equals("") || !qty.equals(""))){
                    Intent nextPage;
                    if (qty.equals("1")){
                        nextPage = new Intent(getApplicationContext(), QtyActivity.class);
                        nextPage.putExtra("id", paymentCode);
                        nextPage.putExtra("tujuan", destination);
                        nextPage.putExtra("jenis", serviceType);
                        nextPage.putExtra("title", title);
                        nextPage.putExtra("descnotujuan", destDescription);
                        nextPage.putExtra("styleinput", styleInput);
                        nextPage.putExtra("titlenoenduser", titleNoEndUser);
                        nextPage.putExtra("textnoenduser", textNoEndUser);
                        nextPage.putExtra("styleinputenduser", styleInputEndUser);
                        nextPage.putExtra("output", "");
                        nextPage.putExtra("enduser", smsEndUser);
                        nextPage.putExtra("qty", qty);
                        nextPage.putExtra("titleqty", titleQty);
                        nextPage.putExtra("textqty", textQty);
                        nextPage.putExtra("nosetqty", noSetQty);
                        nextPage.putExtra("qtyopt", qtyOpt);
                        nextPage.putExtra("styleinputqty", styleInputQty);
                        nextPage.putExtra("cekbayar", checkPayment);
                    } else {
                        if(!smsEndUser.equals("1")){
                            if(checkPayment.equals("1")){
                                nextPage = new Intent(getApplicationContext(), IsiPulsaGo2.class);
                            }else{
                                nextPage = new Intent(getApplicationContext(), IsiPulsaGo.class);
                            }
                            nextPage.putExtra("id", paymentCode);
                            nextPage.putExtra("tujuan", destination);
                            nextPage.putExtra("jenis", serviceType);
                            nextPage.putExtra("title", title);
                            nextPage.putExtra("descnotujuan", destDescription);
                            nextPage.putExtra("styleinput", styleInput);
                            nextPage.putExtra("titlenoenduser", titleNoEndUser);
                            nextPage.putExtra("textnoenduser", textNoEndUser);
                            nextPage.putExtra("styleinputenduser", styleInputEndUser);
                            nextPage.putExtra("output", "");
                            nextPage.putExtra("enduser", "");
                            nextPage.putExtra("qty", qty);
                            nextPage.putExtra("titleqty", titleQty);
                            nextPage.putExtra("textqty", textQty);
                            nextPage.putExtra("styleinputqty", styleInputQty);
                            nextPage.putExtra("cekbayar", checkPayment);
                            nextPage.putExtra("backmain", "1");
                        }else{
                            nextPage = new Intent(getApplicationContext(), EndUserActivity.class);
                            nextPage.putExtra("id", paymentCode);
                            nextPage.putExtra("tujuan", destination);
                            nextPage.putExtra("jenis", serviceType);
                            nextPage.putExtra("title", title);
                            nextPage.putExtra("descnotujuan", destDescription);
                            nextPage.putExtra("styleinput", styleInput);
                            nextPage.putExtra("titlenoenduser", titleNoEndUser);
                            nextPage.putExtra("textnoenduser", textNoEndUser);
                            nextPage.putExtra("styleinputenduser", styleInputEndUser);
                            nextPage.putExtra("output", "");
                            nextPage.putExtra("enduser", smsEndUser);
                            nextPage.putExtra("qty", qty);
                            nextPage.putExtra("titleqty", titleQty);
                            nextPage.putExtra("textqty", textQty);
                            nextPage.putExtra("styleinputqty", styleInputQty);
                            nextPage.putExtra("cekbayar", checkPayment);

                        }
                    }
                    // Only this route adds "mode" = "omni", which lets the next screen tell a
                    // captured request from a button press.
                    nextPage.putExtra("mode", "omni");
                    startActivity(nextPage);
                }
            }

            // The default WebViewClient implementation returns null, so the request that was just
            // inspected is loaded normally by the WebView.
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Maps a URL's file extension to a MIME type. A few web font, image and script types are fixed
     * in the switch. Every other extension, including an empty one, goes to the system
     * MimeTypeMap, which may return null. Example: "font.woff2?v=3" gives extension "woff2" once
     * the query is stripped, so "application/font-woff2" is returned.
     */
    public String getMimeTypeForUrl(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mime = null;
        if (extension != null) {
            switch (extension) {
                case "ico":
                    return "image/x-icon";
                case "webp":
                    return "image/webp";
                case "woff":
                    return "application/font-woff";
                case "woff2":
                    return "application/font-woff2";
                case "ttf":
                    return "application/x-font-ttf";
                case "eot":
                    return "application/vnd.ms-fontobject";
                case "svg":
                    return "image/svg+xml";
                case "js":
                    return "text/javascript";
                case "html":
                case "htm":
                    return "text/html";
                default:
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    break;
            }
        }
        return mime;
    }

    /**
     * Reached only when onKeyDown passes the back key on, which happens when the WebView has no
     * history. It then goes to MainActivity with the reload flag set instead of just closing this
     * screen.
     */
    @Override
    public void onBackPressed() {
        MainActivity.reloadState.setValue(true);
        Intent main = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(main);
    }

    /**
     * Extras must be read before the client is chosen, because a "jenis" extra changes the mode
     * that selects the WebViewClient.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The cast requires the application object to be a GlobalVariables; registering this
        // activity as current lets other code reach the visible screen.
        globalVariables = (GlobalVariables) getApplicationContext();
        globalVariables.setCurrentActivity(this);
        appSetting = new setting(this);

        toolbar.setNavigationIcon(R.mipmap.ic_home_white);
        toolbar.setNavigationOnClickListener((view) -> goHome(view));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        alertEnabled = preferences.getBoolean("pesanalertaktif", true);

        // Upper-cased once here, so both the URL substitution and the Auth header in
        // ProxyWebViewClient use the upper-case form.
        memberId = LocalDatabase.getInstance(getApplicationContext()).getUserDetails().get("idmem").toUpperCase();

        Intent rincian = getIntent();
        targetUrl = rincian.getStringExtra("target");
        // The "target" extra must be present. The brackets are escaped because replaceAll takes a
        // regex, and every "[idmember]" in the string is replaced. Example: a member id "ab12"
        // turns "...?m=[idmember]" into "...?m=AB12".
        targetUrl = targetUrl.replaceAll("\\[idmember\\]", memberId);

        // Defaults to "1". Only "1", "3" and "4" install a client further down; any other value
        // leaves the WebView's default client in place.
        if (rincian.hasExtra("modekhusus")) {
            mode = rincian.getStringExtra("modekhusus");
        } else {
            mode = "1";
        }

        if (rincian.hasExtra("kodebayar")) {
            paymentCode = rincian.getStringExtra("kodebayar");
        } else {
            paymentCode = "";
        }

        // The passed quantity is kept only when "nosetqty" is present and neither "0" nor empty.
        // Example: nosetqty "0" with qty "2" leaves qty "", so a clipboard read or a payment
        // request has to supply it.
        if (rincian.hasExtra("qty") && rincian.hasExtra("nosetqty") && !rincian.getStringExtra("nosetqty").equals("0") && !rincian.getStringExtra("nosetqty").equals("")) {
            qty = rincian.getStringExtra("qty");
        } else {
            qty = "";
        }

        if (rincian.hasExtra("nosetqty")) {
            noSetQty = rincian.getStringExtra("nosetqty");
        } else {
            noSetQty = "";
        }

        if (rincian.hasExtra("qtyopt")) {
            qtyOpt = rincian.getStringExtra("qtyopt");
        } else {
            qtyOpt = "";
        }

        if (rincian.hasExtra("cekbayar")) {
            checkPayment = rincian.getStringExtra("cekbayar");
        } else {
            checkPayment = "";
        }

        if (rincian.hasExtra("sms_end_user")) {
            smsEndUser = rincian.getStringExtra("sms_end_user");
        } else {
            smsEndUser = "";
        }

        // A "jenis" extra switches to mode "4" whatever "modekhusus" said, so this activity then
        // watches for payment requests.
        if (rincian.hasExtra("jenis")) {
            mode = "4";
            serviceType = rincian.getStringExtra("jenis");
        } else {
            serviceType = "";
        }
        if (rincian.hasExtra("title")) {
            title = rincian.getStringExtra("title");
        } else {
            title = "";
        }
        if (rincian.hasExtra("descnotujuan")) {
            destDescription = rincian.getStringExtra("descnotujuan");
        } else {
            destDescription = "";
        }
        if (rincian.hasExtra("styleinput")) {
            styleInput = rincian.getStringExtra("styleinput");
        } else {
            styleInput = "";
        }

        if (rincian.hasExtra("titlenoenduser")) {
            titleNoEndUser = rincian.getStringExtra("titlenoenduser");
        } else {
            titleNoEndUser = "";
        }

        if (rincian.hasExtra("textnoenduser")) {
            textNoEndUser = rincian.getStringExtra("textnoenduser");
        } else {
            textNoEndUser = "";
        }

        if (rincian.hasExtra("styleinputenduser")) {
            styleInputEndUser = rincian.getStringExtra("styleinputenduser");
        } else {
            styleInputEndUser = "";
        }

        if (rincian.hasExtra("titleqty")) {
            titleQty = rincian.getStringExtra("titleqty");
        } else {
            titleQty = "";
        }

        if (rincian.hasExtra("textqty")) {
            textQty = rincian.getStringExtra("textqty");
        } else {
            textQty = "";
        }

        if (rincian.hasExtra("styleinputqty")) {
            styleInputQty = rincian.getStringExtra("styleinputqty");
        } else {
            styleInputQty = "";
        }

        // a preset destination means clipboard text is taken as the quantity instead
        if (rincian.hasExtra("tujuan") && !rincian.getStringExtra("tujuan").equals("")) {
            destination = rincian.getStringExtra("tujuan");
            awaitingDestination = false;
        } else {
            destination = "";
            awaitingDestination = true;
        }

        // No new window will be created: multiple windows are off, so links that ask for a new
        // window load in this same view.
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();

        webView.setWebChromeClient(new WebChromeClient());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // HTTPS pages cannot load HTTP subresources in this view.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Remote inspection of the page is turned on only when the app was built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Pages loaded from file URLs cannot read content from other origins or from other files,
        // even though general file access is enabled above.
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setAllowFileAccessFromFileURLs(false);

        // The user agent is captured only for modes "3" and "4"; in mode "1" it stays null and is
        // not used.
        if (mode.equals("3")) {
            webView.setWebViewClient(new ProxyWebViewClient());
            userAgent = webView.getSettings().getUserAgentString();
        } else if (mode.equals("4")) {
            webView.setWebViewClient(new PaymentUrlClient());
            userAgent = webView.getSettings().getUserAgentString();
        } else if (mode.equals("1")) {
            webView.setWebViewClient(new WebViewClient());
        }

        // Loaded after the client is installed, so the very first request already goes through the
        // chosen client.
        webView.loadUrl(targetUrl);
        // Without a payment code, neither the clipboard capture nor the button is set up, and
        // continueButton and viewModel stay null.
        if(!paymentCode.equals("")){
            viewModel = new ViewModelProvider(this).get(ButtonVisibilityViewModel.class);
            ClipboardManager clipboard = (ClipboardManager) getSystemService(
                    Context.CLIPBOARD_SERVICE);
            clipboard.addPrimaryClipChangedListener(clipboardListener);

            continueButton = findViewById(R.id.btnLanjutkan);
            // Starts invisible rather than gone, so its space in the layout is kept until the
            // first slide.
            continueButton.setVisibility(View.INVISIBLE);
            continueButton.setOnClickListener( (view)-> proceedToNextPage(view));
            // The observer is bound to this activity's lifecycle. The following
            // setShowButton(false) sets the initial state, which it receives once the activity is
            // started.
            viewModel.getShowButton().observe(this, (visibility) -> setContinueButtonVisible(visibility));
            viewModel.setShowButton(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // Handled here so the back key walks back through page history first; onBackPressed is
            // reached only when there is none.
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistered here and again in onStop; the null check and reset make the second call a
        // no-op.
        if (updateReceiver != null) {

            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on every resume. It reacts only to an "alert" act that carries both "judul" and
        // "pesan", and only while alertEnabled is true. Each alert opens one of three dialogs: a
        // success dialog with a receipt button, an image dialog, or a plain message.
        updateReceiver = new BroadcastReceiver() {


            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(getPackageName()+".updsts")) {

                    String act = intent.getStringExtra("act");

                    if (act.equals("alert")) {

                        if (intent.getStringExtra("judul") != null && intent.getStringExtra("pesan") != null) {

                            if(alertEnabled) {

                                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                // Clears the notification with id 0 before the in-app dialog is
                                // shown.
                                manager.cancel(0);

                                AlertDialog.Builder msg;
                                String message = intent.getStringExtra("pesan");

                                // The receipt option needs a numeric, non-zero "idtrx" and a
                                // message containing "sukses", "berhasil" or "success" in any
                                // case. Example: idtrx "1024" with "Transaksi BERHASIL" qualifies;
                                // idtrx "0" or "abc" falls through to the image or plain dialog.
                                if (intent.getStringExtra("idtrx") != null && StringUtils.isNumeric(intent.getStringExtra("idtrx")) && !intent.getStringExtra("idtrx").equals("0") && (message.toLowerCase().contains("sukses") || message.toLowerCase().contains("berhasil") || message.toLowerCase().contains("success"))) {

                                    msg =
                                            new AlertDialog.Builder(WebViewActivity.this)
                                                    .setTitle(intent.getStringExtra("judul"))
                                                    .setMessage(message)
                                                    .setPositiveButton("OK", (dialog, which) -> {
                                                        dialog.cancel();
                                                    })
                                                    .setNegativeButton(getApplicationContext().getString(R.string.cetakstruk), (dialog, which) -> {

                                                        // Opens the receipt screen keyed by the transaction
                                                        // id that made this branch eligible.
                                                        Intent struk = new Intent(getApplicationContext(), StrukTransaksi.class);
                                                        struk.putExtra("kodedata", intent.getStringExtra("idtrx"));
                                                        startActivity(struk);

                                                        dialog.cancel();

                                                    });
                                } else {

                                    // A non-empty "gbc" value, loaded by Glide as the image
                                    // source, selects the image dialog.
                                    if(intent.getStringExtra("gbc")!=null && !intent.getStringExtra("gbc").equals("")){

                                        String gbc = "";
                                        String linkbc = "";
                                        String tb1 = "";
                                        String tb2 = "";
                                        // Defaults to "2", so the link opens in an outside viewer
                                        // unless the sender explicitly sends "1".
                                        String trgbc = "2";

                                        if(intent.getStringExtra("gbc")!=null){
                                            gbc = intent.getStringExtra("gbc");
                                        }

                                        if(intent.getStringExtra("lbc")!=null){
                                            linkbc = intent.getStringExtra("lbc");
                                        }

                                        if(intent.getStringExtra("tb1")!=null){
                                            tb1 = intent.getStringExtra("tb1");
                                        }

                                        if(intent.getStringExtra("tb2")!=null){
                                            tb2 = intent.getStringExtra("tb2");
                                        }

                                        if(intent.getStringExtra("trgbc")!=null){
                                            trgbc = intent.getStringExtra("trgbc");
                                        }

                                        Dialog info = new Dialog(WebViewActivity.this);
                                        info.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        info.setContentView(R.layout.dialog_image);
                                        info.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                        // Not cancelable, so back and outside touches are ignored;
                                        // only the OK button closes it.
                                        info.setCancelable(false);

                                        Button linkBc = info.findViewById(R.id.btn_link);
                                        Button okBc = info.findViewById(R.id.btn_ok);
                                        ImageView imgBc = info.findViewById(R.id.image);
                                        TextView titleView = info.findViewById(R.id.title);
                                        TextView ket = info.findViewById(R.id.keterangan);

                                        titleView.setText(intent.getStringExtra("judul"));
                                        ket.setText(message);

                                        imgBc.setScaleType(ImageView.ScaleType.FIT_XY);
                                        Glide.with(WebViewActivity.this).load(gbc).into(imgBc);

                                        if (!linkbc.equals("")) {
                                            // Copied into effectively final locals so the click
                                            // lambda can capture them.
                                            String finaltrgbc = trgbc;
                                            String finallinkbc = linkbc;
                                            imgBc.setOnClickListener(view -> {
                                                Intent in;
                                                // "1" opens the link in a new WebViewActivity,
                                                // passing only "target", so it runs in mode "1" with
                                                // no payment button. Any other value hands the link
                                                // to an ACTION_VIEW intent.
                                                if (finaltrgbc.equals("1")) {
                                                    in = new Intent(getApplicationContext(), WebViewActivity.class);
                                                    in.putExtra("target", finallinkbc);
                                                } else {
                                                    in = new Intent(Intent.ACTION_VIEW);
                                                    in.setData(Uri.parse(finallinkbc));
                                                }
                                                startActivity(in);
                                            });
                                        }

                                        // The image becomes clickable with a link alone, but the
                                        // extra button appears only when both a label and a link
                                        // exist.
                                        if (!tb1.equals("") && !linkbc.equals("")) {
                                            linkBc.setText(tb1);
                                            linkBc.setVisibility(View.VISIBLE);
                                            String finaltrgbc = trgbc;
                                            String finallinkbc = linkbc;
                                            linkBc.setOnClickListener(view -> {
                                                Intent in;
                                                if (finaltrgbc.equals("1")) {
                                                    in = new Intent(getApplicationContext(), WebViewActivity.class);
                                                    in.putExtra("target", finallinkbc);
                                                } else {
                                                    in = new Intent(Intent.ACTION_VIEW);
                                                    in.setData(Uri.parse(finallinkbc));
                                                }
                                                startActivity(in);
                                            });
                                        } else {
                                            linkBc.setVisibility(View.GONE);
                                        }

                                        if (!tb2.equals("")) {
                                            okBc.setText(tb2);
                                        }

                                        okBc.setOnClickListener(view -> {
                                            info.cancel();
                                        });

                                        info.show();
                                        // Returns early because msg is never assigned on this
                                        // path, so the msg.show() below must not run.
                                        return;
                                    }else {
                                        msg =
                                                new AlertDialog.Builder(WebViewActivity.this)
                                                        .setTitle(intent.getStringExtra("judul"))
                                                        .setMessage(message)
                                                        .setPositiveButton("OK", (dialog, which) -> {
                                                            dialog.cancel();
                                                        });
                                    }
                                }

                                msg.show();

                            }

                        }
                    }
                }

            }




        };

        // Broadcasts are delivered only from senders holding this package's UPDSTS permission. If
        // registration throws, the field is cleared so onPause and onStop do not try to unregister
        // it.
        try {
            registerReceiver(updateReceiver, new IntentFilter(getPackageName()+".updsts"), getPackageName()+".permission.UPDSTS", null);
        } catch (Exception e) {
            e.printStackTrace();
            updateReceiver = null;
        }

    }

    @Override
    protected void onStop() {

        super.onStop();

        // Repeats the onPause cleanup for the case where onPause left the receiver registered.
        if (updateReceiver != null) {

            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener added in onCreate so clipboard changes stop calling into this
        // finished activity.
        super.onDestroy();
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipboardListener);
    }

    // slide the view from its current position to below itself
    public void slideDown(View view){

        // Moves the view down by its own height over 500 ms; a view that has not been laid out yet
        // has height 0 and does not move. Visibility becomes GONE right after the animation
        // starts, not when it ends.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(500);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    // slide the view from below itself to the current position
    public void slideUp(View view){
        // Made visible first so the animation is drawn. The start offset uses the current height,
        // e.g. 48 px below its place, rising to its place over 500 ms.
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animate.setDuration(500);
        view.startAnimation(animate);
    }
}
