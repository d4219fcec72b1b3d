package com.oblevan.androidapp.ui;

import com.oblevan.kernel.ObleVanBackupInfo;
import com.oblevan.kernel.ObleVanDeviceInfo;
import com.oblevan.kernel.ObleVanTreePairStatus;

/**
 * Result holder for ObleVanBackupStatusLoader. deviceArray, currentDevice and currentStatus can
 * each be null.
 */
class ObleVanBackupStatus
{
	ObleVanBackupInfo backupInfo;
	ObleVanDeviceInfo deviceArray[];
	ObleVanDeviceInfo currentDevice;
	ObleVanTreePairStatus currentStatus;
}
