/*
 * A screen where the user picks a school, enters a head count and confirms a bus for it, sending
 * the confirmation to the server through UpaManager. When Utils.isConnected reports no connection,
 * or the request fails or is refused, the record is written to a local SQLite store through
 * DatabaseHandler as not sent. Stored records can later be posted in one batch, then marked sent.
 * The field onibusParaSalvar carries the chosen record from the confirmation dialog to the save
 * and request code. The field listaOnibusPendentes carries the unsent records from loading to
 * being marked sent after a batch succeeds.
 */
package br.evdalin.ccuec.upa.activity.onibus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import br.evdalin.ccuec.upa.R;
import br.evdalin.ccuec.upa.EvdalinApplication;
import br.evdalin.ccuec.upa.commons.CustomSearchableSpinner;
import br.evdalin.ccuec.upa.commons.Utils;
import br.evdalin.ccuec.upa.domain.EscolaTO;
import br.evdalin.ccuec.upa.domain.OnibusTO;
import br.evdalin.ccuec.upa.domain.ViewAdministrativo;
import br.evdalin.ccuec.upa.manager.UpaManager;
import br.evdalin.ccuec.upa.util.database.DatabaseHandler;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each of its two buttons opens a confirmation dialog, and both dialogs and all request callbacks
 * run on this activity's fields.
 */
public class OnibusActivity extends AppCompatActivity implements View.OnClickListener {

    EditText edtQtdePessoas;
    private Spinner spinner;
    private UpaManager upaManager;
    private ProgressDialog progressDialog;
    /**
     * Holds whichever response was last delivered to any of the three callbacks.
     */
    private ViewAdministrativo viewAdministrativo;
    private AwesomeValidation mAwesomeValidation;
    /**
     * Static, so one toast is shared across instances and each new message can cancel the one
     * still on screen.
     */
    private static Toast toast;
    /**
     * Set from the spinner when a confirmation is accepted, and cleared after a server success or
     * after a failed request has stored it locally.
     */
    private OnibusTO onibusParaSalvar;
    /**
     * Unsent records from the local store, used to build the batch payload and then to mark those
     * records sent.
     */
    private List<OnibusTO> listaOnibusPendentes;
    /**
     * Preferences file and its editor are obtained in onCreate under the app's preference file
     * key.
     */
    SharedPreferences.Editor mEditor;
    SharedPreferences mPrefs;
    private CustomSearchableSpinner searchableSpinner;

