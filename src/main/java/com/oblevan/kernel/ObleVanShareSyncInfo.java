package com.oblevan.kernel;

/**
 * One device entry in ObleVanSyncInfo.shareSyncs, together with its permission code.
 */
public class ObleVanShareSyncInfo {
	private ObleVanDeviceInfo device;
	private int permission;
	
	public ObleVanDeviceInfo getDevice() {
		return device;
	}
	public void setDevice(ObleVanDeviceInfo device) {
		this.device = device;
	}
	public int getPermission() {
		return permission;
	}
	public void setPermission(int permission) {
		this.permission = permission;
	}
	
}
