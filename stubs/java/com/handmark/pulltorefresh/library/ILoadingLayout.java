// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh): the labels of the
// refresh header and footer. Called members only.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);
}
