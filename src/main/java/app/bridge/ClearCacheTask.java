/*
 * Clears the WebView cache, disk files included; setUIVersion posts it when the page reports a new
 * version.
 */
package app.bridge;

import com.welmeza.qhkhanhhoa.MainActivity;

public final class ClearCacheTask implements Runnable {
    public final MainActivity activity;

    public ClearCacheTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        activity.webView.clearCache(true);
    }
}
