/*
 * Bridges a pull-to-refresh recycler list to React Native as the native view
 * "AndroidRecyclerView". React children are routed by type: header and footer container views go
 * to the pull wrapper, and every other child becomes an item in the shared RecyclerAdapter. Child
 * indexes seen by React are offset by getDiffCount, the number of refresh slots the current mode
 * adds ahead of the adapter items. Scroll, pull, refresh and last-item callbacks are forwarded as
 * direct events. JS commands arrive by the ids from getCommandsMap, and props set the mode, layout
 * manager and refresh view sizes.
 */
package com.briverex.lender.rn.view.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.briverex.lender.rn.view.recyclerview.layoutmanager.ExGridLayoutManager;
import com.briverex.lender.rn.view.recyclerview.layoutmanager.ExLinearLayoutManager;
import com.briverex.lender.rn.view.recyclerview.layoutmanager.ExStaggeredGridLayoutManager;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.SystemUtils;
import com.briverex.lender.views.pullrefresh.CustomRecyclerView;
import com.briverex.lender.views.pullrefresh.PullToRefreshBase;
import com.briverex.lender.views.pullrefresh.PullToRefreshRecycleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerViewManager extends ViewGroupManager<PullToRefreshRecycleView> {
    /**
     * Command ids; JS looks up a name in getCommandsMap and receiveCommand switches on the same
     * integer, so each id must be unique and appear in both places.
     */
    private final int COMMAND_ON_REFRESH_COMPLETE = 101;
    private final int COMMAND_NOTIFY_DATA_SET_CHANGED = 102;
    private final int COMMAND_SET_TOP_REFRESHING = 103;
    private final int COMMAND_SMOOTH_SCROLL_TO_POSITION_FROM_TOP = 104;
    private final int COMMAND_SCROLL_BY = 105;
    private final int COMMAND_FORCE_LAYOUT = 106;
    private final int COMMAND_ON_LOAD_MORE_COMPLETE = 107;
    private final int COMMAND_ON_LOAD_MORE_COMPLETE_AND_NO_DATA = 108;

    private static final String REACT_CLASS = "AndroidRecyclerView";
    /**
     * Passed to every new RecyclerAdapter and checked before each log call here; nothing in this
     * class assigns it after construction.
     */
    private boolean isDebug = false;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected PullToRefreshRecycleView createViewInstance(ThemedReactContext reactContext) {
        // Starts in DISABLED mode, so getDiffCount is 0 and React indexes equal adapter positions
        // until the refreshMode prop changes the mode.
        PullToRefreshRecycleView mRecyclerView = new PullToRefreshRecycleView(reactContext, true);
        mRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Default vertical list, replaced only by the layout manager and not the adapter when the
        // layoutManager prop arrives.
        mRecyclerView.getRefreshableView().setLayoutManager(new ExLinearLayoutManager(reactContext, LinearLayoutManager.VERTICAL, false));
        // Every child operation below casts the adapter to RecyclerAdapter, so this adapter must
        // stay in place for the life of the view.
        mRecyclerView.getRefreshableView().setAdapter(new RecyclerAdapter(isDebug));
        return mRecyclerView;
    }

    @Override
    public void updateExtraData(PullToRefreshRecycleView root, Object extraData) {
        super.updateExtraData(root, extraData);
        if (isDebug) L.v("extraData==========> " + extraData);
    }

    @Override
    public void addView(PullToRefreshRecycleView parent, View child, int index) {
        if (isDebug)
            L.v("RecyclerViewManager=================> addView  index: " + index + "    " + child);
        // Header and footer containers are attached to the wrapper directly and never enter the
        // adapter list.
        if (child instanceof PullRefreshHeaderContainerView) {
            parent.setHeaderCustomView(child);
        } else if (child instanceof PullRefreshFooterContainerView) {
            PullRefreshFooterContainerView pullRefreshFooterContainerView = (PullRefreshFooterContainerView) child;
            parent.setFooterCustomView(pullRefreshFooterContainerView);
            // The footer's end view is optional and is only attached when the footer container
            // supplies one.
            if (pullRefreshFooterContainerView.getCustomFooterEndView() != null)
                parent.setFooterEndCustomView(pullRefreshFooterContainerView.getCustomFooterEndView());
        } else {
            RecyclerAdapter adapter = (RecyclerAdapter) parent.getRefreshableView().getAdapter();
            // Converts the React index to an adapter position; in BOTH mode React index 2 becomes
            // adapter item 0.
            adapter.addView(child, index - getDiffCount(parent));
            // Forces a relayout so the newly inserted item is measured and shown without waiting
            // for another pass.
            parent.refreshViewforceLayout();
        }
    }

    // Number of refresh header/footer children counted in addition to the adapter items
    private int getDiffCount(PullToRefreshRecycleView parent) {
        // BOTH gives 2, PULL_FROM_START or PULL_FROM_END gives 1, and any other mode gives 0;
        // switching refreshMode after children exist shifts every mapped index.
        return parent.getMode() == PullToRefreshBase.Mode.BOTH ? 2 : (parent.getMode() == PullToRefreshBase.Mode.PULL_FROM_START || parent.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) ? 1 : 0;
    }

    @Override
    public void addViews(PullToRefreshRecycleView parent, List<View> views) {
        // Only logs; React children reach the adapter one at a time through addView.
        if (isDebug) L.v("RecyclerViewManager=================> addViews");
    }

    @Override
    public int getChildCount(PullToRefreshRecycleView parent) {
        if (isDebug)
            L.v("RecyclerViewManager=================> getChildCount: " + parent.getRefreshableView().getAdapter().getItemCount());
        // Must match the offset used in getChildAt and addView so that React's index arithmetic
        // stays consistent.
        return parent.getRefreshableView().getAdapter().getItemCount() + getDiffCount(parent);
    }

    @Override
    public View getChildAt(PullToRefreshRecycleView parent, int index) {
        View childView;
        // Index 0 is the wrapper's first child when pulling from the start is on. The last slot
        // (1 in BOTH, 0 in PULL_FROM_END) is its last child. Every other index is shifted into the
        // adapter's range.
        if (index == 0 && (parent.getMode() == PullToRefreshBase.Mode.BOTH || parent.getMode() == PullToRefreshBase.Mode.PULL_FROM_START)) {
            childView = parent.getChildAt(0);
        } else if (index == getDiffCount(parent) - 1 && (parent.getMode() == PullToRefreshBase.Mode.BOTH || parent.getMode() == PullToRefreshBase.Mode.PULL_FROM_END)) {
            childView = parent.getChildAt(parent.getChildCount() - 1);
        } else {
            RecyclerAdapter adapter = (RecyclerAdapter) parent.getRefreshableView().getAdapter();
            // Reached for every non-refresh slot; in PULL_FROM_START mode React index 1 reads
            // adapter item 0.
            childView = adapter.getItemView(index - getDiffCount(parent));
            if (isDebug) {
                L.v("RecyclerViewManager=================> getChildAt  index: " + index + "   itemCount: " + adapter.getItemCount() + "   index-getDiffCount(parent): " + (index - getDiffCount(parent)) + "   childView: " + childView);
            }
        }
        return childView;
    }

    @Override
    public void removeViewAt(PullToRefreshRecycleView parent, int index) {
        RecyclerAdapter adapter = (RecyclerAdapter) parent.getRefreshableView().getAdapter();
        if (isDebug)
            L.v("RecyclerViewManager=================> removeViewAt  index: " + index + "    " + adapter.getItemCount() + "  " + parent.getRefreshableView().getChildCount());
        // Removes by adapter position, then stops any running scroll and jumps to the removed
        // position, which now holds the following item.
        adapter.removeViewAt(index - getDiffCount(parent));
        parent.getRefreshableView().stopScroll();
        parent.getRefreshableView().scrollToPosition(index - getDiffCount(parent));
        if (isDebug)
            L.v("RecyclerViewManager22222=================> removeViewAt  index: " + index + "    " + adapter.getItemCount() + "  " + parent.getRefreshableView().getChildCount());
    }

    @Override
    public void removeView(PullToRefreshRecycleView parent, View view) {
        if (isDebug) L.v("RecyclerViewManager=================> removeView ");
        RecyclerAdapter adapter = (RecyclerAdapter) parent.getRefreshableView().getAdapter();
        // Removal is by view identity, so a view absent from the list leaves the list unchanged.
        adapter.getViewList().remove(view);
        // The child may still be attached inside a row; detaching it lets the adapter or React
        // attach it elsewhere, and a null view skips this step.
        if (view != null && view.getParent() != null) {
            parent.getRefreshableView().stopScroll();
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Full rebind, because the removed position is not known here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void removeAllViews(PullToRefreshRecycleView parent) {
        if (isDebug) L.v("RecyclerViewManager=================> removeAllViews");
        RecyclerAdapter adapter = (RecyclerAdapter) parent.getRefreshableView().getAdapter();
        // Clears only the adapter items; header and footer views set on the wrapper stay attached.
        adapter.getViewList().clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final PullToRefreshRecycleView view) {
        view.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Forwards RecyclerView's integer scroll state as is, without mapping it to names.
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new ScrollStateChangedEvent(view.getId(), newState));
            }

            // Per-view cache from adapter position to that item's height, recorded the first time
            // the item is the first visible one; later height changes are never picked up.
            Map<Integer, Integer> scrollYMap = new HashMap<>();

            // Density is read once when the listener is created and used to turn the pixel
            // estimate into dp.
            float density = SystemUtils.getDisplayMetrics(reactContext).density;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // For a layout manager that is not a LinearLayoutManager, position and itemTop
                // stay 0 and dy is the raw delta.
                int position = 0;
                int itemTop = 0;

                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());

                    position = layoutManager.findFirstVisibleItemPosition();
                    View firstVisiableChildView = layoutManager.findViewByPosition(position);

                    // When no view is found for the first visible position, the raw delta dy is
                    // sent unchanged.
                    if (firstVisiableChildView != null) {
                        int itemHeight = firstVisiableChildView.getHeight();
                        // Both branches only store positions not seen before, so the first height
                        // recorded for a position is kept.
                        if (scrollYMap.size() == 0)
                            scrollYMap.put(position, itemHeight);
                        else if (!scrollYMap.containsKey(position))
                            scrollYMap.put(position, itemHeight);

                        // Estimate the total scroll offset from the cached heights of the items above, in dp
                        itemTop = firstVisiableChildView.getTop();
                        int scrollY = 0;
                        for (int i = 0; i < position; i++)
                            scrollY += scrollYMap.get(i) != null ? scrollYMap.get(i) : 0;
                        // Example: positions 0 and 1 cached at 300 px each, first visible item 2
                        // with top -50, gives 600 + 50 = 650 px; uncached positions count as 0, so
                        // a jump past unseen items underestimates.
                        scrollY -= itemTop;

                        // dy is overwritten with the estimated absolute offset, truncated to whole
                        // dp (650 px at density 2 gives 325), while dx stays the raw pixel delta.
                        dy = (int) (scrollY / density);

                        if (isDebug)
                            L.v("onScrolled====>scrollY : " + scrollY + "   position: " + position + "   itemTop: " + itemTop + "   itemHeight: " + itemHeight + "     scrollYMap" + FJson.toJSONString(scrollYMap));
                    }
                }

                // position and itemTop are in adapter positions and pixels; itemTop is the first
                // visible item's top edge, usually 0 or negative.
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new ScrolledEvent(view.getId(), dx, dy, position, itemTop));
            }
        });
        view.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<CustomRecyclerView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<CustomRecyclerView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // The current mode may be absent, in which case JS receives a null action name.
                String actionName = refreshView.getCurrentMode() != null ? refreshView.getCurrentMode().name() : null;
                // The state is sent as its enum constant name.
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new PullEvent(view.getId(), state.name(), actionName));
            }
        });
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<CustomRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<CustomRecyclerView> refreshView) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new PullDownToRefreshEvent(view.getId()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<CustomRecyclerView> refreshView) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new PullUpToRefreshEvent(view.getId()));
            }
        });
        view.setOnLastItemVisibleListener(new PullToRefreshRecycleView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(new LastItemVisibleEvent(view.getId()));
            }
        });
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Keys must equal each event's getEventName string and values are the JS prop names;
        // direct events go only to the view that emitted them.
        return MapBuilder.<String, Object>builder()
                .put(PullEvent.EVENT_NAME, MapBuilder.of("registrationName", "onPullEvent"))
                .put(PullDownToRefreshEvent.EVENT_NAME, MapBuilder.of("registrationName", "onPullDownToRefresh"))
                .put(PullUpToRefreshEvent.EVENT_NAME, MapBuilder.of("registrationName", "onPullUpToRefresh"))
                .put(LastItemVisibleEvent.EVENT_NAME, MapBuilder.of("registrationName", "onLastItemVisible"))
                .put(ScrollStateChangedEvent.EVENT_NAME, MapBuilder.of("registrationName", "onScrollStateChanged"))
                .put(ScrolledEvent.EVENT_NAME, MapBuilder.of("registrationName", "onScrolled"))
                .build();
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        MapBuilder.Builder<String, Integer> builder = MapBuilder.builder();
        builder.put("onRefreshComplete", COMMAND_ON_REFRESH_COMPLETE);
        builder.put("onLoadMoreComplete", COMMAND_ON_LOAD_MORE_COMPLETE);
        builder.put("onLoadMoreCompleteAndNoData", COMMAND_ON_LOAD_MORE_COMPLETE_AND_NO_DATA);
        builder.put("notifyDataSetChanged", COMMAND_NOTIFY_DATA_SET_CHANGED);
        builder.put("setTopRefreshing", COMMAND_SET_TOP_REFRESHING);
        builder.put("smoothScrollToPositionFromTop", COMMAND_SMOOTH_SCROLL_TO_POSITION_FROM_TOP);
        builder.put("scrollBy", COMMAND_SCROLL_BY);
        builder.put("forceLayout", COMMAND_FORCE_LAYOUT);
        return builder.build();
    }

    @Override
    public void receiveCommand(PullToRefreshRecycleView root, int commandId, ReadableArray args) {
        // Positions and offsets in these commands are passed to the recycler as given, without the
        // getDiffCount shift used for child indexes.
        switch (commandId) {
            case COMMAND_ON_REFRESH_COMPLETE:
                root.onRefreshComplete();
                break;
            case COMMAND_ON_LOAD_MORE_COMPLETE:
                root.onLoadMoreComplete();
                break;
            case COMMAND_ON_LOAD_MORE_COMPLETE_AND_NO_DATA:
                root.onLoadMoreCompleteAndNoData();
                break;
            case COMMAND_NOTIFY_DATA_SET_CHANGED:
                RecyclerAdapter adapter = (RecyclerAdapter) root.getRefreshableView().getAdapter();
                adapter.notifyDataSetChanged();
                break;
            case COMMAND_SET_TOP_REFRESHING:
                root.setTopRefreshing();
                break;
            case COMMAND_SMOOTH_SCROLL_TO_POSITION_FROM_TOP:
                // Arguments are positional [position, offset, smooth]; each missing one keeps its
                // default, so [5] smooth-scrolls to item 5 with offset 0.
                int position = 0;
                int distance = 0;
                boolean smoothScroll = true;
                if (args != null && args.size() > 0) {
                    position = args.getInt(0);
                    if (args.size() > 1) distance = args.getInt(1);
                    if (args.size() > 2) smoothScroll = args.getBoolean(2);
                }
                CustomRecyclerView customRecyclerView = root.getRefreshableView();
                if (smoothScroll) {
                    customRecyclerView.smoothScrollToPositionFromTop(position, distance);
                } else {
                    // The non-smooth path sets the position and offset, then forces a layout so
                    // the jump is applied.
                    customRecyclerView.scrollToPositionWithOffset(position, distance);
                    customRecyclerView.forceLayout();
                }
                break;
            case COMMAND_SCROLL_BY:
                // The values are passed to scrollBy unscaled, unlike the dp conversion applied in
                // onScrolled; missing arguments are treated as 0.
                int mdx = 0, mdy = 0;
                if (args != null && args.size() > 0) {
                    mdx = args.getInt(0);
                    if (args.size() > 1) mdy = args.getInt(1);
                }
                root.getRefreshableView().scrollBy(mdx, mdy);
                break;
            case COMMAND_FORCE_LAYOUT:
                root.getRefreshableView().forceLayout();
                break;
            // Unknown command ids are ignored.
            default:
                break;
        }
    }

    @ReactProp(name = "isReRequestLayout", defaultBoolean = false)
    public void setIsReRequestLayout(PullToRefreshRecycleView view, boolean isReRequestLayout) {
        view.setReReactRequestLayout(isReRequestLayout);
    }

    @ReactProp(name = "useRefreshViewDefault", defaultBoolean = true)
    public void setUseRefreshViewDefault(PullToRefreshRecycleView view, boolean isUseRefreshViewDefault) {
        view.setReactUseRefreshViewDefault(isUseRefreshViewDefault);
    }

    /**
     * pullUpDistance sets the header height and pullDownDistance sets the footer height; both
     * default to 45.
     */
    @ReactProp(name = "pullUpDistance", defaultInt = 45)
    public void setRefreshViewHeaderHeight(PullToRefreshRecycleView view, int headerHeight) {
        view.setHeaderHeight(headerHeight);
    }

    @ReactProp(name = "pullDownDistance", defaultInt = 45)
    public void setRefreshViewFooterHeight(PullToRefreshRecycleView view, int footerHeight) {
        view.setFooterHeight(footerHeight);
    }

    @ReactProp(name = "reciprocalCount", defaultInt = 1)
    public void setReciprocalCount(PullToRefreshRecycleView view, int reciprocalCount) {
        view.setReciprocalCount(reciprocalCount);
    }

    @ReactProp(name = "refreshMode")
    public void setRefreshMode(PullToRefreshRecycleView view, String refreshMode) {
        if (!TextUtils.isEmpty(refreshMode)) {
            // The string must exactly match a PullToRefreshBase.Mode constant name such as BOTH,
            // because Enum.valueOf throws on any other name; a new mode also changes getDiffCount.
            PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.valueOf(refreshMode);
            if (mode != null) view.setMode(mode);
        }
    }

    @ReactProp(name = "layoutManager")
    public void setLayoutManager(PullToRefreshRecycleView view, ReadableMap readableMap) {
        if (readableMap != null) {
            // All three keys are read before the type is checked; orientation uses RecyclerView's
            // constants (0 horizontal, 1 vertical).
            String type = readableMap.getString("type");
            int orientation = readableMap.getInt("orientation");
            int spanCount = readableMap.getInt("spanCount");

            // The type is matched case-insensitively; an unrecognised type leaves the current
            // layout manager in place, and the adapter is kept in every case.
            if ("list".equalsIgnoreCase(type)) {
                view.getRefreshableView().setLayoutManager(new ExLinearLayoutManager(view.getContext(), orientation, false));
            } else if ("grid".equalsIgnoreCase(type)) {
                view.getRefreshableView().setLayoutManager(new ExGridLayoutManager(view.getContext(), spanCount, orientation, false));
            } else if ("waterflow".equalsIgnoreCase(type)) {
                view.getRefreshableView().setLayoutManager(new ExStaggeredGridLayoutManager(spanCount, orientation));
            }
        }
    }

    @ReactProp(name = "debug")
    public void setDebug(PullToRefreshRecycleView view, String isDebug) {
        // The value is handed to the view as a string, separate from this manager's own isDebug
        // flag.
        view.setReactDebug(isDebug);
    }

}
