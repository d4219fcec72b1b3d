/*
 * Gathers progress counters for a pair of trees, one local and one remote. It keeps a static
 * snapshot of what must be transferred or is already consistent, plus dynamic remaining counts,
 * speeds and current file paths. Callers fill each value through its own setter, and nothing ties
 * one setter to another. Only the upload side is read back: getTransferProgress compares the
 * remaining upload bytes with the static total, and the count getters return static figures. The
 * fields are package-private, so other classes in this package can also read them directly.
 */
package com.oblevan.kernel;

import android.util.Log;

public class ObleVanTreePairStatus {
    private static final String TAG = ObleVanTreePairStatus.class.getSimpleName();
    // "Local" and "Remote" tree
    int localTreeId;
    int remoteTreeId;

    // static information
    int staticNumFileToDownload;
    int staticNumFileToUpload;
    /**
     * The static totals stay fixed during a pass, and staticNumByteToUpload is the divisor for
     * getTransferProgress.
     */
    long staticNumByteToDownload;
    long staticNumByteToUpload;
    int staticNumFileConsistent;
    long staticNumByteConsistent;

    // dynamic information
    int numFileToDownload;
    int numFileToUpload;
    /**
     * Dynamic byte counts hold what is still left to move, so they fall toward zero as the
     * transfer runs.
     */
    long numByteToDownload;
    long numByteToUpload;

    long speedDownload;
    long speedUpload;

    String downloadFilePath;
    String uploadFilePath;

    boolean isTransfering;

    public void setLocalTreeId(int localTreeId) {
        this.localTreeId = localTreeId;
    }

    public void setRemoteTreeId(int remoteTreeId) {
        this.remoteTreeId = remoteTreeId;
    }

    public void setStaticNumFileToDownload(int staticNumFileToDownload) {
        this.staticNumFileToDownload = staticNumFileToDownload;
    }

    public void setStaticNumFileToUpload(int staticNumFileToUpload) {
        this.staticNumFileToUpload = staticNumFileToUpload;
    }

    public void setStaticNumByteToDownload(long staticNumByteToDownload) {
        this.staticNumByteToDownload = staticNumByteToDownload;
    }

    public void setStaticNumByteToUpload(long staticNumByteToUpload) {
        this.staticNumByteToUpload = staticNumByteToUpload;
    }

    public void setStaticNumFileConsistent(int staticNumFileConsistent) {
        this.staticNumFileConsistent = staticNumFileConsistent;
    }

    public void setStaticNumByteConsistent(long staticNumByteConsistent) {
        this.staticNumByteConsistent = staticNumByteConsistent;
    }

    public void setNumFileToDownload(int numFileToDownload) {
        this.numFileToDownload = numFileToDownload;
    }

    public void setNumFileToUpload(int numFileToUpload) {
        this.numFileToUpload = numFileToUpload;
    }

    public void setNumByteToDownload(long numByteToDownload) {
        this.numByteToDownload = numByteToDownload;
    }

    public void setNumByteToUpload(long numByteToUpload) {
        this.numByteToUpload = numByteToUpload;
    }

    public void setSpeedDownload(long speedDownload) {
        this.speedDownload = speedDownload;
    }

    public void setSpeedUpload(long speedUpload) {
        this.speedUpload = speedUpload;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public void setUploadFilePath(String uploadFilePath) {
        this.uploadFilePath = uploadFilePath;
    }

    public void setTransfering(boolean transfering) {
        this.isTransfering = transfering;
    }

    public boolean isTransfering() {
        return this.isTransfering;
    }

    /**
     * Returns the percentage of the static upload total already sent, derived from the bytes still
     * remaining, and logs both values at debug level on each call.
     */
    public int getTransferProgress() {
        Log.d(TAG, "DEBUG: TOTAL:" + staticNumByteToUpload + "  REMAIN:" + numByteToUpload);
        int progress = 0;
        // A zero total, which would divide by zero, or a remaining count above the total both
        // leave progress at 0 instead of producing a negative or undefined value.
        if (staticNumByteToUpload != 0 && numByteToUpload <= staticNumByteToUpload) {
            // Integer division truncates the remaining share, which rounds the done share up: a
            // total of 1000 with 333 remaining gives 33, so 67; with 1 remaining it gives 0, so
            // 100 shows before the last byte is sent.
            progress = (int) ((numByteToUpload * 100) / staticNumByteToUpload);
            progress = 100 - progress;
        }
        return progress;
    }

    public String getUploadingFile() {
        return uploadFilePath;
    }

    public int getConsistentFileCount() {
        return staticNumFileConsistent;
    }

    /**
     * Reads the static count, not numFileToUpload, so the value does not fall as files finish
     * uploading.
     */
    public int getNeedBackupFileCount() {
        return staticNumFileToUpload;
    }
}
