/*
 * Turns a map of month keys to day keys to readings into a flat list of row keys, with each month
 * key followed by its day keys. Both levels are sorted newest first. getView draws each key either
 * as a month header or as a day card that shows the highest reading and its time, as worked out by
 * parsemap. Each getView call also reports the month of the top visible row to the fragment.
 * setscrollto finds the row for a chosen month. Clicking a day card opens HistoryActivity with
 * that day's readings.
 */
package health.linktop.wtb.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import health.linktop.wtb.R;
import health.linktop.wtb.activities.HistoryActivity;
import health.linktop.wtb.db.Db_Temp;
import health.linktop.wtb.fragments.HistoricalRecordFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressLint("SimpleDateFormat")
public class HistoryAdapter extends AbstarctBaseAdapter {

	/**
	 * Flat row keys; an index in this list is the adapter position, so getCount, getView, the
	 * click handler and setscrollto all read it.
	 */
	private ArrayList<Long> list = new ArrayList<Long>();
	private Context context;
	/**
	 * The outer key must equal the start-of-month timestamp that getView and the click handler
	 * rebuild by formatting to yyyy-MM and parsing back; otherwise the lookup returns null.
	 */
	private Map<Long, Map<Long, ArrayList<Db_Temp>>> map;
	private SimpleDateFormat sdfyear = new SimpleDateFormat("yyyy");
	private SimpleDateFormat sdfmonth = new SimpleDateFormat("yyyy-MM");
	private SimpleDateFormat sdfday = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Index 0 is blank so that month numbers 1 to 12 index directly.
	 */
	private String[] enmonth = { "", "Jan", "Feb", "Mar", "Apr", "May",
			"June", "July", "Aug", "Sep", "Oct", "Nov", "Dec" };
	/**
	 * Unit letter, "F" or "C", printed after the degree sign.
	 */
	private String type;
	private HistoricalRecordFragment historicalRecordFragment;

	private ListView lvHistory;

