/*
 * Connects the Android activity to Unity. The public SDK methods forward to the do* operations
 * inherited from the base activity, passing the stored user info, access token and orientation
 * flag. The overridden callbacks report results back to Unity through UnitySendMessage. Login
 * state lives in mQihooUserInfo, which is set only when a valid user info arrives and is cleared
 * on failure or account switch. Until then, the pay, logout, real-name and anti-addiction calls
 * pass null.
 */
package com.melvabex.ttzsg;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.melvabex.ttzsg.utils.ProgressUtil;
import com.melvabex.ttzsg.utils.QihooUserInfo;

// 继承自SdkUserBaseActivity
public class GameActivity extends SdkUserBaseActivity {

	/**
	 * Every UnitySendMessage in this class targets a Unity GameObject by this name, so the scene
	 * must contain an object with exactly this name to receive the callbacks.
	 */
	private static final String unityCallBackGameObjectName = "QiHooSDK";

	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Set after super.onCreate, this portrait flag is the value that SDKQuit and the back key
        // later pass to doSdkQuit.
        mIsLandscape=false;
	}

    public void SDKLogin(){
        doSdkLogin(false);
    }

    public void SDKLogOut(){
        doSdkLogout(mQihooUserInfo);
    }

    public void SDKSwitchAccount()
    {
        doSdkSwitchAccount(false);
    }
    
    public void SDKPay(String Price,String itemName,String itemID,String playerID)
    {
        doSdkPay(mQihooUserInfo,false,Price,itemName,itemID,playerID);
    }

    public void SDKRealNameRegister()
    {
        doSdkRealNameRegister(mQihooUserInfo,false);
    }

    public void SDKAntiAddictionQuery()
    {
        doSdkAntiAddictionQuery(mAccessToken,mQihooUserInfo);
    }


    public void SDKQuit(){
        doSdkQuit(mIsLandscape);
    }

    /**
     * Toasts must be created on the UI thread, so the work is posted through runOnUiThread; this
     * lets the method be called from any thread.
     */
    public void ShowToast(final String info){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityPlayer.currentActivity, info, Toast.LENGTH_SHORT).show();
            }
        });
    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
		onActivityDestroy(true);
	}

	private void clearLoginResult() {
		mQihooUserInfo = null;
	}

	@Override
	public void onGotUserInfo(QihooUserInfo info) {
		ProgressUtil.dismiss(mProgress);
		// Only a non-null info that reports isValid is kept. The field is assigned before
		// getLoginResultText() builds the message sent to Unity.
		if (info != null && info.isValid()) {
			mQihooUserInfo = info;
            UnityPlayer.UnitySendMessage(unityCallBackGameObjectName,"onSDKLogin", getLoginResultText());
		} else {
			Toast.makeText(this, R.string.get_user_fail, Toast.LENGTH_SHORT)
					.show();
			clearLoginResult();
		}
	}

	@Override
	protected void OnSDKSwitchAccount() {
        UnityPlayer.UnitySendMessage(unityCallBackGameObjectName,"OnSDKSwitchAccount", "切换账号");
		// Clearing the user info means later pay or query calls pass null until another login
		// delivers valid info.
		clearLoginResult();
	}

	@Override
	protected void OnSDKlogout() {
        UnityPlayer.UnitySendMessage(unityCallBackGameObjectName,"OnSDKlogout", "注销登录");
	}

	@Override
	protected void OnSDKPaySucceed() {
        UnityPlayer.UnitySendMessage(unityCallBackGameObjectName,"OnSDKPaySucceed", "支付成功");
	}


    @Override
    protected void OnGotPlayerNotAdults() {
        UnityPlayer.UnitySendMessage(unityCallBackGameObjectName,"OnGotPlayerNotAdults", "未成年");
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed by returning true, so the default back handling never runs and
		// the quit flow starts instead; other keys fall through to the superclass.
		case KeyEvent.KEYCODE_BACK:
            doSdkQuit(mIsLandscape);
			return true;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

}
