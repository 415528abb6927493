/*
 * Inflates rowLayout for each row and fills it from the Menu at that position, disabling rows
 * whose Menu is not ativo. The tap listener is attached once per holder in onCreateViewHolder and
 * reads the holder's position at tap time, so a recycled row reports the item it currently shows.
 */
package br.evdalin.ccuec.upa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.evdalin.ccuec.upa.R;
import br.evdalin.ccuec.upa.domain.Menu;
import br.evdalin.ccuec.upa.util.recycler.RecyclerClickListener;

import java.util.List;

/**
 * Binds each Menu to a row (rowLayout) showing its icon and label. A tap on a row hands the
 * listener the row's position.
 */
public class MenuPrincipalRVAdapter extends RecyclerView.Adapter<MenuPrincipalRVAdapter.MenuViewHolder> {

    private final Context context;
    private final List<Menu> listMenu;
    private final int rowLayout;
    private final RecyclerClickListener listener;

    public MenuPrincipalRVAdapter(Context context, List<Menu> listMenu, int rowLayout, RecyclerClickListener listener) {
        this.context = context;
        // The list is kept by reference, so later changes to the caller's list show up only after
        // a notify call on this adapter.
        this.listMenu = listMenu;
        this.rowLayout = rowLayout;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        final MenuViewHolder holder = new MenuViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time; during a removal it can be
                // RecyclerView.NO_POSITION (-1), which is passed on as is.
                listener.onClick(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        Menu menu = listMenu.get(position);
        holder.icone.setImageResource(menu.getIcon());
        holder.label.setText(menu.getLabel());
        // A disabled view does not run its click listener, so taps on inactive items never reach
        // the listener.
        holder.itemView.setEnabled(menu.isAtivo());
    }

    @Override
    public int getItemCount() {
        return listMenu.size();
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        final ImageView icone;
        final TextView label;

        MenuViewHolder(View view) {
            super(view);
            icone = view.findViewById(R.id.iv_menu_icone);
            label = view.findViewById(R.id.tv_menu_label);
        }
    }
}
