/*
 * Shows a list of String options built at runtime as tappable rows separated by thin divider
 * lines; tapping a row reports its list index and value to OnSelectListener and closes the dialog.
 * showDialog stores the list, the cancel-button flag and the listener, then shows the dialog.
 * init, which overrides BaseDialog, inflates the layout, builds the rows, and sets the background
 * and the cancel button to dismiss the dialog.
 */
package com.briverex.lender.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverex.lender.R;
import com.briverex.lender.base.BaseDialog;

import java.util.List;

/**
 * 点击打开即选择的对话框
 */

public class SelectDialog extends BaseDialog {

    /**
     * Only String entries are shown; entries of other types and empty strings are skipped but keep
     * their index.
     */
    private List<? extends Object> objects;

    /**
     * Defaults to true; false hides the cancel button.
     */
    private boolean isNeedCancel = true;
    private OnSelectListener onSelectListener;

    public SelectDialog(Context context) {
        super(context);
    }

    public void showDialog(List<? extends Object> objects, boolean isNeedCancel, OnSelectListener onSelectListener) {
        // init reads objects and isNeedCancel, so they are assigned before super.showDialog() in
        // case init runs from there.
        this.objects = objects;
        this.isNeedCancel = isNeedCancel;
        this.onSelectListener = onSelectListener;
        super.showDialog();
    }

    @Override
    protected void init() {
        super.init();
        final View contentView = setContentViewId(R.layout.dialog_select_layout);
        setDialogWidth(1.0f);

        LinearLayout viewLayout = contentView.findViewById(R.id.viewLayout);
        initTxtLayou(viewLayout);

        // Tapping the backdrop closes the dialog without calling the listener.
        View bgView = contentView.findViewById(R.id.bgView);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView cancelTxtView = contentView.findViewById(R.id.cancelBtn);
        cancelTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // GONE takes the button out of the layout, so it leaves no blank space.
        if (!isNeedCancel) {
            cancelTxtView.setVisibility(View.GONE);
        }
    }

    private void initTxtLayou(LinearLayout viewLayout) {
        if (objects != null && objects.size() > 0) {
            // Rows are 50dp high and dividers 0.5dp, converted to pixels with Util.dp2px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dp2px(context, 50));
            LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dp2px(context, 0.5f));
            for (int i = 0; i < objects.size(); i++) {
                Object item = objects.get(i);
                String txt = "";
                if (item instanceof String) {
                    txt = (String) item;
                }
                if (Util.isEmpty(txt)) {//为空的话不进行处理
                    continue;
                }
                TextView textView = new TextView(context);
                textView.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.CENTER);
                textView.setText(txt);
                textView.setTextColor(context.getResources().getColor(R.color.grey3));
                textView.setTextSize(16);
                // The tag keeps the original list index: for ["A", "", "B"], tapping B reports
                // index 2, not 1.
                Object[] tags = {i, item};
                textView.setTag(tags);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, a tap does nothing and the dialog stays open.
                        if (onSelectListener != null) {
                            Object[] tags = (Object[]) textView.getTag();
                            onSelectListener.select((int) tags[0], tags[1]);
                            dismiss();
                        }
                    }
                });
                viewLayout.addView(textView);

                // No divider is added after the last position in the list.
                if (i < objects.size() - 1) {
                    View view = new View(context);
                    view.setLayoutParams(lineLayoutParams);
                    view.setBackgroundColor(context.getResources().getColor(R.color.lineColor));
                    viewLayout.addView(view);
                }
            }
        }

    }

    /**
     * Callback for a chosen row, given its index in the list passed to showDialog and the item
     * itself.
     */
    public interface OnSelectListener {
        void select(int index, Object result);
    }
}
