/*
 * Main screen with four bottom tabs (home, category, store, me), each bound to a view-pager page,
 * and swiping disabled. onCreate may first open the start-ad link in OpenUrlActivity. It then
 * builds the pager and its tabs, starts the login through UserDataBiz and starts single-shot Baidu
 * location. It also creates a printer init service on the application object when no printer is
 * connected. A location fix is saved through the application only while isFirstLoc is true, and
 * onResume rearms the flag and requests a new fix. onDestroy stops location and tears down the
 * application-wide printer socket and stream. Back first goes to the visible fragment and
 * otherwise needs a second press within two seconds to exit.
 */
package com.daldeto.yixiang.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.adapter.IndexActivityFPAdapter;
import com.daldeto.yixiang.biz.UserDataBiz;
import com.daldeto.yixiang.bluetoothprint.service.InitBluetoothPrinterService;
import com.daldeto.yixiang.controller.base.MyBaseFragmentActivity;
import com.daldeto.yixiang.entity.ChannelItem;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.utils.StringTools;
import com.daldeto.yixiang.view.MyViewPager;
import com.daldeto.yixiang.view.fragment.imp.IMyWebviewCaptureKeyEvent;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;

public class IndexActivity extends MyBaseFragmentActivity {

    private TabLayout tablayout_indexactivity;
    private MyViewPager view_pager_indexactivity;

    //底部选项卡对应的频道列表
    private ArrayList<ChannelItem> show_channel_item_list;

    /**
     * Built over show_channel_item_list; also supplies each tab's custom view and the currently
     * shown fragment for back-key handling.
     */
    private IndexActivityFPAdapter channel_adapter;

    /**
     * 设置是否禁止ViewPager滑动
     *
     * */
    public void setViewPagerNoScroll(boolean noScroll){
        // setupViews calls this with true before the adapter is attached.
        view_pager_indexactivity.setNoScroll ( noScroll );
    }


