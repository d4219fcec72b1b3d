/*
 * Holds one sync tree's own settings (id, uuid, root path, local and sync flags) as plain mutable
 * fields, and answers every device question (name, type, id, online, mobile, ownership) by calling
 * the attached ObleVanDeviceInfo. setDevice must be called before any of those device getters,
 * since each one dereferences the device field directly.
 */
package com.oblevan.kernel;

import java.io.Serializable;

/**
 * Describes one sync tree. Device-level queries are forwarded to the attached ObleVanDeviceInfo
 * rather than stored here.
 */
public class ObleVanTreeInfo implements Serializable {
    /**
     * Kept fixed, so data serialized earlier still deserializes after fields change, with any new
     * fields left at their defaults.
     */
    private static final long serialVersionUID = 1L;
    private boolean isLocal;
    private int treeId;
    private String treeUuid;
    private String treeRoot;

    /**
     * Null until setDevice is called; while it is null, every device-forwarding getter throws
     * NullPointerException.
     */
    private ObleVanDeviceInfo device;

    private boolean isSyncEnabled;

    public boolean isLocal() {
        return isLocal;
    }

    /**
     * Unlike isLocal, which returns the flag stored on this tree, this asks the attached device,
     * so the two answers can differ.
     */
    public boolean isMine() {
        return device.isMine();
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public int getTreeId() {
        return treeId;
    }

    public void setTreeId(int treeId) {
        this.treeId = treeId;
    }

    public String getTreeUuid() {
        return treeUuid;
    }

    public void setTreeUuid(String treeUuid) {
        this.treeUuid = treeUuid;
    }

    public String getTreeRoot() {
        return treeRoot;
    }

    public void setTreeRoot(String treeRoot) {
        this.treeRoot = treeRoot;
    }

    public String getDeviceName() {
        return device.getDeviceName();
    }

    public int getDeviceType() {
        return device.getDeviceType();
    }

    public boolean isDeviceOnline() {
        return device.isOnline();
    }

    public void setDevice(ObleVanDeviceInfo deviceInfo) {
        device = deviceInfo;
    }

    public ObleVanDeviceInfo getDevice() {
        return device;
    }

    public int getDeviceId() {
        return device.getDeviceId();
    }

    public boolean isSyncEnabled() {
        return isSyncEnabled;
    }

    public void setSyncEnabled(boolean isSyncEnabled) {
        this.isSyncEnabled = isSyncEnabled;
    }

    public boolean isMobileDevice() {
        return device.isMobileDevice();
    }
}
