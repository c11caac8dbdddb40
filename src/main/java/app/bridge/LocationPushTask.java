/*
 * Sends the current helper's coordinates to the page's onAppLocation handler. getLocation posts it
 * to the WebView after storing a new LocationService in the activity.
 */
package app.bridge;

import android.location.Location;
import android.util.Log;

import com.welmeza.qhkhanhhoa.MainActivity;

public final class LocationPushTask implements Runnable {
    public final MainActivity activity;

    public LocationPushTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LocationService helper = activity.helper;

        Location lastLocation = helper.lastLocation;
        // Without a fix the fields keep their earlier values, which are 0.0 for a new helper.
        if (lastLocation != null) {
            helper.latitude = lastLocation.getLatitude();
        }
        double latitude = helper.latitude;

        if (lastLocation != null) {
            helper.longitude = lastLocation.getLongitude();
        }
        double longitude = helper.longitude;

        // Both values go as one string joined by '|', so 10.5 and 106.7 give '10.5|106.7'.
        activity.runJavaScript(String.format("if(window.func && typeof window.func.onAppLocation == 'function'){ window.func.onAppLocation('%1s|%2s'); }", latitude, longitude));
        Log.d("LNGLAT", "{lat: " + latitude + ",lng: " + longitude + "}");
    }
}
