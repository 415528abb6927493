/*
 * Drives the rating screen through Robolectric. One test sets the stars and a comment, confirms in
 * the dialog, waits for the thanks toast and then checks the bottom bar. The other calls
 * retroFitEnviarAvaliacao directly, first with grade "0" and then inside
 * UpaTestApplication.semServidor.
 */
package br.evdalin.ccuec.upa.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import br.evdalin.ccuec.upa.Aguarda;
import br.evdalin.ccuec.upa.R;
import br.evdalin.ccuec.upa.UpaTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AvaliacaoActivityTest {

    /**
     * Compares against the latest toast's exact text, so an earlier toast with other text does not
     * end the wait.
     */
    private static void aguardaToast(String texto) {
        Aguarda.ate(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void enviaAvaliacaoConfirmadaComNotaMinimaUm() {
        AvaliacaoActivity activity = Robolectric.setupActivity(AvaliacaoActivity.class);
        RatingBar estrelas = activity.findViewById(R.id.rb_upa_avaliacao_evento);
        // The bar is expected to keep at least one star, so a rating of 0 reads back as 1.
        estrelas.setRating(0);
        assertEquals(1f, estrelas.getRating(), 0f);
        estrelas.setRating(4);
        ((EditText) activity.findViewById(R.id.et_upa_comentario)).setText("Muito bom");
        activity.findViewById(R.id.btn_upa_avaliacao_enviar).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.lbl_avaliacao_confirmar), shadowOf(dialog).getMessage().toString());
        // The thanks toast is expected only after the positive button, with the progress bar
        // hidden again by then.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        aguardaToast("Avaliação registrada. Obrigado!");
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar_circle).getVisibility());

        // 3 is the info type this screen is expected to pass.
        MapsUpaActivityTest.barraInferiorAbreInicioEInfo(activity, 3);
    }

    @Test
    public void avaliacaoRecusadaOuSemServidorMostraErro() throws Exception {
        AvaliacaoActivity activity = Robolectric.setupActivity(AvaliacaoActivity.class);
        // A grade of "0" is expected to be refused with the 1-to-5 message.
        activity.retroFitEnviarAvaliacao("0", "", "aparelho");
        aguardaToast("Avaliação inválida: informe uma nota de 1 a 5.");

        UpaTestApplication.semServidor(() -> {
            activity.retroFitEnviarAvaliacao("5", "", "aparelho");
            // This is checked right after the call, so the bar is already visible before the error
            // toast arrives.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar_circle).getVisibility());
            aguardaToast(activity.getString(R.string.lbl_avalie_evento_envio_erro_retrofit));
        });
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar_circle).getVisibility());
    }
}
