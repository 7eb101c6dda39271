/*
 * Logs the user out from an activity: it shows a loading dialog, clears cached client data and the
 * HttpUtils client, wipes the saved credentials, login flag and device name and address, closes
 * tracked activities, then opens MainActivity and finishes the caller. All steps run on the
 * calling thread in that order, so the dialog is dismissed right after MainActivity is started.
 */
package com.fenleto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zendatro.API.CSSApi;
import com.sl.util.SharepreUtils;

import health.linktop.wtb.R;
import health.linktop.wtb.activities.MainActivity;

import java.util.HashMap;

/**
 * 登出账号 
 */
public class LogoutAccount {

	/**
	 * Static so that only one loading dialog is referenced at a time; it is dismissed before the
	 * activity finishes.
	 */
	private static Dialog progressDialog;

	public static void logoutAccount(Activity activity) {
		// The base context serves resources and the preference singletons; the activity itself
		// owns the dialog and starts the intent.
		Context context = activity.getBaseContext();
		progressDialog = WaitDialog.createLoadingDialog(activity, context
				.getResources().getString(R.string.logoutting));
		progressDialog.show();
		logout(activity, context);
	}

	/**
	 * Reads uid, cid and appid from the given preferences; a missing key puts a null value in the
	 * map.
	 */
	private static HashMap<String, String> getDict(SharedPreferences spf) {
		String  userId, channelId,appid;
		userId = spf.getString("uid", null);
		channelId = spf.getString("cid", null);
		appid = spf.getString("appid", null);
		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("uid",userId);
		dict.put("cid",channelId);
		dict.put("appid",appid);
		Log.e("userId", "userId"+userId);
		Log.e("channelId", "channelId"+userId);
		Log.e("appid", "appid"+userId);
		return dict;
	}

	private static void logout(Activity activity, Context context) {
		// Clearing the cache and nulling the client before the credentials are wiped means the
		// next login builds a new CSSApi through SetUserInfo instead of reusing this one.
		CSSApi.clearCache(context);
		HttpUtils.newInstance(context).nullCssApi();
		SharepreUtils.getInstance(context).setUserName("");
		SharepreUtils.getInstance(context).setUserPwd("");
		SharepreUtils.getInstance(context).setIsLogin(false);
		SharepreUtils.getInstance(context).setDevName("");
		SharepreUtils.getInstance(context).setDevAddress("");
		DemoApplication.getInstance().finishActivities();

		Intent intent = new Intent();
		intent.setClass(activity, MainActivity.class);
		activity.startActivity(intent);
		// Dismissed before finish so the dialog doesn't outlive the window of its activity.
		progressDialog.dismiss();
		activity.finish();
	}
}
