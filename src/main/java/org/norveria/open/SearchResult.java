/*
 * Runs a paged video search for the query passed in the intent and shows the results in a list
 * that loads the next page when pulled from the bottom. onCreate reads the query, closes the
 * screen if it is missing, or shows a progress dialog and requests page 1. loadPage sends a
 * SearchVideo request through the shared HTTP client. On success it reads the status and the video
 * list back from the client's results, updates the page counters and sets a new adapter. onRefresh
 * asks for the next page while currentPage is below totalPages, and otherwise ends the pull and
 * turns it off.
 */
package org.norveria.open;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.open.adapter.AllCourseAdapter;
import org.norveria.open.util.VideoInfo;
import org.norveria.open.util.VideoList;
import org.norveria.open.web.SearchVideo;
import org.norveria.util.HttpManager;

/**
 * 搜索结果
 */
public class SearchResult extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
	PullToRefreshListView refreshListView;
	ListView listView;
	LinearLayout emptyLayout;
	AllCourseAdapter adapter;
	MyProgressDialog progressDialog;

	AsyncWaeHttpClient httpClient;
	VideoList videoList;

	/**
	 * Stays 0 until a search succeeds, so a pull before that goes straight to the "no more"
	 * branch.
	 */
	int totalPages;// total page count
	int currentPage;// current page number
	/**
	 * Row count after the last successful load. It is used to scroll back once the next page
	 * arrives: with 20 rows loaded, page 2 selects row 19.
	 */
	int lastCount;// video count previous
	/**
	 * Intent extra key that callers must set to the search text; without it the screen finishes at
	 * once.
	 */
	public static final String QUERY_KEY = "query";
	private String query;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_search_result);

		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		emptyLayout = (LinearLayout) findViewById(R.id.empty);
		listView = refreshListView.getRefreshableView();
		progressDialog = new MyProgressDialog(this);
		httpClient = HttpManager.getInstance().getDefaultClient();
		videoList = new VideoList();
		// Created on the UI thread, so its delayed runnables also run there and may touch the
		// views.
		handler = new Handler();
		// Page numbers start at 1; the success branch compares against 1 to spot the first page.
		currentPage = 1;

		// Only pulling at the end of the list triggers onRefresh, which means loading the next
		// page, never refreshing the first.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setOnItemClickListener(this);

		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		query = getIntent().getStringExtra(QUERY_KEY);

		if (query == null) {
			finish();
		} else {
			setTitle("搜索“" + query + "”的结果");
			progressDialog.show();
			progressDialog.setMessage("正在搜索…");
			loadPage(query, currentPage);
		}
	}

	private void loadPage(String query, final int whichPage) {
		// The request receives the current videoList and the page number to fetch.
		httpClient.execute(new SearchVideo(videoList, query, whichPage) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, Document response) {
				super.onSuccess(statusCode, headers, response);
				progressDialog.cancel();
				refreshListView.onRefreshComplete();

				// The status is read from the shared client's results and not from the callback
				// arguments; "status_fail" shows the empty layout and turns off pulling.
				if ("status_fail".equals((String) httpClient
						.getResult("status"))) {
					emptyLayout.setVisibility(View.VISIBLE);
					refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					// The list read back from the results replaces the field, and a new adapter is
					// built on it each time.
					videoList = (VideoList) httpClient
							.getResult("video_list");
					totalPages = videoList.getTotalPageCount();
					// The page index reported by the response overrides the one onRefresh
					// incremented.
					currentPage = videoList.getPageIndex();
					adapter = new AllCourseAdapter(SearchResult.this, videoList);
					refreshListView.setAdapter(adapter);
					if (whichPage == 1) {
						lastCount = videoList.getVideos().size();
					} else {
						// scroll back to where the previous page ended
						listView.setSelection(lastCount - 1);
						lastCount = videoList.getVideos().size();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Document response, Throwable error) {
				super.onFailure(statusCode, headers, response, error);
				// A failure on the first page leaves nothing to show. A failure on a later page
				// keeps the rows already loaded, ends the refresh and steps the page back.
				if (whichPage == 1) {
					progressDialog.cancel();
					emptyLayout.setVisibility(View.VISIBLE);
					refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					// Stepping back makes the next pull request the same page again, e.g. a failed
					// page 3 leaves currentPage at 2.
					currentPage = whichPage - 1;
					refreshListView.onRefreshComplete();
					Toast.makeText(SearchResult.this,
							R.string.open_load_fail, Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// With totalPages 3 and currentPage 3 the else branch runs and no request is sent.
		if (currentPage < totalPages) {
			currentPage++;
			loadPage(query, currentPage);
		} else {
			// Completes the refresh 100 ms later on the main thread, then turns off pulling and
			// shows a short "no more" toast.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshListView.onRefreshComplete();
					refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
					Toast.makeText(SearchResult.this, "没有更多了", Toast.LENGTH_SHORT)
							.show();

				}
			}, 100);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 belongs to the pull-to-refresh header
		VideoInfo info = videoList.getVideos().get(position - 1);
		// The chosen VideoInfo is handed to VideoDetail under its key.
		Intent intent = new Intent();
		intent.setClass(this, VideoDetail.class);
		intent.putExtra(VideoDetail.VIDEO_INFO_KEY, info);
		startActivity(intent);
	}

}
