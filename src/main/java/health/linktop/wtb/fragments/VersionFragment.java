/*
 * Shows the installed version name and routes taps: the update label checks connectivity and
 * starts a language-specific upgrade, two labels open other activities, and a hidden tap sequence
 * exports stored temperature records. The export reads the Temp table in date order and turns each
 * row into one formatted line handed to a StoreThread task. A single-thread executor runs those
 * tasks one at a time, so lines are appended to per-device files in row order. The tap counters
 * textclick and softtextclick live only as fields of this fragment instance.
 */
package health.linktop.wtb.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenleto.ToastUtil;
import com.fenleto.Utils;
import com.sl.notice.util.ToastUtils;
import com.sl.util.PackageVersion;
import com.sl.util.TypefaceUtils;
import com.solvefen.util.UpdateStr;
import com.solvefen.util.UpgradeManager;

import health.linktop.wtb.R;
import health.linktop.wtb.activities.OurMMActivity;
import health.linktop.wtb.activities.Website;
import health.linktop.wtb.db.DBHelper;
import health.linktop.wtb.db.DataBaseHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VersionFragment extends Fragment implements View.OnClickListener{
	/**
	 * Counts taps on textView1; the export gesture needs it to be exactly 7 when the version label
	 * is tapped, and a version tap at any other count resets it to 0.
	 */
	private int textclick = 0;
	/**
	 * Post-decremented on each version tap while textclick is 7; starting at 5 the compared values
	 * are 5, 4, 3, 2, 1, 0, -1, so the seventh such tap matches -1 and exports, after which it
	 * keeps falling and never matches again.
	 */
	private int softtextclick = 5;
	  private TextView chkupdate ;
	/**
	 * One worker thread keeps file appends in submission order, so the lines of one export never
	 * interleave.
	 */
	private ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_version,container,false);
		TextView textview = (TextView) view.findViewById(R.id.textView1);
		TextView mUsWeb = (TextView) view.findViewById(R.id.usweb);
		TextView mUsMM = (TextView) view.findViewById(R.id.usmm);
		TextView tvsoftversion = (TextView) view.findViewById(R.id.softversion);
		String versionName = "v " +  PackageVersion.getVersionName(getActivity());
		tvsoftversion.setText(versionName);
		tvsoftversion.setTypeface(TypefaceUtils.getNumberBoldtf(getActivity()));
		
		chkupdate = (TextView) view.findViewById(R.id.checkupdate);
		 chkupdate.setOnClickListener(this);
		textview.setOnClickListener(this);
		tvsoftversion.setOnClickListener(this);
		mUsMM.setOnClickListener(this);
		mUsWeb.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkupdate:
			//检查网络是否连接，如果连接，则自动更新
			if(!Utils.isNetworkConnected(getActivity())){
				ToastUtil.show(getActivity(), R.string.netwrong);
				break;
			}
			ToastUtils.showToast(getActivity(), 
					getResources().getString(R.string.checkupdatting));
			// Blocks repeated taps for 5000 ms; the posted runnable re-enables the label on the
			// handler's thread.
			chkupdate.setClickable(false);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					chkupdate.setClickable(true);
				}
			}, 5000);
			String language =Locale.getDefault().getLanguage();
			Log.e("", "language:" + language);
			// Chinese locales use the churi address, every other language uses enuri.
			if("zh".equals(language)){
				UpgradeManager.autoUpgrade(getActivity(),UpdateStr.start().churi);
			}else{
				UpgradeManager.autoUpgrade(getActivity(),UpdateStr.start().enuri);
			}
			
			break;
		case R.id.textView1:
			textclick ++;
			break;

		case R.id.softversion:
			if(textclick == 7){
				if(softtextclick -- == -1){
					savetoSD();
				}
			}else{
				textclick = 0;
			}
			break;
		case R.id.usweb:
			Intent toWeb = new Intent(getActivity(),Website.class);
			startActivity(toWeb);
			break;
		case R.id.usmm:
			Intent toOurMM = new Intent(getActivity(), OurMMActivity.class);
			startActivity(toOurMM);
			break;
		default:
			break;
		}
	}
	/**
	 * Walks the cursor from moveToFirst, building one line per row from pid, date, measured and
	 * ambient temperature. An empty result writes nothing but still shows the success toast; a
	 * null cursor skips both. Double.valueOf throws if a temperature column is null or
	 * non-numeric.
	 */
	private void savetoSD() {
		DBHelper mHelper = DBHelper.getInstance(getActivity());
		Cursor cursor = mHelper.query(DataBaseHolder.Temp.Table, null, null, null, DataBaseHolder.Temp.Table_date);
		if(cursor!= null){
			boolean ismoveToFirst = cursor.moveToFirst();
			String fileName,temptimes;
			Double temptdata,temprdata;
			while(ismoveToFirst){
				fileName = cursor.getString(cursor.getColumnIndex(DataBaseHolder.Temp.Table_pid));
				temptimes = cursor.getString(cursor.getColumnIndex(DataBaseHolder.Temp.Table_date));
				temptdata =Double.valueOf(cursor.getString(cursor.getColumnIndex(DataBaseHolder.Temp.Table_temp))) ;
				temprdata =Double.valueOf(cursor.getString(cursor.getColumnIndex(DataBaseHolder.Temp.Table_rtemp))) ;
				setTemp2SD(fileName, temptimes, temptdata,temprdata,fileName);
				ismoveToFirst = cursor.moveToNext();
				// After the last row, a line with a blank id and zero readings is queued to that
				// last row's file, reusing the last row's date.
				if(!ismoveToFirst){
					setTemp2SD(" ", temptimes, 0, 0,fileName);
				}
			}
			// The toast appears once lines are queued; the executor may still be writing them.
			cursor.close();
			ToastUtil.show(getActivity(), "success");
		}
	}
	/**
	 * @param fileName 存设备号
	 * @param temptimes 存温度时间
	 * @param temptdata 存测量温度
	 * @param temprdata 存环境温度
	 * @param filedir 存文件名
	 */
	private void setTemp2SD(String fileName, String temptimes, double temptdata, double temprdata,
			String filedir) {
		// temptimes must be epoch milliseconds as decimal text: it is written raw and, via
		// Long.parseLong, as local time in this pattern, e.g. "0" in a UTC zone gives 1970-01-01
		// 00:00:00; non-numeric text throws NumberFormatException.
		String dd = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat format = new SimpleDateFormat(dd);
		
		// Each record gets its own StoreThread object, but it is never started as a thread; the
		// executor calls its run method.
		StoreThread thread = new StoreThread();
		thread.setFile(filedir);
		thread.setData(fileName + "\t" + temptimes + "\t" + format.format(new Date(Long.parseLong(temptimes)))+ "\t"
				+ temptdata + "\t   " + temprdata + "\n");
		Log.e("setTemp2SD", "--------------------:"+filedir + "   " + temptimes+ "   "
						+ temptdata);
		newSingleThreadExecutor.execute(thread);
	}

	/**
	 * Created with the fragment, so it posts to the Looper of the thread that constructs the
	 * fragment.
	 */
	Handler handler = new Handler();

	/**
	 * Appends one string to the file named by fileR; setFile and setData must both be called
	 * before run, since a null str throws at getBytes.
	 */
	class StoreThread extends Thread {
		private String str;
		private String fileR;

		@SuppressLint("NewApi")
		@Override
		public void run() {
			super.run();
			// 保存记录
			String root = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			// Files go in a linktop folder at the external storage root, one file per device id.
			String path =  root + "/linktop/" + fileR;
			Log.e("StoreThread running", path);
			File fileRecord = new File(path);
			// mkdir creates only the linktop level; the storage root itself must already exist.
			if (!fileRecord.getParentFile().exists()) {
				fileRecord.getParentFile().mkdir();
			}
			// A failed createNewFile is only logged; the append below still runs and logs its own
			// failure.
			if (!fileRecord.exists()) {
				try {
					fileRecord.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			FileOutputStream fos = null;
			try {
				// Append mode, so repeated exports add to existing files instead of replacing
				// them.
				fos = new FileOutputStream(fileRecord, true);
				fos.write(str.getBytes());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				if(fos != null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void setFile(String fileR) {
			this.fileR = fileR;
		}

		public void setData(String str) {
			this.str = str;
		}

		public StoreThread() {
			super();
		}
		
	}
}
