/*
 * Logs a user into the bus area: both fields must hold some non-space text, the network must be
 * up, and then the credentials go to UpaManager.autenticaUsuario while a modal progress dialog
 * waits. The callback accepts only an answer whose resultado is true and carries an autenticacao;
 * it then stores user and token, opens OnibusActivity and closes this screen. A refused login
 * shows the server's message, its erro or a default text, and a failed request shows a fixed toast
 * and logs the message.
 */
package br.evdalin.ccuec.upa.activity.onibus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.evdalin.ccuec.upa.R;
import br.evdalin.ccuec.upa.EvdalinApplication;
import br.evdalin.ccuec.upa.commons.Utils;
import br.evdalin.ccuec.upa.domain.ViewAdministrativo;
import br.evdalin.ccuec.upa.manager.UpaManager;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;

/**
 * Bus login. On success the user and token are kept in the preferences, where MenuActivity reads
 * them, and in EvdalinApplication, where OnibusActivity reads them.
 */
public class LoginOnibusActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etUsuario;
    private EditText etSenha;
    /**
     * Holds the two field rules added in onCreate; validate() checks both on each tap.
     */
    private AwesomeValidation mAwesomeValidation;
    /**
     * Created anew on each tap and dismissed by either callback.
     */
    private ProgressDialog progressDialog;
    private UpaManager upaManager;
    /**
     * Preferences file and one editor, created in onCreate and reused for every successful login.
     */
    SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();

        setContentView(R.layout.activity_login_onibus);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(false);

        etUsuario = findViewById(R.id.et_usuario);
        etSenha = findViewById(R.id.et_senha);

        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // Passes when the text has at least one non-space character: "  ana" passes, while "" and
        // "   " fail.
        mAwesomeValidation.addValidation(this, R.id.et_usuario, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.lbl_erro_login_usuario);
        mAwesomeValidation.addValidation(this, R.id.et_senha, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.lbl_erro_login_senha);

        findViewById(R.id.btn_entrar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A failed check sends nothing and opens no dialog.
        if (!mAwesomeValidation.validate()) {
            return;
        }
        // With no network the user gets a toast and no request or dialog is started.
        if (!Utils.isConnected(getApplicationContext())) {
            OnibusActivity.showToast(getApplicationContext(), R.string.err_sem_conexao, Toast.LENGTH_LONG);
            return;
        }
        // The user is trimmed before it is sent and stored; the password is sent as typed, spaces
        // included.
        final String usuario = etUsuario.getText().toString().trim();
        try {
            progressDialog = new ProgressDialog(this);
            upaManager = new UpaManager();
            UpaManager.ViewAdministrativoCallback viewAdmCallback = new UpaManager.ViewAdministrativoCallback() {
                @Override
                public void onSuccess(ViewAdministrativo viewAdministrativo) {
                    // Dismissed only if still showing, since it may already be gone when the
                    // callback runs.
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    // All three conditions are needed: a true retorno with no autenticacao is
                    // still handled as a refused login.
                    if (viewAdministrativo.getResultado() != null && viewAdministrativo.getResultado().isRetorno()
                            && viewAdministrativo.getAutenticacao() != null) {
                        String token = viewAdministrativo.getAutenticacao().getToken();
                        mEditor.putString("upa_onibus_usuario", usuario);
                        mEditor.putString("upa_onibus_token", token);
                        // commit writes to disk before returning, so the token is saved before
                        // OnibusActivity opens.
                        mEditor.commit();
                        EvdalinApplication.getInstance().setOnibusUsuario(usuario);
                        EvdalinApplication.getInstance().setOnibusToken(token);
                        startActivity(new Intent(getApplicationContext(), OnibusActivity.class));
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        // Finishing removes the login from the back stack, so Back from
                        // OnibusActivity does not return here.
                        finish();
                    } else {
                        // Message priority: resultado.mensagem, then erro, then the fixed
                        // lbl_erro_login text.
                        StringBuilder sb = new StringBuilder();
                        if (viewAdministrativo.getResultado() != null && viewAdministrativo.getResultado().getMensagem() != null) {
                            sb.append(viewAdministrativo.getResultado().getMensagem());
                        } else if (viewAdministrativo.getErro() != null) {
                            sb.append(viewAdministrativo.getErro());
                        } else {
                            sb.append(getString(R.string.lbl_erro_login));
                        }
                        OnibusActivity.showToast(getApplicationContext(), sb.toString(), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onResponseFailure(String mensagem) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    OnibusActivity.showToast(getApplicationContext(), R.string.lbl_erro_login_requisicao, Toast.LENGTH_LONG);
                    Log.e("UPA", String.valueOf(mensagem));
                }
            };
            progressDialog.setMessage(getString(R.string.lbl_loading));
            // Not cancelable, so the user cannot close it and send a second login while waiting;
            // only the callbacks dismiss it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // UpaService sends these as user, password and device_id.
            upaManager.autenticaUsuario(usuario, etSenha.getText().toString(), null, viewAdmCallback);
        } catch (Exception e) {
            // Any exception while building the dialog or starting the request is only printed.
            e.printStackTrace();
        }
    }
}
