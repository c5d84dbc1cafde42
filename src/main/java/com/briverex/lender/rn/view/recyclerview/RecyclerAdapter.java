/*
 * Feeds a RecyclerView from an ordered list of views that are already built, rather than binding
 * data into recycled views. Each holder is an empty FrameLayout wrapper. Binding moves the child
 * at that position into the wrapper, first detaching it from any other parent, and tags both views
 * with the position as a string. One shared layout listener then resizes each wrapper to fit its
 * child. In a vertical LinearLayoutManager, the listener also shifts the wrapper so it sits right
 * under the wrapper tagged with the previous position. addView and removeViewAt change the list
 * and then call notifyDataSetChanged.
 */
package com.briverex.lender.rn.view.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briverex.lender.utils.L;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Item views in display order. An item's index in this list is its adapter position.
     */
    private List<View> viewList = new ArrayList<>();
    /**
     * A single listener instance is shared by every item view, so its debug flag applies to all of
     * them.
     */
    private OnLayoutChangeListenerImpl onLayoutChangeListener = new OnLayoutChangeListenerImpl();

    private boolean isDebug = false;

    public RecyclerAdapter(boolean isDebug) {
        this.isDebug = isDebug;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored. The wrapper starts empty and gets its content in onBindViewHolder.
        return new RecyclerViewHolder(new FrameLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrameLayout recyclableWrapperViewGroup = (FrameLayout) holder.itemView;
        View childView = viewList.get(position);

        onLayoutChangeListener.setDebug(isDebug);
        childView.addOnLayoutChangeListener(onLayoutChangeListener);

        // The position is stored as tag so the layout listener can find the previous item
        childView.setTag(String.valueOf(position));
        recyclableWrapperViewGroup.setTag(String.valueOf(position));

        // A child moved over from another wrapper may keep a non-zero top. For example, a top of
        // 250 is shifted by -250, which puts the child back at the wrapper's top edge.
        int childViewTop = childView.getTop();

        if (childViewTop != 0) {
            childView.offsetTopAndBottom(-childViewTop);
        }

        int height = childView.getMeasuredHeight();

        // A child that has not been measured yet reports 0, so it is given a fallback height of
        // 100 px. The layout listener later corrects the wrapper from the child's real size.
        if (height <= 0) {
            height = 100;
        }

        // The debug logs cast childView to ViewGroup, so when isDebug is on, every item must be a
        // ViewGroup.
        if (isDebug)
            L.v("onBindViewHolder  childView==============> " + childView + "    " + position + "   " + getItemCount() + "   " + height + "    " + ((ViewGroup) childView).getChildCount());
        if (isDebug)
            L.v("onBindViewHolder  recyclableWrapperViewGroup==============> " + recyclableWrapperViewGroup + "    " + recyclableWrapperViewGroup.getMeasuredHeight());

        // A child with no parent goes into this wrapper after anything left from an earlier bind
        // is cleared out.
        if (childView.getParent() == null) {
            recyclableWrapperViewGroup.removeAllViews();
            recyclableWrapperViewGroup.addView(childView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, height));
        } else if (childView.getParent() != null && childView.getParent() != recyclableWrapperViewGroup) {
            ((ViewGroup) childView.getParent()).removeView(childView);
            // The line above detached the child from its other parent, because a view can have
            // only one parent. If the child already sits in this wrapper, neither branch runs and
            // its old layout params stay.
            recyclableWrapperViewGroup.removeAllViews();
            recyclableWrapperViewGroup.addView(childView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, height));
        }
    }

    @Override
    public int getItemCount() {
        return viewList.size();
    }

    public View getItemView(int position) {
        // Returns null instead of throwing for an index outside 0 to size-1, such as -1 or size.
        return position >= 0 && position < getItemCount() ? viewList.get(position) : null;
    }

    public void addView(View view, int index) {
        // An index inside the list inserts before the item already there. A negative index, or one
        // at or past the size, appends. For example, with 3 items, an index of 3 or 7 both append.
        if (index >= 0 && index < getItemCount()) {
            viewList.add(index, view);
        } else {
            viewList.add(view);
        }
        // Signals a full change, so every visible position is rebound.
        notifyDataSetChanged();
    }

    public void removeViewAt(int index) {
        // An out-of-range index gives null, and then the method does nothing.
        View view = getItemView(index);
        if (view != null) {
            // remove(Object) drops the first occurrence of the view. This differs from index only
            // if the same view was added twice.
            viewList.remove(view);
            // Detaching the listener and the parent means a later re-add starts from a view with
            // no parent.
            view.removeOnLayoutChangeListener(onLayoutChangeListener);
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the backing list itself, so edits made through it do not trigger
     * notifyDataSetChanged.
     */
    public List<View> getViewList() {
        return viewList;
    }

    /**
     * Static, so it holds no reference to the adapter. It recovers positions only from the string
     * tags set in onBindViewHolder.
     */
    static class OnLayoutChangeListenerImpl implements View.OnLayoutChangeListener {
        private boolean isDebug = false;

        public void setDebug(boolean isDebug) {
            this.isDebug = isDebug;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (v == null) {
                return;
            }

            int position = -1;
            try {
                // A null or non-numeric tag throws, and the exception is caught here, so position
                // stays -1. That makes prePosition -2, so the move step below is skipped.
                position = Integer.parseInt(v.getTag().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isDebug)
                L.v("addOnLayoutChangeListener================> v: " + v + "   position: " + v.getTag() + "    MeasuredHeight: " + v.getMeasuredHeight() + "   height： " + v.getHeight() + "   childCount: " + ((ViewGroup) v).getChildCount());
            if (isDebug)
                L.v("addOnLayoutChangeListener================> getParent: " + v.getParent() + "   parent MeasuredHeight: " + (v.getParent() != null ? ((ViewGroup) v.getParent()).getMeasuredHeight() : -2) + "   parent height: " + (v.getParent() != null ? ((ViewGroup) v.getParent()).getHeight() : -2));

            // Undoes any non-zero top the layout pass gave the child. For example, a top of 40 is
            // offset by -40, so the child stays at the wrapper's top edge.
            if (top != 0) {
                v.offsetTopAndBottom(-top);
            }

            if (v.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) v.getParent();

                // Keep the wrapper's size in step with its child
                if (viewGroup.getHeight() != v.getHeight()) {
                    // Calls layout directly to move the wrapper's bottom by the gap. For example,
                    // a wrapper 100 tall holding a child 180 tall gives a diff of 80, so its
                    // bottom grows by 80 without waiting for a new layout pass.
                    int diffHeight = v.getHeight() - viewGroup.getHeight();
                    viewGroup.layout(viewGroup.getLeft(), viewGroup.getTop(), viewGroup.getRight(), viewGroup.getBottom() + diffHeight);
                }

                // Also sets the wrapper's height param so the next measure pass keeps that size. A
                // child measured at 0 is ignored.
                if (viewGroup.getMeasuredHeight() != v.getMeasuredHeight() && v.getMeasuredHeight() > 0) {
                    ViewGroup.LayoutParams viewGroupLp = viewGroup.getLayoutParams();
                    if (viewGroupLp != null) {
                        viewGroupLp.height = v.getMeasuredHeight();
                        viewGroup.setLayoutParams(viewGroupLp);
                    }
                }

                // In a vertical list, move the wrapper so it starts right below the previous item
                int prePosition = position - 1;
                // Only a wrapper sitting directly in a RecyclerView is moved, and only when a
                // previous position exists. Position 0 and untagged views are skipped.
                if (viewGroup.getParent() != null
                        && viewGroup.getParent() instanceof RecyclerView
                        && prePosition >= 0) {
                    RecyclerView parentViewGroup = (RecyclerView) viewGroup.getParent();
                    if (parentViewGroup.getLayoutManager() != null
                            && parentViewGroup.getLayoutManager() instanceof LinearLayoutManager
                            && ((LinearLayoutManager) parentViewGroup.getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL) {
                        View preView = null;
                        // Only wrappers currently attached to the RecyclerView are scanned. If the
                        // previous item is not attached, no match is found and the wrapper stays
                        // where it is.
                        int count = parentViewGroup.getChildCount();

                        for (int i = 0; i < count; i++) {
                            View childView = parentViewGroup.getChildAt(i);

                            int pos = -1;
                            try {
                                // Wrappers carry the same position tag as their child, set in
                                // onBindViewHolder, and that is what this lookup relies on.
                                pos = Integer.parseInt(childView.getTag().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (pos == prePosition) {
                                preView = childView;
                                if (isDebug)
                                    L.v("addOnLayoutChangeListener  preView=================> " + preView + "   pos: " + pos);
                                break;
                            }
                        }

                        if (preView != null && preView.getBottom() != viewGroup.getTop()) {
                            // Shifts the wrapper by the gap between the previous item's bottom and
                            // its own top. For example, a previous bottom of 300 and a top of 340
                            // gives -40, which moves the top up to 300.
                            viewGroup.offsetTopAndBottom(preView.getBottom() - viewGroup.getTop());
                        }
                    }
                }
            }


            if (isDebug)
                L.v("addOnLayoutChangeListener22222================> v: " + v.getParent() + "   parent MeasuredHeight: " + (v.getParent() != null ? ((ViewGroup) v.getParent()).getMeasuredHeight() : -2) + "   parent height: " + (v.getParent() != null ? ((ViewGroup) v.getParent()).getHeight() : -2));


        }
    }
}
