/*
 * Lets a view receive an empty view through one internal setter.
 */
package com.briverex.lender.views.pullrefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyViewInternal(View emptyView);

}
