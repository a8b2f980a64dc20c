package com.daldeto.yixiang.view.fragment;

import com.daldeto.yixiang.entity.ChannelItem;

/**
 * Fragment tied to one ChannelItem, which must be set before the lifecycle callbacks run.
 */
public class BaseOutterFragment extends BaseFragment {
	
	protected ChannelItem channelItem;
	
	public ChannelItem getChannelItem() {
		return channelItem;
	}

	public void setChannelItem(ChannelItem channelItem) {
		this.channelItem = channelItem;
	}

}
