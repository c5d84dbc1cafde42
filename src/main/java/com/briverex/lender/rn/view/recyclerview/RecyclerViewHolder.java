/*
 * A bare ViewHolder that only wraps the item view passed to it.
 */
package com.briverex.lender.rn.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
