/*
 * Splash screen that picks which RN bundle to run and then opens MainActivity. It asks the server
 * for bundle info through HomeRestUsage, and the answer comes back in refreshUI under
 * CODE_CHECK_BUNDLE. A good answer stores the config map and then either sets the application
 * switch, downloads a newer bundle, or clears the stored bundle info, after which RN is
 * initialized. initRN registers a load listener, starts a ReactDelegate, and on completion starts
 * MainActivity with the saved config. A failed check shows a tap-to-retry layout, and a later
 * failure while that layout is showing only shows a toast.
 */
package com.briverex.lender.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.briverex.lender.R;
import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.base.BaseActivity;
import com.briverex.lender.database.GlobalSimpleSP;
import com.briverex.lender.network.entity.MSG;
import com.briverex.lender.network.resetUsage.HomeRestUsage;
import com.briverex.lender.rn.base.ReactDelegate;
import com.briverex.lender.rn.entity.RNBundleConfig;
import com.briverex.lender.rn.entity.RNBundleResponse;
import com.briverex.lender.rn.manager.RNBundleDownLoadManager;
import com.briverex.lender.rn.manager.RNBundleManager;
import com.briverex.lender.rn.manager.RNLoadManager;
import com.briverex.lender.task.DeleteInvalidFileTask;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.FileUtil;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.MD5Util;
import com.briverex.lender.utils.ToastUtil;

import java.util.HashMap;

/**
 * <p>description：启动页面
 */

public class SplashActivity extends BaseActivity {
    /**
     * Request code that ties the checkBundle answer to its case in refreshUI.
     */
    private static final int CODE_CHECK_BUNDLE = 1001;
    private static final String TAG = "SplashActivity=====> ";
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    /**
     * Taken from the server answer and passed to MainActivity; it stays null if no answer arrived
     * or the answer held no config.
     */
    private HashMap<String, Object> configMap;

    /**
     * 如果启动页是被带到前台的（应用已在运行），直接 finish 掉
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//不加上这句启动页会出现标题
        super.onCreate(savedInstanceState);
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            setContentView(R.layout.activity_splash_layout);
            emptyLayout=findViewById(R.id.emptyLayout);
            progressBar=findViewById(R.id.progressBar);
            // Both start hidden: the progress bar appears only when a download starts, and the
            // empty layout only on failure.
            emptyLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            //点击空白页重试
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In debug mode a retry skips the server check and goes straight to initRN.
                    if(LoanApplication.getInstance().getAppBuildConfig().isDebugMode()){
                        initRN();
                    }else{
                        checkBundle();
                    }
                }
            });
            RNBundleManager.getBundleFile(this);

            checkBundle();

            if (LoanApplication.getInstance().getAppBuildConfig().isDebugMode()) {
                FileUtil.logPaths();
            }
        }
    }

    /**
     * 检查bundle版本
     */
    private void checkBundle(){
        HomeRestUsage homeRestUsage=new HomeRestUsage();
        homeRestUsage.checkBundle(this,CODE_CHECK_BUNDLE,getIdentification());
    }
    /**
     * 初始化RN视图
     */
    private void initRN(){
        // The listener must be set before the delegate starts. On completion it releases the
        // listener, and unless RN debug mode is on it pops any MainActivity from the application
        // stack before starting a new one.
        RNLoadManager.getInstance().setRNLoadListener(new RNLoadManager.RNLoadListener() {
            @Override
            public void loadRNCompleted() {
                RNLoadManager.getInstance().releaseRNLoad();
                if(!LoanApplication.getInstance().getAppBuildConfig().isRnDebugMode()){
                    LoanApplication.getInstance().popStackActivity(MainActivity.class);
                }
                MainActivity.startActivity(SplashActivity.this, configMap);
            }
        });

        new ReactDelegate(this, null, null).init();
    }

    @Override
    public void refreshUI(int what, MSG msg) {
        super.refreshUI(what, msg);
        switch (what) {
            case CODE_CHECK_BUNDLE:
                // Only a success with non-null data goes on; anything else takes the retry branch
                // below.
                if (msg.isSuccess() && msg.getData() != null) {
                    emptyLayout.setVisibility(View.GONE);
                    RNBundleResponse response = (RNBundleResponse) msg.getData();
                    if(response != null){
                        configMap = response.getConfig();
                        // Only when the server and the build config both enable the switch is it
                        // set on the application, and download and bundle cleanup are then
                        // skipped.
                        if(response.isSwitch() && LoanApplication.getInstance().getAppBuildConfig().isSwitch()){
                            LoanApplication.getInstance().setSwitch(true);
                        } else {
                            if (response.getLatest() != null){//如果最新的补丁存在，那么就进行下载，下载结束后再加载RN
                                downloadRN(response.getLatest());
                                // Leaves the switch without reaching initRN below, since the
                                // download path calls initRN itself once it finishes or is not
                                // needed.
                                break;
                            } else {
                                /**
                                 * 当前补丁就是本地bundle版本且状态为0时，清空本地存储的bundle信息
                                 */
                                if (response.getCurrent() != null && response.getCurrent().getPatchIndex()
                                        == RNBundleManager.getBundleVersion() && response.getCurrent().getPatchState() == 0) {
                                    GlobalSimpleSP.storeRNBundleInfo(this, "");
                                }
                            }
                        }
                    }
                    // Reached by the switch branch and the no-latest-patch branch.
                    initRN();
                } else {
                    // The first failure shows the empty layout; a failure after the user taps it
                    // only shows a toast.
                    if(emptyLayout.getVisibility()==View.VISIBLE){
                        ToastUtil.showCenter(this,"加载失败，请检查网络后重试");
                    }else{
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                }
                break;

            default:
                break;
        }
    }
    /**
     * 下载RN代码
     */
    private void downloadRN(final RNBundleConfig config){
        // downLoad returns at once whether a download is needed, and its callbacks fire later.
        boolean isNeedDownload = RNBundleManager.downLoad(this, config, new RNBundleDownLoadManager.OnDownloadListener() {
            @Override
            public void onSuccess() {
                /**
                 * bundle下载解压成功后，删除本地失效的bundle，保留刚下载的
                 */
                new DeleteInvalidFileTask(FileUtil.getBundlePath(), MD5Util.md5(config.getPatchStoragePath())).execute();
                // The config is stored as JSON as the current bundle info before initRN runs.
                String bundleInfo = FJson.toJSONString(config);
                L.v(TAG +"bundle下载解压完成 onSuccess: "+bundleInfo );
                //存储最新bundle信息
                GlobalSimpleSP.storeRNBundleInfo(SplashActivity.this, bundleInfo);
                initRN();
            }
              @Override
            public void onFailure() {
                L.v(TAG + "bundle下载解压失败 onFailure: " + config.getLocalFilePath());
                // Any value other than 1 lets loading continue into initRN despite the failed
                // download.
                if (config.getPatchIslaunchshow() == 1) {//需要强制更新
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    initRN();
                }
            }

            @Override
            public void onProgressUpdate(int... values) {
                // values[0] is the amount done and values[1] the total; for example 512 of 2048
                // gives (int)(0.25 * 100) = 25.
                double current = values[0];
                double fileSize = values[1];

                if (progressBar != null) {
                    int progress = (int) (current / fileSize * 100);
                    progressBar.setProgress(progress);
                }
            }
        });

        // Needing a download resets and shows the progress bar; otherwise initRN runs right away.
        if(isNeedDownload){//需要下载
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }else{//不需要下载
            initRN();
        }
    }


}
