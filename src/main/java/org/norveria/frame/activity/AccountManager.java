/*
 * Lists the system accounts stored in UserSystemDB by name and opens AccountDetail for the one
 * tapped. The adapter re-queries the table every time it needs its count or a row view, and each
 * query also replaces the accounts field. onItemClick indexes that same field, so a tapped
 * position maps to the row shown there. The extras it sends (userid, passw, title, system_id) are
 * the keys AccountDetail reads.
 */
package org.norveria.frame.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.norveria.database.frame.UserSystemDB;
import org.norveria.frame.R;
import org.norveria.util.DBManager;

/**
 * 账号管理，显示用户所有的系统账户
 */
public class AccountManager extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Created in initDao, which must run before the adapter is attached to the list.
     */
    private AccountAdapter adapter;
    private Dao<UserSystemDB, Integer> dao;
    /**
     * Refreshed by each loadAccountMaps call; onItemClick relies on the adapter having loaded it
     * before any tap.
     */
    private List<UserSystemDB> accounts;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_account_manager);
        ListView listView = (ListView) findViewById(R.id.msg_list);
        initDao();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }



    private void initDao(){
        try {
            dao = DBManager.getInstance().getFrameHelper().getDao(UserSystemDB.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        adapter = new AccountAdapter();
    }



    /**
     * Maps each account to a one-entry map under the key "system_mame", which getView reads back
     * with the same spelling.
     */
    private List<Map<String, String>> loadAccountMaps() {
        try {
            accounts = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for(int i = 0; i<accounts.size();i++){
            Map<String, String> map = new HashMap<String, String>();
            map.put("system_mame", accounts.get(i).system_name);
            list.add(map);
        }

        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(AccountManager.this, AccountDetail.class);
        intent.putExtra("userid", accounts.get(position).username);
        intent.putExtra("passw", accounts.get(position).password);
        intent.putExtra("title", accounts.get(position).system_name);
        intent.putExtra("system_id", accounts.get(position).system_id);
        startActivity(intent);
    }

    /**
     * Caches the row's TextView in the view tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView textView;
    }


    class AccountAdapter extends BaseAdapter {

        public int getCount() {
            return loadAccountMaps().size();
        }

        /**
         * Rows are built only in getView from fresh query results, and clicks use the position, so
         * no item object or id is served.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflates with no parent, which is what the lint suppression on this method
                // covers.
                convertView = LayoutInflater.from(AccountManager.this).inflate(R.layout.frame_common_list_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(loadAccountMaps().get(position).get("system_mame"));
            return convertView;
        }
    }
}
