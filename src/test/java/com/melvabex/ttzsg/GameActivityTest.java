/*
 * Robolectric tests that drive GameActivity through its SDK-facing methods against the stub
 * GameSdk and UnityPlayer. Each test checks the ordered messages sent to the QiHooSDK object and
 * the latest toast. The shared state lives in static fields (GameSdk.accountId, GameSdk.age,
 * UnityPlayer.messages), so each test sets the account and age before signing in, and the setup
 * step empties the message list.
 */
package com.melvabex.ttzsg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.qihoo.gamesdk.GameSdk;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    @Before
    public void start() {
        // The message list is static and outlives each test; clearing it makes assertSent compare
        // only this test's messages.
        UnityPlayer.messages.clear();
        // setup() runs create, start and resume, so onCreate has made this activity
        // UnityPlayer.currentActivity before any test body runs.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    /**
     * GameSdk.login reads accountId at the moment of the call, so it must be set first; age is
     * read later, at real-name registration.
     */
    private void login(String id, int age) {
        GameSdk.accountId = id;
        GameSdk.age = age;
        activity.SDKLogin();
    }

    /**
     * Compares the whole ordered list, so an extra, missing or reordered message fails the test.
     */
    private static void assertSent(String... messages) {
        assertEquals(Arrays.asList(messages), UnityPlayer.messages);
    }

    @Test
    public void startsPortraitAsUnitysActivity() {
        assertFalse(activity.mIsLandscape);
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void loginSendsTheUsersId() {
        login("1001", 0);
        assertSent("QiHooSDK.onSDKLogin: 1001");
        assertEquals("1001", activity.mQihooUserInfo.getId());
        assertNotNull(activity.mAccessToken);
    }

    @Test
    public void emptyAccountClearsTheLogin() {
        login("1001", 0);
        // An empty account makes the stub return a null token with ok false, so no second login
        // message is expected, the user is cleared and the get_user_fail toast is shown.
        login("", 0);
        assertSent("QiHooSDK.onSDKLogin: 1001");
        assertNull(activity.mQihooUserInfo);
        assertEquals(activity.getString(R.string.get_user_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutReachesUnityAndEndsTheSession() {
        login("1001", 0);
        activity.SDKLogOut();
        assertSent("QiHooSDK.onSDKLogin: 1001", "QiHooSDK.OnSDKlogout: 注销登录");
        // After logout the stub holds no token, so the order is refused with the login prompt.
        activity.SDKPay("6", "钻石", "d6", "p1");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAccountSignsInTheNewUser() {
        login("1001", 0);
        GameSdk.accountId = "1002";
        activity.SDKSwitchAccount();
        assertSent("QiHooSDK.onSDKLogin: 1001", "QiHooSDK.OnSDKSwitchAccount: 切换账号", "QiHooSDK.onSDKLogin: 1002");
        assertEquals("1002", activity.mQihooUserInfo.getId());
    }

    @Test
    public void payIsRefusedBeforeLoginAndUnpaidWithItsReason() {
        // Before sign-in the stub refuses with the login prompt. After sign-in, with billing
        // closed, it answers with its unpaid text built from the item name and price, for example
        // 钻石 and 6 giving "支付未开通，钻石（6元）未支付".
        activity.SDKPay("6", "钻石", "d6", "p1");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        login("1001", 0);
        activity.SDKPay("6", "钻石", "d6", "p1");
        assertSent("QiHooSDK.onSDKLogin: 1001");
        assertEquals("支付未开通，钻石（6元）未支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidOrderReachesUnity() throws Exception {
        // paid is private in GameSdk, so reflection opens it. The finally block resets it, because
        // the static flag would otherwise carry into later tests.
        java.lang.reflect.Field paid = GameSdk.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            login("1001", 0);
            activity.SDKPay("6", "钻石", "d6", "p1");
        } finally {
            paid.set(null, false);
        }
        assertSent("QiHooSDK.onSDKLogin: 1001", "QiHooSDK.OnSDKPaySucceed: 支付成功");
    }

    @Test
    public void queryAnswersFromTheRegisteredAge() {
        // Traced: "minor" registers at age 15, so the query answers false and the not-adult
        // message follows. "adult" registers at 18, so the answer is true and no message is sent.
        // "unregistered" never registers, so it has no stored age and is reported as not adult
        // despite an age of 30.
        login("minor", 15);
        activity.SDKRealNameRegister();
        activity.SDKAntiAddictionQuery();
        login("adult", 18);
        activity.SDKRealNameRegister();
        activity.SDKAntiAddictionQuery();
        login("unregistered", 30);
        activity.SDKAntiAddictionQuery();
        assertSent("QiHooSDK.onSDKLogin: minor", "QiHooSDK.OnGotPlayerNotAdults: 未成年",
                "QiHooSDK.onSDKLogin: adult",
                "QiHooSDK.onSDKLogin: unregistered", "QiHooSDK.OnGotPlayerNotAdults: 未成年");
    }

    @Test
    public void quitAndBackKeyFinish() {
        activity.SDKQuit();
        assertTrue(activity.isFinishing());
        // A second activity is built because the first one is already finishing after SDKQuit.
        GameActivity other = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(other.isFinishing());
    }

    @Test
    public void showToastFromAnotherThread() throws Exception {
        Thread thread = new Thread(() -> activity.ShowToast("你好"));
        thread.start();
        thread.join();
        // The toast is read only after the main looper idles, so a toast that ShowToast posts to
        // the main thread has been shown by then.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destroyLetsTheSdkGo() {
        login("1001", 18);
        // Destroying the activity is expected to end the SDK session, so a later registration
        // meets the login prompt.
        controller.pause().stop().destroy();
        activity.SDKRealNameRegister();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
