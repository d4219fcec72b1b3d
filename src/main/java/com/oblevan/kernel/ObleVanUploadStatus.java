/*
 * Tracks one transfer task by its id. It holds a status taken from the four STATUS constants,
 * total and remaining bytes, a speed and an error code. Two values are derived from these: a
 * completion percentage from status and bytes, and an estimated remaining time from bytes and
 * speed.
 */
package com.oblevan.kernel;

public class ObleVanUploadStatus {
    /**
     * The codes run from 1 to 4. A new object's status is 0, which matches none of them, so
     * getDownloadProgress handles it through the size-based branches.
     */
    public static final int STATUS_PREPARE = 1;
    public static final int STATUS_PROCESS = 2;
    public static final int STATUS_DONE    = 3;
    public static final int STATUS_FAIL    = 4;


    // task id
    private int taskId;
    // task status: prepare, processing, done, fail
    private int status;
    // total size in bytes
    private long sizeBytes;
    // remain size in bytes
    private long remainBytes;
    // speed in bytes
    private long speedBytes;
    // error code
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

    public int getDownloadProgress() {
        int progress = 0;

        // Failed and preparing tasks report 0 whatever the byte counts say.
        if (status == STATUS_FAIL || status == STATUS_PREPARE) {
            progress = 0;
        }  else if (sizeBytes == 0 || status == STATUS_DONE) {
            progress = 100;
        } else {
            // The result truncates: a size of 1000 with 333 remaining gives 66700 / 1000 = 66.
            progress = (int)((100 * (sizeBytes - remainBytes)) / sizeBytes);
        }
        return progress;
    }

    /**
     * Divides the remaining bytes by the speed and truncates the result, so 5000 remaining at 2000
     * gives 2. A zero speed, as in a stalled transfer, also returns 0, so 0 alone does not mean
     * the task is done.
     */
    public int getRemainTime() {
        if (speedBytes == 0) {
            return 0;
        }

        return (int)(remainBytes / speedBytes);
    }
}
