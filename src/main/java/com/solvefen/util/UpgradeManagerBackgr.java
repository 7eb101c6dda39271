/*
 * Checks for a newer app build in the background, asks the user, then downloads the APK while a
 * notification shows progress. autoUpgrade starts an UpgradeTask, and the result string is parsed
 * as JSON. If the remote version is newer, a dialog is shown, and accepting it starts a
 * DownloadTask. The tasks and notification helpers share static state: the notification manager,
 * the built notification and its RemoteViews, and newVersion, which names the APK file. showNotify
 * must run before updateNotify or finishNotify, because it creates the notification they modify.
 */
package com.solvefen.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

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

import org.json.JSONException;
import org.json.JSONObject;

public final class UpgradeManagerBackgr {
    
    /**
     * Prefix of the download path; the version name and ".apk" are appended, so version 2.1.0
     * gives .../BonBonBear/BonBonBear_v2.1.0.apk.
     */
    private static final String APK_PATH = Environment.getExternalStorageDirectory()+"/BonBonBear/BonBonBear_v";
    /**
     * One id for show, update, finish and cancel, so all of them act on the same notification.
     */
    private static final int ID_NOTIFY = 1234;
    
    /**
     * Set while a check is running, so repeated autoUpgrade calls start no second UpgradeTask;
     * cleared when UpgradeTask reaches onPostExecute.
     */
    private static boolean excuting = false;
    private static String ver = null;
    /**
     * Remote version name, set from the JSON before any DownloadTask runs; doInBackground and
     * finishNotify both use it to build the same file path.
     */
    private static String newVersion = null;
    private static Notification build = null;
    private static NotificationManager mNotifiMgr = null;
    private static RemoteViews views = null;
    
    private UpgradeManagerBackgr(){
        
    }

    public static void autoUpgrade(Context context, String url){
        // Assigned on every call, even while a check is already running, so the download callbacks
        // always find a manager.
        mNotifiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(!excuting){
        	excuting = true;
        	// Installed version name, compared against newVersion once the result arrives.
        	ver = PackageVersion.getVersionName(context);
            new UpgradeTask(context).execute(url);
        }
        
    }
    
    static class UpgradeTask extends MyAsyncTask{
        Context context; 
        
        public UpgradeTask(Context context) {
            this.context = context;
        }
    
        @Override
        protected void onPostExecute(String result) {
        	// Cleared first, so even an empty or unparsable result lets the next autoUpgrade call
        	// start a new check.
        	excuting = false;
        	if(result!=null && !"".equals(result)){
        		Log.e("result",""+result);
        	}else{
        		Log.e("result","UpgradeTask result:"+result);
        		return;
        	}
            ToastUtils.cancelToast();
            
			try {
				// If the JSON is malformed or lacks any of the four keys, the exception is caught
				// below and no dialog appears.
				JSONObject jsonObj = new JSONObject(result);
				// getName keeps only the last path segment, so "apk/2.1.0" becomes "2.1.0".
				newVersion = new File(jsonObj.getString("newversion")).getName();
				final int filelen = jsonObj.getInt("filelen");
				String feature = jsonObj.getString("feature");
				final String apkurl = jsonObj.getString("apkurl");
				Log.e("apkurl",""+apkurl);
				Log.e("feature",""+feature);
				getCurrVersion(context);
				Log.e("zzyy",""+UpgradeManager.compareVersion(ver, newVersion));
				// Only a negative compareVersion result shows the dialog; zero or positive just
				// logs.
				if (UpgradeManager.compareVersion(ver, newVersion) < 0) {
				    MyUpdateDialog noticeDialog = new MyUpdateDialog(context, feature, 
		                    new MyUpdateDialog.OnCustomDialogListener(){
		                        @Override
		                        public void isOK(boolean isok) {
		                            if(isok){
		                                // filelen is passed to the task so that progress can be
		                                // scaled against the expected size.
		                                new DownloadTask(context, filelen).execute(apkurl);
		                            }
		                        }
				    });
		            noticeDialog.show();
				} else {
					Log.e("upgrade", "upgradeBackground   no newapk");
				}

			} catch (JSONException e) {
			}
        }
        
    }
    
