/*
 * Describes one backup job: a source tree, its target trees, a backup mode and time, a name, a
 * last-sync value and a selection flag. Most setters only store a value. setBackupMethod is where
 * a new mode or time takes effect: first in BackupManager's schedule, then in the kernel once per
 * source–target tree pair, and last as an analytics event. enableBackup and disableBackup go to
 * the kernel with the source tree's id.
 */
package com.oblevan.kernel;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.oblevan.androidapp.ui.BackupManager;

import java.io.Serializable;

public class ObleVanBackupInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = ObleVanBackupInfo.class.getSimpleName();

	private int backupId;
	private String backupName;
	private long lastSync;
	private boolean isSelected = false;
	private ObleVanTreeInfo srcTree;
	private ObleVanTreeInfo[] targetTrees;
	private int backupMethod;
	private int backupTime;
	
	public ObleVanBackupInfo() {
	}

	public int getBackupId() {
		return backupId;
	}

	public void setBackupId(int backupId) {
		this.backupId = backupId;
	}
	
	public String getBackupName() {
		return backupName;
	}

	public void setBackupName(String backupName) {
		this.backupName = backupName;
	}

	public long getLastSync() {
		return lastSync;
	}

	public void setLastSync(long lastSync) {
		this.lastSync = lastSync;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public ObleVanTreeInfo getSrcTree() {
		return srcTree;
	}

	public void setSrcTree(ObleVanTreeInfo srcTree) {
		this.srcTree = srcTree;
	}

	public ObleVanTreeInfo[] getTargetTrees() {
		return targetTrees;
	}

	public void setTargetTrees(ObleVanTreeInfo[] targetTrees) {
		this.targetTrees = targetTrees;
	}

	/**
	 * Requires srcTree to be set. Returns true only when its root string equals dcimPath exactly,
	 * so a trailing slash on one side gives false.
	 */
	public boolean isAlbumBackup(String dcimPath) {
		return srcTree.getTreeRoot().equals(dcimPath);
	}

	public int getBackupMethod() {
		return backupMethod;
	}

	/**
	 * Stores the mode with no side effects and leaves backupTime alone, unlike setBackupMethod. A
	 * later setBackupMethod with this same mode and the current time then returns at once.
	 */
	public void setInitBackupMethod(int backupMethod) {
		this.backupMethod = backupMethod;
	}
	
	public void setBackupMethod(Context context, int backupMethod, int backupTime) {
		// With both mode and time unchanged, nothing is stored or sent: no schedule update, no
		// kernel call and no analytics event.
		if(this.backupMethod == backupMethod && this.backupTime == backupTime) {
			return;
		}
		
		this.backupMethod = backupMethod;
		this.backupTime = backupTime;
		
		// Only the on-time method keeps a schedule; every other method passes -1.
		if(backupMethod == BackupManager.BACKUP_METHOD_ONTIME) {
			BackupManager.setBackupTime(context, backupId, backupTime);
		} else {
			BackupManager.setBackupTime(context, backupId, -1);
		}
		
		// Requires srcTree and targetTrees to be set. Every target receives the same mode and
		// time, and an empty array sends nothing to the kernel.
		for(ObleVanTreeInfo remoteTree : targetTrees) {
			ObleVanKernel.JniSetSyncMode(srcTree.getTreeId(), remoteTree.getTreeId(), backupMethod, backupTime);
		}
		
		String eventId = null;
		switch(backupMethod) {
		case ObleVanKernel.KERNEL_SYNC_MODE_AUTO:
			eventId = "event_backup_set_auto";
			break;
		case ObleVanKernel.KERNEL_SYNC_MODE_MANUAL:
			eventId = "event_backup_set_ontime";
			break;
		case ObleVanKernel.KERNEL_SYNC_MODE_TIMER:
			eventId = "event_backup_set_manual";
			break;
		}
		
		MobclickAgent.onEvent(context, eventId);
	}

	public int getBackupTime() {
		return backupTime;
	}

	public void setBackupTime(int backupTime) {
		this.backupTime = backupTime;
	}
	
	public boolean isBackupEnabled() {
		return srcTree.isSyncEnabled();
	}
	
	public void enableBackup() {
		ObleVanKernel.JniEnableSync(srcTree.getTreeId());
	}
	
	public void disableBackup() {
		ObleVanKernel.JniDisableSync(srcTree.getTreeId());
	}
}
