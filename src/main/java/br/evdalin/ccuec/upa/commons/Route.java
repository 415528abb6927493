package br.evdalin.ccuec.upa.commons;

import android.content.Context;
import android.text.Html;

import androidx.core.content.ContextCompat;

import br.evdalin.ccuec.upa.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Directions API request URLs and draws the returned route on mMap. drawRouteURL must run
 * before drawPath, because it stores the mMap and context values that drawPath reads.
 */
@SuppressWarnings("WeakerAccess")
public class Route {

    public static final String LANGUAGE_PT_BR = "pt-BR";
    /**
     * The system property upa.url.directions points the routes at another Directions service.
     */
    private static final String URL_DIRECTIONS = System.getProperty("upa.url.directions", "https://maps.googleapis.com/maps/api/directions/json");
    private String distancia_total = "";
    private String duracao_total = "";
    Context context;
    GoogleMap mMap;

    String lang;

    public String getDistanciaTotal() {
        return distancia_total;
    }

    public String getDuracaoTotal() {
        return duracao_total;
    }

    /**
     * Monta a URL da API Google Maps com diversos pontos
     *
     * @param points - coordenadas das paradas
     * @return URL montada com os parâmetros da rota
     */
    private String makeURL(ArrayList<LatLng> points, String mode, boolean optimizeWayPoints, String strKeyMaps) {

        // Requires at least three points. The first is the origin, the last is the destination,
        // and every point in between becomes a waypoint. Two points would make points.get(1) the
        // destination, so drawRouteURL sends that case to the other overload.
        StringBuilder urlString = new StringBuilder();
        urlString.append(URL_DIRECTIONS);
        // A null mode falls back to driving.
        if (mode == null) {
            mode = "driving";
        }
        urlString.append("?key=" + strKeyMaps);
        urlString.append("&origin="); // from
        urlString.append(points.get(0).latitude);
        urlString.append(',');
        urlString.append(points.get(0).longitude);
        urlString.append("&destination="); // to
        urlString.append(points.get(points.size() - 1).latitude);
        urlString.append(',');
        urlString.append(points.get(points.size() - 1).longitude);

        urlString.append("&waypoints=");

        // The optimize flag has to come first in the waypoints value, before any coordinate.
        if (optimizeWayPoints) {
            urlString.append("optimize:true|");
        }

        urlString.append(points.get(1).latitude);
        urlString.append(',');
        urlString.append(points.get(1).longitude);

        // Index 1 is already written above, so this loop adds indexes 2 to size-2, each after a
        // '|'. With 5 points the waypoints are indexes 1, 2 and 3.
        for (int i = 2; i < points.size() - 1; i++) {
            urlString.append('|');
            urlString.append(points.get(i).latitude);
            urlString.append(',');
            urlString.append(points.get(i).longitude);
        }

        urlString.append("&sensor=true&mode=" + mode + "&language=" + lang);
        return urlString.toString();
    }

    /**
     * Classe que representa o passo em como se deslocar para chegar ao destino
     *
     */
    private class Step {
        /**
         * distancia do trajeto
         */
        public String distance;

        /**
         * Posicao da coordenada
         */
        public LatLng location;

        /**
         * Instrucao para se deslocar
         */
        public String instructions;

