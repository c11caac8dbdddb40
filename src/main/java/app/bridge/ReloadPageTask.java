/*
 * Loads the bundled asset index page, then clears the activity's online flag, which is the reverse
 * of ReloadIndexTask's order.
 */
package app.bridge;

import com.welmeza.qhkhanhhoa.MainActivity;

public final class ReloadPageTask implements Runnable {
    public final MainActivity activity;

    public ReloadPageTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        activity.webView.loadUrl("file:///android_asset/html/index.html");
        activity.online = false;
    }
}
