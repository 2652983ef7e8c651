/*
 * Shows a paged course list, filtered by category, inside a pull-to-refresh scroll view. `init`
 * wires the listeners, builds the category grid and requests page 1. Pulling from the end asks for
 * the next page, while tapping a category or the empty view starts again at page 1 with a new
 * `VideoList`. Each request's callbacks read their results from attributes on the shared HTTP
 * client and switch the screen between three states: loading, list and empty. A `Handler` polls
 * the scroll position after each touch ends and shows or hides a back-to-top button once scrolling
 * stops.
 */
package org.norveria.open;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.frame.R;
import org.norveria.frame.fragment.BaseFragment;
import org.norveria.frame.widget.MyGridView;
import org.norveria.frame.widget.MyListView;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.open.adapter.AllCourseAdapter;
import org.norveria.open.adapter.SearchTypeAdapter;
import org.norveria.open.util.CourseType;
import org.norveria.open.util.OpenUtils;
import org.norveria.open.util.VideoInfo;
import org.norveria.open.util.VideoList;
import org.norveria.open.web.SearchVideo;
import org.norveria.util.HttpManager;

/**
 * 全部课程页面
 * 
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class AllCourses extends BaseFragment implements View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	// These fields are package-visible because `AllCourses$$ViewBinder` assigns them directly.
	// They are null once the fragment is unbound.
	@Bind(R.id.list) MyListView listView;
	@Bind(R.id.empty) LinearLayout emptyView;
	@Bind(R.id.loading) LinearLayout loadingView;
	@Bind(R.id.search_type) MyGridView typeGridView;
	@Bind(R.id.pull_to_fresh) PullToRefreshScrollView pullRefreshView;
	@Bind(R.id.btn_to_top) FloatingActionButton btnToTop;

	// This is the scroll view wrapped by `pullRefreshView`; its scroll offsets drive the
	// back-to-top button and the one-row scroll after a page load.
	ScrollView scrollView;

	AsyncWaeHttpClient httpClient;
	// `videoList` is handed to each `SearchVideo` request and replaced by the `"video_list"`
	// attribute on success. It is reset to an empty list whenever loading restarts at page 1.
	VideoList videoList;
	AllCourseAdapter adapter;

	private List<CourseType> courseTypes;

	private Handler mHandler;

	// An empty `category` means all categories. `page` is the number of the page most recently
	// requested.
	private String category;
	private int page;
	// Grid position of the highlighted category, which `highlightType` un-styles before styling
	// the new one.
	private int selectedIndex;

	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null parent means the layout root gets no layout params from the container, hence the
		// suppressed `InflateParams` warning.
		return inflater.inflate(R.layout.open_all_courses, null);
	}

	/** {@inheritDoc} */
	@Override
	protected void init() {
		scrollView = pullRefreshView.getRefreshableView();
		pullRefreshView.setOnRefreshListener(this);

		emptyView.setOnClickListener(this);
		btnToTop.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		typeGridView.setOnItemClickListener(new GridViewListener());

		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setOnTouchListener(this);

		btnToTop.setVisibility(View.GONE);
		page = 1;
		selectedIndex = 0;
		category = "";

		videoList = new VideoList();
		httpClient = HttpManager.getInstance().getDefaultClient();

		// The handler must exist before any touch or scroll callback runs, since both `onTouch`
		// and `scrollDownOneItem` post through it.
		mHandler = new MyHandler();

		// `showLoading` also disables pulling until the first response switches the mode.
		showLoading();
		initTypes();
		loadVideos(category, page);
	}

	/**
	 * init the all course type
	 */
	private void initTypes() {
		// Position 0 is always the "全部" (all) entry with code 0. Positions 1 to n-1 take
		// `categoryLabels[1..n-1]`, so `categoryLabels[0]` is never shown. For example, 5 labels
		// give 5 types with codes 0 to 4.
		courseTypes = new ArrayList<CourseType>();

		addType(0, "全部");

		for (int i = 1; i < OpenUtils.categoryLabels.length; i++) {
			addType(i, OpenUtils.categoryLabels[i]);
		}

		typeGridView.setAdapter(new SearchTypeAdapter(getActivity(), courseTypes));
	}

	private void addType(int typeCode, String typeName) {
		CourseType type = new CourseType();
		type.setTypeCode(typeCode);
		type.setTypeName(typeName);

		courseTypes.add(type);
	}

	// The `page` parameter is final so the anonymous callbacks can capture it; it shadows the
	// field of the same name. `reset()` is called on the shared client before each request.
	private void loadVideos(String category, final int page) {
		httpClient.reset();
		httpClient.execute(new SearchVideo(videoList, category, page) {

			/** {@inheritDoc} */
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					Document document) {
				super.onSuccess(statusCode, headers, document);

				// A response can arrive after the fragment is detached, when the views and
				// `getActivity()` can no longer be used.
				if (!isAdded())
					return;

				pullRefreshView.onRefreshComplete();

				// 判断是否搜索到结果
				if ("status_fail".equals((String) httpClient.getAttribute("status"))) {
					showEmpty();
				} else {
					showVideos();

					// The adapter is rebuilt with the whole returned list on every page rather
					// than appended to.
					videoList = (VideoList) httpClient.getAttribute("video_list");

					adapter = new AllCourseAdapter(getActivity(), videoList);
					listView.setAdapter(adapter);

					// 加载后续页时向下滚动一个item
					if (page > 1) {
						scrollDownOneItem();
					}
				}
			}

			/** {@inheritDoc} */
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Document document, Throwable e) {
				super.onFailure(statusCode, headers, document, e);

				if (!isAdded())
					return;

				// A failed first page shows the empty view. A failed later page rolls the field
				// back by one, so the next pull asks for the same page again. For example, a
				// failure with the field at 3 sets it to 2, and the next pull increments it back
				// to 3.
				if (page == 1)
					showEmpty();
				else {
					AllCourses.this.page = page - 1;
					pullRefreshView.onRefreshComplete();
					Toast.makeText(getActivity(), R.string.open_load_fail,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 滚动一个item
	 */
	final void scrollDownOneItem() {
		// With no videos there may be no child at index 0 to measure.
		if (videoList.getVideos().size() == 0)
			return;

		// The scroll runs 100 ms later on the handler's thread, after the current callback has set
		// the new adapter.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (listView == null)
					return;
				// The first child's height is taken as one row. For example, a scroll of 600 and a
				// row height of 120 move the view to y = 720.
				int rowHeight = listView.getChildAt(0).getHeight();
				int x = scrollView.getScrollX();
				int y = scrollView.getScrollY() + rowHeight;

				scrollView.scrollTo(x, y);
			}
		}, 100);
	}

	// Restores the item at `selectedIndex` to black on transparent, then styles the item at
	// `position` white on the pressed shape. It indexes grid children, so the grid must already
	// have laid out its child views.
	public void highlightType(int position) {
		LinearLayout oldItem = (LinearLayout) typeGridView
				.getChildAt(selectedIndex);
		TextView oldType = (TextView) oldItem.getChildAt(0);
		oldType.setTextColor(getActivity().getResources().getColor(
				R.color.black));
		oldType.setBackgroundColor(Color.TRANSPARENT);

		LinearLayout newItem = (LinearLayout) typeGridView.getChildAt(position);
		TextView newType = (TextView) newItem.getChildAt(0);
		newType.setTextColor(Color.WHITE);
		newType.setBackgroundResource(R.drawable.ic_open_type_gridview_pressed_shape);

		selectedIndex = position;
	}

	/** {@inheritDoc} */
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// 此处的page其实指下一页的页号
		page++;
		loadVideos(category, page);
	}

	/**
	 * 显示loading界面
	 */
	private void showLoading() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		// Pulling is disabled while loading, so no further page can be requested until a response
		// arrives.
		pullRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	/**
	 * 显示课程列表
	 */
	final void showVideos() {
		listView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		// Pulling from the end is enabled only while the list is visible.
		pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	/**
	 * 显示空界面
	 */
	final void showEmpty() {
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		pullRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	/** {@inheritDoc} */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// `position` indexes `videoList` directly, the same list the adapter was built from.
		VideoInfo videoInfo = videoList.getVideos().get(position);

		Intent intent = new Intent();
		intent.setClass(getActivity(), VideoDetail.class);
		intent.putExtra("video_info", videoInfo);
		startActivity(intent);
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击空
		case R.id.empty:
			// Tapping the empty view retries page 1 of the current category with a fresh list.
			showLoading();
			videoList = new VideoList();
			page = 1;
			loadVideos(category, 1);
			break;

		// 返回顶部
		case R.id.btn_to_top:
			scrollView.fullScroll(ScrollView.FOCUS_UP);
			btnToTop.setVisibility(View.GONE);
			break;

		}
	}

	/** {@inheritDoc} */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// On finger-up, the touched view is sent to `MyHandler` after 20 ms to begin polling.
			// Returning false lets the scroll view still handle the touch itself.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(0, v), 20);
		}
		return false;
	}

	class MyHandler extends Handler {

		/**
		 * This field holds the scroll offset seen at the previous poll.
		 */
		private int lastScrollY = 0;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (btnToTop == null)
				return;

			View view = (View) msg.obj;

			// 滚动停止
			if (lastScrollY == view.getScrollY()) {
				// 在顶部隐藏
				if (view.getScrollY() == 0) {
					btnToTop.setVisibility(View.GONE);
				}

				// 离开顶部显示
				else {
					btnToTop.setVisibility(View.VISIBLE);
				}
			}

			// 未停止滚动
			else {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(0, view), 20);
				lastScrollY = view.getScrollY();
			}
		}
	}

	class GridViewListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A category tap resets the view to page 1 with a fresh list, restyles the grid, and
			// cancels pending requests on the shared client before starting the new one.
			showLoading();
			videoList = new VideoList();
			page = 1;
			CourseType type = courseTypes.get(position);
			highlightType(position);

			httpClient.cancelAllRequests(true);

			// The "全部" entry maps to the empty category string. `loadVideos` takes the category as
			// an argument, so setting the field afterwards does not change that request.
			if (type.getTypeName().equals("全部")) {
				loadVideos("", 1);
				category = "";
			} else {
				loadVideos(type.getTypeName(), 1);
				category = type.getTypeName();
			}
		}

	}
}
