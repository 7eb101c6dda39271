/*
 * Lets the user pick a daily start time and an interval in hours for a repeating reminder. It
 * stores them through SharepreUtils and schedules or cancels a repeating AlarmManager broadcast to
 * AlarmReceiver. While the reminder is off, the time fields show the live clock, which an
 * ACTION_TIME_TICK receiver refreshes each minute until the user taps the time. While it is on,
 * the fields show the stored time, greyed out and locked. Turning the switch on copies the
 * displayed hour, minute and interval into storage and then into the alarm, and turning it off
 * cancels that same alarm.
 */
package health.linktop.wtb.fragments;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sl.util.SharepreUtils;
import com.sl.util.TypefaceUtils;

import health.linktop.wtb.R;
import health.linktop.wtb.activities.SettingActivity;
import health.linktop.wtb.service.AlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint({ "SimpleDateFormat", "NewApi" }) public class MedicationReminderFragment extends Fragment implements View.OnClickListener{
	
	private TextView tvcurhour,tvcurminute,tvintervaltime;
	private LinearLayout llIntervaltime;
	// "HH:mm" formatter, created in getmainpre and also used by the tick receiver, so formatting
	// only works after setAllView has run.
	private SimpleDateFormat sdf;
	private String remindtime;
	private String mhour;
	private String mMinute;
	private int remindInterval;
	private boolean remindSwitchOn;
	private ImageView imgswitch;
	private TextView tvH;
	private LinearLayout tvcurrtime;
	// Once true, minute ticks stop overwriting the hour and minute fields, so a time the user
	// picked is not replaced by the clock. Tapping the time row or turning the switch on sets it,
	// and nothing here clears it.
	private boolean isuserclick=false;
	// Switches the alarm unit from hours to minutes, both when stepping to the first trigger and
	// for the repeat period.
	private boolean ISTEST = false;
	private SettingActivity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The cast ties this fragment to SettingActivity; any other host throws ClassCastException
		// here.
		activity = (SettingActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_medication_reminder, container,false);
		tvcurrtime = (LinearLayout) view.findViewById(R.id.currtime);
		tvcurhour = (TextView) view.findViewById(R.id.currtimehour);
		tvcurminute = (TextView) view.findViewById(R.id.currtimeminute);
		tvcurhour.setTypeface(TypefaceUtils.getNumberBoldtf(getActivity()));
		tvcurminute.setTypeface(TypefaceUtils.getNumberBoldtf(getActivity()));
		tvintervaltime = (TextView) view.findViewById(R.id.intervaltime);
		tvintervaltime.setTypeface(TypefaceUtils.getNumberBoldtf(getActivity()));
		tvH = (TextView)view.findViewById(R.id.tv_h);
		llIntervaltime = (LinearLayout) view.findViewById(R.id.ll_intervaltime);
		imgswitch = (ImageView) view.findViewById(R.id.remswitch);
		
		tvcurrtime.setOnClickListener(this);
		llIntervaltime.setOnClickListener(this);
		imgswitch.setOnClickListener(this);
		
		setAllView();
		return view;
	}
	
	private void setAllView() {
		// Loads remindtime, remindInterval, remindSwitchOn and sdf first, since every branch below
		// reads them.
		getmainpre();
		tvintervaltime.setText(""+remindInterval);
		if(remindSwitchOn){
			settextview(remindtime);
			Log.e("", "remindtime2:"+remindtime);
			tvcurhour.setTextColor(getResources().getColor(R.color.grey));
			tvcurminute.setTextColor(getResources().getColor(R.color.grey));
			tvintervaltime.setTextColor(getResources().getColor(R.color.grey));
			tvH.setTextColor(getResources().getColor(R.color.grey));
			// Locking both rows while the reminder is on keeps the shown values equal to the ones
			// the running alarm was built from.
			tvcurrtime.setClickable(false);
			llIntervaltime.setClickable(false);
			imgswitch.setImageResource(R.drawable.chk_switch_open);
		}else{
			// With the reminder off, the fields show the current time, and the tick receiver
			// registered in getmainpre keeps them current.
			settextview(sdf.format(System.currentTimeMillis()));
			tvcurhour.setTextColor(getResources().getColor(R.color.white));
			tvcurminute.setTextColor(getResources().getColor(R.color.white));
			tvintervaltime.setTextColor(getResources().getColor(R.color.white));
			tvH.setTextColor(getResources().getColor(R.color.white));
			tvcurrtime.setClickable(true);
			llIntervaltime.setClickable(true);
			imgswitch.setImageResource(R.drawable.chk_switch_close);
		}
	}
	
	// Expects "HH:mm": for "08:30" the hour field gets "08" and the minute field "30". A string
	// without a colon makes split[1] throw ArrayIndexOutOfBoundsException.
	private void settextview(String remindtime){
		String[] split = remindtime.split(":");
		tvcurhour.setText(split[0]);
		tvcurminute.setText(split[1]);
	}

	private void getmainpre() {
		Log.e("", "getmainpre");
		sdf = new SimpleDateFormat("HH:mm");
		remindtime = SharepreUtils.getInstance(getActivity()).getCurrRemindtime();
		Log.e("", sdf.format(System.currentTimeMillis())+" remindtime1:"+remindtime);
		remindInterval = SharepreUtils.getInstance(getActivity()).getReminterval2();
		remindSwitchOn = SharepreUtils.getInstance(getActivity()).getRemswitch();
		// The receiver is registered only while the reminder is off, so with it on the stored time
		// is never replaced by the clock.
		if(!remindSwitchOn){
			IntentFilter mfilter = new IntentFilter();
			mfilter.addAction(Intent.ACTION_TIME_TICK);
			getActivity().registerReceiver(receiver, mfilter);
			Log.e("", "registerReceiver");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.currtime:
			isuserclick=true;
			// Hands both text views and their current numbers to the activity's picker; the fields
			// must hold digits, or parseInt throws NumberFormatException.
			activity.initDataTimeLayout(tvcurhour, tvcurminute,Integer.parseInt(tvcurhour.getText().toString().trim()),Integer.parseInt(tvcurminute.getText().toString().trim()));
			// Unregistering throws when the receiver is not registered, for example after an
			// earlier tap already removed it, so the exception is only logged.
			try{
				getActivity().unregisterReceiver(receiver);
			}catch(Exception ex){
				Log.e("", "catch unregisterReceiver Exception");
			}
			
			break;
		case R.id.ll_intervaltime:
			// The picker is bounded to 1..12, and that lower bound keeps the stepping loop in
			// startclock finite, because an interval of 0 would never move the trigger forward.
			activity.initDataTimeLayout(1,12,Integer.parseInt(tvintervaltime.getText().toString().trim()),tvintervaltime);

			break;
		case R.id.remswitch:
			// Turning off unlocks the rows, stores the switch as false and cancels the alarm. The
			// fields keep their last values until the next refresh.
			if(remindSwitchOn){
				remindSwitchOn=false;
				tvcurhour.setTextColor(getResources().getColor(R.color.white));
				tvcurminute.setTextColor(getResources().getColor(R.color.white));
				tvintervaltime.setTextColor(getResources().getColor(R.color.white));
				tvH.setTextColor(getResources().getColor(R.color.white));
				tvcurrtime.setClickable(true);
				llIntervaltime.setClickable(true);
				imgswitch.setImageResource(R.drawable.chk_switch_close);
				SharepreUtils.getInstance(getActivity()).setRemswitch(false);
				cancelclock();
			}else{
				isuserclick = true;
				remindSwitchOn=true;
				tvcurhour.setTextColor(getResources().getColor(R.color.grey));
				tvcurminute.setTextColor(getResources().getColor(R.color.grey));
				tvintervaltime.setTextColor(getResources().getColor(R.color.grey));
				tvH.setTextColor(getResources().getColor(R.color.grey));
				tvcurrtime.setClickable(false);
				llIntervaltime.setClickable(false);
				imgswitch.setImageResource(R.drawable.chk_switch_open);
				// Stores exactly what is on screen, for example "08:00" and 3, so the next
				// setAllView shows the same values the alarm below is built from.
				SharepreUtils.getInstance(getActivity()).setRemindtime(tvcurhour.getText().toString().trim()+":"+tvcurminute.getText().toString().trim());
				SharepreUtils.getInstance(getActivity()).setReminterval(Integer.parseInt(tvintervaltime.getText().toString().trim()));
				SharepreUtils.getInstance(getActivity()).setRemswitch(true);
				startalerm();
			}
			break;
		}
		
	}
	
	// Reads the hour, minute and interval back from the text views, so it schedules what the user
	// sees.
	private void startalerm() {
		int hour = Integer.parseInt(tvcurhour.getText().toString().trim());
		int minute = Integer.parseInt(tvcurminute.getText().toString().trim());
		int intervaltime = Integer.parseInt(tvintervaltime.getText().toString().trim());
		
		startclock(hour,minute,intervaltime);
		
	}

	// Builds the first trigger from today's chosen hour and minute in the device's zone, then repeats
	// it every interval hours (minutes when ISTEST is set). Worked example: it is 15:10, the
	// chosen time is 08:00 and the interval is 3, so 08:00 steps to 11:00, then 14:00, then 17:00,
	// and the first reminder fires in 110 minutes.
	public void startclock(int hour,int min,int interval){
		// Uses request code 0 and an AlarmReceiver intent with no extras. cancelclock builds the
		// same pair, which is what lets AlarmManager.cancel match this alarm.
		Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
        // The wall-clock gap to the first trigger is added to this elapsed-realtime base, so the
        // alarm runs on the elapsed clock, which manual changes to the wall clock do not shift.
        long firstime = SystemClock.elapsedRealtime();
        long systemTime = System.currentTimeMillis();
        long selectTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        selectTime = calendar.getTimeInMillis();
        // step forward by the interval until the first reminder lies in the future
        while(systemTime>selectTime){
        	if(ISTEST){
        		calendar.add(Calendar.MINUTE, interval);
        	}else{
        		calendar.add(Calendar.HOUR_OF_DAY, interval);
        	}
        	selectTime = calendar.getTimeInMillis();
        };
        // After the loop, selectTime is at or after systemTime, so this gap is never negative.
        long time = selectTime-systemTime;
        firstime += time;
        AlarmManager am = (AlarmManager)getActivity().getSystemService(getActivity().ALARM_SERVICE);
        if(ISTEST){
    		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,firstime,interval*60*1000,sender);
        }else{
    		// The period is interval hours in milliseconds, so 3 hours gives 10,800,000.
    		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,firstime,interval*60*60*1000,sender);
        }
		// Zero-pads the hour and minute for the toast, e.g. 9 becomes "09". The day shown is the
		// day of month of the first trigger.
		String showhoure=calendar.get(Calendar.HOUR_OF_DAY)<10?"0"+calendar.get(Calendar.HOUR_OF_DAY):calendar.get(Calendar.HOUR_OF_DAY) + "";
		String showminute=calendar.get(Calendar.MINUTE)<10?"0"+calendar.get(Calendar.MINUTE):calendar.get(Calendar.MINUTE)+"";
		// The toast shows the day of month and time of the first trigger. That day can be tomorrow
		// when the stepping crosses midnight.
		Toast.makeText(getActivity(),
				getResources().getString(R.string.setrem)
						+"\n\t\t\t\t\t\t\t\t"+calendar.get(Calendar.DAY_OF_MONTH)+getResources().getString(R.string.day)+"  "+showhoure+":"
						+ showminute , Toast.LENGTH_SHORT)
				.show();
    }
	
	// Rebuilds the PendingIntent from startclock and cancels it. The caller has already stored the
	// switch as off.
	public void cancelclock(){
		Intent intent=new Intent(getActivity(), AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
        AlarmManager am = (AlarmManager)getActivity().getSystemService(getActivity().ALARM_SERVICE);
        am.cancel(sender);
        Toast.makeText(getActivity(), getResources().getString(R.string.cancelrem), Toast.LENGTH_LONG).show();
    }
	
	// Runs on each ACTION_TIME_TICK, which arrives once a minute while registered. It shows the
	// current time unless the user has tapped the time or the switch.
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.e("", "onReceive");
			if(!isuserclick){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// For 14:07 this sets the fields to "14" and "07".
						settextview(sdf.format(System.currentTimeMillis()));
					}
				});
				
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver may never have been registered (the switch was on at load) or may have been
		// removed by a tap, so a failure here is caught.
		try{
			getActivity().unregisterReceiver(receiver);
		}catch(Exception ex){
			Log.e("", "catch unregisterReceiver Exception");
		}
	}
	
	// Re-reads storage and redraws; while the switch is off, this also registers the tick receiver
	// again.
	public void refresh(){
		setAllView();
	}
}
