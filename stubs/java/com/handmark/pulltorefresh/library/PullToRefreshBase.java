// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh): a small working
// container. The served 2.1.1 apklib keeps getFooterSize() protected final, while the app's
// PullToRefreshRecyclerView makes it public, so this replacement is written from its callers:
// a header label, the refreshable view and a footer label; pulling down at the top calls
// onPullDownToRefresh, pulling up at the end calls onPullUpToRefresh, onRefreshComplete settles it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stacks a header label, the subclass's view and a footer label, and turns a vertical drag into a
 * refresh. A move past the touch slop at an edge the subclass reports ready fixes the direction
 * and shows that label. A release at least 48 dp from the press, with a listener set, then calls
 * it and keeps the label until onRefreshComplete; a shorter release hides it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeaderLayout;
    private final TextView mFooterLayout;
    private final int mTouchSlop;
    private final int mPullThreshold;
    private OnRefreshListener2<T> mOnRefreshListener;
    private CharSequence mPullLabel = "上拉加载更多";
    private CharSequence mLastUpdatedLabel = "";
    private float mInitialY;
    private int mPullDirection = 0; // 1 下拉, -1 上拉, 0 没有在拉
    private boolean mRefreshing = false;

    /**
     * setPullLabel here only sets the footer text, and the last-updated label is appended to the
     * header text, while the library's proxy sets the labels of every loading layout its mode
     * shows.
     */
    private final ILoadingLayout mLoadingLayoutProxy = new ILoadingLayout() {
        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedLabel = label;
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
        mHeaderLayout = createLabel(context);
        mRefreshableView = createRefreshableView(context, null);
        mFooterLayout = createLabel(context);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        label.setVisibility(GONE);
        return label;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return mLoadingLayoutProxy;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    protected int getFooterSize() {
        return mFooterLayout.getHeight();
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mPullDirection = 0;
        mHeaderLayout.setVisibility(GONE);
        mFooterLayout.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mInitialY = event.getY();
            mPullDirection = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing) {
            startPullIfReady(event.getY() - mInitialY);
        }
        return mPullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float distance = event.getY() - mInitialY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPullDirection == 0 && !mRefreshing) {
                    startPullIfReady(distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = mPullDirection;
                if (direction != 0 && Math.abs(distance) >= mPullThreshold && mOnRefreshListener != null) {
                    mRefreshing = true;
                    if (direction > 0) {
                        mHeaderLayout.setText("正在刷新... " + mLastUpdatedLabel);
                        mOnRefreshListener.onPullDownToRefresh(this);
                    } else {
                        mFooterLayout.setText("正在加载...");
                        mOnRefreshListener.onPullUpToRefresh(this);
                    }
                } else if (!mRefreshing) {
                    onRefreshComplete();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startPullIfReady(float distance) {
        if (distance > mTouchSlop && isReadyForPullStart()) {
            mPullDirection = 1;
            mHeaderLayout.setText("下拉刷新 " + mLastUpdatedLabel);
            mHeaderLayout.setVisibility(VISIBLE);
        } else if (distance < -mTouchSlop && isReadyForPullEnd()) {
            mPullDirection = -1;
            mFooterLayout.setText(mPullLabel);
            mFooterLayout.setVisibility(VISIBLE);
        }
    }
}
