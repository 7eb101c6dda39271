package com.fenleto;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open activities, so that logging in or out can close them all, and
 * the app's cloud client key and secret.
 */
public class DemoApplication extends Application {
	private static DemoApplication instance;
	public List<Activity> activities = new ArrayList<Activity>();
	public String appKey = "hc012_android";
	public String appSecret = "3f64dfee65ead7d0";
	public String deviceId;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here, so getInstance returns null only until the application object has been
		// created.
		instance = this;
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	/**
	 * Finishes every listed activity and empties the list; an activity that never added itself
	 * stays open.
	 */
	public void finishActivities() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
