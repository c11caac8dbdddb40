/*
 * Forwards ad events to the web page. Each AdListener callback has the activity run a JavaScript
 * snippet that calls the matching window.func handler, such as onAdLoaded or onAdClosed, with no
 * arguments. A failed load also logs the error under the activity's tag.
 */
package app.bridge;

import android.util.Log;

import com.welmeza.qhkhanhhoa.MainActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class AdListenerBridge extends AdListener {
    public final MainActivity activity;

    public AdListenerBridge(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onAdClosed() {
        // The typeof guard turns the call into a no-op when the page has no window.func or lacks
        // the handler, so no script error occurs.
        activity.runJavaScript("if(window.func && typeof window.func.onAdClosed == 'function'){ window.func.onAdClosed(); }");
    }

    @Override public void onAdOpened() {
        activity.runJavaScript("if(window.func && typeof window.func.onAdOpened == 'function'){ window.func.onAdOpened(); }");
    }

    @Override public void onAdFailedToLoad(LoadAdError error) {
        activity.runJavaScript("if(window.func && typeof window.func.onAdFailedToLoad == 'function'){ window.func.onAdFailedToLoad(); }");
        // The object passed to onAdFailedToLoad is logged after the page is notified.
        Log.d(activity.tag, error.toString());
    }

    @Override public void onAdClicked() {
        activity.runJavaScript("if(window.func && typeof window.func.onAdClicked == 'function'){ window.func.onAdClicked(); }");
    }

    @Override public void onAdLoaded() {
        activity.runJavaScript("if(window.func && typeof window.func.onAdLoaded == 'function'){ window.func.onAdLoaded(); }");
    }
}
