package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad listener: a() is called once an ad has loaded.
 */
public class a_2 {

    public void a() {
    }
}
