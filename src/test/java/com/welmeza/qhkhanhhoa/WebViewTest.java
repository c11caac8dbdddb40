/*
 * Calls the activity's WebViewClient and WebChromeClient directly and checks the results. Load
 * errors on the app page switch to the bundled index.html, and links are routed either into the
 * view or out to other apps. The tests also cover the progress bar, resume and back handling, the
 * file chooser round trip and error reporting. Fake requests and chooser params feed the
 * callbacks, and lastPage and assertCalled read the recorded loads afterwards.
 */
package com.welmeza.qhkhanhhoa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebViewTest extends AppTest {
    /**
     * The bundled page that every fallback in this file loads.
     */
    static final String INDEX = "file:///android_asset/html/index.html";

    /** The device's WebView reads the chooser's result so: the picked file, or null on a cancel. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class DeviceFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // RESULT_OK with data gives a one-element array holding the picked Uri. Any other
            // code, or null data, gives null.
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
        }
    }

    static WebResourceRequest request(String url) {
        // Every request is a main-frame GET with no redirect or gesture; only the URL differs.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void loadErrorsOnAppPathWhileOnlineSwitchToBundledPage() {
        WebViewClient client = web.getWebViewClient();
        int loaded = urls.size();
        // Errors on URLs outside the app path, including an HTTP error with a null response, load
        // nothing and keep online true.
        client.onReceivedError(activity.webView, -2, "", "https://cdn.example/app.js");
        client.onReceivedHttpError(activity.webView, request("https://cdn.example/x"), null);
        idle();
        assertEquals(loaded, urls.size());
        assertTrue(activity.online);

        // An HTTP error on the app path while online loads INDEX and marks the activity offline.
        client.onReceivedHttpError(activity.webView, request("https://map.mapsite.example/apps/qh/dev/"), null);
        assertEquals(INDEX, lastPage());
        assertFalse(activity.online);

        // Once offline, another error on the app path loads nothing, so the last page stays the
        // other one.
        activity.webView.loadUrl("https://map.mapsite.example/other");
        client.onReceivedError(activity.webView, -2, "", "https://map.mapsite.example/apps/qh/dev/");
        assertEquals("https://map.mapsite.example/other", lastPage());

        // With online set back to true, the same error falls back again, so the switch depends on
        // that flag.
        activity.online = true;
        client.onReceivedError(activity.webView, -2, "", "https://map.mapsite.example/apps/qh/dev/");
        assertEquals(INDEX, lastPage());
    }

    @Test
    public void siteLinksLoadInViewOthersGoToActionView() {
        WebViewClient client = web.getWebViewClient();
        // A subdomain of mapsite.example loads inside the view and starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://a.mapsite.example/x"));
        assertEquals("https://a.mapsite.example/x", lastPage());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // xmapsite.example only ends with the same text, without the dot before it, so it goes out
        // like mailto: does.
        for (String link : new String[]{"https://xmapsite.example/", "mailto:a@b.example"}) {
            assertTrue(client.shouldOverrideUrlLoading(activity.webView, link));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link, intent.getDataString());
        }
        // Makes startActivity fail when nothing resolves. The override still returns true and
        // reports the failure through onAppErrors.
        shadowOf(activity.getApplication()).checkActivities(true); // no app handles the link
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "market://details?id=x"));
        assertCalled("onAppErrors(\"shouldOverrideUrlLoading::");
    }

    @Test
    public void progressBarShowsWhilePageLoads() {
        web.getWebViewClient().onPageStarted(activity.webView, "https://map.mapsite.example/", null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        web.getWebViewClient().onPageFinished(activity.webView, "https://map.mapsite.example/");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void resumeWakesPageAndBackStaysOpen() {
        urls.clear();
        // Each pause and resume tells the page through onAppWakup and rechecks the network.
        controller.pause().resume();
        assertCalled("onAppWakup()");
        assertTrue(activity.online);

        // Back is handed to the page through onBack, and the activity does not finish.
        activity.onBackPressed();
        assertCalled("onBack()");
        assertFalse(activity.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network's capabilities listing only a VPN transport, the next resume
        // counts as offline and loads INDEX.
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), vpn);
        controller.pause().resume();
        assertEquals(INDEX, lastPage());
        assertFalse(activity.online);
    }

    @Test
    @Config(shadows = DeviceFileChooserParams.class)
    public void fileChooserResultReachesPage() {
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        List<Uri[]> results = new ArrayList<>();
        // Each answer is appended, so results.get(0) is the first chooser's answer and get(1) the
        // second's.
        ValueCallback<Uri[]> callback = results::add;
        WebChromeClient chrome = web.getWebChromeClient();
        ShadowActivity shadow = shadowOf(activity);
        Uri picked = Uri.parse("content://files/1");

        assertTrue(chrome.onShowFileChooser(activity.webView, callback, params));
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        // receiveResult delivers the picked Uri back to the activity under the request code it
        // started with.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, results.get(0));

        assertTrue(chrome.onShowFileChooser(activity.webView, callback, params));
        // A cancel with null data reaches the page as null.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(results.get(1));

        // With no activity able to take the chooser intent, onShowFileChooser returns false, shows
        // a toast and leaves no pending callback.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(activity.webView, callback, params));
        assertEquals("Không thể truy cập file", ShadowToast.getTextOfLatestToast());
        assertNull(activity.filePathCallback);
    }

    @Test
    public void reportErrorSendsPathAndMessage() {
        activity.reportError(new RuntimeException(), "path");
        // A RuntimeException without a message gives "null" after path::, and the call adds
        // 'android' as its second argument.
        assertCalled("onAppErrors(\"path::null\", 'android')");
    }
}