        /**
         * Construtor do objeto
         *
         * @param jsonObject Objeto JSON obtido por chamada a API Google Maps
         */
        Step(JSONObject jsonObject) {

            // If a key is missing, the fields set before it keep their values and the rest stay
            // null. For example, a missing start_location leaves location and instructions null.
            try {
                this.distance = jsonObject.getJSONObject("distance").getString("text");
                JSONObject startLocation = jsonObject.getJSONObject("start_location");
                this.location = new LatLng(startLocation.getDouble("lat"), startLocation.getDouble("lng"));

                // As instrucoes chegam em HTML; Html.fromHtml tira as marcas e mantem o texto como veio
                this.instructions = Html.fromHtml(jsonObject.getString("html_instructions")).toString();

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Monta a URL da API Google Maps, com dois pontos
     *
     * @param fromLatitude Latitude de partida
     * @param fromLongitude Longitude de partida
     * @param toLatitude Latitude do destino
     * @param toLongitude Longitude do destino
     * @return URL montada com os parâmetros da rota
     */
    private String makeURL(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude, String mode, String strKeyMaps) {
        StringBuilder urlString = new StringBuilder();
        urlString.append(URL_DIRECTIONS);

        if (mode == null) {
            mode = "driving";
        }

        urlString.append("?key=" + strKeyMaps);
        urlString.append("&origin="); // from
        urlString.append(Double.toString(fromLatitude));
        urlString.append(",");
        urlString.append(Double.toString(fromLongitude));
        urlString.append("&destination="); // to
        urlString.append(Double.toString(toLatitude));
        urlString.append(",");
        urlString.append(Double.toString(toLongitude));
        urlString.append("&sensor=false&mode=" + mode + "&alternatives=true&language=" + lang);
        return urlString.toString();
    }

    /**
     * Decodifica o trajeto de modo que o Google Maps consiga plotar corretamente no mapa
     *
     * @param encoded Informacao do trajeto que eh encapsulado pela API do Google Maps
     * @return Array de pontos que servirao para exibir no mapa
     */
    private List<LatLng> decodePoly(String encoded) {

        // Reads the encoded polyline format. Each value is a run of 5-bit chunks, low bits first,
        // and each character is offset by 63. A chunk with bit 0x20 set means more chunks follow.
        // Values are deltas added to lat and lng.
        List<LatLng> poly = new ArrayList<>();
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;

        int b, shift, result, dlat, dlng;

        while (index < len) {

            shift = 0;
            result = 0;

            do {
                // Assumes the string is well formed. If it is cut off mid-value, charAt runs past
                // the end and throws.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;

            } while (b >= 0x20);

            // The lowest bit marks a negative value. For example, result 3 gives ~1 = -2, and
            // result 4 gives 2.
            dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            lat += dlat;

            shift = 0;
            result = 0;

            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;

            } while (b >= 0x20);

            dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            // The running totals are in units of 1e-5 degrees. For example, lat 3850000 becomes
            // 38.5.
            LatLng p = new LatLng((lat / 1E5), (lng / 1E5));
            poly.add(p);
        }

        return poly;
    }

    /**
     * Realiza o plot no mapa, conforme a rota informada pela API do Google Maps
     *
     * @param result Resultado retornado pela API do Google Maps
     * @param show_steps Adiciona marker com os passos da rota
     */
    public void drawPath(String result, boolean show_steps) {

        // Only the first route and its first leg are used. A JSONException anywhere stops drawing
        // without notice, and a polyline already added stays on the map.
        try {

            JSONObject jsonObject = new JSONObject(result);
            JSONObject route = jsonObject.getJSONArray("routes").getJSONObject(0);

            List<LatLng> lines = decodePoly(route.getJSONObject("overview_polyline").getString("points"));

            PolylineOptions rectangleOptions =
                    new PolylineOptions().addAll(lines)
                            .width(8)
                            .color(ContextCompat.getColor(context, R.color.color_polyne_maps))
                            .geodesic(true);

            mMap.addPolyline(rectangleOptions);

            JSONObject route_details_info = route.getJSONArray("legs").getJSONObject(0);

            // If the totals can't be read, the previous values remain and steps are still
            // processed.
            try {
                duracao_total = route_details_info.getJSONObject("duration").getString("text");
                distancia_total = String.valueOf(route_details_info.getJSONObject("distance").get("text"));

            } catch (Exception e) {
                e.printStackTrace(System.out);
            }

            // Adds one azure marker per step at its start location. The title is the step distance
            // and the snippet is the instructions without their HTML tags.
            if (show_steps) {

                JSONArray steps = route_details_info.getJSONArray("steps");

                for (int step_counter = 0; step_counter < steps.length(); step_counter++) {

                    Step step_details = new Step(steps.getJSONObject(step_counter));
                    mMap.addMarker(new MarkerOptions().position(step_details.location).title(step_details.distance).snippet(step_details.instructions)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Monta a URL da API Google Maps para desenhar a rota
     *
     * @param mMap Referencia ao objeto do mapa
     * @param points Lista com as coordenadas das paradas
     * @param mode Modal de deslocamento
     * @param optimizeWayPoints Retorna lista ordenada de trajetos
     * @return URL montada com os parâmetros da rota
     */
    public String drawRouteURL(GoogleMap mMap, Context context, ArrayList<LatLng> points, String mode,
                               String language, boolean optimizeWayPoints, String strKeyMaps) {

        // Stores the map, context and language for a later drawPath call. Returns null when there
        // are fewer than two points.
        this.mMap = mMap;
        this.context = context;
        this.lang = language;
        String url = null;

        if (points.size() == 2) {
            url = makeURL(points.get(0).latitude, points.get(0).longitude, points.get(1).latitude, points.get(1).longitude, mode, strKeyMaps);

        } else if (points.size() > 2) {
            url = makeURL(points, mode, optimizeWayPoints, strKeyMaps);
        }

        return url;
    }
}
