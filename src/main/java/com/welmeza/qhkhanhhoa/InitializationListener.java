package com.welmeza.qhkhanhhoa;

import o2.b_2;

/**
 * Does nothing on completion; the ad request in onCreate is sent without waiting for it.
 */
public final class InitializationListener implements b_2 {
    @Override
    public final void a(){

    }

}
