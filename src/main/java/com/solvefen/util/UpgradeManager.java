/*
 * Checks a server-supplied version description against the installed version name and, once the
 * user agrees, downloads the new package to external storage while a notification shows progress.
 * autoUpgrade starts UpgradeTask, whose result is parsed as JSON with newversion, filelen, feature
 * and apkurl; a newer version opens MyUpdateDialog, and its OK starts DownloadTask. Static fields
 * carry state between these steps: autoUpgrade sets ver and the notification manager, UpgradeTask
 * sets newVersion, and showNotify sets views and build, so it must run before updateNotify and
 * finishNotify. A download is kept only if its signatures match the installed app's.
 */
package com.solvefen.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.fenleto.ToastUtil;
import com.sl.notice.util.ToastUtils;
import com.sl.util.PackageVersion;
import com.sl.view.util.MyUpdateDialog;

import health.linktop.wtb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpgradeManager {

	/**
	 * Prefix of the download path; the version name and ".apk" are appended, so newVersion "2.1"
	 * gives BonBonBear_v2.1.apk in the BonBonBear folder of external storage.
	 */
	private static final String APK_PATH = Environment.getExternalStorageDirectory() + "/BonBonBear/BonBonBear_v";
	private UpgradeManager() {
	}

	/**
	 * Every notify and cancel call uses this one id, so each update replaces the earlier
	 * notification instead of adding a new one.
	 */
	private static final int ID_NOTIFY = 1234;
	private static NotificationManager mNotifiMgr = null;
	private static Notification build;
	private static RemoteViews views;

	/**
	 * Set before UpgradeTask starts and cleared in its onPostExecute, so a call made while a check
	 * is still running is ignored, though the notification manager is still refreshed.
	 */
	private static boolean excuting = false;

	private static String newVersion;
	private static String ver;

	public static void autoUpgrade(Context context, String upgradeUrl) {
		mNotifiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (!excuting) {
			excuting = true;
			// 版本信息
			ver = PackageVersion.getVersionName(context);
			new UpgradeTask(context).execute(upgradeUrl);
		}
	}

	// 显示正在下载通知
	private static void showNotify(Context context) {

		Intent intent = new Intent();
		PendingIntent ci = PendingIntent.getActivity(context, 0, intent, 0);
		views = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
		build = new NotificationCompat.Builder(context).setContent(views).setSmallIcon(R.drawable.ic_launcher).setTicker(context.getResources().getString(R.string.upgrade))
				.setWhen(System.currentTimeMillis()).setContentIntent(ci).getNotification();
		mNotifiMgr.notify(ID_NOTIFY, build);
	}

	// 更新下载通知
	private static void updateNotify(Context context, int max, int progress) {
		views.setProgressBar(R.id.progressBar1, max, progress, false);
		Log.e(context.getResources().getString(R.string.downloadpro), "" + context.getResources().getString(R.string.downloading) + progress);
		Log.e(context.getResources().getString(R.string.downloadpro), "" + context.getResources().getString(R.string.downloadlen) + max);
		// The long multiply keeps large files from overflowing int; for example, progress 512 of
		// max 2048 shows "25%".
		views.setTextViewText(R.id.textView1, progress * 100L / max + "%");
		mNotifiMgr.notify(ID_NOTIFY, build);
	}

	// 下载完成
	private static void finishNotify(Context context) {
		views.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
		views.setTextViewText(R.id.textView1, context.getResources().getString(R.string.downloadok));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(APK_PATH + newVersion + ".apk");
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		PendingIntent ci = PendingIntent.getActivity(context, 0, intent, 0);
		// Tapping the finished notification now opens the downloaded file with the package archive
		// MIME type, which hands it to the installer.
		build.contentIntent = ci;
		mNotifiMgr.notify(ID_NOTIFY, build);
	}

	/**
	 * onPreExecute posts the notification, progress updates pass the bytes read so far, and the
	 * result is the file path or null when the file fails the signature check.
	 */
	static class DownloadTask extends AsyncTask<String, Integer, String> {
		private Context context;
		/**
		 * Total size taken from the server JSON; it serves as the progress bar maximum and
		 * throttles updates, and is never checked against the bytes actually read.
		 */
		private int filelen; // 总

		public DownloadTask(Context context, int filelen) {
			this.context = context;
			this.filelen = filelen;

		}

		@Override
		protected void onPreExecute() { 
			showNotify(context);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateNotify(context, filelen, values[0]);
		}

		@Override
		protected String doInBackground(String... params) {
			URL url;
			InputStream is = null;
			FileOutputStream fos = null;
			// newVersion must already be set by UpgradeTask, since it names the file written here
			// and the file finishNotify opens.
			File file = new File(APK_PATH + newVersion + ".apk");
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			try {

				url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Other status codes write nothing; the signature check below then judges whatever
				// file is already at that path.
				if (conn.getResponseCode() == 200) {
					is = conn.getInputStream();
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len = 0; // 实时
					int sum = 0; // 总
					int temp = 0;
					while (-1 != (len = is.read(buffer))) {
						fos.write(buffer, 0, len);
						sum += len;
						// Progress is published only when the percentage passes 2*temp, so at most
						// about 50 updates reach the notification. Example: filelen 1000, after 30
						// bytes sum*100/filelen = 3 > 0, temp becomes 1. A filelen of 0 shows none.
						if (filelen > 0 && sum * 100L / filelen > temp * 2) { // 更新50次
							temp++;
							publishProgress(sum);
						}
					}
					fos.flush();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Runs after both streams are closed, so the file on disk is complete; a file that
			// fails is deleted and null is returned.
			if (!isSignedLikeInstalled(context, file)) {
				if (file.exists()) {
					file.delete();
				}
				return null;
			}
			return file.getPath();
		}

		@Override
		protected void onPostExecute(String result) {
			// Null means no verified file, so the progress notification is removed rather than
			// offering an install.
			if (result == null) {
				mNotifiMgr.cancel(ID_NOTIFY);
				return;
			}
			finishNotify(context);
			ToastUtils.showToast(context, context.getResources().getString(R.string.downloadok2));
		}

	}

	static class UpgradeTask extends MyAsyncTask {
		Context context;

		public UpgradeTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared before parsing, so later checks can run whatever happens below, including a
			// JSON error.
			excuting = false;
			if (result != null && !"".equals(result)) {
				Log.e("result", "" + result);
				ToastUtils.cancelToast();

				try {
					JSONObject jsonObj = new JSONObject(result);

					// Only the last path segment is kept, so "apk/2.1" becomes "2.1"; that name is
					// both compared and used in the file path.
					newVersion = new File(jsonObj.getString("newversion")).getName();
					final int filelen = jsonObj.getInt("filelen"); // 总
					String feature = jsonObj.getString("feature");
					final String apkurl = jsonObj.getString("apkurl");
					getCurrVersion(context);

					Log.e("apkurl", "" + apkurl);
					Log.e("feature", "" + feature);

					Log.e("zzyy", "" + compareVersion(ver, newVersion));
					// Versions are compared part by part, as numbers: "1.10" is newer than "1.9".
					if (compareVersion(ver, newVersion) < 0) {

						MyUpdateDialog myUpdateDialog = new MyUpdateDialog(context, feature, new MyUpdateDialog.OnCustomDialogListener() {

							@Override
							public void isOK(boolean isok) {
								if (isok) {
									// The download starts only on OK, using the filelen and apkurl
									// captured from this response.
									new DownloadTask(context, filelen).execute(apkurl);
								}
							}
						});
						myUpdateDialog.show();

					} else if (ver.equals(newVersion)) {

						
						new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.newver)).setMessage(context.getResources().getString(R.string.isnewver)).setNegativeButton(context.getResources().getString(R.string.close), null).show();
					} else if (compareVersion(ver, newVersion) > 0) {
						// The installed version is ahead of the server's; the message appends the
						// current version, for example "  v 2.3".
						new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.newver))
								.setMessage(context.getResources().getString(R.string.isnewver) + "  v " + ver).setNegativeButton(context.getResources().getString(R.string.close), null)
								.show();

					}
				} catch (JSONException e) {

				}

			} else {
				Log.e("result", "UpgradeTask result:" + result);
				// A null or empty result from the request ends here with a toast and no dialog.
				ToastUtil.show(context, R.string.nonewapk);
			}

		}

	}

	/** Compares two version names part by part, numeric parts as numbers, the others as text. */
	static int compareVersion(String a, String b) {
		// split takes a regular expression, so the dot is escaped to split on literal dots.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			// The shorter version is padded with "0" parts, so "1.0" and "1" compare equal.
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			// At most nine digits keeps parseInt and the difference within int range; otherwise
			// String.compareTo decides, so "2.a" against "2.3" compares 'a' with '3' and is
			// positive.
			int c = p.matches("\\d{1,9}") && q.matches("\\d{1,9}") ? Integer.parseInt(p) - Integer.parseInt(q) : p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * True only when the file exists, parses as a package with this app's package name, and both
	 * it and the installed app carry signatures forming the same set.
	 */
	static boolean isSignedLikeInstalled(Context context, File file) {
		if (!file.exists()) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Comparing as sets ignores order and repeats among the signatures.
			return new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the installed versionCode, or 0 when the package lookup fails.
	 */
	private static int getCurrVersion(Context context) {
		int version = 0;
		PackageManager pm = context.getPackageManager();
		PackageInfo info;
		try {
			info = pm.getPackageInfo(context.getPackageName(), 0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