    /**
     * Requests the school list before the spinner is looked up, then wires the views, loads local
     * records, sets up validation and the item listener that shows the address.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefs = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Get a SharedPreferences editor.
        mEditor = mPrefs.edit();

        setContentView(R.layout.activity_onibus);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(false);

        // One list object backs both the adapter set below and the one the callback builds, and
        // the callback appends the schools to it after the prompt entry.
        List<OnibusTO> listaOnibus = new ArrayList<>();
        listaOnibus.add(new OnibusTO("Clique aqui para selecionar", 0));

        try {
            upaManager = new UpaManager();
            UpaManager.ViewAdministrativoCallback viewAdmCallback = new UpaManager.ViewAdministrativoCallback() {

                @Override
                public void onSuccess(ViewAdministrativo viewAdm) {
                    viewAdministrativo = viewAdm;

                    // Schools are added only when the response reports success; each EscolaTO is
                    // copied into an OnibusTO with its id, description and address.
                    if (viewAdministrativo.isRetorno()) {
                        if (viewAdministrativo.getListaEscolas() != null && !viewAdministrativo.getListaEscolas().isEmpty()) {
                            for (EscolaTO escolaTO : viewAdministrativo.getListaEscolas()) {
                                OnibusTO onibusTO = new OnibusTO();
                                onibusTO.setId(escolaTO.getId());
                                onibusTO.setOnibus(escolaTO.getDescricao());
                                onibusTO.setEndereco(escolaTO.getEndereco());
                                listaOnibus.add(onibusTO);
                            }
                        }
                    } else {
                        String erro = viewAdministrativo.getErro();
                        showToast(getApplicationContext(), "" + erro, Toast.LENGTH_LONG);
                    }

                    // A fresh adapter is set even when the response is an error, so the spinner
                    // still shows at least the prompt entry.
                    ArrayAdapter<OnibusTO> dataAdapter = new ArrayAdapter<OnibusTO>(getApplicationContext(), R.layout.spinner_text_upa, listaOnibus);
                    dataAdapter.setDropDownViewResource(R.layout.spinner_text_upa);
                    spinner.setAdapter(dataAdapter);
                }

                @Override
                public void onResponseFailure(String errorMessage) {
                    showToast(getApplicationContext(), "Não foi possível recuperar a lista de escolas. Verifique a conexão com à internet !", Toast.LENGTH_LONG);
                    Log.e("UPA", "" + errorMessage);
                }
            };
            upaManager.getListaEscolas(viewAdmCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int selectedIndex = 0;
        if(spinner != null) {
            selectedIndex = spinner.getSelectedItemPosition();
        }

        spinner = findViewById(R.id.spn_onibus);
        ArrayAdapter<OnibusTO> dataAdapter = new ArrayAdapter<OnibusTO>(getApplicationContext(), R.layout.spinner_text_upa, listaOnibus);
        dataAdapter.setDropDownViewResource(R.layout.spinner_text_upa);
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(selectedIndex);
        // setFocusedByDefault exists only from API level 26, so older devices skip it.
        if(Build.VERSION.SDK_INT >= 26)
            spinner.setFocusedByDefault(false);

        // If any view already holds focus, the soft keyboard is closed so it does not cover the
        // form when the screen opens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        TextView tvInfo = findViewById(R.id.tv_info);
        // The info label is formatted with the bus user kept in the application singleton.
        tvInfo.setText(getString(R.string.lbl_onibus_info, EvdalinApplication.getInstance().getOnibusUsuario()));

        findViewById(R.id.btn_enviar).setOnClickListener(this);
        findViewById(R.id.btn_enviar_pendencias).setOnClickListener(this);

        // Both loads write listaOnibusPendentes, so after the second one it holds only unsent
        // records, and the send-pending button is shown or hidden to match.
        recuperaTodosOnibus();
        recuperaOnibusPendentes();

        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The pattern passes when the text has at least one non-blank character, so "  12" is
        // accepted and "   " is rejected; it does not check that the text is a number.
        mAwesomeValidation.addValidation(this, R.id.et_quantidade_pessoas, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.lbl_erro_onibus_qtde_pessoas);
        edtQtdePessoas = findViewById(R.id.et_quantidade_pessoas);

        // This is the same view as spinner, typed to reach the title, button and dialog-flag API.
        searchableSpinner = findViewById(R.id.spn_onibus);
        searchableSpinner.setTitle("Selecione a Escola");
        searchableSpinner.setPositiveButton("OK");
        searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Clearing the flag on any selection event records that the search dialog has
                // closed.
                searchableSpinner.isSpinnerDialogOpen = false;
                OnibusTO itemSelecionado = (OnibusTO) adapterView.getItemAtPosition(i);
                // Only entries with an id above zero count as a school; the prompt entry hides the
                // address line.
                if(itemSelecionado.getId() > 0){
                    findViewById(R.id.tv_descricao_escola).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.tv_descricao_escola)).setText("Endereço: " + itemSelecionado.getEndereco());
                } else {
                    findViewById(R.id.tv_descricao_escola).setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                searchableSpinner.isSpinnerDialogOpen = false;
            }
        });

        // Starts hidden until a real school is selected.
        findViewById(R.id.tv_descricao_escola).setVisibility(View.GONE);

    }

    /**
     * btn_enviar confirms the selected school after validation, and btn_enviar_pendencias posts
     * every locally stored unsent record in one request.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_enviar) {
            if (mAwesomeValidation.validate()) {
                OnibusTO onibusSelecionado = null;
                if (spinner.getSelectedItem() != null) {
                    onibusSelecionado = (OnibusTO) spinner.getSelectedItem();
                }
                // A missing selection or the prompt entry (id not above zero) shows the
                // school-required message instead of the dialog.
                if (onibusSelecionado != null && onibusSelecionado.getId() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                    builder.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher));
                    builder.setTitle("UPA - Confirmação Ônibus");
                    builder.setMessage("Deseja confirmar o ônibus ?\n\nAtenção: Verifique se está conectado à internet. Se não houver conexão ao confirmar será feito o armazenamento interno da confirmação e posteriormente deverá ser feito o envio.");
                    builder.setNegativeButton("Não",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.setPositiveButton("Sim",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    try {
                                        if (spinner.getSelectedItem() != null) {
                                            // The record is read from the spinner again here
                                            // because the user may change the selection while the
                                            // dialog is open.
                                            onibusParaSalvar = (OnibusTO) spinner.getSelectedItem();

                                            // Parsing failures fall back to 0, so input such as
                                            // "12a" or " 12" (leading space) is saved as zero
                                            // people.
                                            int qtdePessoas = 0;
                                            try {
                                                qtdePessoas = Integer.valueOf(edtQtdePessoas.getText().toString());
                                            } catch (Exception e) {
                                            }

                                            onibusParaSalvar.setQuantidadePessoas(qtdePessoas);

                                            // Without a connection the record is stored as unsent
                                            // and the pending button is shown; otherwise the
                                            // server request decides whether it is stored.
                                            if (!Utils.isConnected(getApplicationContext())) {
                                                showToast(getApplicationContext(), R.string.err_sem_conexao_dados_confirmacao_onibus, Toast.LENGTH_SHORT);
                                                gravaSQLiteOnibusConfirmar();
                                                findViewById(R.id.btn_enviar_pendencias).setVisibility(View.VISIBLE);
                                            } else {
                                                retroFitConfirmarOnibus();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                } else {
                    showToast(getApplicationContext(), R.string.lbl_erro_escola_obrigatorio, Toast.LENGTH_LONG);
                }
            }
        } else if (v.getId() == R.id.btn_enviar_pendencias) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher));
            builder.setTitle("UPA - Confirmação Ônibus");
            builder.setMessage("Deseja confirmar o ônibus pendentes de envio ?");
            builder.setNegativeButton("Não",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int id) {
                            dialog.cancel();
                        }
                    });
            builder.setPositiveButton("Sim",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int id) {
                            dialog.cancel();

                            try {
                                // With no connection nothing is sent and the stored records stay
                                // pending.
                                if (!Utils.isConnected(getApplicationContext())) {
                                    showToast(getApplicationContext(), R.string.err_sem_conexao_dados_confirmacao_onibus_pendencia, Toast.LENGTH_SHORT);
                                } else {

                                    // Recupera os ônibus não enviados
                                    recuperaOnibusPendentes();

                                    // Cria o array de ônibus para enviar para o server
                                    JSONArray arrayOnibus = new JSONArray();
                                    // For example, two pending records give
                                    // {"user":…,"token":…,"onibus":[{"id":3,"quantidadePessoas":40},{"id":7,"quantidadePessoas":0}]}.
                                    for (OnibusTO onibusNaoEnviado : listaOnibusPendentes) {
                                        JSONObject onibus = new JSONObject();
                                        onibus.put("id", onibusNaoEnviado.getId());
                                        onibus.put("quantidadePessoas", onibusNaoEnviado.getQuantidadePessoas());
                                        arrayOnibus.put(onibus);
                                    }

                                    // Cria o parâmetro para requisição
                                    JSONObject jsonParamAddOnibus = new JSONObject();
                                    jsonParamAddOnibus.put("user", EvdalinApplication.getInstance().getOnibusUsuario());
                                    jsonParamAddOnibus.put("token", EvdalinApplication.getInstance().getOnibusToken());
                                    jsonParamAddOnibus.put("onibus", arrayOnibus);

                                    retroFitConfirmarOnibusNaoEnviado(jsonParamAddOnibus.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
            builder.show();
        }
    }

    /**
     * Does nothing when onibusParaSalvar is null, so callers must store the record before clearing
     * that field.
     */
    public void gravaSQLiteOnibusConfirmar(){
        if(onibusParaSalvar != null) {
            DatabaseHandler databaseHandler = new DatabaseHandler(getApplicationContext());
            // Stored as not sent so the pending query returns it for the batch upload.
            onibusParaSalvar.setEnviado(false);
            databaseHandler.inserirOnibus(onibusParaSalvar);
            databaseHandler.closeDB();
        }
    }

