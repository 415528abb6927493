/*
 * Robolectric tests of Route, which builds a directions request URL from a list of points and
 * draws the JSON response on a GoogleMap. The URL takes the first point as origin, the last as
 * destination and any points between as waypoints. The base URL comes from the upa.url.directions
 * system property. drawPath draws on the map given to the earlier drawRouteURL call, so that call
 * must come first. It adds one polyline, stores the leg's distance and duration text, and, when
 * asked, adds one marker per step with HTML tags removed from the instruction.
 */
package br.evdalin.ccuec.upa.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    private static final LatLng A = new LatLng(-22.81, -47.06);
    private static final LatLng B = new LatLng(-22.82, -47.07);
    private static final LatLng C = new LatLng(-22.83, -47.08);
    private static final LatLng D = new LatLng(-22.84, -47.09);

    /**
     * A canned OK response with one route and one leg of two steps; its overview polyline is
     * expected to yield the three points checked in drawPathDesenhaTrajetoTotaisEPassos.
     */
    private static final String RESPOSTA = "{\"routes\":[{\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"},"
            + "\"legs\":[{\"distance\":{\"text\":\"1,2 km\"},\"duration\":{\"text\":\"15 min\"},\"steps\":["
            + "{\"distance\":{\"text\":\"300 m\"},\"start_location\":{\"lat\":38.5,\"lng\":-120.2},"
            + "\"html_instructions\":\"Siga na <b>Rua A</b>\"},"
            + "{\"distance\":{\"text\":\"900 m\"},\"start_location\":{\"lat\":40.7,\"lng\":-120.95},"
            + "\"html_instructions\":\"Vire à <b>direita</b>\"}]}]}],\"status\":\"OK\"}";

    /**
     * One map is shared by all calls in a test, which lets respostaInvalidaNaoDesenhaNada show
     * that neither bad response drew anything.
     */
    private final GoogleMap mapa = new GoogleMap();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the URL for the given points, copied into a mutable list. It asserts that the URL
     * starts with the configured base followed by '?', then parses it so parameters can be read by
     * name.
     */
    private Uri url(String mode, boolean otimiza, LatLng... pontos) {
        String url = new Route().drawRouteURL(mapa, context, new ArrayList<>(Arrays.asList(pontos)), mode, Route.LANGUAGE_PT_BR, otimiza, "K");
        assertTrue(url.startsWith(System.getProperty("upa.url.directions") + "?"));
        return Uri.parse(url);
    }

    /**
     * Builds the same lat,lng text the URL parameters are expected to contain.
     */
    private static String coord(LatLng p) {
        return p.latitude + "," + p.longitude;
    }

    @Test
    public void urlDeDoisPontosSemParadas() {
        Uri url = url("walking", true, A, B);
        assertEquals("K", url.getQueryParameter("key"));
        assertEquals(coord(A), url.getQueryParameter("origin"));
        assertEquals(coord(B), url.getQueryParameter("destination"));
        assertEquals("walking", url.getQueryParameter("mode"));
        assertEquals("true", url.getQueryParameter("alternatives"));
        assertEquals("pt-BR", url.getQueryParameter("language"));
        assertFalse(url.getQueryParameterNames().contains("waypoints"));

        // A null mode falls back to driving, and one point or none gives null instead of a URL.
        assertEquals("driving", url(null, false, A, B).getQueryParameter("mode"));
        assertNull(new Route().drawRouteURL(mapa, context, new ArrayList<>(Arrays.asList(A)), "walking", Route.LANGUAGE_PT_BR, false, "K"));
        assertNull(new Route().drawRouteURL(mapa, context, new ArrayList<>(), "walking", Route.LANGUAGE_PT_BR, false, "K"));
    }

    @Test
    public void urlDeTresOuMaisPontosLevaParadasEmOrdem() {
        Uri url = url("walking", true, A, B, C, D);
        assertEquals("K", url.getQueryParameter("key"));
        assertEquals(coord(A), url.getQueryParameter("origin"));
        assertEquals(coord(D), url.getQueryParameter("destination"));
        // With four points, B and C become waypoints in input order, joined by "|" and prefixed by
        // "optimize:true" when the flag is set; with three points and no flag, the lone middle
        // point is the whole value.
        assertEquals("optimize:true|" + coord(B) + "|" + coord(C), url.getQueryParameter("waypoints"));
        assertEquals("walking", url.getQueryParameter("mode"));
        assertEquals("pt-BR", url.getQueryParameter("language"));

        url = url(null, false, A, B, C);
        assertEquals(coord(C), url.getQueryParameter("destination"));
        assertEquals(coord(B), url.getQueryParameter("waypoints"));
        assertEquals("driving", url.getQueryParameter("mode"));
    }

    @Test
    public void drawPathDesenhaTrajetoTotaisEPassos() {
        Route route = new Route();
        route.drawRouteURL(mapa, context, new ArrayList<>(Arrays.asList(A, B)), "walking", Route.LANGUAGE_PT_BR, false, "K");
        route.drawPath(RESPOSTA, true);

        // The route becomes one polyline with the three expected points, and the leg totals are
        // kept as text.
        assertEquals(1, mapa.getPolylines().size());
        assertEquals(Arrays.asList(new LatLng(38.5, -120.2), new LatLng(40.7, -120.95), new LatLng(43.252, -126.453)),
                mapa.getPolylines().get(0).getPoints());
        assertEquals("1,2 km", route.getDistanciaTotal());
        assertEquals("15 min", route.getDuracaoTotal());
        // With steps requested, each of the two steps becomes a marker at its start location,
        // titled with its distance and with tags removed from the instruction.
        List<Marker> passos = mapa.getMarkers();
        assertEquals(2, passos.size());
        assertEquals(new LatLng(38.5, -120.2), passos.get(0).getPosition());
        assertEquals("300 m", passos.get(0).getTitle());
        assertEquals("Siga na Rua A", passos.get(0).getSnippet());
        assertEquals(new LatLng(40.7, -120.95), passos.get(1).getPosition());
        assertEquals("900 m", passos.get(1).getTitle());
        assertEquals("Vire à direita", passos.get(1).getSnippet());

        GoogleMap semPassos = new GoogleMap();
        Route outra = new Route();
        outra.drawRouteURL(semPassos, context, new ArrayList<>(Arrays.asList(A, B)), "walking", Route.LANGUAGE_PT_BR, false, "K");
        // Passing false skips the step markers but still draws the line and stores the totals.
        outra.drawPath(RESPOSTA, false);
        assertEquals(1, semPassos.getPolylines().size());
        assertTrue(semPassos.getMarkers().isEmpty());
        assertEquals("1,2 km", outra.getDistanciaTotal());
    }

    @Test
    public void instrucaoComPorcentagemEMaisFicaComoVeio() {
        Route route = new Route();
        route.drawRouteURL(mapa, context, new ArrayList<>(Arrays.asList(A, B)), "walking", Route.LANGUAGE_PT_BR, false, "K");
        // Text containing % and + is kept unchanged apart from tag removal, and the other step is
        // unaffected.
        route.drawPath(RESPOSTA.replace("Siga na <b>Rua A</b>", "Suba a rampa de 8% + <b>Rua A</b>"), true);
        assertEquals("Suba a rampa de 8% + Rua A", mapa.getMarkers().get(0).getSnippet());
        assertEquals("Vire à direita", mapa.getMarkers().get(1).getSnippet());
    }

    @Test
    public void respostaInvalidaNaoDesenhaNada() {
        // A denied status with no routes and a non-JSON body both leave the totals as empty
        // strings and draw nothing on the shared map.
        for (String resposta : new String[]{"{\"routes\":[],\"status\":\"REQUEST_DENIED\"}", "<html>erro</html>"}) {
            Route route = new Route();
            route.drawRouteURL(mapa, context, new ArrayList<>(Arrays.asList(A, B)), "walking", Route.LANGUAGE_PT_BR, false, "K");
            route.drawPath(resposta, true);
            assertEquals("", route.getDistanciaTotal());
            assertEquals("", route.getDuracaoTotal());
        }
        assertTrue(mapa.getPolylines().isEmpty());
        assertTrue(mapa.getMarkers().isEmpty());
    }
}
