/*
 * Keeps account, device and main app settings in three private SharedPreferences files and hands
 * them out through one shared instance with typed getters and setters. Each accessor reopens its
 * file through the Context captured by the first getInstance call, so any context passed later is
 * ignored. Setters write with commit, which is synchronous, so a getter called right afterwards
 * sees the new value. Each getter supplies its own fallback for an absent key, and two of them
 * compute it: the temperature unit from the default locale, and the remind time from the clock.
 */
package com.sl.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SharepreUtils {

	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static SharepreUtils spUtil;
	/**
	 * Context from the first getInstance call, used to open every preference file.
	 */
	private Context context;

	private SharepreUtils(Context con) {
		context = con;
	}

	/**
	 * The context argument only matters on the first call; later calls return the cached instance
	 * unchanged.
	 */
	public static SharepreUtils getInstance(Context context) {
		if (spUtil == null) {
			spUtil = new SharepreUtils(context);
		}
		return spUtil;
	}

	/**
	 * Opened again on every call instead of cached; holds units, alarms, reminders, Bluetooth
	 * flags, login state and the last sync time.
	 */
	private SharedPreferences getMainpre() {
		SharedPreferences sp = context.getSharedPreferences("Main_pre",
				Activity.MODE_PRIVATE);
		return sp;
	}

	/**
	 * Holds the bound device name and address plus a second pair under separate NoLogin keys.
	 */
	private SharedPreferences getDevicepre() {
		SharedPreferences sp = context.getSharedPreferences("Device_pre",
				Activity.MODE_PRIVATE);
		return sp;
	}

	/**
	 * Holds the user name, host number and password.
	 */
	private SharedPreferences getAccountpre() {
		SharedPreferences sp = context.getSharedPreferences("Account_pre",
				Activity.MODE_PRIVATE);
		return sp;
	}

	/* ------------------account相关--------------------------- */
	// 获取userName
	public String getUserName() {
		// Returns an empty string until a name has been stored.
		return getAccountpre().getString(SharePreKey.AccountPre.UserName, "");
	}

	// 设置userName
	public void setUserName(String name) {
		getAccountpre().edit()
				.putString(SharePreKey.AccountPre.UserName, name).commit();
	}

	// 获取hostNumber
	public int getHostNumber() {
		// Falls back to 1 when nothing has been stored.
		return getAccountpre().getInt(SharePreKey.AccountPre.HostNumber, 1);
	}

	// 设置hostNumber
	public void setHostNumber(int host) {
		getAccountpre().edit()
				.putInt(SharePreKey.AccountPre.HostNumber, host).commit();
	}

	// 获取userPwd
	public String getUserPwd() {
		return getAccountpre().getString(SharePreKey.AccountPre.UserPwd, "");
	}

	// 设置userPwd
	public void setUserPwd(String pwd) {
		getAccountpre().edit().putString(SharePreKey.AccountPre.UserPwd, pwd)
				.commit();
	}

	/* ------------------Device相关--------------------------- */
	// 获取devNameNoLogin
	public String getDevNameNoLogin() {
		return getDevicepre().getString(
				SharePreKey.DevicePre.NameNoLogin, "");
	}

	// 设置devNameNoLogin
	public void setDevNameNoLogin(String name) {
		// The NoLogin keys are separate from the Name and Address keys, so writing one pair leaves
		// the other unchanged.
		getDevicepre().edit()
				.putString(SharePreKey.DevicePre.NameNoLogin, name)
				.commit();
	}

	// 获取DevAddressNoLogin
	public String getDevAddressNoLogin() {
		return getDevicepre().getString(
				SharePreKey.DevicePre.AddressNoLogin, "");
	}

	// 设置DevAddressNoLogin
	public void setDevAddressNoLogin(String address) {
		getDevicepre().edit()
				.putString(SharePreKey.DevicePre.AddressNoLogin, address)
				.commit();
	}

	// 获取devname
	public String getDevName() {
		return getDevicepre().getString(SharePreKey.DevicePre.Name, "");
	}

	// 设置devname（保存为大写）
	public void setDevName(String name) {
		// Uppercases before storing, so getDevName returns the uppercase form; a null name throws
		// here before anything is written.
		getDevicepre().edit()
				.putString(SharePreKey.DevicePre.Name, name.toUpperCase())
				.commit();
	}

	// 获取devAddress
	public String getDevAddress() {
		return getDevicepre().getString(SharePreKey.DevicePre.Address, "");
	}

	// 设置devAddress
	public void setDevAddress(String address) {
		getDevicepre().edit().putString(SharePreKey.DevicePre.Address, address)
				.commit();
	}
	/* ------------------main相关--------------------------- */
	// 获取SaveTime
	public int getSaveTime() {
		// Falls back to 5 when unset.
		return getMainpre().getInt(SharePreKey.MainPre.SaveTime, 5);
	}

	// 设置SaveTime
	public void setSaveTime(int saveTime) {
		getMainpre().edit().putInt(SharePreKey.MainPre.SaveTime, saveTime)
				.commit();
	}
	// 获取TempType，中文环境默认摄氏度，其他默认华氏度
	public String getTempType() {
		// The locale-based default only applies until setTempType stores a value; the stored
		// string then wins whatever the language is. The two defaults are the strings fah and cel.
		String def = "fah";
		String language = Locale.getDefault().getLanguage();
		Log.e("", "language:"+language);
		if("zh".equals(language)){
			def="cel";
		}
		
		return getMainpre().getString(SharePreKey.MainPre.TempType,
				def);
	}

	// 设置TempType
	public void setTempType(String tempType) {
		getMainpre().edit()
				.putString(SharePreKey.MainPre.TempType, tempType).commit();
	}

	// 获取IsFirst
	public boolean getIsFirst() {
		// Reads true until a value has been stored.
		return getMainpre().getBoolean(SharePreKey.MainPre.IsFirst, true);
	}

	// 设置IsFirst
	public void setIsFirst(boolean isFirst) {
		getMainpre().edit().putBoolean(SharePreKey.MainPre.IsFirst, isFirst)
				.commit();
	}
	// 获取IsFirst2
	public boolean getIsFirst2() {
		// Uses its own key, so it is tracked independently of IsFirst.
		return getMainpre().getBoolean(SharePreKey.MainPre.IsFirst2, true);
	}

	// 设置IsFirst2
	public void setIsFirst2(boolean isFirst) {
		getMainpre().edit().putBoolean(SharePreKey.MainPre.IsFirst2, isFirst)
				.commit();
	}
	// 获取defAlerm1
	public boolean getDefAlerm1() {
		// Falls back to false, while DefAlerm2 below falls back to true.
		return getMainpre().getBoolean(SharePreKey.MainPre.DefAlerm1, false);
	}

	// 设置defAlerm1
	public void setDefAlerm1(boolean defAlerm1) {
		getMainpre().edit().putBoolean(SharePreKey.MainPre.DefAlerm1, defAlerm1)
				.commit();
	}

	// 获取defAlerm2
	public boolean getDefAlerm2() {
		return getMainpre().getBoolean(SharePreKey.MainPre.DefAlerm2, true);
	}

	// 设置defAlerm2
	public void setDefAlerm2(boolean defAlerm2) {
		getMainpre().edit().putBoolean(SharePreKey.MainPre.DefAlerm2, defAlerm2)
				.commit();
	}

	// 获取customAlerm
	public boolean getCustomAlerm() {
		return getMainpre().getBoolean(SharePreKey.MainPre.CustomAlerm, false);
	}

	// 设置customAlerm
	public void setCustomAlerm(boolean customAlerm) {
		getMainpre().edit()
				.putBoolean(SharePreKey.MainPre.CustomAlerm, customAlerm)
				.commit();
	}

	// 获取customTemp
	public double getCustomTemp() {
		// A US-symbol formatter keeps the decimal separator a dot, so parseDouble always accepts
		// the text. Worked example: a stored 37.46f formats to 37.5 and is returned as 37.5. When
		// nothing is stored, the result is 37.5.
		DecimalFormat doubleformat = new DecimalFormat(".0",
				DecimalFormatSymbols.getInstance(Locale.US));
		float temp = getMainpre().getFloat(SharePreKey.MainPre.CustomTemp, 37.5f);
		return Double.parseDouble(doubleformat.format(temp));
	}

	// 设置customTemp
	public void setCustomTemp(float customTemp) {
		// Stored unrounded; rounding only happens on read in getCustomTemp.
		getMainpre().edit()
				.putFloat(SharePreKey.MainPre.CustomTemp, customTemp)
				.commit();
	}

	// 获取remswitch
	public boolean getRemswitch() {
		return getMainpre().getBoolean(SharePreKey.MainPre.Remswitch, false);
	}

	// 设置remswitch
	public void setRemswitch(boolean remswitch) {
		getMainpre().edit().putBoolean(SharePreKey.MainPre.Remswitch, remswitch)
				.commit();
	}

	// 获取remindtime
	@SuppressLint("SimpleDateFormat")
	public String getCurrRemindtime() {
		// The default is computed on each call and never written back. Until setRemindtime runs,
		// the result follows the clock, for example 14:05 and later 14:06.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// 如果之前没有设置提醒闹钟，则默认为当前的时间
		return getMainpre().getString(SharePreKey.MainPre.Remindtime,
				sdf.format(System.currentTimeMillis()));
	}

	// 获取remindtime
	@SuppressLint("SimpleDateFormat")
	public String getNulRemindtime() {
		// 如果之前没有设置提醒闹钟，则默认为空
		return getMainpre().getString(SharePreKey.MainPre.Remindtime, "");
	}

	// 设置remindtime
	public void setRemindtime(String remindtime) {
		getMainpre().edit().putString(SharePreKey.MainPre.Remindtime, remindtime)
				.commit();
	}

	// 获取reminterval2
	public int getReminterval2() {
		// Both this getter and getReminterval0 read the same key with the same default of 2, so
		// they always return equal values.
		return getMainpre().getInt(SharePreKey.MainPre.Reminterval, 2);
	}

	// 获取reminterval0
	public int getReminterval0() {
		return getMainpre().getInt(SharePreKey.MainPre.Reminterval, 2);
	}

	// 设置reminterval
	public void setReminterval(int reminterval) {
		getMainpre().edit().putInt(SharePreKey.MainPre.Reminterval, reminterval)
				.commit();
	}

	// 获取是否登录
	public boolean getIsLogin() {
		// False until setIsLogin(true) is stored.
		return getMainpre().getBoolean(SharePreKey.MainPre.IsLogin, false);
	}

	// 设置是否登录
	public void setIsLogin(boolean isLogin) {
		getMainpre().edit().putBoolean(SharePreKey.MainPre.IsLogin, isLogin)
				.commit();
	}

	// 获取是否声音提醒
	public boolean getIsVoiceOn() {
		// Voice and vibration both fall back to true when unset.
		return getMainpre().getBoolean(SharePreKey.MainPre.IsVoiceOn, true);
	}

	// 设置是否声音提醒
	public void setIsVoiceOn(boolean ison) {
		getMainpre().edit().putBoolean(SharePreKey.MainPre.IsVoiceOn, ison)
				.commit();
	}

	// 获取是否震动提醒
	public boolean getIsVibrationOn() {
		return getMainpre().getBoolean(SharePreKey.MainPre.IsVibrationOn, true);
	}

	// 设置是否震动提醒
	public void setIsVibrationOn(boolean ison) {
		getMainpre().edit().putBoolean(SharePreKey.MainPre.IsVibrationOn, ison)
				.commit();
	}

	// 获取是否使用蓝牙
	public boolean getIsUseBlue() {
		// Both Bluetooth flags fall back to false when unset.
		return getMainpre().getBoolean(SharePreKey.MainPre.IsUseBlue, false);
	}

	// 设置是否使用蓝牙
	public void setIsUseBlue(boolean isuseblue) {
		getMainpre().edit().putBoolean(SharePreKey.MainPre.IsUseBlue, isuseblue)
				.commit();
	}

	// 获取是否用户自己打开蓝牙
	public boolean getIsUserOpenBlue() {
		return getMainpre().getBoolean(SharePreKey.MainPre.IsUserOpenBlue,
				false);
	}

	// 设置是否用户自己打开蓝牙
	public void setIsUserOpenBlue(boolean isuseropen) {
		getMainpre().edit()
				.putBoolean(SharePreKey.MainPre.IsUserOpenBlue, isuseropen)
				.commit();
	}

	// 获取SyncTime
	public long getSyncTime() {
		// 0 means no sync has been recorded; SyncDataThread.start writes currentTimeMillis here.
		return getMainpre().getLong(SharePreKey.MainPre.SyncTime, 0);
	}

	// 设置SyncTime
	public void setSyncTime(long time) {
		getMainpre().edit().putLong(SharePreKey.MainPre.SyncTime, time).commit();
	}

}
