/*
 * Holds state shared by the channel fragments: the view each inflates itself, a flag marking
 * one-time setup as done, and whether the fragment is currently shown to the user.
 */
package com.daldeto.yixiang.view.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {

    protected View contextView;
    protected boolean fisrtTime_load_done = false;
    protected boolean isFragmentVisible = true;
    
    
    public View getFragmentContextView() {
		return contextView;
	}
    
  	public boolean isFragmentVisible() {
  		return isFragmentVisible;
  	}
  	
	public void setIsFragmentVisible(boolean isFragmentVisible) {
		this.isFragmentVisible = isFragmentVisible;
	}
}
