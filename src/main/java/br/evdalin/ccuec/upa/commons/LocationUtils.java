package br.evdalin.ccuec.upa.commons;

import android.content.Context;
import android.location.Location;

import br.evdalin.ccuec.upa.R;

public final class LocationUtils {

    public static final String APPTAG = "UPA";

    public static final String EMPTY_STRING = new String();

    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    public static final int MILLISECONDS_PER_SECOND = 1000;

    public static final int UPDATE_INTERVAL_IN_SECONDS = 3;

    /**
     * 1000 ms × 3 s = 3000 ms between regular location updates.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    public static final int FAST_CEILING_IN_SECONDS = 1;

    /**
     * 1000 ms × 1 s = 1000 ms, the shortest interval allowed between updates.
     */
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS
            = MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;

    /**
     * Informa se a solicitacao esta ativa.
     * */
    public static final String KEY_UPDATES_REQUESTED
            = "br.evdalin.ccuec.upa.KEY_UPDATES_REQUESTED";

    public static final String SHARED_PREFERENCES =
            "br.evdalin.ccuec.upa.SHARED_PREFERENCES";

    /**
     * Retorna a latitude e a longitude do {@code location} como um {@code String}
     *
     * @param location uma {@link android.location.Location} object contendo a latitude e a longitude
     * @return The latitude e a logitude obtida do location
     */
    public static String getLatLng(Context context, Location location) {

        // A null location returns EMPTY_STRING instead of null, so callers can use the result
        // without a null check.
        if (location != null) {
            // Return the latitude and longitude as strings.
            return context.getString(
                    R.string.latitude_longitude,
                    location.getLatitude(),
                    location.getLongitude());
        } else {
            return EMPTY_STRING;
        }
    }

}
