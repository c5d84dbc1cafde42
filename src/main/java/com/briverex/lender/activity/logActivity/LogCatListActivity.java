/*
 * Lists the saved log files of one category and opens a tapped file in LogCatDetailActivity.
 * Tapping the title opens a picker over the category labels, and the chosen index goes to
 * refreshData. refreshData gets that category's directory from LogCatHelper, collects its files,
 * sorts them newest first, keeps at most 50 and hands them to the adapter. fileDir remembers the
 * directory last loaded, and the right-hand button deletes it. init must run initTitle before
 * initListView, because the refreshData(0) call inside initListView sets the title on
 * titleBarLayout.
 */
package com.briverex.lender.activity.logActivity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briverex.lender.R;
import com.briverex.lender.activity.TestActivity;
import com.briverex.lender.activity.logActivity.adapter.LogCatListAdapter;
import com.briverex.lender.base.BaseActivity;
import com.briverex.lender.utils.FileUtil;
import com.briverex.lender.utils.SelectDialog;
import com.briverex.lender.utils.SystemUtils;
import com.briverex.lender.utils.logCatHelper.LogCatHelper;
import com.briverex.lender.views.TitleBarLayout;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地日志汇总
 */
public class LogCatListActivity extends BaseActivity {

    private TitleBarLayout titleBarLayout;
    private ListView listView;
    private LogCatListAdapter adapter;
    private SelectDialog selectDialog;
    /**
     * logType and logPath are parallel: the label at index i names the subdirectory at the same
     * index in logPath, so both arrays must keep the same order and length.
     */
    private final String[] logType = new String[]{"接口调用日志", "崩溃日志", "打点日志", "其他日志"};
    private final String[] logPath = new String[]{"request/", "error/", "statistic/", "other/"};
    /**
     * Directory of the category loaded last. refreshData sets it and the clear button reads it, so
     * clearing targets whichever category is currently shown.
     */
    private String fileDir;


    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LogCatListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void init() {
        initTitle();
        initListView();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_logcat_layout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUtils.changeStatusBarTextColor(this, true);
    }

    private void initTitle() {
        selectDialog = new SelectDialog(this);
        titleBarLayout = findViewById(R.id.titleBarLayout);
        titleBarLayout.setLeftDefault(this);
        titleBarLayout.getTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker receives the labels in array order, so the index it reports maps
                // straight into logType and logPath. The bound check drops any index past the end.
                selectDialog.showDialog(Arrays.asList(logType), true, new SelectDialog.OnSelectListener() {
                    @Override
                    public void select(int index, Object obj) {
                        if (index < logType.length) {
                            refreshData(index);
                        }
                    }
                });
            }
        });

        titleBarLayout.setRight("清空", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the category directory on disk, then empties the list without reading
                // the directory again.
                FileUtil.deleteDirectory(fileDir);
                adapter.clearAndNotifyDataSetChanged();
            }
        });

        // test
        titleBarLayout.getRightBtn().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TestActivity.startActivity(LogCatListActivity.this);
                // Consumed, so the release does not also click "清空".
                return true;
            }
        });

    }

    private void initListView() {
        listView = findViewById(R.id.listView);
        adapter = new LogCatListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The path at the tapped position is passed on unchanged as the detail screen's
                // file path.
                String filePath = adapter.getItem(i);
                LogCatDetailActivity.startActivity(LogCatListActivity.this, filePath);
            }
        });
        // Category 0 is loaded first, so the screen opens on the first label and its directory.
        refreshData(0);
    }

    private void refreshData(int index) {
        // Only logPath's length is checked before logType is indexed with the same value, which
        // relies on the two arrays being equally long.
        if (index < logPath.length) {
            titleBarLayout.setTitle(logType[index]);
            fileDir = LogCatHelper.getInstance().getFileDir(logPath[index]);
            List<String> filePaths = FileUtil.getAllFile(fileDir, true);
            // 最多显示50条日志
            int endIndex = filePaths.size();
            // endIndex caps the count before sorting: 120 files give 50, and 7 files stay 7, so
            // the later subList never runs past the list size.
            if (endIndex > 50) endIndex = 50;
            // Sorted newest first, then the first 50 are kept.
            Collections.sort(filePaths, new Comparator<String>() {
                @Override
                public int compare(String s, String t1) {
                    File file1 = new File(s);
                    File file2 = new File(t1);
                    // Larger lastModified values sort first. For files stamped 2000 and 1000,
                    // comparing the 1000 file against the 2000 file returns 1, which moves the
                    // 1000 file after it.
                    if (file1.lastModified() < file2.lastModified()) {
                        return 1;
                    } else if (file1.lastModified() > file2.lastModified()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            // subList returns a view backed by the sorted list, holding its first endIndex paths.
            filePaths = filePaths.subList(0, endIndex);

            adapter.setListAndNotifyDataSetChanged(filePaths);
        }
    }

}
