/*
 * Covers the nearby store group flow. openMapAt seeds a fix, hosts DefaultOutterFragment in an
 * IndexActivity, clicks its button and builds TryBaiduMapActivity from the recorded intent. That
 * screen shows the position and lists the groups the local shop server returns. A local broadcast
 * receiver collects the position carried by each answer, so the test can wait for each fetch to
 * finish. Other tests cover a map screen with no fix, and how outlines built by group are closed
 * or rejected, by calling LocationBiz's private isStoreGroupValid through reflection.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.daldeto.yixiang.biz.LocationBiz;
import com.daldeto.yixiang.controller.IndexActivity;
import com.daldeto.yixiang.controller.TryBaiduMapActivity;
import com.daldeto.yixiang.entity.StoreGroup;
import com.daldeto.yixiang.entity.StoreGroupOuterline;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.view.fragment.DefaultOutterFragment;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 20: DefaultOutterFragment's button → TryBaiduMapActivity → nearby store groups shown. */
@RunWith(RobolectricTestRunner.class)
public class NearbyStoreGroupsTest {

    /** Opens the map screen from DefaultOutterFragment's button with the GPS at that position. */
    private static TryBaiduMapActivity openMapAt(double latitude, double longitude) {
        TestSupport.lastKnownFix(latitude, longitude);
        DefaultOutterFragment fragment = new DefaultOutterFragment();
        IndexActivity index = TestSupport.host(fragment, 9, "附近");
        fragment.getView().findViewById(R.id.btn_open_location_activity).performClick();
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(TryBaiduMapActivity.class.getName(), next.getComponent().getClassName());
        // The from extra tells the map screen where it was opened; 3 is what this button sends,
        // and the default 0 would show a missing extra.
        assertEquals(3, next.getIntExtra("from", 0));
        return Robolectric.buildActivity(TryBaiduMapActivity.class, next).setup().get();
    }

