/*
 * Shows one news article in a WebView. onCreate reads the news id, the department id and an
 * availability flag from the launching intent. Only when that flag is set and a network is present
 * does it show the progress dialog and call refresh, which requests the detail through the shared
 * API client. A successful response goes to showNews, which rewrites the HTML with jsoup on KitKat
 * and later before loading it; any other outcome shows the empty view instead. The destroyed flag,
 * set in onDestroy, makes a late response return without touching the views.
 */
package org.norveria.news;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.norveria.api.model.NewsDetails;
import org.norveria.api.model.Status;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.http.AsyncWaeHttpClient;
import org.norveria.share.Share;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

public class NewsDetail extends BaseActivity {
    WebView webView = null;

    AsyncWaeHttpClient httpClient;
    Button originalHtmlButton;
    LinearLayout emptyView;
    MyProgressDialog progressDialog;
    /**
     * Set by refresh. When false, a click on the button calls refresh again instead of opening the
     * original page.
     */
    private boolean hasNetwork = true;

    private String newsId = null;

    String newsBaseUrl;
    String newsDatetime;
    String newsContent = null;

    /**
     * Comes from the intent's isAvailable extra, default false. When false, no request is made and
     * the empty view is shown.
     */
    private boolean available = false;

    /**
     * Set in onDestroy and checked in the response callback, so a reply arriving after the
     * activity is gone changes nothing.
     */
    private boolean destroyed = false;

