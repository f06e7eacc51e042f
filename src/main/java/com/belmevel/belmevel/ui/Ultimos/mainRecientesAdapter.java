/*
 * Binds a list of mainRecientes to item_recientes rows. Every row view is created with the adapter
 * as its click listener, and onClick forwards to the listener given to setOnClickListener, so the
 * host works out the tapped row from the view. The list is kept by reference, so getItemCount and
 * onBindViewHolder read it as it is at each call.
 */
package com.belmevel.belmevel.ui.Ultimos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.belmevel.belmevel.R;

import java.util.List;

class mainRecientesAdapter extends RecyclerView.Adapter<mainRecientesAdapter.RecientesViewHolder> implements View.OnClickListener {

    private List<mainRecientes> items;

    private View.OnClickListener listener;

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;

    }

    @Override
    public void onClick(View view) {
        // Taps before a listener is set are ignored.
        if (listener != null) {
            listener.onClick(view);
        }
    }

    public static class RecientesViewHolder extends RecyclerView.ViewHolder {
        public TextView nombre,id,aNombre,txtVistas;
        public ImageView image;

        public RecientesViewHolder(View v) {
            super(v);
            nombre = v.findViewById(R.id.txtCapRec);
            id      = v.findViewById(R.id.txtCapID);
            image = v.findViewById(R.id.imgCapRec);
            aNombre = v.findViewById(R.id.txtANombre);
            txtVistas = v.findViewById(R.id.txtVistas);
        }
    }

    public mainRecientesAdapter(List<mainRecientes> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecientesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recientes, viewGroup, false);
        // Set once per created view; recycled views keep it, so binding need not set it again.
        v.setOnClickListener(this);
        return new RecientesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecientesViewHolder viewHolder, int i) {
        // For example, cap_num "12" shows as "Episodio 12".
        viewHolder.nombre.setText("Episodio "+items.get(i).getCap_num());
        // String.valueOf turns a null id into the text "null".
        viewHolder.id.setText(String.valueOf(items.get(i).getId()));
        String mImage = items.get(i).getImagen();
        viewHolder.aNombre.setText(items.get(i).getNombre());
        viewHolder.txtVistas.setText(items.get(i).getVistas());
        // An empty image URL skips loading the image and clears what a recycled row still shows.
        if(!"".equals(mImage)){
            Picasso.get().load(mImage).into(viewHolder.image);
        }else{
            Picasso.get().cancelRequest(viewHolder.image);
            viewHolder.image.setImageDrawable(null);
        }
    }
}
