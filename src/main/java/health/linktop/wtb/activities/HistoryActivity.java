/*
 * Shows temperature readings passed in the intent, newest first, in a graph fragment and a list.
 * getmainpre reads the stored unit first, because addfragment gives both the list and the unit
 * letter to the fragment. The list is then sorted in place by date, descending, and the adapter
 * reads that same sorted list.
 */
package health.linktop.wtb.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenleto.DemoApplication;
import com.sl.util.SharepreUtils;
import com.sl.util.SortList;
import com.sl.util.TempUtils;

import health.linktop.wtb.R;
import health.linktop.wtb.db.Db_Temp;
import health.linktop.wtb.fragments.HisGraphFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class HistoryActivity extends FragmentActivity {

	private ArrayList<Db_Temp> list;
	/**
	 * The date field holds epoch milliseconds as text, and rows show only hours and minutes.
	 */
	SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm");
	private Myadapter adapter;
	private String temptype;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		DemoApplication.getInstance().activities.add(this);
		// Must run before addfragment, which reads type.
		getmainpre();
		list = getIntent().getParcelableArrayListExtra("list");
		findViewById(R.id.imgback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ListView mListView = (ListView) findViewById(R.id.listView1);

		View v = getLayoutInflater().inflate(R.layout.history_list_head, null);
		addfragment();
		// 排序
		SortList<Db_Temp> sortList = new SortList<Db_Temp>();
		sortList.Sort(list, "getDate", "desc");

		mListView.addHeaderView(v);
		adapter = new Myadapter();
		mListView.setAdapter(adapter);
	}

	/**
	 * The stored value "fah" selects Fahrenheit, and any other value, null included, gives
	 * Celsius.
	 */
	private void getmainpre() {
		temptype = SharepreUtils.getInstance(this).getTempType();
		if ("fah".equals(temptype)) {
			type = "F";
		} else {
			type = "C";
		}

	}

	private void addfragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.hiscontainer, new HisGraphFragment(list, type));
		ft.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.history, menu);
		return true;
	}

	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new row is inflated on every call. The temperature shows as the stored number plus a
		 * degree sign and the unit letter.
		 */
		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			View view = getLayoutInflater().inflate(R.layout.history_list_item, null);
			TextView tvdate = (TextView) view.findViewById(R.id.hisdate);
			TextView tvtemp = (TextView) view.findViewById(R.id.histemp);
			Db_Temp db = list.get(position);
			tvdate.setText(sdftime.format(Long.parseLong(db.date)));
			tvtemp.setText(db.temp + "°"+type);
			// A reading of 37.5 °C or higher, in the unit shown, is shown in red.
			if (db.temp >= ("F".equals(type) ? TempUtils.cel2fah(37.5) : 37.5)) {
				tvdate.setTextColor(Color.RED);
				tvtemp.setTextColor(Color.RED);
			}
			// Rows alternate between two background shades, starting with the first data row; the
			// header is not counted.
			if (position % 2 == 0) {
				view.setBackgroundColor(Color.parseColor("#45738d"));
			} else {
				view.setBackgroundColor(Color.parseColor("#3e6c86"));
			}

			return view;
		}

	}
}
