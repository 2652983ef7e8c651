/*
 * One channel management request that pairs an action string with an int channel id, both set only
 * through setters; the id defaults to 0.
 */
package org.norveria.api.model;

public class ManageChannelRequestInfo {
	String channel_action;
	int channel_id;

	public int getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}

	public String getChannel_action() {
		return channel_action;
	}

	public void setChannel_action(String channel_action) {
		this.channel_action = channel_action;
	}
}
