package com.daldeto.yixiang.view.fragment;

import android.os.Bundle;

import com.daldeto.yixiang.entity.ChannelItem;

/**
 * Fragment tied to one ChannelItem, which must be set before the lifecycle callbacks run. The item
 * is kept in the arguments too, so a fragment the system recreates has it again in onCreate.
 */
public class BaseOutterFragment extends BaseFragment {
	
	protected ChannelItem channelItem;
	
	public ChannelItem getChannelItem() {
		return channelItem;
	}

	public void setChannelItem(ChannelItem channelItem) {
		this.channelItem = channelItem;
		Bundle arguments = new Bundle();
		arguments.putParcelable("channelItem", channelItem);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (channelItem == null && getArguments() != null) {
			channelItem = getArguments().getParcelable("channelItem");
		}
		super.onCreate(savedInstanceState);
	}

}
