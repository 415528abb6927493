// Stand-in for the Google Maps SDK (Google Play services is not available here): a marker icon, which is never drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
