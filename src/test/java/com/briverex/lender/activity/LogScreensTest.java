/*
 * Drives the debug log screens under Robolectric, using log files on disk as the state shared
 * between writes and screens. Each test first writes logs through LogCatHelper, and the write
 * helper polls until the background task has made exactly one new file. Each test then builds
 * LogCatListActivity or LogCatDetailActivity and checks what it shows. The first test switches log
 * types through the title bar's dialog, clears the shown type and long-presses the clear button.
 * The second checks the 50-row cap and modification-time order, and the third opens a detail
 * screen from a row and checks formatting, the clipboard and the share toasts.
 */
package com.briverex.lender.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briverex.lender.R;
import com.briverex.lender.activity.logActivity.LogCatDetailActivity;
import com.briverex.lender.activity.logActivity.LogCatListActivity;
import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.FileUtil;
import com.briverex.lender.utils.logCatHelper.LogCatHelper;
import com.briverex.lender.views.TitleBarLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Debug log screens: logs written by LogCatHelper through TaskManager, listed by
 * LogCatListActivity and shown/shared by LogCatDetailActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LogScreensTest {

    /**
     * The singleton that writes the logs and also names each type's folder through getFileDir,
     * which write() counts files in.
     */
    private final LogCatHelper helper = LogCatHelper.getInstance();

    @Before
    public void debugMode() {
        // Set before each test so every write and every screen runs with debug mode on.
        LoanApplication.getInstance().getAppBuildConfig().setDebugMode(true);
    }

    /** Runs one LogCatHelper write and waits until its background task has made the file. */
    private void write(String type, Runnable writer) throws InterruptedException {
        String dir = helper.getFileDir(type);
        // File count taken before the write; the helper succeeds only if the count rises by
        // exactly one, so each writer must create one new file in that type's folder.
        int before = FileUtil.getAllFile(dir, true).size();
        writer.run();
        // Polls at most 500 times, sleeping 10 ms each round (about five seconds in all), and
        // drains the main looper each time so work posted back to it can run.
        for (int i = 0; i < 500 && FileUtil.getAllFile(dir, true).size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails when the task did not finish in time or made more than one file.
        assertEquals(before + 1, FileUtil.getAllFile(dir, true).size());
        Thread.sleep(15); // the next file gets a later modification time
    }

    private static void idle() {
        // Runs every task queued on the main looper, so work posted by a click takes effect before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TitleBarLayout titleBar(Activity activity) {
        return (TitleBarLayout) activity.findViewById(R.id.titleBarLayout);
    }

    private static String rowKey(ListView listView, int position) {
        // Builds a fresh row from the adapter with no convertView, so the check does not depend on
        // the ListView having been laid out.
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(R.id.apiKeyTextView)).getText().toString();
    }

    @Test
    public void listShowsEachTypeNewestFirstAndClearsTheShownType() throws Exception {
        // Two request logs written in order: the later one ("home") must be row 0 and the earlier
        // one ("login") row 1.
        write("request/", () -> helper.writeReqToFile("login", "{\"a\":1}"));
        write("request/", () -> helper.writeReqToFile("home", "{\"b\":2}"));
        write("error/", () -> helper.writeErrorToFile("crash", "java.lang.IllegalStateException"));
        write("statistic/", () -> helper.writeStatisticToFile("click", "{\"page\":\"home\"}"));
        write("other/", () -> helper.writeOtherToFile("getuiPush", "{\"id\":\"7\"}"));

        // Before any type is picked, the list opens on the request logs, titled with their label.
        LogCatListActivity activity = Robolectric.buildActivity(LogCatListActivity.class).setup().get();
        TitleBarLayout bar = titleBar(activity);
        ListView listView = activity.findViewById(R.id.listView);
        assertEquals("接口调用日志", bar.getTitle().getText().toString());
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("home", rowKey(listView, 0));
        assertEquals("login", rowKey(listView, 1));

        // The dialog labels and the single expected key for each type, matched by index; the
        // error, statistic and other writes above made one file each.
        String[] types = {"崩溃日志", "打点日志", "其他日志"};
        String[] keys = {"crash", "click", "getuiPush"};
        for (int t = 0; t < types.length; t++) {
            // A tap on the title opens the type picker, and the row whose text equals the label is
            // clicked, which must close the dialog and reload the list.
            bar.getTitle().performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ViewGroup rows = dialog.findViewById(R.id.viewLayout);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (row instanceof TextView && types[t].equals(((TextView) row).getText().toString())) {
                    row.performClick();
                }
            }
            // Lets the click's posted work run before the dialog and list are checked.
            idle();
            assertFalse(dialog.isShowing());
            assertEquals(types[t], bar.getTitle().getText().toString());
            assertEquals(1, listView.getAdapter().getCount());
            assertEquals(keys[t], rowKey(listView, 0));
        }

        // "清空" deletes the shown type (other/) only
        assertEquals("清空", bar.getRightBtn().getText().toString());
        // After the loop the list shows the other/ type, so clearing empties that folder and
        // leaves request/ with its two files.
        bar.getRightBtn().performClick();
        assertEquals(0, listView.getAdapter().getCount());
        assertEquals(0, FileUtil.getAllFile(helper.getFileDir("other/"), true).size());
        assertEquals(2, FileUtil.getAllFile(helper.getFileDir("request/"), true).size());

        // a long press on "清空" opens TestActivity and, released, clears nothing; TestActivity's
        // title bar's left button goes back
        write("other/", () -> helper.writeOtherToFile("getuiPush", "{\"id\":\"8\"}"));
        // The fresh other/ file written just above is what the long press must leave in place.
        View clear = bar.getRightBtn();
        long down = SystemClock.uptimeMillis();
        // Touch down at (1,1), then advance the looper past the long-press timeout plus 100 ms, so
        // the long click fires before the finger lifts.
        clear.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Release with the same down time; the release after a long press must not count as a
        // click, which is why one other/ file remains.
        clear.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals(1, FileUtil.getAllFile(helper.getFileDir("other/"), true).size());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records started activities, so TestActivity is built from the captured
        // intent.
        TestActivity test = Robolectric.buildActivity(TestActivity.class, next).setup().get();
        titleBar(test).getLeftBtn().performClick();
        assertTrue(test.isFinishing());
    }

    @Test
    public void listKeepsAtMostFiftyNewestFirst() throws Exception {
        // 52 statistic files, two over the cap of 50, each written at least 15 ms after the
        // previous one, so their modification times are strictly ordered.
        for (int i = 0; i < 52; i++) {
            // Copied to an effectively final local so the lambda can capture it.
            final String key = "api" + i;
            write("statistic/", () -> helper.writeStatisticToFile(key, "{}"));
        }
        LogCatListActivity activity = Robolectric.buildActivity(LogCatListActivity.class).setup().get();
        // The test relies on the fifth child of the dialog's layout, clicked next, selecting the
        // statistic type.
        titleBar(activity).getTitle().performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.viewLayout)).getChildAt(4).performClick();
        ListView listView = activity.findViewById(R.id.listView);
        assertEquals(50, listView.getAdapter().getCount());
        // Starts above every timestamp so the first row passes; each later row must be no newer
        // than the one before, e.g. 3000, 2985, 2970 pass, while 2970 followed by 2985 fails.
        long previous = Long.MAX_VALUE;
        for (int i = 0; i < 50; i++) {
            // The adapter items are file paths as strings, so their modification times are read
            // from the files.
            long modified = new File((String) listView.getAdapter().getItem(i)).lastModified();
            assertTrue(modified <= previous);
            previous = modified;
        }
    }

    @Test
    public void detailShowsFormattedJsonAndSharesTheRawText() throws Exception {
        // Compact JSON, so the formatted text on screen must differ from it and contain line
        // breaks.
        String raw = "{\"code\":\"success\",\"data\":{\"patchIndex\":3}}";
        write("request/", () -> helper.writeReqToFile("wisdom.system.app.queryNewApp", raw));
        LogCatListActivity list = Robolectric.buildActivity(LogCatListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        // Row 0 is the only request log written; the click starts the detail screen with an
        // intent.
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(LogCatDetailActivity.class.getName(), next.getComponent().getClassName());

        LogCatDetailActivity detail = Robolectric.buildActivity(LogCatDetailActivity.class, next).setup().get();
        String shown = ((TextView) detail.findViewById(R.id.textView)).getText().toString();
        // The screen must show FJson.formatJson of the raw body, while the copy below must carry
        // the raw body itself.
        assertEquals(FJson.formatJson(raw), shown);
        assertNotEquals(raw, shown);
        assertTrue(shown.contains("\n") && shown.contains("patchIndex"));

        // Copy puts the unformatted text on the system clipboard and confirms it with a toast.
        detail.findViewById(R.id.shareCopyBtn).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(raw, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());

        // no WeChat or QQ client is installed here: each share says so
        detail.findViewById(R.id.shareWechatBtn).performClick();
        detail.findViewById(R.id.shareQQBtn).performClick();
        idle();
        // showedToast searches every toast shown, because the second toast replaces the first as
        // the latest one.
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.ssdk_wechat_client_inavailable)));
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.ssdk_qq_client_inavailable)));
    }
}
