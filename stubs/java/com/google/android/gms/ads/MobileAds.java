package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's initialiser. No ads service is rebuilt or reached: it does nothing.
 */
public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
