/*
 * Declares the numeric codes shared with the native library and one static Java entry point per
 * native function, so call sites work with plain ids, codes and caller-created objects or lists.
 * The library is loaded in the static initializer, which runs on the first method call. Reading a
 * KERNEL_* constant alone does not trigger it, because those are compile-time constants inlined
 * where they are used. init wraps JnistartUp with logging and, apart from the no-op dummyJniCall,
 * is the only Java-side logic.
 */
package com.oblevan.kernel;

import android.util.Log;

import java.util.ArrayList;

/**
 * Static JNI bridge to the native oblevan-kernel library. These constants are passed to or returned
 * by native code, so each number must stay as it is.
 */
public class ObleVanKernel {
    private static final String TAG = ObleVanKernel.class.getSimpleName();
    /**
     * Id 0 stands for this device; ObleVanSyncInfo.isCreator compares against it.
     */
    public static final int KERNEL_LOCAL_DEVICE_ID = 0;
    /**
     * Device type codes run from 1 to 4; 0 is not used as a type.
     */
    public static final int KERNEL_DEVICE_TYPE_ANDROID = 1;
    public static final int KERNEL_DEVICE_TYPE_IPHONE = 2;
    public static final int KERNEL_DEVICE_TYPE_WINDOWS = 3;
    public static final int KERNEL_DEVICE_TYPE_UNKOWN = 4;

    /**
     * Values for the mode argument of JniSetSyncMode.
     */
    public static final int KERNEL_SYNC_MODE_AUTO = 0;
    /**
     * ObleVanBackupInfo switches on these values to choose its analytics event.
     */
    public static final int KERNEL_SYNC_MODE_MANUAL = 1;
    public static final int KERNEL_SYNC_MODE_TIMER = 2;

    /**
     * Sync permission codes. ObleVanSyncInfo treats both DISCONNECT values as disconnected.
     */
    public static final int KERNEL_SYNC_PERM_CREATOR = 0;
    public static final int KERNEL_SYNC_PERM_RDONLY = 1;
    public static final int KERNEL_SYNC_PERM_WRONLY = 2;
    public static final int KERNEL_SYNC_PERM_RDWR = 3;
    public static final int KERNEL_SYNC_PERM_DISCONNECT_RECOVERABLE = 4;
    public static final int KERNEL_SYNC_PERM_DISCONNECT_UNRECOVERABLE = 5;

    /**
     * ALL is -1, apart from the other type codes, which start at 1. ObleVanHistoryInfo only tests
     * for BACKUP_SRC.
     */
    public static final int KERNEL_HISTORY_TYPE_ALL = -1;
    public static final int KERNEL_HISTORY_TYPE_SYNC = 1;
    public static final int KERNEL_HISTORY_TYPE_BACKUP_SRC = 2;
    /**
     * Only ERR_NONE counts as success in ObleVanHistoryInfo; all other codes are shown the same
     * way.
     */
    public static final int KERNEL_HISTORY_ERR_NONE = 0;
    public static final int KERNEL_HISTORY_ERR_CONFLICT = 1;
    public static final int KERNEL_HISTORY_ERR_TRANSFER = 2;
    public static final int KERNEL_HISTORY_ERR_IO = 3;
    public static final int KERNEL_HISTORY_ERR_MOD_RDONLY = 4;

    /**
     * Of these, ObleVanHistoryInfo gives its own display only to ADD, DELETE, MODIFY and RENAME;
     * MKDIR and ATTRIB fall into its defaults.
     */
    public static final int KERNEL_HISTORY_OP_ADD = 1;
    public static final int KERNEL_HISTORY_OP_DELETE = 2;
    public static final int KERNEL_HISTORY_OP_MODIFY = 3;
    public static final int KERNEL_HISTORY_OP_RENAME = 4;
    public static final int KERNEL_HISTORY_OP_MKDIR = 5;
    public static final int KERNEL_HISTORY_OP_ATTRIB = 6;

    /**
     * Anything other than NOT counts as a favorite in ObleVanSyncInfo.
     */
    public static final int KERNEL_FAVORITE_NOT = 0;
    public static final int KERNEL_FAVORITE_CANCELABLE = 1;
    public static final int KERNEL_FAVORITE_UNCANCELABLE = 2;

