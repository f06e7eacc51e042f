/*
 * Holds the header row of one expandable group; the title view is found as txtTitulo in the
 * inflated row layout.
 */
package com.belmevel.belmevel.clases;

import android.view.View;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;
import com.belmevel.belmevel.R;

public class MainViewHolder extends GroupViewHolder {

    private TextView mTextView;

    public MainViewHolder(View itemView) {
        super(itemView);
        mTextView = itemView.findViewById(R.id.txtTitulo);
    }

    /**
     * Called from ProductAdapter for each group header; shows the title the Child was built with.
     */
    public void bind(Child child) {
        mTextView.setText(child.getTitle());
    }
}
