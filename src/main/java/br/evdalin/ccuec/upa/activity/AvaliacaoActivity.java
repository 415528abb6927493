/*
 * Lets the user rate an event with a star bar and a comment, then sends the rating to a server
 * after a Yes/No confirmation. carrega wires up the views. A click on the send button validates,
 * reads the rounded rating, the comment and the device id, and asks for confirmation. Only a Yes
 * calls retroFitEnviarAvaliacao, which shows a progress spinner, posts through UpaManager and
 * reports the outcome in a toast. The bottom bar and the action bar lead back to the menu or on to
 * InfoActivity with info type 3.
 */
package br.evdalin.ccuec.upa.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import br.evdalin.ccuec.upa.R;
import br.evdalin.ccuec.upa.domain.ViewBasic;
import br.evdalin.ccuec.upa.manager.UpaManager;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

public class AvaliacaoActivity extends AppCompatActivity {

    private EditText etComentario;
    private RatingBar rbAvaliacaoEvento;
    private Button btnEnviarAvaliacao;
    /**
     * Info type passed to InfoActivity; the value 3 selects its evaluation text.
     */
    private static final int TIPO_INFO = 3;
    private ProgressBar progressBar;
    private BottomNavigationView mBottomBar;
    private AwesomeValidation mAwesomeValidation;
    private UpaManager upaManager;
    private ViewBasic viewBasic;
    /**
     * Shared by every instance and by both static toast helpers, so each new toast replaces
     * whichever one is still showing.
     */
    private static Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avaliacao);

        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(false);

        // carrega must run after setContentView, since it looks up views in the inflated layout.
        carrega();

        mBottomBar = findViewById(R.id.bottom_navigation);
        mBottomBar.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        Intent intentHome = new Intent(getApplicationContext(), MenuActivity.class);
                        // CLEAR_TOP brings an existing MenuActivity back to the top and closes the
                        // activities above it, instead of stacking a new menu on top of this
                        // screen.
                        intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentHome);
                        return true;
                    case R.id.navigation_info:
                        Intent intentBusca = new Intent(getApplicationContext(), InfoActivity.class);
                        intentBusca.putExtra("extra_tipo_info", TIPO_INFO);
                        startActivity(intentBusca);
                        return true;
                }
                // Returning false leaves any other item unselected in the bar.
                return false;
            }
        });
    }

    /**
     * Reads the ANDROID_ID setting through the content resolver; the value is sent with each
     * evaluation as the device id.
     */
    private String androidId() {
        return Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void carrega() {

        progressBar = findViewById(R.id.progressBar_circle);
        // The spinner starts hidden and is shown only while a submission is in flight; its tinted,
        // partly transparent background dims the screen behind it.
        progressBar.setVisibility(View.GONE);
        progressBar.setBackgroundColor(ContextCompat.getColor(AvaliacaoActivity.this, R.color.background_color_tool_bar));
        progressBar.setAlpha(0.8f);

        rbAvaliacaoEvento = findViewById(R.id.rb_upa_avaliacao_evento);
        rbAvaliacaoEvento.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Keeps a changed rating at one star or more: a drag down to 0.5 or 0 is set back
                // to 1.
                if (rating < 1.0f) {
                    ratingBar.setRating(1);
                } else {
                    ratingBar.setRating(rating);
                }
            }
        });

        // Layer 2 of a rating bar's progress drawable draws the filled stars and layer 1 the
        // secondary progress, and both get the same yellow; layer 0, the background of empty
        // stars, is tinted gray.
        LayerDrawable stars = (LayerDrawable) rbAvaliacaoEvento.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#ffcc00"), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.parseColor("#ffcc00"), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

        etComentario = findViewById(R.id.et_upa_comentario);

        btnEnviarAvaliacao = findViewById(R.id.btn_upa_avaliacao_enviar);
        btnEnviarAvaliacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // mAwesomeValidation is created at the end of carrega, before any click can reach
                // this listener.
                if (mAwesomeValidation.validate()) {
                    // Math.round turns the float rating into a whole number of stars, so 3.5
                    // becomes 4 and 2.0 stays 2; the values are held in finals so the dialog
                    // listener can use them.
                    final int valor_evento = Math.round(rbAvaliacaoEvento.getRating());
                    final String comentario = etComentario.getText().toString();
                    final String device_id = androidId();

                    showMessageSimNao(getString(R.string.lbl_avaliacao_confirmar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // One listener serves every button of the confirmation dialog, so
                            // which tells them apart; only the positive button sends the
                            // evaluation, and every case dismisses the dialog.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    retroFitEnviarAvaliacao(String.valueOf(valor_evento), comentario, device_id);
                                    dialog.dismiss();
                                    return;
                                }
                                case DialogInterface.BUTTON_NEGATIVE: {
                                    dialog.dismiss();
                                    return;
                                }
                                case DialogInterface.BUTTON_NEUTRAL: {
                                    dialog.dismiss();
                                    return;
                                }
                            }
                        }
                    });
                }
            }
        });

        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
    }

    /**
     * Both buttons share okListener, and their labels are fixed strings rather than resources.
     */
    private void showMessageSimNao(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(AvaliacaoActivity.this, R.style.AlertDialogTheme)
                .setMessage(message)
                .setIcon(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher))
                .setTitle(R.string.app_title)
                .setPositiveButton("Sim", okListener)
                .setNegativeButton("Não", okListener)
                .create()
                .show();
    }

    /**
     * Cancels the last toast before showing the new one, so rapid calls do not queue up; msg is a
     * string resource id here, while showToastText takes text.
     */
    public static void showToast(Context context, int msg, int duration) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context, msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastText(Context context, String msg, int duration) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context, msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Same shape as showMessageSimNao, but with no title and with accept and deny labels taken
     * from resources.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(AvaliacaoActivity.this, R.style.AlertDialogTheme)
                .setMessage(message)
                .setIcon(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher))
                .setPositiveButton(R.string.lbl_aceitar, okListener)
                .setNegativeButton(R.string.lbl_negar, okListener)
                .create()
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The info and home items are handled here; any other item goes to the superclass, and
        // this method returns true in every branch.
        if (item.getItemId() == R.id.info) {

            Intent intentBusca = new Intent(this, InfoActivity.class);
            intentBusca.putExtra("extra_tipo_info", TIPO_INFO);
            startActivity(intentBusca);

        } else if (item.getItemId() == android.R.id.home) {

            Intent intentHome = new Intent(this, MenuActivity.class);
            intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentHome);

        } else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    /**
     * A new UpaManager is made for each submission; the spinner is shown just before the request,
     * and each of the three callbacks hides it again before showing a toast.
     */
    public void retroFitEnviarAvaliacao(final String valorEvento, final String comentario, final String deviceId) {

        try {
            upaManager = new UpaManager();

            UpaManager.UpaBasicCallback callback = new UpaManager.UpaBasicCallback() {
                @Override
                public void onSuccess(ViewBasic viewBasic) {

                    progressBar.setVisibility(View.GONE);

                    AvaliacaoActivity.this.viewBasic = viewBasic;

                    // A result flagged as a success shows the server's message briefly. Otherwise
                    // the toast text falls back from the result message to the error field to a
                    // fixed resource string, and it stays on screen longer.
                    if (viewBasic.getResultado() != null && viewBasic.getResultado().isRetorno()) {

                        AvaliacaoActivity.showToastText(getApplicationContext(), viewBasic.getResultado().getMensagem(), Toast.LENGTH_SHORT);

                    } else {

                        StringBuilder strBuilder = new StringBuilder();

                        if (viewBasic.getResultado() != null && viewBasic.getResultado().getMensagem() != null) {

                            strBuilder.append(viewBasic.getResultado().getMensagem());

                        } else if (viewBasic.getErro() != null) {

                            strBuilder.append(viewBasic.getErro());
                        } else {
                            strBuilder.append(getString(R.string.lbl_avalie_evento_envio_erro));
                        }

                        AvaliacaoActivity.showToastText(getApplicationContext(), strBuilder.toString(), Toast.LENGTH_LONG);
                    }
                }

                // onResponseFailure and onError show the same fixed message instead of the error
                // text; only onError also logs the error detail.
                @Override
                public void onResponseFailure(String error) {
                    progressBar.setVisibility(View.GONE);

                    String mensagem = getString(R.string.lbl_avalie_evento_envio_erro_retrofit);

                    AvaliacaoActivity.showToastText(getApplicationContext(), "" + mensagem, Toast.LENGTH_LONG);

                }

                @Override
                public void onError(String error) {
                    progressBar.setVisibility(View.GONE);

                    String mensagem = getString(R.string.lbl_avalie_evento_envio_erro_retrofit);

                    AvaliacaoActivity.showToastText(getApplicationContext(), "" + mensagem, Toast.LENGTH_LONG);
                    Log.i("UPA", error);
                }
            };

            progressBar.setVisibility(View.VISIBLE); // To Show
            upaManager.enviaAvaliacaoEvento(callback, valorEvento, comentario, deviceId);

        } catch (Exception e) {
            // An exception thrown while building the callback or starting the request is printed
            // and not reported to the user.
            e.printStackTrace();
        }
    }
}
