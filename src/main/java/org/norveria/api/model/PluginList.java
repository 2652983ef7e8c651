/*
 * Collects PluginInfo entries in one list that callers can fill with addPlugin or replace whole
 * with setPlugin_list.
 */
package org.norveria.api.model;

import java.util.ArrayList;
import java.util.List;

public class PluginList {
	/**
	 * Starts as an empty ArrayList, so addPlugin works on a new instance at once; after
	 * setPlugin_list, later adds go into the list that was passed in.
	 */
	List<PluginInfo> plugin_list = new ArrayList<PluginInfo>();

	public PluginList() {
	}

	public void addPlugin(PluginInfo plugin) {
		plugin_list.add(plugin);
	}

	public List<PluginInfo> getPlugin_list() {
		return plugin_list;
	}

	public void setPlugin_list(List<PluginInfo> plugin_list) {
		this.plugin_list = plugin_list;
	}

	@Override
	public String toString() {
		return "PluginList [plugin_list=" + plugin_list + "]";
	}
}
