/*
 * Callback for a click on an item in a list, passing the clicked view and its position.
 */
package br.evdalin.ccuec.upa.util.recycler;

import android.view.View;

public interface RecyclerClickListener {
    void onClick(View view, int position);
}
