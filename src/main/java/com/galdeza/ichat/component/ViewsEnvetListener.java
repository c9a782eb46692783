/*
 * Bundles click, item-click, item-long-click and touch callbacks into one listener type.
 */
package com.galdeza.ichat.component;

import android.view.View;
import android.widget.AdapterView;

public interface ViewsEnvetListener  extends View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,View.OnTouchListener{

}
