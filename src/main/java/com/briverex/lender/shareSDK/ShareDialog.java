/*
 * Shows a full-width share sheet: a four-column grid of ShareContent items with a cancel control
 * and a background view. showDialog stores the item list and the click listener, then calls the
 * base showDialog. init builds the grid from that stored list. Tapping an item hands its position
 * and content to the listener and then closes the dialog, while cancel or the background just
 * close it.
 */
package com.briverex.lender.shareSDK;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.briverex.lender.R;
import com.briverex.lender.base.BaseDialog;
import com.briverex.lender.shareSDK.adapter.GridViewAdapter;
import com.briverex.lender.shareSDK.entity.ShareContent;

import java.util.List;

public class ShareDialog extends BaseDialog {
    public ShareDialog(Context context) {
        super(context);
    }

    /**
     * Both fields are set before super.showDialog because init reads shareContentList when it
     * fills the grid.
     */
    public void showDialog(List<ShareContent> shareContentList, OnItemClickListener listener) {
        this.shareContentList = shareContentList;
        this.onItemClickListener = listener;
        super.showDialog();
    }

    @Override
    protected void init() {
        super.init();
        View rootView = setContentViewId(R.layout.dialog_share_view);
        // Passing 1.0f to setDialogWidth gives the full width.
        setDialogWidth(1.0f);
        GridView gridView = rootView.findViewById(R.id.gridview);
        initGridView(gridView);

        TextView cancelTxt = rootView.findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The background view dismisses as well, so a tap outside the grid closes the sheet the
        // same way cancel does.
        rootView.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initGridView(GridView gridView) {
        GridViewAdapter adapter = new GridViewAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(4);
        adapter.setListAndNotifyDataSetChanged(shareContentList);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the grid and is looked up in the same adapter that was
                // filled from shareContentList.
                ShareContent shareContent = adapter.getItem(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, shareContent);
                }
                // The dialog closes after every item tap, whether or not a listener was given.
                dismiss();
            }
        });
    }

    /**
     * Set only by showDialog, and the listener may be null, which the item click checks.
     */
    private List<ShareContent> shareContentList;
    private OnItemClickListener onItemClickListener;

    /**
     * Gets the tapped position and its ShareContent before the dialog dismisses.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, ShareContent shareContent);
    }
}
