// Stand-in for com.google.android.gms.ads' AdListener: ad events; no ad ever loads, so none is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
