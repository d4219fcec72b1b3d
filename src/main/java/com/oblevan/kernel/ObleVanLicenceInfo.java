/*
 * Holds only the remaining licence time in seconds, as one mutable long that starts at 0.
 */
package com.oblevan.kernel;

public class ObleVanLicenceInfo {
    /**
     * Seconds left on the licence; a negative value means unlimited.
     */
    private long leftTime;

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }
}
