/*
 * Handles the MobileAds initialization-complete callback; the body is empty, so the reported
 * status is ignored.
 */
package com.welmeza.qhkhanhhoa;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class InitializationListener implements OnInitializationCompleteListener {
    @Override
    public final void onInitializationComplete(InitializationStatus status){

    }

}
