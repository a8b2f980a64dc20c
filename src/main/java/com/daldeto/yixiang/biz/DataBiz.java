/*
 * Fetches one page of goods for a category, or one page of stores, from the shop server with an
 * asynchronous xUtils POST, and reports the outcome to the rest of the app through local
 * broadcasts. Each public method builds a query URL from its search params and sends it. The
 * callback then reads the response's "rows" field and turns it into a Goods or Store list with
 * Gson. A parsed list goes out in a success broadcast. A parse failure, HTTP error, other error or
 * cancellation shows a toast and sends the matching failure broadcast instead. Every broadcast
 * echoes the caller's pull-down-refresh flag, and every goods broadcast also carries the category
 * id, so receivers can match a result to the load that asked for it.
 */
package com.daldeto.yixiang.biz;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.entity.Goods;
import com.daldeto.yixiang.entity.GoodsSearchParams;
import com.daldeto.yixiang.entity.Store;
import com.daldeto.yixiang.entity.StoreSearchParams;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 封装所有向服务器取数据的方法类。
 */

public class DataBiz {

    /**
     * 显示Toast用的
     */
    private Activity contextActivity;

    /**
     * The activity is kept for the life of this object and supplies both the context and the
     * layout inflater for the error toasts raised inside the callbacks.
     */
    public DataBiz(Activity contextActivity) {
        this.contextActivity = contextActivity;
    }

    //===================== 获取各类Listview的数据 beginning =============================

    public void getGoodsByParams(final boolean is_pulldown_refresh, GoodsSearchParams goodsSearchParams) {
        // Answers only by broadcast; the method returns before any response arrives. The random
        // number lies in 0..9999 (for example, Math.random() = 0.12345 gives 1234), so repeated
        // requests for the same page usually differ in their query string.
        int randomInt = (int)(Math.random()*10000);

        // Category id, page size and page index are joined into the query string by plain
        // concatenation, so the request carries all of its inputs in the URL.
        String url="https://www.shop.example/ashx/goods.ashx?" +
                   "t=store_goods_list" +
                   "&catid=" + goodsSearchParams.getCatid() +
                   "&pagesize=" + goodsSearchParams.getPagesize() +
                   "&pageindex=" + goodsSearchParams.getPageindex() +
                   "&randomInt=" + randomInt;

        MyLogUtils.i("databiz", "getGoodsByParams url:" + url);

        // post() runs in the background, and the branch of the callback that runs decides which
        // broadcast goes out.
        RequestParams params = new RequestParams(url);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                MyLogUtils.i("databiz", "getGoodsByParams:" + result);



                try {
                    // A body that is not a JSON object throws here, and the outer catch treats it
                    // as a failed load.
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "rows" key also throws to the outer catch. getString coerces a
                    // JSON array to its text, which Gson then parses; for example, rows [] yields
                    // an empty list, and that still counts as success with size 0.
                    final String jsonDataArray = jsonObject.getString("rows");
                    Gson gson = new Gson();
                    ArrayList<Goods> goods_list;
                    try {
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds Goods objects rather than maps.
                        goods_list = gson.fromJson(jsonDataArray, new TypeToken<ArrayList<Goods>>() {}.getType());
                        // Gson returns null for JSON null or empty text. That is reported below as a
                        // failed page, so receivers hear that this load ended.
                        if (goods_list == null) {
                            throw new Exception("rows: " + jsonDataArray);
                        }
                    } catch (Exception ex) {
                        // The stack trace is logged first; the failure is then shown to the user
                        // and broadcast.
                        MyExceptionUtil.exceptionPrintStackTrack(ex);

                        ToastUtil.showImageAndStringToast(contextActivity.getLayoutInflater(), contextActivity,
                                R.drawable.toast_failed,
                                "向服务器获取" + String.valueOf(goodsSearchParams) + " 类别的商品时发生错误",
                                Toast.LENGTH_SHORT);


                        //发送广播，告知子fragment，取分类下商品列表失败
                        Intent intent = new Intent("com.daldeto.yixiang.ACTION_GET_GOODS_LIST_BY_CLASSID_PAGEINDEX_FAILED");
                        // The category id and refresh flag let a receiver tie this failure to its
                        // own category and to the kind of load it started.
                        intent.putExtra("com.daldeto.yixiang.KEY_GOODS_LIST_THE_CLASSID", goodsSearchParams.getCatid());
                        intent.putExtra("com.daldeto.yixiang.KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH", is_pulldown_refresh);
                        TApplication.sendLocalBroadcast(intent);

                        // Returning here keeps the success broadcast below from being sent for a
                        // page that failed to parse.
                        return;
                    }



                    // Only reached with a non-null list, so size() is safe to call.
                    MyLogUtils.i("databiz", "新数据List size:" + goods_list.size());

                    //发送广播，告知子fragment，取分类下商品列表成功
                    Intent intent = new Intent("com.daldeto.yixiang.ACTION_GET_GOODS_LIST_BY_CLASSID_PAGEINDEX_SUCCESS");

                    intent.putExtra("com.daldeto.yixiang.KEY_GOODS_LIST_THE_CLASSID", goodsSearchParams.getCatid());

                    intent.putExtra("com.daldeto.yixiang.KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH", is_pulldown_refresh);

                    // putParcelableArrayListExtra requires Goods to be Parcelable; receivers must
                    // read the list back under this same key.
                    intent.putParcelableArrayListExtra("com.daldeto.yixiang.KEY_GRIDRECYCLER_CATEGORY_FRAGMENT_GOODS_LIST", goods_list);

                    TApplication.sendLocalBroadcast(intent);


                } catch (Exception e) {
                    // Catches JSON errors from the first two lines of the try block and anything
                    // thrown while building or sending the success broadcast, and reports all of
                    // them as the same failure.
                    ToastUtil.showMsgShort(contextActivity,
                            "向服务器获取" + goodsSearchParams.getGoodsname() + " 类别的商品时发生错误: " + e.getMessage());

                    //发送广播，告知子fragment，取分类下商品列表失败
                    Intent intent = new Intent("com.daldeto.yixiang.ACTION_GET_GOODS_LIST_BY_CLASSID_PAGEINDEX_FAILED");

                    intent.putExtra("com.daldeto.yixiang.KEY_GOODS_LIST_THE_CLASSID", goodsSearchParams.getCatid());

                    intent.putExtra("com.daldeto.yixiang.KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH", is_pulldown_refresh);

                    TApplication.sendLocalBroadcast(intent);

                }

            }


