/*
 * Wraps a list of channel management requests so they travel as one object. The list is kept by
 * reference and is null after the empty constructor.
 */
package org.norveria.api.model;

import java.util.List;

public class ManageChannelRequestList {
	List<ManageChannelRequestInfo> channel_list;

	public ManageChannelRequestList(
			List<ManageChannelRequestInfo> channel_list) {
		this.channel_list = channel_list;
	}

	public ManageChannelRequestList() {
	}

	public List<ManageChannelRequestInfo> getChannel_list() {
		return channel_list;
	}

	public void setChannel_list(List<ManageChannelRequestInfo> channel_list) {
		this.channel_list = channel_list;
	}
}
