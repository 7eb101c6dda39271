/*
 * Handles an alarm broadcast by recording the current hour and minute as the reminder time,
 * playing a sound and showing a full-screen overlay with two buttons. The overlay view, the
 * context and the shown and first-show flags are static, so the view is inflated and added to the
 * window only once, and later alarms just make it visible again. Either button stops the sound,
 * hides the overlay and broadcasts a refresh action. The first button also switches reminders off
 * and cancels the pending alarm aimed at this receiver.
 */
package health.linktop.wtb.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sl.util.AudioUtils;
import com.sl.util.SharepreUtils;

import health.linktop.wtb.R;

import java.text.SimpleDateFormat;

public class AlarmReceiver extends BroadcastReceiver implements View.OnClickListener{
	/**
	 * Action broadcast after each button press so that listeners can reload the medication
	 * reminder state.
	 */
	public final static String ACTION_REFRESH_MEDICATION_REMINDER = "refreshMedicationReminder";
	/**
	 * Last context handed to createFloatView; onClick, btnclick and cancelclock all use it, so an
	 * alarm must have been received before they run.
	 */
	private static Context con;
	private static RelativeLayout	mFloatLayout;
	private WindowManager.LayoutParams	wmParams;
	private WindowManager	mWindowManager;
	/**
	 * isdialogshow guards hiding the overlay; isfirstshow stays true until the overlay has been
	 * built once in this process.
	 */
	private static boolean isdialogshow=false, isfirstshow=true;
	@Override
	public void onReceive(Context context, Intent intent) {
		String remindTime = SharepreUtils.getInstance(context).getNulRemindtime();
		// 获取存储的时间间隔
		int remindinterval = SharepreUtils.getInstance(context).getReminterval0();
		Log.e("", "receiver:"+remindTime+"   remindinterval:"+remindinterval);
		// An empty stored time means no reminder is set, so nothing is recorded and no overlay is
		// shown.
		if(!"".equals(remindTime)) {
			// 获取当前时间（时:分）
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String newremindtime =  sdf.format(System.currentTimeMillis());
			
			// Overwrites the stored reminder time with the moment this alarm fired, for example
			// 08:30.
			SharepreUtils.getInstance(context).setRemindtime(newremindtime);
			Log.e("", "receiver:"+newremindtime);
			
			 createFloatView(context);
		}
	}
	@SuppressWarnings("deprecation")
	private void createFloatView(Context context)
	{
		isdialogshow = true;
		this.con = context;
		AudioUtils.getInstance().playmedia(con);
		Log.e("", "createFloatView:"+mFloatLayout+"   isfirstshow:"+isfirstshow);
		if(mFloatLayout != null ) 	mFloatLayout.setVisibility(View.VISIBLE);
		// The click listeners stay bound to the receiver instance that first builds the view, and
		// they reach the context only through the static field.
		if(isfirstshow) {
			isfirstshow = false;
			wmParams = new WindowManager.LayoutParams();
			
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
			wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
			wmParams.format = 1;
			
			// Not focusable, so key input keeps going to the window below, while touches on the
			// overlay buttons still arrive.
			wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
	
			wmParams.gravity = Gravity.CENTER;
			wmParams.x = 0;
			wmParams.y = 0;
			
		//设置悬浮窗口长宽数据    
			wmParams.width = ViewGroup.LayoutParams.FILL_PARENT;
			wmParams.height = ViewGroup.LayoutParams.FILL_PARENT;
		
			mFloatLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.fxlist, null);
			mWindowManager.addView(mFloatLayout, wmParams);
			Button mbutton =(Button) mFloatLayout.findViewById(R.id.button1);
			Button mbutton2 =(Button) mFloatLayout.findViewById(R.id.button2);
			mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 
							View.MeasureSpec.UNSPECIFIED), View.MeasureSpec 
							.makeMeasureSpec(0, 
							View.MeasureSpec.UNSPECIFIED));	
			mbutton2.setOnClickListener(this);
			mbutton.setOnClickListener(this);
		}
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.button1:
			// 停止提醒后关闭
			SharepreUtils.getInstance(con).setRemswitch(false);
			cancelclock();
			btnclick();
			break;
		case R.id.button2:
			btnclick();
			break;
		default:
			
			break;
		}
	}
	private void btnclick(){
		AudioUtils.getInstance().stopmedia();
		if(isdialogshow) {
			isdialogshow = false;
			mFloatLayout.setVisibility(View.GONE);
		}
		con.sendBroadcast(new Intent(
				ACTION_REFRESH_MEDICATION_REMINDER));
	}
	public void cancelclock(){
		Intent intent = new Intent(con, AlarmReceiver.class);
		// AlarmManager.cancel removes any alarm whose PendingIntent matches this explicit intent
		// to this class, with request code 0.
		PendingIntent sender=PendingIntent.getBroadcast(con, 0, intent, 0);
		AlarmManager am;
		am=(AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		Toast.makeText(con, con.getResources().getString(R.string.cancelrem), Toast.LENGTH_LONG).show();
	}
}
