/*
 * Builds confirmation dialogs chosen by an integer id passed through the fragment arguments.
 * newInstance packs the id, and onCreateDialog reads it back when the framework creates the
 * dialog. Only the rating-prompt id produces a dialog, and its Yes button opens a store page by
 * URI.
 */
package br.evdalin.ccuec.upa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class EvdalinDialogFragment extends DialogFragment {

    public static final int DIALOG_CONFIRM_AVALIACAO = 0;
    public static final int DIALOG_CONFIRM_MAPA_1 = 1;
    public static final int DIALOG_CONFIRM_MAPA_2 = 2;
    private static final String URL_APP = "market://details?id=br.evdalin.ccuec.unicampservicos";

    /**
     * Both values go into the arguments bundle so they survive fragment recreation; onCreateDialog
     * reads back only pos.
     */
    public static EvdalinDialogFragment newInstance(int title, int pos) {
        EvdalinDialogFragment frag = new EvdalinDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("pos", pos);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int pos = getArguments().getInt("pos");

        // Any pos other than DIALOG_CONFIRM_AVALIACAO, including the two map ids, falls out of the
        // switch to the RuntimeException below.
        switch (pos) {
            case DIALOG_CONFIRM_AVALIACAO:

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setMessage(getString(R.string.lbl_dialog_avaliacao)).setCancelable(
                        false).setPositiveButton(getString(R.string.lbl_sim),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // If no activity can handle the market URI, startActivity throws
                                // and the exception is printed; the finally block dismisses the
                                // dialog whether or not the launch worked.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(URL_APP));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    System.out.println(e);
                                } finally {
                                    dialog.dismiss();
                                }
                            }
                        }).setNegativeButton(getString(R.string.lbl_nao),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();

                return alert;
        }
        throw new RuntimeException("Error: unknown dialog id: " + pos);
    }

}
