/*
 * A plain data holder for one news channel: its numeric id and its name, each read and written
 * through a getter and setter.
 */
package org.norveria.api.model;

public class NewsChannelInfo {
	int channel_id;
	String channel_name;

	public int getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}
}
