/*
 * Wraps a list of ProxyInfo entries as one object. The list is kept by reference and is null after
 * the empty constructor.
 */
package org.norveria.api.model;

import java.util.List;

public class ProxyList {
	List<ProxyInfo> proxy_list;

	public ProxyList(List<ProxyInfo> proxy_list) {
		this.proxy_list = proxy_list;
	}

	public ProxyList() {
	}

	public List<ProxyInfo> getProxy_list() {
		return proxy_list;
	}

	public void setProxy_list(List<ProxyInfo> proxy_list) {
		this.proxy_list = proxy_list;
	}
}
