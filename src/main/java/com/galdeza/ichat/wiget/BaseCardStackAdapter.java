/*
 * Empty abstract BaseAdapter; subclasses supply all adapter methods.
 */
package com.galdeza.ichat.wiget;

import android.widget.BaseAdapter;

public abstract class BaseCardStackAdapter extends BaseAdapter  {
}
