package com.oblevan.androidapp.ui;

import static org.junit.Assert.*;

import android.content.Context;

import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanDownloadStatus;
import com.oblevan.kernel.ObleVanHistoryInfo;
import com.oblevan.kernel.ObleVanKernel;
import com.oblevan.kernel.ObleVanTreePairStatus;
import com.oblevan.kernel.ObleVanUploadStatus;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pathsSplitIntoFolderAndName() {
        assertEquals("/a", ObleVanUtil.dirname("/a/b"));
        assertEquals("b", ObleVanUtil.basename("/a/b"));
        assertEquals("/", ObleVanUtil.dirname("/a"));
        assertEquals("/", ObleVanUtil.dirname("/"));
    }

    @Test
    public void sizesReadInTheLargestFittingUnit() {
        assertEquals("512 B", ObleVanUtil.getHumanReadalbeSize(512));
        assertEquals("1.5 KB", ObleVanUtil.getHumanReadalbeSize(1536));
        assertEquals("3.2 MB", ObleVanUtil.getHumanReadalbeSize(3355443));
        assertEquals("1024.0 TB", ObleVanUtil.getHumanReadalbeSize(1L << 50));
    }

    @Test
    public void fileNamesRefuseDotsSeparatorsReservedAndControlCharacters() {
        assertTrue(ObleVanUtil.isValidFilename("My photos.2024"));
        for (String bad : new String[] {"", ".", "..", "a/b", "a\\b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a>b",
                "a|b", "a\tb"}) {
            assertFalse(bad, ObleVanUtil.isValidFilename(bad));
        }
    }

    @Test
    public void tokensNeedEightPrintableCharactersWithoutSpaces() {
        PasswordValidator validator = new PasswordValidator();
        assertTrue(validator.validate("s3cret-!"));
        assertFalse(validator.validate("s3cret!"));
        assertFalse(validator.validate("s3cret token"));
        assertFalse(validator.validate("s3crét-token"));
        assertFalse(validator.validate("s3cret\u0001token"));
    }

    @Test
    public void backupMethodsFallBackToAutoAndTimesToZero() {
        assertEquals(BackupManager.BACKUP_METHOD_AUTO, BackupManager.getBackupMethod(context, 7));
        assertEquals(0, BackupManager.getBackupTime(context, 7));
        BackupManager.setBackupTime(context, 7, 30600);
        assertEquals(30600, BackupManager.getBackupTime(context, 7));
        assertEquals(context.getString(R.string.button_backup_method_ontime),
                BackupManager.getMethodText(context, BackupManager.BACKUP_METHOD_ONTIME));
        assertEquals(context.getString(R.string.button_backup_method_manual),
                BackupManager.getMethodText(context, BackupManager.BACKUP_METHOD_MANUAL));
        assertEquals(context.getString(R.string.button_backup_method_auto), BackupManager.getMethodText(context, 9));
    }

    @Test
    public void transferProgressAndRemainingTime() {
        ObleVanDownloadStatus download = new ObleVanDownloadStatus();
        ObleVanUploadStatus upload = new ObleVanUploadStatus();
        download.setSizeBytes(200);
        upload.setSizeBytes(200);
        download.setRemainBytes(50);
        upload.setRemainBytes(50);
        int[][] statusToProgress = {{ObleVanDownloadStatus.STATUS_PROCESS, 75}, {ObleVanDownloadStatus.STATUS_FAIL, 0},
                {ObleVanDownloadStatus.STATUS_PREPARE, 0}, {ObleVanDownloadStatus.STATUS_DONE, 100}};
        for (int[] pair : statusToProgress) {
            download.setStatus(pair[0]);
            upload.setStatus(pair[0]);
            assertEquals(pair[1], download.getDownloadProgress());
            assertEquals(pair[1], upload.getDownloadProgress());
        }
        download.setStatus(ObleVanDownloadStatus.STATUS_PROCESS);
        download.setSizeBytes(0);
        assertEquals(100, download.getDownloadProgress());

        upload.setRemainBytes(1000);
        assertEquals(0, upload.getRemainTime());
        upload.setSpeedBytes(300);
        assertEquals(3, upload.getRemainTime());
    }

    @Test
    public void backupProgressCountsTheSentShare() {
        ObleVanTreePairStatus status = new ObleVanTreePairStatus();
        assertEquals(0, status.getTransferProgress());
        status.setStaticNumByteToUpload(3);
        status.setNumByteToUpload(1);
        assertEquals(67, status.getTransferProgress());
        status.setNumByteToUpload(4);
        assertEquals(0, status.getTransferProgress());
    }

    private static ObleVanHistoryInfo history(int opcode, int errcode, int type) {
        ObleVanHistoryInfo info = new ObleVanHistoryInfo();
        info.setOpcode(opcode);
        info.setErrcode(errcode);
        info.setType(type);
        info.setFromPath("/a.txt");
        info.setToPath("/b.txt");
        info.setModifier("PC-A");
        return info;
    }

    @Test
    public void historyIconsAndTextsFollowOperationAndError() {
        int sync = ObleVanKernel.KERNEL_HISTORY_TYPE_SYNC;
        assertEquals(R.drawable.history_indicator_update, history(ObleVanKernel.KERNEL_HISTORY_OP_ADD, 0, sync).getOpTypeRes());
        assertEquals(R.drawable.history_indicator_remove, history(ObleVanKernel.KERNEL_HISTORY_OP_DELETE, 0, sync).getOpTypeRes());
        assertEquals(R.drawable.history_indicator_sync, history(ObleVanKernel.KERNEL_HISTORY_OP_MKDIR, 0, sync).getOpTypeRes());
        assertEquals(R.drawable.history_indicator_remove, history(ObleVanKernel.KERNEL_HISTORY_OP_ADD, 2, sync).getOpTypeRes());

        String[] rename = history(ObleVanKernel.KERNEL_HISTORY_OP_RENAME, 0, sync).getDetailString(context);
        assertEquals(context.getString(R.string.hint_history_item_detail_file, "/a.txt"), rename[0]);
        assertEquals(context.getString(R.string.hint_history_item_detail_op,
                context.getString(R.string.hint_history_op_rename, "/b.txt"), "PC-A"), rename[1]);
        String[] conflict = history(ObleVanKernel.KERNEL_HISTORY_OP_MODIFY, 1,
                ObleVanKernel.KERNEL_HISTORY_TYPE_BACKUP_SRC).getDetailString(context);
        assertEquals(context.getString(R.string.hint_history_item_detail_file_backup, "/a.txt"), conflict[0]);
        assertEquals(context.getString(R.string.hint_history_item_error_conflict), conflict[1]);
    }

    @Test
    public void historyTimesReadAsMinutesHoursDaysThenADate() {
        ObleVanHistoryInfo info = new ObleVanHistoryInfo();
        long now = System.currentTimeMillis() / 1000;
        String minute = context.getString(R.string.hint_history_time_minute);
        long[][] agoToNumber = {{30, 1}, {3599, 59}, {5 * 3600, 5}, {3 * 86400, 3}};
        String[] units = {minute, minute, context.getString(R.string.hint_history_time_hour),
                context.getString(R.string.hint_history_time_day)};
        for (int i = 0; i < units.length; i++) {
            info.setTimestamp(now - agoToNumber[i][0]);
            assertArrayEquals(new String[] {String.valueOf(agoToNumber[i][1]), units[i]}, info.getOpTime(context));
        }
        info.setTimestamp(now - 40 * 86400L);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(info.getTimestamp() * 1000);
        String[] time = info.getOpTime(context);
        assertEquals(String.valueOf(day.get(Calendar.DATE)), time[0]);
        assertTrue(time[1].endsWith(" " + day.get(Calendar.YEAR)));
    }

    @Test
    public void fileTypesComeFromTheExtensionWhateverItsCase() {
        assertEquals(SyncFileType.JPG, SyncFileType.getType("Photo.JPG"));
        assertTrue(SyncFileType.getType("scan.tif").isImageType());
        assertFalse(SyncFileType.getType("song.mp3").isImageType());
        assertEquals(SyncFileType.Unknown, SyncFileType.getType("notes"));
        assertEquals(R.drawable.ic_file_pdf, SyncFileType.getImageID("a.pdf"));
        assertEquals(R.drawable.ic_file_unkown, SyncFileType.getImageID("a.zip"));
    }

    @Test
    public void foldersComeFirstThenPathsWithOrWithoutCase() throws Exception {
        File dir = context.getCacheDir();
        File b = new File(dir, "b.txt");
        File upperA = new File(dir, "A.txt");
        File folder = new File(dir, "z");
        FileUtils.touch(b);
        FileUtils.touch(upperA);
        folder.mkdir();
        File[] files = {b, folder, upperA};
        Arrays.sort(files, new FileComparator());
        assertArrayEquals(new File[] {folder, upperA, b}, files);
        Arrays.sort(files, new FileComparator(false, false));
        assertArrayEquals(new File[] {upperA, b, folder}, files);
    }

    @Test
    public void cacheFilesExpireAfterAThousandHoursAndCleaningEmptiesTheCache() throws Exception {
        ZiCacheManager cache = ZiCacheManager.getInstance();
        File file = cache.createFile(context, "thumbs", "a.jpg");
        assertTrue(file.getParentFile().isDirectory());
        assertFalse(file.exists());
        FileUtils.writeStringToFile(file, "x", "UTF-8");
        assertEquals(file, cache.getFile(context, "thumbs", "a.jpg"));

        file.setLastModified(System.currentTimeMillis() - 3600000000L);
        assertNull(cache.getFile(context, "thumbs", "a.jpg"));
        assertFalse(file.exists());

        FileUtils.writeStringToFile(file, "x", "UTF-8");
        cache.cleanCache(context, false);
        assertTrue(file.exists());
        cache.cleanCache(context, true);
        assertEquals(0, context.getExternalCacheDir().list().length);
    }
}
