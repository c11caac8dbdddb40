package app.bridge;

import android.util.Log;

import com.welmeza.qhkhanhhoa.MainActivity;

import j2.c_2;
import j2.i_2;

/**
 * Each callback calls an optional window.func handler. The typeof guard avoids script errors when
 * the page defines none.
 */
public final class AdListenerBridge extends c_2 {
    public final MainActivity activity;

    public AdListenerBridge(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void b() {
        activity.runJavaScript("if(window.func && typeof window.func.onAdClosed == 'function'){ window.func.onAdClosed(); }");
    }

    @Override public void f() {
        activity.runJavaScript("if(window.func && typeof window.func.onAdOpened == 'function'){ window.func.onAdOpened(); }");
    }

    @Override public void c(i_2 p0) {
        activity.runJavaScript("if(window.func && typeof window.func.onAdLoaded == 'function'){ window.func.onAdLoaded(); }");
        // The object passed to c is logged after the page is notified.
        Log.d(activity.tag, p0.toString());
    }

    @Override public void I() {
        activity.runJavaScript("if(window.func && typeof window.func.onAdClicked == 'function'){ window.func.onAdClicked(); }");
    }

    @Override public void e() {
        activity.runJavaScript("if(window.func && typeof window.func.onAdLoaded == 'function'){ window.func.onAdLoaded(); }");
    }
}
