/*
 * Lists the courses still waiting for evaluation and opens each course's form in a web view. The
 * list of maps comes from the shared secure client's evaluate_list attribute, and both the adapter
 * and the click listener read that same list by position. A click stores the row's url on the
 * client and runs an EvaluateWebPage request. On success it passes the evaluate_html attribute and
 * the row position to EvaluateWebViewActivity and waits for a result. An OK result removes that
 * row, and the screen closes once the list is empty.
 */
package org.norveria.dean;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.dean.web.EvaluateWebPage;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.widget.MyProgressDialog;
import org.norveria.util.HttpManager;

public class EvaluateListActivity extends BaseActivity {
    /**
     * Client attribute key for the list; each map holds the course name under COURSE and the form
     * address under URL.
     */
    public static final String EVALUATE_LIST = "evaluate_list";
    public static final String COURSE = "course";
    public static final String URL = "url";
    public static final String POSITION = "position";
    private List<Map<String, String>> evaluateList;
    private ListAdapter adapter;
    private LinearLayout emptyView;
    MyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dean_evaluate_list);
        ListView listView = (ListView) findViewById(R.id.evaluate_list);
        emptyView = (LinearLayout) findViewById(R.id.empty);
        // The attribute must already hold a list when this screen opens, since its size is read a
        // few lines below.
        evaluateList = (List<Map<String, String>>) HttpManager.getInstance().getSecureClient().getAttribute(EVALUATE_LIST);
        progressDialog = new MyProgressDialog(this);
        adapter = new ListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
        // An empty list shows the empty view at once; rows are only ever removed here, so the view
        // is never hidden again.
        if (evaluateList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    class ListAdapter extends BaseAdapter {
        private Context context;

        public ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count follows evaluateList directly, so notifyDataSetChanged after a removal is
            // enough to drop a row.
            return evaluateList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up by position in evaluateList rather than through getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no view to recycle, and its TextView is
            // cached in a ViewHolder tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dean_evaluate_list_item, null);
                holder = new ViewHolder();
                holder.courseText = (TextView) convertView.findViewById(R.id.course);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.courseText.setText(evaluateList.get(position).get(COURSE));
            return convertView;
        }
    }

    class ViewHolder {
        TextView courseText;
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            String url = evaluateList.get(position).get(URL);
            openEvaluate(url, position);
        }
    }

    public void openEvaluate(String url, final int position) {
        progressDialog.show();
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // The url is handed to the request as the evaluate_uri client attribute rather than as an
        // argument.
        HttpManager.getInstance().getSecureClient().setAttribute("evaluate_uri", url);
        HttpManager.getInstance().getSecureClient().execute(new EvaluateWebPage() {
            @Override
            public void onDocumentSuccess(int statusCode, Header[] headers, Document doc) {
                // super runs before evaluate_html is read from the client below.
                super.onDocumentSuccess(statusCode, headers, doc);
                progressDialog.cancel();
                String evaluateHtml = (String) HttpManager.getInstance().getSecureClient().getAttribute("evaluate_html");
                Intent intent = new Intent(EvaluateListActivity.this, EvaluateWebViewActivity.class);
                intent.putExtra(EvaluateWebViewActivity.EXTRA_DATA, evaluateHtml);
                // The position travels to the web view and comes back in its result, so the right
                // row can be removed.
                intent.putExtra(POSITION, position);
                // Request code 0 is not checked in onActivityResult; only the result code matters
                // there.
                startActivityForResult(intent, 0);
            }

            @Override
            public void onDocumentFailure(int statusCode, Header[] headers, Document doc, Throwable error) {
                super.onDocumentFailure(statusCode, headers, doc, error);
                progressDialog.cancel();
                Toast.makeText(EvaluateListActivity.this, R.string.system_busy, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result changes anything; a cancelled or backed-out form leaves the list as it
        // is.
        if (resultCode == RESULT_OK) {
            // Passes the OK on to the screen that started this one.
            setResult(RESULT_OK);
            // Example: with three rows and position 1 returned, the middle row is removed, two
            // remain and the success toast shows; when the last row goes, the all-done toast shows
            // and the screen finishes.
            int position = data.getIntExtra(POSITION, 0);
            evaluateList.remove(position);
            adapter.notifyDataSetChanged();
            if (evaluateList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                Toast.makeText(EvaluateListActivity.this, R.string.score_evaluate_list_all_success, Toast.LENGTH_SHORT)
                        .show();
                finish();
            } else {
                Toast.makeText(EvaluateListActivity.this, R.string.score_evaluate_list_success, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpManager.getInstance().getSecureClient().cancelRequests();
    }

}
