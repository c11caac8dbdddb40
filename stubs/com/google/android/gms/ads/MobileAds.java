// Stand-in for the ad library's MobileAds: there is no ad network to set up, so initialising
// completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The listener runs before initialize returns, unlike the ad library, which reports
        // completion later.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
