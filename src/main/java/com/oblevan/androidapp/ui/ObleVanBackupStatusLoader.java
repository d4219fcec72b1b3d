/*
 * Loads the status of one backup off the main thread. It queries the backup by id and lists its
 * target devices through the kernel, then sorts them. When the first sorted device is a backup
 * target, it also looks up the tree pair status between the backup's source tree and that device's
 * tree. onStartLoading calls forceLoad, so every start runs a fresh query.
 */
package com.oblevan.androidapp.ui;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.oblevan.kernel.ObleVanBackupInfo;
import com.oblevan.kernel.ObleVanDeviceInfo;
import com.oblevan.kernel.ObleVanKernel;
import com.oblevan.kernel.ObleVanTreeInfo;
import com.oblevan.kernel.ObleVanTreePairStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

class ObleVanBackupStatusLoader extends AsyncTaskLoader<ObleVanBackupStatus> {
	private final static String TAG = ObleVanBackupStatusLoader.class.getSimpleName();
	Context context;
	int backupId;
	public ObleVanBackupStatusLoader(Context context, int backupid) {
    	super(context);
    	this.context = context;
    	this.backupId = backupid;
	}
	
	@Override
	public ObleVanBackupStatus loadInBackground() 
	{
		Log.d(TAG, "Start loading OblevanBackupStatus");
		ObleVanBackupStatus ret = new ObleVanBackupStatus();
		
		ObleVanBackupInfo backupinfo = ObleVanKernel.JniQueryBackupInfoById(backupId);
		if(backupinfo == null){
			// A backup id the kernel does not return info for yields a null result rather than an
			// empty holder.
			ret = null;
		}else{
			ret.backupInfo = backupinfo;
			ArrayList<ObleVanDeviceInfo> devicesArray = new ArrayList<ObleVanDeviceInfo>();
			int errno = ObleVanKernel.JniListBackupTargetDevice(backupinfo.getBackupId(), devicesArray);
			
			
			if(errno != 0)
			{
				// A listing error is reported but does not stop the load: whatever devices were
				// collected are still sorted and returned.
				ObleVanUtil.processKernelErrorNumber(context, errno);
				
			}
			
			
			ObleVanDeviceInfo[] deviceArray = devicesArray.toArray(new ObleVanDeviceInfo[devicesArray.size()]);
			ret.deviceArray = null;
			ret.currentDevice = null;
			ret.currentStatus = null;
			if(deviceArray.length > 0){
				// The order is backup devices first, then online before offline, then by name. For
				// example, an offline backup device "Z" sorts before an online non-backup device
				// "A".
				Arrays.sort(deviceArray, new Comparator<ObleVanDeviceInfo>() {

					@Override
					public int compare(ObleVanDeviceInfo lhs, ObleVanDeviceInfo rhs) {
						if(lhs.isBackup() != rhs.isBackup()){
							if(lhs.isBackup())
								return -1;
							else
								return 1;
						}
						
						if(lhs.isOnline() != rhs.isOnline()){
							if(lhs.isOnline())
								return -1;
							else
								return 1;
						}
						
						return lhs.getDeviceName().compareTo(rhs.getDeviceName());
					}
				});
				ret.deviceArray = deviceArray;
				// Thanks to the sort, only the first element needs checking: if it is not a backup
				// device, none are, and currentDevice and currentStatus stay null.
				if(deviceArray[0].isBackup()){
					ret.currentDevice = deviceArray[0];
					//Try to Get the tree status of this backup tree
					int remoteTreeId = -1;
					for(ObleVanTreeInfo treeInfo:backupinfo.getTargetTrees()){
						if(treeInfo.getDeviceId() == ret.currentDevice.getDeviceId()){
							remoteTreeId = treeInfo.getTreeId();
							break;
						}
					}
					ObleVanTreePairStatus treePairStatus = new ObleVanTreePairStatus();
					int errornum = ObleVanKernel.JniQueryTreePairStatus(ret.backupInfo.getSrcTree().getTreeId(),
							remoteTreeId, treePairStatus);
					// A failed status query leaves currentStatus null while deviceArray and
					// currentDevice stay set.
					if(errornum == 0){
						ret.currentStatus = treePairStatus;
					}
				}
			}
		}
		return ret;
	}
    
    @Override
    protected void onStartLoading() 
    {
    	super.onStartLoading();
    	forceLoad();
    	
    }
}
