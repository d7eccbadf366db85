// Stands in for the Baidu push SDK's PushManager: keeps whether push was started and its tags,
// in public static fields a run can read.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
	public static volatile boolean started;
	public static volatile String apiKey;
	public static final List<String> tags = new ArrayList<String>();

	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		PushManager.apiKey = apiKey;
		started = true;
	}

	public static synchronized void stopWork(Context context) {
		started = false;
	}

	public static synchronized void setTags(Context context, List<String> list) {
		for (String tag : list) {
			if (!tags.contains(tag)) {
				tags.add(tag);
			}
		}
	}

	public static synchronized void delTags(Context context, List<String> list) {
		tags.removeAll(list);
	}
}
