/*
 * Runs one scripted session against the stubs: sign-in, an unpaid order, real-name registration
 * and an age query, an account switch, logout, a toast and quit. It prints what happens instead of
 * asserting anything. The account defaults to 10001, the switch target to 10002 and the age to 15,
 * so by default the age query reports a minor.
 */
package com.melvabex.ttzsg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.gamesdk.GameSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the Unity scene's part: starts GameActivity and makes the calls a scene script makes.
 * Each message QiHooSDK receives is printed, as are the toasts. Run it with
 * mvn test -Dtest=UnitySceneExample [-Daccount=ID] [-Dswitch=ID] [-Dage=N]
 */
@RunWith(RobolectricTestRunner.class)
public class UnitySceneExample {

    private static void toast() {
        // Idling the main looper lets any posted toast run before the latest one is read; without
        // this a toast from ShowToast might not be shown yet.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scene() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameSdk.accountId = System.getProperty("account", "10001");
        // Integer.getInteger reads the system property as an int and falls back to 15 when the
        // property is missing or not a number.
        GameSdk.age = Integer.getInteger("age", 15);
        activity.SDKLogin();
        activity.SDKPay("6", "60钻石", "diamond60", "player1");
        toast();
        activity.SDKRealNameRegister();
        activity.SDKAntiAddictionQuery();
        GameSdk.accountId = System.getProperty("switch", "10002");
        activity.SDKSwitchAccount();
        activity.SDKLogOut();
        activity.ShowToast("再见");
        toast();
        activity.SDKQuit();
        System.out.println("finishing: " + activity.isFinishing());
    }
}
