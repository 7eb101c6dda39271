/*
 * Loads every stored temperature row when created and groups the rows by calendar month into map.
 * The key is the month number 1 to 12 as a string, and each list keeps cursor order. Months of
 * different years share a key. The back handler closes the screen.
 */
package health.linktop.wtb.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import health.linktop.wtb.R;
import health.linktop.wtb.db.DBHelper;
import health.linktop.wtb.db.DataBaseHolder;
import health.linktop.wtb.db.Db_Temp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HistoricalRecordActivity extends Activity {
	private TextView tv;
	// map key is month, values is  temp list
	Map<String, ArrayList<Db_Temp>> map = new HashMap<String, ArrayList<Db_Temp>>() ;
	double t = 30;
	double t9 = 40;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historical_record);
		getdbdata();
		ListView lvHistory  = (ListView) findViewById(R.id.lv_history);
	}
	private void getdbdata() {
		map.clear();
		// One Calendar is reused for every row; its default time zone decides which month a
		// timestamp falls in.
		Calendar cal = Calendar.getInstance();
		Cursor cursor = null;
		try {
			cursor = DBHelper.getInstance(this).query(DataBaseHolder.Temp.Table, null,
					null, null, null);
			if (cursor != null) {
				for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor
						.moveToNext()) {
					String date = cursor.getString(cursor
							.getColumnIndex(DataBaseHolder.Temp.Table_date));
					cal.setTimeInMillis(Long.parseLong(date));
					// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, e.g. January
					// becomes "1".
					int mon = cal.get(Calendar.MONTH)+1;
					String month = String.valueOf(mon);
					String temp = cursor.getString(cursor
							.getColumnIndex(DataBaseHolder.Temp.Table_temp));
					// A date or temperature that fails to parse throws out of the loop; the catch
					// below logs it and reading stops, keeping the rows grouped so far.
					Double t = Double.valueOf(temp);
					// An empty map or an absent key both start a new list; an existing key appends
					// to its list, and the put afterwards stores the same list again.
					if (map.size()>0) { // 判断这个map是否有这项对应的value
						Set<String> keySet = map.keySet();
						boolean isincludekey = false;
						for (String string : keySet) {
							if(month.equals(string)){
								isincludekey = true;
								break;
							}
						}
						if (isincludekey) {
							ArrayList<Db_Temp> arrayList = map.get(month);
							arrayList.add(new Db_Temp(date, t));
							map.put(month, arrayList);
						}else{
							ArrayList<Db_Temp> list = new ArrayList<Db_Temp>();
							list.add(new Db_Temp(date,t));
							map.put(month, list);
						}
					}else{
						ArrayList<Db_Temp> list = new ArrayList<Db_Temp>();
						list.add(new Db_Temp(date,t));
						map.put(month, list);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so the cursor is closed even when parsing throws
			// mid-loop.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	/**
	 * Closes the screen.
	 */
	public void ibtnBack(View v){
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
