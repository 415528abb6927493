/*
 * Robolectric tests for the bus confirmation screen. They cover choosing a school, checking the
 * head count, and sending one confirmation online. When offline, refused or failing, rows are kept
 * locally as pending and later sent as one batch. Each send passes through a yes/no dialog, and
 * stored rows are read back through DatabaseHandler. The pending-send button's visibility follows
 * whether unsent rows exist. Valid sessions come from LoginOnibusActivityTest.loga, and network
 * loss is set on the shadow ConnectivityManager, with rede used to restore it.
 */
package br.evdalin.ccuec.upa.activity.onibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.evdalin.ccuec.upa.Aguarda;
import br.evdalin.ccuec.upa.EvdalinApplication;
import br.evdalin.ccuec.upa.R;
import br.evdalin.ccuec.upa.UpaTestApplication;
import br.evdalin.ccuec.upa.domain.OnibusTO;
import br.evdalin.ccuec.upa.util.database.DatabaseHandler;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnibusActivityTest {

    /**
     * The server message expected whenever the token sent has been superseded by a later login.
     */
    private static final String TOKEN_INVALIDO = "Token inválido ou expirado.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    private final NetworkInfo rede = cm.getActiveNetworkInfo();

    private OnibusActivity abreTela() {
        OnibusActivity activity = Robolectric.setupActivity(OnibusActivity.class);
        Spinner spinner = activity.findViewById(R.id.spn_onibus);
        // The spinner list fills asynchronously; its five entries are the prompt row plus the
        // schools returned to the test.
        Aguarda.ate(() -> spinner.getAdapter().getCount() == 5);
        return activity;
    }

    /**
     * Clicks a button and accepts the confirmation dialog it opens. It then idles the main looper
     * so work posted by the positive click runs before the caller asserts.
     */
    private void clicaESim(OnibusActivity activity, int botao) {
        activity.findViewById(botao).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirma(OnibusActivity activity, int escola, String quantidade) {
        ((Spinner) activity.findViewById(R.id.spn_onibus)).setSelection(escola);
        ((EditText) activity.findViewById(R.id.et_quantidade_pessoas)).setText(quantidade);
        clicaESim(activity, R.id.btn_enviar);
    }

    /**
     * Resets toasts after a match so a later wait for the same text cannot pass on the old toast.
     */
    private void aguardaToast(String texto) {
        Aguarda.ate(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /**
     * Opens a fresh DatabaseHandler on each call and closes it in finally, even if the read
     * throws; soPendentes chooses between unsent rows and all rows.
     */
    private List<OnibusTO> guardados(boolean soPendentes) {
        DatabaseHandler banco = new DatabaseHandler(app);
        try {
            return soPendentes ? banco.getTodosOnibusNaoEnviados() : banco.getTodosOnibus();
        } finally {
            banco.closeDB();
        }
    }

    private int botaoPendentes(OnibusActivity activity) {
        return activity.findViewById(R.id.btn_enviar_pendencias).getVisibility();
    }

    @Test
    public void confirmaOnibusOnline() {
        LoginOnibusActivityTest.loga();
        OnibusActivity activity = abreTela();
        Spinner spinner = activity.findViewById(R.id.spn_onibus);
        // Position 0 is a prompt, not a school, which is why selecting it is refused later.
        assertEquals("Clique aqui para selecionar", spinner.getAdapter().getItem(0).toString());
        assertEquals("E.E. Professor Carlos Drummond", spinner.getAdapter().getItem(1).toString());

        spinner.setSelection(2);
        TextView endereco = activity.findViewById(R.id.tv_descricao_escola);
        Aguarda.ate(() -> endereco.getVisibility() == View.VISIBLE);
        assertEquals("Endereço: Avenida Brasil, 1450 - Valinhos/SP", endereco.getText().toString());

        confirma(activity, 2, "40");
        aguardaToast("Ônibus confirmado: Colégio Santa Helena.");
        // An online confirmation leaves no pending row and keeps the pending button hidden.
        assertTrue(guardados(true).isEmpty());
        assertEquals(View.GONE, botaoPendentes(activity));
    }

    @Test
    public void enviaPendentesNumLoteEMarcaEnviados() {
        LoginOnibusActivityTest.loga();
        OnibusActivity activity = abreTela();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, each confirmation is stored as pending with a toast saying so; the second row,
        // with 25 people, comes back at index 1, so rows return in insert order.
        confirma(activity, 1, "30");
        assertEquals(app.getString(R.string.err_sem_conexao_dados_confirmacao_onibus), ShadowToast.getTextOfLatestToast());
        confirma(activity, 3, "25");
        assertEquals(2, guardados(true).size());
        assertEquals(25, guardados(true).get(1).getQuantidadePessoas());
        assertEquals(View.VISIBLE, botaoPendentes(activity));

        // Trying the batch while still offline keeps both rows pending.
        clicaESim(activity, R.id.btn_enviar_pendencias);
        assertEquals(app.getString(R.string.err_sem_conexao_dados_confirmacao_onibus_pendencia), ShadowToast.getTextOfLatestToast());
        assertEquals(2, guardados(true).size());

        shadowOf(cm).setActiveNetworkInfo(rede);
        clicaESim(activity, R.id.btn_enviar_pendencias);
        // Online, both pending rows go in one request and the server reports two confirmations;
        // the rows stay in the table but are marked as sent.
        aguardaToast("2 confirmações de ônibus registradas.");
        assertTrue(guardados(true).isEmpty());
        assertEquals(2, guardados(false).size());
        assertEquals(View.GONE, botaoPendentes(activity));
    }

    @Test
    public void recusaQuantidadeVaziaEEscolaNaoEscolhida() {
        OnibusActivity activity = abreTela();
        EditText quantidade = activity.findViewById(R.id.et_quantidade_pessoas);
        ((Spinner) activity.findViewById(R.id.spn_onibus)).setSelection(1);
        // School 1 with an empty count fails field validation, so no confirmation dialog opens.
        activity.findViewById(R.id.btn_enviar).performClick();
        assertEquals(app.getString(R.string.lbl_erro_onibus_qtde_pessoas), String.valueOf(quantidade.getError()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((Spinner) activity.findViewById(R.id.spn_onibus)).setSelection(0);
        quantidade.setText("10");
        activity.findViewById(R.id.btn_enviar).performClick();
        // A count with the prompt row selected is refused by toast, again before any dialog.
        assertEquals(app.getString(R.string.lbl_erro_escola_obrigatorio), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void confirmacaoEEnvioRecusadosOuFalhosFicamPendentes() throws Exception {
        OnibusActivity activity = abreTela();
        // Inside semServidor, both the single confirmation and the batch end in the
        // request-failure toasts, and the row stays pending.
        UpaTestApplication.semServidor(() -> {
            confirma(activity, 1, "20");
            aguardaToast("Ônibus gravado localmente. Não foi possível completar a requisição online");
            assertEquals(1, guardados(true).size());
            assertEquals(View.VISIBLE, botaoPendentes(activity));
            clicaESim(activity, R.id.btn_enviar_pendencias);
            aguardaToast("Não foi possível completar a requisição online. Tente novamente");
        });
        assertEquals(1, guardados(true).size());

        String velho = LoginOnibusActivityTest.loga();
        LoginOnibusActivityTest.loga();
        // Putting back a superseded token makes the server refuse both the single send and the
        // batch; the new row is still stored, so two rows are pending.
        EvdalinApplication.getInstance().setOnibusToken(velho);
        confirma(activity, 2, "15");
        aguardaToast(TOKEN_INVALIDO);
        assertEquals(2, guardados(true).size());
        clicaESim(activity, R.id.btn_enviar_pendencias);
        aguardaToast(TOKEN_INVALIDO);
        assertEquals(2, guardados(true).size());

        LoginOnibusActivityTest.loga();
        DatabaseHandler banco = new DatabaseHandler(app);
        // A row for school id 99 makes the whole batch fail: the server names the unknown school,
        // registers none, and all three rows stay pending.
        banco.inserirOnibus(new OnibusTO("Escola fechada", 99));
        banco.closeDB();
        clicaESim(activity, R.id.btn_enviar_pendencias);
        aguardaToast("Escola não encontrada: 99. Nenhuma confirmação registrada.");
        assertEquals(3, guardados(true).size());
    }
}
