/*
 * Shows the exam schedule stored in the local database and refreshes it from the dean site. On
 * create it opens the account and exam DAOs. With no stored account it sends the user to DeanLogin
 * marked EXAM; when opened with the login flag it fetches the exam page at once. The refresh menu
 * action puts the first stored account's ID and password on the shared secure client, logs in
 * through LoginDean and then requests the exam page. Every fetch ends in updateView, which shows
 * or hides the empty view by the exam row count and sets a new ExamAdapter.
 */
package org.norveria.dean;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;

import com.baidu.mobstat.StatService;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.database.dean.AccountDB;
import org.norveria.database.dean.ExamDB;
import org.norveria.dean.adapter.ExamAdapter;
import org.norveria.dean.web.ExamWebPage;
import org.norveria.dean.web.ScoreWebPage;
import org.norveria.dean.web.series.LoginDean;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.share.Share;
import org.norveria.util.DBManager;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

public class ExamActivity extends BaseActivity {
    @Bind(R.id.exam_listview)
    ListView examListView;
    @Bind(R.id.empty)
    LinearLayout emptyView;
    private Dao<ExamDB, String> examDao;
    private Dao<AccountDB, String> accountDao;
    MyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局文件
        setContentView(R.layout.dean_exam);
        // 初始化控件
        progressDialog = new MyProgressDialog(this);

        // 查询数据库
        try {
            accountDao = DBManager.getInstance().getDeanHelper().getDao(AccountDB.class);
            examDao = DBManager.getInstance().getDeanHelper().getDao(ExamDB.class);
            // finish only schedules the close, so the lines after this block still run in this
            // call.
            if (accountDao.countOf() == 0) {
                Intent intent = new Intent();
                intent.setClass(ExamActivity.this, DeanLogin.class);
                intent.putExtra(DeanLogin.ACTIVITY_MARK_EXTRA, DeanLogin.EXAM);
                startActivity(intent);
                finish();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 是否为登陆后进入的本界面
        boolean isLogin = getIntent().getBooleanExtra(DeanLogin.LOGIN, false);

        // 若是,刷新
        if (isLogin) {
            // The flag comes from DeanLogin only after a successful login, so the exam page is
            // requested here without another login.
            fetchExamData();
        }

        // 更新列表视图
        updateView();
    }

    /**
     * 更新列表视图
     */
    final void updateView() {
        // The count stays 0 when the query fails, so a database error shows the empty view.
        int count = 0;
        try {
            count = (int) examDao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // A new adapter is set on every call, including after a failed fetch.
        setExamAdapter();
    }

    /**
     * 设置适配器
     */
    private void setExamAdapter() {
        examListView.setAdapter(new ExamAdapter(ExamActivity.this));
    }

    // 创建菜单操作选项
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the score screen's menu; only its refresh and share items are handled here, and
        // all others go to the default handling.
        getMenuInflater().inflate(R.menu.menu_dean_score, menu);
        return true;
    }

    // 菜单项点击时响应
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_refresh:
                refreshData();
                break;
            case R.id.action_share:
                // 分享
                Share share = new Share(ExamActivity.this);
                share.shareScreen("我正在使用i西科查询考试，小伙伴们快来试试吧！");
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void refreshData() {
        // 判断网络是否正常
        if (!NetworkHelper.isAnyNetworkConnected(this)) {
            Toast.makeText(this, R.string.network_error,
                    Toast.LENGTH_SHORT).show();
        } else {
            progressDialog.show();
            progressDialog.setMessage(getResources().getString(R.string.refreshing));
            // 若数据查询结果不为空时
            try {
                // Only the first account is used, because the loop breaks after one row; with no
                // rows, the client attributes are left unchanged.
                for (AccountDB account : accountDao.queryForAll()) {
                    // 获取用户名
                    String userId = account.user_id;
                    // 获取密码
                    String password = account.password;

                    // 把用户名和密码加入http客户端
                    HttpManager.getInstance().getSecureClient().setAttribute("user_name", userId);
                    HttpManager.getInstance().getSecureClient().setAttribute("password", password);
                    break;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // 发送登录请求
            new LoginDean(HttpManager.getInstance().getSecureClient(), false) {
                // The exam page is requested only after the login succeeds; a failed login shows
                // the returned message and leaves the list as it is.
                @Override
                public void onLoginSuccess() {
                    // 请求考试安排页面
                    HttpManager.getInstance().getSecureClient().execute(new ExamWebPage() {
                        @Override
                        public void onDocumentSuccess(int statusCode, Header[] headers, Document doc) {
                            super.onDocumentSuccess(statusCode, headers, doc);
                            // 取消对话框
                            progressDialog.cancel();
                            // 更新视图
                            updateView();
                        }

                        @Override
                        public void onDocumentFailure(int statusCode, Header[] headers, Document doc, Throwable error) {
                            // On failure the view is still rebuilt from the database, so earlier
                            // rows stay visible, and a busy toast is shown.
                            super.onDocumentFailure(statusCode, headers, doc, error);
                            // 取消对话框
                            progressDialog.cancel();
                            // 更新视图
                            updateView();
                            Toast.makeText(ExamActivity.this, R.string.system_busy, Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                @Override
                public void onLoginFailure(String message) {
                    progressDialog.cancel();
                    // 提示错误信息
                    Toast.makeText(ExamActivity.this, message, Toast.LENGTH_SHORT).show();
                }

            }.run();

        }

    }

    /**
     * 加载考试安排数据
     */
    private void fetchExamData() {
        progressDialog.show();
        progressDialog.setMessage(getResources().getString(R.string.refreshing));
        HttpManager.getInstance().getSecureClient().execute(new ExamWebPage() {
            @Override
            public void onDocumentSuccess(int statusCode, Header[] headers, Document doc) {
                super.onDocumentSuccess(statusCode, headers, doc);
                // 取消对话框
                progressDialog.cancel();
                updateView();
            }

            @Override
            public void onDocumentFailure(int statusCode, Header[] headers, Document doc, Throwable error) {
                super.onDocumentFailure(statusCode, headers, doc, error);
                progressDialog.cancel();
                // 更新视图
                updateView();
                Toast.makeText(ExamActivity.this, R.string.system_busy, Toast.LENGTH_SHORT).show();
            }
        });
        // Sent straight after the exam request, without waiting for it and with no callbacks
        // overridden, so nothing on this screen reacts to its result.
        HttpManager.getInstance().getSecureClient().execute(new ScoreWebPage());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen's resume and pause to the statistics service, one call for each.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }



}
