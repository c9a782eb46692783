package com.galdeza.ichat.view.areawheel;

/**
 * Notified when a wheel item is tapped. itemIndex is that item's adapter index.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item is clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
