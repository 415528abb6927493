/*
 * Tests the Zxing scanner screen and holds the camera helpers that QRCodeReaderActivityTest
 * reuses. The CameraAberta shadow records in ultima each camera opened through Camera.open.
 * preparaCamera registers a back camera, clears that record and must run before each test. quadro
 * draws a QR code into an NV21 frame sized from that camera's preview, and le pushes it through
 * the preview callback and waits for the dialog it opens. The two permission flows are static, so
 * both scanner screens run the same checks.
 */
package br.evdalin.ccuec.upa.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import br.evdalin.ccuec.upa.Aguarda;
import br.evdalin.ccuec.upa.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QRCodeZxingActivityTest.CameraAberta.class)
public class QRCodeZxingActivityTest {

    private static final String CAMERA = Manifest.permission.CAMERA;

    /** Keeps the last camera opened: both scanners hold theirs in private fields. */
    @Implements(Camera.class)
    public static class CameraAberta extends ShadowCamera {
        /**
         * Public and static so both test classes read it, and preparaCamera resets it to null.
         */
        public static Camera ultima;

        @Implementation
        protected static Camera open() {
            // Routes the no-argument open through open(0), so either call records the camera.
            return open(0);
        }

        @Implementation
        protected static Camera open(int id) {
            ultima = ShadowCamera.open(id);
            return ultima;
        }
    }

    /** A back camera, as on a phone, and no answer yet to the camera permission. */
    static void preparaCamera() {
        // Registers camera 0 as back-facing with orientation 90, so open(0) finds a camera like a
        // phone's.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Cleared so a wait on ultima != null only sees a camera opened after this point.
        CameraAberta.ultima = null;
        // With the rationale off, opening the screen asks for the camera without an explanation
        // first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(CAMERA, false);
    }

    /**
     * An NV21 preview frame with a QR code of the text in its centre (0 black, 255 white). zxing 3.3.0
     * misses some such perfect codes (e.g. "<b>Unicamp</b> de Portas Abertas" at 5 px a module):
     * the texts of these tests were checked.
     */
    static byte[] quadro(String texto) throws Exception {
        // The frame size comes from the opened camera, so this must only run after a camera was
        // recorded.
        Camera.Size tamanho = CameraAberta.ultima.getParameters().getPreviewSize();
        int w = tamanho.width;
        int h = tamanho.height;
        // A requested size of 0 by 0 makes QRCodeWriter return one cell per module, with its quiet
        // margin included.
        BitMatrix qr = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 0, 0);
        // Multiplying before dividing keeps the code near two fifths of the shorter side, since 2
        // / 5 alone would be 0 in integer math. For a 640x480 preview and a 29-cell matrix:
        // 480*2/5 = 192, 192/29 = 6 px a module, lado = 174, x0 = 233, y0 = 153.
        int modulo = Math.min(w, h) * 2 / 5 / qr.getWidth();
        int lado = qr.getWidth() * modulo;
        // NV21 is a w*h luma plane followed by w*h/2 interleaved chroma bytes. The 128 fill makes
        // the chroma neutral, and the loop overwrites only the luma.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        int x0 = (w - lado) / 2;
        int y0 = (h - lado) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int qx = x - x0;
                int qy = y - y0;
                // Pixels outside the square stay white, and inside it each matrix cell covers
                // modulo by modulo pixels.
                boolean preto = qx >= 0 && qy >= 0 && qx < lado && qy < lado && qr.get(qx / modulo, qy / modulo);
                nv21[y * w + x] = preto ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    /** Shows the camera a QR code of the text and waits for the dialog it opens. */
    static AlertDialog le(String texto) throws Exception {
        // Keeps the current latest dialog so the wait can tell, by reference, when a new one
        // replaces it.
        AlertDialog anterior = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(CameraAberta.ultima).invokePreviewCallback(quadro(texto));
        Aguarda.ate(() -> ShadowAlertDialog.getLatestAlertDialog() != anterior);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String texto(AlertDialog dialogo, int id) {
        return ((TextView) dialogo.findViewById(id)).getText().toString();
    }

    static void clica(AlertDialog dialogo, int botao) {
        dialogo.getButton(botao).performClick();
        // Idles so the work the button posted has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void recusaExplicaENaoFecha(Class<? extends Activity> tela) {
        Activity activity = Robolectric.setupActivity(tela);
        ShadowActivity.PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
        // Both scanner screens are expected to ask with request code 121.
        assertEquals(121, pedido.requestCode);
        assertArrayEquals(new String[]{CAMERA}, pedido.requestedPermissions);
        // Turning the rationale on before the denial is what makes the screen show its
        // explanation.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        activity.onRequestPermissionsResult(121, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog explicacao = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.lbl_permissao_camera), shadowOf(explicacao).getMessage().toString());
        clica(explicacao, AlertDialog.BUTTON_NEGATIVE);
        // The explanation's negative button is expected to leave the activity finishing.
        assertTrue(activity.isFinishing());
    }

    /** A user who refused before: the screen explains, "Sim" asks again, and the grant opens the camera. */
    static void simPedeDeNovoEAPermissaoAbreACamera(Class<? extends Activity> tela) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        ActivityController<? extends Activity> controle = Robolectric.buildActivity(tela).setup();
        Activity activity = controle.get();
        // With the rationale already on, opening makes no request; the explanation comes first,
        // and its positive button asks.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        clica(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(121, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(121, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        controle.pause().resume(); // as when the system's permission dialog closes
        Aguarda.ate(() -> CameraAberta.ultima != null);
    }

