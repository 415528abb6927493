/*
 * Runs the QR reader screen against the CameraAberta shadow. After the camera permission is
 * granted and the scanner's CameraPreview appears, frames from QRCodeZxingActivityTest.quadro are
 * fed to the camera's preview callback and the dialog they open is checked. The permission tests
 * and the frame, dialog and button helpers all come from QRCodeZxingActivityTest, and setUp resets
 * the camera state they share. Cases cover plain text, vCards with and without optional fields,
 * copying to the clipboard, and the 2 s pause before reading again.
 */
package br.evdalin.ccuec.upa.activity;

import static br.evdalin.ccuec.upa.activity.QRCodeZxingActivityTest.clica;
import static br.evdalin.ccuec.upa.activity.QRCodeZxingActivityTest.le;
import static br.evdalin.ccuec.upa.activity.QRCodeZxingActivityTest.quadro;
import static br.evdalin.ccuec.upa.activity.QRCodeZxingActivityTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import br.evdalin.ccuec.upa.Aguarda;
import br.evdalin.ccuec.upa.R;

import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Sets a fixed screen size and swaps Camera.open for the recording shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = QRCodeZxingActivityTest.CameraAberta.class)
public class QRCodeReaderActivityTest {

    @Before
    public void setUp() {
        // Clears CameraAberta.ultima so the wait in abreELe only sees this test's camera.
        QRCodeZxingActivityTest.preparaCamera();
    }

    /**
     * Searches depth first through nested groups and returns the first CameraPreview found, or
     * null.
     */
    private static CameraPreview preview(ViewGroup grupo) {
        for (int i = 0; i < grupo.getChildCount(); i++) {
            View filho = grupo.getChildAt(i);
            if (filho instanceof CameraPreview) {
                return (CameraPreview) filho;
            }
            CameraPreview neto = filho instanceof ViewGroup ? preview((ViewGroup) filho) : null;
            if (neto != null) {
                return neto;
            }
        }
        return null;
    }

    /** Opens the screen with the camera allowed and starts the preview, as its SurfaceView would. */
    private QRCodeReaderActivity abreELe() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCodeReaderActivity activity = Robolectric.setupActivity(QRCodeReaderActivity.class);
        // The scanner view is expected as the first child of content_frame.
        ViewGroup leitor = (ZXingScannerView) ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
        // Waits until the camera is open and the preview view exists, because showCameraPreview
        // below needs both.
        Aguarda.ate(() -> QRCodeZxingActivityTest.CameraAberta.ultima != null && preview(leitor) != null);
        preview(leitor).showCameraPreview();
        return activity;
    }

    @Test
    public void semPermissaoPedeACameraEAposRecusaExplicaENaoFecha() {
        // Shared with QRCodeZxingActivityTest, so both scanners must keep the same permission
        // flow.
        QRCodeZxingActivityTest.recusaExplicaENaoFecha(QRCodeReaderActivity.class);
    }

    @Test
    public void simPedeDeNovoEComAPermissaoOLeitorComeca() {
        QRCodeZxingActivityTest.simPedeDeNovoEAPermissaoAbreACamera(QRCodeReaderActivity.class);
    }

    @Test
    public void quadroComQRCodeMostraOTextoNoDialogo() throws Exception {
        abreELe();
        AlertDialog dialogo = le("<b>UPA</b> de Portas Abertas");
        // The title names the barcode format, and the description shows the text without its tags.
        assertEquals("Conteúdo do QRCode de Formato: QR_CODE", texto(dialogo, R.id.tv_qrcode_titulo));
        assertEquals("UPA de Portas Abertas", texto(dialogo, R.id.tv_qrcode_descricao));
    }

    @Test
    public void vCardMostraOsCamposDoContato() throws Exception {
        abreELe();
        AlertDialog dialogo = le("BEGIN:VCARD\nVERSION:3.0\nN:Silva;Ana\nFN:Ana Silva\nORG:Unicamp;CCUEC\n"
                + "TITLE:Analista\nADR:;;Rua Roxo Moreira 1251;Campinas;SP;13083-592;Brasil\n"
                + "TEL;TYPE=WORK,VOICE:1935212000\nTEL;TYPE=CELL:19999990000\nTEL;TYPE=FAX:1935212001\n"
                + "EMAIL:ana@unicamp.br\nURL:https://www.unicamp.br\nEND:VCARD");
        assertEquals("Conteúdo do QRCode de Formato: QR_CODE", texto(dialogo, R.id.tv_qrcode_titulo));
        // Fixes the exact layout: CRLF after each line, each organization part and the title on
        // their own lines, and the address on one line with the postal code last.
        assertEquals("Nome: Ana Silva\r\nOrganização:Unicamp\r\nCCUEC\r\nAnalista\r\nEndereço:\r\n"
                + "Rua Roxo Moreira 1251, CampinasSP Brasil CEP: 13083-592\r\nTrabalho: 1935212000\r\n"
                + "Cel: 19999990000\r\nFAX: 1935212001\r\nana@unicamp.br\r\nhttps://www.unicamp.br\r\n",
                texto(dialogo, R.id.tv_qrcode_descricao));
    }

    @Test
    public void vCardSemCargoEnderecoEmailEUrlMostraOQueTemECopiaIsso() throws Exception {
        QRCodeReaderActivity activity = abreELe();
        AlertDialog dialogo = le("BEGIN:VCARD\nVERSION:3.0\nFN:Ana Silva\nTEL;TYPE=CELL:19999990000\nEND:VCARD");
        // Absent fields add no lines, and the neutral button copies exactly the text shown.
        assertEquals("Nome: Ana Silva\r\nCel: 19999990000\r\n", texto(dialogo, R.id.tv_qrcode_descricao));
        clica(dialogo, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Nome: Ana Silva\r\nCel: 19999990000\r\n",
                activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void copiarEFecharGuardaOTextoEVoltaALerApos2s() throws Exception {
        QRCodeReaderActivity activity = abreELe();
        AlertDialog dialogo = le("<b>UPA</b> 2019");
        clica(dialogo, AlertDialog.BUTTON_NEUTRAL);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The clipboard gets the raw scanned text, tags included.
        assertEquals("<b>UPA</b> 2019", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // At 1900 ms after closing, a frame with a code must not open a dialog, so the latest
        // dialog is still the old one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        shadowOf(QRCodeZxingActivityTest.CameraAberta.ultima).invokePreviewCallback(quadro("UPA 2019"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialogo, ShadowAlertDialog.getLatestAlertDialog());
        // Another 100 ms reaches 2000 ms, after which the same code opens a new dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("UPA 2019", texto(le("UPA 2019"), R.id.tv_qrcode_descricao));
    }
}
