/*
 * Exposes methods to page JavaScript through @JavascriptInterface. WebView calls these methods on
 * a background thread, so some of them hand work to the UI thread with webView.post or
 * runOnUiThread. The calls cover location lookup, the clipboard, version-based cache clearing,
 * notification clearing, ad visibility, alerts and quitting. Several of them catch exceptions and
 * pass them to reportError rather than let them reach the page.
 */
package app.bridge;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.welmeza.qhkhanhhoa.MainActivity;

public final class WebAppBridge {
    public final MainActivity activity;

    public WebAppBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void appMounted() {
        Log.d(activity.tag, "onAppMounted");
    }

    @JavascriptInterface
    public void onAppWakup() {}

    @JavascriptInterface
    public void checkOnline(){
        activity.loadWebsite();
    }

    @JavascriptInterface
    public void getLocation() {
        try {
            // Only the newest helper keeps receiving updates
            activity.stopLocationUpdates();
            // Building the helper performs the whole lookup and may throw. The catch then reports
            // the error and shows a fixed alert.
            LocationService helper = new LocationService(activity);
            // The helper is stored before posting because LocationPushTask reads activity.helper,
            // not this local.
            activity.helper = helper;
            if (helper.providerAvailable) {
                activity.webView.post(new LocationPushTask(activity));
            } else {
                // With no provider on, the page receives no onAppLocation call, only the settings
                // prompt.
                helper.showGpsSettingsDialog();
            }
        } catch (Exception e) {
            activity.reportError(e, "getLastLocation");
            activity.showAlert("Y\u00eau c\u1ea7u truy c\u1eadp v\u1ecb tr\u00ed",
                    "Kh\u00f4ng th\u1ec3 th\u1ef1c hi\u1ec7n l\u1ea5y v\u1ecb tr\u00ed c\u1ee7a thi\u1ebft b\u1ecb",
                    "OK", "");
        }
    }

    @JavascriptInterface
    public void setClipboard(String value, String msg1, String msg2) {
        // Both message texts come from the page: msg1 follows a successful copy, and msg2 follows
        // a clipboard write that throws.
        try {
            ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(value);
            activity.showAlert("Th\u00f4ng b\u00e1o", msg1, "OK", "");
        } catch (Exception e) {
            activity.showAlert("Th\u00f4ng b\u00e1o", msg2, "OK", "");
        }
    }

    @JavascriptInterface
    public void quitApp(){
        activity.finishAndRemoveTask();
    }

    @JavascriptInterface
    public void setUIVersion(String val, String reloadFlag) {
        // Only the exact string "1" requests a reload. reloadFlag must be non-null because equals runs
        // before the try.
        Boolean reload = reloadFlag.equals("1");
        String key = activity.versionKey;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // Acts only when the stored version differs. For example, with "3" stored and val "4",
            // it clears the cache, saves "4" and shows a toast, and a repeat call with "4" does
            // nothing.
            if (!preferences.getString(key, "").equals(val)) {
                // Posted because WebView calls must run on the UI thread, so the clearing happens
                // after this method moves on.
                activity.webView.post(new ClearCacheTask(activity));
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(key, val);
                editor.apply();
                Toast.makeText(activity.getApplicationContext(), "C\u1eadp nh\u1eadt phi\u00ean b\u1ea3n m\u1edbi", Toast.LENGTH_SHORT).show();
                if (reload) {
                    activity.loadWebsite();
                }
            }
        } catch (Exception e) {
            activity.reportError(e, "setUIVersion");
        }
    }

    @JavascriptInterface
    public void resetBadge(){
        try {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Below API 23 the call is skipped and the notifications stay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager != null) {
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
            activity.reportError(e, "resetBadge");
        }
    }

    @JavascriptInterface
    public void showAds(final String show) {
        Log.d(activity.tag, "show is: " + show);
        // Any text other than exactly "show" hides the ad. show must be non-null because nothing
        // here catches the exception.
        final Boolean visible = show.equals("show");
        activity.runOnUiThread(new AdVisibilityTask(activity, visible));
    }

    @JavascriptInterface
    public void showAlert(String title, String message, String lblPositive, String lblNegative) {
        activity.showAlert(title, message, lblPositive, lblNegative);
    }
}
