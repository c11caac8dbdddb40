/*
 * Hosts a WebView app that shows either a remote page or a bundled asset page, and links native
 * features to the page's JavaScript. onCreate sets up ads, the location permission request,
 * WebView settings, a persistent device id and a device name, then calls loadWebsite, which picks
 * the page on the view's message queue. Every JavaScript call into the page goes through
 * runJavaScript, which posts javascript: URLs that call window.func handlers only when they exist;
 * reportError sends exceptions to the page the same way. The online flag written by loadWebsite
 * tells onResume and the WebView client whether a reload applies. The file chooser keeps its
 * pending callback in filePathCallback until onActivityResult answers request code 100.
 */
package com.welmeza.qhkhanhhoa;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.bridge.AdListenerBridge;
import app.bridge.AdVisibilityTask;
import app.bridge.LocationService;
import app.bridge.ReloadIndexTask;
import app.bridge.ReloadPageTask;
import app.bridge.ResultCallback;
import app.bridge.WebAppBridge;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Log tag used when loadWebsite logs the URL it built.
     */
    public final String tag = "azandroid";
    /**
     * Preference key for the UI version placed in the page URL; loadWebsite seeds it once from
     * R.string.html_version.
     */
    public final String versionKey = "android_ui_version";
    public AdView adView;
    public WebView webView;
    /**
     * Location helper whose updates stopLocationUpdates removes; while it is null, nothing is
     * removed.
     */
    public LocationService helper;
    /**
     * Persisted identifier, read from preferences or taken from ANDROID_ID on first run.
     */
    public String deviceId;
    public String deviceName;
    public String appLocation;
    /**
     * Last push token, restored from preferences in onCreate and compared in registerDeviceToken
     * to skip repeat registrations.
     */
    public String deviceToken;
    public ProgressBar progressBar;
    /**
     * Pending file-chooser callback set by MainChromeClient; it is answered once and cleared,
     * either with null when a newer chooser replaces it or with the result in onActivityResult.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * True only after loadWebsite chose the remote page; while the bundled page is shown it stays
     * false, so the error handlers and onResume do not reload.
     */
    public boolean online = false;
    /**
     * Starts false each launch, so the first registerDeviceToken call always goes through, even
     * with the saved token.
     */
    public boolean tokenRegistered = false;
    /**
     * Order matters: deviceId, appLocation and deviceName must be set before loadWebsite because
     * it formats them into the URL. The clients and the JS bridge can be attached after
     * loadWebsite because the actual load is posted and runs only after onCreate returns.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adView = findViewById(R.id.adView);
        progressBar = findViewById(R.id.loading);
        // Ad setup failures are caught so the rest of onCreate still runs.
        try {

            // Initialize MobileAds
            // call callback onInitializationComplete
            MobileAds.initialize(this, new InitializationListener());
            // Load the AdView
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdListenerBridge(this));
            // Update UI
            runOnUiThread(new AdVisibilityTask(this,true));
        } catch (Exception e){
            reportError(e,"onCreate>MobileAds.initialize");
        }

        // Get saved deviceToken
        deviceToken = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("device_token", "");

        // Ask for location permission if not granted yet
        try {
            // The request is made only when fine location isn't granted yet; request code 1
            // identifies it.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        } catch (Exception e){
            reportError(e,"initLocationPermissions");
        }

        // init the webview
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);

        // Get deviceId from prefs
        String did = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("device_id", "");
        // An empty string means no id was stored yet; the ANDROID_ID is then saved so later
        // launches read it from preferences instead.
        if(did.equals("")){
            did =  Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("device_id",did);
            editor.apply();
        }
        // set deviceId
        deviceId = did;
        // Set app location
        appLocation = getString(R.string.app_location);

        // Set DeviceName
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. Manufacturer "acme" with model "acme X1" gives "Acme X1",
        // and model "X1" gives "Acme X1", but manufacturer "Acme" with model "acme X1" gives "Acme
        // acme X1".
        if (model.startsWith(manufacturer)) {
            deviceName = capitalize(model);
        } else {
            deviceName =  capitalize(manufacturer) + " " + model;
        }

        // load the online page or the bundled one
        loadWebsite();

        // register js bridge interface
        webView.addJavascriptInterface(new WebAppBridge(this), "Android");

        // MainWebViewClient drives the progress bar, the error fallback and link routing, and
        // MainChromeClient handles file inputs.
        webView.setWebViewClient(new MainWebViewClient());
        webView.setWebChromeClient(new MainChromeClient());

    }
    /**
     * The wake-up hook is queued on the view and only runs if the current page defines
     * window.func.onAppWakup.
     */
    @Override
    public final void onResume() {
        // Ensure onAppWakeUp method call on reload webview completed
        // it will append on js queue process
        runJavaScript("if(window.func && typeof window.func.onAppWakup == 'function'){ window.func.onAppWakup(); }");
        // Reload the page when online while a VPN is active
        if(online && isVpnActive()){
            // A VPN triggers the reload only while the remote page is showing; the task gets this
            // activity and runs on the view's queue.
            webView.post(new ReloadPageTask(this));
        }
        super.onResume();
    }
    @Override
    public final void onDestroy() {
        // Removes location updates before the activity goes away.
        stopLocationUpdates();
        super.onDestroy();
    }
    // Stop the location updates that the last getLocation registered
    public final void stopLocationUpdates() {
        // There is nothing to remove when no helper was created.
        if(helper != null){
            helper.locationManager.removeUpdates(helper);
        }
    }
    /**
     * Builds the remote URL, then decides on the view's queue between the remote page and the
     * bundled index.html. The UI version comes from the resource only when the preference is
     * empty; once stored, the preference value is used.
     */
    public final void loadWebsite() {
        // Get current ui version
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Lưu dữ liệu
        String uiVersion = prefs.getString(versionKey, "");
        if(uiVersion.equals("")){
            uiVersion =  getString(R.string.html_version);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString(versionKey,uiVersion);
            editor.apply();
        }

        // The five placeholders are filled in argument order: app_html_version, appLocation,
        // uiVersion, deviceId, deviceName.
        String webURL = String.format("https://map.mapsite.example/apps/qh/dev/?app_version=%1s&platform=android&l=%2s&v=%3s&device_id=%4s&&device_name=%5s",getString(R.string.app_html_version),appLocation, uiVersion, deviceId,deviceName);
        Log.d(tag,webURL);
        // Check network before sync load url
        webView.post(new Runnable() {
            @Override
            public void run() {
                boolean isNetworkAvaiable;
                try {
                    ConnectivityManager  connectivityManager                          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo         activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // A null active network, as with no connection at all, counts as offline.
                    isNetworkAvaiable   = (activeNetworkInfo != null) && activeNetworkInfo.isConnected();
                } catch (Exception e) {
                    reportError(e,"isNetworkAvailable");
                    // If the check itself throws, the device is treated as online so the remote
                    // page is still tried.
                    isNetworkAvaiable = true;
                }
                // Stil check if block network by vpn
                if(isNetworkAvaiable == false || isVpnActive()){
                    // use local index.html
                    online = false;
                    // Bundled fallback page; returning here keeps online false.
                    webView.loadUrl("file:///android_asset/html/index.html");
                    return;
                }
                // use online version
                online = true;
                // continue load....
                webView.loadUrl(webURL);
            }
        });
    }

    // Register Device Token
    public final void registerDeviceToken(String token){
        // Skip action
        if(token.equals(this.deviceToken) && this.tokenRegistered){
            // Only a repeat of a token that was already registered in this run is skipped; a
            // changed token registers again and re-notifies the page.
            return;
        }
        // Update internal value
        this.deviceToken = token;
        // Save to store
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Persisted so onCreate restores it on the next launch.
        editor.putString("device_token", token);
        editor.apply();
        // queue js call
        runJavaScript(String.format("if(window.func && typeof window.func.onRegisterToken == 'function'){ window.func.onRegisterToken('%1s'); }", this.deviceToken));
        // subscribe topic by app Location
        try {
            // The topic name is a fixed prefix plus appLocation, e.g. appLocation "abc" gives
            // "quyhoach_abc".
            String topicName = "quyhoach_"+appLocation;
            // Register this app location to topic
            FirebaseMessaging.getInstance().subscribeToTopic(topicName);
        } catch (Exception e) {
            reportError(e,"subscribeTopic");
        }
        // Set even if subscribing threw, because that exception is caught above.
        this.tokenRegistered = true;

    }
    // Show an alert box with one or two buttons
    public final void showAlert(String title, String msg,String btn_1,String btn_2) {
        // With a second label the dialog has a positive button reporting 1 and a negative one
        // reporting 0; with an empty btn_2 it has one button reporting 1.
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // `this` refers to the current activity
        builder.setTitle(title);
        builder.setMessage(msg);

        DialogInterface.OnClickListener listener_1 =  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The button handlers only notify the page; AlertDialog dismisses itself after a
                // button click.
                runJavaScript("if(window.func && typeof window.func.onAppAlertClose == 'function'){ window.func.onAppAlertClose(1); }");
            }
        };
        DialogInterface.OnClickListener listener_2 =  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                runJavaScript("if(window.func && typeof window.func.onAppAlertClose == 'function'){ window.func.onAppAlertClose(0); }");
            }
        };
        if(!btn_2.equals("")) {
            // Back presses and outside taps can't close the two-button dialog, so the user must
            // pick a button.
            builder.setCancelable(false);

            builder.setPositiveButton(btn_1, listener_1);

            builder.setNegativeButton(btn_2, listener_2);
        } else {
            // The single button uses the negative slot but still reports 1; this dialog stays
            // cancelable, and cancelling it reports nothing to the page.
            builder.setNegativeButton(btn_1, listener_1);
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public final class MainWebViewClient extends WebViewClient {
        @Override
        public final void onPageFinished(WebView view, String url) {
            // Hides the spinner that onPageStarted showed, including after failed loads, since
            // onPageFinished still follows.
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
            try {
                // A token is requested after every finished page load, including reloads and the
                // bundled page.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new ResultCallback(MainActivity.this));

                FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            } catch (Exception e) {
                reportError(e,"runtimeEnableAutoInit");
            }

        }
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon );
        }
        @Override
        public final void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            // Only failures of URLs containing /apps/qh count, and only while the remote page is
            // in use, so failing external resources or a failure of the bundled page don't trigger
            // ReloadIndexTask.
            if(failingUrl.contains("/apps/qh")) {
                if(online) {
                    webView.post(new ReloadIndexTask(MainActivity.this));
                }
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        @Override
        public final void onReceivedHttpError(final WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Same rule for HTTP error responses, tested on the request path, e.g. a 404 for a
            // path under /apps/qh posts ReloadIndexTask.
            if(request.getUrl().getPath().contains("/apps/qh")) {
                if(online) {
                    webView.post(new ReloadIndexTask(MainActivity.this));
                }
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Site URLs are loaded into the WebView explicitly; any other link, including non-http
            // schemes, goes to an external app.
            if(isSiteUrl(Uri.parse(url))){
                view.loadUrl(url);
            } else {
                // start external browser
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no app to handle the link, the error goes to the page and the
                    // navigation stays cancelled.
                    reportError(e,"shouldOverrideUrlLoading");
                }
            }
            // Returning true means the WebView never navigates on its own. Site links are loaded
            // into the view, and everything else is handed to an external app, when one handles it.
            return true;
        }

        /**
         * Accepts only http or https with the site's domain or a subdomain; the leading dot in the
         * suffix test rejects hosts that just prepend letters to the domain.
         */
        private boolean isSiteUrl(Uri uri) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // URLs without a scheme or host, such as mailto: links, are never site URLs.
            if (scheme == null || host == null) {
                return false;
            }
            scheme = scheme.toLowerCase(Locale.ROOT);
            if (!scheme.equals("https") && !scheme.equals("http")) {
                return false;
            }
            host = host.toLowerCase(Locale.ROOT);
            return host.equals("mapsite.example") || host.endsWith(".mapsite.example");
        }
    }
    public final class MainChromeClient extends WebChromeClient {
        public final MainActivity activity;
        public MainChromeClient() {
            this.activity = MainActivity.this;
        }

        @Override
        public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Double check that we don't have any existing callbacks
            if (activity.filePathCallback != null) {
                // An older pending chooser is answered with null before it is replaced, so the
                // page's earlier request completes instead of waiting.
                activity.filePathCallback.onReceiveValue(null);
                activity.filePathCallback = null;
            }
            activity.filePathCallback = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            try {
                // Request code 100 ties the result back to onActivityResult.
                activity.startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                // Clearing the callback and returning false tells the WebView that this callback
                // won't be called.
                activity.filePathCallback = null;
                Toast.makeText(activity, "Không thể truy cập file", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only code 100 belongs to the file chooser; other codes go to super.
            if (requestCode == 100) {
                // A result that arrives with no pending callback is dropped.
                if (filePathCallback == null) {
                    return;
                }
                // parseResult gives the chosen URIs, or null when the user cancelled, so the page
                // always gets an answer.
                Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);

                filePathCallback.onReceiveValue(results);
                // Cleared so the next chooser starts fresh.
                filePathCallback = null;
                return;
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e){
            reportError(e, "onActivityResult");
        }
    }

    @Override
    public final void onBackPressed() {
        // if use custom on backpressed function...
       runJavaScript("if(window.func && typeof window.func.onBack =='function'){ window.func.onBack(); }");
    }

    /**
     * View.post lets callers on any thread queue code; snippets run on the UI thread in post
     * order, against whatever page is loaded at that moment.
     */
    public final void runJavaScript(final String code){
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:"+code);
            }
        });
    }
    public final void reportError(Exception e, String pathName) {
        // Produces "pathName::message", e.g. "vpnActive::null" when the exception has no message;
        // JSONObject.quote turns it into a valid JS string literal, so quotes in the message can't
        // break the snippet.
        String appErrors = pathName+"::"+e.getMessage();
        runJavaScript( "if(window.func && typeof window.func.onAppErrors == 'function'){ window.func.onAppErrors("+JSONObject.quote(appErrors)+", 'android'); }");
    }
    /**
     * Returns true as soon as any known network reports the VPN transport; on an exception it
     * reports the error and returns false.
     */
    public final boolean isVpnActive() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = cm.getAllNetworks();

            for (int i = 0; i < networks.length; i++) {
                if (cm.getNetworkCapabilities(networks[i]).hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    // VPN connection is active
                    return true;
                }
            }
        } catch (Exception e) {
            reportError(e,"vpnActive");
        }
        return false;
    }
    /**
     * Upper-cases only the first character and leaves the rest: "acme" gives "Acme", "ACME x"
     * comes back unchanged, and null or empty gives "".
     */
    public static String capitalize(String str) {
        if (str == null || str.length() == 0) return "";
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }
}
