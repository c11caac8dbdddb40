/*
 * Shows or hides the activity's ad view. WebAppBridge.showAds hands it to runOnUiThread because
 * views may only be changed on the UI thread.
 */
package app.bridge;

import android.view.View;

import com.welmeza.qhkhanhhoa.MainActivity;

public final class AdVisibilityTask implements Runnable {
    public final MainActivity activity;
    public final Boolean visible;

    public AdVisibilityTask(MainActivity activity, Boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override public void run() {
        try {
           if (visible){
               this.activity.adView.setVisibility(View.VISIBLE);
            } else {
               // GONE also frees the layout space the ad took.
               this.activity.adView.setVisibility(View.GONE);
           }
        } catch (Exception e) {
            activity.reportError(e, "showAds");
        }
    }
}
