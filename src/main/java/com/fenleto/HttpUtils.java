/*
 * Wraps one shared CSSApi client in a process-wide singleton so the app can send account, device,
 * control and resource commands for a single device type, each named by a string constant declared
 * here. Callers get the instance with newInstance, then create the client with SetUserInfo (which
 * also saves the credentials) or newCSSApi (which reads the saved ones). Until one of those runs,
 * every method that calls the client except sendPushPara(String) dereferences a null field. Each
 * request method packs its arguments into a string map and forwards it with the fixed device type
 * and a final flag; most return the client's result directly. nullCssApi drops the client so the
 * next login builds a fresh one.
 */
package com.fenleto;

import android.content.Context;
import android.util.Log;

import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;
import com.zendatro.API.HttpAsyncCallBack;
import com.sl.util.SharepreUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
	// ALIAS
	public static final String MEMBERS = "members";
	/**
	 * PWD_LOST and PWD_NEW go through account(): applyNewPwd sends PWD_LOST with no data, and
	 * resetPsw sends PWD_NEW with val and pwd keys.
	 */
	public static final String PWD_LOST = "pwd_lost";
	public static final String PWD_NEW = "pwd_new";
	public static final String ALIAS = "alias";
	public static final String BIND_PUSH = "bind_push_2";
	public static final String UNBIND_PUSH = "unbind_push";
	public static final String BIND = "bind";
	public static final String UNBIND = "unbind";
	public static final String DEACTIVE = "deactive";
	// BONUS
	public static final String BonusStat = "bonus_stat";
	public static final String BONUS_INCRE = "bonus_incre";
	public static final String BONUS_TOP = "bonus_top";
	// AUDIO 
	public static final String GETRECORD = "record_manifest";
	public static final String RECORD_LOC = "record_loc";
	//devices
	public static final String DEVLIST = "list";
	/**
	 * Private, and used only by getDeviceInfo as the resource name.
	 */
	private static final String INFO = "info";
	// gps
	public static final String GPS_LOC = "gps_loc";
	public static final String GPS_HISTORY = "gps_history";
	public static final String NORMAL_LOC = "normal_loc";
	public static final String HELLO_RECORD = "hello_record";
	public static final String HELLO_RECORD_LIST = "hello_record_list";
	public static final String TALK_TO_WATCH = "hello_lt";
	// Monitor logs
	public static final String MONITOR_LOGS = "logs";
	// FOLLOW
	public static final String FO_APPLY = "fo_apply";
	public static final String FO_LS = "fo_ls";
	public static final String FO_LSPER = "fo_lsper";
	public static final String FO_PERMIT = "fo_permit";
	public static final String FO_CONFIRM= "fo_confirm";
	public static final String FOLLOW_REQ ="follow_req";
	public static final String CHECK_FOLLOW_VAL_CODE="check_follow_val_code";
	
	public static final String AUTO_LOC = "auto_loc";
	public static final String EMEGENCY_LOC = "urgent_loc";
	public static final String RECORD = "record";
	public static final String SOS_RECORD = "sos_record";
	public static final String SHUTDOWN = "shutdown";

	public static final String CMD_REPORT = "cmd_report";
	public static final String SEC_ZONE = "seczone";

	/**
	 * Null until SetUserInfo or newCSSApi runs, and null again after nullCssApi; one client is
	 * shared by every caller of the singleton.
	 */
	private CSSApi mcssApi;

	/**
	 * Set once by newInstance and returned by SetUserInfo and newCSSApi so calls can be chained.
	 */
	private static HttpUtils httpUtils;
	/**
	 * Context from the first newInstance call; later calls with other contexts don't replace it.
	 */
	private Context context;
	/**
	 * Passed as the device type to every per-device control, resource, sync and file call, so this
	 * wrapper serves one device type only.
	 */
	private static final String DEVICE_TYPE = "hc012";
	public static final String FILE_TK = "file_tk";

	/**
	 * Same value as MONITOR_LOGS; getMsgLogs and getMonitorLogs both send this one name and differ
	 * only in the type key.
	 */
	public static final String MSG_LOGS = "logs";
	public static final String ACCOUNT_FILE_ID = "account_hc012";
	public static final String HEAD_IMG_FILE_ID = "head_image_hc012";
	public static final String DEVICE_FILE_ID = "device_hc012";
	/**
	 * Prefixed to the device id to form the award-target file id, so device A1 gives aw_A1.
	 */
	private static final String AW_PREFIX = "aw_";
	private HttpUtils(Context context) {
		this.context = context;
	}


	/**
	 * 请确保使用该接口在动态注册动态绑定前
	 * 
	 * @param EmailOrPhoneNumer
	 *            邮箱地址或电话号码
	 * @param userPsw
	 *            用户密码
	 */
	public HttpUtils SetUserInfo(String EmailOrPhoneNumer, String userPsw) {
		// Only the first call builds the client; while one exists, new credentials are neither
		// used nor saved, so nullCssApi must run first to switch accounts.
		if (mcssApi == null){
			mcssApi = new CSSApi(context,
					DemoApplication.getInstance().appKey, DemoApplication
							.getInstance().appSecret, EmailOrPhoneNumer,
							userPsw);
			Log.e("", EmailOrPhoneNumer);
			// Saving the credentials lets newCSSApi rebuild the client later from the stored name
			// and password.
			SharepreUtils.getInstance(context).setUserName(
					EmailOrPhoneNumer);
			SharepreUtils.getInstance(context).setUserPwd(
					userPsw);

		}

		return httpUtils;
	}
	public HttpUtils newCSSApi() {
		if (mcssApi == null) {
			// Reads the name and password that SetUserInfo stored; logout overwrites them.
			mcssApi = new CSSApi(context, DemoApplication.getInstance().appKey,
					DemoApplication.getInstance().appSecret, SharepreUtils
							.getInstance(context).getUserName(),
							SharepreUtils.getInstance(context).getUserPwd());

		}
		return httpUtils;
	}

	/** 获取实例 */
	public static HttpUtils newInstance(Context context) {
		// Created lazily; once the instance exists, the context argument is ignored.
		if (httpUtils == null) {
			httpUtils = new HttpUtils(context);
		}
		return httpUtils;
	}

	/**
	 * 注册一个回调接口
	 * @param asyncInterface
	 */
	public void registerCallBack(HttpAsyncCallBack asyncInterface) {
		WeakReference<HttpAsyncCallBack> mWeakReference = new WeakReference<HttpAsyncCallBack>(
				asyncInterface);
		// get() returns the same callback, since the parameter still holds it, so the client
		// receives the callback object itself.
		mcssApi.registerCallback(mWeakReference.get());
	}

	public CSSResult<Integer, String> getToken() {
		return mcssApi.account("token", null, true);
	}

	/**  
	 * 让设备上报gps信息
	 * 
	 */
	public CSSResult<Integer, String> startGPSLocOnce(String deviceid) {

		// Passes false as the last flag, as startRecord and startEmergencyLoc do; setSafeZone,
		// babyInteraction and the bonus calls pass true.
		return mcssApi.control(DEVICE_TYPE, deviceid, NORMAL_LOC,
				null, false);
	}
	
	/**  
	 * 让设备语音录音
	 *@param deviceid 设备的ID
	 *  @param len 单位为10秒
	 * 
	 */
	public CSSResult<Integer, String> startRecord(String deviceid,int len) {
		HashMap<String, String> data_upload = new HashMap<String, String>();
		// len is sent as text, so startRecord(id, 3) sends {len: "3"}, which the note above reads
		// as 30 seconds.
		data_upload.put("len", String.valueOf(len));
		return mcssApi.control(DEVICE_TYPE, deviceid, RECORD,
				data_upload, false);
	}
	/**
	 *  
	 * 让设备打开急速上报定位 
	 * @param deviceid 设备的ID
	 * @param len 单位为秒
	 * 
	 */
	public CSSResult<Integer, String> startEmergencyLoc(String deviceid,int len) {
		HashMap<String, String> data_upload = new HashMap<String, String>();
		// Same map shape as startRecord, but the note gives len in plain seconds.
		data_upload.put("len", String.valueOf(len));
		return mcssApi.control(DEVICE_TYPE, deviceid,
				EMEGENCY_LOC, data_upload, false);
	}
	
	/**  
	 * 设置设备安全区域
	 * @param deviceid 设备的ID
	 * @param data_upload map(lat:xx,lng:yy,rad:radius,name:zonename,wifi:[name1,name2])
	 * 参数说明
	 * - lat: 纬度
	 * - lng: 经度
	 * - rad: 安全区域半径
	 * - name: 安全区域名
	 * - wifi: Wi-Fi标识列表(可省略)
	 * 
	 */
	public CSSResult<Integer, String> setSafeZone(String deviceid,
			HashMap<String, String> data_upload) {

		return mcssApi.control(DEVICE_TYPE, deviceid,
				SEC_ZONE, data_upload, true);
	}

	/**  
	 * 获取gps的信息
	 * 正确返回rs == 0
	 *  rc	Long 上报时间，UNIX时间，精确到秒。
		ll	String "lat,lng,rad,sp,ddd" 可选。 
			lat	Double 纬度，正数为北纬，负数为南纬。 
			lng	Double 经度，正数为东经，负数为西经。 
			rad	Double 米为单位。 
			sp	Int 单位为米/小时
			ddd	Double 单位度
	 * @param deviceid
	 * @param asy 设置是同步还是异步
	 * 
	 */
	public CSSResult<Integer, String> getGPSLoc(String deviceid,boolean asy) {

		// asy is forwarded unchanged as the last flag.
		return mcssApi.resource(DEVICE_TYPE, deviceid, HttpUtils.GPS_LOC,
				null, asy);
	}
	
	
	/**  
	 * 获取gps的信息
	 * 正确返回rs == 0
	 * @param deviceid
	 * 
	 */
	public CSSResult<Integer, String> getGPSHistory(String deviceid,String begin , String end, boolean isSync) {
		HashMap<String, String>data_upload  = new HashMap<String, String>();
		// begin and end are forwarded as given, with no parsing or check of their order.
		data_upload.put("begin", begin);
		data_upload.put("end", end);
		return mcssApi.resource(DEVICE_TYPE, deviceid, GPS_HISTORY,
				data_upload, isSync);
	}

	public CSSResult<Integer, String> getAudioResource(String deviceid,String tk, boolean isSync) {
		HashMap<String, String> dict = new HashMap<String, String>();
		// The tk argument travels under the key token.
		dict.put("token", tk);
		return mcssApi.resource(DEVICE_TYPE, deviceid,
				GETRECORD, dict, isSync);
	}
	
	public CSSResult<Integer, String> getFamilyMember(String deviceid) {
		HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("id", deviceid);

		// Unlike the per-device calls, this goes through dev() without the device type and carries
		// the device id under id.
		return mcssApi.dev(MEMBERS, dict, true);
	}
	
	
	public CSSResult<Integer, String> getMsgLogs(String deviceid,int msgindex) {
		HashMap<String,String> dict = new HashMap<String,String>();
		// type 1 here and type 0 in getMonitorLogs tell the two requests apart; id is the index,
		// so getMsgLogs(d, 5) sends {type: "1", id: "5"}.
		dict.put("type", String.valueOf(1));

		dict.put("id", String.valueOf(msgindex));

		return mcssApi.resource(DEVICE_TYPE, deviceid, MSG_LOGS, dict, true);
	}
	
	public CSSResult<Integer, String> getMonitorLogs(String deviceid,int monitorindex) {
		HashMap<String,String> dict = new HashMap<String,String>();
		Log.e("id  getMonitorLogs ",""+ monitorindex);
		dict.put("type", String.valueOf(0));

		dict.put("id", String.valueOf(monitorindex));

		return  mcssApi.resource(DEVICE_TYPE, deviceid, MSG_LOGS, dict, true);
	}

	public CSSResult<Integer, String> getSafeZone(String deviceid) {
		return mcssApi.resource(DEVICE_TYPE, deviceid, SEC_ZONE, null, true);
	}

	public CSSResult<Integer, String> getDeviceInfo(String deviceid) {
		return mcssApi.resource(DEVICE_TYPE, deviceid, INFO, null, true);

	}

	public CSSResult<Integer, Boolean> syncToServer(String deviceid,
			String fileid, String alias, byte[] textbuf, int share) {
		// fileid, alias, textbuf and share pass through unchanged; the last flag is fixed to true.
		return  mcssApi.syncToServer(DEVICE_TYPE, deviceid, fileid,
				alias, textbuf, share, true);

	}
	
	public CSSResult<Integer, byte[]> syncFromServer(String deviceid,
			String fileid, byte[] textbuf, int share) {
		 return 	mcssApi.syncFromServer(DEVICE_TYPE, deviceid,
				fileid, textbuf, share, true);
	}

	public CSSResult<Integer, String> sendPushPara(HashMap<String,String> dict) {
		// Takes a ready-made map, unlike the overload below, which builds one.
		return  mcssApi.account(BIND_PUSH, dict, true);
	}

	/**
	 * @param regid
	 *            注册ID
	 */
	public CSSResult<Integer, String>  sendPushPara(String regid) {
		// The only request method that checks for a missing client; it returns null instead of
		// throwing.
		if (mcssApi == null)
			return null;
		String os = "and";
		String brand = android.os.Build.MODEL;
		int sdk_ver = android.os.Build.VERSION.SDK_INT;
		HashMap<String, String> dict = new HashMap<String, String>();

		dict.put("os", os);
		// ver joins SDK level and model, so SDK 30 with model X gives "30,X"; args is a
		// comma-separated list that ends with the registration id.
		dict.put("ver", sdk_ver + "," + brand);
		dict.put("args", "jpush,YOUR_JPUSH_APP_KEY," + regid);

		return   mcssApi.account(BIND_PUSH, dict, true);
	}
	
	public CSSResult<Integer, String> unbindPush(HashMap<String, String> dict) {
		return mcssApi.account(UNBIND_PUSH, dict, true);
	}

	public CSSResult<Integer, String>getRecList(String deviceid) {
		return mcssApi.resource(DEVICE_TYPE, deviceid, HELLO_RECORD_LIST,
				null, true);
	}
	
	public CSSResult<Integer, String>  bindDevice(HashMap<String, String> dict) {
		return mcssApi.dev(BIND, dict, true);
	}

	public CSSResult<Integer, String> sendAlias(HashMap<String, String> dict) {
		return mcssApi.dev(ALIAS, dict, true);
	}

	public int unbindDevice(String device_id) {
		// Delegates straight to unbindNunfollowDevice.
		return unbindNunfollowDevice(device_id);
	}

	/**
	 *解绑 取消 名下和 非名下设备
	 * 
	 */
	public int unbindNunfollowDevice( String device_id) {
		HashMap<String, String> dict = new HashMap<String, String>();
		Log.e("DemoApplication.getInstance().deviceId", "test "+device_id);
		dict.put("id", device_id);
		CSSResult<Integer, String> devUnbind = mcssApi.dev(UNBIND, dict, true);
		

		// Only the status code is returned; the rest of the CSSResult is dropped.
		return devUnbind.getStatus();
	}


	public CSSResult<Integer, String> followApply(
			HashMap<String, String> followDict) {

		return mcssApi.dev(HttpUtils.FO_APPLY, followDict, true);
	}
	public CSSResult<Integer, String> followList(
			HashMap<String, String> followDict) {

		return mcssApi.dev(HttpUtils.FO_LS, followDict, true);
	}
	public CSSResult<Integer, String> followLpser(
			HashMap<String, String> followDict) {
		return mcssApi.dev(FO_LSPER, followDict, true);
	}
	public CSSResult<Integer, String> followPermit(
			HashMap<String, String> followDict) {
		return mcssApi.dev(FO_PERMIT, followDict, true);
	}
	
	

	public CSSResult<Integer, String> deviceList() {
		// deviceList and deviceListSync differ only in the last flag, false versus true.
		return mcssApi.dev(DEVLIST, null, false);
	}
	public CSSResult<Integer, String> deviceListSync() {
		return mcssApi.dev(DEVLIST, null, true);
	}

	public byte[] downloadFile(String deviceid,String receipt,String fn, String share) {
		
		// Returns the client's bytes directly rather than a CSSResult.
		return mcssApi.downloadFile(DEVICE_TYPE, deviceid,receipt,  fn, share);
	}
	
	public String[] uploadFile(String deviceid, String fn, String share,
			byte[] contents) {
		// Returns the client's string array directly rather than a CSSResult.
		return mcssApi.uploadFile(DEVICE_TYPE, deviceid, fn, share,
				contents);
	
		
	}
	
	public CSSResult<Integer, String> babyInteraction(String deviceid,String txt){
		HashMap<String, String> txtMsg = new HashMap<String, String>();
		txtMsg.put("txt", txt);
		return mcssApi.control(DEVICE_TYPE, deviceid,
				HttpUtils.TALK_TO_WATCH, txtMsg, true);
	
	}
	
	public CSSResult<Integer, String> getBonusStat(String deviceid){
		return mcssApi.resource(DEVICE_TYPE, deviceid,
				HttpUtils.BonusStat, null, true);
	}
	public CSSResult<Integer, String> addBonus(String deviceid,int count){
		HashMap<String, String> heartMsg = new HashMap<String, String>();
		// addBonus and setBonusTop send the same {count} map and differ only in the command name.
		heartMsg.put("count", String.valueOf(count));
		
		return  mcssApi.control(DEVICE_TYPE, deviceid,
				HttpUtils.BONUS_INCRE, heartMsg, true);
	}
	public CSSResult<Integer, String> setBonusTop(String deviceid,int count){
		HashMap<String, String> heartMsg = new HashMap<String, String>();
		heartMsg.put("count", String.valueOf(count));
		
		return  mcssApi.control(DEVICE_TYPE, deviceid,
				HttpUtils.BONUS_TOP, heartMsg, true);
	}
	
	public CSSResult<Integer, String> follow_req(String code){
		HashMap<String, String> followDict = new HashMap<String, String>();
		// Sends only the code, without a device id.
		followDict.put("code", code);
		return mcssApi.dev(HttpUtils.FOLLOW_REQ, followDict, true);
	}
	
	
	public CSSResult<Integer, String> check_val_code(String deviceid,String account,String code){
		HashMap<String, String> followDict = new HashMap<String, String>();
		followDict.put("id", deviceid);
		followDict.put("account", account);
		// The code is sent under val, the key resetPsw also uses for its code.
		followDict.put("val", code);
		return mcssApi.dev(HttpUtils.CHECK_FOLLOW_VAL_CODE, followDict, true);
	}
	
	
	public CSSResult<Integer, String> applyNewPwd(){
		return   mcssApi.account(HttpUtils.PWD_LOST, null, true);
	}

	public CSSResult<Integer, String> resetPsw(String username,String val,String password){
		HashMap<String, String> dict = new HashMap<String, String> ();
		dict.put("val", val);
		dict.put("pwd", password);
		return mcssApi.account(HttpUtils.PWD_NEW, dict, true);
	}
	
	public CSSResult<Integer, String> followConfirm(HashMap<String, String> followDict){
		return mcssApi.dev(HttpUtils.FO_CONFIRM, followDict, true);
	}

	/**
	 * 设置奖励目标
	 * @param deviceId
	 * @param fileid
	 * @param target
	 */
	public  CSSResult<Integer, Boolean> setAwardTarget(String deviceId,String fileid , String target){
		// The body is JSON such as {"tar": target}, turned to bytes with the default charset;
		// fileid fills the alias slot of syncToServer, while the file id is AW_PREFIX plus the
		// device id.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tar", target);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 // File id aw_<deviceId> and share 1 match getAwardTarget, so both calls address the same
		 // stored file.
		 return mcssApi.syncToServer(DEVICE_TYPE, deviceId ,AW_PREFIX + deviceId,fileid, jsonObject.toString().getBytes(), 1, true);
	}
	/**
	 * 手机端获取奖励目标
	 * @param deviceId
	 * @return
	 */
	public CSSResult<Integer, byte[]> getAwardTarget(String deviceId,String fileid ){
		// Builds the same {tar: ...} body shape as setAwardTarget, filled here with the fileid
		// argument.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tar", fileid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mcssApi.syncFromServer(DEVICE_TYPE, deviceId, AW_PREFIX + deviceId, jsonObject.toString().getBytes(), 1, true);
	}
	

	public void nullCssApi(){
		// Only drops the reference; the next SetUserInfo or newCSSApi builds a new client.
		mcssApi = null;
	}
	public boolean isCSSApiIsNull(){
		return (mcssApi == null);
	}
}
