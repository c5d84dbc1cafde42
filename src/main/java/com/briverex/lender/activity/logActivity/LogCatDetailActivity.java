/*
 * Shows the text of one saved log file and lets the user send that text on through ShareUtils.
 * Another screen opens it with startActivity, which passes the file path as an intent extra. init
 * reads the file once into logDetail and shows a JSON-formatted copy in the text view. Each of the
 * three buttons sends the raw logDetail, not the formatted copy.
 */
package com.briverex.lender.activity.logActivity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briverex.lender.R;
import com.briverex.lender.base.BaseActivity;
import com.briverex.lender.shareSDK.ShareUtils;
import com.briverex.lender.shareSDK.entity.ShareContent;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.FileUtil;
import com.briverex.lender.utils.SystemUtils;
import com.briverex.lender.views.TitleBarLayout;

import java.io.File;

public class LogCatDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key. startActivity writes it and init reads it, so both must use this same
     * constant.
     */
    private static final String FILEPATH = "filePath";
    private TitleBarLayout titleBarLayout;
    private TextView textView;
    /**
     * Raw file text. It stays null if the read in init fails, and that null is then what
     * formatJson and the share calls receive.
     */
    private String logDetail;

    public static void startActivity(Context context, String filePath) {
        Intent intent = new Intent(context, LogCatDetailActivity.class);
        intent.putExtra(FILEPATH, filePath);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_logcat_detail_layout;
    }

    @Override
    public void init() {
        titleBarLayout = findViewById(R.id.titleBarLayout);
        titleBarLayout.setLeftDefault(this);
        textView = findViewById(R.id.textView);

        findViewById(R.id.shareWechatBtn).setOnClickListener(this);
        findViewById(R.id.shareQQBtn).setOnClickListener(this);
        findViewById(R.id.shareCopyBtn).setOnClickListener(this);

        String filePath = getIntent().getStringExtra(FILEPATH);
        // A failed read is only printed, so the screen still opens, with logDetail left unset.
        try {
            logDetail = FileUtil.readFile(new File(filePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Formatting is only for display; logDetail keeps the unformatted text that the share
        // buttons send.
        String formatLog = FJson.formatJson(logDetail);
        textView.setText(formatLog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUtils.changeStatusBarTextColor(this, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The first and the copy buttons pass a channel key straight to shareText, while the
            // middle button wraps the text in a ShareContent with its own key and goes through
            // singleShareWebpager.
            case R.id.shareWechatBtn:
                ShareUtils.shareText("weixin", logDetail, null);
                break;
            case R.id.shareQQBtn:
                ShareContent shareContent = new ShareContent();
                shareContent.setKey("qq");
                shareContent.setText(logDetail);
                ShareUtils.singleShareWebpager(shareContent, null);
                break;
            case R.id.shareCopyBtn:
                ShareUtils.shareText("copy", logDetail, null);
                break;
        }
    }
}
