/*
 * Shared constants: SMS request action names, a switch count of 4 and three server base URIs that
 * hold identical values.
 */
package com.fenleto;

public class STR {
    public static final String SMS_REQ_REG_VAL_CODE = "req_reg_val_code";
    public static final String SMS_CHECK_REG_VAL_CODE = "check_reg_val_code";
    public static final String SMS_VALID_ACC_NEW = "valid_acc_new";
    public static final String SMS_PWD_LOSE = "pwd_lost";
    public static final String SMS_PWD_NEW = "pwd_new";
    public static final int SWITCH_COUNT = 4;
    //正式环境
    public static final String uri1 = "http://api.example:8102/";
    public static final String uri2 = "http://api.example:8102/";
    public static final String uri3 = "http://api.example:8102/";

}
