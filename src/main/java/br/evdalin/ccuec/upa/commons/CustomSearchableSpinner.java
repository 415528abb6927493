/*
 * Replaces the Spinner's dropdown with an AlertDialog holding a search field over a list.
 * performClick opens it once the spinner has an adapter; the list shows itensFiltrados, which
 * filtra rebuilds from the spinner's adapter on opening and on each keystroke. A tap on a filtered
 * item is mapped back to its index in the spinner's adapter and selected there, and any dismissal
 * clears isSpinnerDialogOpen. setTitle and setPositiveButton are read only when the dialog is
 * built.
 */
package br.evdalin.ccuec.upa.commons;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner whose tap opens a dialog with a search field over its items. Picking an item selects
 * it in the spinner, so the spinner's own listener runs.
 */
public class CustomSearchableSpinner extends Spinner {

    /**
     * True while the dialog is open, so a second tap opens no second dialog.
     */
    public boolean isSpinnerDialogOpen = false;
    /**
     * Null leaves the dialog without a title.
     */
    private String title;
    /**
     * Label of the dialog's only button, which has no listener and just closes the dialog.
     */
    private String positiveButton;
    /**
     * One list shared by filtra and the dialog's ArrayAdapter, so notifyDataSetChanged shows the
     * new contents without a new adapter.
     */
    private final List<Object> itensFiltrados = new ArrayList<>();

    public CustomSearchableSpinner(Context context) {
        super(context);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    @Override
    public boolean performClick() {
        // With no adapter yet a tap does nothing.
        if (!isSpinnerDialogOpen && getAdapter() != null) {
            isSpinnerDialogOpen = true;
            mostraDialogo();
        }
        // Always returns true and never calls the Spinner's own click handling, so its dropdown
        // never opens.
        return true;
    }

    private void mostraDialogo() {
        EditText etBusca = new EditText(getContext());
        ListView lvItens = new ListView(getContext());
        final ArrayAdapter<Object> itensAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, itensFiltrados);
        lvItens.setAdapter(itensAdapter);
        // An empty search text matches every item, because contains("") is true, so the list opens
        // full.
        filtra("", itensAdapter);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(etBusca);
        layout.addView(lvItens);

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(positiveButton, null)
                .create();
        // Runs however the dialog closes, by the button, Back or an item tap, so the next tap can
        // open it again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isSpinnerDialogOpen = false;
            }
        });
        etBusca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: with items "Biblioteca" and "Restaurante", typing "RES" leaves only
                // "Restaurante".
                filtra(s.toString(), itensAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lvItens.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts rows of the filtered list, not of the spinner's adapter, so the
                // item must be looked up in the adapter.
                Object item = itensFiltrados.get(position);
                for (int i = 0; i < getAdapter().getCount(); i++) {
                    // Matching is by instance, not by equals; if one instance appears more than
                    // once, the last index found is selected.
                    if (getAdapter().getItem(i) == item) {
                        // Selecting a new position makes the spinner call its own
                        // OnItemSelectedListener.
                        setSelection(i);
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Keeps the spinner's items whose text holds the search text, ignoring case.
     */
    private void filtra(String texto, ArrayAdapter<Object> itensAdapter) {
        // Cleared first so each call rebuilds the list from the full adapter and not from the
        // previous result.
        itensFiltrados.clear();
        for (int i = 0; i < getAdapter().getCount(); i++) {
            Object item = getAdapter().getItem(i);
            // String.valueOf turns a null item into "null", so a null item is matched against that
            // text.
            if (String.valueOf(item).toLowerCase().contains(texto.toLowerCase())) {
                itensFiltrados.add(item);
            }
        }
        itensAdapter.notifyDataSetChanged();
    }
}
