/*
 * Web view that watches raw touches for extra gestures on top of normal scrolling.
 * dispatchTouchEvent drops a lift that comes soon after the previous one. onTouchEvent tracks each
 * gesture with a VelocityTracker from press to lift: a long pull down from the top reloads the
 * page, and a fast, long horizontal fling reports a left or right swipe to the registered
 * IMyWebViewCallBack. Scroll changes go to an optional onScrollInterface, which
 * MyWebviewSettingHelper uses for its scroll and bottom checks.
 */
package com.daldeto.yixiang.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.WebView;

/**
 * 自定义webview，处理弹跳和点击时的一些事件。<br>
 */
public class MyWebview extends WebView {

    /**
     * 记录收手指按下时的横坐标。<br>
     */
    private float xDown;

    /**
     * 记录收手指移动时的横坐标。<br>
     */
    private float xMove;

    /**
     * 记录收手指抬起时的横坐标。<br>
     */
    private float xUp;

    /**
     * 记录收手指按下时的纵坐标。<br>
     */
    private float yDown;

    /**
     * 记录收手指移动时的纵坐标。<br>
     */
    private float yMove;

    /**
     * 记录收手指抬起时的纵坐标。<br>
     */
    private float yUp;

    /**
     * 滑动的像素距离。
     */
    private static final int XDISTANCE_MIN = 150;

    /**
     * 手指移动速度（每秒有多少个像素）
     */
    private static final int XSPEED_MIN = 200;
    /**
     * Created on the first event of a gesture, fed every event and recycled on lift, so it is
     * non-null whenever the velocity getters run inside onTouchEvent.
     */
    private VelocityTracker mVelocityTracker;

    IMyWebViewCallBack imywebview_callBack = null;

    public void setOnSwipe(IMyWebViewCallBack _callback) {
        imywebview_callBack = _callback;
    }


    /**
     * 记录按下时的纵向滚动位置
     */
    private int wyDown;

    public onScrollInterface mOnScrollInterface;

    public void setOnScrollInterface(onScrollInterface o) {
        mOnScrollInterface = o;
    }

    public onScrollInterface getOnScrollInterface() {
        return mOnScrollInterface;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollInterface != null) {
            mOnScrollInterface.onSChanged(l, t, oldl, oldt);
        }
    }

    public interface onScrollInterface {

        public void onSChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Time in milliseconds of the previous lift, used for the double-tap check.
     */
    private long preTouchTime = 0;

    public MyWebview(Context context) {
        super(context);
        mContext = context;
    }

    public MyWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MyWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 双击判定
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            long currentTouchTime = System.currentTimeMillis();
            // Example: if the timeout is 300 ms, lifts at 1000 and 1250 ms make the second one
            // return true without reaching the web view. The stamp still moves to 1250, so a third
            // lift at 1500 is dropped too.
            if (currentTouchTime - preTouchTime <= ViewConfiguration.getDoubleTapTimeout()) {
                preTouchTime = currentTouchTime;
                return true;
            }
            preTouchTime = currentTouchTime;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        createVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下时记录必要数据，纵坐标，横坐标
                xDown = event.getRawX();
                yDown = event.getRawY();
                // 记录按下时候的y坐标
                wyDown = this.getScrollY();
                break;
            case MotionEvent.ACTION_MOVE:
                xMove = event.getRawX();
                int distanceX = (int) (xMove - xDown);
                int xSpeed = getXScrollVelocity();

                // Measured from the press point, only a rightward drag beyond 150 px ends here
                // with false, which skips the web view's own handling of that move.
                if (distanceX > XDISTANCE_MIN) {
                    // 禁用viewpager的滑动
                    return false;
                }

                break;
            case MotionEvent.ACTION_UP:
                // 手指抬起时，根据当前的坐标和按下时的坐标计算出滑动的距离
                yUp = event.getRawY();
                xUp = event.getRawX();
                int distanceY = (int) (yUp - yDown);
                int eventY = (int) event.getY();
                int eventX = (int) event.getX();
                // 实时记录y坐标
                int wY = this.getScrollY();
                int upDistanceX = (int) (xUp - xDown);
                xSpeed = getXScrollVelocity();
                // A reload needs the finger to move down more than 450 px (150 + 300) while the
                // scroll offset is 0 both at press and at lift, so the page stayed at its top.
                int ySpeed = getYScrollVelocity();

                // 页面位于顶部且向下滑动足够距离时刷新
                if (distanceY > XDISTANCE_MIN + 300 && wY == wyDown && wY == 0) {
                    // 刷新代码
                    this.reload();
                }

                // 快速横向滑动时回调左右滑动事件
                if (imywebview_callBack != null) {
                    // Swipes need a horizontal speed above 8500 px per second and a press-to-lift
                    // distance beyond 480 px (150 * 3 + 30). For example, moving from x 900 to x
                    // 300 gives -600, a left swipe. The speed is an absolute value, so the
                    // direction comes only from the distance.
                    if (xSpeed > 8500) {
                        if (upDistanceX < -XDISTANCE_MIN * 3 - 30) {
                            imywebview_callBack.onLeftSwipe(MyWebview.this);
                        }
                        if (upDistanceX > XDISTANCE_MIN * 3 + 30) {
                            imywebview_callBack.onRightSwipe(MyWebview.this);
                        }
                    }
                }

                // Recycled on each lift, so the next press starts a fresh tracker.
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 回收VelocityTracker。
     */
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * 获取X方向的滑动速度的绝对值。<br>
     *
     * @return X方向的滑动速度。<br>
     */
    private int getXScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        return Math.abs((int) mVelocityTracker.getXVelocity());
    }

    /**
     * 获取Y方向的滑动速度，大于0向下滑动，反之向上。<br>
     *
     * @return Y方向的滑动速度。<br>
     */
    private int getYScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        return (int) mVelocityTracker.getYVelocity();
    }

    public interface IMyWebViewCallBack {
        public void onLeftSwipe(MyWebview myWebview);

        public void onRightSwipe(MyWebview myWebview);
    }

    private Context mContext;

}
