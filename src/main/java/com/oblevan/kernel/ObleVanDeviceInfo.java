/*
 * Holds one device's identity, type code and three flags as plain mutable fields set and read
 * through accessors. isMobileDevice is the only derived value, and it looks at the type code
 * alone.
 */
package com.oblevan.kernel;

import java.io.Serializable;

/**
 * One device of a sync or a backup, as the kernel reports it. It rides inside ObleVanTreeInfo in
 * intents, so it must stay Serializable.
 */
public class ObleVanDeviceInfo implements Serializable {
    /**
     * Fixed at 1 so that serialized copies passed in intents stay readable. Change it if the field
     * layout changes incompatibly.
     */
    private static final long serialVersionUID = 1L;
    private int deviceId;
    private String deviceName;
    private int deviceType;
    private boolean isOnline;
    private boolean isMine;
    private boolean isBackup;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setMine(boolean isMine) {
        this.isMine = isMine;
    }

    /**
     * True when this device is a target of the backup it was listed for.
     */
    public boolean isBackup() {
        return isBackup;
    }

    public void setBackup(boolean isBackup) {
        this.isBackup = isBackup;
    }

    /**
     * True only when deviceType equals the kernel's Android or iPhone type constant. Every other
     * code gives false, including whatever a fresh object holds before setDeviceType is called.
     */
    public boolean isMobileDevice() {
        return deviceType == ObleVanKernel.KERNEL_DEVICE_TYPE_ANDROID
                || deviceType == ObleVanKernel.KERNEL_DEVICE_TYPE_IPHONE;
    }
}
