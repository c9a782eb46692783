/*
 * Gives a view two ways to set its empty view, internal and public.
 */
package com.galdeza.ichat.refreshgridview;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);
}