    /**百度定位SDK核心类*/
    private LocationClient locationClient = null;
    /**
     * Last accepted fix, written only in the listener while isFirstLoc is true.
     */
    private BDLocation dBdLocation = null;
    /**
     * 首次定位
     * */
    private boolean isFirstLoc = true;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_index );

        //----start_activity判断意图
        Intent intent = getIntent ();
        //获取开机启动AD活动的信息（如果是开机启动AD活动发过来意图的话）：
        //是否点击了开机启动广告，地址链接是否非空
        boolean showStartAdLinkFirst = intent.getBooleanExtra ( "NAME_SHOW_START_AD_LINK_FIRST" , false );
        // True only when the start-ad screen launched this activity after its ad was tapped; the
        // ad page opens on top while this activity still builds its tabs underneath.
        if ( showStartAdLinkFirst ){
            //获取开机启动广告中的标题信息
            String title = intent.getStringExtra ( "NAME_START_AD_LINK_TITLE" );
            //获取开机启动广告中的地址信息
            String link = intent.getStringExtra ( "NAME_START_AD_LINK_URL" );

            //----地址链接非空：显示开机广告详细活动界面
            if ( ! StringTools.strIsNull ( link ) ){
                Intent adLinkIntent = new Intent ( IndexActivity.this , OpenUrlActivity.class );
                adLinkIntent.putExtra ( "titleName" , title );
                adLinkIntent.putExtra ( "url" , link );
                startActivity ( adLinkIntent );
            }
        }

        // Order matters: the views must exist before the adapter is attached, and addListener and
        // makeTablayoutRed need the pager and the tabs' custom views.
        setupViews ();
        channelsViewPagerInital();
        addListener ();

        //用户登录
        userLogin();

        // Initial icon pass for the starting tab, since the page listener only updates icons on
        // later selections.
        makeTablayoutRed ();

        //初始化百度定位
        initBaiduMap();

        //----建立打印机连接：
        //全局application检查打印机是否连接，，连接：不处理，，未连接：建立打印机连接
        if ( ! TApplication.getinstance ().isBlueToothPrinterCoonnected () ){
            // Not connected: a fresh InitBluetoothPrinterService replaces any earlier one on the
            // application object each time this runs.
            MyLogUtils.i ( "views" , "打印机尚未连接 IndexActivity onCreate " );
            //每次都重新初始化
            TApplication.getinstance ().initBluetoothPrinterService = new InitBluetoothPrinterService ();

        }else {
            MyLogUtils.i ( "views" , "打印机已经连接上了 IndexActivity onCreate " );
        }


    }

    @Override
    protected void onResume() {
        super.onResume ();

        // Paired with JPushInterface.onPause in onPause.
        JPushInterface.onResume ( this );

        //设置isFirstLoc为true，可以每次显示IndexActivity时，都会去刷新定位信息
        isFirstLoc = true;

        //请求一次定位信息
        locationClient.requestLocation ();

    }

    @Override
    protected void onPause() {
        super.onPause ();
        JPushInterface.onPause ( this );
    }

    /**
     * 停止定位，释放蓝牙打印机连接
     * */
    @Override
    protected void onDestroy() {
        super.onDestroy ();
        // Stops the client created and started in initBaiduMap during onCreate.
        locationClient.stop();

        //----当IndexActivity销毁的时候关闭蓝牙打印机连接
        TApplication.getinstance ().initBluetoothPrinterService = null;

        // Printer state lives on the shared application object, and this activity tears it down
        // when destroyed.
        TApplication.getinstance ().connBlueToothDevice = null;

        // Socket and stream are closed in separate try blocks, so a failure on one still lets the
        // other close; each field is nulled only after its close succeeds.
        if ( TApplication.getinstance ().connBluetoothSocket != null ){
            try {
                TApplication.getinstance ().connBluetoothSocket.close ();
                TApplication.getinstance ().connBluetoothSocket = null ;
            } catch (Exception e) {
                MyExceptionUtil.exceptionPrintStackTrack ( e );
            }
        }
        if ( TApplication.getinstance ().connOutputStream != null ){
            try {
                TApplication.getinstance ().connOutputStream.close ();
                TApplication.getinstance ().connOutputStream = null ;
            } catch (Exception e) {
                MyExceptionUtil.exceptionPrintStackTrack ( e );
            }
        }
    }


    /**
     * 初始化百度定位
     * */
    private void initBaiduMap() {
        // The listener is registered and the options applied before start(), so the first fix
        // already uses them.
        locationClient = new LocationClient ( this );
        locationClient.registerLocationListener( myLocationListener );
        //设置定位参数
        setLocationOption ();
        locationClient.start();
    }
    private void setLocationOption(){
        LocationClientOption option = new LocationClientOption ();
        //打开gps
        option.setOpenGps(true);
        //设置定位模式为高精度
        option.setLocationMode( LocationClientOption.LocationMode.Hight_Accuracy);
        //设置坐标类型
        option.setCoorType("bd09ll");
        //设置扫描间隔 , 0为单次定位
        option.setScanSpan(0);
        //需要地址信息
        option.setIsNeedAddress(true);
        //设置设备方向
        option.setNeedDeviceDirect(true);

        // With a scan span of 0, further fixes come only from explicit requestLocation calls such
        // as the one in onResume.
        locationClient.setLocOption(option);
    }
    //实现百度定位接口
    public BDLocationListener myLocationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                //判断定位信息不为空
                if ( location != null ){
                    // A latitude of Double.MIN_VALUE is treated as no valid fix, and the callback
                    // ignores it.
                    if ( location.getLatitude () != Double.MIN_VALUE ){
                        //判断是否是首次定位
                        if ( isFirstLoc ){
                            //记下定位信息
                            dBdLocation = location;

                            //通过Application保存用户位置信息
                            String locationJson = "{\"lng\":\"" + location.getLongitude()
                                    + "\",\"lat\":\"" + location.getLatitude() + "\"}";
                            // Example: longitude 116.4 and latitude 39.9 give
                            // {"lng":"116.4","lat":"39.9"}; both values are written as quoted
                            // strings.
                            TApplication.getinstance().rememberLocationToSP(locationJson);

                            if ( isFirstLoc ){
                                // Later callbacks are ignored until onResume sets the flag again.
                                isFirstLoc = false ;
                            }

                        }

                    }
                }
            } catch (Exception e) {
                // Any exception in the callback is logged and swallowed.
                MyExceptionUtil.exceptionPrintStackTrack ( e );
            }

        }
    };



    private void setupViews() {
        tablayout_indexactivity= findViewById ( R.id.tablayout_indexactivity );
        view_pager_indexactivity = findViewById ( R.id.view_pager_indexactivity );
        //禁止ViewPager滑动
        setViewPagerNoScroll ( true );
    }
    private void channelsViewPagerInital() {
        
        // List order sets tab order; ids 0 to 3 equal list positions, and makeTablayoutRed depends
        // on list index i matching tab i.
        show_channel_item_list = new ArrayList<>();

        //首页-对应页
        ChannelItem homeChannelItem = new ChannelItem();
        homeChannelItem.setChannel_id ( 0 );
        homeChannelItem.setChannel_name ( "首页" );
        homeChannelItem.setSeleced_icon_rid ( R.mipmap.index_on );
        homeChannelItem.setUnselected_icon_rid ( R.mipmap.index );
        show_channel_item_list.add(homeChannelItem);

        //分类(产品列表)
        ChannelItem categoryChannelItem = new ChannelItem();
        categoryChannelItem.setChannel_id ( 1 );
        categoryChannelItem.setChannel_name ( "分类" );
        categoryChannelItem.setSeleced_icon_rid ( R.mipmap.shopcar_on );
        categoryChannelItem.setUnselected_icon_rid ( R.mipmap.shopcar );
        show_channel_item_list.add(categoryChannelItem);

        //商户
        ChannelItem storeChannelItem = new ChannelItem();
        storeChannelItem.setChannel_id ( 2 );
        storeChannelItem.setChannel_name ( "商户" );
        storeChannelItem.setSeleced_icon_rid ( R.mipmap.business_on );
        storeChannelItem.setUnselected_icon_rid ( R.mipmap.business );
        show_channel_item_list.add(storeChannelItem);

        ChannelItem meChannelItem = new ChannelItem();
        meChannelItem.setChannel_id ( 3 );
        meChannelItem.setChannel_name ( "我的" );
        meChannelItem.setSeleced_icon_rid ( R.mipmap.me_on );
        meChannelItem.setUnselected_icon_rid ( R.mipmap.me );
        show_channel_item_list.add(meChannelItem);

        channel_adapter = new IndexActivityFPAdapter( getSupportFragmentManager() , show_channel_item_list , this );
        view_pager_indexactivity.setAdapter ( channel_adapter );
        tablayout_indexactivity.setupWithViewPager ( view_pager_indexactivity );

        // setupWithViewPager creates one tab per adapter page; each tab gets its custom view from
        // the adapter, and makeTablayoutRed later looks up img_item_tablayout inside it.
        for ( int i = 0 ; i < tablayout_indexactivity.getTabCount () ; i ++ ){
            TabLayout.Tab tab = tablayout_indexactivity.getTabAt ( i );
            tab.setCustomView ( channel_adapter.getTabView ( i ) );
        }
    }

    /**
     * 用户登录
     * */
    private void userLogin() {
        //提前创建CookieSyncManager实例
        CookieSyncManager.createInstance ( this );

        // Runs on every onCreate, after the CookieSyncManager instance above exists.
        UserDataBiz userDataBiz = new UserDataBiz ( this  );
        userDataBiz.userLoginSyncOnIndexActivityCreate ();
    }

    /**
     * 建立监听
     * */
    private void addListener() {

        // Only page selection matters here; the scroll callbacks are empty.
        view_pager_indexactivity.addOnPageChangeListener ( new ViewPager.OnPageChangeListener () {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            /**
             * 改变了页面后，更新tablayout的图标
             * */
            @Override
            public void onPageSelected(int position) {
                //切换选项卡图标
                makeTablayoutRed();


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        } );

    }


    /**
     * 根据选中状态设置各选项卡的图标
     * */
    public void makeTablayoutRed(){
        // Loops over the tab count and indexes the channel list with the same i, so the list needs
        // at least as many entries as there are tabs.
        for ( int i = 0 ; i < tablayout_indexactivity.getTabCount () ; i ++ ){
            ChannelItem channelItem = show_channel_item_list.get ( i );

            TabLayout.Tab tab = tablayout_indexactivity.getTabAt ( i );

            //自定义选项卡中的图标
            ImageView img_item_tablayout = tab.getCustomView ()
                    .findViewById ( R.id.img_item_tablayout );
            // Example: with the 分类 tab (position 1) selected, tab 1 gets shopcar_on and tabs 0, 2
            // and 3 get their plain icons.
            if ( i == tablayout_indexactivity.getSelectedTabPosition () ){
                //选中的选项卡使用选中图标
                img_item_tablayout.setImageResource ( channelItem.getSeleced_icon_rid () );

            }else{
                img_item_tablayout.setImageResource ( channelItem.getUnselected_icon_rid () );
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLogUtils.i ( "views" , this + " onActivityResult!!");
    }

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet, so the first
     * unconsumed press always shows the hint.
     */
    private long exitTime = 0 ;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true ;
        //捕获返回键
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ){
            /**
             * 返回键拦截 , 如果当前处于mywebview界面 , 并且该界面可以返回 , 则显示该界面的上一个页面
             * 如果不能返回则退出程序
             * */
            boolean event_consumed = false ;

            //通过adapter获得当前显示的fragment
            Fragment currentFragment = channel_adapter.getCurrentShowFragment ();

            // Only fragments implementing IMyWebviewCaptureKeyEvent are asked; for any other
            // fragment, or none, event_consumed stays false.
            if ( currentFragment != null && currentFragment instanceof IMyWebviewCaptureKeyEvent ){
                //获得自定义的fragment接口
                IMyWebviewCaptureKeyEvent curr_channel_imp_fragment = (IMyWebviewCaptureKeyEvent) currentFragment;
                event_consumed = curr_channel_imp_fragment.onKeyBack ();
            }

            if ( !event_consumed ){
                // Example: a press at t=10000 shows the hint and stores 10000; a second press at
                // 11500, 1500 ms later, finishes, while one at 12500 shows the hint again.
                if (( System.currentTimeMillis () - exitTime) > 2000 ){
                    Toast.makeText (getApplicationContext (), "再按一次退出程序", Toast.LENGTH_SHORT).show ();
                    exitTime = System.currentTimeMillis ();
                } else {
                    finish ();
                }
            }
            // Back-down events are always reported as consumed, whether the fragment, the hint or
            // finish handled them.
            flag = true ;
        }else{
            //----其他键直接交给系统处理
            flag = super.onKeyDown ( keyCode , event );
        }
        return flag ;

    }

}
