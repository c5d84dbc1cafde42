/*
 * Builds each grid cell in code as a single centred TextView, with no layout file. A recycled cell
 * keeps its look and only gets new text, taken from the ShareContent items that BaseListAdapter
 * holds.
 */
package com.briverex.lender.shareSDK.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.briverex.lender.base.BaseListAdapter;
import com.briverex.lender.shareSDK.entity.ShareContent;
import com.briverex.lender.utils.Util;

/**
 * ShareDialog's grid: one cell per share target, showing its name (or its key when the JSON gave
 * no name).
 */
public class GridViewAdapter extends BaseListAdapter<ShareContent> {

    public GridViewAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TextView nameTextView;
        // A new cell gets its fixed look once. AbsListView.LayoutParams is the params type a
        // grid's children use, and MATCH_PARENT fills the column width.
        if (view == null) {
            nameTextView = new TextView(context);
            nameTextView.setGravity(Gravity.CENTER);
            nameTextView.setTextColor(Color.BLACK);
            int padding = Util.dp2px(context, 15);
            nameTextView.setPadding(0, padding, 0, padding);
            nameTextView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view = nameTextView;
        } else {
            nameTextView = (TextView) view;
        }

        ShareContent shareContent = getItem(position);
        // An empty name falls back to the key.
        nameTextView.setText(Util.isEmpty(shareContent.getName()) ? shareContent.getKey() : shareContent.getName());
        return view;
    }
}
