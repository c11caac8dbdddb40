/*
 * Checks two things: push token registration once a page finishes loading, and the banner's ad
 * events being forwarded to page hooks. The FirebaseMessaging and AdView classes used here keep
 * their state in public fields, which the tests reset and read directly. The messaging instance is
 * shared by the whole process, so tests clear its topics first.
 */
package com.welmeza.qhkhanhhoa;

import static org.junit.Assert.*;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;

public class PushAndAdsTest extends AppTest {
    @Test
    public void finishedPageRegistersPushToken() {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.topics.clear();
        // Reset so that the later assertion shows the activity turned auto-init on.
        messaging.autoInitEnabled = false;
        // The returned task is already complete, so getResult gives the token at once.
        String token = messaging.getToken().getResult();

        web.getWebViewClient().onPageFinished(activity.webView, "https://map.mapsite.example/apps/qh/dev/");
        idle();
        assertEquals(token, pref("device_token"));
        assertCalled("onRegisterToken('" + token + "')");
        assertTrue(messaging.topics.contains("quyhoach_khanhhoa"));
        assertTrue(messaging.autoInitEnabled);

        // The rebuilt activity reads the stored device_token preference back into deviceToken.
        start();
        assertEquals(token, activity.deviceToken);
    }

    @Test
    public void sameTokenIsSkipped() {
        activity.registerDeviceToken("token-1");
        idle();
        FirebaseMessaging.getInstance().topics.clear();
        urls.clear();
        // An equal but distinct String shows that tokens are compared by value, not by reference.
        activity.registerDeviceToken(new String("token-1"));
        idle();
        assertTrue(urls.isEmpty());
        assertTrue(FirebaseMessaging.getInstance().topics.isEmpty());
    }

    @Test
    public void adEventsReachPage() {
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        // AdView posts this failure after every loadAd, and start() has already idled the looper.
        assertCalled("onAdFailedToLoad()"); // the failed load of the requested ad
        AdListener listener = activity.adView.adListener;
        listener.onAdClosed();
        listener.onAdOpened();
        listener.onAdClicked();
        assertCalled("onAdClosed()");
        assertCalled("onAdOpened()");
        assertCalled("onAdClicked()");
        // Cleared so that onAdLoaded is found only if this call sent it.
        urls.clear();
        listener.onAdLoaded();
        assertCalled("onAdLoaded()");
    }
}
