/*
 * One image entry for a plugin: a link string and a byte status code, both set through setters,
 * with the status defaulting to 0.
 */
package org.norveria.api.model;

public class PluginImgsInfo {
	String plugin_imgs_link;
	byte plugin_imgs_status;

	public String getPlugin_imgs_link() {
		return plugin_imgs_link;
	}

	public void setPlugin_imgs_link(String plugin_imgs_link) {
		this.plugin_imgs_link = plugin_imgs_link;
	}

	public byte getPlugin_imgs_status() {
		return plugin_imgs_status;
	}

	public void setPlugin_imgs_status(byte plugin_imgs_status) {
		this.plugin_imgs_status = plugin_imgs_status;
	}
}
