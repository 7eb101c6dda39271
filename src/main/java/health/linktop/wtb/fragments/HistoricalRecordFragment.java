/*
 * Builds a month-by-month and day-by-day history of temperature readings for one person id, and
 * shows it beside a twelve-row month picker. onCreateView first reads the stored temperature type.
 * When an id came in the arguments, it then loads every matching row from the temperature table
 * into a nested map keyed by the start of the month and the start of the day. Readings are
 * converted to Fahrenheit when the type is "fah". The map and the type go to HistoryAdapter for
 * the main list. Tapping a month asks that adapter for a list position and scrolls there, and
 * setFastMonthSelector highlights a month row from outside.
 */
package health.linktop.wtb.fragments;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sl.util.SharepreUtils;
import com.sl.util.TempUtils;

import health.linktop.wtb.R;
import health.linktop.wtb.adapter.HistoryAdapter;
import health.linktop.wtb.db.DBHelper;
import health.linktop.wtb.db.DataBaseHolder;
import health.linktop.wtb.db.Db_Temp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressLint({ "ValidFragment", "SimpleDateFormat", "DefaultLocale",
		"NewApi" })
public class HistoricalRecordFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	// month start time -> day start time -> records of that day
	private Map<Long, Map<Long, ArrayList<Db_Temp>>> map = new HashMap<Long, Map<Long, ArrayList<Db_Temp>>>();
	private ListView lvHistory;
	private HistoryAdapter adapter;
	private String type;
	// Month labels for the picker. Single digits are padded with spaces for display and trimmed
	// back to "1".."12" in onItemClick, so index i always stands for month i+1.
	String[] month = { " 1 ", " 2 ", " 3 ", " 4 ", " 5 ", " 6 ", " 7 ", " 8 ",
			" 9 ", "10", "11", "12" };
	private MylvmonthAdapter adapter2;
	private String defaultname;
	// Scroll-to-top button, hidden until getdbdata finds more than eight day groups.
	private ImageView img2top;

	/** For the system, which re-creates the fragment with the arguments kept. */
	public HistoricalRecordFragment() {
	}

	// Keeps the id both in the field and in the arguments, so a system re-creation through the
	// empty constructor still finds it.
	public HistoricalRecordFragment(String name2) {
		defaultname = name2;
		Bundle args = new Bundle();
		args.putString("name", name2);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("HistoricalRecordFragment", "onCreateView");
		// Read from the arguments rather than the field, because a re-created instance only has
		// the arguments.
		defaultname = getArguments().getString("name");
		// Must run before getdbdata, which reads type to decide on Fahrenheit conversion.
		getmainpre();
		View inflate = inflater.inflate(R.layout.activity_historical_record,
				container, false);

		img2top = (ImageView) inflate.findViewById(R.id.img2top);
		img2top.setVisibility(View.INVISIBLE);
		img2top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lvHistory.smoothScrollToPosition(0);
			}
		});
		// With no id, nothing is queried and HistoryAdapter is given an empty map.
		if (defaultname != null && !"".equals(defaultname)) {
			getdbdata();
		}
		lvHistory = (ListView) inflate.findViewById(R.id.lv_history);
		adapter = new HistoryAdapter(getActivity(), map, type, lvHistory, this);
		lvHistory.setAdapter(adapter);
		ListView lvmonth = (ListView) inflate.findViewById(R.id.lvmonth);
		adapter2 = new MylvmonthAdapter();
		lvmonth.setAdapter(adapter2);
		lvmonth.setOnItemClickListener(this);
		return inflate;
	}

	private void getmainpre() {
		type = SharepreUtils.getInstance(getActivity()).getTempType();
	}

	// Rebuilds map from scratch for the current id. Each row's date column holds epoch
	// milliseconds as text. Formatting it as yyyy-MM or yyyy-MM-dd and parsing it back drops the
	// finer fields. A reading at 14:30 on the 15th therefore gets the month key for 00:00 on the
	// 1st and the day key for 00:00 on the 15th, both in the device time zone. listnum counts day
	// groups created, not rows.
	private void getdbdata() {
		map.clear();
		Cursor query = null;
		int listnum = 0;
		SimpleDateFormat sdfmonth = new SimpleDateFormat("yyyy-MM");
		SimpleDateFormat sdfday = new SimpleDateFormat("yyyy-MM-dd");
		try {
			query = DBHelper.getInstance(getActivity()).query(
					DataBaseHolder.Temp.Table, null,
					"pid=?",
					new String[] { defaultname }, null);
			if (query != null) {
				boolean moveToFirst = query.moveToFirst();
				while (moveToFirst) {
					// A row whose date or temperature can't be parsed is skipped, and the loop
					// still advances to the next row.
					try {
						String date = query.getString(query
								.getColumnIndex(DataBaseHolder.Temp.Table_date));
						final long month = sdfmonth.parse(
								sdfmonth.format(Long.parseLong(date)))
								.getTime();
						final long day = sdfday.parse(
								sdfday.format(Long.parseLong(date))).getTime();
						Double temp = Double
								.valueOf(query.getString(query
										.getColumnIndex(DataBaseHolder.Temp.Table_temp)));
						if ("fah".equals(type)) {
							temp = TempUtils.cel2fah(temp);
						}
						// There are three cases. A new month gets a fresh day map and list, a new
						// day within a known month gets a fresh list, and a known day has the
						// reading appended. Only the first two add to listnum.
						if (map.size() > 0) {
							final Set<Long> keySet = map.keySet();
							boolean where = true;
							for (Long l : keySet) {
								// month is a primitive long, so l is unboxed and the numeric
								// values are compared.
								if (month == l) {
									where = false;
									break;
								}
							}
							if (where) {
								Map<Long, ArrayList<Db_Temp>> map2 = new HashMap<Long, ArrayList<Db_Temp>>();

								ArrayList<Db_Temp> list = new ArrayList<Db_Temp>();
								list.add(new Db_Temp(date, temp.doubleValue()));
								map2.put(day, list);
								map.put(month, map2);
								Log.e("map3", "map" + map.size() + "   map2:"
										+ map2.size() + "    list:"
										+ list.size());
								listnum++;
							} else {
								Map<Long, ArrayList<Db_Temp>> map2 = map
										.get(month);
								final Set<Long> keySet2 = map2.keySet();
								boolean where2 = true;
								for (Long l : keySet2) {
									if (day == l) {
										where2 = false;
										break;
									}
								}
								if (where2) {
									ArrayList<Db_Temp> list = new ArrayList<Db_Temp>();
									list.add(new Db_Temp(date, temp
											.doubleValue()));
									map2.put(day, list);
									map.put(month, map2);
									Log.e("map2", "map" + map.size()
											+ "   map2:" + map2.size()
											+ "    list:" + list.size());
									listnum++;
								} else {
									ArrayList<Db_Temp> arrayList = map2
											.get(day);
									arrayList.add(new Db_Temp(date, temp
											.doubleValue()));
									map2.put(day, arrayList);
									map.put(month, map2);
									Log.e("map1", "map" + map.size()
											+ "   map2:" + map2.size()
											+ "    list:" + arrayList.size());
								}
							}
						} else {
							Map<Long, ArrayList<Db_Temp>> map2 = new HashMap<Long, ArrayList<Db_Temp>>();

							ArrayList<Db_Temp> list = new ArrayList<Db_Temp>();
							list.add(new Db_Temp(date, temp.doubleValue()));
							map2.put(day, list);
							map.put(month, map2);
							Log.e("map4", "map" + map.size() + "   map2:"
									+ map2.size() + "    list:" + list.size());
							listnum++;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					moveToFirst = query.moveToNext();
				}
				Log.e("map5", "map:" + map.size());
				Log.e("listnum", "listnum:" + listnum);
				// Readings spread over nine different days make the button visible; eight or fewer
				// days leave it hidden.
				if (listnum > 8) {
					img2top.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including after an exception, so the cursor is always closed.
			if (query != null) {
				query.close();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("HistoricalRecordFragment", "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("HistoricalRecordFragment", "onDestroy");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 passes "1". The index returned by HistoryAdapter becomes the scroll target,
		// and any exception from scrolling is ignored.
		int setscrollto = adapter.setscrollto(month[position].trim());
		try {
			lvHistory.smoothScrollToPositionFromTop(setscrollto, 0);
		} catch (Exception e) {
		}
		Log.e("", "" + setscrollto);

	}

	class MylvmonthAdapter extends BaseAdapter {
		/**
		 * Row to highlight; -1 means no row is highlighted.
		 */
		private int pos = -1;

		@Override
		public int getCount() {

			return month.length;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setselectorpos(int pos) {
			this.pos = pos;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused, so each
			// row's background is set afresh from pos.
			View inflate = getActivity().getLayoutInflater().inflate(
					R.layout.month_list_item, null);
			if (position == pos) {
				inflate.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_list));
			} else {
				inflate.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.monthbg));
			}

			TextView tv = (TextView) inflate.findViewById(R.id.textView1);
			tv.setText("" + month[position]);
			return inflate;
		}
	}

	// Takes a month number as text, so "3" highlights row index 2. adapter2 is only assigned in
	// onCreateView, so the view must exist first. Non-numeric text throws NumberFormatException.
	public void setFastMonthSelector(String selmonth) {
		adapter2.setselectorpos(Integer.parseInt(selmonth) - 1);
		adapter2.notifyDataSetChanged();

	}
}