    @Test
    public void fragmentButtonOpensTheMapScreenWhichListsTheServersGroupsForThePosition() throws Exception {
        TestSupport.startShopServer();
        List<LatLng> answered = new ArrayList<>();
        BroadcastReceiver answers = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answered.add(intent.getParcelableExtra("com.daldeto.yixiang.KEY_NEARBY_STOREGROUP_MYPOSITION"));
            }
        };
        // Registered before the map screen opens, so the first answer's broadcast cannot be
        // missed.
        TApplication.registerLocalReceiver(answers, new IntentFilter("com.daldeto.yixiang.ACTION_NEARBY_STOREGROUP_DATA_RECEIVED"));

        TryBaiduMapActivity map = openMapAt(28.0275, 120.6461);
        // The label shows longitude first, then latitude, the reverse of openMapAt's argument
        // order.
        assertEquals("当前位置: 120.6461, 28.0275", ((TextView) map.findViewById(R.id.tv_my_position)).getText().toString());
        ListView groups = (ListView) map.findViewById(R.id.lv_nearby_storegroups);
        // The list is read only after the first broadcast arrives, since the groups come back from
        // the server after setup.
        TestSupport.idleUntil(() -> answered.size() == 1);
        assertEquals(1, groups.getAdapter().getCount());
        assertEquals("松台菜场", groups.getAdapter().getItem(0));

        // A second, distant position gets its own answer, and that answer lists no groups.
        map = openMapAt(39.9042, 116.4074);
        groups = (ListView) map.findViewById(R.id.lv_nearby_storegroups);
        TestSupport.idleUntil(() -> answered.size() == 2);
        // Compared exactly, with delta 0, because the latitude must come back unchanged.
        assertEquals(39.9042, answered.get(1).latitude, 0);
        assertEquals(0, groups.getAdapter().getCount());
        TApplication.unregisterLocalReceiver(answers);
    }

    @Test
    public void noFixShowsLocatingFailed() {
        TryBaiduMapActivity map = Robolectric.buildActivity(TryBaiduMapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("定位失败", ((TextView) map.findViewById(R.id.tv_my_position)).getText().toString());
        assertEquals(0, ((ListView) map.findViewById(R.id.lv_nearby_storegroups)).getAdapter().getCount());
    }

    @Test
    public void outlinesAreClosedOrRejected() throws Exception {
        // Four points whose last equals the first make three edges forming a closed ring.
        StoreGroup closed = group("120.1,28.1", "120.2,28.1", "120.2,28.2", "120.1,28.1");
        assertTrue(valid(closed));
        // The polygon lists hold 4 points, with the first point repeated at the end.
        assertPolygonClosedWith(closed, 4);

        // Here the last point differs from the first, so the outline is open, yet it is still
        // valid and still ends with 4 polygon points.
        StoreGroup open = group("120.1,28.1", "120.2,28.1", "120.2,28.2", "120.1,28.3");
        assertTrue(valid(open));
        assertPolygonClosedWith(open, 4);
        // The third edge still starts at lat 28.2, but it now ends at the first point, 120.1,28.1,
        // instead of 120.1,28.3, and its id reads -1 where group assigned 3.
        StoreGroupOuterline last = open.getPtlist().get(2);
        Field id = StoreGroupOuterline.class.getDeclaredField("id");
        id.setAccessible(true);
        assertEquals(-1, id.getInt(last));
        assertEquals("28.2", last.getStartlat());
        assertEquals("120.1", last.getEndlng());
        assertEquals("28.1", last.getEndlat());

        // Three points give only two edges, and that outline is rejected.
        assertFalse(valid(group("120.1,28.1", "120.2,28.1", "120.2,28.2")));
        // One coordinate that is not a number makes the whole group invalid.
        assertFalse(valid(group("120.1,28.1", "120.2,north", "120.2,28.2", "120.1,28.1")));
    }

    /**
     * Both coordinate lists must have the given length and end with their first entry, for example
     * 4 entries with lat[3] equal to lat[0].
     */
    private static void assertPolygonClosedWith(StoreGroup group, int points) {
        ArrayList<Double> lat = group.getPolygonLatList();
        ArrayList<Double> lng = group.getPolygonLngList();
        assertEquals(points, lat.size());
        assertEquals(points, lng.size());
        assertEquals(lat.get(0), lat.get(points - 1));
        assertEquals(lng.get(0), lng.get(points - 1));
    }

    /**
     * isStoreGroupValid is private, so it is invoked by reflection on a new LocationBiz built on
     * the application, and the boxed result is unboxed.
     */
    private static boolean valid(StoreGroup group) throws Exception {
        Method check = LocationBiz.class.getDeclaredMethod("isStoreGroupValid", StoreGroup.class);
        check.setAccessible(true);
        return (Boolean) check.invoke(new LocationBiz(TApplication.getinstance()), group);
    }

    /** A group whose outline edges run from each "lng,lat" point to the next. */
    private static StoreGroup group(String... points) {
        // The JSON is filled into StoreGroup by Gson, so the test's fields pass through the same
        // name mapping as any parsed group.
        StringBuilder json = new StringBuilder("{\"group_name\":\"g\",\"ptlist\":[");
        // Each adjacent pair of points becomes one edge, so n points give n - 1 edges with ids
        // from 1; four points give edges 1 to 3.
        for (int i = 0; i + 1 < points.length; i++) {
            // Each point is read as lng,lat, so index 0 is the longitude and index 1 the latitude.
            String[] start = points[i].split(",");
            String[] end = points[i + 1].split(",");
            json.append(i > 0 ? "," : "").append(String.format(
                    "{\"id\":%d,\"startlng\":\"%s\",\"startlat\":\"%s\",\"endlng\":\"%s\",\"endlat\":\"%s\"}",
                    i + 1, start[0], start[1], end[0], end[1]));
        }
        return new Gson().fromJson(json.append("]}").toString(), StoreGroup.class);
    }
}
