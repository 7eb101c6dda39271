/*
 * Shows short toasts with a custom layout through one shared Toast; each call cancels the previous
 * toast, so a new message replaces the old one at once. A static tag picks the layout, 0 for the
 * normal one and 1 for the failed one. A value given to setTag applies to every later call until
 * reset returns it to 0.
 */
package com.fenleto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import health.linktop.wtb.R;

public class ToastUtil {
    private ToastUtil() {
    }

    private static Toast toast;
    /**
     * Tag values other than 0 or 1 make both show methods display nothing.
     */
    private static int tag = 0;

    public static void setTag(int tag) {
        ToastUtil.tag = tag;
    }

    public static void show(Context context, String text) {
        if (tag == 0)
            showToast(context, text, R.layout.layout_toast, R.id.textView_toast);
        else if (tag == 1)
            showToast(context, text, R.layout.layout_toast_failed, R.id.textView_toast_error);

    }

    /**
     * Resolves the string resource first, then picks the layout by tag exactly as show(Context,
     * String) does.
     */
    public static void show(Context context, int resId) {
        if (tag == 0)
            showToast(context, context.getResources().getText(resId).toString(), R.layout.layout_toast, R.id.textView_toast);
        else if (tag == 1)
            showToast(context, context.getResources().getText(resId).toString(), R.layout.layout_toast_failed, R.id.textView_toast_error);
    }

    public static void reset() {
        tag = 0;
    }

    /**
     * Public, so callers can pass any layout and TextView id directly and bypass the tag.
     */
    public static void showToast(Context context, String text, int layout_id, int textView) {
        if (toast != null) {
            toast.cancel();
        }
        toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(layout_id, null);
        TextView tv = (TextView) layout.findViewById(textView);
        tv.setText(text);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
