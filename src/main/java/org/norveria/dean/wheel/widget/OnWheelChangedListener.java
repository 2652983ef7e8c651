/*
 * Callback that WheelView runs after its current item changes, with the old and new indexes.
 */
package org.norveria.dean.wheel.widget;

/**
 * 滚轮的当前项目改变时的监听器
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
