/*
 * Binds each airing record to a grid cell showing its name, its id as text and an image loaded by
 * Picasso. The adapter itself is the click listener of every cell and forwards taps to the
 * listener set from outside, so the caller finds the tapped record by its adapter position.
 */
package com.belmevel.belmevel.ui.Emision;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.belmevel.belmevel.R;
import com.belmevel.belmevel.clases.mainAnimes;

import java.util.ArrayList;
import java.util.List;

public class adaptervistaEmision extends RecyclerView.Adapter<adaptervistaEmision.AnimeViewHolder> implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Forwards a tap only when a listener is set; with none, taps do nothing. Cells call this
        // adapter, so a listener set after the cells exist still takes effect.
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public static class AnimeViewHolder extends RecyclerView.ViewHolder {
        public ImageView imagen;
        public TextView nombre;
        public TextView visitas;

        public AnimeViewHolder(@NonNull View itemView) {
            super(itemView);
            imagen = itemView.findViewById(R.id.imagen);
            nombre = itemView.findViewById(R.id.nombre);
            visitas = itemView.findViewById(R.id.visitas);
        }
    }

    public adaptervistaEmision(List<mainAnimes> items) {
        // Keeps the caller's list instance, so the fragment's click handler and this adapter index
        // the same rows.
        this.items = items;
    }

    private List<mainAnimes> items;
    private View.OnClickListener listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public AnimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emision, parent, false);
        view.setOnClickListener(this);
        return new adaptervistaEmision.AnimeViewHolder(view);
    }

    public void setFilter(List<mainAnimes> listaFiltro) {
        // Copies the filtered rows into a new list, so the list given earlier is left untouched,
        // then redraws every row.
        items = new ArrayList<>();
        items.addAll(listaFiltro);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull AnimeViewHolder holder, int position) {

        holder.nombre.setText(items.get(position).getNombre());
        // The visitas view shows the record's id.
        holder.visitas.setText(String.valueOf(items.get(position).getId()));
        String imagen = items.get(position).getImagen();

        // An empty image string skips loading and clears what a recycled row still shows.
        if (!"".equals(imagen)) {
            Picasso.get().load(imagen).into(holder.imagen);
        } else {
            Picasso.get().cancelRequest(holder.imagen);
            holder.imagen.setImageDrawable(null);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
