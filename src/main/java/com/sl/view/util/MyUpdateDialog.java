/*
 * Shows an untitled dialog that puts the given message in the update_content view, with OK and
 * cancel buttons. The message and listener are stored by the constructor and only read in
 * onCreate, so they must be set before show. Only OK reaches the listener.
 */
package com.sl.view.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import health.linktop.wtb.R;

/**
 * 
 * 升级更新提示框
 * 
 */
public class MyUpdateDialog extends Dialog {

	private String msg;
	private OnCustomDialogListener customDialogListener;

	public MyUpdateDialog(Context context, String msg, OnCustomDialogListener customDialogListener) {
		super(context);
		this.msg = msg;
		this.customDialogListener = customDialogListener;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView adds the layout, or Android
		// rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_dialog);

		TextView tvcontent = (TextView) findViewById(R.id.update_content);
		tvcontent.setText(msg);
		findViewById(R.id.update_id_cancel).setOnClickListener(btncalcel);
		findViewById(R.id.update_id_ok).setOnClickListener(btnok);

	}

	private View.OnClickListener btnok = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The listener is called only here and always with true, so a null listener fails only
			// when OK is pressed.
			customDialogListener.isOK(true);
			dismiss();
		}
	};

	private View.OnClickListener btncalcel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cancel just closes the dialog and never calls the listener, so callers hear nothing
			// on cancel.
			dismiss();
		}
	};

	//返回接口
	public interface OnCustomDialogListener {
		public void isOK(boolean isok);
	}

}
