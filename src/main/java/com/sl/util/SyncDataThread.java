/*
 * Syncs temperature records both ways between the local database and a server, under a device ID
 * built from the bound device name. start checks the network and the bound device, then a
 * background thread downloads a comma-separated head file that lists the remote data file IDs.
 * Each ID whose seconds timestamp has no local row is fetched on a single-thread executor, and its
 * JSON records are inserted. In upload mode the thread then sends local rows newer than the head
 * file's last entry as a JSON array under a new file ID. Only after a 200 response does it rewrite
 * the head file with that ID appended. The head file text, the reused JSON buffer and map, and
 * syncTime are instance state shared across these threads.
 */
package com.sl.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zendatro.API.CSSResult;
import com.fenleto.HttpUtils;
import com.fenleto.ToastUtil;
import com.fenleto.Utils;

import health.linktop.wtb.R;
import health.linktop.wtb.db.DBHelper;
import health.linktop.wtb.db.DataBaseHolder;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体温数据同步类
 * 
 */
public class SyncDataThread {

	/**
	 * Server file name of the index that lists uploaded data file IDs, each followed by a comma.
	 */
	private static final String HEADFILE = "headfile";
	/**
	 * Flag values for DownloadHeadFileThread; only FLAG_UPLOAD triggers the follow-up upload.
	 */
	private static final int FLAG_UPLOAD = 0;
	private static final int FLAG_DOWNLOAD = 1;
	private Activity activity;
	/**
	 * defaultname is the stored device name, which is uppercase. deviceID lowercases "21" plus
	 * that name, so ABC1 gives 21abc1.
	 */
	private String defaultname, userName, deviceID;
	/**
	 * Both are reused by every getUpdateDB call. The map's three keys are overwritten on each row,
	 * so the order stays date, temp, rtemp.
	 */
	private StringBuffer syncJson = new StringBuffer();
	private LinkedHashMap<String, Object> linkedMap = new LinkedHashMap<String, Object>();
	/**
	 * Head file text from the last download; the upload chain appends the new file ID to it.
	 */
	private String oldFile = "";
	private Context context;
	/**
	 * Runs the data-file downloads one at a time, in head-file order.
	 */
	private ExecutorService newSingleThreadExecutor = Executors
			.newSingleThreadExecutor();
	/**
	 * Seconds timestamp of the newest local record when start ran; used as the new upload's file
	 * ID.
	 */
	private String syncTime;

	/**
	 * The context must be an Activity, because the finish toast is posted through runOnUiThread;
	 * any other context throws ClassCastException here. The device name and user name are read
	 * only once, so later binding changes need a new instance.
	 */
	public SyncDataThread(Context context) {
		this.context = context;
		activity = (Activity) context;
		defaultname = SharepreUtils.getInstance(context).getDevName();
		deviceID = ("21" + defaultname).toLowerCase();
		Log.e("defaultname", "defaultnameL:" + defaultname);
		userName = SharepreUtils.getInstance(context).getUserName();
	}

	public void start() {
		if (Utils.isNetworkConnected(context)) {
			if ("".equals(defaultname)) {
				ToastUtil.show(context, R.string.needbinddev);
			} else {
				// Recorded before any network work, so it marks the attempt rather than a
				// successful sync.
				SharepreUtils.getInstance(context).setSyncTime(
						System.currentTimeMillis());
				ToastUtil.show(context, R.string.syncing);
				// 0 when the device has no local rows, which makes the upload file ID "0".
				long dbNewTempTime = getDbMaxTempTime();
				Log.e("start", "dbNewTempTime:" + dbNewTempTime);
				DownloadHeadFileThread downloadDataThread = new DownloadHeadFileThread();
				syncTime = String.valueOf(dbNewTempTime);
				downloadDataThread.setFlag(FLAG_UPLOAD);
				downloadDataThread.start();
			}
		} else {
			ToastUtil.show(context, R.string.netwrong);
		}

	}

