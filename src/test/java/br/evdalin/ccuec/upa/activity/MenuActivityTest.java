package br.evdalin.ccuec.upa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import br.evdalin.ccuec.upa.Aguarda;
import br.evdalin.ccuec.upa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void menuMostraItensFixosEDoServidor() {
        MenuActivity activity = Robolectric.setupActivity(MenuActivity.class);
        final RecyclerView rv = activity.findViewById(R.id.rv_menu_principal);
        Aguarda.ate(() -> rv.getAdapter().getItemCount() > 5);
        assertEquals(10, rv.getAdapter().getItemCount());
    }
}
