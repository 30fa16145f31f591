/*
 * Checks that CpNotifier routes each notify call to the callback registered for it and delivers on
 * the main looper, and that reset drops the login and pay callbacks while the logout one stays.
 * Each listener appends name, code and data as one string to calls, so the order and text of the
 * list show which callback received what.
 */
package cn.uc.gamesdk.core.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.pay.PayEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CpNotifierTest {
    private final List<String> calls = new ArrayList<String>();

    /**
     * Builds a listener that records its name, code and data as one space-separated string; null
     * data prints as null.
     */
    private <T> UCCallbackListener<T> listener(final String name) {
        return new UCCallbackListener<T>() {
            public void callback(int code, T data) {
                calls.add(name + " " + code + " " + data);
            }
        };
    }

    /**
     * Delivery happens on the main looper, so it must idle before the list is read.
     */
    private List<String> delivered() {
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    @Test
    public void eachNotificationReachesItsOwnCallback() throws Exception {
        CpNotifier.setInitCallback(this.<String>listener("init"));
        CpNotifier.setLoginCallback(this.<String>listener("login"));
        CpNotifier.setLogoutCallback(this.<String>listener("logout"));
        CpNotifier.setBindCallback(this.<String>listener("bind"));
        CpNotifier.setPayCallback(this.<JSONObject>listener("pay"));
        CpNotifier.setUPointCallback(this.<String>listener("uPoint"));
        CpNotifier.setUserCenterCallback(this.<String>listener("userCenter"));
        CpNotifier.setBusinessCallback("bbs", this.<String>listener("bbs"));
        CpNotifier.setFloatButtonCallback(this.<String>listener("float"));
        CpNotifier.setFriendsCallback(this.<JSONObject>listener("friends"));
        CpNotifier.setVipStatusCallback(this.<Boolean>listener("vip"));

        CpNotifier.notifyInit(0, "ok");
        CpNotifier.notifyResult(-600, "登录退出");
        CpNotifier.notifyLogout(-11, "not logged");
        // With the last flag set to true, the delivered code becomes 0 while the message stays the
        // same.
        CpNotifier.notifyBindGuest(-900, "exit", false);
        CpNotifier.notifyBindGuest(-900, "exit", true);
        PayEvent event = new PayEvent();
        event.setOrderId("o1");
        CpNotifier.notifyPayResult(0, event);
        CpNotifier.notifyPayResult(-500, null);
        CpNotifier.notifyUPointCharge(-10, "no init");
        CpNotifier.notifyUserCenterError(-11, "no login");
        CpNotifier.notifyBusinessError("bbs", -2, "none");
        // No callback is registered for this business, and the expected list has no entry for it.
        CpNotifier.notifyBusinessError("forum", 0, "no callback");
        // A generic event with this code reaches the float button callback.
        CpNotifier.notifyEvent(-700, "SdkOpen");
        CpNotifier.notifyFriends(-300, null);
        CpNotifier.notifyVipStatus(0, Boolean.TRUE);
        // This adds nothing to the list: the expected entries end with the VIP status one, 13 in
        // all for 15 calls.
        CpNotifier.notifyVipInfo(0, new JSONObject());

        List<String> calls = delivered();
        assertEquals(Arrays.asList("init 0 ok", "login -600 登录退出", "logout -11 not logged",
                "bind -900 exit", "bind 0 exit"), calls.subList(0, 5));
        // The pay entry is pay 0 followed by the event's JSON, which is parsed back to check the
        // order id.
        assertEquals("pay 0 ", calls.get(5).substring(0, 6));
        assertEquals("o1", new JSONObject(calls.get(5).substring(6)).optString("orderId"));
        assertEquals(Arrays.asList("pay -500 null", "uPoint -10 no init", "userCenter -11 no login",
                "bbs -2 none", "float -700 SdkOpen", "friends -300 null", "vip 0 true"),
                calls.subList(6, calls.size()));
    }

    @Test
    public void resetEndsTheFlowCallbacksButNotTheSessionOnes() {
        CpNotifier.setLoginCallback(this.<String>listener("login"));
        CpNotifier.setPayCallback(this.<JSONObject>listener("pay"));
        CpNotifier.setLogoutCallback(this.<String>listener("logout"));

        CpNotifier.notifyResult(0, "登录成功");
        // After reset the login and pay notifications are dropped, while logout still arrives.
        CpNotifier.reset();
        CpNotifier.notifyResult(-600, "登录退出");
        CpNotifier.notifyPayResult(-500, null);
        CpNotifier.notifyLogout(0, "退出登录");

        assertEquals(Arrays.asList("login 0 登录成功", "logout 0 退出登录"), delivered());
    }
}
