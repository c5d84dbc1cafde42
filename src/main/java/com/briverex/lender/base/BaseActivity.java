/*
 * Gives every screen a shared lifecycle. onCreate adds the activity to the application's activity
 * list and registers it with TaskManager as an IUIController. It forces portrait with a
 * transparent status bar and no action bar, then inflates the layout from getLayoutResID and calls
 * init. Request results come back through refreshUI, matched by getIdentification. onResume and
 * onPause report to MobclickAgent, and onDestroy removes both registrations and recycles the
 * window's bitmaps.
 */
package com.briverex.lender.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.network.entity.MSG;
import com.briverex.lender.network.task.IUIController;
import com.briverex.lender.network.task.TaskManager;
import com.briverex.lender.utils.ImageUtils;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.Progress;
import com.briverex.lender.utils.SystemUtils;

public class BaseActivity extends AppCompatActivity implements IUIController {

    protected String simpleName;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once so each lifecycle log line can name the concrete subclass.
        simpleName = getClass().getSimpleName();

        L.e("onCreate========================> " + simpleName);
        LoanApplication.getInstance().addActivity(this);
        SystemUtils.transparentStatusBar(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Registered before init runs, so a request that init starts can already be routed back to
        // this activity.
        TaskManager.getInstance().registerUIController(this);

        int layoutId = getLayoutResID();
        // -1 is the default from getLayoutResID and means no layout, in which case both
        // setContentView and init are skipped; a subclass that sets its own content view must do
        // its own setup.
        if (layoutId != -1) {
            setContentView(layoutId);
            init();
        }
    }

    public void init() {
    }

    protected int getLayoutResID() {
        return -1;
    }

    @Override
    public String getIdentification() {
        // Key under which TaskManager keeps this controller; GsonCustomResponseHandler passes the
        // same string to getUIController to deliver results here.
        return getClass().toString() + this;
    }

    @Override
    public void refreshUI(int handlerTaskID, MSG responseMsg) {

    }

    public void finishNoAnim() {
        finish();
        // Zero resource ids turn off the exit animation; this must come right after finish to
        // apply to this transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.e("onStart========================> " + simpleName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.e("onResume========================> " + simpleName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.e("onPause========================> " + simpleName);
        MobclickAgent.onPause(this);

        // Hides any progress indicator so it does not stay up over a paused screen.
        Progress.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.e("onStop========================> " + simpleName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.e("onDestroy========================> " + getClass().getSimpleName());
        // After this, handlers looking up this identification no longer find the activity, so late
        // responses are not delivered to it.
        TaskManager.getInstance().unRegisterUIController(this);
        ImageUtils.recycleBitmap((ViewGroup) getWindow().getDecorView());
        LoanApplication.getInstance().removeActivity(this);
    }

}