    /**
     * The FUNC and CNT codes share one numbering, 0 through 15 with no gaps.
     */
    public static final int KERNEL_USERPERM_FUNC_DEVICE_SWITCH = 0;
    public static final int KERNEL_USERPERM_FUNC_SHARERDRW = 1;
    public static final int KERNEL_USERPERM_FUNC_SHAREREAD = 2;
    public static final int KERNEL_USERPERM_FUNC_SHAREWRITE = 3;
    public static final int KERNEL_USERPERM_FUNC_REMOTEDOWNLOAD = 4;
    public static final int KERNEL_USERPERM_FUNC_REMOTEUPLOAD = 5;
    public static final int KERNEL_USERPERM_FUNC_REMOTEOPEN = 6;
    public static final int KERNEL_USERPERM_FUNC_TRANSFERLIST = 7;
    public static final int KERNEL_USERPERM_FUNC_HISTORY = 8;
    public static final int KERNEL_USERPERM_FUNC_EDITSHAREPERM = 9;
    public static final int KERNEL_USERPERM_FUNC_REMOVESHAREDEV = 10;
    public static final int KERNEL_USERPERM_CNT_CREATETREE = 11;
    public static final int KERNEL_USERPERM_CNT_CREATESHARE = 12;
    public static final int KERNEL_USERPERM_CNT_BROWSEREMOTE = 13;
    public static final int KERNEL_USERPERM_CNT_STATICIP = 14;
    public static final int KERNEL_USERPERM_CNT_BACKUP = 15;

    /**
     * Licence status codes start at 1, while the license type and bind status codes start at 0.
     */
    public static final int KERNEL_LICENCE_STAT_OK = 1;
    public static final int KERNEL_LICENCE_STAT_EXPIRED_OFFLINE_TIME = 2;
    public static final int KERNEL_LICENCE_STAT_EXPIRED_TIME = 3;
    public static final int KERNEL_LICENCE_STAT_INVALID = 4;

    public static final int KERNEL_LICENSE_TYPE_DEFAULT = 0;
    public static final int KERNEL_LICENSE_TYPE_TRIAL = 1;
    public static final int KERNEL_LICENSE_TYPE_PREMIUM = 2;

    public static final int KERNEL_BINDSTATUS_OK = 0;
    public static final int KERNEL_BINDSTATUS_WAITING = 1;
    public static final int KERNEL_BINDSTATUS_INVALID_KEY = 2;
    public static final int KERNEL_BINDSTATUS_DEVICE_LIMIT = 3;
    public static final int KERNEL_BINDSTATUS_KEY_EXPIRED = 4;
    public static final int KERNEL_BINDSTATUS_DEVICE_NOEXIST = 5;
    public static final int KERNEL_BINDSTATUS_DEVICE_NOTBIND = 6;
    public static final int KERNEL_BINDSTATUS_PERMISSION_DENY = 7;
    public static final int KERNEL_BINDSTATUS_NETWORK_ERROR = 8;
    public static final int KERNEL_BINDSTATUS_UNKOWN_ERROR = 9;

    // error code
    public static final int KERNEL_ERROR_VERSION_IMCOMPATIBLE = 58;
    public static final int KERNEL_ERROR_PERMISSION_DENY = 28;
    public static final int KERNEL_ERROR_CDKEY = 73;
    public static final int KERNEL_ERROR_FILE_EXIST = 70;
    public static final int KERNEL_ERROR_INVALID_KEY_CODE = 71;
    public static final int KERNEL_ERROR_LIMITED_KEY_BIND = 72;
    public static final int KERNEL_ERROR_UNBIND = 75;
    public static final int KERNEL_ERROR_BIND = 74;
    public static final int KERNEL_ERROR_VERIFY = 76;

    private static final String DB_PATH = "/data/data/com.plusync.android/";

    static {
        // If the library cannot be found or loaded, class initialization fails with
        // UnsatisfiedLinkError, and later uses of the class throw NoClassDefFoundError.
        System.loadLibrary("oblevan-kernel");
    }

    /**
     * Starts the kernel with the given database path and uuid and returns JnistartUp's code
     * unchanged. JniGetAccountName is called afterwards only so the account name can be logged,
     * and it runs even when startup returned an error.
     */
    public final static int init(String dbPath, String uuid) {
        Log.i(TAG, "DB PATH in ObleVanKernel.java: " + dbPath);
        int error = JnistartUp(dbPath, uuid);
        Log.i(TAG, "Kernel Startup ERRNO:" + error);
        String account = JniGetAccountName();
        Log.d(TAG, "DEBUG: Account Name:" + account);
        return error;
    }

    // just a dummy
    public static int dummyJniCall() {
        return 0;
    }

    /**
     * By default JNI resolves each native method by its package, class and method name and its
     * signature. Renaming, moving or changing any of these declarations therefore needs the same
     * change in the native library.
     */
    public native static int JnistartUp(String dbPath, String uuid);

    public native static void JnishutDown();

    public native static int JniDummyCall();

    public native static String JniGetAccountName();

    public native static int JniSetAccount(String name, String password);

    public native static int JniSetBackground(int interval);

    public native static int JniSetForeground();

    /**
     * JniSyncOnce, JniEnableSync and JniDisableSync take a tree id, not a sync id;
     * ObleVanBackupInfo passes its source tree's id to the latter two.
     */
    public native static int JniSyncOnce(int treeId);

    public native static int JniImportSync(String uuid, ObleVanSyncInfo syncInfo);

    public native static int JniExportSync(int syncId, String uuid);

    public native static int JniGetFavoriteStatus(int syncId, String path);

    public native static int JniAddFavorite(int syncId, String path);

    public native static int JniDelFavorite(int syncId, String path);

