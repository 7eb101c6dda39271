/*
 * Builds a loading dialog from the loading_dialog layout and style but does not show it, so the
 * caller must call show and later dismiss it.
 */
package com.fenleto;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import health.linktop.wtb.R;

public class WaitDialog {

	/** A dialog with a turning image and msg, which Back does not close. */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = View.inflate(context, R.layout.loading_dialog, null);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		// The spin animation starts at once, before the dialog is ever shown.
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		((TextView) view.findViewById(R.id.tipTextView)).setText(msg);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(false);
		dialog.setContentView(view);
		return dialog;
	}
}
