/*
 * Inflates the maps_pontos layout and hands other code its spinner, send button, scroll view and
 * relative layout. Each getter looks its view up again through getView() and stores it in a field.
 * This only works between onCreateView and the destruction of the view, because getView() returns
 * null outside that span.
 */
package br.evdalin.ccuec.upa.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.evdalin.ccuec.upa.R;
import br.evdalin.ccuec.upa.commons.CustomSearchableSpinner;


public class MapsPontosActivity extends Fragment {
	
	private Spinner sp;
	private ScrollView sv_maps_pontos;
	private RelativeLayout rvMapsPontos;
	private CustomSearchableSpinner searchableSpinner;
	private Button botao;
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.maps_pontos, container, false);
	}

	public Spinner getSpinner (){
		// If this is called before onCreateView has returned or after the view is gone, getView()
		// is null and the lookup throws NullPointerException.
		sp = getView().findViewById(R.id.spn_maps_pontos);
		return sp;
	}
	
	public CustomSearchableSpinner getSearchableSpinner() {
		// Same view id as getSpinner. This works only if that layout view is a
		// CustomSearchableSpinner.
		searchableSpinner = getView().findViewById(R.id.spn_maps_pontos);
		return searchableSpinner;
	}
	
	public Button getButton (){
		botao = getView().findViewById(R.id.btn_maps_pontos_enviar);
		return botao;
	}

	public ScrollView getScrollViewMapsPontos(){
		sv_maps_pontos = getView().findViewById(R.id.sv_maps_pontos);
		return sv_maps_pontos;
	}
	
	public RelativeLayout getRvMapsPontos(){
		rvMapsPontos = getView().findViewById(R.id.rv_maps_pontos);
		return rvMapsPontos;
	}

}
