/*
 * Stand-in for the Umeng analytics SDK, which is not served. It only records what it is told: a
 * log line and an entry in RECORDS, in the order the calls came.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/**
	 * One entry a call: "resume:", "pause:", "event:" or "error:", then its subject.
	 */
	public static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Unlike the Umeng SDK, which reports to its servers, every call here only logs and appends to
	 * RECORDS.
	 */
	private static void record(String kind, String subject) {
		Log.i(TAG, kind + subject);
		RECORDS.add(kind + subject);
	}

	public static void onResume(Context context) {
		record("resume:", context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("pause:", context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		record("event:", eventId);
	}

	public static void reportError(Context context, String error) {
		record("error:", error);
	}
}
