/*
 * Setters a loading header implements to change its last-updated text, its drawable, and its pull,
 * release and refreshing labels.
 */
package com.briverex.lender.views.pullrefresh;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
