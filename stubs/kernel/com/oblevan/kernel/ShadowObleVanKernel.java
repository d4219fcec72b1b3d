/*
 * Stand-in for the native sync kernel (liboblevan-kernel.so), which can't be had: a Robolectric
 * shadow of ObleVanKernel that drives a folder playing the network. Under the dbPath given at
 * start, network/<device>/ is another device of this user and network/<device>/<sync>/ a sync
 * created on that device, whose folder is that device's tree; cache/ holds downloads. The maker's
 * licence server can't be had either: every key is refused. Feedback goes to feedback.txt.
 */
package com.oblevan.kernel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

@Implements(value = ObleVanKernel.class, isInAndroidSdk = false)
public class ShadowObleVanKernel {
    private static final int ERROR = ObleVanError.OBLEVAN_ERROR_GENERAL_VALUE;

    /** A tree: a root folder on this device (deviceDir null) or on another one. */
    private static class Tree {
        final int id;
        final String root;
        final File deviceDir;
        boolean enabled = true;

        Tree(int id, String root, File deviceDir) {
            this.id = id;
            this.root = root;
            this.deviceDir = deviceDir;
        }
    }

    private static class Sync {
        final File dir;
        int permission = ObleVanKernel.KERNEL_SYNC_PERM_RDWR;
        long lastSync;
        Tree local;
        boolean destroyed;

        Sync(File dir) {
            this.dir = dir;
        }

        int id() {
            return idOf("sync:" + dir.getPath());
        }
    }

    private static class Backup {
        final int id;
        final String name;
        final Tree src;
        final Map<Integer, Tree> targets = new LinkedHashMap<>();
        int mode = ObleVanKernel.KERNEL_SYNC_MODE_AUTO;
        int params;
        long lastSync;

        Backup(int id, String name, Tree src) {
            this.id = id;
            this.name = name;
            this.src = src;
        }
    }

    private static File sRoot;
    private static String sUuid;
    private static String sDeviceName;
    private static String sAccount;
    private static int sDataPort;
    private static int sRoutePort;
    private static int sDiscoverPort;
    private static boolean sBackground;
    private static int sLastId;
    private static final Map<String, Integer> sIds = new HashMap<>();
    private static final Map<String, Sync> sSyncs = new HashMap<>();
    private static final Map<Integer, Backup> sBackups = new TreeMap<>();
    private static final List<ObleVanHistoryInfo> sHistory = new ArrayList<>();
    private static final Map<Integer, ObleVanDownloadStatus> sTasks = new HashMap<>();
    private static final List<String> sFavorites = new ArrayList<>();

    static {
        reset();
    }

    @Resetter
    public static synchronized void reset() {
        sRoot = null;
        sUuid = null;
        sDeviceName = "My Android";
        sAccount = "";
        sDataPort = 17010;
        sRoutePort = 17011;
        sDiscoverPort = 17012;
        sBackground = false;
        sLastId = 0;
        sIds.clear();
        sSyncs.clear();
        sBackups.clear();
        sHistory.clear();
        sTasks.clear();
        sFavorites.clear();
    }

    /** True while the kernel runs in background mode (JniSetBackground until JniSetForeground). */
    public static synchronized boolean isBackground() {
        return sBackground;
    }

