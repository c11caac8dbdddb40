// Stand-in for the ad library's InitializationStatus: holds nothing, as there is no ad network.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
