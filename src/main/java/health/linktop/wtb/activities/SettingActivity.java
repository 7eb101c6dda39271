/*
 * Hosts the settings screen: a side list built from a string array switches the fragment shown in
 * the container, and the adapter highlights the selected row. A broadcast for the reminder-refresh
 * action, registered in onCreate and unregistered in onDestroy, refreshes the single shared
 * reminder fragment. The initDataTimeLayout overloads fill an overlay with number pickers that
 * write each selection straight into a given TextView, and the sure and cancel buttons only hide
 * that overlay. Leaving through the back icon or the back key opens the main screen and finishes
 * this one.
 */
package health.linktop.wtb.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenleto.DemoApplication;
import com.sl.util.SharepreUtils;
import com.sl.view.util.PickerView;

import health.linktop.wtb.R;
import health.linktop.wtb.fragments.AccountFragment;
import health.linktop.wtb.fragments.AlarmFragment;
import health.linktop.wtb.fragments.MedicationReminderFragment;
import health.linktop.wtb.fragments.SetParameterFragment;
import health.linktop.wtb.fragments.VersionFragment;
import health.linktop.wtb.service.AlarmReceiver;

import java.util.ArrayList;

/**
 * 用户设置界面
 * 
 */
public class SettingActivity extends FragmentActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
	private ArrayList<String> list = new ArrayList<String>();
	private MyAdapter adapter;
	private ListView mListView;
    private ImageView img_back;
    /**
     * Set at the end of initUI; the account click listener reads it only when clicked, by which
     * point it has been set.
     */
    private boolean islogin;
	/**
	 * One shared instance, so the refresh broadcast reaches the reminder fragment shown, from list
	 * row 1 or from initUI for "isremind".
	 */
	private MedicationReminderFragment medicationReminderFragment = new MedicationReminderFragment();
	/**
	 * Overlay used by the picker methods; it is assigned after initUI, which does not touch it.
	 */
	private FrameLayout timelayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		DemoApplication.getInstance().activities.add(this);
		IntentFilter intentFilter = new IntentFilter(AlarmReceiver.ACTION_REFRESH_MEDICATION_REMINDER);
		// Registered before any page is shown, so a refresh broadcast can reach the reminder
		// fragment; onDestroy balances this with unregisterReceiver.
		registerReceiver(receiver, intentFilter);
		initUI();
		timelayout = (FrameLayout) findViewById(R.id.timelayout);	
	}

	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) { 
			medicationReminderFragment.refresh();
		}
	};
	/**
	 * Builds the list rows and wires the account header and the back icon. It then shows the
	 * reminder fragment when the intent carries isremind=true, otherwise the alarm fragment on the
	 * default highlighted row 0.
	 */
	private void initUI() {
		boolean isremind = getIntent().getBooleanExtra("isremind", false);
		String[] listitem = getResources().getStringArray(R.array.setting);
		for (int i = 0; i < listitem.length; i++) {
			list.add(listitem[i]);
		}
		TextView tvusername = (TextView) findViewById(R.id.textView3);
		LinearLayout llaccount = (LinearLayout) findViewById(R.id.account);
		llaccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged in: show the account page and highlight row 3, the same row onItemClick
				// maps to AccountFragment. Logged out: open login and close the settings screen.
				if (islogin) {
					reContentView(new AccountFragment());
					adapter.setpostion(3);
					adapter.notifyDataSetChanged();
				} else {
					startActivity(new Intent(SettingActivity.this,LoginActivity.class));
					finish();
				}
			}
		});
		img_back = (ImageView) findViewById(R.id.icon_back);
		img_back.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listView1);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter); 
		mListView.setOnItemClickListener(this);
		if(isremind){
			reContentView(medicationReminderFragment);
			// Reminder row 1 is highlighted to match; without isremind, selectedposition keeps its
			// default of 0, the alarm row.
			adapter.setpostion(1);
		}else{
		    reContentView(new AlarmFragment());    
		}
		islogin = SharepreUtils.getInstance(SettingActivity.this).getIsLogin();
		String userName = SharepreUtils.getInstance(SettingActivity.this).getUserName();
		if (islogin) {
			// Masks the middle of the user name, e.g. "abcdefghijk" becomes "abc****hijk"; the
			// name must have at least 11 characters.
			tvusername.setText(userName.substring(0, 3)+"****"+userName.substring(7,11));
		}
	}
	
	/**
	 * Hides the picker overlay; the public method with a single View parameter matches the
	 * signature a layout onClick attribute needs.
	 */
	public void numbeipickclick(View v){
		timelayout.setVisibility(View.GONE);
	}
	
	
	/**
	 * Single picker from startValue to endValue, starting at curvalue; every selection is written
	 * to tv at once, so the sure and cancel buttons only need to hide the overlay.
	 */
	public void initDataTimeLayout(int startValue, int endValue,int curvalue, final TextView tv) {
		timelayout.removeAllViews();
		timelayout.setVisibility(View.VISIBLE);
		View view = getLayoutInflater().inflate(R.layout.numberpick_time_choose,null);
		PickerView pick = (PickerView) view.findViewById(R.id.picker);
		pick.setData(startValue, endValue, curvalue);
		pick.setOnSelectListener(new PickerView.onSelectListener() {
			@Override 
			public void onSelect(String text) {
				tv.setText(text);
			}
		});
		view.findViewById(R.id.tvsure).setOnClickListener(this);
		view.findViewById(R.id.tvcancel).setOnClickListener(this);
		timelayout.addView(view);
	}

	/**
	 * Works like the overload above, but passes unit to the picker and appends a space to each
	 * selected text.
	 */
	public void initDataTimeLayout(int begin, int end, int curpro, final TextView tv, String unit) {
		timelayout.removeAllViews();
		timelayout.setVisibility(View.VISIBLE);
		View view = getLayoutInflater().inflate(R.layout.numberpick_time_choose, null);
		PickerView pick = (PickerView) view.findViewById(R.id.picker);
		pick.setData(begin, end, unit, curpro);
		pick.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				tv.setText(text + " ");
			}
		});
		view.findViewById(R.id.tvsure).setOnClickListener(this);
		view.findViewById(R.id.tvcancel).setOnClickListener(this);
		timelayout.addView(view);
	}

	/**
	 * Two pickers, hour 0–23 and minute 0–59, each writing its selection into its own TextView.
	 */
	public void initDataTimeLayout(final TextView tvcurhour, final TextView tvcurminute, int curHourValue, int curMinuteValue) {
		timelayout.removeAllViews();
		timelayout.setVisibility(View.VISIBLE);
		View view = getLayoutInflater().inflate(R.layout.numberpick_datatime,null);
		final PickerView pvHour = (PickerView) view.findViewById(R.id.pv_hour);
		final PickerView pvMinute = (PickerView) view.findViewById(R.id.pv_minute);
		pvHour.setData(0, 23, curHourValue);
		pvMinute.setData(0, 59, curMinuteValue);
		pvHour.setOnSelectListener(new PickerView.onSelectListener() {
					@Override
					public void onSelect(String text) {
						tvcurhour.setText(text);
					}
				});
		pvMinute.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				tvcurminute.setText(text);
			}
		});
		view.findViewById(R.id.tvsure).setOnClickListener(SettingActivity.this);
		view.findViewById(R.id.tvcancel).setOnClickListener(SettingActivity.this);
		timelayout.addView(view);
	}

	/**
	 * Replaces whatever fragment is in the container; the reminder fragment is one reused
	 * instance, while the other pages are created fresh by their callers.
	 */
	public void reContentView(Fragment f) {
		FragmentManager sfm = getSupportFragmentManager();
		FragmentTransaction ft = sfm.beginTransaction();
		ft.replace(R.id.container, f);
		ft.commit(); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The highlight moves to the clicked position before the page is swapped; positions 0 to 4
		// map to pages, and any other position only moves the highlight.
		adapter.setpostion(arg2);
		adapter.notifyDataSetChanged();
		switch (arg2) {
		case 0:
			reContentView(new AlarmFragment());
			break;
		case 1:
			reContentView(medicationReminderFragment);
			break;
		case 2:
			reContentView(new SetParameterFragment());
			break;
		case 3:
			reContentView(new AccountFragment());
			break;
		case 4:
			reContentView(new VersionFragment());
			break;
		default:
			break;
		}
	}
	
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		/**
		 * Row to highlight; it starts at 0, matching the alarm page shown by default.
		 */
		int selectedposition;

		public void setpostion(int arg2) {
			selectedposition = arg2;
		}
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Each row is inflated anew; the selected row shows its icon on a lighter background.
			View inflate = getLayoutInflater().inflate(R.layout.setting_listview_item,null);
			TextView tvitem = (TextView) inflate.findViewById(R.id.textView1);
			ImageView itemimg = (ImageView) inflate.findViewById(R.id.imageView1);
			tvitem.setText(list.get(arg0));
			if (arg0 == selectedposition) {
				itemimg.setVisibility(View.VISIBLE);
				inflate.setBackgroundColor(Color.parseColor("#7cbcdf"));
			} else {
				itemimg.setVisibility(View.INVISIBLE);
				inflate.setBackgroundColor(Color.parseColor("#66b1d8"));
			}
			return inflate;
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_back:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		case R.id.tvcancel:
			timelayout.setVisibility(View.GONE);
			break;
		case R.id.tvsure:
			// Both buttons only hide the overlay, since the pickers have already written their
			// values on selection.
			timelayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	} 


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back explicitly opens the main screen and then finishes this one.
		case KeyEvent.KEYCODE_BACK:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	protected void onDestroy() {
		// Unregisters the receiver added in onCreate and removes this screen from the shared
		// activity list.
		super.onDestroy();
		unregisterReceiver(receiver);
		DemoApplication.getInstance().activities.remove(this);
	}
}
