/*
 * Scans QR codes with the camera and shows each decoded text in a dialog, from which it can be
 * copied to the clipboard. onCreate asks for the camera permission or, if it is already granted,
 * startCamera places a ZXingScannerView in the content frame. onResume then registers this
 * activity as the result handler and starts the camera, and onPause stops it. handleResult turns a
 * vCard payload into a labelled summary and renders any other text as HTML, storing the shown text
 * in lastResult for the copy button. Both dialog buttons call resumeCamera, which re-arms the
 * scanner after a two-second pause.
 */
package br.evdalin.ccuec.upa.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.evdalin.ccuec.upa.R;

import com.google.zxing.Result;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Organization;
import ezvcard.property.Telephone;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class QRCodeReaderActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * Request code passed with every camera permission request here and matched in
     * onRequestPermissionsResult; any other code falls through the switch untouched.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 121;
    private Intent intentData;
    private ZXingScannerView mScannerView;
    /**
     * Result dialog currently shown, kept so onResume can cancel one that is still open when the
     * activity comes back to the foreground.
     */
    private AlertDialog alertQRCode;
    private static Toast toast;
    /**
     * Text that the copy button puts on the clipboard: the vCard summary or the raw scanned text
     * of the most recent result.
     */
    private String lastResult;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_qrcode_reader);
        // With the permission already granted the scanner view is built at once; otherwise the
        // rationale dialog or the system request comes first, and the view is only built once
        // onRequestPermissionsResult reports a grant.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                showAlert();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            }
        } else {
            startCamera();
        }
    }

    /**
     * Builds the scanner view and attaches it to the layout's content frame but does not open the
     * camera; that happens in onResume, which skips the scanner while mScannerView is still null.
     */
    public void startCamera() {
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        mScannerView = new ZXingScannerView(this);
        mScannerView.setLaserColor(Color.YELLOW);
        mScannerView.setBorderColor(Color.RED);
        // Ajuste de proporção da câmera em aparelhos HUAWEI.
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            mScannerView.setAspectTolerance(0.5f);
        }
        contentFrame.addView(mScannerView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                int permissionsLength = permissions.length;
                // Each requested permission is paired by index with its entry in grantResults;
                // when the request is cancelled both arrays are empty, the loop does nothing and
                // the screen stays without a scanner.
                for (int i = 0; i < permissionsLength; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    // A denial re-shows the explanation only while the system still allows a
                    // rationale; when it no longer does, nothing happens and no scanner is built.
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (showRationale) {
                            showAlert();
                        }
                    } else if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        startCamera();
                    }
                }
                return;

            }
        }
    }

    /**
     * Explains why the camera is asked for: No dismisses the dialog and closes the activity, while
     * Yes requests the permission again, whose answer comes back to onRequestPermissionsResult.
     */
    private void showAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(QRCodeReaderActivity.this, R.style.AlertDialogTheme).create();
        alertDialog.setTitle(getString(R.string.app_name_display));
        alertDialog.setMessage(getString(R.string.lbl_permissao_camera));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.lbl_nao),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.lbl_sim),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(QRCodeReaderActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                MY_PERMISSIONS_REQUEST_CAMERA);
                    }
                });
        alertDialog.show();
    }

    // Aguarda segundos e reativa a câmera para ler novo QRCode.
    private void resumeCamera() {
        // The toast appears at once; after 2000 ms resumeCameraPreview hands this activity back to
        // the scanner as result handler so the next code reaches handleResult. The Handler is
        // bound to the calling thread, the main thread when a dialog button is clicked.
        Toast.makeText(QRCodeReaderActivity.this, "Aguarde - Habilitando Leitor QRCode", Toast.LENGTH_SHORT).show();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(QRCodeReaderActivity.this);
            }
        }, 2000);
    }

    /**
     * Receives each decoded code. A payload starting with begin:vcard, ignoring case and leading
     * whitespace, gets the vCard layout and a summary; anything else is shown as HTML in the plain
     * layout. In both cases lastResult is set before the dialog is built.
     */
    @Override
    public void handleResult(Result rawResult) {
        String texto = rawResult.getText();
        AlertDialog.Builder builder = new AlertDialog.Builder(QRCodeReaderActivity.this, R.style.AlertDialogTheme);
        Log.i("UPA", texto);

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = null;
        if (texto.trim().toLowerCase().startsWith("begin:vcard")) {
            dialogLayout = inflater.inflate(R.layout.dialog_qr_code_vcard, null);
            try {
                // Only the first card in the text is used. If parsing or any later step throws,
                // the exception is printed, the dialog still opens with the vCard layout whose
                // text views were not filled here, and lastResult keeps the previous scan's text.
                VCard vcard = Ezvcard.parse(texto).first();
                StringBuilder dialogDesc = new StringBuilder();

                // Imprimir nome formatado
                if (vcard.getFormattedName() != null) {
                    dialogDesc.append("Nome: ").append(vcard.getFormattedName().getValue()).append("\r\n");
                }
                // Imprimir organização:
                if (!vcard.getOrganizations().isEmpty()) {
                    // No line break follows this label, so the first organization value shares its
                    // line; each value then ends its own line.
                    dialogDesc.append("Organização:");
                    for (Organization o : vcard.getOrganizations()) {
                        for (String s : o.getValues()) {
                            dialogDesc.append(s).append("\r\n");
                        }
                    }
                }
                // Imprimir cargo
                if (!vcard.getTitles().isEmpty()) {
                    // Only the first title is shown, without a label; the email and URL below
                    // likewise use only their first entry.
                    dialogDesc.append(vcard.getTitles().get(0).getValue()).append("\r\n");
                }

                // Imprimir Endereço
                if (!vcard.getAddresses().isEmpty()) {
                    // Built from the first address only: street, a comma, then locality and region
                    // back to back (Campinas and SP print as CampinasSP), a space, country, and
                    // the postal code after a CEP label. A null locality, region, country or
                    // postal code adds nothing.
                    dialogDesc.append("Endereço:\r\n")
                            .append(vcard.getAddresses().get(0).getStreetAddress())
                            .append(", ")
                            .append((vcard.getAddresses().get(0).getLocality() != null) ? vcard.getAddresses().get(0).getLocality() : "")
                            .append((vcard.getAddresses().get(0).getRegion() != null) ? vcard.getAddresses().get(0).getRegion() : "")
                            .append(" ")
                            .append((vcard.getAddresses().get(0).getCountry() != null) ? vcard.getAddresses().get(0).getCountry() : "")
                            .append((vcard.getAddresses().get(0).getPostalCode() != null) ? " CEP: " + vcard.getAddresses().get(0).getPostalCode() : "")
                            .append("\r\n");
                }
                // Imprimir telefones
                if (vcard.getTelephoneNumbers() != null) {
                    for (Telephone t : vcard.getTelephoneNumbers()) {
                        // The break means only the first type of each number picks its label: work
                        // or voice gives Trabalho, cell gives Cel, and any other type, such as
                        // home, falls to FAX. A number with no types is printed without a label;
                        // for types cell then voice the line reads Cel: and the number.
                        for (TelephoneType type : t.getTypes()) {
                            if (type.getValue().toLowerCase().contains("work") || type.getValue().toLowerCase().contains("voice")) {
                                dialogDesc.append("Trabalho: ");
                            } else if (type.getValue().toLowerCase().contains("cell")) {
                                dialogDesc.append("Cel: ");
                            } else {
                                dialogDesc.append("FAX: ");
                            }
                            break;
                        }
                        dialogDesc.append(t.getText()).append("\r\n");
                    }
                }

                // Imprimir Email
                if (!vcard.getEmails().isEmpty()) {
                    dialogDesc.append(vcard.getEmails().get(0).getValue()).append("\r\n");
                }
                // Imprimir Url
                if (!vcard.getUrls().isEmpty()) {
                    dialogDesc.append(vcard.getUrls().get(0).getValue()).append("\r\n");
                }

                TextView tv_qrcode_titulo = dialogLayout.findViewById(R.id.tv_qrcode_titulo);
                tv_qrcode_titulo.setText("Conteúdo do QRCode de Formato: " + rawResult.getBarcodeFormat().toString());
                tv_qrcode_titulo.setVisibility(View.VISIBLE);
                TextView tv_qrcode_descricao = dialogLayout.findViewById(R.id.tv_qrcode_descricao);
                tv_qrcode_descricao.setText(dialogDesc.toString());
                tv_qrcode_descricao.setVisibility(View.VISIBLE);
                // Web addresses in the summary become tappable, and taps are routed to
                // urlClickListener.
                BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, tv_qrcode_descricao);
                BetterLinkMovementMethod.linkifyHtml(tv_qrcode_descricao).setOnLinkClickListener(urlClickListener);
                lastResult = dialogDesc.toString();
            } catch (Exception e) {
                System.out.println(e);
            }
        } else {
            dialogLayout = inflater.inflate(R.layout.dialog_qr_code, null);
            TextView tv_qrcode_titulo = dialogLayout.findViewById(R.id.tv_qrcode_titulo);
            tv_qrcode_titulo.setText("Conteúdo do QRCode de Formato: " + rawResult.getBarcodeFormat().toString());
            tv_qrcode_titulo.setVisibility(View.VISIBLE);
            TextView tv_qrcode_descricao = dialogLayout.findViewById(R.id.tv_qrcode_descricao);
            // Html.fromHtml renders tags in the scanned text as formatting instead of showing them
            // literally.
            tv_qrcode_descricao.setText((texto != null) ? Html.fromHtml(texto) : "QRCode Inválido");
            tv_qrcode_descricao.setVisibility(View.VISIBLE);
            BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, tv_qrcode_descricao);
            BetterLinkMovementMethod.linkifyHtml(tv_qrcode_descricao).setOnLinkClickListener(urlClickListener);
            // The copy button copies this raw text, HTML tags included, not the rendered form in
            // the view.
            lastResult = texto;
        }

        builder.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher));
        builder.setTitle(R.string.app_title);
        builder.setView(dialogLayout);
        // Both buttons call resumeCamera, so the next code is read two seconds after the dialog
        // closes; no cancel listener is set, so closing the dialog any other way does not re-arm
        // the scanner.
        builder.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                resumeCamera();
                dialog.cancel();
            }
        });
        builder.setNeutralButton("Copiar e Fechar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Copies lastResult as plain text under the label text, confirms with a toast,
                // then closes the dialog and re-arms the scanner.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", lastResult);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(QRCodeReaderActivity.this, "Copiado para área de trabalho !", Toast.LENGTH_SHORT).show();
                dialog.cancel();
                resumeCamera();
            }
        });
        alertQRCode = builder.create();
        alertQRCode.show();
    }

    @Override
    public void onResume() {
        // The result handler is registered before the camera starts so that decoded codes reach
        // handleResult.
        super.onResume();
        // Register ourselves as a handler for scan results.
        if (mScannerView != null) {
            Log.i("UPA", "mScannerView.startCamera");
            mScannerView.setResultHandler(this);
            // Start camera on resume
            mScannerView.setAutoFocus(true);
            mScannerView.startCamera();
        }
        // A result dialog still open on return is cancelled without running its buttons; the
        // scanner is live again anyway because startCamera ran just above.
        if (alertQRCode != null && alertQRCode.isShowing()) {
            alertQRCode.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop camera on pause
        if (mScannerView != null) {
            // The camera is stopped whenever the activity leaves the foreground; onResume starts
            // it again.
            mScannerView.stopCamera();
        }
    }

    @Override
    public void onStop() {
        // Adds nothing to the default stop handling.
        super.onStop();
    }

    /**
     * Handles taps on links in the result dialog by showing the URL in a toast instead of opening
     * it.
     */
    private final BetterLinkMovementMethod.OnLinkClickListener urlClickListener = new BetterLinkMovementMethod.OnLinkClickListener() {
        @Override
        public boolean onClick(TextView textView, String url) {
            Toast.makeText(QRCodeReaderActivity.this, url, Toast.LENGTH_SHORT).show();
            return true; // return true to indicate that you've consumed the click
        }
    };

    @Override
    public void onDestroy() {
        // Adds nothing to the default teardown; the camera has already been stopped in onPause.
        super.onDestroy();
    }
}
