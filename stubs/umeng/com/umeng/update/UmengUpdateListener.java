/*
 * Stand-in for the Umeng update SDK's listener, which is not served.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	/**
	 * updateStatus: 0 a newer version, 1 none, 2 no Wi-Fi, 3 timeout or error.
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
