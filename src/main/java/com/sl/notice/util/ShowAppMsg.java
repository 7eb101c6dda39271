/*
 * Builds sticky messages at the bottom of the screen with the AppMsg library, each with the same
 * style, layout and priority, and makes a tap on the message view dismiss it. The plain variants
 * only dismiss; the Listenner variants also report the tap through AppMsgClickCallBack. Text comes
 * either as a String or as a string resource id resolved through the Activity's resources.
 */
package com.sl.notice.util;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.devspark.appmsg.AppMsg;

import health.linktop.wtb.R;

/**
 * 显示底部栏的toast的类.
 * 功能包括弹出显示toast和取消toast显示.
 */
public class ShowAppMsg {
    public static void showBottomMsg(Activity activity, String showText) {
        // The sticky layout must contain a view with id appmsg, because the next line calls
        // setOnClickListener on findViewById's result without a null check.
        AppMsg appMsg = AppMsg.makeText(activity, showText, new AppMsg.Style(
                -1, R.color.sticky), R.layout.sticky);
        appMsg.getView().findViewById(R.id.appmsg).setOnClickListener(new CancelAppMsg(appMsg));
        appMsg.setPriority(0);
        appMsg.setLayoutGravity(Gravity.BOTTOM);
        appMsg.show();
    }

    public static void showBottomMsg(Activity activity, int showTextid) {
        // Works like the String version once the resource id has been resolved through the
        // Activity's resources.
        AppMsg appMsg = AppMsg.makeText(activity, activity.getResources().getString(showTextid), new AppMsg.Style
                (-1, R.color.sticky), R.layout.sticky);
        appMsg.getView().findViewById(R.id.appmsg).setOnClickListener(new CancelAppMsg(appMsg));
        appMsg.setPriority(0);
        appMsg.setLayoutGravity(Gravity.BOTTOM);
        appMsg.show();
    }

    /**
     * 使用appmsg时候，应该注意调用此方法取消Activity中任何appmsg的显示
     */
    public static void cancelAllAppMsg(Activity activity) {
        Log.e("appmsg", "cancel all");
        AppMsg.cancelAll(activity);
    }

    /**
     * Click listener that holds one AppMsg, so a tap cancels exactly the message it was attached
     * to.
     */
    private static class CancelAppMsg implements View.OnClickListener {
        private final AppMsg mAppMsg;

        CancelAppMsg(AppMsg appMsg) {
            mAppMsg = appMsg;
        }

        @Override
        public void onClick(View v) {
            mAppMsg.cancel();
        }
    }

    private static class MyListenerAndCancel implements View.OnClickListener {
        private final AppMsg mAppMsg;
        private AppMsgClickCallBack appmsgCB;

        MyListenerAndCancel(AppMsg appMsg, AppMsgClickCallBack appmsgCB) {
            mAppMsg = appMsg;
            this.appmsgCB = appmsgCB;
        }

        @Override
        public void onClick(View v) {
            // Cancels before notifying, so the callback runs after the message is gone; a null
            // appmsgCB would throw here, after the cancel has already happened.
            mAppMsg.cancel();
            appmsgCB.isClick(true);
        }
    }

    /**
     * Resource-id variant whose tap both dismisses the message and calls appmsgCB.isClick(true).
     */
    public static void showMyListennerBottomMsg(Activity activity, int showText, AppMsgClickCallBack appmsgCB) {
        AppMsg appMsg = AppMsg.makeText(activity, activity.getResources().getString(showText), new AppMsg.Style
                (-1, R.color.sticky), R.layout.sticky);
        appMsg.getView().findViewById(R.id.appmsg).setOnClickListener((new MyListenerAndCancel(appMsg, appmsgCB)));
        appMsg.setPriority(0);
        appMsg.setLayoutGravity(Gravity.BOTTOM);
        appMsg.show();
    }

    public static void showMyListennerBottomMsg(Activity activity, String showText, AppMsgClickCallBack appmsgCB) {
        AppMsg appMsg = AppMsg.makeText(activity, showText, new AppMsg.Style
                (-1, R.color.sticky), R.layout.sticky);
        appMsg.getView().findViewById(R.id.appmsg).setOnClickListener((new MyListenerAndCancel(appMsg, appmsgCB)));
        appMsg.setPriority(0);
        appMsg.setLayoutGravity(Gravity.BOTTOM);
        appMsg.show();
    }
}
