/*
 * Checks the MenuActivity grid: its fixed rows, the rows added from server URLs, and what each
 * row, the bottom bar and the options items start. Helpers find a row by its label text, scroll it
 * into view so the RecyclerView binds it, click it and idle the main looper. They then read the
 * next started Intent from the shadow activity. Each test sets the activity field before any
 * helper runs. One test fills the private listUrls and mapUrls by reflection and rebuilds the menu
 * with mtMontaMenu to see which server entries become rows.
 */
package br.evdalin.ccuec.upa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.evdalin.ccuec.upa.Aguarda;
import br.evdalin.ccuec.upa.R;
import br.evdalin.ccuec.upa.domain.Menu;
import br.evdalin.ccuec.upa.domain.UrlsTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * Assigned by abreMenu or directly in a test, and every helper reads the screen from it.
     */
    private MenuActivity activity;

    private void abreMenu() {
        activity = Robolectric.setupActivity(MenuActivity.class);
        // More than 5 rows means server rows were added to the 5 fixed ones that
        // semRedeNaoPedeUrlsEMostraSoItensFixos expects offline.
        Aguarda.ate(() -> grade().getAdapter().getItemCount() > 5);
    }

    private static void semRede() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is how these tests put the device offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView grade() {
        return activity.findViewById(R.id.rv_menu_principal);
    }

    /**
     * Scrolls and idles first because the RecyclerView only binds holders for rows it has laid
     * out, so a row off screen would give null.
     */
    private RecyclerView.ViewHolder linha(int pos) {
        grade().scrollToPosition(pos);
        idle();
        return grade().findViewHolderForAdapterPosition(pos);
    }

    /**
     * Takes a string resource id and compares its text with each row's label in order, throwing
     * AssertionError when no row matches.
     */
    private void toca(int label) {
        for (int i = 0; i < grade().getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = linha(i);
            TextView tv = h.itemView.findViewById(R.id.tv_menu_label);
            if (tv.getText().toString().equals(activity.getString(label))) {
                h.itemView.performClick();
                // Idling after the click puts any dialog or started activity in place before the
                // caller asserts.
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + activity.getString(label));
    }

    private static void aperta(int botao) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
        idle();
    }

    private Intent proxima() {
        // Returns null when nothing was started, which the assertNull checks below rely on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent proxima(Class<?> tela) {
        Intent intent = proxima();
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void menuMostraItensFixosEDoServidor() {
        abreMenu();
        // 10 rows in a three-column grid, where row 2 is expected to be the map entry with its
        // icon.
        assertEquals(10, grade().getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grade().getLayoutManager()).getSpanCount());
        RecyclerView.ViewHolder h = linha(2);
        assertEquals("Mapa da UPA", ((TextView) h.itemView.findViewById(R.id.tv_menu_label)).getText().toString());
        ImageView icone = h.itemView.findViewById(R.id.iv_menu_icone);
        assertEquals(R.drawable.ic_web_map_freepik_1, shadowOf(icone.getDrawable()).getCreatedFromResId());

        toca(R.string.lbl_upa_emergencia);
        proxima(SVCSegurancaActivity.class);
        toca(R.string.lbl_avaliar_upa);
        proxima(AvaliacaoActivity.class);

        activity.findViewById(R.id.navigation_home).performClick();
        // On the menu itself, the home item starts nothing.
        assertNull(proxima());
        activity.findViewById(R.id.navigation_info).performClick();
        // The menu's info type is 1.
        assertEquals(1, proxima(InfoActivity.class).getIntExtra("extra_tipo_info", 0));
    }

    @Test
    public void semRedeNaoPedeUrlsEMostraSoItensFixos() throws Exception {
        semRede();
        activity = Robolectric.setupActivity(MenuActivity.class);
        // Twenty rounds of idle plus a 50 ms sleep give about one second for any background work
        // to land; the count must still be the 5 fixed rows after that.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(5, grade().getAdapter().getItemCount());
    }

    @Test
    public void paginasAbremNaWebView() {
        abreMenu();
        int[] labels = {R.string.lbl_portal_programacao_upa, R.string.lbl_portal_upa, R.string.lbl_acesso_portal_evdalin};
        // Kept in the same order as labels, so index i pairs a row with its page.
        String[] urls = {"https://upa.example/programacao", "http://www.upa.evdalin.br/", "http://www.evdalin.br"};
        for (int i = 0; i < labels.length; i++) {
            toca(labels[i]);
            assertEquals(urls[i], proxima(WebViewActivity.class).getStringExtra("extra_url"));
        }
    }

    @Test
    public void linksPerguntamEAbremNoNavegador() {
        abreMenu();
        int[] labels = {R.string.lbl_mapa_upa, R.string.lbl_mapa_upa_download, R.string.lbl_pesquisa};
        String[] urls = {"https://upa.example/mapa", "https://upa.example/downloads/mapa-upa.pdf",
                "https://pesquisa.example.org/upa-2019"};
        for (int i = 0; i < labels.length; i++) {
            toca(labels[i]);
            // Each link asks first, and only the positive button starts an ACTION_VIEW with
            // NEW_TASK.
            aperta(AlertDialog.BUTTON_POSITIVE);
            Intent intent = proxima();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        toca(R.string.lbl_mapa_upa);
        // The negative button closes the dialog and starts nothing.
        aperta(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(proxima());
    }

    @Test
    public void estrelaPedeAvaliacaoNaLojaEInfoAbreInfo() {
        activity = Robolectric.setupActivity(MenuActivity.class);
        // Calls the options handler directly with a RoboMenuItem, so no toolbar is needed.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.star));
        idle();
        aperta(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(proxima());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.star));
        idle();
        aperta(AlertDialog.BUTTON_POSITIVE);
        Intent loja = proxima();
        assertEquals(Intent.ACTION_VIEW, loja.getAction());
        // Only the store prefix of the address is checked.
        assertTrue(loja.getDataString().startsWith("market://details?id="));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.info));
        assertEquals(1, proxima(InfoActivity.class).getIntExtra("extra_tipo_info", 0));
    }

    /**
     * Builds a UrlsTO with only its identification and url set.
     */
    private static UrlsTO url(String id, String url) {
        UrlsTO u = new UrlsTO();
        u.setIdentificacao(id);
        u.setUrl(url);
        return u;
    }

    @Test
    public void itensDoServidorPulamUrlVaziaEIgnoramMaiusculas() {
        // Offline, so the screen's own load adds nothing beside the lists injected below.
        semRede();
        activity = Robolectric.setupActivity(MenuActivity.class);
        Map<String, UrlsTO> mapa = new HashMap<>();
        mapa.put("programacao", url("programacao", "prog"));
        // "MAPA.UPA" has an empty url and is expected to be left out. "Download" and "PESQUISA"
        // still match despite their case, and this "programacao" entry's "x" loses to "prog" from
        // mapUrls.
        ReflectionHelpers.setField(activity, "listUrls", Arrays.asList(url("MAPA.UPA", ""), url("Download", "d"),
                url("Portal", "p"), url("PESQUISA", "q"), url("programacao", "x")));
        ReflectionHelpers.setField(activity, "mapUrls", mapa);
        activity.mtMontaMenu();
        List<String> itens = new ArrayList<>();
        for (Menu m : ReflectionHelpers.<List<Menu>>getField(activity, "listMenu")) {
            itens.add(m.getLabel() + (m.getUrl() == null ? "" : "=" + m.getUrl()));
        }
        // Fixed rows have no url and print as the label alone.
        assertEquals(Arrays.asList("Mapas e rotas", "Programação=prog", "Baixar mapa=d", "QR Code", "Emergência",
                "Avaliar a UPA", "Portal UPA=p", "Pesquisa=q", "Portal Evdalin"), itens);

        mapa.clear();
        activity.mtMontaMenu();
        // Clearing mapUrls drops the Programação row, so 9 rows become 8.
        assertEquals(8, grade().getAdapter().getItemCount());
    }
}
