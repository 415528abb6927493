/*
 * Scans QR codes with a CodeScanner bound to the layout's scanner view and shows each decoded text
 * in a dialog, from which it can be copied to the clipboard. onCreate asks for the camera
 * permission or, if it is already granted, startScanning builds the scanner with its decode
 * callback. onResume starts the camera preview and onPause releases it. Each decode is handled on
 * the main thread: a vCard payload becomes a labelled summary, other text is rendered as HTML, and
 * the shown text is stored in lastResult. The dialog buttons and a tap on the scanner view restart
 * the preview when it is not running.
 */
package br.evdalin.ccuec.upa.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.evdalin.ccuec.upa.R;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Organization;
import ezvcard.property.Telephone;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class QRCodeZxingActivity extends AppCompatActivity {

    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult to tell this
     * request apart from others.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 121;
    /**
     * Stays null until the permission is granted and startScanning runs, which is why onResume and
     * onPause check it first.
     */
    private CodeScanner mCodeScanner;
    /**
     * Last result dialog, cancelled by onResume if it is still showing when the activity returns.
     */
    private AlertDialog alertQRCode;
    /**
     * Text the copy button places on the clipboard, replaced by each decode.
     */
    private String lastResult;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_qrcode_zxing);
        // The scanner is only built when the permission is present; otherwise the rationale dialog
        // or the system request runs first, and onRequestPermissionsResult builds it after a
        // grant.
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
            startScanning();
        }
    }

    /**
     * Creates the scanner on the scanner view and wires both its decode callback and a tap
     * listener. The preview itself is started by startPreview, in onResume or on a tap.
     */
    private void startScanning() {
        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        mCodeScanner = new CodeScanner(this, scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // Views and dialogs must be touched on the main thread, so the whole result
                // handling is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String texto = result.getText();
                        AlertDialog.Builder builder = new AlertDialog.Builder(QRCodeZxingActivity.this, R.style.AlertDialogTheme);
                        Log.i("UPA", texto);

                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = null;
                        // A payload starting with begin:vcard, in any letter case and after
                        // leading whitespace, is parsed as a vCard; everything else goes to the
                        // plain layout as HTML.
                        if (texto.trim().toLowerCase().startsWith("begin:vcard")) {
                            dialogLayout = inflater.inflate(R.layout.dialog_qr_code_vcard, null);
                            try {
                                // Only the first card is read. Any exception is printed, the
                                // dialog still opens with the vCard layout whose text views were
                                // not filled here, and lastResult keeps the earlier value.
                                VCard vcard = Ezvcard.parse(texto).first();
                                StringBuilder dialogDesc = new StringBuilder();

                                // Imprimir nome formatado
                                if (vcard.getFormattedName() != null) {
                                    dialogDesc.append("Nome: ").append(vcard.getFormattedName().getValue()).append("\r\n");
                                }
                                // Imprimir organização:
                                if (!vcard.getOrganizations().isEmpty()) {
                                    // No line break follows this label, so the first organization
                                    // value shares its line; each value then ends its own line.
                                    dialogDesc.append("Organização:");
                                    for (Organization o : vcard.getOrganizations()) {
                                        for (String s : o.getValues()) {
                                            dialogDesc.append(s).append("\r\n");
                                        }
                                    }
                                }
                                // Imprimir cargo
                                if (!vcard.getTitles().isEmpty()) {
                                    // Only the first title is shown, unlabelled; the email and URL
                                    // below also use just their first entry.
                                    dialogDesc.append(vcard.getTitles().get(0).getValue()).append("\r\n");
                                }

                                // Imprimir Endereço
                                if (!vcard.getAddresses().isEmpty()) {
                                    // Built from the first address only: street, a comma, then
                                    // locality and region with no separator (Campinas and SP give
                                    // CampinasSP), a space, country, and the postal code after a
                                    // CEP label. Null locality, region, country or postal code
                                    // parts add nothing.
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
                                        // The break limits labelling to the first type of each
                                        // number: work or voice print Trabalho, cell prints Cel,
                                        // and any other type, say home, prints FAX. A number
                                        // without types gets no label; with types cell then voice
                                        // it reads Cel: and the number.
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
                                tv_qrcode_titulo.setText("Conteúdo do QRCode de Formato: " + result.getBarcodeFormat().toString());
                                tv_qrcode_titulo.setVisibility(View.VISIBLE);
                                TextView tv_qrcode_descricao = dialogLayout.findViewById(R.id.tv_qrcode_descricao);
                                tv_qrcode_descricao.setText(dialogDesc.toString());
                                tv_qrcode_descricao.setVisibility(View.VISIBLE);
                                // Web addresses in the summary become tappable; no link click
                                // listener is attached here, so taps get the library's default
                                // handling.
                                BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, tv_qrcode_descricao);
                                BetterLinkMovementMethod.linkifyHtml(tv_qrcode_descricao);
                                lastResult = dialogDesc.toString();
                            } catch (Exception e) {
                                System.out.println(e);
                            }
                        } else {
                            dialogLayout = inflater.inflate(R.layout.dialog_qr_code, null);
                            TextView tv_qrcode_titulo = dialogLayout.findViewById(R.id.tv_qrcode_titulo);
                            tv_qrcode_titulo.setText("Conteúdo do QRCode de Formato: " + result.getBarcodeFormat().toString());
                            tv_qrcode_titulo.setVisibility(View.VISIBLE);
                            TextView tv_qrcode_descricao = dialogLayout.findViewById(R.id.tv_qrcode_descricao);
                            // Html.fromHtml renders tags in the scanned text as formatting; web
                            // addresses are then made tappable.
                            tv_qrcode_descricao.setText((texto != null) ? Html.fromHtml(texto) : "QRCode Inválido");
                            tv_qrcode_descricao.setVisibility(View.VISIBLE);
                            BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, tv_qrcode_descricao);
                            BetterLinkMovementMethod.linkifyHtml(tv_qrcode_descricao);
                            // Holds the raw text, so copying keeps any HTML tags that the view
                            // renders as formatting.
                            lastResult = texto;
                        }

                        builder.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_launcher));
                        builder.setTitle(R.string.app_title);
                        builder.setView(dialogLayout);
                        // Each button restarts the preview only when it is not already active;
                        // closing the dialog any other way leaves the preview as it is until a tap
                        // on the scanner view or onResume.
                        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (!mCodeScanner.isPreviewActive()) {
                                    mCodeScanner.startPreview();
                                }
                                dialog.cancel();
                            }
                        });
                        builder.setNeutralButton("Copiar e Fechar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The preview is restarted first, then lastResult is copied as
                                // plain text under the label text, a toast confirms it and the
                                // dialog closes.
                                if (!mCodeScanner.isPreviewActive()) {
                                    mCodeScanner.startPreview();
                                }
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("text", lastResult);
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(QRCodeZxingActivity.this, "Copiado para área de trabalho !", Toast.LENGTH_SHORT).show();
                                dialog.cancel();
                            }
                        });
                        alertQRCode = builder.create();
                        alertQRCode.show();
                    }
                });
            }
        });
        // A tap restarts a stopped preview and shows a toast while it starts; a tap on a running
        // preview only logs.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("UPA", "mCodeScanner.onClick");
                if (!mCodeScanner.isPreviewActive()) {
                    Toast.makeText(QRCodeZxingActivity.this, "Aguarde - Habilitando Leitor QRCode", Toast.LENGTH_SHORT).show();
                    mCodeScanner.startPreview();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                int permissionsLength = permissions.length;
                // Permissions and grants are read as pairs by index; a cancelled request gives
                // empty arrays, so nothing runs and no scanner is built.
                for (int i = 0; i < permissionsLength; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    // A denial re-shows the explanation only while the system still offers a
                    // rationale; a denial without one leaves the screen without a scanner.
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (showRationale) {
                            showAlert();
                        }
                    } else if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        startScanning();
                    }
                }
                return;

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner exists only once the permission was granted; the preview then starts on each
        // return to the foreground.
        if (mCodeScanner != null) {
            mCodeScanner.startPreview();
        }
        // A result dialog left open is cancelled without running its buttons, since the preview
        // was already restarted above.
        if (alertQRCode != null && alertQRCode.isShowing()) {
            alertQRCode.cancel();
        }
    }

    @Override
    protected void onPause() {
        // Camera resources are released before the default pause handling; onResume starts the
        // preview again.
        if (mCodeScanner != null) {
            mCodeScanner.releaseResources();
        }
        super.onPause();
    }

    /**
     * Explains the camera request: No dismisses the dialog and closes the activity, Yes requests
     * the permission again, whose answer comes back to onRequestPermissionsResult.
     */
    private void showAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(QRCodeZxingActivity.this, R.style.AlertDialogTheme).create();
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
                        ActivityCompat.requestPermissions(QRCodeZxingActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                MY_PERMISSIONS_REQUEST_CAMERA);
                    }
                });
        alertDialog.show();
    }
}
