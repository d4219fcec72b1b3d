/*
 * Holds one sync's ids, name, permission code, trees, creator device and shared devices, with
 * derived checks on top. isDisconnected and isDisconnectRecoverable read the permission code,
 * isFavorite reads favoriteStatus, hasLocalTree tests localTree, and isCreator compares the
 * creator's device id.
 */
package com.oblevan.kernel;

public class ObleVanSyncInfo {

    private static final String TAG = ObleVanSyncInfo.class.getSimpleName();
    private int syncId;
    private String syncUuid;
    private String syncName;
    private boolean isShare;
    private int permission;
    private long lastSync;
    private ObleVanTreeInfo[] trees;
    private ObleVanDeviceInfo creator;
    private ObleVanShareSyncInfo[] shareSyncs;


    /**
     * Starts null, so hasLocalTree is false until setLocalTree is given a tree; passing null makes
     * it false again.
     */
    private ObleVanTreeInfo localTree = null;
    /**
     * Starts at -1, which is not KERNEL_FAVORITE_NOT, so isFavorite returns true until
     * setFavoriteStatus stores 0.
     */
    private int favoriteStatus = -1;

    public boolean isShare() {
        return isShare;
    }

    public void setShare(boolean isShare) {
        this.isShare = isShare;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public boolean isDisconnected() {
        // Both disconnect codes count here. A recoverable one also passes isDisconnectRecoverable;
        // an unrecoverable one passes only this check.
        return (permission == ObleVanKernel.KERNEL_SYNC_PERM_DISCONNECT_RECOVERABLE ||
                permission == ObleVanKernel.KERNEL_SYNC_PERM_DISCONNECT_UNRECOVERABLE);
    }

    public boolean isDisconnectRecoverable() {
        return permission == ObleVanKernel.KERNEL_SYNC_PERM_DISCONNECT_RECOVERABLE;
    }

    public boolean isFavorite() {
        return favoriteStatus != ObleVanKernel.KERNEL_FAVORITE_NOT;
    }

    public void setFavoriteStatus(int favoriteStatus) {
        this.favoriteStatus = favoriteStatus;
    }

    public boolean hasLocalTree() {
        return localTree != null;
    }

    public ObleVanTreeInfo getLocalTree() {
        return localTree;
    }

    public void setLocalTree(ObleVanTreeInfo localTree) {
        this.localTree = localTree;
    }

    public int getSyncId() {
        return syncId;
    }

    public void setSyncId(int syncId) {
        this.syncId = syncId;
    }

    public String getSyncUuid() {
        return syncUuid;
    }

    public void setSyncUuid(String syncUuid) {
        this.syncUuid = syncUuid;
    }

    public String getSyncName() {
        return syncName;
    }

    public void setSyncName(String syncName) {
        this.syncName = syncName;
    }

    public long getLastSync() {
        return lastSync;
    }

    public void setLastSync(long lastSync) {
        this.lastSync = lastSync;
    }

    public ObleVanTreeInfo[] getTrees() {
        return trees;
    }

    public void setTrees(ObleVanTreeInfo[] trees) {
        this.trees = trees;
    }

    public ObleVanDeviceInfo getCreator() {
        return creator;
    }

    public void setCreator(ObleVanDeviceInfo creator) {
        this.creator = creator;
    }

    public ObleVanShareSyncInfo[] getShareSyncs() {
        return shareSyncs;
    }

    public void setShareSyncs(ObleVanShareSyncInfo[] shareSyncs) {
        this.shareSyncs = shareSyncs;
    }

    public boolean isCreator() {
        // Requires creator to be set, or the call throws NullPointerException.
        if (creator.getDeviceId() == ObleVanKernel.KERNEL_LOCAL_DEVICE_ID)
            return true;
        return false;
    }
}
