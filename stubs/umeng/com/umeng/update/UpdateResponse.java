/*
 * Stand-in for the Umeng update SDK's answer, which is not served.
 */
package com.umeng.update;

public class UpdateResponse {
	/**
	 * Only updateLog here; Umeng's UpdateResponse also carries version details.
	 */
	public String updateLog;
}