    public native static int JniCreateSync(String name, ObleVanSyncInfo syncInfo);

    public native static int JniDestroySync(int syncId);

    public native static int JniEnableSync(int treeId);

    public native static int JniDisableSync(int treeId);

    public native static boolean JniCheckPerm(int syncId, int permId);

    public native static boolean JniSetSyncPerm(int syncId, int permId);

    /**
     * The list-based query methods take a caller-created ArrayList and return an int, while the
     * ById variants return a single object instead.
     */
    public native static int JniQuerySyncInfo(ArrayList<ObleVanSyncInfo> infos);

    public native static ObleVanSyncInfo JniQuerySyncInfoById(int syncId);

    public native static int JniCreateTree(int syncId, String root, ObleVanTreeInfo treeInfo);

    public native static int JniDestroyTree(int treeId);

    public native static int JniSetTreeRoot(int treeId, String root);

    public native static ObleVanTreeInfo JniQueryTreeInfoById(int treeId);

    /**
     * The status queries take a caller-created status object next to the tree ids.
     */
    public native static int JniQueryTreeStatus(int treeId, ObleVanTreeStatus status);

    public native static int JniQueryTreePairStatus(int localTreeId, int remoteTreeId, ObleVanTreePairStatus status);

    /**
     * Backup target devices are handled by separate add, delete and list calls keyed by backupId
     * and deviceId.
     */
    public native static int JniCreateBackup(String name, String root, ObleVanBackupInfo backupInfo);

    public native static int JniDestroyBackup(int backupId);

    public native static int JniQueryBackupInfo(ArrayList<ObleVanBackupInfo> infos);

    public native static ObleVanBackupInfo JniQueryBackupInfoById(int backupId);

    public native static int JniAddBackupTargetDevice(int backupId, int deviceId, String root);

    public native static int JniDelBackupTargetDevice(int backupId, int deviceId);

    public native static int JniListBackupTargetDevice(int backupId, ArrayList<ObleVanDeviceInfo> devices);

    public native static int JniListSync(int syncId, String path, ArrayList<ObleVanFileMeta> files);

    public native static int JniRemoveRemoteFile(int syncId, String path);

    /**
     * Startup takes a sync id, both paths and a status object, while query and shutdown take only
     * the taskId, which ObleVanDownloadStatus also holds. The upload methods use the same status
     * class.
     */
    public native static int JniStartupDownload(int syncId, String remotePath, String localPath, ObleVanDownloadStatus status);

    public native static int JniQueryDownloadStatus(int taskId, ObleVanDownloadStatus status);

    public native static int JniShutdownDownload(int taskId);

    public native static int JniStartupUpload(int syncId, String remotePath, String localPath, ObleVanDownloadStatus status);

    public native static int JniQueryUploadStatus(int taskId, ObleVanDownloadStatus status);

    public native static int JniShutdownUpload(int taskId);

    public native static int JniQueryHistoryInfo(int offset, int limit, int type, ArrayList<ObleVanHistoryInfo> infos);

    public native static int JniFeedback(String appVersion, String messageCode, String contact, String body);

    /**
     * Limits and cache sizes are long on both get and set, while ports, the interval and the
     * thread count are int.
     */
    public native static int JniGetTransferThreadCount();

    public native static int JniSetTransferThreadCount(int number);

    public native static int JniSetSyncInterval(int interval);

    public native static int JniGetSyncInterval();

    public native static int JniSetDeviceName(String name);

    public native static String JniGetDeviceName();

    public native static String JniGetDeviceUuid();

    public native static int JniSetDataPort(int port);

    public native static int JniGetDataPort();

    public native static int JniGetDiscoverPort();

    public native static int JniSetDiscoverPort(int port);

    public native static int JniGetRoutePort();

    public native static int JniSetRoutePort(int port);

    public native static long JniGetUploadLimit();

    public native static int JniSetUploadLimit(long limit);

    public native static long JniGetDownloadLimit();

    public native static int JniSetDownloadLimit(long limit);

    public native static long JniGetDownloadCacheVolume();

    public native static int JniSetDownloadCacheVolume(long volume);

    public native static long JniGetDownloadCacheAmount();

    public native static int JniCleanUpDownloadCache();

    /**
     * ObleVanBackupInfo passes its backupTime as params, for every mode.
     */
    public native static int JniSetSyncMode(int localTreeId, int remoteTreeId, int mode, int params);

    /**
     * Returns one boolean for the whole sync, whereas JniGetFavoriteStatus returns an int for a
     * single path.
     */
    public native static boolean JniHasFavorite(int syncId);

    public native static ObleVanLicenceInfo JniQueryLicenceInfo();

    public native static boolean JniQueryUserPermission();

    /**
     * Bind, unbind and CD-key checks return boolean, while JniVerifyStatus returns an int.
     */
    public native static boolean JniBind(String key);

    public native static boolean JniUnbind();

    public native static boolean JniVerifyCDKey(String key);

    public native static int JniVerifyStatus();
}
