/*
 * Puts a session into the login page's cookies against the local shop server, then creates
 * IndexActivity. It checks that the activity resolves the session to user 1, sends the device's
 * push registration ID to the server and broadcasts its login success exactly once. An unknown
 * session must leave loginUser null.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.jpush.android.api.JPushInterface;

import com.daldeto.yixiang.controller.IndexActivity;
import com.daldeto.yixiang.service.TApplication;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/** Job 3: the main screen restores the session that the login page left in the cookies. */
@RunWith(RobolectricTestRunner.class)
public class SessionRestoreTest {

    @Test
    public void sessionCookieSignsTheUserInAndSendsThePushId() throws Exception {
        TestSupport.startShopServer();
        TestSupport.signInOnLoginPage(TestSupport.USER1_SESSION);
        final ArrayList<String> broadcasts = new ArrayList<>();
        TApplication.registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.daldeto.yixiang.ACTION_USER_LOGIN_INDEXACTIVITY_ONCREATE_SUCCESS"));

        Robolectric.buildActivity(IndexActivity.class).setup();
        String pushId = JPushInterface.getRegistrationID(TApplication.getinstance());
        // Waits until the server has stored this device's registration ID for user 1, and only
        // then checks the user and the broadcast.
        TestSupport.idleUntil(() -> pushId.equals(ShopServer.deviceTokenOf(1)));

        assertEquals(1, TApplication.getinstance().loginUser.getUid());
        assertEquals("张三", TApplication.getinstance().loginUser.getUsername());
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void unknownSessionLeavesTheUserSignedOut() throws Exception {
        TestSupport.startShopServer();
        TestSupport.signInOnLoginPage("no-such-session");
        Robolectric.buildActivity(IndexActivity.class).setup();
        // A sign-in that never happens has no event to wait for, so the looper runs for a fixed
        // 1.5 s before loginUser is checked.
        TestSupport.idleFor(1500);
        assertNull(TApplication.getinstance().loginUser);
    }
}
