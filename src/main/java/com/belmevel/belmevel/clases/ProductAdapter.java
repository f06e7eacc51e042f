/*
 * Feeds Child groups to the expandable RecyclerView adapter. Group rows are inflated from
 * expandible_recycler_view and bound through MainViewHolder. Child rows are inflated from
 * card_capitulos and bound through ProductViewHolder. Every child row view gets the adapter itself
 * as its click listener, and the adapter passes each click on to whatever listener was given to
 * setOnClickListener.
 */
package com.belmevel.belmevel.clases;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.belmevel.belmevel.R;

import java.util.List;

public class ProductAdapter extends ExpandableRecyclerViewAdapter<MainViewHolder, ProductViewHolder> implements View.OnClickListener {
    private View.OnClickListener listener;

    public void setOnClickListener(View.OnClickListener listener){
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if(listener!=null){
            listener.onClick(v);
        }
    }

    /**
     * The groups are handed to the library unchanged.
     */
    public ProductAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
    }

    @Override
    public MainViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandible_recycler_view, parent, false);
        return new MainViewHolder(view);
    }

    @Override
    public ProductViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_capitulos, parent, false);
        // Only child rows get this listener; clicks on group headers are left to the library's
        // expand and collapse handling.
        v.setOnClickListener(this);
        return new ProductViewHolder(v);
    }

    @Override
    public void onBindChildViewHolder(ProductViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // Assumes every group holds Product items; childIndex indexes that group's own item list,
        // not the flat position.
        final Product product = (Product) group.getItems().get(childIndex);
        holder.bind(product);

    }

    @Override
    public void onBindGroupViewHolder(MainViewHolder holder, int flatPosition, ExpandableGroup group) {
        // The cast holds only when the groups passed to the constructor are Child instances.
        holder.bind((Child) group);
    }


}
