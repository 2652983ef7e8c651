/*
 * A ListView with a hidden header text that acts as pull-to-refresh. A touch that starts while the
 * first row is visible and ends more than 100 pixels lower shows the header and calls the listener
 * once. The header stays shown, and no further refresh starts, until onRefreshComplete hides it
 * again.
 */
package org.norveria.chat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.norveria.frame.R;

/**
 * 可下拉刷新的列表: 在列表顶部向下拉过头部的高度时显示 "正在刷新…" 并通知监听器,
 * 直到 onRefreshComplete
 */
public class DropdownListView extends ListView {

    public interface OnRefreshListenerHeader {
        void onRefresh();
    }

    private OnRefreshListenerHeader listener;
    private TextView header;
    /**
     * -1 means no pull is being tracked; a y recorded by ACTION_DOWN is never negative, so >= 0
     * marks a tracked pull.
     */
    private float downY = -1;

    public DropdownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setText(R.string.refreshing);
        header.setPadding(0, 24, 0, 24);
        header.setGravity(android.view.Gravity.CENTER);
        header.setVisibility(View.GONE);
        // Added as not selectable, so tapping the header does not trigger item clicks.
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListenerHead(OnRefreshListenerHeader listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        header.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && getFirstVisiblePosition() == 0)
            downY = event.getY();
        else if (event.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
            // For example, going down at y=50 and up at y=200 gives 150 > 100 and starts a
            // refresh. Nothing happens while a refresh is already showing or when no listener is
            // set.
            if (event.getY() - downY > 100 && header.getVisibility() != View.VISIBLE && listener != null) {
                header.setVisibility(View.VISIBLE);
                listener.onRefresh();
            }
            // Reset after every tracked ACTION_UP, so a later gesture must start with its own
            // ACTION_DOWN at the top.
            downY = -1;
        }
        // The event is always passed on, so normal scrolling and clicks still work during a pull.
        return super.onTouchEvent(event);
    }
}