    @Before
    public void setUp() {
        preparaCamera();
    }

    private QRCodeZxingActivity abreComPermissao() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        return Robolectric.setupActivity(QRCodeZxingActivity.class);
    }

    @Test
    public void semPermissaoPedeACameraEAposRecusaExplicaENaoFecha() {
        recusaExplicaENaoFecha(QRCodeZxingActivity.class);
    }

    @Test
    public void simPedeDeNovoEComAPermissaoOLeitorComeca() {
        simPedeDeNovoEAPermissaoAbreACamera(QRCodeZxingActivity.class);
        // The opened camera must also be previewing.
        assertTrue(shadowOf(CameraAberta.ultima).isPreviewing());
    }

    @Test
    public void quadroComQRCodeMostraOTextoNoDialogo() throws Exception {
        abreComPermissao();
        AlertDialog dialogo = le("<b>UPA</b> de Portas Abertas");
        assertEquals("Conteúdo do QRCode de Formato: QR_CODE", texto(dialogo, R.id.tv_qrcode_titulo));
        assertEquals("UPA de Portas Abertas", texto(dialogo, R.id.tv_qrcode_descricao));
    }

    @Test
    public void vCardSemCargoEnderecoEUrlMostraNomeEEmail() throws Exception {
        abreComPermissao();
        AlertDialog dialogo = le("BEGIN:VCARD\nVERSION:3.0\nFN:Ana Silva\nEMAIL:ana@unicamp.br\nEND:VCARD");
        // With no TEL line, only the name and email lines appear.
        assertEquals("Nome: Ana Silva\r\nana@unicamp.br\r\n", texto(dialogo, R.id.tv_qrcode_descricao));
    }

    @Test
    public void cancelarVoltaALerNaHoraEToqueNaTelaRetomaALeitura() throws Exception {
        QRCodeZxingActivity activity = abreComPermissao();
        Camera camera = CameraAberta.ultima;
        AlertDialog dialogo = le("UPA 2019");
        // While the dialog is showing, the preview is stopped.
        assertFalse(shadowOf(camera).isPreviewing());
        clica(dialogo, AlertDialog.BUTTON_NEGATIVE);
        // The negative button restarts the preview at once.
        assertTrue(shadowOf(camera).isPreviewing());

        // Cancelling leaves the preview stopped, and only the tap on scanner_view restarts
        // reading, with this toast.
        le("UPA 2019").cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(camera).isPreviewing());
        activity.findViewById(R.id.scanner_view).performClick();
        assertEquals("Aguarde - Habilitando Leitor QRCode", ShadowToast.getTextOfLatestToast());
        assertEquals("UPA 2019", texto(le("UPA 2019"), R.id.tv_qrcode_descricao));
    }
}
