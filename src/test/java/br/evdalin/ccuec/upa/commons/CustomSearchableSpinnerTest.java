/*
 * Robolectric test of the searchable school spinner on the bus screen. Tapping it opens a titled
 * dialog with a search field above a list, and typing filters that list regardless of case.
 * Choosing an item closes the dialog and sets the spinner to that item's position in the full
 * list. While the dialog is showing, another tap reuses it; once a choice or OK closes it, the
 * next tap builds a new one.
 */
package br.evdalin.ccuec.upa.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.evdalin.ccuec.upa.Aguarda;
import br.evdalin.ccuec.upa.R;
import br.evdalin.ccuec.upa.activity.onibus.OnibusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomSearchableSpinnerTest {

    @Test
    public void dialogoDeBuscaFiltraESelecionaAEscola() {
        OnibusActivity activity = Robolectric.setupActivity(OnibusActivity.class);
        CustomSearchableSpinner spinner = activity.findViewById(R.id.spn_onibus);
        Aguarda.ate(() -> spinner.getAdapter().getCount() == 5);

        spinner.performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        assertEquals("Selecione a Escola", shadowOf(dialogo).getTitle().toString());
        assertEquals("OK", dialogo.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        spinner.performClick();
        // A second tap while the dialog is showing must not open another dialog.
        assertSame(dialogo, ShadowAlertDialog.getLatestAlertDialog());

        LinearLayout conteudo = (LinearLayout) shadowOf(dialogo).getView();
        EditText busca = (EditText) conteudo.getChildAt(0);
        ListView lista = (ListView) conteudo.getChildAt(1);
        assertEquals(5, lista.getAdapter().getCount());
        // Filtering ignores case: "e.e." leaves two schools and "HELENA" leaves one.
        busca.setText("e.e.");
        assertEquals(2, lista.getAdapter().getCount());
        busca.setText("HELENA");
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Colégio Santa Helena", lista.getAdapter().getItem(0).toString());

        lista.performItemClick(null, 0, 0);
        assertFalse(dialogo.isShowing());
        // Index 0 of the filtered list maps back to position 2 in the spinner's own adapter, and
        // that school's address then appears.
        assertEquals(2, spinner.getSelectedItemPosition());
        TextView endereco = activity.findViewById(R.id.tv_descricao_escola);
        Aguarda.ate(() -> endereco.getVisibility() == View.VISIBLE);
        assertEquals("Endereço: Avenida Brasil, 1450 - Valinhos/SP", endereco.getText().toString());

        spinner.performClick();
        AlertDialog outro = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialogo, outro);
        outro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal triggered by OK finish before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(outro.isShowing());
        spinner.performClick();
        assertNotSame(outro, ShadowAlertDialog.getLatestAlertDialog());
    }
}
