/*
 * Turns each log file path into a list row, splitting the file name at its first "--" into a time
 * part and a key part. Rows reuse views that were already inflated, through a ViewHolder kept in
 * each view's tag.
 */
package com.briverex.lender.activity.logActivity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briverex.lender.R;
import com.briverex.lender.base.BaseListAdapter;
import com.briverex.lender.utils.Util;

public class LogCatListAdapter extends BaseListAdapter<String> {

    public LogCatListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so child lookups by id happen
        // only when a row is first inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_logcat_list_item, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String fileAbsolutePath = getItem(position);
        if (!Util.isEmpty(fileAbsolutePath)) {
            // Only the text after the last "/" is kept. A path with no "/" gives lastIndexOf -1,
            // so the whole string is used.
            String fileName = fileAbsolutePath.substring(fileAbsolutePath.lastIndexOf("/") + 1);

            // Only the first "--" splits the name. "t1--login" shows time "t1" and key "login",
            // while "a--b--c" shows time "a" and key "b--c". A name with no "--" becomes the key,
            // and the time is blank.
            if (fileName.contains("--")) {
                String time = fileName.substring(0, fileName.indexOf("--"));
                String apiKey = fileName.substring(fileName.indexOf("--") + "--".length());
                viewHolder.apiKeyTextView.setText(apiKey);
                viewHolder.timeTextView.setText(time);
            } else {
                viewHolder.apiKeyTextView.setText(fileName);
                viewHolder.timeTextView.setText("");
            }
        }
        return view;
    }

    class ViewHolder {
        private TextView apiKeyTextView;
        private TextView timeTextView;

        public ViewHolder(View view) {
            apiKeyTextView = view.findViewById(R.id.apiKeyTextView);
            timeTextView = view.findViewById(R.id.timeTextView);
        }
    }
}
