/*
 * Shows the server's plugin list as a grid and opens a plugin's entry activity when an item is
 * tapped. init runs after the view exists, attaches an adapter over the plugins list and starts
 * loading at page 1. Each loaded page is appended to that list and the adapter is notified. A full
 * page triggers a request for the next page, so pages arrive one after another.
 */
package org.norveria.frame.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.norveria.api.model.PluginInfo;
import org.norveria.api.model.PluginList;
import org.norveria.api.model.Status;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.frame.R;
import org.norveria.frame.util.Plugin;
import org.norveria.frame.widget.MyGridView;
import org.norveria.util.HttpManager;

/**
 * 发现: 服务器提供的插件 (各模块) 的网格, 点击一项打开该插件的入口界面
 */
public class Application extends BaseFragment implements AdapterView.OnItemClickListener {

    /** 服务器每页给出的插件数 */
    private static final int PAGE_SIZE = 20;

    /**
     * Shared by the adapter, the page callback and the click handler. A grid position indexes
     * straight into this list.
     */
    private List<Plugin> plugins = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frame_application, container, false);
    }

    @Override
    protected void init() {
        MyGridView grid = (MyGridView) getView().findViewById(R.id.plugin_grid);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return plugins.size();
            }

            @Override
            public Object getItem(int position) {
                return plugins.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The plugin's own id serves as the grid item id.
                return plugins.get(position).getId();
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Recycled views are reused, and only the name is reset.
                if (view == null)
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_application_item, parent, false);
                ((TextView) view.findViewById(R.id.plugin_name)).setText(plugins.get(position).getName());
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        // Page numbering starts at 1.
        loadPlugins(1);
    }

    /** 获取一页插件, 满一页时接着获取下一页 */
    private void loadPlugins(final int page) {
        HttpManager.getInstance().getApi().getPlugList(page, new AsyncJsonApiResponseHandle(PluginList.class) {
            @Override
            public void onStatusWithData(Status status, Object data) {
                // A failed or empty reply ends the paging, and the plugins already added stay
                // shown.
                if (status != Status.SUCCESS || data == null)
                    return;
                List<PluginInfo> list = ((PluginList) data).getPlugin_list();
                for (PluginInfo info : list) {
                    Plugin plugin = new Plugin();
                    plugin.setId(info.getPlugin_id());
                    plugin.setName(info.getPlugin_name());
                    plugin.setLabel(info.getPlugin_introduction());
                    plugin.setUrl(info.getPlug_icon_link());
                    plugin.setEntryClass(info.getPlugin_entry_class());
                    plugins.add(plugin);
                }
                adapter.notifyDataSetChanged();
                // For example, with 45 plugins, pages 1 and 2 each bring 20 and page 3 brings 5,
                // so loading stops there. With exactly 40, page 3 is still requested and comes
                // back with none.
                if (list.size() == PAGE_SIZE)
                    loadPlugins(page + 1);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The server-supplied class name is resolved inside this app's package, taken from the
        // activity context.
        intent.setClassName(getActivity(), plugins.get(position).getEntryClass());
        startActivity(intent);
    }
}
