/*
 * Callback that receives true when a bottom message built by ShowAppMsg is tapped.
 */
package com.sl.notice.util;

public interface AppMsgClickCallBack {
	public void isClick(boolean isClick);
}
