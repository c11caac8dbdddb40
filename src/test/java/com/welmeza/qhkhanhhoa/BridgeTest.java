/*
 * Drives the WebAppBridge that the activity exposes to the page as "Android" and checks its
 * effects. These cover dialogs whose buttons report back through page hooks, a location fix or an
 * offer of the location settings, the clipboard, quitting, reloads for a new UI version, clearing
 * notifications and the banner's visibility. Tests call bridge methods directly and idle the
 * looper, because results reach the page as posted javascript: loads recorded by AppTest.
 */
package com.welmeza.qhkhanhhoa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import app.bridge.WebAppBridge;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** The page's calls through the Android bridge that MainActivity registers. */
public class BridgeTest extends AppTest {
    WebAppBridge bridge() {
        // ShadowWebView keeps each interface added through addJavascriptInterface under its name.
        return (WebAppBridge) web.getJavascriptInterface("Android");
    }

    static void click(int button) {
        // Acts only on the latest dialog, so each showAlert needs its click before the next one is
        // shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void alertButtonsReportToPage() {
        bridge().showAlert("T", "M", "Yes", "No");
        click(DialogInterface.BUTTON_POSITIVE);
        assertCalled("onAppAlertClose(1)");
        bridge().showAlert("T", "M", "Yes", "No");
        click(DialogInterface.BUTTON_NEGATIVE);
        assertCalled("onAppAlertClose(0)");

        // Cleared so that the next onAppAlertClose(1) can only come from the single-button alert.
        urls.clear();
        bridge().showAlert("T", "M", "OK", "");
        AlertDialog single = ShadowAlertDialog.getLatestAlertDialog();
        // With an empty second label, the positive button is hidden. The remaining negative button
        // then reports 1, as the positive one did with two labels.
        assertEquals(View.GONE, single.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertCalled("onAppAlertClose(1)");
    }

    @Test
    public void locationGoesToPageOrSettingsAreOffered() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Granted so that only the disabled providers decide the outcome.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        bridge().getLocation();
        // With both providers off, a dialog is shown whose positive button opens the location
        // settings.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The last known network fix goes to the page as latitude|longitude, here '12.25|109.18'.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(12.25);
        location.setLongitude(109.18);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        bridge().getLocation();
        assertCalled("onAppLocation('12.25|109.18')");
        bridge().getLocation();
        // Repeating getLocation leaves one listener, not two.
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size()); // the earlier request is removed
        // Destroying the activity removes the remaining listener as well.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
    }

    /** As a device does when the location permission is missing. */
    @Implements(LocationManager.class)
    public static class DeniedLocationManager extends ShadowLocationManager {
        @Implementation
        @Override
        protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
            // Fails every request, so the bridge's error path runs even though permissions are
            // granted in the other test.
            throw new SecurityException("no location permission");
        }
    }

    @Test
    @Config(shadows = DeniedLocationManager.class)
    public void locationFailureIsReportedNotSentAsZero() {
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        bridge().getLocation();
        // The exception's message follows the getLastLocation:: path, in the path::message form
        // that reportError uses.
        assertCalled("onAppErrors(\"getLastLocation::no location permission\"");
        // A failed lookup sends no coordinates at all.
        assertFalse(urls.stream().anyMatch(u -> u.contains("window.func.onAppLocation(")));
    }

    @Test
    public void clipboardGetsTextAndPageAlerts() {
        bridge().setClipboard("copied", "msg1", "msg2");
        assertEquals("copied", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // Only the first message is checked; msg2 is not.
        assertEquals("msg1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void quitFinishes() {
        bridge().quitApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newUIVersionIsStoredAndReloaded() {
        bridge().setUIVersion("2.0.1", "1");
        assertEquals("2.0.1", pref("android_ui_version"));
        assertTrue(lastPage().contains("&v=2.0.1&"));
        // Besides storing the version and reloading with it in the query, the bridge clears the
        // WebView cache.
        assertTrue(web.wasClearCacheCalled());

        // Setting the same version a second time loads nothing.
        int loaded = urls.size();
        bridge().setUIVersion("2.0.1", "1");
        idle();
        assertEquals(loaded, urls.size());
    }

    @Test
    public void resetBadgeCancelsNotifications() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification so that resetBadge has something to cancel.
        manager.notify(1, new Notification());
        bridge().resetBadge();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void showAdsShowsOrHidesBanner() {
        bridge().showAds("hide");
        assertEquals(View.GONE, activity.adView.getVisibility());
        bridge().showAds("show");
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
    }
}
