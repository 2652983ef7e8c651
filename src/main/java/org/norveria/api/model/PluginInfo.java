/*
 * Describes one plugin: its id, icon and download links, name, size, introduction, update message
 * and time, version, download and evaluation counts, type name, score, status byte, a list of
 * PluginImgsInfo images and an entry class name. The fifteen-argument constructor fills every
 * field except plugin_entry_class, which only setPlugin_entry_class sets. toString joins the
 * fields into one line and prints the image list through the list's own toString, whose
 * PluginImgsInfo elements use the default Object form.
 */
package org.norveria.api.model;

import java.sql.Timestamp;
import java.util.List;

public class PluginInfo {
	int plugin_id;
	String plug_icon_link;
	String plugin_name;
	/**
	 * Size is text, so any unit stays inside the value and nothing here parses it.
	 */
	String plugin_size;
	String plugin_introduction;
	String plugin_update_message;
	Timestamp plugin_update_time;
	/**
	 * The version is a String, so comparing versions needs parsing; a plain string compare puts
	 * "1.10" before "1.9".
	 */
	String plugin_version;
	/**
	 * Int count that is 0 after the empty constructor.
	 */
	int plugin_download_count;
	String plug_type_name;
	String plugin_link;
	/**
	 * The score is a String here, while PlugCommentInfo keeps each comment score as a float, so
	 * moving between the two needs parsing.
	 */
	String plugin_score;
	/**
	 * Status code stored as a byte; its values are not defined in this class.
	 */
	byte plugin_status;
	int plugin_evaluate_count;
	/**
	 * Kept by reference from the constructor or setter; it is null after the empty constructor.
	 */
	List<PluginImgsInfo> plug_imgs_list;
	/** 插件入口界面的类名 */
	String plugin_entry_class;

	/**
	 * Leaves the ints and the byte at 0 and every reference null.
	 */
	public PluginInfo() {
		super();
	}

	/**
	 * Fifteen parameters in field order from plugin_id to plug_imgs_list. plugin_entry_class is
	 * not among them and stays null unless it is set afterwards. Adjacent String parameters such
	 * as plugin_link and plugin_score can be swapped without a compile error.
	 */
	public PluginInfo(int plugin_id, String plug_icon_link, String plugin_name,
			String plugin_size, String plugin_introduction,
			String plugin_update_message, Timestamp plugin_update_time,
			String plugin_version, int plugin_download_count,
			String plug_type_name, String plugin_link, String plugin_score,
			byte plugin_status, int plugin_evaluate_count,
			List<PluginImgsInfo> plug_imgs_list) {
		super();
		this.plugin_id = plugin_id;
		this.plug_icon_link = plug_icon_link;
		this.plugin_name = plugin_name;
		this.plugin_size = plugin_size;
		this.plugin_introduction = plugin_introduction;
		this.plugin_update_message = plugin_update_message;
		this.plugin_update_time = plugin_update_time;
		this.plugin_version = plugin_version;
		this.plugin_download_count = plugin_download_count;
		this.plug_type_name = plug_type_name;
		this.plugin_link = plugin_link;
		this.plugin_score = plugin_score;
		this.plugin_status = plugin_status;
		this.plugin_evaluate_count = plugin_evaluate_count;
		this.plug_imgs_list = plug_imgs_list;
	}

	public int getPlugin_id() {
		return plugin_id;
	}

	public void setPlugin_id(int plugin_id) {
		this.plugin_id = plugin_id;
	}

	public String getPlug_icon_link() {
		return plug_icon_link;
	}

	public void setPlug_icon_link(String plug_icon_link) {
		this.plug_icon_link = plug_icon_link;
	}

	public String getPlugin_name() {
		return plugin_name;
	}

	public void setPlugin_name(String plugin_name) {
		this.plugin_name = plugin_name;
	}

	public String getPlugin_size() {
		return plugin_size;
	}

	public void setPlugin_size(String plugin_size) {
		this.plugin_size = plugin_size;
	}

	public String getPlugin_introduction() {
		return plugin_introduction;
	}

	public void setPlugin_introduction(String plugin_introduction) {
		this.plugin_introduction = plugin_introduction;
	}

	public String getPlugin_update_message() {
		return plugin_update_message;
	}

	public void setPlugin_update_message(String plugin_update_message) {
		this.plugin_update_message = plugin_update_message;
	}

	public Timestamp getPlugin_update_time() {
		return plugin_update_time;
	}

	public void setPlugin_update_time(Timestamp plugin_update_time) {
		this.plugin_update_time = plugin_update_time;
	}

	public String getPlugin_version() {
		return plugin_version;
	}

	public void setPlugin_version(String plugin_version) {
		this.plugin_version = plugin_version;
	}

	public int getPlugin_download_count() {
		return plugin_download_count;
	}

	public void setPlugin_download_count(int plugin_download_count) {
		this.plugin_download_count = plugin_download_count;
	}

	public String getPlug_type_name() {
		return plug_type_name;
	}

	public void setPlug_type_name(String plug_type_name) {
		this.plug_type_name = plug_type_name;
	}

	public String getPlugin_link() {
		return plugin_link;
	}

	public void setPlugin_link(String plugin_link) {
		this.plugin_link = plugin_link;
	}

	public String getPlugin_score() {
		return plugin_score;
	}

	public void setPlugin_score(String plugin_score) {
		this.plugin_score = plugin_score;
	}

	public byte getPlugin_status() {
		return plugin_status;
	}

	public void setPlugin_status(byte plugin_status) {
		this.plugin_status = plugin_status;
	}

	public int getPlugin_evaluate_count() {
		return plugin_evaluate_count;
	}

	public void setPlugin_evaluate_count(int plugin_evaluate_count) {
		this.plugin_evaluate_count = plugin_evaluate_count;
	}

	public List<PluginImgsInfo> getPlug_imgs_list() {
		return plug_imgs_list;
	}

	public void setPlug_imgs_list(List<PluginImgsInfo> plug_imgs_list) {
		this.plug_imgs_list = plug_imgs_list;
	}

	public String getPlugin_entry_class() {
		return plugin_entry_class;
	}

	public void setPlugin_entry_class(String plugin_entry_class) {
		this.plugin_entry_class = plugin_entry_class;
	}

	/**
	 * Builds a single bracketed line of name=value pairs. plugin_update_time prints through
	 * Timestamp.toString, and a null field prints as null.
	 */
	@Override
	public String toString() {
		return "PluginInfo [plugin_id=" + plugin_id + ", plug_icon_link="
				+ plug_icon_link + ", plugin_name=" + plugin_name
				+ ", plugin_size=" + plugin_size + ", plugin_introduction="
				+ plugin_introduction + ", plugin_update_message="
				+ plugin_update_message + ", plugin_update_time="
				+ plugin_update_time + ", plugin_version=" + plugin_version
				+ ", plugin_download_count=" + plugin_download_count
				+ ", plug_type_name=" + plug_type_name + ", plugin_link="
				+ plugin_link + ", plugin_score=" + plugin_score
				+ ", plugin_status=" + plugin_status
				+ ", plugin_evaluate_count=" + plugin_evaluate_count
				+ ", plug_imgs_list=" + plug_imgs_list + "]";
	}
}
