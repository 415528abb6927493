/*
 * Robolectric tests for three simple screens. The info screen picks its title and body text from
 * an integer extra. The web view screen loads the URL extra and keeps link clicks inside the view.
 * The security screen shows a phone number and dials it. Every test builds its activity through
 * abre, which points the given intent at the class before setup, so callers pass intents without a
 * component.
 */
package br.evdalin.ccuec.upa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import br.evdalin.ccuec.upa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelasTest {

    /**
     * Sets the component on the caller's own intent so buildActivity gets a fully targeted intent;
     * setup() runs create, start and resume before the activity is returned.
     */
    private static <T extends Activity> T abre(Class<T> tela, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), tela);
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /**
     * Joins the two info TextViews with "|" so one assertEquals checks title and body together.
     */
    private static String info(Intent intent) {
        InfoActivity activity = abre(InfoActivity.class, intent);
        return ((TextView) activity.findViewById(R.id.txt_info)).getText() + "|"
                + ((TextView) activity.findViewById(R.id.txt_info2)).getText();
    }

    private static String texto(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void infoMostraTextoDoTipo() {
        // Type 1 uses this app-name/app-info pair, and the last two asserts show that an unknown
        // type (9) or a missing extra fall back to the same pair.
        String app = texto(R.string.app_name_display) + "|" + texto(R.string.lbl_info_aplicacao);
        assertEquals(app, info(new Intent().putExtra("extra_tipo_info", 1)));
        assertEquals(texto(R.string.lbl_maps) + "|" + texto(R.string.lbl_info_dados),
                info(new Intent().putExtra("extra_tipo_info", 2)));
        assertEquals(texto(R.string.lbl_avaliacao) + "|" + texto(R.string.lbl_info_avaliacao),
                info(new Intent().putExtra("extra_tipo_info", 3)));
        assertEquals(app, info(new Intent().putExtra("extra_tipo_info", 9)));
        assertEquals(app, info(new Intent()));
    }

    @Test
    public void webViewMostraAPaginaEMantemOsLinks() {
        WebViewActivity activity = abre(WebViewActivity.class, new Intent().putExtra("extra_url", "http://www.upa.evdalin.br/"));
        WebView webView = activity.findViewById(R.id.wv_upa);
        assertEquals("http://www.upa.evdalin.br/", shadowOf(webView).getLastLoadedUrl());
        // A false result from shouldOverrideUrlLoading means the WebView itself loads the link
        // instead of handing it to another app.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.evdalin.br"));
    }

    @Test
    public void emergenciaMostraTelefoneEDiscaParaEle() {
        SVCSegurancaActivity activity = abre(SVCSegurancaActivity.class, new Intent());
        String telefone = texto(R.string.lbl_svc_seguranca_telefone);
        assertEquals(telefone, ((TextView) activity.findViewById(R.id.tv_svc_telefone)).getText().toString());
        // The dial button must start an ACTION_DIAL intent whose data is "tel:" plus exactly the
        // number shown; getNextStartedActivity consumes that intent.
        activity.findViewById(R.id.btn_svc_ligar).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + telefone, dial.getDataString());
    }
}
