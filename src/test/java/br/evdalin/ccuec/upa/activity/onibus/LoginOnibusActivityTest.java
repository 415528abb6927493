/*
 * Robolectric tests of the bus-confirmation login. They cover field validation, offline and
 * rejected logins, and how the token decides whether the menu item opens the login or the bus
 * screen. The token is kept in shared preferences and mirrored on EvdalinApplication, so tests
 * check both. The static helpers entra and loga are shared with OnibusActivityTest, which calls
 * loga to get a valid session. Network loss is toggled on the shadow ConnectivityManager, and rede
 * keeps the original network info so it can be restored.
 */
package br.evdalin.ccuec.upa.activity.onibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import br.evdalin.ccuec.upa.Aguarda;
import br.evdalin.ccuec.upa.EvdalinApplication;
import br.evdalin.ccuec.upa.R;
import br.evdalin.ccuec.upa.UpaTestApplication;
import br.evdalin.ccuec.upa.activity.MenuActivity;
import br.evdalin.ccuec.upa.domain.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginOnibusActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    /**
     * Captured when the test object is built, before any test sets the network to null, so
     * setActiveNetworkInfo(rede) can bring the connection back.
     */
    private final NetworkInfo rede = cm.getActiveNetworkInfo();

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /**
     * Fills both fields and clicks enter, then returns the same activity so tests can repeat
     * attempts on one screen.
     */
    static LoginOnibusActivity entra(LoginOnibusActivity login, String usuario, String senha) {
        ((EditText) login.findViewById(R.id.et_usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.et_senha)).setText(senha);
        login.findViewById(R.id.btn_entrar).performClick();
        return login;
    }

    /**
     * Logs in with the coordinator account and waits until the login screen finishes. It then
     * clears the started-activity queue so later proxima calls see only activities started
     * afterwards. Returns the token the application now holds; the tests call it twice so that the
     * first token becomes stale.
     */
    static String loga() {
        LoginOnibusActivity login = entra(Robolectric.setupActivity(LoginOnibusActivity.class), "coordenador", "upa2019");
        Aguarda.ate(login::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return EvdalinApplication.getInstance().getOnibusToken();
    }

    /**
     * Waits for an activity start and returns its class name, consuming that entry from the queue.
     */
    private String proxima() {
        Aguarda.ate(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private void confirmarOnibus(MenuActivity menu) {
        // Sets the private menu field by reflection so itemClicked acts as if the confirm-bus item
        // were tapped, without going through the list.
        ReflectionHelpers.setField(menu, "menu", new Menu(menu.getString(R.string.lbl_confirmar_onibus), 0, true));
        menu.itemClicked();
    }

    private void aguardaToast(String texto) {
        Aguarda.ate(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginGuardaUsuarioETokenEAbreOnibus() {
        LoginOnibusActivity login = entra(Robolectric.setupActivity(LoginOnibusActivity.class), "monitor", "campus#123");
        Aguarda.ate(login::isFinishing);
        String token = prefs().getString("upa_onibus_token", "");
        // A successful login stores a 32-character token and the user name in preferences, and the
        // same values appear on the application object.
        assertEquals(32, token.length());
        assertEquals("monitor", prefs().getString("upa_onibus_usuario", null));
        assertEquals("monitor", EvdalinApplication.getInstance().getOnibusUsuario());
        assertEquals(token, EvdalinApplication.getInstance().getOnibusToken());
        assertEquals(OnibusActivity.class.getName(), proxima());
    }

    @Test
    public void loginRecusadoNaoGuardaNada() throws Exception {
        LoginOnibusActivity login = Robolectric.setupActivity(LoginOnibusActivity.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        // An empty user and a blank password both fail validation; once the errors are set, no
        // request is made and no toast appears, even though the network is off.
        entra(login, "", " ");
        assertEquals(app.getString(R.string.lbl_erro_login_usuario), String.valueOf(((EditText) login.findViewById(R.id.et_usuario)).getError()));
        assertEquals(app.getString(R.string.lbl_erro_login_senha), String.valueOf(((EditText) login.findViewById(R.id.et_senha)).getError()));
        assertNull(ShadowToast.getTextOfLatestToast());

        // With valid input but no network, the no-connection toast appears at once, so no wait is
        // needed.
        entra(login, "coordenador", "upa2019");
        assertEquals(app.getString(R.string.err_sem_conexao), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(rede);
        // With the network back, a wrong password yields the server's rejection message.
        entra(login, "coordenador", "upa2020");
        aguardaToast("Usuário ou senha inválidos.");

        UpaTestApplication.semServidor(() -> {
            entra(login, "coordenador", "upa2019");
            aguardaToast(app.getString(R.string.lbl_erro_login_requisicao));
        });
        // After every failed attempt the screen stays open and no token is stored anywhere.
        assertFalse(login.isFinishing());
        assertFalse(prefs().contains("upa_onibus_token"));
        assertNull(EvdalinApplication.getInstance().getOnibusToken());
    }

    @Test
    public void confirmarOnibusPedeLoginEDepoisValidaOToken() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        confirmarOnibus(menu);
        assertEquals(LoginOnibusActivity.class.getName(), proxima());

        String token = loga();
        // Clearing only the in-memory values leaves the preferences intact; the menu must reload
        // user and token from them and go straight to the bus screen.
        EvdalinApplication.getInstance().setOnibusUsuario(null);
        EvdalinApplication.getInstance().setOnibusToken(null);
        confirmarOnibus(menu);
        assertEquals(OnibusActivity.class.getName(), proxima());
        assertEquals("coordenador", EvdalinApplication.getInstance().getOnibusUsuario());
        assertEquals(token, EvdalinApplication.getInstance().getOnibusToken());
    }

    @Test
    public void tokenRecusadoLimpaOsValoresEVoltaAoLogin() {
        String velho = loga();
        loga();
        // Two logins make the first token stale; writing it back into preferences recreates a
        // device that still holds a superseded token.
        prefs().edit().putString("upa_onibus_token", velho).commit();
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);

        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the menu cannot check the token, so it opens the bus screen with the stale
        // token loaded.
        confirmarOnibus(menu);
        assertEquals(OnibusActivity.class.getName(), proxima());
        assertEquals(velho, EvdalinApplication.getInstance().getOnibusToken());

        shadowOf(cm).setActiveNetworkInfo(rede);
        // Online, the refused token removes both preference keys and both in-memory values, and
        // the user is sent back to login.
        confirmarOnibus(menu);
        assertEquals(LoginOnibusActivity.class.getName(), proxima());
        assertFalse(prefs().contains("upa_onibus_token"));
        assertFalse(prefs().contains("upa_onibus_usuario"));
        assertNull(EvdalinApplication.getInstance().getOnibusUsuario());
        assertNull(EvdalinApplication.getInstance().getOnibusToken());
    }
}