            // Called when the request itself fails rather than its parsing; for an HttpException,
            // the server's error body from getResult() is shown in the toast.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();

                    ToastUtil.showImageAndStringToast(contextActivity.getLayoutInflater(), contextActivity,
                            R.drawable.toast_failed,
                            "向服务器获取" + goodsSearchParams.getGoodsname() + " 类别的商品时发生网络错误: " + errorResult,
                            Toast.LENGTH_SHORT);

                    //发送广播，告知子fragment，取分类下商品列表失败
                    Intent intent = new Intent("com.daldeto.yixiang.ACTION_GET_GOODS_LIST_BY_CLASSID_PAGEINDEX_FAILED");

                    intent.putExtra("com.daldeto.yixiang.KEY_GOODS_LIST_THE_CLASSID", goodsSearchParams.getCatid());

                    intent.putExtra("com.daldeto.yixiang.KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH", is_pulldown_refresh);

                    TApplication.sendLocalBroadcast(intent);

                } else { // 其他错误

                    // With a null throwable, neither a toast nor a broadcast is made, so receivers
                    // get no word that this load ended.
                    if(ex != null) {
                        ToastUtil.showImageAndStringToast(contextActivity.getLayoutInflater(), contextActivity,
                                R.drawable.toast_failed,
                                "向服务器获取" + goodsSearchParams.getGoodsname() + " 类别的商品时发生非网络错误: " + ex.getMessage(),
                                Toast.LENGTH_SHORT);

                        //发送广播，告知子fragment，取分类下商品列表失败
                        Intent intent = new Intent("com.daldeto.yixiang.ACTION_GET_GOODS_LIST_BY_CLASSID_PAGEINDEX_FAILED");

                        intent.putExtra("com.daldeto.yixiang.KEY_GOODS_LIST_THE_CLASSID", goodsSearchParams.getCatid());

                        intent.putExtra("com.daldeto.yixiang.KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH", is_pulldown_refresh);

                        TApplication.sendLocalBroadcast(intent);
                    }

                }


            }


            // Cancellation is reported like any other failure. The toast here uses the application
            // context from x.app() instead of the held activity.
            @Override
            public void onCancelled(CancelledException cex) {

                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();

                //发送广播，告知子fragment，取分类下商品列表失败
                Intent intent = new Intent("com.daldeto.yixiang.ACTION_GET_GOODS_LIST_BY_CLASSID_PAGEINDEX_FAILED");

                intent.putExtra("com.daldeto.yixiang.KEY_GOODS_LIST_THE_CLASSID", goodsSearchParams.getCatid());

                intent.putExtra("com.daldeto.yixiang.KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH", is_pulldown_refresh);

                TApplication.sendLocalBroadcast(intent);


            }


            // Nothing runs here; each outcome has already sent its broadcast from its own
            // callback.
            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Follows the same flow as getGoodsByParams for a page of stores. The query has no category,
     * and its broadcasts carry only the refresh flag, never a category id.
     */
    public void getStoresByParams(final boolean is_pulldown_refresh, StoreSearchParams storeSearchParams) {
        // Same 0..9999 random tail as the goods request, so repeated page requests usually get
        // distinct URLs.
        int randomInt = (int)(Math.random()*10000);

        // Only page size and page index are taken from storeSearchParams; the other query values
        // are fixed.
        String url="https://www.shop.example/ashx/appJson.ashx?" +
                "t=16" +
                "&pagesize=" + storeSearchParams.getPagesize() +
                "&pageindex=" + storeSearchParams.getPageindex() +
                "&randomInt=" + randomInt;

        MyLogUtils.i("databiz", "getStoresByParams url:" + url);

        RequestParams params = new RequestParams(url);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                MyLogUtils.i("databiz", "getStoresByParams:" + result);



                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // As in the goods request, a non-object body or a missing "rows" key falls to
                    // the outer catch, and an empty array still counts as success.
                    final String jsonDataArray = jsonObject.getString("rows");
                    Gson gson = new Gson();
                    ArrayList<Store> store_list;
                    try {
                        // The TypeToken keeps the Store element type for Gson.
                        store_list = gson.fromJson(jsonDataArray, new TypeToken<ArrayList<Store>>() {}.getType());
                        // A null list is reported below as a failed page, as in the goods request.
                        if (store_list == null) {
                            throw new Exception("rows: " + jsonDataArray);
                        }
                    } catch (Exception ex) {
                        MyExceptionUtil.exceptionPrintStackTrack(ex);

                        ToastUtil.showImageAndStringToast(contextActivity.getLayoutInflater(), contextActivity,
                                R.drawable.toast_failed,
                                "向服务器获取商店列表时发生错误",
                                Toast.LENGTH_SHORT);


                        //发送广播，告知取商店列表失败
                        Intent intent = new Intent("com.daldeto.yixiang.ACTION_GET_STORE_LIST_BY_PARAM_FAILED");
                        // Store failure broadcasts hold only the refresh flag, so a receiver
                        // cannot tell apart two store loads that were started with the same flag.
                        intent.putExtra("com.daldeto.yixiang.KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH", is_pulldown_refresh);
                        TApplication.sendLocalBroadcast(intent);

                        return;
                    }



                    // Only reached with a non-null list.
                    MyLogUtils.i("databiz", "新数据List size:" + store_list.size());

                    //发送广播，告知取商店列表成功
                    Intent intent = new Intent("com.daldeto.yixiang.ACTION_GET_STORE_LIST_BY_PARAM_SUCCESS");

                    intent.putExtra("com.daldeto.yixiang.KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH", is_pulldown_refresh);

                    // Store must be Parcelable for this extra, and receivers read the list under
                    // this key.
                    intent.putParcelableArrayListExtra("com.daldeto.yixiang.KEY_STORE_LIST", store_list);

                    TApplication.sendLocalBroadcast(intent);


                } catch (Exception e) {
                    // Covers JSON parse errors and errors while building or sending the success
                    // broadcast alike.
                    ToastUtil.showMsgShort(contextActivity,
                            "向服务器获取商店列表时发生错误: " + e.getMessage());

                    //发送广播，告知取商店列表失败
                    Intent intent = new Intent("com.daldeto.yixiang.ACTION_GET_STORE_LIST_BY_PARAM_FAILED");
                    intent.putExtra("com.daldeto.yixiang.KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH", is_pulldown_refresh);
                    TApplication.sendLocalBroadcast(intent);

                }

            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                // For an HttpException, the server's error body is shown before the failure
                // broadcast.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();

                    ToastUtil.showImageAndStringToast(contextActivity.getLayoutInflater(), contextActivity,
                            R.drawable.toast_failed,
                            "向服务器获取商店列表时发生网络错误: " + errorResult,
                            Toast.LENGTH_SHORT);

                    //发送广播，告知取商店列表失败
                    Intent intent = new Intent("com.daldeto.yixiang.ACTION_GET_STORE_LIST_BY_PARAM_FAILED");

                    intent.putExtra("com.daldeto.yixiang.KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH", is_pulldown_refresh);

                    TApplication.sendLocalBroadcast(intent);

                } else { // 其他错误

                    // A null throwable produces no toast and no broadcast, as in the goods
                    // request.
                    if(ex != null) {
                        ToastUtil.showImageAndStringToast(contextActivity.getLayoutInflater(), contextActivity,
                                R.drawable.toast_failed,
                                "向服务器获取商店列表时发生非网络错误: " + ex.getMessage(),
                                Toast.LENGTH_SHORT);

                        //发送广播，告知取商店列表失败
                        Intent intent = new Intent("com.daldeto.yixiang.ACTION_GET_STORE_LIST_BY_PARAM_FAILED");

                        intent.putExtra("com.daldeto.yixiang.KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH", is_pulldown_refresh);

                        TApplication.sendLocalBroadcast(intent);
                    }

                }


            }


            // Cancellation sends the same failure broadcast as an error, with the toast shown
            // through the application context.
            @Override
            public void onCancelled(CancelledException cex) {

                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();

                //发送广播，告知取商店列表失败
                Intent intent = new Intent("com.daldeto.yixiang.ACTION_GET_STORE_LIST_BY_PARAM_FAILED");

                intent.putExtra("com.daldeto.yixiang.KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH", is_pulldown_refresh);

                TApplication.sendLocalBroadcast(intent);


            }


            // Left empty; each outcome has already broadcast from its own callback.
            @Override
            public void onFinished() {

            }
        });
    }

    //===================== 获取各类Listview的数据 ending =============================

}