    /**
     * Defaults to 1 when the extra is absent. formatHtml chooses its rewrite rules from this
     * value.
     */
    private int departmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);
        setTitle(this.getResources().getString(R.string.title_activity_news_detail));
        originalHtmlButton = (Button) findViewById(R.id.originalHtml);
        originalHtmlButton.setOnClickListener(new ButtonListener());
        webView = (WebView) findViewById(R.id.newsWebView);
        emptyView = (LinearLayout) findViewById(R.id.empty);
        Intent intent = getIntent();
        newsId = intent.getStringExtra("mnews_id");
        departmentId = intent.getIntExtra("departmentId", 1);
        available = intent.getBooleanExtra("isAvailable", false);

        progressDialog = new MyProgressDialog(this);

        // Both the caller's flag and a live network are needed. httpClient is only assigned on
        // this path.
        if (available && NetworkHelper.isNetworkAvailable(this)) {
            progressDialog.show();
            httpClient = HttpManager.getInstance().getDefaultClient();
            refresh();
        } else {
            // The toast appears only when offline. An unavailable item on a working network just
            // shows the empty view silently.
            if (!NetworkHelper.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

            webView.setVisibility(View.GONE);
            originalHtmlButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void requestNewsDetail() {
        // Settings are applied before each request, so they are in place by the time showNews
        // loads the HTML.
        initWebSettings();
        HttpManager.getInstance().getApi().obtainNewsDetail(newsId, new AsyncJsonApiResponseHandle(NewsDetails.class) {
            @Override
            public void onStatusWithData(Status status, Object responseObject) {
                // The request may finish after the activity was destroyed. Returning here avoids
                // touching its views.
                if (destroyed) {
                    return;
                }
                if (status == Status.SUCCESS) {
                    NewsDetails newsDetails = (NewsDetails) responseObject;
                    Log.i("管理订阅列表", newsDetails.toString());
                    newsContent = newsDetails.getNews_info();
                    newsBaseUrl = newsDetails.getNews_base_url();
                    newsDatetime = newsDetails.getNews_datetime();
                    // Both branches pass newsBaseUrl, so a null value reaches showNews as a null
                    // base URL either way.
                    if (newsBaseUrl == null)
                        showNews(newsBaseUrl, newsContent, false);
                    else
                        showNews(newsBaseUrl, newsContent, true);

                } else {
                    // Every non-success status stops the spinner and falls back to the empty view.
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }

                    webView.setVisibility(View.GONE);
                    originalHtmlButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    public class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.originalHtml:
                    // After refresh found no network, the button reads as a retry. Otherwise a
                    // click opens the original page and hides the button.
                    if (hasNetwork) {
                        showOriginalPage();
                        originalHtmlButton.setVisibility(View.GONE);
                    } else {
                        refresh();
                    }
                    break;
            }
        }
    }

    public void refresh() {
        // Relabels the button to match current connectivity and records the result in hasNetwork.
        // Only with a network is the detail requested.
        if (!NetworkHelper.isNetworkAvailable(this)) {
            Toast.makeText(this, this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            hasNetwork = false;
            originalHtmlButton.setText(this.getResources().getString(R.string.newsset_button_to_refresh));
        } else {
            originalHtmlButton.setText(this.getResources().getString(R.string.newsset_button_originalhtml));
            hasNetwork = true;
            requestNewsDetail();
        }
    }

    public void initWebSettings() {
        // Lays content out in a single column scaled to fit. The default zoom follows screen
        // density: low gives CLOSE, medium gives MEDIUM and high gives FAR. Any other density
        // keeps the WebView's default zoom.
        WebSettings settings = webView.getSettings();
        settings.setBlockNetworkImage(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        if (mDensity == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
    }

    private String formatHtml(String html) {
        // Parses the article with jsoup and replaces inline styles so that tables, some divs and
        // images stretch to the screen width, then serialises the whole document back.
        Document doc = Jsoup.parse(html);
        Elements es;
        /**修改每篇新闻的table元素的宽度为 100%*/
        if (departmentId == 9 || departmentId == 10 || departmentId == 14 || departmentId == 15) {
            // Only departments 9, 10, 14 and 15 reach here. Any earlier inline style on their
            // tables is overwritten, not merged.
            es = doc.getElementsByTag("table");
            if (es.size() != 0) {
                for (Element e : es) {
                    e.attr("style", "width:100%;height:auto");
                }
            }
        }


        /***类别 15 的新闻中 div 元素的宽度也改为 100%*/
        if (departmentId == 15) {
            es = doc.getElementsByTag("div");
            if (es.size() != 0) {
                for (Element e : es) {
                    e.attr("style", "width:100%;height:auto");
                }
            }
        }


        /**修改每篇新闻的所有img元素的宽度为 100%*/
        es = doc.getElementsByTag("img");
        if (es.size() != 0) {
            // i counts every image seen so far, including a skipped first one, so it always equals
            // the image's index in es.
            int i = 0;
            for (Element e : es) {
                /**这些类别的新闻第一张图片不作修改*/
                if ((departmentId == 1 || departmentId == 16 || departmentId == 8 || departmentId == 9 || departmentId == 13 || departmentId == 15 || departmentId == 17) && (i == 0)) {
                    // For departments 1, 8, 9, 13, 15, 16 and 17, the image at index 0 keeps all
                    // its attributes.
                    i++;
                    continue;
                }
                if (departmentId == 9 || departmentId == 10 || departmentId == 14 || departmentId == 15) {
                    if (e.hasAttr("border")) {
                        e.removeAttr("border");
                    }
                    // Images with neither width nor height get 500 by 300 attributes. The inline
                    // style set just below still decides their displayed size.
                    if (!e.hasAttr("width") && !e.hasAttr("height")) {
                        e.attr("width", "500");
                        e.attr("height", "300");
                    }
                    // An image already styled with display:none keeps that style, so it stays
                    // hidden.
                    if (!e.attr("style").contains("display:none")) {
                        e.attr("style", "width:100%;height:auto");
                    } else {
                        System.out.println("==============none===============");
                    }
                    /**类别 15 的新闻有三张以上图片时隐藏最后一张*/
                    if ((es.size() >= 3) && (i == (es.size() - 1)) && (departmentId == 15)) {
                        // Example: with four images in department 15, the image at index 3 gets
                        // display:none, replacing the width style just set. With two images,
                        // nothing is hidden.
                        e.attr("style", "display:none");
                    }
                } else {
                    if (!e.attr("style").contains("display:none")) {
                        e.attr("style", "width:100%;height:auto");
                    } else {
                        System.out.println("==============none===============");
                    }
                }
                i++;
            }
        }

        // jsoup wraps parsed fragments in html, head and body elements, so the full document is
        // returned.
        return doc.toString();
    }

    public static int getSdkVersion() {
        // Parses the string form of the SDK level. A non-numeric value yields 0, which makes
        // showNews skip formatHtml.
        int result = 0;
        try {
            result = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    public void showNews(String newsbaseurl, String newscontent, boolean haveBaseUrl) {
        webView.setVisibility(View.VISIBLE);
        originalHtmlButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");

        String newsRealContent;
        // Below KitKat, the raw HTML is loaded unchanged.
        if (getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            newsRealContent = formatHtml(newscontent);
        } else {
            newsRealContent = newscontent;
        }
        if (haveBaseUrl) {
            // A null MIME type and encoding let the WebView fall back to text/html. Relative links
            // resolve against newsbaseurl.
            webView.loadDataWithBaseURL(newsbaseurl, newsRealContent, null, null, null);
        } else {
            webView.loadDataWithBaseURL(null, newsRealContent, null, null, null);
        }

        // Closing the dialog here ends the spinner started in onCreate.
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    public void showOriginalPage() {
        // Installs a client that intercepts link taps, then loads newsDatetime as the page
        // address.
        webView.setWebViewClient(new webViewClient());
        webView.loadUrl(newsDatetime);
    }

    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from following tapped links; the view only scrolls
            // back to the top.
            webView.scrollTo(0, 0);
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // Set before the dialog is dismissed so that a pending response returns early in
        // requestNewsDetail.
        destroyed = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_news_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        // Only the share item is handled here. Every other item goes to the base class, whose
        // result is returned.
        if (item.getItemId() == R.id.action_share) {
            Share share = new Share(this);
            share.shareScreen("我正在使用i西科查看新闻，小伙伴们快来试试吧！");
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }
}
