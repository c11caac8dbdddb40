/*
 * Base for the activity tests. Each test starts MainActivity with a fixed ANDROID_ID, drains the
 * main looper, and then inspects what the page received through the URLs that the RecordingWebView
 * shadow captured. Hook calls reach the page as javascript: URLs passed to loadUrl. lastPage
 * leaves them out, while assertCalled looks only at them. Subclasses may call start() again to
 * rebuild the activity under changed conditions, which rebinds every field.
 */
package com.welmeza.qhkhanhhoa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as Robolectric does from the manifest, recording every URL its WebView loads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.RecordingWebView.class)
public abstract class AppTest {
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }
    }

    ActivityController<MainActivity> controller;
    MainActivity activity;
    ShadowWebView web;
    List<String> urls;

    @Before
    public void start() {
        // Set before the activity is built so that the activity reads this ID: StartTest finds
        // device-1 in both the page URL and the device_id preference.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // setup() drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = shadowOf(activity.webView);
        // The list belongs to this WebView's shadow, so a repeated start() points urls at the new
        // activity's list.
        urls = ((RecordingWebView) Shadow.extract(activity.webView)).urls;
        // Posted work, such as hook calls and the ad failure, runs only once the looper is idled.
        idle();
        shadowOf(activity).clearNextStartedActivities(); // the location permission request
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString(key, null);
    }

    /** The last page loaded, page hook calls left out. */
    String lastPage() {
        idle();
        // reduce keeps the last element. The result is null when only hook calls were loaded.
        return urls.stream().filter(u -> !u.startsWith("javascript:")).reduce((a, b) -> b).orElse(null);
    }

    /** The page's hook was called with these arguments. */
    void assertCalled(String hookCall) {
        idle();
        // Uses contains, so a call cut short, such as onAppErrors("path::, still matches any call
        // that begins that way.
        assertTrue(hookCall + " in " + urls, urls.stream().anyMatch(u -> u.startsWith("javascript:") && u.contains("window.func." + hookCall)));
    }
}
