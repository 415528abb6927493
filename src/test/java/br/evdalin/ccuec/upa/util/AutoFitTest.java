/*
 * Robolectric tests of two ways to fit grid columns to the available space. AutoFitRecyclerView
 * reads a column width attribute and sets its grid's span count when measured.
 * AutoFitGridLayoutManager recomputes spans at layout from the width minus horizontal padding, or
 * from the height when horizontal. Both give one column when the space is smaller than a column.
 */
package br.evdalin.ccuec.upa.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.evdalin.ccuec.upa.R;
import br.evdalin.ccuec.upa.adapter.MenuPrincipalRVAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoFitTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Measures and lays out the view at an exact size so the size-dependent span logic runs as it
     * would on screen.
     */
    private static void mede(View v, int largura, int altura) {
        v.measure(View.MeasureSpec.makeMeasureSpec(largura, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(altura, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, largura, altura);
    }

    private static int colunas(RecyclerView rv) {
        return ((GridLayoutManager) rv.getLayoutManager()).getSpanCount();
    }

    @Test
    public void recyclerViewAjustaColunasALargura() {
        AutoFitRecyclerView rv = new AutoFitRecyclerView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.columnWidth, "100px").build());
        mede(rv, 350, 400);
        // 350 / 100 gives 3 columns; 60 px is less than one column and still gives 1, as does a
        // view built without the attribute.
        assertEquals(3, colunas(rv));
        mede(rv, 60, 400);
        assertEquals(1, colunas(rv));

        AutoFitRecyclerView semLargura = new AutoFitRecyclerView(activity);
        mede(semLargura, 350, 400);
        assertEquals(1, colunas(semLargura));
    }

    @Test
    public void layoutManagerAjustaColunasAoEspacoLivre() {
        RecyclerView rv = new RecyclerView(activity);
        rv.setAdapter(new MenuPrincipalRVAdapter(activity, new ArrayList<>(), R.layout.activity_menu_row, null));
        AutoFitGridLayoutManager manager = new AutoFitGridLayoutManager(activity, 100);
        rv.setLayoutManager(manager);
        // Padding of 20 on each side leaves 320 of 360 px, so 100 px columns give 3, and later 400
        // px columns give 1.
        rv.setPadding(20, 0, 20, 0);
        mede(rv, 360, 250);
        assertEquals(3, manager.getSpanCount());

        manager.setColumnWidth(400);
        // requestLayout is needed so the new column width is applied on the next measure.
        rv.requestLayout();
        mede(rv, 360, 250);
        assertEquals(1, manager.getSpanCount());

        // Horizontal orientation uses the height instead: 250 / 50 gives 5.
        manager.setOrientation(RecyclerView.HORIZONTAL);
        manager.setColumnWidth(50);
        rv.requestLayout();
        mede(rv, 360, 250);
        assertEquals(5, manager.getSpanCount());
    }
}