	/**
	 * 获取数据库中最新一条的时间（秒）
	 */
	private long getDbMaxTempTime() {
		Cursor query = null;
		try {
			// Fetches the newest row for this device by sorting on date descending. Dates are
			// stored in milliseconds, so dividing by 1000 gives seconds, for example 1234567890123
			// becomes 1234567890.
			query = DBHelper.getInstance(context).query(DataBaseHolder.Temp.Table,
					null,
					"pid=?",
					new String[] { defaultname }, "date DESC");

			if (query == null) {
				return 0;
			}
			boolean moveToFirst = query.moveToFirst();
			if (!moveToFirst) {
				return 0;
			}

			long date = Long.parseLong(query.getString(query
					.getColumnIndex(DataBaseHolder.Temp.Table_date)));
			return date / 1000;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return 0;
	}

	/**
	 * 获取数据库中最老一条的时间（秒）
	 */
	private long getDbMinTempTime() {
		Cursor query = null;
		try {
			// Same as getDbMaxTempTime but sorted ascending, giving the oldest record in seconds,
			// or 0.
			query = DBHelper.getInstance(context).query(DataBaseHolder.Temp.Table,
					null,
					"pid=?",
					new String[] { defaultname }, "date ASC");

			if (query == null) {
				return 0;
			}
			boolean moveToFirst = query.moveToFirst();
			if (!moveToFirst) {
				return 0;
			}

			long date = Long.parseLong(query.getString(query
					.getColumnIndex(DataBaseHolder.Temp.Table_date)));
			return date / 1000;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return 0;
	}

	/**
	 * 判断数据库是否存在此数据
	 * 
	 * @param time 秒级时间戳
	 */
	private boolean hasTempTime(String time) {
		Cursor query = null;
		try {
			// Appends 000 to turn the seconds string into milliseconds, so 1234567890 looks for
			// 1234567890000. Only rows whose stored millisecond value ends in 000 can match.
			query = DBHelper.getInstance(context).query(DataBaseHolder.Temp.Table,
					null, "date=?",
					new String[] { time + "000" }, null);

			return query != null ? query.moveToFirst() : false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return false;
	}

	/**
	 * 读取数据库中指定时间之后的记录，并生成Json格式字符串
	 */
	private String getUpdateDB(String queryDate) {
		Cursor query = null;
		try {
			// Selects this device's rows newer than queryDate seconds, compared against queryDate
			// with 000 appended.
			query = DBHelper.getInstance(context).query(DataBaseHolder.Temp.Table,
					null,
					"pid=? and date>?",
					new String[] { defaultname, queryDate + "000" }, null);

			// Null, including when no rows match, makes UploadDataThread skip the upload entirely.
			if (query == null) {
				return null;
			}

			boolean moveToFirst = query.moveToFirst();
			if (!moveToFirst) {
				return null;
			}
			// Cleared because the buffer is a field that keeps content from earlier calls.
			syncJson.setLength(0);
			syncJson.append("[");

			while (moveToFirst) {
				String tempdate = query.getString(query
						.getColumnIndex(DataBaseHolder.Temp.Table_date));
				Double temp = Double
						.valueOf(query.getString(query
								.getColumnIndex(DataBaseHolder.Temp.Table_temp)));
				Double rtemp = Double
						.valueOf(query
								.getString(query
										.getColumnIndex(DataBaseHolder.Temp.Table_rtemp)));
				// Sends only the first 10 characters of the date, which is the seconds part of a
				// 13-digit millisecond value. temp and rtemp are sent as numbers parsed from their
				// text.
				linkedMap.put(DataBaseHolder.Temp.Table_date,
						tempdate.substring(0, 10));
				linkedMap.put(DataBaseHolder.Temp.Table_temp, temp);
				linkedMap.put(DataBaseHolder.Temp.Table_rtemp, rtemp);
				syncJson.append(ParseJsonData.makeJsonString(linkedMap));

				// Commas go only between objects, so two rows give [a,b] with no trailing comma.
				moveToFirst = query.moveToNext();
				if (moveToFirst)
					syncJson.append(",");
			}
			syncJson.append("]");

			return syncJson.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return null;
	}

	/**
	 * 下载并同步服务器上的head文件
	 * 
	 */
	private class DownloadHeadFileThread extends Thread {
		private int flag;
		/**
		 * Stays 0 when the head file has no usable entry, so every local row for the device is
		 * uploaded.
		 */
		private String queryDate = "0";

		public void setFlag(int flag) {
			this.flag = flag;
		}

		public void run() {
			HttpUtils newInstance = HttpUtils.newInstance(context);
			CSSResult<Integer, byte[]> syncFromServer = newInstance
					.syncFromServer(deviceID, HEADFILE, null, 0);
			// The bytes are decoded with the platform default charset.
			byte[] downloadFile = syncFromServer.getResp();
			// A null response ends the run with no downloads, no upload and no finish toast.
			if (downloadFile != null) {
				oldFile = new String(downloadFile);
				Log.e("DownloadHeadFileThread", "headfile:" + oldFile);
				// 判断是否存在需要同步的文件
				if (oldFile.contains(",")) {
					Log.e("DownloadHeadFileThread", "headfile:oldFile.contains(,)");
					String[] oldFiles = oldFile.split(",");
					if (oldFiles.length > 0) {
						try {
							// The last listed ID is treated as the newest uploaded point. split
							// drops the trailing empty piece, so "1234567890,1234567999," gives
							// 1234567999. An entry shorter than 10 characters leaves queryDate at
							// 0.
							queryDate = oldFiles[oldFiles.length - 1].substring(
									0, 10);
						} catch (Exception e) {
						}
					}
					for (int i = 0; i < oldFiles.length; i++) {
						Log.e("queryDate", oldFiles[i] + ":"
								+ hasTempTime(oldFiles[i].substring(0, 10)));
						// 判断数据库中是否已经存在记录
						if (!hasTempTime(oldFiles[i].substring(0, 10))) {
							Log.e("", "hasTempTimehasTempTime");
							// 将缺少的记录从服务器下载下来
							DownloadDataFileThread downloadDataFileThread = new DownloadDataFileThread();
							downloadDataFileThread.setFileID(oldFiles[i]);
							// The downloads are queued on the executor; this thread does not wait
							// for them before the upload step.
							newSingleThreadExecutor
									.execute(downloadDataFileThread);
						}
					}
				}
				if (flag == FLAG_UPLOAD) {
					// headfile同步到最新的head文件之后，将最新的体温值同步至服务器
					UploadDataThread uploadDataThread = new UploadDataThread();
					uploadDataThread.setFileID(syncTime);
					// getUpdateDB runs on this worker thread, not on the UI thread.
					uploadDataThread.setUpdateBuffer(getUpdateDB(queryDate));
					uploadDataThread.start();
				}
				// runOnUiThread is needed because a toast has to be shown from the UI thread. The
				// toast fires once the head file is handled, not when the queued downloads or the
				// upload finish.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(context, R.string.syncend);
					}
				});
			}
		}
	}

	/**
	 * 下载并解析服务器上的体温数据文件，并将最新的解析到本地数据库
	 * 
	 */
	private class DownloadDataFileThread extends Thread {
		private String fileID;

		public void setFileID(String fileid) {
			fileID = fileid;
		}

		/**
		 * Runs on the executor; a null response skips parsing.
		 */
		public void run() {
			HttpUtils newInstance = HttpUtils.newInstance(context);
			CSSResult<Integer, byte[]> syncFromServer = newInstance
					.syncFromServer(deviceID, fileID, null, 0);
			byte[] downloadFile = syncFromServer.getResp();
			Log.e("DownloadDataFileThread", "downloadFile:" + downloadFile);
			if (downloadFile != null) {
				String str = new String(downloadFile);
				Log.e("DownloadHeadFileThread", fileID + ":" + str);
				parseJSONInfo(str);
			}
		}
	}

	/**
	 * 解析json
	 * 
	 * @param jsonarray 体温数据的json数组字符串
	 */
	private void parseJSONInfo(String jsonarray) {
		// Normalizes each date to milliseconds ending in 000. Ten digits get 000 appended, and 13
		// digits keep the first 10 plus 000, so 1234567890123 becomes 1234567890000. Any other
		// length reuses the previous record's date value.
		try {
			JSONArray mJSONArray = new JSONArray(jsonarray);
			int length = mJSONArray.length();
			String date = "";
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = mJSONArray.getJSONObject(i);
				String rawDate = jsonObject.getString("date");
				if (rawDate.length() == 10) {
					date = rawDate + "000";
				} else if (rawDate.length() == 13) {
					date = rawDate.substring(0, 10) + "000";
				}
				String temp = jsonObject.getString("temp");
				String rtemp = jsonObject.getString("rtemp");
				ContentValues values = new ContentValues();
				values.put(DataBaseHolder.Temp.Table_pid, defaultname);
				values.put(DataBaseHolder.Temp.Table_date, date);
				values.put(DataBaseHolder.Temp.Table_temp, temp);
				values.put(DataBaseHolder.Temp.Table_rtemp, rtemp);
				// A JSONException on any element stops the loop; rows inserted before it stay in
				// the database.
				DBHelper.getInstance(context).insert(DataBaseHolder.Temp.Table, values);

				Log.e("parseJSONInfo", "date:" + date + "   temp:" + temp
						+ "    rtemp:" + rtemp);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将本地数据库的体温数据同步至服务器
	 * 
	 */
	private class UploadDataThread extends Thread {
		private String fileID;
		private String updatebuffer = null;

		public void setFileID(String fileid) {
			fileID = fileid;
		}

		public void setUpdateBuffer(String updatebuffer) {
			this.updatebuffer = updatebuffer;
			Log.e("UploadDataThread", "" + updatebuffer);
		}

		public void run() {
			if (updatebuffer != null) {
				try {
					HttpUtils newInstance = HttpUtils.newInstance(context);
					// Sends the JSON as UTF-8 bytes under fileID, together with the first 11
					// characters of the stored user name.
					CSSResult<Integer, Boolean> syncToServer = newInstance
							.syncToServer(deviceID, fileID,
									userName.substring(0, 11),
									updatebuffer.getBytes("UTF-8"),
									0);
					Log.e("UploadDataThread", ""
							+ String.valueOf(syncToServer.getStatus()));
					// On this path the head file is only rewritten after the data upload returns
					// 200, so it lists only files that were accepted.
					if (syncToServer.getStatus() == 200) {
						// 本地数据库的最新体温值同步至服务器之后，将最新的headfile同步至服务器
						UploadHeadFileThread uploadHeadFileThread = new UploadHeadFileThread();
						uploadHeadFileThread.setFileID(HEADFILE);
						// Trims oldFile and appends the ID plus a comma, so "1234567890," and
						// 1234567999 give "1234567890,1234567999,". Trimming also turns the single
						// space written by cleanServerDB into an empty prefix.
						uploadHeadFileThread.setUpdateBuffer(oldFile.trim()
								+ fileID + ",");
						uploadHeadFileThread.start();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class UploadHeadFileThread extends Thread {
		private String fileID;
		private String updatebuffer = null;

		public void setFileID(String fileid) {
			fileID = fileid;
		}

		public void setUpdateBuffer(String updatebuffer) {
			this.updatebuffer = updatebuffer;
			Log.e("UploadHeadFileThread", "" + updatebuffer);
		}

		/**
		 * Writes updatebuffer as the file named fileID; a 200 status is only logged, and any other
		 * status is ignored.
		 */
		public void run() {
			if (updatebuffer != null) {
				try {
					HttpUtils newInstance = HttpUtils.newInstance(context);
					CSSResult<Integer, Boolean> syncToServer = newInstance
							.syncToServer(deviceID, fileID,
									userName.substring(0, 11),
									updatebuffer.getBytes("UTF-8"),
									0);
					Log.e("UploadHeadFileThread", ""
							+ String.valueOf(syncToServer.getStatus()));
					if (syncToServer.getStatus() == 200) {
						Log.e("UploadHeadFileThread", "success:"
								+ String.valueOf(syncToServer.getStatus()));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Replaces the head file with a single space. A space has no comma, so later syncs see no
	 * entries and download nothing. This call does not touch the data files.
	 */
	public void cleanServerDB() {
		UploadHeadFileThread uploadHeadFileThread = new UploadHeadFileThread();
		uploadHeadFileThread.setFileID(HEADFILE);
		uploadHeadFileThread.setUpdateBuffer(" ");
		uploadHeadFileThread.start();
	}

}
