package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request; c_2.a is its builder.
 */
public class c_2 {

    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
