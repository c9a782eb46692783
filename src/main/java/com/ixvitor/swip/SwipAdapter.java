package com.ixvitor.swip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Adapter whose rows are built from a left view and a right view placed side by side.
 */
public abstract class SwipAdapter extends BaseAdapter{

    public Context mContext;

    public SwipAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built on every call and convertView is never reused. LinearLayout defaults
        // to horizontal, so the left view sits before the right one.
        LinearLayout view = new LinearLayout(mContext);
        view.addView(generateLeftView(position));
        view.addView(generateRightView(position));
        return view;
    }

    protected abstract View generateLeftView(int position);
    protected abstract View generateRightView(int position);

}
