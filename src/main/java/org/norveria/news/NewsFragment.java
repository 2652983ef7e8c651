/*
 * Lists one department's news in a pull-to-refresh ListView. onCreateView loads a first page;
 * pulling down fetches items beyond the first one and pulling up items beyond the last. loadNews
 * merges the result into newsList or replaces it, then rebuilds the adapter. When offline, or when
 * the server is unavailable, a database-backed adapter is shown and NewsFrame's handler gets code
 * 0 or 2; live responses send code 1. A NOT_LOGIN status logs in again and reloads. hasNetwork and
 * hasData decide whether onStop rewrites this department's cached rows and where item clicks read
 * news ids.
 */
package org.norveria.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.norveria.api.model.NewsDetailInfo;
import org.norveria.api.model.NewsDetailInfoList;
import org.norveria.api.model.Status;
import org.norveria.api.model.UserInfo;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.database.news.NewsTable;
import org.norveria.frame.R;
import org.norveria.news.adapter.NewsListAdapter;
import org.norveria.news.adapter.NewsListForWebAdapter;
import org.norveria.news.util.NewsUtils;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

@SuppressLint("SimpleDateFormat")
public class NewsFragment extends Fragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    static final String TAG = NewsFragment.class.getSimpleName();

    PullToRefreshListView listView;
    LinearLayout accidentTips;
    LinearLayout emptyView;
    private TextView tipsText;
    private ProgressBar progressBar;

    private NewsListAdapter listAdapter;
    private int departmentId;
    /**
     * Set to 10 in onCreateView. It is used both as the request page size and as the number of
     * items onStop caches.
     */
    private int pageSize;


    /**
     * Holds the live items. A full reload or a first page replaces it; later pulls extend it
     * through mergeNews.
     */
    NewsDetailInfoList newsList;
    NewsListForWebAdapter webAdapter;

    private boolean hasNetwork;
    /**
     * Set true only by a non-empty live page and never reset afterwards.
     */
    boolean hasData;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_fragment, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.inews_fragment_listview);
        accidentTips = (LinearLayout) view.findViewById(R.id.accident_tips);
        emptyView = (LinearLayout) view.findViewById(R.id.empty);
        tipsText = (TextView) view.findViewById(R.id.tips_text);
        progressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
        // hasNetwork is sampled here and set again when live data arrives. It decides both whether onStop rewrites the cache
        // and which source item clicks read from.
        hasNetwork = false;
        hasData = false;

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);


        tipsText.setText(R.string.loading);
        accidentTips.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(this);


        departmentId = getArguments().getInt("id");
        pageSize = 10;
        hasNetwork = NetworkHelper.isNetworkAvailable(getActivity());
        // 数据源
        newsList = new NewsDetailInfoList();
        // The first load sends today's date as yyyyMMdd with direction 2 and isRefresh true, so
        // the result replaces newsList.
        String timestamp = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        loadNews((byte) 2, timestamp, true);


        return view;
    }

    public void disableListFocus() {
        listView.setFocusable(false);
    }

    @Override
    public void onStop() {
//        数据有变化时才同步删除并缓存数据库
        if (hasNetwork && hasData) {
            // Deletion comes first so that stale rows for this department do not remain beside the
            // new ones. Then up to pageSize current items are written.
            deleteCachedNews();
            cacheNews(pageSize);
        }

        super.onStop();
    }


    private void deleteCachedNews() {
        // Walks every row in the table and deletes those with this department id. An SQLException
        // ends the walk and is only printed.
        try {
            Dao<NewsTable, ?> newsDB = DBManager.getInstance().getNewsHelper().getDao(NewsTable.class);
            for (NewsTable news : newsDB) {
                if (news.department_id == departmentId) {
                    newsDB.delete(news);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }


        Log.d("Log", "===deleteDB===" + departmentId + "================");

    }


    private void cacheNews(int size) {
        try {
            Dao<NewsTable, ?> newsDB = DBManager.getInstance().getNewsHelper().getDao(NewsTable.class);


            // Stops at the smaller of size and the list length. Example: with 25 items loaded and
            // size 10, only items 0 to 9 are cached; with 4 items loaded, all 4 are.
            for (int i = 0; i < size && i < newsList.getNewsdetail_list().size(); i++) {
                NewsTable news = new NewsTable();
                news.department_id = departmentId;
                news.news_id = newsList.getNewsdetail_list().get(i).getNews_id();
                news.news_title = newsList.getNewsdetail_list().get(i).getNews_title();
                news.news_base_url = newsList.getNewsdetail_list().get(i).getNews_base_url();
                news.news_icon_url = newsList.getNewsdetail_list().get(i).getNews_icon_url();
                news.news_time = newsList.getNewsdetail_list().get(i).getNews_datetime();
                news.news_timestamp = newsList.getNewsdetail_list().get(i).getNews_timestamp();
                news.news_remark = newsList.getNewsdetail_list().get(i).getNews_remark();

                // createOrUpdate updates a row whose id already exists instead of inserting a
                // second one.
                newsDB.createOrUpdate(news);

            }


        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String timestamp;
        // Before any live data there is no first item, so the current time is sent. Otherwise the
        // first item's timestamp is sent with direction 1.
        if (!hasData) {
            timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        } else {
            timestamp = newsList.getNewsdetail_list().get(0).getNews_timestamp();

        }
        loadNews((byte) 1, timestamp, false);

    }


    @Override
    public void onPullUpToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        String timestamp;
        if (!hasData) {
            timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        } else {
            // The last item's timestamp is sent with direction 2, so paging continues from the end
            // of the list.
            int size = newsList.getNewsdetail_list().size();
            timestamp = newsList.getNewsdetail_list().get(size - 1).getNews_timestamp();
        }
        loadNews((byte) 2, timestamp, false);
    }

    final void loadNews(final byte upOrDown, String timestamp, final boolean isRefresh) {
        // upOrDown is sent to the server and also tells mergeNews where to insert. When isRefresh
        // is true, the result replaces newsList and a failure shows the empty view instead of a
        // toast.
        if (!NetworkHelper.isNetworkAvailable(getActivity())) {
            listView.onRefreshComplete();

            // When offline with cached news, the tips hide and the handler gets code 0; without
            // cached news, a network error text replaces the spinner. Either way a database-backed
            // adapter is installed.
            if (!NewsUtils.hasNews()) {
                tipsText.setText(R.string.network_error);
                accidentTips.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                accidentTips.setVisibility(View.GONE);
                Message message = new Message();
                message.what = 0;
                NewsFrame.handler.sendMessage(message);
            }

            listAdapter = new NewsListAdapter(getActivity(), departmentId);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new OnListViewItemClickListener());
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            disableListFocus();

        } else {
            HttpManager.getInstance().getApi().obtainNewsList(pageSize, departmentId, upOrDown, timestamp, new AsyncJsonApiResponseHandle(NewsDetailInfoList.class) {

                @Override
                public void onStatusWithData(Status status, Object responseObject) {
                    // The fragment may be detached by the time the response arrives. getActivity
                    // then returns null and the callback does nothing.
                    if (getActivity() == null) {
                        return;
                    }
                    listView.onRefreshComplete();
                    accidentTips.setVisibility(View.GONE);


                    // Handler code 1 is sent for every response that gets this far, whatever its
                    // status.
                    Message message = new Message();
                    message.what = 1;
                    NewsFrame.handler.sendMessage(message);

                    if (status == Status.SUCCESS && responseObject != null) {
                        NewsDetailInfoList page = (NewsDetailInfoList) responseObject;
                        Log.i(TAG, page.toString());

                        // An empty page leaves newsList and the adapter as they were.
                        if (page.getNewsdetail_list().size() > 0) {
                            hasData = true;
                            hasNetwork = true;
                            // Pulls merge new items into the list. A full reload, or a pull onto a
                            // list that has no live items yet, replaces it.
                            if (!isRefresh && newsList.getNewsdetail_list() != null) {
                                mergeNews(page, upOrDown);
                            } else {
                                newsList = page;
                            }
                            listView.setVisibility(View.VISIBLE);

                            // A fresh adapter is built over the whole newsList after each page,
                            // replacing any database-backed adapter.
                            webAdapter = new NewsListForWebAdapter(getActivity(), newsList);
                            listView.setAdapter(webAdapter);
                            listView.setOnItemClickListener(new OnListViewItemClickListener());
                            disableListFocus();


                        } else {
                            // A pull that returns nothing shows a toast; a full reload ends
                            // silently.
                            if (!isRefresh) {
                                Toast.makeText(getActivity(), "没有更多新闻了", Toast.LENGTH_SHORT).show();
                            }

                        }
                    } else if (status == Status.NOT_LOGIN) {
                        loginAndReload();
                    } else if (status == Status.SERVER_UNAVAILABLE) {
                        showOfflineNews();
                    } else {
                        // For other failures, a pull shows a timeout toast. A full reload shows
                        // the tappable empty view instead, so the user can retry through onClick.
                        if (!isRefresh) {
                            Toast.makeText(getActivity(), "获取新闻超时，请重试", Toast.LENGTH_SHORT).show();
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }

            });

        }

    }

    final void loginAndReload() {
        try {
            Dao<UserInfoDB, ?> users = DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class);
            // Logs in again with the first stored user. On success the list is reloaded from
            // scratch; on failure the tappable empty view is shown.
            UserInfoDB user = users.queryForAll().get(0);
            HttpManager.getInstance().getApi().login(user.user_stu_id, user.user_password, 1, new AsyncJsonApiResponseHandle(UserInfo.class) {

                @Override
                public void onStatusWithData(Status status, Object responseObject) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (status == Status.SUCCESS) {
                        // The retry after login is a full reload for today's date, the same as in
                        // onCreateView.
                        String timestamp = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
                        loadNews((byte) 2, timestamp, true);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Newer items (pull down, direction 1) go before the existing ones, older ones after them. An
     * item is dropped when any existing id equals its id.
     */
    private void mergeNews(NewsDetailInfoList page, byte upOrDown) {
        // Example: existing ids [5,4] and a pull-down page [7,6,5]. 7 goes to index 0 and 6 to
        // index 1, because front keeps the page's order; 5 is dropped. The result is [7,6,5,4].
        // With direction 2, new items are appended at the end instead.
        int equal, front = 0;
        List<NewsDetailInfo> items = newsList.getNewsdetail_list();
        for (int i = 0; i < page.getNewsdetail_list().size(); i++) {
            equal = 0;
            for (int j = 0; j < newsList.getNewsdetail_list().size(); j++) {
                if (newsList.getNewsdetail_list().get(j).getNews_id().equals(page.getNewsdetail_list().get(i).getNews_id())) {
                    equal = 1;
                }
            }
            if (equal == 0)
                items.add(upOrDown == 1 ? front++ : items.size(), page.getNewsdetail_list().get(i));
        }
        newsList.setNewsdetail_list(items);
    }

    final void showOfflineNews() {
        // With cached news, the handler gets code 2 and the database adapter is shown. Without it,
        // only the empty view appears.
        if (NewsUtils.hasNews()) {
            Message message = new Message();
            message.what = 2;
            NewsFrame.handler.sendMessage(message);

            listAdapter = new NewsListAdapter(getActivity(), departmentId);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new OnListViewItemClickListener());
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            disableListFocus();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    class OnListViewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // List positions are offset by one from the data, so position 1 maps to item 0.
            int index = position - 1;
            Intent intent = new Intent();
            // With live data, the id comes straight from newsList and the detail page may fetch
            // it. Otherwise, the cached entry's title is looked up in the database, the first row
            // with that title supplies the id, and the detail page is told the item is
            // unavailable.
            if (hasNetwork && hasData) {
                intent.putExtra("mnews_id", newsList.getNewsdetail_list().get(index).getNews_id());
                intent.putExtra("isAvailable", true);
            } else {
                String newsTitle = listAdapter.newsList.get(index).get("news_title").toString();

                try {
                    Dao<NewsTable, ?> newsDB = DBManager.getInstance().getNewsHelper().getDao(NewsTable.class);
                    List<NewsTable> newsForId = newsDB.queryForEq("news_title", newsTitle);
                    intent.putExtra("mnews_id", newsForId.get(0).news_id);
                } catch (SQLException e) {
                    e.printStackTrace();
                }


                intent.putExtra("isAvailable", false);
            }
            // The department id is passed on so that NewsDetail's formatHtml applies this
            // department's rules.
            intent.putExtra("departmentId", departmentId);
            intent.setClass(getActivity(), NewsDetail.class);
            startActivity(intent);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty:
                // Tapping the empty view hides it and the list, shows the loading tips and runs a
                // full reload for today's date.
                tipsText.setText(R.string.loading);
                accidentTips.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                String timestamp = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
                loadNews((byte) 2, timestamp, true);
                break;
        }

    }
}
