/*
 * Connection details for one proxy server: a numeric id, the host domain, a port, a login user
 * name and password, a mark string, a version number and a byte status. Only setters fill it, so
 * ints start at 0 and strings at null.
 */
package org.norveria.api.model;

public class ProxyInfo {
	int proxy_id;
	String proxy_domain;
	/**
	 * TCP ports run from 0 to 65535, but this field accepts any int, so range checks belong to the
	 * caller.
	 */
	int proxy_port;
	String proxy_user_name;
	/**
	 * Held as a String and returned unchanged by its getter.
	 */
	String proxy_user_password;
	String proxy_mark;
	/**
	 * Int version that defaults to 0.
	 */
	int proxy_version;
	byte proxy_status;

	public int getProxy_id() {
		return proxy_id;
	}

	public void setProxy_id(int proxy_id) {
		this.proxy_id = proxy_id;
	}

	public String getProxy_domain() {
		return proxy_domain;
	}

	public void setProxy_domain(String proxy_domain) {
		this.proxy_domain = proxy_domain;
	}

	public int getProxy_port() {
		return proxy_port;
	}

	public void setProxy_port(int proxy_port) {
		this.proxy_port = proxy_port;
	}

	public String getProxy_user_name() {
		return proxy_user_name;
	}

	public void setProxy_user_name(String proxy_user_name) {
		this.proxy_user_name = proxy_user_name;
	}

	public String getProxy_user_password() {
		return proxy_user_password;
	}

	public void setProxy_user_password(String proxy_user_password) {
		this.proxy_user_password = proxy_user_password;
	}

	public String getProxy_mark() {
		return proxy_mark;
	}

	public void setProxy_mark(String proxy_mark) {
		this.proxy_mark = proxy_mark;
	}

	public int getProxy_version() {
		return proxy_version;
	}

	public void setProxy_version(int proxy_version) {
		this.proxy_version = proxy_version;
	}

	public byte getProxy_status() {
		return proxy_status;
	}

	public void setProxy_status(byte proxy_status) {
		this.proxy_status = proxy_status;
	}
}
