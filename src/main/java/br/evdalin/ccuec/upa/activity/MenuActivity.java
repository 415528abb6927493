/*
 * Builds the app's main menu grid and routes taps on its entries to other screens, web pages or a
 * browser prompt. onCreate and onResume call carregaUrls, which asks UpaManager for menu URLs from
 * the server. When that asynchronous call succeeds, it fills listUrls and mapUrls and calls
 * mtMontaMenu again. So the grid is first drawn with fixed entries only and later redrawn with the
 * server entries. A tap stores the chosen entry in the menu field and calls itemClicked, which
 * picks the action by comparing the entry's label with string resources.
 */
package br.evdalin.ccuec.upa.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.evdalin.ccuec.upa.R;
import br.evdalin.ccuec.upa.EvdalinApplication;
import br.evdalin.ccuec.upa.EvdalinDialogFragment;
import br.evdalin.ccuec.upa.activity.onibus.LoginOnibusActivity;
import br.evdalin.ccuec.upa.activity.onibus.OnibusActivity;
import br.evdalin.ccuec.upa.adapter.MenuPrincipalRVAdapter;
import br.evdalin.ccuec.upa.commons.Utils;
import br.evdalin.ccuec.upa.domain.Menu;
import br.evdalin.ccuec.upa.domain.UrlsTO;
import br.evdalin.ccuec.upa.domain.ViewAdministrativo;
import br.evdalin.ccuec.upa.domain.ViewUrls;
import br.evdalin.ccuec.upa.manager.UpaManager;
import br.evdalin.ccuec.upa.util.recycler.RecyclerClickListener;
import br.evdalin.ccuec.upa.util.recycler.RecyclerItemClickListener;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuActivity extends AppCompatActivity {
	private static final String URL_PORTAL_UPA = "http://www.upa.evdalin.br/";
	private static final String URL_PORTAL_EVDALIN = "http://www.evdalin.br";
	private static final String URL_PORTAL_CCUEC = "http://www.ccuec.evdalin.br";

	/**
	 * Sent as "extra_tipo_info" to InfoActivity by both the bottom bar and the options menu.
	 */
	private static final int TIPO_INFO = 1;
	/**
	 * Shared by both showToast overloads, so each new toast cancels the one still shown and at
	 * most one stays on screen.
	 */
	private static Toast toast;

	private RecyclerView recyclerView;

	private BottomNavigationView mBottomBar;

	private MenuPrincipalRVAdapter mRecyclerViewAdapter;
	private List<Menu> listMenu;
	private Menu menu;
	/**
	 * Becomes true only in the URL callback's onSuccess. While it is false, onResume requests the
	 * URLs again, so a failed, errored or offline attempt is retried on the next resume.
	 */
	private Boolean requisicaoUrlOk = false;
	private String token;
	private String usuario;
	/**
	 * Opened at the end of onCreate. itemClicked reads the saved bus login from here, and the
	 * token callback removes it through mEditor.
	 */
	SharedPreferences mPrefs;
	SharedPreferences.Editor mEditor;
	private ViewUrls viewUrls;
	private UpaManager upaManager;
	private ProgressDialog progressDialog;
	/**
	 * Keyed by each UrlsTO's identificacao, so a repeated identificacao keeps the last entry in
	 * listUrls. mtMontaMenu uses it only to look up the "programacao" entry.
	 */
	private Map<String, UrlsTO> mapUrls;
	private ViewAdministrativo viewAdministrativo;
	private List<UrlsTO> listUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		// On a fresh instance listUrls is still null, so this starts the URL request. The menu
		// below is then built with only the fixed entries until the callback rebuilds it.
		if(listUrls==null){
			carregaUrls();
		}
		mtMontaMenu();
		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(false);
		mBottomBar = findViewById(R.id.bottom_navigation);

		// Home returns true so the bar keeps it selected. Info opens InfoActivity, and any other
		// item returns false so the selection does not change.
		mBottomBar.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				int itemId = item.getItemId();
				if (itemId == R.id.navigation_home) {
					return true;
				}
				if (itemId == R.id.navigation_info) {
					Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
					intent.putExtra("extra_tipo_info", TIPO_INFO);
					startActivity(intent);
					return true;
				}
				return false;
			}
		});
		mBottomBar.setSelectedItemId(R.id.navigation_home);
		// mEditor is kept for the token validation callback, which removes the stored login and
		// commits.
		mPrefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.info) {
			Intent intent = new Intent(this, InfoActivity.class);
			intent.putExtra("extra_tipo_info", TIPO_INFO);
			startActivity(intent);
		} else if (menuItem.getItemId() == R.id.star) {
			// Opens EvdalinDialogFragment with dialog type 0 and button type 0.
			showDialog(0, 0);
		} else {
			super.onOptionsItemSelected(menuItem);
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	void showDialog(int dialogType, int buttonType) {
		EvdalinDialogFragment newFragment = EvdalinDialogFragment.newInstance(dialogType, buttonType);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

	public static void showToast(Context context, int resId, int duration) {
		if (toast != null) toast.cancel();
		toast = Toast.makeText(context, resId, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// requisicaoUrlOk only becomes true in onSuccess, so on the first start this sends another
		// request even if the one from onCreate has not answered yet.
		if (!requisicaoUrlOk) carregaUrls();
		// Rebuilds the grid from whatever listUrls and mapUrls hold at this moment.
		mtMontaMenu();
	}

	@SuppressWarnings("squid:S138")
	public void mtMontaMenu() {
		listMenu = new ArrayList<>();
		listMenu.add(new Menu(getString(R.string.lbl_maps), R.drawable.ic_pontos_interesse, true));
		// The programacao entry comes from mapUrls, so with a duplicate identificacao the last one
		// in listUrls is used.
		if (mapUrls != null && !mapUrls.isEmpty()) {
			if (mapUrls.containsKey("programacao")) {
				listMenu.add(new Menu(getString(R.string.lbl_portal_programacao_upa), R.drawable.ic_calendar, mapUrls.get("programacao").getUrl(), true));
			}
		}
		if(listUrls != null && !listUrls.isEmpty()){
			for (UrlsTO urlsTO : listUrls) {
				// LINK MAPA DA UPA VIA WEB
				if (urlsTO.getIdentificacao() != null && urlsTO.getIdentificacao().equalsIgnoreCase("mapa.upa")) {
					// Entries with an empty url are skipped. getUrl() must not be null here,
					// because isEmpty is called on it.
					if (!urlsTO.getUrl().isEmpty()) {
						listMenu.add(new Menu(getString(R.string.lbl_mapa_upa), R.drawable.ic_web_map_freepik_1, urlsTO.getUrl(), true));
					}
				}
			}
		}
		if(listUrls != null && !listUrls.isEmpty()){
			for (UrlsTO urlsTO : listUrls) {
				// LINK DOWNLOAD DO MAPA DA UPA
				if (urlsTO.getIdentificacao() != null && urlsTO.getIdentificacao().equalsIgnoreCase("download")) {
					if (!urlsTO.getUrl().isEmpty()) {
						listMenu.add(new Menu(getString(R.string.lbl_mapa_upa_download), R.drawable.ic_mapa_download, urlsTO.getUrl(), true));
					}
				}
			}
		}
		listMenu.add(new Menu(getString(R.string.lbl_upa_qrcode), R.drawable.ic_qrcode, true));
		listMenu.add(new Menu(getString(R.string.lbl_upa_emergencia), R.drawable.ic_emergency_call, true));
		listMenu.add(new Menu(getString(R.string.lbl_avaliar_upa), R.drawable.ic_review, true));

		// Unlike the two loops above, these add their entry without checking for an empty url.
		// Each UrlsTO matches at most one of the two identificacao values, so it adds at most one
		// entry.
		if (listUrls != null && listUrls.size() > 0) {
			for (UrlsTO urlsTO : listUrls) {
				if (urlsTO.getIdentificacao() != null && urlsTO.getIdentificacao().equalsIgnoreCase("portal")) {
					listMenu.add(new Menu(getString(R.string.lbl_portal_upa), R.drawable.ic_web, urlsTO.getUrl(), true));
				}
				if (urlsTO.getIdentificacao() != null && urlsTO.getIdentificacao().equalsIgnoreCase("pesquisa")) {
					listMenu.add(new Menu(getString(R.string.lbl_pesquisa), R.drawable.ic_pesquisa, urlsTO.getUrl(), true));
				}
			}
		}

		listMenu.add(new Menu(getString(R.string.lbl_acesso_portal_evdalin), R.drawable.ic_evdalin_trans, true));
		//adiciona o adaptador
		mRecyclerViewAdapter = new MenuPrincipalRVAdapter(this, listMenu, R.layout.activity_menu_row, new RecyclerClickListener() {
			@Override
			public void onClick(View view, int pos) {
				menu = listMenu.get(pos);
				itemClicked();
			}
		});
		//recycler view
		recyclerView = findViewById(R.id.rv_menu_principal);
		recyclerView.setHasFixedSize(true);

		//modelo de exibição em grid e com 3 colunas
		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(mRecyclerViewAdapter);
		mRecyclerViewAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("squid:S3776")
	public void itemClicked() {
		if (menu.getLabel().equals(getString(R.string.lbl_info))) {
			startActivity(new Intent(this, InfoActivity.class));
		} else if (menu.getLabel().equals(getString(R.string.lbl_portal_programacao_upa))) {
			try {
				Intent intent = new Intent(this, WebViewActivity.class);
				// A null url is sent to WebViewActivity as an empty string.
				intent.putExtra("extra_url", (menu.getUrl() != null ? menu.getUrl() : ""));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (menu.getLabel().equals(getString(R.string.lbl_portal_upa))) {
			try {
				Intent intent = new Intent(this, WebViewActivity.class);
				// This branch sends the fixed URL_PORTAL_UPA, not the url carried by the menu
				// entry.
				intent.putExtra("extra_url", URL_PORTAL_UPA);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (menu.getLabel().equals(getString(R.string.lbl_acesso_servicos_ccuec))) {
			try {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("extra_url", URL_PORTAL_CCUEC);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (menu.getLabel().equals(getString(R.string.lbl_acesso_portal_evdalin))) {
			try {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("extra_url", URL_PORTAL_EVDALIN);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (menu.getLabel().equals(getString(R.string.lbl_maps))) {
			startActivity(new Intent(this, MapsUpaActivity.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else if (menu.getLabel().equals(getString(R.string.lbl_avaliar_upa))) {
			startActivity(new Intent(this, AvaliacaoActivity.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else if (menu.getLabel().equals(getString(R.string.lbl_confirmar_onibus))) {
			// Both values default to "" when absent, so a missing or empty login goes straight to
			// LoginOnibusActivity.
			token = mPrefs.getString("upa_onibus_token", "");
			usuario = mPrefs.getString("upa_onibus_usuario", "");
			if (token == null || token.equals("") || usuario == null || usuario.equals("")) {
				startActivity(new Intent(this, LoginOnibusActivity.class));
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			} else {
				try {
					progressDialog = new ProgressDialog(this);
					upaManager = new UpaManager();
					UpaManager.ViewAdministrativoCallback viewAdministrativoCallback = new UpaManager.ViewAdministrativoCallback() {
						@Override
						public void onSuccess(ViewAdministrativo viewAdministrativos) {
							viewAdministrativo = viewAdministrativos;
							if (progressDialog.isShowing()) progressDialog.dismiss();
							// Only a non-null resultado whose isRetorno is true counts as a valid
							// token. Otherwise the stored login is cleared from preferences and
							// from EvdalinApplication, and the login screen opens.
							if (viewAdministrativo.getResultado() != null && viewAdministrativo.getResultado().isRetorno()) {
								tokenValidado();
							} else {
								mEditor.remove("upa_onibus_usuario");
								mEditor.remove("upa_onibus_token");
								// commit writes synchronously, so the removal is saved before the
								// login screen starts.
								mEditor.commit();
								EvdalinApplication.getInstance().setOnibusUsuario(null);
								EvdalinApplication.getInstance().setOnibusToken(null);
								startActivity(new Intent(getApplicationContext(), LoginOnibusActivity.class));
								overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							}
						}

						@Override
						public void onResponseFailure(String throwable) {
							// On failure the saved login is kept and no screen is opened; only a
							// toast and a log entry report it.
							if (progressDialog.isShowing()) progressDialog.dismiss();
							MenuActivity.showToast(getApplicationContext(), "Não foi possível completar a requisição de validação do token autenticado", Toast.LENGTH_LONG);
							Log.e("UPA", String.valueOf(throwable));
						}
					};
					if (!Utils.isConnected(this)) { // sem conexão: segue sem validar o token
						tokenValidado();
						MenuActivity.showToast(getApplicationContext(), "Usuário logado anteriormente. A validação do token não foi feita pois o aparelho está sem conexão com à internet.", Toast.LENGTH_LONG);
					} else {
						progressDialog.setMessage(getString(R.string.lbl_loading));
						progressDialog.setCancelable(false);
						// Not cancelable, so the dialog stays until onSuccess or onResponseFailure
						// dismisses it.
						progressDialog.show();
						upaManager.validaToken(usuario, token, null, viewAdministrativoCallback);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (menu.getLabel().equals(getString(R.string.lbl_upa_qrcode))) {
			startActivity(new Intent(this, QRCodeReaderActivity.class));
		} else if (menu.getLabel().equals(getString(R.string.lbl_upa_qrcode_2))) {
			startActivity(new Intent(this, QRCodeZxingActivity.class));
		} else if (menu.getLabel().equals(getString(R.string.lbl_upa_emergencia))) {
			startActivity(new Intent(this, SVCSegurancaActivity.class));
		} else if (menu.getLabel().equals(getString(R.string.lbl_avanade))) {
			// Both dialog buttons share this listener and which tells them apart. Only the
			// positive button opens the link.
			showMessageSimNao(getString(R.string.lbl_prompt_avanade), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Utils.openURL(getApplicationContext(), "http://bit.ly/3E5VERf");
							dialog.dismiss();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						case DialogInterface.BUTTON_NEUTRAL:
							dialog.dismiss();
							break;
					}
				}
			});
		} else if (menu.getLabel().equals(getString(R.string.lbl_mapa_upa)) || menu.getLabel().equals(getString(R.string.lbl_mapa_upa_download)) || menu.getLabel().equals(getString(R.string.lbl_pesquisa))) {
			showMessageSimNao(getString(R.string.lbl_prompt_navegador), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// menu is read when the button is pressed, so the URL is that of the
							// entry tapped last.
							Utils.openURL(getApplicationContext(), menu.getUrl());
							dialog.dismiss();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						case DialogInterface.BUTTON_NEUTRAL:
							dialog.dismiss();
							break;
					}
				}
			});
		} else {
			MenuActivity.showToast(getApplicationContext(), R.string.err_nao_implementado,Toast.LENGTH_SHORT);
		}
	}


	/**
	 * Uses the usuario and token fields set by itemClicked before this call. It copies them into
	 * EvdalinApplication and then opens OnibusActivity.
	 */
	public void tokenValidado(){
		Log.i("UPA", "TOKEN OK");
		EvdalinApplication.getInstance().setOnibusUsuario(usuario);
		EvdalinApplication.getInstance().setOnibusToken(token);
		startActivity(new Intent(getApplicationContext(), OnibusActivity.class));
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * The request is sent only when Utils.isConnected reports a connection. Offline, nothing is
	 * sent and requisicaoUrlOk stays false, so onResume tries again.
	 */
	public void carregaUrls() {
		try {
			progressDialog = new ProgressDialog(this);
			upaManager = new UpaManager();
			UpaManager.UpaMenuUrlsCallback upaMenuUrlsCallback = new UpaManager.UpaMenuUrlsCallback() {

				@Override
				public void onSuccess(ViewUrls viewUrl) {
					viewUrls = viewUrl;
					if (progressDialog.isShowing()) progressDialog.dismiss();
					listUrls = viewUrls.getListaUrls();
					mapUrls = new HashMap<>();
					// A null or empty list leaves mapUrls empty and skips the rebuild, but the
					// request is still marked done, so it is not repeated on resume.
					if (listUrls != null && !listUrls.isEmpty()) {
						for (UrlsTO temp : listUrls) {
							mapUrls.put(temp.getIdentificacao(), temp);
						}
						mtMontaMenu();
					}
					requisicaoUrlOk = true;
				}

				@Override
				public void onResponseFailure(String throwable) {
					// Leaves requisicaoUrlOk false, so the next onResume sends the request again.
					if (progressDialog.isShowing()) progressDialog.dismiss();
					MenuActivity.showToast(getApplicationContext(), "Não foi possível completar a requisição de urls do menu", Toast.LENGTH_LONG);
					Log.e("UPA", String.valueOf(throwable));
				}

				@Override
				public void onError(String msg) {
					// Like onResponseFailure, this leaves requisicaoUrlOk false and shows the
					// server message in the toast.
					if (progressDialog.isShowing()) progressDialog.dismiss();
					MenuActivity.showToast(getApplicationContext(), "Erro na requisição: " + msg, Toast.LENGTH_LONG);
					Log.i("UPA", msg);
				}
			};
			if(Utils.isConnected(getApplicationContext())){
				upaManager.getMenuUrls(upaMenuUrlsCallback);
			}
		} catch (Exception e) {
			if(progressDialog.isShowing()) progressDialog.dismiss();
			Log.i("UPA",  "Erro ao carregar Urls do Menu");
			e.printStackTrace();
		}
	
}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/*************************************
	 * Classe privada 
	 * ************************************/
	private class OnItemClickListener extends RecyclerItemClickListener.SimpleOnItemClickListener {
		/**
		 * Does the same as the adapter's click callback: the position is looked up in the current
		 * listMenu, stored in menu, and dispatched by itemClicked.
		 */
		@Override
		public void onItemClick(View v, int position) {
			menu = listMenu.get(position);
			itemClicked();
		}
	}
	
	/*************************************
	 * Mostrar mensagens Toast
	 * @param context
	 * @param msn
	 * @param duration
	 ************************************/
	public static void showToast(Context context, String msn, int duration) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, msn, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/*************************************************************
	 * Mostrar dialogue para sim e não 
	 ************************************************************/
	private void showMessageSimNao(String message, DialogInterface.OnClickListener click) {
		// Both buttons get the same listener, so callers switch on which to tell Sim from Não.
		new AlertDialog.Builder(this, R.style.AlertDialogTheme)
				.setMessage(message)
				.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher))
				.setTitle(R.string.app_name)
				.setPositiveButton("Sim", click)
				.setNegativeButton("Não", click)
				.create()
				.show();
	}
}
