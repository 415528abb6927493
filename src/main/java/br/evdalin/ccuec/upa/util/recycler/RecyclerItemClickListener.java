package br.evdalin.ccuec.upa.util.recycler;

import android.view.View;

/**
 * Listener types for a tap on a RecyclerView row, given the row's view and position.
 */
public class RecyclerItemClickListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Base class for listeners that override only the callbacks they need.
     */
    public static class SimpleOnItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
        }
    }
}
