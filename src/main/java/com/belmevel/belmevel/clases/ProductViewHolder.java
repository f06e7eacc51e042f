/*
 * Holds one chapter row and writes Product.name into txtCapDes, the same view that
 * capitulosAnime's click handler reads the chapter from.
 */
package com.belmevel.belmevel.clases;

import android.view.View;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.belmevel.belmevel.R;

public class ProductViewHolder extends ChildViewHolder {
    private TextView mTextView;

    public ProductViewHolder(View itemView) {
        super(itemView);
        mTextView = itemView.findViewById(R.id.txtCapDes);
    }

    public void bind(Product product) {
        mTextView.setText(product.name);

    }
}
