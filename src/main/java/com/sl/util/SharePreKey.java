/*
 * Groups the string keys for stored settings into nested classes by area: account, device and main
 * screen. The fields are public static but not final, so any code can reassign a key, and data
 * saved under the old string would no longer be found under the new one.
 */
package com.sl.util;

/**
 * 存储相关key
 * 
 */
public class SharePreKey {

	// 账号
	public static  class AccountPre {
		public static String  UserName = "username";
        public static String UserPwd = "userpwd";
        public static String HostNumber="hostnumber";
	}
	// 设备
	public static  class DevicePre {
		public static String Address = "devaddr";
		public static String Name = "devname";

		/**
		 * Separate name and address keys for the not-logged-in case, distinct from the Name and
		 * Address keys above.
		 */
		public static String NameNoLogin = "devnamenologin";
		public static String AddressNoLogin = "devaddrnologin";
	}

	//主界面
    public static class MainPre {
    	//保存的时间
        public static String SaveTime="savetime";
        public static String TempType="temptype";
        public static String IsFirst="isfirst";
        public static String IsFirst2="isfirst2";
        public static String DefAlerm1="defalerm1";
        public static String DefAlerm2="defalerm2";
        public static String CustomAlerm="customalerm";
        public static String CustomTemp="customtemp";
        public static String Remswitch="remswitchon";
        public static String Remindtime="remindtime";
        public static String Reminterval="reminterval";
        public static String IsLogin="islogin";
        public static String IsVoiceOn = "isvoiceon";
  		public static String IsVibrationOn = "isvibrationon";
  		public static String IsUseBlue = "isuseblue";
        public static String IsUserOpenBlue="isuseropenblue";
        public static String SyncTime="synctime";

    }



}
