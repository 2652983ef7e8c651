/*
 * Hosts a toolbar with search and history actions above a `ViewPager` of two tabs, `HomePage` and
 * `AllCourses`. The first time the second tab is selected, its "all" category is highlighted.
 * Submitting a search opens `SearchResult` with the query. Both the home button and the back key
 * cancel pending requests on the shared HTTP client before closing, and `StatService` is told of
 * each resume and pause.
 */
package org.norveria.open;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;

import com.baidu.mobstat.StatService;

import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.adapter.FragmentAdapter;
import org.norveria.util.HttpManager;

public class OpenFrame extends BaseActivity implements ViewPager.OnPageChangeListener,
		SearchView.OnQueryTextListener {

	@Bind(R.id.viewpager) ViewPager viewPager;

	/**
	 * A reference to the `AllCourses` fragment is kept so that `onPageSelected` can call
	 * `highlightType` on it.
	 */
	private AllCourses allCourses;

	/**
	 * This flag makes the first-selection highlight happen only once per activity.
	 */
	private boolean allCoursesLoaded = false;

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.open_frame);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setupTabs();
	}

	/**
	 * Setup the tab layout with view pager
	 */
	private void setupTabs() {
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		FragmentAdapter adapter = new FragmentAdapter(
				this.getSupportFragmentManager(), null);

		// 首页（推荐、TED、演讲和文艺欣赏）
		adapter.addFragment(new HomePage(), "首页");
		// 所有课程
		allCourses = new AllCourses();
		adapter.addFragment(allCourses, "全部课程");

		viewPager.setAdapter(adapter);
		// With two pages and a limit of 1, both fragments are kept alive, so `AllCourses` begins
		// loading as soon as the pager creates it.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setOnPageChangeListener(this);
		tabLayout.setupWithViewPager(viewPager);
	}

	/** {@inheritDoc} */
	@Override
	public void onPageSelected(int position) {
		// The first time the all courses tab is selected,
		// highlight the first course type
		if (position == 1 && !allCoursesLoaded) {
			allCourses.highlightType(0);
			allCoursesLoaded = true;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** {@inheritDoc} */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_open_frame, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();

		searchView.setQueryHint(getResources().getString(R.string.search));
		searchView.setOnQueryTextListener(this);

		return super.onCreateOptionsMenu(menu);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Cancels pending requests on the shared client before the activity finishes.
			HttpManager.getInstance().getDefaultClient()
					.cancelAllRequests(true);
			finish();
			break;

		// 播放历史
		case R.id.action_history:
			Intent intent = new Intent();
			intent.setClass(OpenFrame.this, PlayHistory.class);
			startActivity(intent);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to the `SearchView`'s default handling.
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent();
		intent.putExtra("query", query);
		intent.setClass(OpenFrame.this, SearchResult.class);
		startActivity(intent);
		// Returning false also lets the `SearchView` carry out its default submit action.
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();
		// `StatService` is given the same resume and pause events as the activity.
		StatService.onResume(this);
	}

	/** {@inheritDoc} */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		// Cancels pending requests on the shared client before the default back handling closes
		// the activity.
		HttpManager.getInstance().getDefaultClient().cancelAllRequests(true);
		super.onBackPressed();
	}
}
