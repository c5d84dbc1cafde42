/*
 * Hosts the React Native screen "App" and hands it the config map that arrives as a serializable
 * intent extra, turned into a "config" initial-prop bundle. On create it initializes the
 * third-party SDK manager with this activity. It registers a page-load listener that later exits
 * all other activities and releases the RN load page. It then requests permissions and, in debug
 * mode only, sets up shake-to-open log viewing. Push-click intents from onNewIntent are forwarded
 * to the RN module, and destroying this activity releases RN, destroys the SDK manager and exits
 * all activities.
 */
package com.briverex.lender.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.briverex.lender.activity.logActivity.LogCatListActivity;
import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.rn.base.BaseRNActivity;
import com.briverex.lender.rn.manager.RNLoadManager;
import com.briverex.lender.rn.module.RNSDKManagerModule;
import com.briverex.lender.thirdsdk.ThirdSDKManager;
import com.briverex.lender.thirdsdk.entity.NotifyMessage;
import com.briverex.lender.utils.PermissionUtils;
import com.briverex.lender.utils.ShakeUtils;
import com.briverex.lender.utils.SystemUtils;
import com.facebook.react.bridge.Arguments;

import java.util.HashMap;

public class MainActivity extends BaseRNActivity {
    /**
     * Extra key shared by startActivity, which writes the map, and getLaunchOptions, which reads
     * it back.
     */
    public static final String KEY_CONFIG = "configKey";

    /**
     * 管理RNActivity的开启
     */
    public static void startActivity(Context activity, HashMap configMap){
        Intent intent = new Intent(activity, MainActivity.class);
        // A null configMap puts a null extra, and getLaunchOptions then stores a null "config"
        // bundle.
        intent.putExtra(KEY_CONFIG, configMap);
        activity.startActivity(intent);
    }

    @Override
    protected String getMainComponentName() {
        return "App";
    }

    /**
     * 启动参数，把配置传给JS组件
     */
    @Override
    protected Bundle getLaunchOptions() {
        Bundle initialProps = new Bundle();
        //在getIntent()者强制转换时，需要用HashMap，而不能用Map
        HashMap<String, Object> configMap = (HashMap)getIntent().getSerializableExtra(KEY_CONFIG);
        // React Native's initial props take bundles and plain values, not a Serializable map.
        initialProps.putBundle("config", configMap == null ? null : Arguments.toBundle(Arguments.makeNativeMap(configMap)));
        // The bundle holds the single key "config", whose value is null when the intent carried no
        // map.
        return initialProps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the SDK manager gets an activity whose base setup is done;
        // the listener, the permission request and the debug setup follow in that order.
        ThirdSDKManager.getInstance().initInActivity(this);
        initLoadRNPageCompleted();
        //权限
        checkPermission();
        initDev();
    }

    /**
     * Created only in debug mode by initDev, so every lifecycle use below null-checks it.
     */
    private ShakeUtils mShakeUtils;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The NotifyMessage is null when the intent lacks the "pushReciveMessage" extra, and it is
        // forwarded unchanged.
        NotifyMessage mNotifyMessage =(NotifyMessage)intent.getSerializableExtra("pushReciveMessage");
        RNSDKManagerModule.sendClickPushNotify(this, mNotifyMessage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shake detector follows visibility: resumed here and paused in onPause.
        if(mShakeUtils!= null){
            mShakeUtils.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mShakeUtils!= null){
            mShakeUtils.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases RN, then destroys the SDK manager, and only then asks the application to exit
        // every activity.
        super.releaseRN();
        ThirdSDKManager.getInstance().destroy();
        LoanApplication.getInstance().exitAllActivity();
    }

    /**
     * 根据下一页面的通知进行关闭，并回收缓存。
     */
    private void initLoadRNPageCompleted(){
        // Only registers the listener; loadRNPageCompleted runs later, when RNLoadManager reports
        // a finished page.
        RNLoadManager.getInstance().setRnLoadPageListener(new RNLoadManager.RNLoadPageListener() {
            @Override    //关闭其他所有的Activity，并重置RNLoad
            public void loadRNPageCompleted() {
                LoanApplication.getInstance().exitAllExceptSpecify(MainActivity.this);
                // The load page is released only after the other activities have been asked to
                // exit.
                RNLoadManager.getInstance().releaseRNLoadPage();
            }
        });
    }

    /**
     * 检查应用所需权限
     */
    private void checkPermission(){
        // All four permissions are requested in one call.
        String[] PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
        PermissionUtils.requestMultiPermissionsAll(this, PERMISSIONS, new PermissionUtils.PermissionGrant() {
            // Nothing further is done when every permission is granted.
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissions, int[] grantResults) {
                // Walks results and deniedPermissions by the same index and skips granted entries.
                // The break at the end of the loop stops at the first entry not granted, so at
                // most one settings prompt appears. Example: results [granted, denied, denied] for
                // phone, write and read storage show only the storage prompt.
                for(int i = 0; i < grantResults.length; i++){
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED)continue;
                    switch (deniedPermissions[i]){
                        case Manifest.permission.READ_PHONE_STATE:
                            PermissionUtils.openSystemSetting(MainActivity.this, "当前应用需要读取手机状态信息。\n\n请前往\"设置\"-\"权限管理\"-打开所需权限。");
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            PermissionUtils.openSystemSetting(MainActivity.this, "当前应用需要访问手机存储。\n\n请前往\"设置\"-\"权限管理\"-打开所需权限。");
                            break;
                        // A denied coarse location shows no prompt, and the loop still ends here.
                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                            break;
                        default:
                            PermissionUtils.openSystemSetting(MainActivity.this, "当前应用缺少必要的权限。\n\n请前往\"设置\"-\"权限管理\"-打开所需权限。");
                            break;
                    }
                    break;//用break避免弹出多个
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result and its request code to PermissionUtils after the base class
        // sees it.
        PermissionUtils.requestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initDev(){//调试模式下摇一摇打开日志列表
        if (LoanApplication.getInstance().getAppBuildConfig().isDebugMode()) {
            // Memory logging and shake detection happen only in debug builds.
            SystemUtils.logSystemMemory();

            mShakeUtils = new ShakeUtils(this);
            mShakeUtils.setOnShakeListener(new ShakeUtils.OnShakeListener() {
                @Override
                public void onShake() {
                    LogCatListActivity.startActivity(MainActivity.this);
                }
            });
        }
    }

}
