// Stand-in for the Google Maps SDK (Google Play services is not available here): a marker icon; here only the hue it was made with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float mHue;

    BitmapDescriptor(float hue) {
        mHue = hue;
    }

    public float getHue() {
        return mHue;
    }
}
