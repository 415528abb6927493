// Stand-in for the Google Maps SDK (Google Play services is not available here): a polyline kept by GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> mPoints;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        mPoints = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }
}