    /**
     * This empty body stands in for ObleVanKernel's own static initializer, so under Robolectric
     * none of that initializer's code runs when the class is first used.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    // ---- ids, devices, trees ----

    private static int idOf(String key) {
        Integer id = sIds.get(key);
        if (id == null) {
            id = ++sLastId;
            sIds.put(key, id);
        }
        return id;
    }

    private static List<File> listDirs(File dir) {
        File[] dirs = dir.listFiles(File::isDirectory);
        List<File> list = dirs == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(dirs));
        list.sort(null);
        return list;
    }

    private static List<File> devices() {
        return listDirs(new File(sRoot, "network"));
    }

    private static ObleVanDeviceInfo device(File deviceDir) {
        ObleVanDeviceInfo info = new ObleVanDeviceInfo();
        info.setOnline(true);
        info.setMine(true);
        if (deviceDir == null) {
            info.setDeviceId(ObleVanKernel.KERNEL_LOCAL_DEVICE_ID);
            info.setDeviceName(sDeviceName);
            info.setDeviceType(ObleVanKernel.KERNEL_DEVICE_TYPE_ANDROID);
        } else {
            info.setDeviceId(idOf("device:" + deviceDir.getName()));
            info.setDeviceName(deviceDir.getName());
            info.setDeviceType(ObleVanKernel.KERNEL_DEVICE_TYPE_WINDOWS);
        }
        return info;
    }

    private static ObleVanTreeInfo treeInfo(Tree tree, ObleVanTreeInfo info) {
        info.setTreeId(tree.id);
        info.setTreeUuid(UUID.nameUUIDFromBytes(("tree:" + tree.id).getBytes(StandardCharsets.UTF_8)).toString());
        info.setTreeRoot(tree.root);
        info.setLocal(tree.deviceDir == null);
        info.setDevice(device(tree.deviceDir));
        info.setSyncEnabled(tree.enabled);
        return info;
    }

    private static boolean isBackupTarget(File dir) {
        for (Backup backup : sBackups.values()) {
            for (Tree target : backup.targets.values()) {
                if (target.root.equals(dir.getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Every sync folder of the other devices, less backup targets and destroyed syncs. */
    private static List<Sync> syncs() {
        List<Sync> list = new ArrayList<>();
        for (File deviceDir : devices()) {
            for (File dir : listDirs(deviceDir)) {
                if (isBackupTarget(dir)) {
                    continue;
                }
                Sync sync = sSyncs.computeIfAbsent(dir.getPath(), k -> new Sync(dir));
                if (!sync.destroyed) {
                    list.add(sync);
                }
            }
        }
        return list;
    }

    /** The sync with this id, or whose local tree has it. */
    private static Sync findSync(int id) {
        for (Sync sync : syncs()) {
            if (sync.id() == id || (sync.local != null && sync.local.id == id)) {
                return sync;
            }
        }
        return null;
    }

    /** The backup with this id, or whose source tree has it. */
    private static Backup findBackup(int id) {
        for (Backup backup : sBackups.values()) {
            if (backup.id == id || backup.src.id == id) {
                return backup;
            }
        }
        return null;
    }

    private static Tree findTree(int treeId) {
        Sync sync = findSync(treeId);
        if (sync != null && sync.local != null && sync.local.id == treeId) {
            return sync.local;
        }
        Backup backup = findBackup(treeId);
        return backup != null && backup.src.id == treeId ? backup.src : null;
    }

    // ---- files and history ----

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static void addHistory(int treeId, int type, int opcode, String modifier, String path) {
        ObleVanHistoryInfo info = new ObleVanHistoryInfo();
        info.setTreeId(treeId);
        info.setTimestamp(now());
        info.setType(type);
        info.setOpcode(opcode);
        info.setModifier(modifier);
        info.setFromPath(path);
        info.setErrcode(ObleVanKernel.KERNEL_HISTORY_ERR_NONE);
        sHistory.add(info);
    }

    /** Paths, relative to from, of the files that are missing or older under to. */
    private static List<String> newerFiles(File from, File to) {
        List<String> newer = new ArrayList<>();
        if (from.isDirectory()) {
            for (File file : FileUtils.listFiles(from, null, true)) {
                String rel = from.toPath().relativize(file.toPath()).toString();
                File other = new File(to, rel);
                if (!other.exists() || other.lastModified() < file.lastModified()) {
                    newer.add(rel);
                }
            }
        }
        newer.sort(null);
        return newer;
    }

