/*
 * Snapshot of one transfer task, passed to the kernel's download and upload calls; two values are
 * derived from its stored counters.
 */
package com.oblevan.kernel;

public class ObleVanDownloadStatus {
	public static final int STATUS_PREPARE = 1;
	public static final int STATUS_PROCESS = 2;
	public static final int STATUS_DONE    = 3;
	public static final int STATUS_FAIL    = 4; // some error occurred

	private int taskId;
	private int status;
	private long sizeBytes;
	private long remainBytes;
	private long speedBytes;
	private String dst;
	private int error;
	
	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getSizeBytes() {
		return sizeBytes;
	}
	public void setSizeBytes(long sizeBytes) {
		this.sizeBytes = sizeBytes;
	}
	public long getRemainBytes() {
		return remainBytes;
	}
	public void setRemainBytes(long remainBytes) {
		this.remainBytes = remainBytes;
	}
	public long getSpeedBytes() {
		return speedBytes;
	}
	public void setSpeedBytes(long speedBytes) {
		this.speedBytes = speedBytes;
	}
	public int getError() {
		return error;
	}
	public void setError(int error) {
		this.error = error;
	}
	
	/**
	 * FAIL and PREPARE give 0. DONE or a zero size gives 100, which also avoids dividing by zero.
	 * Otherwise it returns the share done: size 200 with 50 remaining gives 100*150/200 = 75,
	 * computed in long so large sizes don't overflow.
	 */
	public int getDownloadProgress() {
		return status == STATUS_FAIL || status == STATUS_PREPARE ? 0 :
			sizeBytes == 0 || status == STATUS_DONE ? 100 : (int)(100 * (sizeBytes - remainBytes) / sizeBytes);
	}
	
	/**
	 * Zero speed returns 0 instead of dividing by zero; otherwise the division truncates, e.g.
	 * 1000 remaining at speed 300 gives 3.
	 */
	public int getRemainTime() {
		return speedBytes == 0 ? 0 : (int)(remainBytes / speedBytes);
	}

	public String getDst() {
		return dst;
	}

	public void setDst(String dst) {
		this.dst = dst;
	}
}
