/*
 * Robolectric tests that drive AndroidRecyclerView through React Native's UIManager. Views are
 * created, nested, laid out and sent commands by tag on the UI thread through RNHost.onUi. Results
 * are read back from the views, the adapter, the view manager and the events RNHost records for
 * JS. setUp must run first, because it registers the root view under ROOT, and list() attaches
 * every list there. create hands out rising tags, list() builds a laid-out list from them, and
 * touch, drag and settle feed gestures and let animations finish before events are read.
 */
package com.briverex.lender.rn.view.recyclerview;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.briverex.lender.RNHost;
import com.briverex.lender.rn.view.RNReactRootView;
import com.briverex.lender.rn.view.recyclerview.layoutmanager.ExGridLayoutManager;
import com.briverex.lender.rn.view.recyclerview.layoutmanager.ExLinearLayoutManager;
import com.briverex.lender.rn.view.recyclerview.layoutmanager.ExStaggeredGridLayoutManager;
import com.briverex.lender.views.pullrefresh.PullToRefreshRecycleView;
import com.briverex.lender.views.pullrefresh.internal.LoadingLayout;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewAtIndex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.briverex.lender.RNHost.onUi;
import static org.robolectric.Shadows.shadowOf;

/**
 * AndroidRecyclerView as React Native's native view hierarchy drives it: views created, added,
 * moved, laid out and sent commands by tag; events read as JS receives them. xhdpi: 2 px per dp,
 * so the default 45 dp header and footer are 90 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class RecyclerViewManagerTest {
    /**
     * ROOT is the tag the root view is registered under. Every list gets W x H, so with 200 px
     * items exactly four fit in its 800 px height.
     */
    private static final int ROOT = 1, W = 400, H = 800;
    /**
     * The name under which pull-state changes reach JS; pullStates reads the pullState field of
     * each one, in order.
     */
    private static final String PULL = "AndroidRecyclerView.PullEvent";
    private UIManagerModule ui;
    private ThemedReactContext themed;
    private RNReactRootView root;
    /**
     * Starts above ROOT so no created view takes its tag. JUnit makes a new instance for each
     * test, so every test starts again at 100.
     */
    private int nextTag = 100;
    /**
     * Time of the last ACTION_DOWN; every later event of the same gesture reuses it, as
     * MotionEvent expects.
     */
    private long downTime;

    @Before
    public void setUp() {
        // The host must be running before the UIManager module and the context can be taken from
        // it.
        ReactApplicationContext context = RNHost.start();
        ui = RNHost.module(UIManagerModule.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new RNReactRootView(activity);
        // Set as content so the root view is attached to the activity's window.
        activity.setContentView(root);
        themed = new ThemedReactContext(context, activity);
        // Registers the root under ROOT. Every list is added to it, so this must come before any
        // list() call.
        onUi(n -> n.addRootView(ROOT, root, themed));
    }

    /**
     * Creates a view of the given React class under the next free tag and returns that tag. Props
     * are written with single quotes and turned into JSON here, so {'refreshMode':'BOTH'} becomes
     * {"refreshMode":"BOTH"}. Null props create the view with no prop map.
     */
    private int create(String className, String props) {
        int tag = nextTag++;
        onUi(n -> n.createView(themed, tag, className, props == null ? null
                : new ReactStylesDiffMap(RNHost.map(props.replace('\'', '"')))));
        return tag;
    }

    private void add(int parent, int child, int index) {
        // One manageChildren call that only inserts one child at a React index; nothing is moved
        // or removed.
        onUi(n -> n.manageChildren(parent, null, new ViewAtIndex[]{new ViewAtIndex(child, index)}, null));
    }

    private View view(int tag) {
        // The one-slot array carries the resolved view out of the UI-thread lambda.
        View[] view = new View[1];
        onUi(n -> view[0] = n.resolveView(tag));
        return view[0];
    }

    private boolean exists(int tag) {
        boolean[] found = {true};
        // A tag counts as gone when resolveView throws for it.
        onUi(n -> {
            try {
                n.resolveView(tag);
            } catch (RuntimeException e) {
                found[0] = false;
            }
        });
        return found[0];
    }

    private void command(int tag, int command, String args) {
        // Arguments are given as JSON array text, such as [0,100].
        onUi(n -> n.dispatchCommand(tag, command, RNHost.array(args)));
    }

    /** A list on the root, laid out W x H, with its header/footer slots and items of 200 px. */
    private int list(String props, boolean header, boolean footer, int count, List<Integer> children) {
        // The list is attached and given its full 400 x 800 frame before any child goes into it.
        int list = create("AndroidRecyclerView", props);
        add(ROOT, list, 0);
        onUi(n -> n.updateLayout(ROOT, list, 0, 0, W, H));
        // When asked for, the header and footer containers become React children ahead of the
        // items. With both, they are children 0 and 1, and the caller's list gets their tags in
        // that order.
        if (header) children.add(create("AndroidPullRefreshHeaderContainerView", null));
        if (footer) {
            int footerTag = create("AndroidPullRefreshFooterContainerView", null);
            // The footer carries its footer-end view as React child 0; the load-more test reads it
            // back through getCustomFooterEndView.
            add(footerTag, create("AndroidPullRefreshFooterEndContainerView", null), 0);
            children.add(footerTag);
        }
        for (int i = 0; i < children.size(); i++) add(list, children.get(i), i);
        // slots counts the header and footer tags, so the items start at that React index.
        int slots = children.size();
        for (int i = 0; i < count; i++) children.add(create("RCTView", null));
        // One batch, as React sends it: the items added, then laid out in a column
        onUi(n -> {
            for (int i = slots; i < children.size(); i++) {
                n.manageChildren(list, null, new ViewAtIndex[]{new ViewAtIndex(children.get(i), i)}, null);
            }
            for (int i = slots; i < children.size(); i++) {
                // Item k is placed at y = 200 k, so the third item (k = 2) sits at 400 px, in one
                // column as wide as the list.
                n.updateLayout(list, children.get(i), 0, (i - slots) * 200, W, 200);
            }
        });
        return list;
    }

    private void settle() {
        // Runs the main looper two seconds ahead so smooth scrolls and pull animations finish,
        // then idles RNHost, so the asserts that follow see the end state and its events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RNHost.idle();
    }

    private void touch(View view, int action, float y) {
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        // Each event lands at the list's horizontal centre, x = 200.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, W / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Idled after each event so anything the gesture raised can be read at once.
        RNHost.idle();
    }

    /** Drags from the first y through the others and releases. */
    private void drag(View view, float... ys) {
        touch(view, MotionEvent.ACTION_DOWN, ys[0]);
        for (int i = 1; i < ys.length; i++) touch(view, MotionEvent.ACTION_MOVE, ys[i]);
        touch(view, MotionEvent.ACTION_UP, ys[ys.length - 1]);
        settle();
    }

    private List<String> pullStates() {
        // Holds every pull event so far, in the order sent; tests index into it by position across
        // several gestures.
        List<String> states = new ArrayList<>();
        for (WritableMap event : RNHost.viewEvents(PULL)) states.add(event.getString("pullState"));
        return states;
    }

    private static int count(String event) {
        // Number of AndroidRecyclerView events with the given short name so far.
        return RNHost.viewEvents("AndroidRecyclerView." + event).size();
    }

    @Test
    public void reactChildrenLandInAdapterAndAgreeWithManagerInEachMode() {
        // Each mode builds a new list in the same test, so tags keep rising from one mode to the
        // next.
        for (String mode : new String[]{"DISABLED", "PULL_FROM_START", "PULL_FROM_END", "BOTH"}) {
            List<Integer> children = new ArrayList<>();
            boolean header = mode.equals("PULL_FROM_START") || mode.equals("BOTH");
            boolean footer = mode.equals("PULL_FROM_END") || mode.equals("BOTH");
            int list = list("{'refreshMode':'" + mode + "','useRefreshViewDefault':false,'isReRequestLayout':true}", header, footer, 3, children);
            // d is the number of slot children ahead of the items: 0 for DISABLED, 1 for either
            // single pull mode, and 2 for BOTH.
            int d = (header ? 1 : 0) + (footer ? 1 : 0);
            int a = children.get(d), b = children.get(d + 1), c = children.get(d + 2);
            // C moves to the front, then A is removed and deleted
            onUi(n -> n.manageChildren(list, new int[]{d + 2}, new ViewAtIndex[]{new ViewAtIndex(c, d)}, null));
            // After the move the order is C, A, B, so A sits at d + 1. Naming its tag in the last
            // argument deletes it rather than only detaching it.
            onUi(n -> n.manageChildren(list, new int[]{d + 1}, null, new int[]{a}));
            // The local list gets the same change, so the items after the slots become C, B.
            children.remove(Integer.valueOf(a));
            children.remove(Integer.valueOf(c));
            children.add(d, c);

            PullToRefreshRecycleView view = (PullToRefreshRecycleView) view(list);
            RecyclerAdapter adapter = (RecyclerAdapter) view.getRefreshableView().getAdapter();
            // The adapter holds items only, never the slots, so its list is C, B in every mode.
            assertEquals(mode, Arrays.asList(view(c), view(b)), adapter.getViewList());
            RecyclerViewManager manager = (RecyclerViewManager) ui.getViewManagerRegistry_DO_NOT_USE().get("AndroidRecyclerView");
            // Unlike the adapter, the manager counts the slot children too and returns them in
            // React order.
            assertEquals(mode, children.size(), manager.getChildCount(view));
            for (int i = 0; i < children.size(); i++) {
                assertEquals(mode + " index " + i, (int) children.get(i), manager.getChildAt(view, i).getId());
            }
            RecyclerView rv = view.getRefreshableView();
            // Both remaining items fit in 800 px, so both are laid out. Each item's React view is
            // wrapped, so C is the first child of the first row, not the row itself.
            assertEquals(mode, 2, rv.getChildCount());
            assertSame(mode, view(c), ((ViewGroup) rv.getChildAt(0)).getChildAt(0));

            // Dropping the list drops every view React gave it
            onUi(n -> n.manageChildren(ROOT, new int[]{0}, null, new int[]{list}));
            // This also checks the slot tags, so the header and footer go with the items.
            for (int tag : children) assertFalse(mode + " tag " + tag, exists(tag));
        }
    }

    @Test
    public void removingItemsKeepsTheListWhereItWas() {
        List<Integer> children = new ArrayList<>();
        // Eight 200 px items with a header and a footer: React indices 4 and 5 are the third and
        // fourth items, both inside the first 800 px.
        int list = list("{'refreshMode':'BOTH','useRefreshViewDefault':false,'isReRequestLayout':true}", true, true, 8, children);
        LinearLayoutManager lm = (LinearLayoutManager) ((PullToRefreshRecycleView) view(list)).getRefreshableView().getLayoutManager();
        settle();
        onUi(n -> n.manageChildren(list, new int[]{4, 5}, null, new int[]{children.get(4), children.get(5)}));
        settle();
        // Removing visible items must not scroll the list, so the first visible position stays 0.
        assertEquals(0, lm.findFirstVisibleItemPosition());
    }

    @Test
    public void layoutManagerPropAndScrollEvents() {
        int list = list("{'refreshMode':'DISABLED','isReRequestLayout':true}", false, false, 10, new ArrayList<>());
        PullToRefreshRecycleView view = (PullToRefreshRecycleView) view(list);
        RecyclerView rv = view.getRefreshableView();
        // The asserts below show orientation 1 becomes VERTICAL and 0 becomes HORIZONTAL. Each
        // type string gives its own Ex layout manager subclass.
        onUi(n -> n.updateProperties(list, new ReactStylesDiffMap(RNHost.map("{\"layoutManager\":{\"type\":\"grid\",\"orientation\":1,\"spanCount\":3}}"))));
        GridLayoutManager grid = (GridLayoutManager) rv.getLayoutManager();
        assertTrue(grid instanceof ExGridLayoutManager);
        assertEquals(3, grid.getSpanCount());
        assertEquals(LinearLayoutManager.VERTICAL, grid.getOrientation());
        onUi(n -> n.updateProperties(list, new ReactStylesDiffMap(RNHost.map("{\"layoutManager\":{\"type\":\"WaterFlow\",\"orientation\":0,\"spanCount\":2}}"))));
        ExStaggeredGridLayoutManager flow = (ExStaggeredGridLayoutManager) rv.getLayoutManager();
        assertEquals(2, flow.getSpanCount());
        assertEquals(LinearLayoutManager.HORIZONTAL, flow.getOrientation());
        onUi(n -> n.updateProperties(list, new ReactStylesDiffMap(RNHost.map("{\"layoutManager\":{\"type\":\"list\",\"orientation\":1,\"spanCount\":0}}"))));
        // For the list type only the class is checked, not the spanCount of 0.
        assertTrue(rv.getLayoutManager() instanceof ExLinearLayoutManager);
        settle();
        assertEquals(4, rv.getChildCount()); // re-laid out by itself: isReRequestLayout

        // dy is the offset from the top in dp: item 0 (200 px) above, item 1 50 px scrolled off
        command(list, 105, "[0,100]");
        // The two scrolls add up to 100 + 150 = 250 px. Item 0 spans 0 to 200, so item 1 (200 to
        // 400) is first, with its top at 200 - 250 = -50. dy is 250 px / 2 px per dp = 125.
        command(list, 105, "[0,150]");
        List<WritableMap> scrolled = RNHost.viewEvents(ScrolledEvent.EVENT_NAME);
        // Only the last scrolled event is checked, because each scroll command may send its own.
        WritableMap last = scrolled.get(scrolled.size() - 1);
        assertEquals(list, last.getInt("target"));
        assertEquals(125, last.getInt("dy"));
        assertEquals(1, last.getInt("position"));
        assertEquals(-50, last.getInt("itemTop"));

        // A finger drag: dragging, then idle; the React root leaves the touches to the list meanwhile
        touch(view, MotionEvent.ACTION_DOWN, 600);
        touch(view, MotionEvent.ACTION_MOVE, 500);
        touch(view, MotionEvent.ACTION_MOVE, 400);
        // Checked mid-gesture, after 200 px of upward drag and before the release.
        assertTrue(root.isDisallowInterceptTouchEvent());
        touch(view, MotionEvent.ACTION_UP, 400);
        settle();
        List<Integer> states = new ArrayList<>();
        for (WritableMap e : RNHost.viewEvents(ScrollStateChangedEvent.EVENT_NAME)) states.add(e.getInt("newState"));
        // Only the first state (DRAGGING) and the last (IDLE) are checked; states in between, such
        // as a fling settling, are not.
        assertEquals(RecyclerView.SCROLL_STATE_DRAGGING, (int) states.get(0));
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, (int) states.get(states.size() - 1));
        assertFalse(root.isDisallowInterceptTouchEvent());
    }

    @Test
    public void pullDownPastHeaderRefreshesUntilComplete() {
        // useRefreshViewDefault is left unset, unlike the other lists that pass false, and that
        // gives the default header.
        int list = list("{'refreshMode':'BOTH'}", true, true, 3, new ArrayList<>());
        PullToRefreshRecycleView view = (PullToRefreshRecycleView) view(list);
        assertTrue(view.getChildAt(0) instanceof LoadingLayout); // useRefreshViewDefault: default header

        // Not past the 90 px header: back to rest, no refresh
        drag(view, 100, 150, 200);
        // A 100 px finger pull moves the view only 50 px (the -50 below shows this). That is short
        // of the 90 px header, so the release goes straight back to RESET.
        assertEquals(Arrays.asList("PULL_TO_REFRESH", "RESET"), pullStates());
        assertEquals(0, view.getScrollY());

        // Past it: release refreshes with the header held open
        touch(view, MotionEvent.ACTION_DOWN, 100);
        touch(view, MotionEvent.ACTION_MOVE, 150);
        touch(view, MotionEvent.ACTION_MOVE, 200);
        // Half the finger distance: 100 px of drag gives -50 px of scroll, and a negative scrollY
        // shows the header.
        assertEquals(-50, view.getScrollY());
        assertTrue(root.isDisallowInterceptTouchEvent());
        // 300 px of finger gives 150 px of pull, past 90, so the state turns to RELEASE_TO_REFRESH
        // before the release.
        touch(view, MotionEvent.ACTION_MOVE, 400);
        touch(view, MotionEvent.ACTION_UP, 400);
        settle();
        assertEquals(Arrays.asList("PULL_TO_REFRESH", "RESET", "PULL_TO_REFRESH", "RELEASE_TO_REFRESH", "REFRESHING"), pullStates());
        // Index 4 is the REFRESHING event of the second gesture, and it names the end it was
        // pulled from.
        assertEquals("PULL_FROM_START", RNHost.viewEvents(PULL).get(4).getString("currMode"));
        assertEquals(1, count("PullDownToRefreshEvent"));
        // The header stays open at its full 90 px height while refreshing.
        assertEquals(-90, view.getScrollY());

        // Command 101 ends the refresh: the header closes and a RESET follows.
        command(list, 101, "[]");
        settle();
        assertEquals(0, view.getScrollY());
        assertEquals("RESET", pullStates().get(5));

        // Command 103 opens the header without a touch. It is reported as MANUAL_REFRESHING and
        // counts as another pull-down refresh event.
        command(list, 103, "[]");
        settle();
        assertEquals(-90, view.getScrollY());
        assertEquals("MANUAL_REFRESHING", pullStates().get(6));
        assertEquals(2, count("PullDownToRefreshEvent"));
    }

    @Test
    public void loadMoreFiresOnceUntilCompleteAndNoDataShowsFooterEnd() {
        List<Integer> children = new ArrayList<>();
        int list = list("{'refreshMode':'BOTH','useRefreshViewDefault':false}", true, true, 10, children);
        PullToRefreshRecycleView view = (PullToRefreshRecycleView) view(list);
        // children holds the header at 0 and the footer at 1, as list() added them.
        View footer = view(children.get(1));
        View footerEnd = ((PullRefreshFooterContainerView) footer).getCustomFooterEndView();
        // A label after the footer-end view (React index 1) is the footer's one real child
        int label = create("RCTView", null);
        // Index 1 comes after the footer-end view, which list() added at React index 0.
        add(children.get(1), label, 1);
        assertSame(view(label), ((ViewGroup) footer).getChildAt(0));
        // Laid out by React at its JS place, the custom header goes back above the top edge
        onUi(n -> n.updateLayout(list, children.get(0), 0, 0, W, 90));
        // A top of -90 equals the header's own 90 px height, so the header lies fully above the
        // list.
        assertEquals(-90, view(children.get(0)).getTop());

        // Reaching the second-to-last item: one LastItemVisibleEvent until onLoadMoreComplete
        command(list, 105, "[0,1000]");
        // 1000 + 100 = 1100 px into the 2000 px list shows items 5 to 9, item 8 among them. The
        // two scrolls together give only one event.
        command(list, 105, "[0,100]");
        assertEquals(1, count("LastItemVisibleEvent"));
        // Command 107 re-arms the event, so scrolling back 50 px and forward again fires it a
        // second time.
        command(list, 107, "[]");
        command(list, 105, "[0,-50]");
        command(list, 105, "[0,50]");
        assertEquals(2, count("LastItemVisibleEvent"));

        // At the end, a pull up past the footer loads more, once
        command(list, 105, "[0,500]");
        drag(view, 700, 650, 600, 400);
        assertEquals(1, count("PullUpToRefreshEvent"));
        // The footer is held open at its 90 px height; a positive scrollY shows the footer, as a
        // negative one shows the header.
        assertEquals(90, view.getScrollY());
        // Index 2 is the third pull event of this test, and all three come from this drag.
        assertEquals("PULL_FROM_END", RNHost.viewEvents(PULL).get(2).getString("currMode"));
        // A second pull while loading sends no new request.
        drag(view, 700, 650, 600, 400);
        assertEquals(1, count("PullUpToRefreshEvent"));

        // No more data: the footer-end view takes the footer's place and a pull loads nothing
        command(list, 108, "[]");
        settle();
        assertEquals(0, view.getScrollY());
        // The footer stays the last child of the pull view but is hidden. The footer-end view
        // moves onto the pull view itself and is shown.
        assertSame(footer, view.getChildAt(view.getChildCount() - 1));
        assertEquals(View.GONE, footer.getVisibility());
        assertSame(view, footerEnd.getParent());
        assertEquals(View.VISIBLE, footerEnd.getVisibility());
        drag(view, 700, 650, 600, 400);
        // With no more data, a pull up neither fires an event nor opens the footer.
        assertEquals(1, count("PullUpToRefreshEvent"));
        assertEquals(0, view.getScrollY());

        // Command 107 brings the footer back and hides the footer-end view again.
        command(list, 107, "[]");
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(View.GONE, footerEnd.getVisibility());
    }

    @Test
    public void commandsScrollAndLayoutTheList() {
        // Ten items in an 800 px list, with no header or footer.
        int list = list("{'refreshMode':'DISABLED'}", false, false, 10, new ArrayList<>());
        RecyclerView rv = ((PullToRefreshRecycleView) view(list)).getRefreshableView();
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();

        // Jump: item 5 100 px below the top at once, no frame needed
        int[] top = new int[1];
        onUi(n -> {
            // The arguments are position, offset in px, and false for no animation. The top is
            // read in the same UI-thread run, which shows the jump is immediate.
            n.dispatchCommand(list, 104, RNHost.array("[5,100,false]"));
            top[0] = lm.findViewByPosition(5).getTop();
        });
        assertEquals(100, top[0]);

        // Smooth: item 2 ends 40 px below the top, settling then idle
        command(list, 104, "[2,40]");
        settle();
        assertEquals(40, lm.findViewByPosition(2).getTop());
        List<WritableMap> states = RNHost.viewEvents(ScrollStateChangedEvent.EVENT_NAME);
        // A smooth scroll starts in SETTLING rather than DRAGGING, because no finger is involved.
        assertEquals(RecyclerView.SCROLL_STATE_SETTLING, states.get(0).getInt("newState"));
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, states.get(states.size() - 1).getInt("newState"));

        command(list, 105, "[0,30]");
        // A 30 px scroll moves item 2's top from 40 to 10.
        assertEquals(10, lm.findViewByPosition(2).getTop());

        // A data change waits for forceLayout, which lays out at once
        command(list, 102, "[]");
        // After command 102 the change waits: the adapter still has updates pending.
        assertTrue(rv.hasPendingAdapterUpdates());
        onUi(n -> {
            // Dispatch and check share one UI-thread run, so a cleared flag shows that command 106
            // laid the list out synchronously; 0 stands for false.
            n.dispatchCommand(list, 106, null);
            top[0] = rv.hasPendingAdapterUpdates() ? 1 : 0;
        });
        assertEquals(0, top[0]);
    }
}
