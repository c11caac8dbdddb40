/*
 * Clears the activity's online flag, then loads the bundled asset index page; WebView calls must
 * run on the UI thread.
 */
package app.bridge;

import com.welmeza.qhkhanhhoa.MainActivity;

public final class ReloadIndexTask implements Runnable {
    public final MainActivity activity;

    public ReloadIndexTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        this.activity.online = false;
        this.activity.webView.loadUrl("file:///android_asset/html/index.html");
    }
}
