/*
 * One user comment on a plugin: the author's nick name, an anonymous flag, the content text, the
 * posting time, a float score and the id of the plugin it belongs to. Only setters fill it, so
 * numeric fields start at 0 and object fields at null.
 */
package org.norveria.api.model;

import java.sql.Timestamp;

public class PlugCommentInfo {
	String nick_name;
	/**
	 * Stored as a byte rather than a boolean, so any value from -128 to 127 is accepted and
	 * nothing here limits it to 0 or 1.
	 */
	byte plug_comment_anonymous;
	String plug_comment_content;
	Timestamp plug_comment_datetime;
	/**
	 * Float score with no range enforced by this class.
	 */
	float plug_comment_score;
	int plugin_id;

	public String getPlug_comment_content() {
		return plug_comment_content;
	}

	public void setPlug_comment_content(String plug_comment_content) {
		this.plug_comment_content = plug_comment_content;
	}

	public Timestamp getPlug_comment_datetime() {
		return plug_comment_datetime;
	}

	public void setPlug_comment_datetime(Timestamp plug_comment_datetime) {
		this.plug_comment_datetime = plug_comment_datetime;
	}

	public int getPlugin_id() {
		return plugin_id;
	}

	public void setPlugin_id(int plugin_id) {
		this.plugin_id = plugin_id;
	}

	public float getPlug_comment_score() {
		return plug_comment_score;
	}

	public void setPlug_comment_score(float plug_comment_score) {
		this.plug_comment_score = plug_comment_score;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public byte getPlug_comment_anonymous() {
		return plug_comment_anonymous;
	}

	public void setPlug_comment_anonymous(byte plug_comment_anonymous) {
		this.plug_comment_anonymous = plug_comment_anonymous;
	}
}
