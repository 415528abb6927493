// Stand-in for the Google Maps SDK (Google Play services is not available here): makes default-marker BitmapDescriptors (the hue is not kept, since nothing is drawn).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_AZURE = 210.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
