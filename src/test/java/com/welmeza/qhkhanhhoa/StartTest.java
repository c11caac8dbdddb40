/*
 * Checks the first launch. Online, the activity loads the remote page with the app version, UI
 * version, device ID and device name in the query, stores the version and ID, enables JavaScript,
 * installs the bridge and both clients, and asks for fine location. Offline, it falls back to the
 * bundled page.
 */
package com.welmeza.qhkhanhhoa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;

import app.bridge.WebAppBridge;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void startLoadsRemotePageWithBridge() {
        assertTrue(activity.online);
        // device_id here is the ANDROID_ID that AppTest.start set.
        assertTrue(urls.contains("https://map.mapsite.example/apps/qh/dev/?app_version=1.0.0&platform=android&l=khanhhoa&v=1.0.0&device_id=device-1&&device_name=Robolectric"));
        assertEquals("1.0.0", pref("android_ui_version"));
        assertEquals("device-1", pref("device_id"));
        assertTrue(web.getJavascriptInterface("Android") instanceof WebAppBridge);
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(web.getWebViewClient() instanceof MainActivity.MainWebViewClient);
        assertTrue(web.getWebChromeClient() instanceof MainActivity.MainChromeClient);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void offlineStartLoadsBundledPage() {
        // The connectivity service belongs to the application, so the rebuilt activity in start()
        // sees no active network.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertEquals("file:///android_asset/html/index.html", lastPage());
        assertFalse(activity.online);
    }
}