    /**
     * Posts onibusParaSalvar with the bus user and token, keeping a non-cancelable progress dialog
     * up until a callback dismisses it. A refusal or a failed request falls back to local storage.
     */
    public void retroFitConfirmarOnibus() {
        try {
            progressDialog = new ProgressDialog(OnibusActivity.this);
            upaManager = new UpaManager();
            UpaManager.ViewAdministrativoCallback viewAdmCallback = new UpaManager.ViewAdministrativoCallback() {

                @Override
                public void onSuccess(ViewAdministrativo viewAdm) {
                    viewAdministrativo = viewAdm;
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Success needs a result object whose isRetorno is true; then the record is
                    // dropped and the quantity field emptied for the next entry.
                    if (viewAdministrativo.getResultado() != null && viewAdministrativo.getResultado().isRetorno()) {
                        showToast(getApplicationContext(), viewAdministrativo.getResultado().getMensagem(), Toast.LENGTH_SHORT);
                        onibusParaSalvar = null;
                        edtQtdePessoas.setText(null);
                    } else {
                        // The message comes first from the result, then from the response's error
                        // text, then from the generic insert-error string.
                        StringBuilder sb = new StringBuilder();
                        if (viewAdministrativo.getResultado() != null && viewAdministrativo.getResultado().getMensagem() != null) {
                            sb.append(viewAdministrativo.getResultado().getMensagem());
                        } else if (viewAdministrativo.getErro() != null) {
                            sb.append(viewAdministrativo.getErro());
                        } else {
                            sb.append(getString(R.string.lbl_erro_onibus_confirmacao_inserir));
                        }
                        showToast(getApplicationContext(), sb.toString(), Toast.LENGTH_LONG);
                        // A refused confirmation is kept locally as unsent and the pending button
                        // appears, so the user can retry it in a batch.
                        gravaSQLiteOnibusConfirmar();
                        findViewById(R.id.btn_enviar_pendencias).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResponseFailure(String throwable) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showToast(getApplicationContext(), "Ônibus gravado localmente. Não foi possível completar a requisição online", Toast.LENGTH_LONG);
                    // Storing comes before clearing onibusParaSalvar, because the save method
                    // skips a null record.
                    gravaSQLiteOnibusConfirmar();
                    onibusParaSalvar = null;
                    findViewById(R.id.btn_enviar_pendencias).setVisibility(View.VISIBLE);
                }
            };
            progressDialog.setMessage(getString(R.string.lbl_loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
            upaManager.incluirOnibus(
                    EvdalinApplication.getInstance().getOnibusUsuario(),
                    EvdalinApplication.getInstance().getOnibusToken(),
                    null,
                    onibusParaSalvar.getId(),
                    onibusParaSalvar.getQuantidadePessoas(),
                    viewAdmCallback
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every stored record, sent or not, into listaOnibusPendentes.
     */
    private void recuperaTodosOnibus() {
        DatabaseHandler databaseHandler = new DatabaseHandler(OnibusActivity.this);
        listaOnibusPendentes = databaseHandler.getTodosOnibus();
        databaseHandler.closeDB();
    }

    /**
     * Loads only unsent records, logs each one, then shows the send-pending button when any exist
     * and hides it when the list is empty.
     */
    private void recuperaOnibusPendentes() {
        DatabaseHandler databaseHandler = new DatabaseHandler(OnibusActivity.this);
        listaOnibusPendentes = databaseHandler.getTodosOnibusNaoEnviados();
        Log.i("EVDALIN", "TODO ONIBUS PENDENTES");
        for(OnibusTO onibusTO: listaOnibusPendentes){
            Log.i("EVDALIN", onibusTO.getCompleto());
        }
        databaseHandler.closeDB();
        if (!listaOnibusPendentes.isEmpty()) {
            findViewById(R.id.btn_enviar_pendencias).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_enviar_pendencias).setVisibility(View.GONE);
        }
    }

    /**
     * Posts the prepared JSON text as the batch body, and only a success response marks the
     * records as sent.
     */
    public void retroFitConfirmarOnibusNaoEnviado(String pJsonBody) {
        try {
            progressDialog = new ProgressDialog(OnibusActivity.this);
            upaManager = new UpaManager();
            UpaManager.ViewAdministrativoCallback viewAdmCallback = new UpaManager.ViewAdministrativoCallback() {

                @Override
                public void onSuccess(ViewAdministrativo viewAdm) {
                    viewAdministrativo = viewAdm;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (viewAdministrativo.getResultado() != null && viewAdministrativo.getResultado().isRetorno()) {
                        DatabaseHandler databaseHandler = new DatabaseHandler(getApplicationContext());
                        // Each record in the list built for this batch that is still unsent is
                        // flagged sent and updated in the store.
                        for(OnibusTO onibusTO: listaOnibusPendentes){
                            if(!onibusTO.isEnviado()) {
                                onibusTO.setEnviado(true);
                                databaseHandler.atualizaOnibus(onibusTO);
                            }
                        }
                        databaseHandler.closeDB();
                        // Reloading after the updates empties the pending list and so hides the
                        // pending button.
                        recuperaOnibusPendentes();

                        showToast(getApplicationContext(), viewAdministrativo.getResultado().getMensagem(), Toast.LENGTH_SHORT);

                    } else {
                        // On refusal nothing is marked, so every record stays pending and can be
                        // sent again.
                        StringBuilder sb = new StringBuilder();
                        if (viewAdministrativo.getResultado() != null && viewAdministrativo.getResultado().getMensagem() != null) {
                            sb.append(viewAdministrativo.getResultado().getMensagem());
                        } else if (viewAdministrativo.getErro() != null) {
                            sb.append(viewAdministrativo.getErro());
                        } else {
                            sb.append(getString(R.string.lbl_erro_onibus_confirmacao_inserir));
                        }
                        showToast(getApplicationContext(), sb.toString(), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onResponseFailure(String throwable) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The stored records are left untouched, so retrying sends the same batch
                    // again.
                    showToast(getApplicationContext(), "Não foi possível completar a requisição online. Tente novamente", Toast.LENGTH_LONG);
                }
            };
            // okhttp3 sends the string as the request body with a UTF-8 JSON content type.
            RequestBody postBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), pJsonBody);
            progressDialog.setMessage(getString(R.string.lbl_loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
            upaManager.incluirOnibusPendentes(
                    postBody,
                    viewAdmCallback
            );
        } catch (Exception e) {
            // Any error while preparing the request is reported to the user as an application
            // error instead of being shown as a network failure.
            e.printStackTrace();
            showToast(getApplicationContext(), "Não foi possível completar a requisição. Erro na aplicação!", Toast.LENGTH_LONG);
        }
    }

    /**
     * Cancels the previous toast before showing the new one, centered on screen, so quick
     * successive messages replace each other instead of piling up.
     */
    public static void showToast(Context context, int resourceId, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, resourceId, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Same as the resource-id version but takes literal text, used for server messages and error
     * strings built at runtime.
     */
    public static void showToast(Context context, String message, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
