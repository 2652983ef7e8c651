/*
 * Shows the evaluation form HTML from the intent in a WebView with JavaScript on, and reports back
 * when the form is done. Each link is loaded inside the view. A URL that contains the
 * evaluateOnline default event counts as completion, and the screen then returns RESULT_OK with
 * the row position it received.
 */
package org.norveria.dean;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.widget.MyProgressDialog;

@SuppressLint("SetJavaScriptEnabled")
public class EvaluateWebViewActivity extends BaseActivity implements View.OnLongClickListener {
    public static final String EXTRA_DATA = "data";

    /**
     * The MIME type for HTML. Used for loading data into the WebView.
     */
    public static final String MIME_TYPE_HTML = "text/html";

    private static final String ENCODING_UTF8 = "utf-8";
    /**
     * Relative links and form actions in the loaded HTML resolve against this base address.
     */
    private static final String BASE_URL = "https://matrix.dean.swust.edu.cn/acadmicManager/";
    private WebView   webView;
    private MyProgressDialog progressDialog;
    /**
     * Row index from EvaluateListActivity, sent back in the result so that screen can remove the
     * row.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dean_evaluate_online);
        webView = (WebView) findViewById(R.id.web_view);
        progressDialog = new MyProgressDialog(this);
        // Shown before loading starts; onPageFinished cancels it.
        progressDialog.show();
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setOnLongClickListener(this);
        position = getIntent().getIntExtra(EvaluateListActivity.POSITION, 0);
        String extraData = getIntent().getStringExtra(EXTRA_DATA);
        webView.loadDataWithBaseURL(
                BASE_URL,
                extraData,
                MIME_TYPE_HTML,
                ENCODING_UTF8,
                null);
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Example: any link whose URL contains the evaluateOnline default event ends this
            // screen with RESULT_OK instead of being loaded.
            if (url.contains("event=evaluateOnline:DEFAULT_EVENT")) {
                Intent intent = new Intent();
                intent.putExtra(EvaluateListActivity.POSITION, position);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                view.loadUrl(url);
            }
            // Returns true because both branches handle the URL themselves.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressDialog.cancel();
        }

        @Override
        public void onReceivedSslError(WebView webView, @NonNull SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // run.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web history, and finishes the screen only when there is
        // none left; a held-down back with history keeps going back.
        boolean result = true;
        // 是否按返回键且可以返回
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // 返回
            webView.goBack();
        }
        // 按返回键但不能返回
        else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 关闭当前界面
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