	@SuppressWarnings("static-access")
	public HistoryAdapter(Context context,
			Map<Long, Map<Long, ArrayList<Db_Temp>>> map, String temptype,
			ListView lvHistory,
			HistoricalRecordFragment historicalRecordFragment) {
		this.lvHistory = lvHistory;
		this.historicalRecordFragment = historicalRecordFragment;
		getmainpre(temptype);
		// The month keys are copied into a primitive array so that longsort can order them.
		long[] allmonth = new long[map.size()];
		int n = 0;
		this.context = context;
		this.map = map;
		Set<Long> keySet = map.keySet();
		for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
			allmonth[n++] = (Long) iterator.next();
		}
		// Descending order puts the newest month at row 0.
		longsort(allmonth);
		// 每个月份后面紧跟该月的各天，均按时间倒序
		for (int i = 0; i < allmonth.length; i++) {
			int n1 = 0;
			list.add(allmonth[i]);
			Map<Long, ArrayList<Db_Temp>> map2 = map.get(allmonth[i]);
			// The day keys of one month are gathered and sorted the same way, then appended right
			// after that month's key.
			long[] monthday = new long[map2.size()];
			Set<Long> keySet2 = map2.keySet();
			for (Iterator iterator = keySet2.iterator(); iterator.hasNext();) {
				monthday[n1++] = (Long) iterator.next();
			}
			longsort(monthday);
			for (int j = 0; j < monthday.length; j++) {
				list.add(monthday[j]);
				
				Log.e("ababab", "monthday:"+monthday[j]);
			}
		}
	}

	/**
	 * Any value other than "fah", including null, selects Celsius.
	 */
	private void getmainpre(String temptype) {
		/** "fah"代表℉，其余代表℃ */
		if ("fah".equals(temptype)) {
			type = "F";
		} else {
			type = "C";
		}
	}

	/** 降序冒泡排序 */
	private void longsort(long[] lon) {
		// Arrays of length 0 or 1 skip the outer loop and stay unchanged; each pass moves the
		// smallest remaining value to the end.
		for (int i = 0; i < lon.length - 1; i++) {
			for (int j = 0; j < lon.length - i - 1; j++) {
				if (lon[j] < lon[j + 1]) {
					long temp = lon[j];
					lon[j] = lon[j + 1];
					lon[j + 1] = temp;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Log.e("lv", "=========="+lvHistory.getFirstVisiblePosition());
		// This reads the first visible row rather than the position being drawn, so the fragment's
		// selector follows the top of the list; for example, a top row in March passes "03".
		long long3= list.get(lvHistory.getFirstVisiblePosition());
		historicalRecordFragment.setFastMonthSelector(sdfmonth.format(long3).split("-")[1]);

		
		
		View inflate = ((Activity) context).getLayoutInflater().inflate(
				R.layout.list_item, null);
		RelativeLayout rlItemCard = (RelativeLayout) inflate
				.findViewById(R.id.item_card);
		TextView tvMonth = (TextView) inflate.findViewById(R.id.tv_month);
		TextView tvyear = (TextView) inflate.findViewById(R.id.tvyear);
		TextView tvday = (TextView) inflate.findViewById(R.id.tv_day);
		TextView tvhightest = (TextView) inflate.findViewById(R.id.tv_hightest);
		TextView tvTime = (TextView) inflate.findViewById(R.id.tv_time1);
		TextView tvhealthest = (TextView) inflate
				.findViewById(R.id.tv_healthest);
		boolean ismonth = false;
		long long1 = list.get(position);
		String year = sdfyear.format(long1);
		String month = sdfmonth.format(long1);
		String day = sdfday.format(long1);
		tvyear.setText(year
				+ context.getResources().getString(R.string.year));
		// Chinese month labels are the two-digit number plus the suffix, so the bold large span
		// covers characters 0 to 2.
		if ("zh".equals(Locale.getDefault().getLanguage())) {
			tvMonth.setText(getSpanString(
					month.split("-")[1]
							+ context.getResources().getString(R.string.month),
					0, 2, 60, true));
		} else {
			// The English abbreviations have three letters except "June" and "July", which have
			// four; for example, "06" parses to 6 and gives "June", so the span ends at 4.
			if(Integer.parseInt(month.split("-")[1])!=6&&Integer.parseInt(month.split("-")[1])!=7) {
				tvMonth.setText(getSpanString(
						enmonth[Integer.parseInt(month.split("-")[1])]
								+ context.getResources()
										.getString(R.string.month), 0, 3, 60,
						true));
			}else {
				tvMonth.setText(getSpanString(
						enmonth[Integer.parseInt(month.split("-")[1])]
								+ context.getResources()
										.getString(R.string.month), 0, 4, 60,
						true));
			}
		}
		// The day part of yyyy-MM-dd always has two digits, so the span covers characters 0 to 2
		// at size 35.
		tvday.setText(getSpanString(
				day.split("-")[2]
						+ context.getResources().getString(R.string.day), 0,
				2, 35, true));

		try {
			// long2 is 00:00 on the first of long1's month in the default time zone; a key on the
			// 15th at 09:00 maps back to the 1st at midnight.
			long long2 = sdfmonth.parse(sdfmonth.format(long1)).getTime();
			Log.e("abababab", "long1:"+long1+"   long2:"+long2);
			
			// A month key's first row is its header, with the day card hidden; the same key later
			// in the list is the 1st of the month, a plain day row with the header labels hidden.
			if (long1 == long2) {
				// indexOf returns the first match, so only the earliest row holding a month-start
				// key becomes the header.
				if (list.indexOf(long1) != position) {
					tvMonth.setVisibility(View.GONE);
					tvyear.setVisibility(View.GONE);
				} else {
					ismonth = true;
					tvday.setVisibility(View.GONE);
					rlItemCard.setVisibility(View.GONE);
				}
			} else {
				tvMonth.setVisibility(View.GONE);
				tvyear.setVisibility(View.GONE);
			}
			if (!ismonth) {
				Log.e("Hiscontent","Hiscontent");
				long date = long1;
				// The month key long2 and then the day key long1 reach that day's readings.
				Map<Long, ArrayList<Db_Temp>> map2 = map.get(long2);
				ArrayList<Db_Temp> arrayList = map2.get(date);
				Hiscontent parsemap = parsemap(arrayList);
				// A null result means no readings are stored under that day key, so the card is
				// hidden.
				if (parsemap == null) {
					Log.e("arrayList", "arrayList:"+parsemap);
					rlItemCard.setVisibility(View.GONE);

				} else {
					tvhightest.setText(context.getResources().getString(
							R.string.thehighttemp)
							+ " "
							+ parsemap.highttemp
							+ "°" + type);
					tvTime.setText(parsemap.highttime);
				}
			}
			// The healthy-range text uses fixed bounds that match the unit chosen in getmainpre.
			if ("F".equals(type)) {
				tvhealthest.setText(context.getResources().getString(
						R.string.healthtemp)
						+ "  96.8°"
						+ type
						+ " ~ 98.6°"
						+ type);

			} else {
				tvhealthest.setText(context.getResources().getString(
						R.string.healthtemp)
						+ "  36.0°"
						+ type
						+ " ~ 37.0°"
						+ type);

			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The listener is attached even when the card is hidden, as it is for month headers.
		setItemClick(rlItemCard, position);

		return inflate;
	}

	/**
	 * AbsoluteSizeSpan with an int size is measured in pixels; the size and the optional bold
	 * style cover the same start-to-end range.
	 */
	private SpannableStringBuilder getSpanString(String text, int start,
			int end, int textSize, boolean isBold) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(text);
		builder.setSpan(new AbsoluteSizeSpan(textSize), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (isBold) {
			builder.setSpan(new StyleSpan(Typeface.BOLD), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	private void setItemClick(View view, final int position) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The click looks up its readings the same way as getView, using the position
					// captured when the row was built.
					long date = list.get(position);
					long longmonth = sdfmonth.parse(sdfmonth.format(date))
							.getTime();
					
					Map<Long, ArrayList<Db_Temp>> map2 = map.get(longmonth);
					ArrayList<Db_Temp> arrayList = map2.get(date);
					Intent intent = new Intent(context,
							HistoryActivity.class);
					// Db_Temp entries go through the Intent as parcelables.
					intent.putParcelableArrayListExtra("list", arrayList);
					context.startActivity(intent);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The scan keeps the largest temp, and "<=" means a tie goes to the later entry; for readings
	 * 36.5, 37.2, 37.2 the result is 37.2 with the third entry's time. It returns null only when
	 * the list is null.
	 */
	public Hiscontent parsemap(ArrayList<Db_Temp> arrayList
			) {
		if (arrayList != null) {
			double[] doubletemp = new double[arrayList.size()];
			String time = null;
			double highttemp = 0;
			String highttime = null;
			for (int i = 0; i < arrayList.size(); i++) {
				Db_Temp tTemp = arrayList.get(i);
				time = tTemp.date;

				doubletemp[i] = tTemp.temp;
				if (highttemp <= doubletemp[i]) {
					highttemp = doubletemp[i];
					highttime = time;
				}
				Log.e("zz", "doubletemp:" + doubletemp[i]);
			}
			Log.e("zz", "Arrays:" + highttemp);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			// Db_Temp.date holds epoch milliseconds as text, which are parsed and shown as HH:mm.
			String sd = sdf.format(new Date(Long.parseLong(highttime)));
			return new Hiscontent(highttemp, sd);
		} else {
			Log.e("arrayList", "" + arrayList);
			return null;
		}
	}

	/**
	 * A single-digit month such as "3" is padded to "03" so that it matches the MM field. The
	 * result is the first row in that month, which is in the newest year because rows run newest
	 * first, or 0 when no row matches.
	 */
	public int setscrollto(String month) {
		int selectitem = 0;
		if (month.length() == 1) {
			month = "0" + month;
		}

		for (int i = 0; i < list.size(); i++) {
			long long1 = list.get(i);
			if (sdfmonth.format(long1).split("-")[1].equals(month)) {
				selectitem = i;
				break;
			}
		}
		return selectitem;
	}

	/**
	 * Carries the highest temperature and its HH:mm time from parsemap to getView.
	 */
	class Hiscontent {
		double highttemp;
		String highttime;

		public Hiscontent(double highttemp, String highttime) {
			super();
			this.highttemp = highttemp;
			this.highttime = highttime;
		}
	}
}
