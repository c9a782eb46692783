/*
 * Setters for a loading indicator's pull, release and refreshing labels, last-updated text,
 * drawable and typeface, so that callers can restyle it.
 */
package com.galdeza.ichat.refreshgridview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    public void setPullLabel(CharSequence pullLabel);


    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setLoadingDrawable(Drawable drawable);

    public void setLastUpdatedLabel(CharSequence label);

    public void setTextTypeface(Typeface tf);
}