    private static void copyNewer(File from, File to, int treeId, int type, String modifier) throws IOException {
        for (String rel : newerFiles(from, to)) {
            File dst = new File(to, rel);
            int opcode = dst.exists() ? ObleVanKernel.KERNEL_HISTORY_OP_MODIFY : ObleVanKernel.KERNEL_HISTORY_OP_ADD;
            FileUtils.copyFile(new File(from, rel), dst);
            addHistory(treeId, type, opcode, modifier, "/" + rel);
        }
    }

    private static File cacheFile(int syncId, String remotePath) {
        return new File(sRoot, "cache/" + syncId + "/" + FilenameUtils.normalize(remotePath, true));
    }

    private static void copyStatus(ObleVanDownloadStatus from, ObleVanDownloadStatus to) {
        to.setTaskId(from.getTaskId());
        to.setStatus(from.getStatus());
        to.setSizeBytes(from.getSizeBytes());
        to.setRemainBytes(from.getRemainBytes());
        to.setSpeedBytes(from.getSpeedBytes());
        to.setDst(from.getDst());
        to.setError(from.getError());
    }

    private static void startTask(ObleVanDownloadStatus status, File file, File dst, int state, int error) {
        status.setTaskId(++sLastId);
        status.setSizeBytes(file.length());
        status.setRemainBytes(0);
        status.setSpeedBytes(0);
        status.setDst(dst.getPath());
        status.setStatus(state);
        status.setError(error);
        ObleVanDownloadStatus task = new ObleVanDownloadStatus();
        copyStatus(status, task);
        sTasks.put(task.getTaskId(), task);
    }

    // ---- start and settings ----

    @Implementation
    protected static synchronized int JnistartUp(String dbPath, String uuid) {
        if (dbPath == null) {
            return ERROR;
        }
        // A start is a new process: Robolectric does not call the resetters of configured shadows.
        reset();
        sRoot = new File(dbPath);
        sUuid = uuid;
        new File(sRoot, "network").mkdirs();
        return 0;
    }

    @Implementation
    protected static synchronized String JniGetAccountName() {
        return sAccount;
    }

    @Implementation
    protected static synchronized int JniSetAccount(String name, String password) {
        sAccount = name;
        return 0;
    }

    @Implementation
    protected static synchronized String JniGetDeviceUuid() {
        return sUuid;
    }

    @Implementation
    protected static synchronized int JniSetDeviceName(String name) {
        sDeviceName = name;
        return 0;
    }

    @Implementation
    protected static synchronized String JniGetDeviceName() {
        return sDeviceName;
    }

    @Implementation
    protected static synchronized int JniSetDataPort(int port) {
        sDataPort = port;
        return 0;
    }

    @Implementation
    protected static synchronized int JniGetDataPort() {
        return sDataPort;
    }

    @Implementation
    protected static synchronized int JniSetRoutePort(int port) {
        sRoutePort = port;
        return 0;
    }

    @Implementation
    protected static synchronized int JniGetRoutePort() {
        return sRoutePort;
    }

    @Implementation
    protected static synchronized int JniSetDiscoverPort(int port) {
        sDiscoverPort = port;
        return 0;
    }

    @Implementation
    protected static synchronized int JniGetDiscoverPort() {
        return sDiscoverPort;
    }

    @Implementation
    protected static synchronized long JniGetDownloadCacheAmount() {
        File cache = new File(sRoot, "cache");
        return cache.isDirectory() ? FileUtils.sizeOfDirectory(cache) : 0;
    }

    @Implementation
    protected static synchronized int JniCleanUpDownloadCache() {
        FileUtils.deleteQuietly(new File(sRoot, "cache"));
        return 0;
    }

    @Implementation
    protected static synchronized int JniSetBackground(int interval) {
        sBackground = true;
        return 0;
    }

    @Implementation
    protected static synchronized int JniSetForeground() {
        sBackground = false;
        return 0;
    }

