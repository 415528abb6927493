/*
 * Drives the map screen through Robolectric, reading the GoogleMap out of the private mMap field.
 * The points arrive as six markers and as spinner entries. A test picks one through the spinner's
 * search dialog, feeds a GPS location through the shadow LocationManager and presses send, then
 * checks the route text, the polyline and the step marker. Other tests cover opening without
 * location permission, the bottom bar, and the toasts shown inside UpaTestApplication.semServidor.
 * The static barraInferiorAbreInicioEInfo is shared with AvaliacaoActivityTest.
 */
package br.evdalin.ccuec.upa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.evdalin.ccuec.upa.Aguarda;
import br.evdalin.ccuec.upa.R;
import br.evdalin.ccuec.upa.UpaTestApplication;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapsUpaActivityTest {

    /**
     * This is the end point the route polyline and the step snippet are expected to show.
     */
    private static final LatLng BIBLIOTECA = new LatLng(-22.8175, -47.0699);
    // 0.009 grau ao norte da Biblioteca: 1 km a pé.
    private static final LatLng USUARIO = new LatLng(-22.8085, -47.0699);

    /**
     * Six markers mean the points have loaded, and waiting for them also waits for mMap to be set.
     */
    private MapsUpaActivity abreComPontos() {
        MapsUpaActivity activity = Robolectric.setupActivity(MapsUpaActivity.class);
        Aguarda.ate(() -> mapa(activity) != null && mapa(activity).getMarkers().size() == 6);
        return activity;
    }

    /**
     * The field can still be null, which is why abreComPontos checks it before counting markers.
     */
    private static GoogleMap mapa(MapsUpaActivity activity) {
        return ReflectionHelpers.getField(activity, "mMap");
    }

    /**
     * Clicking the spinner opens a dialog whose LinearLayout holds a search field at child 0 and
     * the filtered list at child 1. The search text must leave exactly one row, and that row is
     * then clicked.
     */
    private static void escolhe(MapsUpaActivity activity, String busca) {
        activity.findViewById(R.id.spn_maps_pontos).performClick();
        LinearLayout layout = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) layout.getChildAt(0)).setText(busca);
        ListView lista = (ListView) layout.getChildAt(1);
        assertEquals(1, lista.getAdapter().getCount());
        lista.performItemClick(null, 0, 0);
    }

    private static void simulaLocalizacao(MapsUpaActivity activity, LatLng ponto) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the location is simulated, and idling the main looper
        // runs the work the update posted before the caller continues.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(ponto.latitude);
        location.setLongitude(ponto.longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tracaRotaDaLocalizacaoAtePontoEscolhido() {
        // Granted before setup, unlike semLocalizacaoMostraPontoEPedePermissao, where opening
        // without the grant makes the screen ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsUpaActivity activity = abreComPontos();
        GoogleMap mapa = mapa(activity);
        Marker ic = mapa.getMarkers().get(0);
        assertEquals("Instituto de Computação", ic.getTitle());
        assertEquals("Laboratórios abertos e palestras", ic.getSnippet());
        assertEquals(new LatLng(-22.8146, -47.0645), ic.getPosition());
        Spinner spinner = activity.findViewById(R.id.spn_maps_pontos);
        assertEquals("IC - Instituto de Computação", spinner.getAdapter().getItem(0));
        assertEquals("Restaurante Universitário", spinner.getAdapter().getItem(2));
        assertEquals("Ginásio", spinner.getAdapter().getItem(3));

        simulaLocalizacao(activity, USUARIO);
        // "bibli" leaves only the library, which is position 1 in the spinner.
        escolhe(activity, "bibli");
        assertEquals(1, spinner.getSelectedItemPosition());
        activity.findViewById(R.id.btn_maps_pontos_enviar).performClick();
        TextView tvRota = activity.findViewById(R.id.tv_maps_rota);
        Aguarda.ate(() -> tvRota.getText().length() > 0);

        // With the user 1 km north of the library, the text is expected to read "1,0 km" (decimal
        // comma) and "12 min".
        assertEquals(activity.getString(R.string.lbl_maps_rota, "1,0 km", "12 min"), tvRota.getText().toString());
        assertEquals(1, mapa.getPolylines().size());
        // The route is expected as a two-point polyline from USUARIO to BIBLIOTECA.
        assertEquals(Arrays.asList(USUARIO, BIBLIOTECA), mapa.getPolylines().get(0).getPoints());
        List<Marker> marcadores = mapa.getMarkers();
        // Six points plus one step marker make seven. The step marker sits at the route's start,
        // titled with the distance.
        assertEquals(7, marcadores.size());
        Marker passo = marcadores.get(6);
        assertEquals(USUARIO, passo.getPosition());
        assertEquals("1,0 km", passo.getTitle());
        assertEquals("Siga em direção a -22.8175,-47.0699", passo.getSnippet());
    }

    @Test
    public void semLocalizacaoMostraPontoEPedePermissao() {
        MapsUpaActivity activity = abreComPontos();
        // With no permission granted, opening the screen asks for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        escolhe(activity, "ciclo");
        activity.findViewById(R.id.btn_maps_pontos_enviar).performClick();
        // Without a location, send only shows this toast and centres the camera on the chosen
        // point at zoom 17, and no route is drawn.
        assertEquals(activity.getString(R.string.lbl_maps_sem_localizacao), ShadowToast.getTextOfLatestToast());
        assertEquals(new LatLng(-22.8186, -47.068), mapa(activity).getCamera().getTarget());
        assertEquals(17f, mapa(activity).getCamera().getZoom(), 0f);
        assertTrue(mapa(activity).getPolylines().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is set in the shadow first and then reported through the activity's own
        // callback with its request code.
        activity.onRequestPermissionsResult(MapsUpaActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        simulaLocalizacao(activity, USUARIO);
        activity.findViewById(R.id.btn_maps_pontos_enviar).performClick();
        Aguarda.ate(() -> mapa(activity).getPolylines().size() == 1);
    }

    /** Taps the bottom bar's home and info items: the menu opens with CLEAR_TOP, and info with tipoInfo. */
    static void barraInferiorAbreInicioEInfo(Activity activity, int tipoInfo) {
        activity.findViewById(R.id.navigation_home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), home.getComponent().getClassName());
        // Tested as a bit in the flags, since other flags may be set too.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        activity.findViewById(R.id.navigation_info).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        // The default of 0 means an absent extra fails for 2 and 3, the values passed here.
        assertEquals(tipoInfo, info.getIntExtra("extra_tipo_info", 0));
    }

    @Test
    public void barraInferiorAbreInicioEInfo() {
        // 2 is the info type expected from the map screen.
        barraInferiorAbreInicioEInfo(Robolectric.setupActivity(MapsUpaActivity.class), 2);
    }

    @Test
    public void falhasDoServidorAvisamErro() throws Exception {
        // First phase: opening the screen inside semServidor is expected to give the points error
        // toast.
        UpaTestApplication.semServidor(() -> {
            Robolectric.setupActivity(MapsUpaActivity.class);
            String erro = RuntimeEnvironment.getApplication().getString(R.string.lbl_maps_erro_pontos);
            Aguarda.ate(() -> erro.equals(ShadowToast.getTextOfLatestToast()));
        });

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsUpaActivity activity = abreComPontos();
        simulaLocalizacao(activity, USUARIO);
        // Second phase: the points load normally, and only the route request runs inside
        // semServidor, which gives the route toast and leaves no polyline.
        UpaTestApplication.semServidor(() -> {
            activity.findViewById(R.id.btn_maps_pontos_enviar).performClick();
            String erro = activity.getString(R.string.lbl_maps_erro_rota);
            Aguarda.ate(() -> erro.equals(ShadowToast.getTextOfLatestToast()));
        });
        assertTrue(mapa(activity).getPolylines().isEmpty());
    }
}