    static class DownloadTask extends AsyncTask<String, Integer, String>{
        
        private int filelen;
        private Context context;
        
        public DownloadTask(Context context, int filelen) {
            this.context = context;
            this.filelen = filelen;
        }
        
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground and creates the notification that the
            // progress updates modify.
            showNotify(context);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateNotify(context, filelen, values[0]);
        }

        @Override
        protected String doInBackground(String... params) {
            File file = new File(APK_PATH+newVersion+".apk");
            // Creates the BonBonBear directory on the first download.
            if(!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            InputStream in = null;
            FileOutputStream out = null;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only a 200 response is streamed to the file; any other code writes nothing.
                if (conn.getResponseCode() == 200) {
                    in = conn.getInputStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int n = 0;
                    int lenall = 0;
                    while(-1 != (len=in.read(buffer))) {
                        out.write(buffer, 0, len);
                        lenall += len;
                        // report progress roughly every 2 percent
                        if(filelen > 0 && (lenall*100L/filelen)>(2*n)){
                            n++;
                            publishProgress(lenall);
                        }
                    }
                    out.flush();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                if(in!=null){
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(out!=null){
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A file whose signature does not match the installed app is deleted, and the null
            // return makes onPostExecute cancel the notification.
            if (!UpgradeManager.isSignedLikeInstalled(context, file)) {
                file.delete();
                return null;
            }
            return file.getPath();
        }
        
        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                mNotifiMgr.cancel(ID_NOTIFY);
                return;
            }
            // On success the notification becomes an install prompt before the toast is shown.
            finishNotify(context);
            ToastUtils.showToast(context, 
                    context.getResources().getString(R.string.downloadok2));
        }
    }
    
    private static void showNotify(Context context) {
        Intent intent = new Intent();
        // The content intent is an empty Intent until finishNotify swaps in the install intent.
        PendingIntent ci = PendingIntent.getActivity(context, 0, intent, 0);
        
        // views and build are kept in static fields so that later updates can change and re-post
        // the same notification.
        views = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        
        build = new NotificationCompat.Builder(context)
        .setContent(views)
        .setSmallIcon(R.drawable.ic_launcher)
        .setTicker(context.getResources().getString(R.string.upgrade))
        .setWhen(System.currentTimeMillis())
        .setContentIntent(ci)
        .getNotification();
        
        mNotifiMgr.notify(ID_NOTIFY, build);
    }
    
    private static void updateNotify(Context context, int n, int m) {
        // n is the expected length and m is the bytes received so far. n is positive here because
        // progress is only published when filelen > 0. For example, 300 of 1000 bytes shows 30%.
        views.setProgressBar(R.id.progressBar1, n, m, false);
        Log.e(context.getResources().getString(R.string.downloadpro),context.getResources().getString(R.string.downloading)+m);
        Log.e(context.getResources().getString(R.string.downloadpro),context.getResources().getString(R.string.downloadlen)+n);
        views.setTextViewText(R.id.textView1, (m*100L/n) + "%");
        // Re-posting under the same id refreshes the existing notification with the changed views.
        mNotifiMgr.notify(ID_NOTIFY, build);
    }
    
    private static void finishNotify(Context context) {
        views.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
        views.setTextViewText(R.id.textView1, 
                context.getResources().getString(R.string.downloadok));
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(APK_PATH+newVersion+".apk");
        // Rebuilds the same path as doInBackground from newVersion; the package-archive MIME type
        // lets a tap on the notification open the installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        PendingIntent ci = PendingIntent.getActivity(context, 0, intent, 0);
        // The notification is already built, so its contentIntent field is set directly before
        // re-posting.
        build.contentIntent = ci;
        
        mNotifiMgr.notify(ID_NOTIFY, build);
    }
    
    /**
     * Returns the installed versionCode, or 0 if the package cannot be found.
     */
    private static int getCurrVersion(Context context)
    {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    
}
