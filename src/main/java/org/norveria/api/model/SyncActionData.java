/*
 * Bundles the data for one sync operation: proxy, system-count, plugin and user-service lists,
 * plus a single UserInfo rather than a list. The object can be built whole through the
 * five-argument constructor or empty and filled by setters. Each list is held by reference and
 * handed back unchanged by its getter.
 */
package org.norveria.api.model;

import java.util.List;

/**
 * 用于封装同步操作的数据
 * 
 *
 */
public class SyncActionData {

	// 对应的sysn_proxy_list的表
	List<ProxyInfo> sync_proxy_list;

	// 对应的sync_system_count 的表
	List<UserSystemInfo> sync_system_count;

	// 对应的sync_user_info 的表
	UserInfo sync_user_info;

	// 对应的sync_plug_list 的表
	List<PluginInfo> sync_plug_list;

	// 对应的sync_user_service 的表
	List<UserServiceInfo> sync_user_service;

	/**
	 * Parameter order is proxy list, system count, user info, plugin list, user service. Passing
	 * the wrong list of the same element type is not possible here, because each list has a
	 * different element type, so a mismatch fails to compile.
	 */
	public SyncActionData(List<ProxyInfo> sync_proxy_list,
			List<UserSystemInfo> sync_system_count, UserInfo sync_user_info,
			List<PluginInfo> sync_plug_list, List<UserServiceInfo> sync_user_service) {
		super();
		this.sync_proxy_list = sync_proxy_list;
		this.sync_system_count = sync_system_count;
		this.sync_user_info = sync_user_info;
		this.sync_plug_list = sync_plug_list;
		this.sync_user_service = sync_user_service;
	}

	
	
	public SyncActionData() {
		super();
	}



	public List<ProxyInfo> getSync_proxy_list() {
		return sync_proxy_list;
	}

	public void setSync_proxy_list(List<ProxyInfo> sync_proxy_list) {
		this.sync_proxy_list = sync_proxy_list;
	}

	public List<UserSystemInfo> getSync_system_count() {
		return sync_system_count;
	}

	public void setSync_system_count(List<UserSystemInfo> sync_system_count) {
		this.sync_system_count = sync_system_count;
	}

	public UserInfo getSync_user_info() {
		return sync_user_info;
	}

	public void setSync_user_info(UserInfo sync_user_info) {
		this.sync_user_info = sync_user_info;
	}

	public List<PluginInfo> getSync_plug_list() {
		return sync_plug_list;
	}

	public void setSync_plug_list(List<PluginInfo> sync_plug_list) {
		this.sync_plug_list = sync_plug_list;
	}

	public List<UserServiceInfo> getSync_user_service() {
		return sync_user_service;
	}

	public void setSync_user_service(List<UserServiceInfo> sync_user_service) {
		this.sync_user_service = sync_user_service;
	}



	/**
	 * Calls toString on each list and on the UserInfo, which in turn calls toString on every
	 * element, so the output grows with the size of the lists. A null field prints as "null".
	 */
	@Override
	public String toString() {
		return "SyncActionData [sync_proxy_list=" + sync_proxy_list
				+ ", sync_system_count=" + sync_system_count
				+ ", sync_user_info=" + sync_user_info + ", sync_plug_list="
				+ sync_plug_list + ", sync_user_service=" + sync_user_service
				+ "]";
	}
}
