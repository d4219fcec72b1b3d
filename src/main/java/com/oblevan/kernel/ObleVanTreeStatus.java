/*
 * Plain mutable holder for one tree's sync counters: files left to index, download and upload,
 * byte counts, and upload and download speeds. Each field has a getter and setter, and nothing
 * here derives one value from another.
 */
package com.oblevan.kernel;

public class ObleVanTreeStatus {
    private int treeId;

    private int numFileToIndex;
    private int numFileToDownload;
    private int numFileToUpload;
    /**
     * The byte counts are int, so they can hold at most Integer.MAX_VALUE (2147483647) bytes. The
     * speeds and the byte fields of ObleVanTreePairStatus are long.
     */
    private int numByteToDownload;
    private int numByteToUpload;
    private long speedUpload;
    private long speedDownload;

    public int getTreeId() {
        return treeId;
    }

    public void setTreeId(int treeId) {
        this.treeId = treeId;
    }

    public int getNumFileToIndex() {
        return numFileToIndex;
    }

    public void setNumFileToIndex(int numFileToIndex) {
        this.numFileToIndex = numFileToIndex;
    }

    public int getNumFileToDownload() {
        return numFileToDownload;
    }

    public void setNumFileToDownload(int numFileToDownload) {
        this.numFileToDownload = numFileToDownload;
    }

    public int getNumFileToUpload() {
        return numFileToUpload;
    }

    public void setNumFileToUpload(int numFileToUpload) {
        this.numFileToUpload = numFileToUpload;
    }

    public int getNumByteToDownload() {
        return numByteToDownload;
    }

    public void setNumByteToDownload(int numByteToDownload) {
        this.numByteToDownload = numByteToDownload;
    }

    public int getNumByteToUpload() {
        return numByteToUpload;
    }

    public void setNumByteToUpload(int numByteToUpload) {
        this.numByteToUpload = numByteToUpload;
    }

    public long getSpeedUpload() {
        return speedUpload;
    }

    public void setSpeedUpload(long speedUpload) {
        this.speedUpload = speedUpload;
    }

    public long getSpeedDownload() {
        return speedDownload;
    }

    public void setSpeedDownload(long speedDownload) {
        this.speedDownload = speedDownload;
    }

}
