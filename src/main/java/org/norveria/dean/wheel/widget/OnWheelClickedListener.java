/*
 * Callback that WheelView runs with the index of a tapped item inside the adapter range.
 */
package org.norveria.dean.wheel.widget;

/**
 * 滚轮的项目被点击时的监听器
 */
public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
