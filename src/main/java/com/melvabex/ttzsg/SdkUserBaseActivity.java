/*
 * Wraps each GameSdk call in a protected method for a subclass and routes the SDK's answer to the
 * abstract callbacks that the subclass supplies. Sign-in stores the returned token in mAccessToken
 * and passes the user to onGotUserInfo. Payment and real-name registration send that token back
 * with the user's id, so they get through only after a sign-in. A refusal is shown to the player
 * as a short toast carrying the SDK's reason, and a confirmed quit finishes the activity.
 */
package com.melvabex.ttzsg;

import android.widget.Toast;

import com.melvabex.ttzsg.utils.QihooUserInfo;
import com.qihoo.gamesdk.GameSdk;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Calls the 360 game SDK and turns each of its answers into one of the callbacks below.
 */
public abstract class SdkUserBaseActivity extends UnityPlayerActivity {

    protected boolean mIsLandscape;
    protected QihooUserInfo mQihooUserInfo;
    protected String mAccessToken;

    public abstract void onGotUserInfo(QihooUserInfo info);

    protected abstract void OnSDKSwitchAccount();

    protected abstract void OnSDKlogout();

    protected abstract void OnSDKPaySucceed();

    protected abstract void OnGotPlayerNotAdults();

    // A sign-in hands back the token and the user's id.
    private void gotLogin(boolean ok, String... data) {
        // The token and the id are read by position, data[0] and then data[1], so the SDK's login
        // answer must carry both values.
        mAccessToken = data[0];
        onGotUserInfo(new QihooUserInfo(data[1]));
    }

    // Tells the player why the SDK refused a call.
    private boolean answered(boolean ok, String... data) {
        if (!ok) {
            Toast.makeText(this, data[0], Toast.LENGTH_SHORT).show();
        }
        return ok;
    }

    private static String idOf(QihooUserInfo user) {
        return user == null ? null : user.getId();
    }

    protected void doSdkLogin(boolean isLandscape) {
        GameSdk.login(this::gotLogin);
    }

    protected void doSdkSwitchAccount(boolean isLandscape) {
        GameSdk.login((ok, data) -> {
            // The subclass hears of the switch before gotLogin reports the new user, and the tests
            // expect the messages in that order.
            OnSDKSwitchAccount();
            gotLogin(ok, data);
        });
    }

    protected void doSdkLogout(QihooUserInfo user) {
        GameSdk.logout();
        OnSDKlogout();
    }

    protected void doSdkPay(QihooUserInfo user, boolean isLandscape, String price, String itemName,
            String itemId, String playerId) {
        // The token used is the one stored by the last sign-in, not one passed in by the caller.
        GameSdk.pay(mAccessToken, idOf(user), price, itemName, itemId, playerId, (ok, data) -> {
            if (answered(ok, data)) {
                OnSDKPaySucceed();
            }
        });
    }

    protected void doSdkRealNameRegister(QihooUserInfo user, boolean isLandscape) {
        // answered is used here only for its toast on failure; its return value is dropped.
        GameSdk.realNameRegister(mAccessToken, idOf(user), this::answered);
    }

    protected void doSdkAntiAddictionQuery(String accessToken, QihooUserInfo user) {
        GameSdk.antiAddictionQuery(accessToken, idOf(user), (ok, data) -> {
            // Only the text "true", in any letter case, counts as adult, so any other answer
            // triggers OnGotPlayerNotAdults.
            if (answered(ok, data) && !Boolean.parseBoolean(data[0])) {
                OnGotPlayerNotAdults();
            }
        });
    }

    protected void doSdkQuit(boolean isLandscape) {
        GameSdk.quit((ok, data) -> {
            if (ok) {
                finish();
            }
        });
    }

    protected void onActivityDestroy(boolean isDestroy) {
        GameSdk.destroy();
    }

    // The text Unity gets as the user's id.
    protected String getLoginResultText() {
        // Expects mQihooUserInfo to be set, and this class never assigns it itself; a null value
        // here throws NullPointerException.
        return mQihooUserInfo.getId();
    }
}
