/*
 * Vertical list that shows a window of adapter rows around the current index. It rebuilds all
 * child views whenever the adapter, the window size or the current item changes. A drag steps the
 * current item by one for each item height moved, and every step goes through setCurrentItem,
 * which clamps the index and notifies the change listeners. A tap on an in-range row notifies the
 * click listeners with that row's index.
 */
package org.norveria.dean.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.norveria.dean.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 滚轮选择控件: 显示当前项目及其上下各 visibleItems / 2 个项目, 当前项目居中高亮.
 * 上下拖动逐项滚动, 点击某一项通知点击监听器; 当前项目改变时通知改变监听器.
 */
public class WheelView extends LinearLayout {

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem = 0;
    /**
     * The window runs from currentItem - visibleItems / 2 to currentItem + visibleItems / 2, so an
     * even count draws one extra row; for example 4 draws 5.
     */
    private int visibleItems = 5;
    /**
     * The Y of the down event or of the last step, used as the reference point for drag distance.
     */
    private float lastY;
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final List<OnWheelChangedListener> changedListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        buildItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        buildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        // With no adapter or no items the call is ignored, and currentItem keeps its old value.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0)
            return;
        // Clamped to the adapter range: with 10 items, 12 becomes 9 and -3 becomes 0.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        int old = currentItem;
        currentItem = index;
        // Rows are rebuilt before the listeners run, so the new item is already drawn when they
        // are called.
        buildItems();
        // Listeners are notified only on a real change, so a clamped repeat of the same index
        // notifies nobody.
        if (old != index)
            for (OnWheelChangedListener listener : changedListeners)
                listener.onChanged(this, old, index);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void addChangedListener(OnWheelChangedListener listener) {
        changedListeners.add(listener);
    }

    private void buildItems() {
        // Every rebuild discards the old children and inflates new ones, because getItem receives
        // no cached view.
        removeAllViews();
        if (viewAdapter == null)
            return;
        // Example: currentItem 0 with visibleItems 5 gives i from -2 to 2, and the two negative
        // positions come back as blank rows from the adapter.
        for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
            // Copied into a final local so each anonymous listener captures its own row's index.
            final int index = i;
            View item = viewAdapter.getItem(i, null, this);
            // Rows other than the current one are dimmed to 40 percent opacity.
            item.setAlpha(i == currentItem ? 1f : 0.4f);
            // Blank out-of-range rows get no click listener, so click listeners only ever receive
            // valid indexes.
            if (i >= 0 && i < viewAdapter.getItemsCount())
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (OnWheelClickedListener listener : clickingListeners)
                            listener.onItemClicked(WheelView.this, index);
                    }
                });
            addView(item);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The down position is recorded during interception, which sees the event before any child
        // does.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            lastY = event.getY();
        // The gesture is taken from the children once a move reaches one item height. Shorter
        // moves stay with the child, so taps still reach the rows.
        return event.getAction() == MotionEvent.ACTION_MOVE && getChildCount() > 0
                && Math.abs(event.getY() - lastY) >= getChildAt(0).getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 每拖过一个项目的高度滚动一项: 向下拖显示前面的项目
        int itemHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
        if (event.getAction() == MotionEvent.ACTION_MOVE && itemHeight > 0
                && Math.abs(event.getY() - lastY) >= itemHeight) {
            // Moving down gives -1. Clamping in setCurrentItem keeps the item at either end when
            // the drag goes past it.
            setCurrentItem(currentItem + (event.getY() > lastY ? -1 : 1), true);
            // Resetting lastY makes each further item height of movement step once more. A move
            // event that jumps several heights still steps only one item.
            lastY = event.getY();
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }
}