    @Implementation
    protected static synchronized int JniFeedback(String appVersion, String messageCode, String contact, String body) {
        try {
            FileUtils.writeStringToFile(new File(sRoot, "feedback.txt"),
                    appVersion + "\t" + messageCode + "\t" + contact + "\t" + body + "\n", StandardCharsets.UTF_8, true);
        } catch (IOException e) {
            return ERROR;
        }
        return 0;
    }

    // ---- licence: the licence server refuses every key ----

    @Implementation
    protected static boolean JniVerifyCDKey(String key) {
        return false;
    }

    @Implementation
    protected static boolean JniBind(String key) {
        return false;
    }

    @Implementation
    protected static boolean JniUnbind() {
        return false;
    }

    @Implementation
    protected static int JniVerifyStatus() {
        return ObleVanKernel.KERNEL_BINDSTATUS_INVALID_KEY;
    }

    // ---- syncs ----

    @Implementation
    protected static synchronized int JniQuerySyncInfo(ArrayList<ObleVanSyncInfo> infos) {
        for (Sync sync : syncs()) {
            infos.add(syncInfo(sync, new ObleVanSyncInfo()));
        }
        return 0;
    }

    /** Fills info for the other device's sync whose uuid this is. */
    @Implementation
    protected static synchronized int JniImportSync(String uuid, ObleVanSyncInfo info) {
        for (Sync sync : syncs()) {
            if (uuidOf(sync).equals(uuid)) {
                syncInfo(sync, info);
                return 0;
            }
        }
        return ERROR;
    }

