/*
 * Shows a home page of up to four sections (recommendations, talks, speeches and appreciation),
 * each a header layout with a grid of videos. `init` shows the loading view and fetches the page
 * through the shared HTTP client. On success, four lists are read back from the client's
 * attributes, and each section is shown only when its list is non-empty. On failure the empty view
 * appears, and tapping it retries the whole load.
 */
package org.norveria.open;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Bind;

import java.util.List;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.frame.R;
import org.norveria.frame.fragment.BaseFragment;
import org.norveria.frame.widget.MyGridView;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.open.adapter.HomeVideoAdapter;
import org.norveria.open.util.VideoInfo;
import org.norveria.open.web.HomeWebpage;
import org.norveria.util.HttpManager;

public class HomePage extends BaseFragment implements View.OnClickListener {

	@Bind(R.id.home_page) ScrollView homePageView;
	@Bind(R.id.empty) LinearLayout emptyView;
	@Bind(R.id.loading) LinearLayout loadingView;

	@Bind(R.id.ll_recommend) LinearLayout recommendLayout;
	@Bind(R.id.ll_ted) LinearLayout tedLayout;
	@Bind(R.id.ll_speech) LinearLayout speechLayout;
	@Bind(R.id.ll_appreciate) LinearLayout appreciateLayout;

	@Bind(R.id.recommend_gridview) MyGridView recommendGrid;
	@Bind(R.id.ted_gridview) MyGridView tedGrid;
	@Bind(R.id.speech_gridview) MyGridView speechGrid;
	@Bind(R.id.appreciate_gridview) MyGridView appreciateGrid;

	/**
	 * This is the default client from `HttpManager`, shared with the other screens that use it.
	 */
	private AsyncWaeHttpClient httpClient;

	/** {@inheritDoc} */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.open_home_page, null);
	}

	/** {@inheritDoc} */
	@Override
	protected void init() {
		emptyView.setOnClickListener(this);

		// Only the loading view is visible until the first response arrives.
		homePageView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);

		httpClient = HttpManager.getInstance().getDefaultClient();

		loadHomeData();
	}

	/**
	 * 加载首页数据
	 */
	private void loadHomeData() {
		httpClient.execute(new HomeWebpage() {

			/** {@inheritDoc} */
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					Document document) {
				super.onSuccess(statusCode, headers, document);

				// Returns early if the fragment is no longer attached, since the views may be
				// gone.
				if (!isAdded())
					return;

				showHomeData();
			}

			/** {@inheritDoc} */
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Document document, Throwable e) {
				super.onFailure(statusCode, headers, document, e);

				homePageView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 显示加载好的首页数据
	 */
	final void showHomeData() {
		homePageView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);

		// Each list is read from a client attribute key and checked with `size()` without a null
		// check, so all four keys must be present after a successful request.
		List<VideoInfo> recommends = (List<VideoInfo>) httpClient
				.getAttribute("title_recommend");

		if (recommends.size() > 0) {
			recommendLayout.setVisibility(View.VISIBLE);
			setupGrid(recommendGrid, recommends, false);
		} else {
			recommendLayout.setVisibility(View.GONE);
		}

		List<VideoInfo> ted = (List<VideoInfo>) httpClient.getAttribute("title_ted");

		if (ted.size() > 0) {
			tedLayout.setVisibility(View.VISIBLE);
			setupGrid(tedGrid, ted, false);
		} else {
			tedLayout.setVisibility(View.GONE);
		}

		List<VideoInfo> speech = (List<VideoInfo>) httpClient
				.getAttribute("title_speech");

		if (speech.size() > 0) {
			speechLayout.setVisibility(View.VISIBLE);
			setupGrid(speechGrid, speech, false);
		} else {
			speechLayout.setVisibility(View.GONE);
		}

		List<VideoInfo> appreciate = (List<VideoInfo>) httpClient
				.getAttribute("title_appreciation");

		if (appreciate.size() > 0) {
			appreciateLayout.setVisibility(View.VISIBLE);
			// Only the appreciation grid passes true for the adapter's background flag.
			setupGrid(appreciateGrid, appreciate, true);
		} else {
			appreciateLayout.setVisibility(View.GONE);
		}
	}

	private void setupGrid(MyGridView gridView, List<VideoInfo> videos,
			boolean hasBackground) {
		// A new adapter is created on every load, replacing any earlier one on that grid.
		HomeVideoAdapter adapter = new HomeVideoAdapter(getActivity(), videos,
				hasBackground);
		gridView.setAdapter(adapter);
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.empty:
			// Tapping the empty view returns to the loading state and repeats the same request.
			homePageView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadHomeData();
			break;
		}
	}
}
