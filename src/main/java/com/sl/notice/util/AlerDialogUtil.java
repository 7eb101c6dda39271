/*
 * Shows a fixed three-button help dialog about the phone's system version. instence stores a
 * Context in a static field and the static showdialog builds the dialog from that field, so
 * instence must be called before showdialog on each screen.
 */
package com.sl.notice.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import health.linktop.wtb.R;

public class AlerDialogUtil {
    private AlerDialogUtil() {
    }

    private static AlerDialogUtil alerDialogUtil = new AlerDialogUtil();

    private static Context context;

    /**
     * Returns the shared instance; its only effect is to replace the stored Context, which
     * showdialog reads.
     */
    public static AlerDialogUtil instence(Context c) {
        context = c;
        return alerDialogUtil;
    }


    /**
     * The positive and neutral buttons run the caller's listeners, and the negative button only
     * dismisses the dialog.
     */
    public static void showdialog(DialogInterface.OnClickListener listener,
                                  DialogInterface.OnClickListener nlistener) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle("使用帮助").setIcon(R.drawable.ic_help)
                .setMessage("您当前的手机系统,低于了我们的必要的系统版本,请使用我们的蓝牙转接器进行连接")
                .setPositiveButton("使用", listener)
                .setNeutralButton("了解", nlistener)
                .setNegativeButton("不使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // 点击"不使用"按钮之后关闭对话框
                        dialog.dismiss();
                    }
                }).create();// 创建
        // 显示对话框
        dialog.show();
    }


}
