/*
 * Shows long-duration toasts with a custom inflated layout. The last toast is kept in a static
 * field, so each new toast cancels the previous one instead of queuing behind it.
 */
package com.sl.notice.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import health.linktop.wtb.R;

public class ToastUtils {

    private static Toast toast;
    private ToastUtils() {

    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, R.layout.layout_toast,R.id.textView_toast);
    }

    public static void showToast(Context context, String msg, int layoutResId, int textViewId) {
        if (toast != null) {
            toast.cancel();
        }

        toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The TextView is looked up by textViewId inside the inflated layout; if the layout lacks
        // that id, tv is null and setText throws.
        View layout = inflater.inflate(layoutResId, null);
        TextView tv = (TextView) layout.findViewById(textViewId);
        tv.setText(msg);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();

    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

}
