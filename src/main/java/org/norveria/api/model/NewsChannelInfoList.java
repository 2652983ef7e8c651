/*
 * Wraps a list of NewsChannelInfo entries in one object. The list reference is kept as given and
 * is null after the empty constructor.
 */
package org.norveria.api.model;

import java.util.List;

public class NewsChannelInfoList {
	List<NewsChannelInfo> channel_list;

	public NewsChannelInfoList(List<NewsChannelInfo> channel_list) {
		this.channel_list = channel_list;
	}

	public NewsChannelInfoList() {
	}

	public List<NewsChannelInfo> getChannel_list() {
		return channel_list;
	}

	public void setChannel_list(List<NewsChannelInfo> channel_list) {
		this.channel_list = channel_list;
	}
}
