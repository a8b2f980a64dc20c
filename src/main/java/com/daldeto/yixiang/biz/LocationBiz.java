/*
 * Asks a web service for the store groups near a map position. It keeps only the groups whose
 * outline of edges makes a usable polygon, and sends them out with that position.
 * getNearByStoreGroupListByPosition posts the coordinates and, on success, passes the JSON text to
 * broadcastStoreGroups. That method parses the JSON with Gson and runs isStoreGroupValid on each
 * group. Validation has side effects: it stores the polygon vertex lists on each accepted group
 * and may replace the last edge in its outline list. Failed requests only show a toast, and a JSON
 * parse failure is logged, so neither sends a broadcast.
 */
package com.daldeto.yixiang.biz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.daldeto.yixiang.entity.StoreGroup;
import com.daldeto.yixiang.entity.StoreGroupOuterline;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Turns a map position into a list of nearby store groups. The server's answer goes out as an app
 * broadcast rather than a return value, so receivers must listen for the action set up in
 * broadcastStoreGroups.
 */
public class LocationBiz {

    private Context mContext;

    public LocationBiz(Context context) {
        this.mContext = context;
    }

    public void getNearByStoreGroupListByPosition(final LatLng position) {
        final String urlStr = "http://api.example/ashx/appJson.ashx?t=10";
        final RequestParams params = new RequestParams(urlStr);
        // Coordinates go out as decimal strings built by string concatenation, so a latitude of
        // 39.9 is sent as "39.9".
        params.addBodyParameter("lat", position.latitude + "");
        params.addBodyParameter("lng", position.longitude + "");

        // The broadcast goes out only when the server answers, with the groups it gives.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The original position is passed along so the broadcast can carry it. Since
                // requests are asynchronous, answers to several calls may arrive in any order, and
                // the position lets a receiver tell them apart.
                broadcastStoreGroups(position, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                // 自定义错误处理
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    httpEx.getCode();
                    httpEx.getMessage();
                    httpEx.getResult();
                }
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void broadcastStoreGroups(LatLng latLng, String jsonStr) {
        // Gson ignores whitespace between tokens, and a JSON value holds no raw newline. So removing
        // the newlines changes no data and just keeps the logged JSON on one line.
        jsonStr = jsonStr.replace("\n","");
        // The response is logged in full before parsing, so a malformed answer can still be
        // inspected in the log.
        MyLogUtils.i("databiz", "getNearByStoreGroupListByPosition:" + jsonStr);
        try {
            Gson gson = new Gson();
            ArrayList<StoreGroup> storeGroupList;
            //1.获取参数对象列表类型:ArrayList,里面元素为StoreGroup
            Type type = new TypeToken<ArrayList<StoreGroup>>() {
            }.getType();
            //2.将返回的Json字符串转换为上面获取的参数对象列表的Java数据对象
            storeGroupList = gson.fromJson(jsonStr, type);

            MyLogUtils.i("databiz", storeGroupList.toString());
            // An empty list, or one where every group fails validation, is sent as an empty data
            // list.
            if (storeGroupList != null) {

                // isStoreGroupValid must run on each group before the broadcast because it is what
                // fills in the polygon lists the receivers get. The list keeps the server's order.
                ArrayList<StoreGroup> valid_storeGroupList = new ArrayList<>();
                for (int i = 0; i < storeGroupList.size(); i++) {
                    StoreGroup curr_storeGroup = storeGroupList.get(i);
                    if (isStoreGroupValid(curr_storeGroup)) {
                        valid_storeGroupList.add(curr_storeGroup);
                    }
                }

                Intent intent = new Intent("com.daldeto.yixiang.ACTION_NEARBY_STOREGROUP_DATA_RECEIVED");
                Bundle extras = new Bundle();
                // The position key holds the LatLng that was sent in the request, not one taken
                // from the response.
                extras.putParcelable("com.daldeto.yixiang.KEY_NEARBY_STOREGROUP_MYPOSITION", latLng);
                extras.putParcelableArrayList("com.daldeto.yixiang.KEY_NEARBY_STOREGROUP_DATA", valid_storeGroupList);
                intent.putExtras(extras);
                TApplication.sendLocalBroadcast(intent);
            }
        } catch (Exception e) {
            // A JSON syntax error, or any other exception here, ends the method before the intent
            // is built, so receivers hear nothing for that request.
            MyExceptionUtil.exceptionPrintStackTrack(e);
        }
    }

    private boolean isStoreGroupValid(StoreGroup storeGroup) {
        String valid;
        String name;
        try {
            name = storeGroup.getGroup_name();
            ArrayList<StoreGroupOuterline> outline_list = storeGroup.getPtlist();

            // Fewer than three edges cannot enclose an area, so a null or short outline is
            // rejected before any coordinate is parsed.
            if ((outline_list == null) || (outline_list.size() < 3)) {
                valid = "not_valid: outline_list.size()<3";
                MyLogUtils.i("databiz", name + " : " + valid);
                return false;
            }

            boolean is_half_valid = true;
            ArrayList<Double> polygonLngList = new ArrayList<>();
            ArrayList<Double> polygonLatList = new ArrayList<>();
            // Every edge except the last adds its start point here. Each branch below then adds
            // the last edge's start and the closing point. With 20 edges, that is 19 points here
            // plus 2 later, 21 in all.
            for (int i = 0; i < (outline_list.size() - 1); i++) {
                try {
                    // The loop stops at size minus 2, so i + 1 always indexes a real edge.
                    StoreGroupOuterline former_line = outline_list.get(i);
                    StoreGroupOuterline latter_line = outline_list.get(i + 1);
                    String former_line_startlat = former_line.getStartlat();
                    String former_line_startlng = former_line.getStartlng();
                    String former_line_endlat = former_line.getEndlat();
                    String former_line_endlng = former_line.getEndlng();
                    String latter_line_startlat = latter_line.getStartlat();
                    String latter_line_startlng = latter_line.getStartlng();

                    try {
                        // Latitude and longitude lists are filled in step, so index k in both is
                        // the same vertex.
                        polygonLatList.add(Double.parseDouble(former_line_startlat));
                        polygonLngList.add(Double.parseDouble(former_line_startlng));

                        // 只校验终点坐标能否解析
                        Double.parseDouble(former_line_endlat);
                        Double.parseDouble(former_line_endlng);
                    } catch (NumberFormatException e) {
                        return false;
                    }

                    // 首尾是否相接只做比较，不影响结果
                    if (former_line_endlat.equals(latter_line_startlat)) {
                        former_line_endlng.equals(latter_line_startlng);
                    }
                } catch (Exception e) {
                    MyExceptionUtil.exceptionPrintStackTrack(e);
                    is_half_valid = false;
                    break;
                }
            }

            // Every exception in the loop leads here, so a group with one unreadable edge is
            // dropped entirely.
            if (!is_half_valid) {
                valid = "not_valid: 各条边首尾并不相接";
                MyLogUtils.i("databiz", name + " : " + valid);
                return false;
            }

            boolean is_full_valid = false;
            try {
                StoreGroupOuterline first_line = outline_list.get(0);
                StoreGroupOuterline last_line = outline_list.get(outline_list.size() - 1);
                String last_line_endlat = last_line.getEndlat();
                String last_line_endlng = last_line.getEndlng();
                String first_line_startlat = first_line.getStartlat();
                String first_line_startlng = first_line.getStartlng();
                // The comparison is on the raw strings, not on numbers. An end of "30.0" against a
                // start of "30" counts as open and takes the repair branch.
                if (last_line_endlat.equals(first_line_startlat) &&
                        last_line_endlng.equals(first_line_startlng)) {
                    is_full_valid = true;
                }
            } catch (Exception e) {
                MyExceptionUtil.exceptionPrintStackTrack(e);
                // A null end or start coordinate makes equals throw here, so such an outline is
                // treated as open rather than rejected.
                is_full_valid = false;
            }

            // An outline whose last edge does not end where the first edge starts takes this
            // branch: its last edge is replaced, and the polygon ends back at the first start.
            if (!is_full_valid) {
                valid = "only_half_valid: 终点并不等于起点";
                MyLogUtils.i("databiz", name + " : " + valid);
                // For edges A→B, B→C, C→D, D→E where E is not A, the loop has added A, B and C.
                // This branch replaces D→E with D→A and adds D and A, giving A, B, C, D, A. The
                // end coordinates of the original last edge are never parsed.
                StoreGroupOuterline first_line = outline_list.get(0);
                StoreGroupOuterline last_line = outline_list.get(outline_list.size() - 1);
                String first_line_startlat = first_line.getStartlat();
                String first_line_startlng = first_line.getStartlng();
                String last_line_startlat = last_line.getStartlat();
                String last_line_startlng = last_line.getStartlng();
                // 用一条从最后一条边起点回到第一条边起点的边替换最后一条边，使轮廓闭合
                StoreGroupOuterline real_last_line = new StoreGroupOuterline();
                // The id of -1 marks this edge as built on the device rather than received from
                // the server.
                real_last_line.setId(-1);
                real_last_line.setStoreid(last_line.getStoreid());
                real_last_line.setGroupid(last_line.getGroupid());
                real_last_line.setStartlat(last_line_startlat);
                real_last_line.setStartlng(last_line_startlng);
                real_last_line.setEndlat(first_line_startlat);
                real_last_line.setEndlng(first_line_startlng);
                outline_list.remove(outline_list.size() - 1);
                outline_list.add(real_last_line);
                // The last edge's start is first parsed here. If it is not numeric, the exception
                // reaches the outer catch and the group is rejected, even though the outline list
                // has already been changed.
                polygonLatList.add(Double.parseDouble(last_line_startlat));
                polygonLngList.add(Double.parseDouble(last_line_startlng));
                polygonLatList.add(Double.parseDouble(first_line_startlat));
                polygonLngList.add(Double.parseDouble(first_line_startlng));
                // The polygon lists are set on the group only on this path and the closed path, so
                // rejected groups never receive them.
                storeGroup.setPolygonLatList(polygonLatList);
                storeGroup.setPolygonLngList(polygonLngList);
                return true;
            } else {
                valid = "恭喜你，完全合法！！！";
                MyLogUtils.i("databiz", name + " : " + valid);
                // With A→B, B→C, C→D, D→A, the loop added A, B and C, and this adds D and A. The
                // result A, B, C, D, A repeats the first vertex at the end, just like the repaired
                // case.
                StoreGroupOuterline last_line = outline_list.get(outline_list.size() - 1);
                String last_line_startlat = last_line.getStartlat();
                String last_line_startlng = last_line.getStartlng();
                String last_line_endlat = last_line.getEndlat();
                String last_line_endlng = last_line.getEndlng();
                polygonLatList.add(Double.parseDouble(last_line_startlat));
                polygonLngList.add(Double.parseDouble(last_line_startlng));
                // The last edge's end is parsed only here. A bad value throws into the outer catch
                // and the group is rejected.
                polygonLatList.add(Double.parseDouble(last_line_endlat));
                polygonLngList.add(Double.parseDouble(last_line_endlng));
                storeGroup.setPolygonLatList(polygonLatList);
                storeGroup.setPolygonLngList(polygonLngList);
                return true;
            }
        } catch (Exception e) {
            // Any exception that escapes the inner handling is logged and falls through to return
            // false.
            MyExceptionUtil.exceptionPrintStackTrack(e);
        }
        return false;
    }

}