    /** Named by the device and the sync, so that a sync keeps its uuid wherever the kernel runs. */
    private static String uuidOf(Sync sync) {
        String name = sync.dir.getParentFile().getName() + "/" + sync.dir.getName();
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static ObleVanSyncInfo syncInfo(Sync sync, ObleVanSyncInfo info) {
        info.setSyncId(sync.id());
        info.setSyncUuid(uuidOf(sync));
        info.setSyncName(sync.dir.getName());
        info.setShare(false);
        info.setPermission(sync.permission);
        info.setLastSync(sync.lastSync);
        ObleVanTreeInfo creatorTree = treeInfo(new Tree(idOf("tree:" + sync.dir.getPath()),
                sync.dir.getPath(), sync.dir.getParentFile()), new ObleVanTreeInfo());
        info.setTrees(sync.local == null ? new ObleVanTreeInfo[] {creatorTree}
                : new ObleVanTreeInfo[] {creatorTree, treeInfo(sync.local, new ObleVanTreeInfo())});
        info.setCreator(creatorTree.getDevice());
        info.setShareSyncs(new ObleVanShareSyncInfo[0]);
        info.setFavoriteStatus(sync.local != null && sFavorites.contains(sync.local.id + ":/")
                ? ObleVanKernel.KERNEL_FAVORITE_CANCELABLE : ObleVanKernel.KERNEL_FAVORITE_NOT);
        return info;
    }

    @Implementation
    protected static synchronized int JniCreateTree(int syncId, String root, ObleVanTreeInfo treeInfo) {
        Sync sync = findSync(syncId);
        if (sync == null) {
            return ERROR;
        }
        sync.local = new Tree(++sLastId, root, null);
        treeInfo(sync.local, treeInfo);
        return 0;
    }

    @Implementation
    protected static synchronized int JniDestroyTree(int treeId) {
        Sync sync = findSync(treeId);
        if (sync == null || sync.local == null || sync.local.id != treeId) {
            return ERROR;
        }
        sync.local = null;
        return 0;
    }

    @Implementation
    protected static synchronized int JniDestroySync(int syncId) {
        Sync sync = findSync(syncId);
        if (sync == null) {
            return ERROR;
        }
        sync.destroyed = true;
        return 0;
    }

    @Implementation
    protected static synchronized int JniAddFavorite(int syncId, String path) {
        sFavorites.add(syncId + ":" + path);
        return 0;
    }

    @Implementation
    protected static synchronized boolean JniSetSyncPerm(int syncId, int permId) {
        Sync sync = findSync(syncId);
        if (sync == null) {
            return false;
        }
        sync.permission = permId;
        return true;
    }

    @Implementation
    protected static synchronized int JniEnableSync(int treeId) {
        return setSyncEnabled(treeId, true);
    }

    @Implementation
    protected static synchronized int JniDisableSync(int treeId) {
        return setSyncEnabled(treeId, false);
    }

    private static int setSyncEnabled(int treeId, boolean enabled) {
        Tree tree = findTree(treeId);
        if (tree == null) {
            return ERROR;
        }
        tree.enabled = enabled;
        return 0;
    }

    /**
     * A sync with a local tree is brought in step both ways; a backup copies its source into each
     * target. Missing or older files are copied, and each copy is noted in the history.
     */
    @Implementation
    protected static synchronized int JniSyncOnce(int id) {
        try {
            Sync sync = findSync(id);
            if (sync != null) {
                if (sync.local != null) {
                    File local = new File(sync.local.root);
                    copyNewer(sync.dir, local, sync.local.id, ObleVanKernel.KERNEL_HISTORY_TYPE_SYNC,
                            sync.dir.getParentFile().getName());
                    copyNewer(local, sync.dir, sync.local.id, ObleVanKernel.KERNEL_HISTORY_TYPE_SYNC, sDeviceName);
                    sync.lastSync = now();
                }
                return 0;
            }
            Backup backup = findBackup(id);
            if (backup == null) {
                return ERROR;
            }
            for (Tree target : backup.targets.values()) {
                copyNewer(new File(backup.src.root), new File(target.root), backup.src.id,
                        ObleVanKernel.KERNEL_HISTORY_TYPE_BACKUP_SRC, sDeviceName);
            }
            backup.lastSync = now();
            return 0;
        } catch (IOException e) {
            return ERROR;
        }
    }

    @Implementation
    protected static synchronized int JniQueryTreeStatus(int treeId, ObleVanTreeStatus status) {
        status.setTreeId(treeId);
        status.setSpeedUpload(0);
        status.setSpeedDownload(0);
        return 0;
    }

    // ---- remote files ----

    @Implementation
    protected static synchronized int JniListSync(int syncId, String path, ArrayList<ObleVanFileMeta> files) {
        Sync sync = findSync(syncId);
        File dir = sync == null ? null : new File(sync.dir, path);
        if (dir == null || !dir.isDirectory()) {
            return ERROR;
        }
        String rel = FilenameUtils.normalizeNoEndSeparator(path, true);
        if (rel != null && !rel.isEmpty() && !rel.equals("/")) {
            ObleVanFileMeta up = new ObleVanFileMeta();
            up.setName("..");
            up.setDir(true);
            files.add(up);
        }
        File[] entries = dir.listFiles();
        Arrays.sort(entries);
        for (File entry : entries) {
            ObleVanFileMeta meta = new ObleVanFileMeta();
            meta.setName(entry.getName());
            meta.setDir(entry.isDirectory());
            File cached = cacheFile(sync.id(), FilenameUtils.concat(path, entry.getName()));
            if (entry.isFile() && cached.isFile()) {
                meta.setCached(true);
                meta.setCachePath(cached.getPath());
            }
            files.add(meta);
        }
        return 0;
    }

    @Implementation
    protected static synchronized int JniStartupDownload(int syncId, String remotePath, String localPath,
                                                         ObleVanDownloadStatus status) {
        Sync sync = findSync(syncId);
        File src = sync == null ? null : new File(sync.dir, remotePath);
        if (src == null || !src.isFile()) {
            return ERROR;
        }
        File dst = localPath != null ? new File(localPath) : cacheFile(sync.id(), remotePath);
        try {
            FileUtils.copyFile(src, dst);
        } catch (IOException e) {
            return ERROR;
        }
        startTask(status, src, dst, ObleVanDownloadStatus.STATUS_DONE, 0);
        return 0;
    }

    @Implementation
    protected static synchronized int JniQueryDownloadStatus(int taskId, ObleVanDownloadStatus status) {
        ObleVanDownloadStatus task = sTasks.get(taskId);
        if (task == null) {
            return ERROR;
        }
        copyStatus(task, status);
        return 0;
    }

    @Implementation
    protected static synchronized int JniShutdownDownload(int taskId) {
        return sTasks.remove(taskId) == null ? ERROR : 0;
    }

    /**
     * A file already at remotePath fails the task with KERNEL_ERROR_FILE_EXIST.
     */
    @Implementation
    protected static synchronized int JniStartupUpload(int syncId, String remotePath, String localPath,
                                                       ObleVanDownloadStatus status) {
        Sync sync = findSync(syncId);
        File src = new File(localPath);
        if (sync == null || !src.isFile()) {
            return ERROR;
        }
        File dst = new File(sync.dir, remotePath);
        if (dst.exists()) {
            startTask(status, src, dst, ObleVanDownloadStatus.STATUS_FAIL, ObleVanKernel.KERNEL_ERROR_FILE_EXIST);
            return 0;
        }
        try {
            FileUtils.copyFile(src, dst);
        } catch (IOException e) {
            return ERROR;
        }
        addHistory(idOf("tree:" + sync.dir.getPath()), ObleVanKernel.KERNEL_HISTORY_TYPE_SYNC,
                ObleVanKernel.KERNEL_HISTORY_OP_ADD, sDeviceName, remotePath);
        startTask(status, src, dst, ObleVanDownloadStatus.STATUS_DONE, 0);
        return 0;
    }

    @Implementation
    protected static synchronized int JniQueryUploadStatus(int taskId, ObleVanDownloadStatus status) {
        return JniQueryDownloadStatus(taskId, status);
    }

    @Implementation
    protected static synchronized int JniShutdownUpload(int taskId) {
        return JniShutdownDownload(taskId);
    }

    @Implementation
    protected static synchronized int JniRemoveRemoteFile(int syncId, String path) {
        Sync sync = findSync(syncId);
        File file = sync == null ? null : new File(sync.dir, path);
        if (file == null || !file.isFile() || !file.delete()) {
            return ERROR;
        }
        addHistory(idOf("tree:" + sync.dir.getPath()), ObleVanKernel.KERNEL_HISTORY_TYPE_SYNC,
                ObleVanKernel.KERNEL_HISTORY_OP_DELETE, sDeviceName, path);
        return 0;
    }

    /**
     * Newest first; limit -1 takes all and type -1 every type.
     */
    @Implementation
    protected static synchronized int JniQueryHistoryInfo(int offset, int limit, int type,
                                                          ArrayList<ObleVanHistoryInfo> infos) {
        int skipped = 0;
        for (int i = sHistory.size() - 1; i >= 0 && (limit < 0 || infos.size() < limit); i--) {
            ObleVanHistoryInfo info = sHistory.get(i);
            if ((type == ObleVanKernel.KERNEL_HISTORY_TYPE_ALL || info.getType() == type) && skipped++ >= offset) {
                infos.add(info);
            }
        }
        return 0;
    }

    // ---- backups ----

    private static ObleVanBackupInfo backupInfo(Backup backup, ObleVanBackupInfo info) {
        info.setBackupId(backup.id);
        info.setBackupName(backup.name);
        info.setLastSync(backup.lastSync);
        info.setSrcTree(treeInfo(backup.src, new ObleVanTreeInfo()));
        List<ObleVanTreeInfo> targets = new ArrayList<>();
        for (Tree target : backup.targets.values()) {
            targets.add(treeInfo(target, new ObleVanTreeInfo()));
        }
        info.setTargetTrees(targets.toArray(new ObleVanTreeInfo[0]));
        info.setInitBackupMethod(backup.mode);
        info.setBackupTime(backup.params);
        return info;
    }

    @Implementation
    protected static synchronized int JniCreateBackup(String name, String root, ObleVanBackupInfo backupInfo) {
        if (!new File(root).isDirectory()) {
            return ERROR;
        }
        Backup backup = new Backup(++sLastId, name, new Tree(++sLastId, root, null));
        sBackups.put(backup.id, backup);
        backupInfo(backup, backupInfo);
        return 0;
    }

    @Implementation
    protected static synchronized int JniDestroyBackup(int backupId) {
        return sBackups.remove(backupId) == null ? ERROR : 0;
    }

    @Implementation
    protected static synchronized int JniQueryBackupInfo(ArrayList<ObleVanBackupInfo> infos) {
        for (Backup backup : sBackups.values()) {
            infos.add(backupInfo(backup, new ObleVanBackupInfo()));
        }
        return 0;
    }

    @Implementation
    protected static synchronized ObleVanBackupInfo JniQueryBackupInfoById(int backupId) {
        Backup backup = sBackups.get(backupId);
        return backup == null ? null : backupInfo(backup, new ObleVanBackupInfo());
    }

    @Implementation
    protected static synchronized int JniListBackupTargetDevice(int backupId, ArrayList<ObleVanDeviceInfo> devices) {
        Backup backup = sBackups.get(backupId);
        if (backup == null) {
            return ERROR;
        }
        for (File deviceDir : devices()) {
            ObleVanDeviceInfo info = device(deviceDir);
            info.setBackup(backup.targets.containsKey(info.getDeviceId()));
            devices.add(info);
        }
        return 0;
    }

    @Implementation
    protected static synchronized int JniAddBackupTargetDevice(int backupId, int deviceId, String root) {
        Backup backup = sBackups.get(backupId);
        if (backup == null) {
            return ERROR;
        }
        for (File deviceDir : devices()) {
            if (device(deviceDir).getDeviceId() == deviceId) {
                File dir = new File(deviceDir, root);
                dir.mkdirs();
                backup.targets.putIfAbsent(deviceId, new Tree(++sLastId, dir.getPath(), deviceDir));
                return 0;
            }
        }
        return ERROR;
    }

    @Implementation
    protected static synchronized int JniDelBackupTargetDevice(int backupId, int deviceId) {
        Backup backup = sBackups.get(backupId);
        return backup == null || backup.targets.remove(deviceId) == null ? ERROR : 0;
    }

    /**
     * Compares the source folder with the target's: files and bytes still to copy, and files
     * already the same. Nothing is in flight between calls.
     */
    @Implementation
    protected static synchronized int JniQueryTreePairStatus(int localTreeId, int remoteTreeId,
                                                             ObleVanTreePairStatus status) {
        Backup backup = findBackup(localTreeId);
        Tree target = null;
        if (backup != null && backup.src.id == localTreeId) {
            for (Tree tree : backup.targets.values()) {
                target = tree.id == remoteTreeId ? tree : target;
            }
        }
        if (target == null) {
            return ERROR;
        }
        File src = new File(backup.src.root);
        List<String> newer = newerFiles(src, new File(target.root));
        long bytes = 0;
        for (String rel : newer) {
            bytes += new File(src, rel).length();
        }
        int total = src.isDirectory() ? FileUtils.listFiles(src, null, true).size() : 0;
        status.setLocalTreeId(localTreeId);
        status.setRemoteTreeId(remoteTreeId);
        status.setStaticNumFileToUpload(newer.size());
        status.setStaticNumByteToUpload(bytes);
        status.setNumFileToUpload(newer.size());
        status.setNumByteToUpload(bytes);
        status.setStaticNumFileConsistent(total - newer.size());
        status.setTransfering(false);
        return 0;
    }

    @Implementation
    protected static synchronized int JniSetSyncMode(int localTreeId, int remoteTreeId, int mode, int params) {
        Backup backup = findBackup(localTreeId);
        if (backup == null) {
            return ERROR;
        }
        backup.mode = mode;
        backup.params = params;
        return 0;
    }
}
