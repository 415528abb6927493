/*
 * Shows a map with the points of interest fetched through UpaManager and draws a walking route
 * from the device's GPS fix to the point picked in the MapsPontosActivity fragment's spinner.
 * onCreate wires the toolbar, the bottom navigation and the fragment's button, asks for the map
 * asynchronously, and starts location tracking at once or after the permission prompt. onMapReady
 * fills listaPontos, the markers and the spinner adapter from one loop, so a spinner position is
 * also an index into listaPontos. tracaRota reads that position and the fix kept in localizacao,
 * and onDestroy unregisters the listener.
 */
package br.evdalin.ccuec.upa.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.evdalin.ccuec.upa.BuildConfig;
import br.evdalin.ccuec.upa.R;
import br.evdalin.ccuec.upa.commons.CustomSearchableSpinner;
import br.evdalin.ccuec.upa.commons.LocationUtils;
import br.evdalin.ccuec.upa.commons.Route;
import br.evdalin.ccuec.upa.domain.Pontos;
import br.evdalin.ccuec.upa.domain.ViewPontosInteresse;
import br.evdalin.ccuec.upa.manager.UpaManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of the points of interest. The user picks one in the MapsPontosActivity fragment and the
 * route from the current location is drawn by Route.
 */
public class MapsUpaActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Request code that onRequestPermissionsResult compares, so it reacts only to the answer of
     * the prompt raised in onCreate.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 122;
    /**
     * Value 2 makes InfoActivity show the maps text.
     */
    private static final int TIPO_INFO = 2;
    /**
     * Null until onMapReady runs; tracaRota returns without doing anything while it is null.
     */
    private GoogleMap mMap;
    /**
     * Fragment holding the searchable spinner and the route button, both read in onCreate and
     * onMapReady.
     */
    private MapsPontosActivity mapsPontos;
    /**
     * Starts empty, so tracaRota's bounds check fails until points arrive; onMapReady then
     * replaces it with the server's list, kept in the same order as the spinner's items.
     */
    private List<Pontos> listaPontos = new ArrayList<>();
    /**
     * Latest GPS fix: the last known one at start, which may be null, then each update from
     * locationListener; while null, tracaRota only centres the map on the destination.
     */
    private Location localizacao;
    /**
     * Receives the distance and duration of the most recent route drawn.
     */
    private TextView tvRota;

    /**
     * Called for each update requested in iniciaLocalizacao; it only overwrites localizacao, so a
     * route always starts from the last fix received.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            localizacao = location;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_upa);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(false);

        BottomNavigationView mBottomBar = findViewById(R.id.bottom_navigation);
        mBottomBar.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing MenuActivity in the task is brought
                // back and the activities above it, this one included, are closed instead of a new
                // menu being stacked on top.
                if (item.getItemId() == R.id.navigation_home) {
                    Intent intentHome = new Intent(getApplicationContext(), MenuActivity.class);
                    intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentHome);
                    return true;
                }
                if (item.getItemId() == R.id.navigation_info) {
                    Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
                    // InfoActivity picks its text from this extra; TIPO_INFO is 2.
                    intent.putExtra("extra_tipo_info", TIPO_INFO);
                    startActivity(intent);
                    return true;
                }
                // Returning false for any other item leaves the bottom bar's selection unchanged.
                return false;
            }
        });

        tvRota = findViewById(R.id.tv_maps_rota);
        // Both fragments are declared in the layout, so their views exist once it is set.
        mapsPontos = (MapsPontosActivity) getSupportFragmentManager().findFragmentById(R.id.fl_maps_pontos);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Title and button text must be set before the first tap, because the spinner reads them
        // when it builds its dialog.
        CustomSearchableSpinner searchableSpinner = mapsPontos.getSearchableSpinner();
        searchableSpinner.setTitle(getString(R.string.lbl_maps_selecione));
        searchableSpinner.setPositiveButton("OK");
        mapsPontos.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracaRota();
            }
        });
        // onMapReady is called later, so mMap stays null until then and a tap on the route button
        // does nothing meanwhile.
        mapFragment.getMapAsync(this);

        // Without fine location granted, tracking starts only from onRequestPermissionsResult
        // after a grant; a denial leaves localizacao null for the whole screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            iniciaLocalizacao();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrays can be empty when the prompt is interrupted, so the length is checked
        // before reading index 0.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            iniciaLocalizacao();
        }
    }

    /**
     * Starts from the last known location and keeps it updated every
     * LocationUtils.UPDATE_INTERVAL_IN_MILLISECONDS.
     */
    private void iniciaLocalizacao() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // Null when GPS has no fix yet, which tracaRota treats as having no location.
            localizacao = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A minimum distance of 0 means updates are paced by time alone, even if the device
            // does not move; a missing permission throws the SecurityException that is only logged
            // below.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LocationUtils.UPDATE_INTERVAL_IN_MILLISECONDS, 0, locationListener);
        } catch (SecurityException e) {
            Log.e(LocationUtils.APPTAG, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        mMap = googleMap;
        // Points are fetched on each map ready; all three callbacks show the same error toast on
        // failure.
        new UpaManager().getPontosInteresse(new UpaManager.UpaPontosInteresseCallback() {
            @Override
            public void onSuccess(ViewPontosInteresse viewPontosInteresse) {
                // A null body or list leaves markers, spinner and listaPontos as they were.
                if (viewPontosInteresse == null || viewPontosInteresse.getListaPontos() == null) {
                    MenuActivity.showToast(getApplicationContext(), R.string.lbl_maps_erro_pontos, Toast.LENGTH_LONG);
                    return;
                }
                listaPontos = viewPontosInteresse.getListaPontos();
                List<String> valores = new ArrayList<>();
                // Example: three points give three markers and spinner items 0, 1 and 2, each
                // matching the same index in listaPontos.
                for (Pontos ponto : listaPontos) {
                    mMap.addMarker(new MarkerOptions().position(ponto.getPonto()).title(ponto.getTitulo()).snippet(ponto.getSubtitulo()));
                    valores.add(ponto.getValor());
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_text_upa, valores);
                dataAdapter.setDropDownViewResource(R.layout.spinner_text_upa);
                mapsPontos.getSpinner().setAdapter(dataAdapter);
                // Centres on the first point at zoom 16; an empty list adds nothing and leaves the
                // camera where it is.
                if (!listaPontos.isEmpty()) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(listaPontos.get(0).getPonto(), 16));
                }
            }

            @Override
            public void onResponseFailure(String mensagem) {
                MenuActivity.showToast(getApplicationContext(), R.string.lbl_maps_erro_pontos, Toast.LENGTH_LONG);
            }

            @Override
            public void onError(String erro) {
                MenuActivity.showToast(getApplicationContext(), R.string.lbl_maps_erro_pontos, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Draws the walking route from the current location to the picked point. With no location
     * yet it only shows the point.
     */
    private void tracaRota() {
        // The spinner returns -1 when nothing is selected, and an empty list makes size 0; both
        // fail the bounds check and return.
        int posicao = mapsPontos.getSpinner().getSelectedItemPosition();
        if (mMap == null || posicao < 0 || posicao >= listaPontos.size()) {
            return;
        }
        Pontos destino = listaPontos.get(posicao);
        // With no fix yet, the user gets a toast and the camera zooms to 17 on the destination,
        // with no request sent.
        if (localizacao == null) {
            MenuActivity.showToast(getApplicationContext(), R.string.lbl_maps_sem_localizacao, Toast.LENGTH_LONG);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destino.getPonto(), 17));
            return;
        }
        Log.i(LocationUtils.APPTAG, LocationUtils.getLatLng(this, localizacao));
        // Origin first, destination second; Route builds the request URL from this two-point list.
        ArrayList<LatLng> pontos = new ArrayList<>();
        pontos.add(new LatLng(localizacao.getLatitude(), localizacao.getLongitude()));
        pontos.add(destino.getPonto());
        final Route route = new Route();
        // The same Route instance builds the URL here and parses the answer in onSuccess, so the
        // totals read there come from this request.
        String url = route.drawRouteURL(mMap, this, pontos, "walking", Route.LANGUAGE_PT_BR, false, BuildConfig.MAPS_DIRECTION_KEY);
        new UpaManager().getRota(url, new UpaManager.ResponseBodyCallback() {
            @Override
            public void onSuccess(String rota) {
                route.drawPath(rota, true);
                // An empty total distance means no route could be read from the answer, so an
                // error toast is shown instead of a blank label.
                if (route.getDistanciaTotal().isEmpty()) {
                    MenuActivity.showToast(getApplicationContext(), R.string.lbl_maps_erro_rota, Toast.LENGTH_LONG);
                } else {
                    tvRota.setText(getString(R.string.lbl_maps_rota, route.getDistanciaTotal(), route.getDuracaoTotal()));
                }
            }

            @Override
            public void onResponseFailure(String mensagem) {
                MenuActivity.showToast(getApplicationContext(), R.string.lbl_maps_erro_rota, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener so location updates stop reaching this destroyed activity.
        super.onDestroy();
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
    }
}
