package com.oblevan.androidapp.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanKernel;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * Path, size, file name and intent helpers shared by the screens.
 */
public class ObleVanUtil {
	private static final String TAG = ObleVanUtil.class.getSimpleName();
	private static final String[] SIZE_UNITS = {"KB", "MB", "GB", "TB"};

	/**
	 * "/a/b" gives "/a"; the root's dirname is the root itself.
	 */
	public static String dirname(String path) {
		int slash = path.lastIndexOf('/');
		return slash <= 0 ? "/" : path.substring(0, slash);
	}

	/**
	 * "/a/b" gives "b".
	 */
	public static String basename(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Below 1024 bytes the count is shown as is ("512 B"), above it with one decimal in the
	 * largest unit that keeps the number at or above 1 ("1.5 KB").
	 */
	public static String getHumanReadalbeSize(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		double size = bytes / 1024.0;
		int unit = 0;
		while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", size, SIZE_UNITS[unit]);
	}

	public static String getFileDetail(File file) {
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(file.lastModified()));
		return getHumanReadalbeSize(file.length()) + "  " + date;
	}

	/**
	 * Refuses empty names, "." and "..", and names holding a path separator, one of : * ? " < > |
	 * or a control character.
	 */
	public static boolean isValidFilename(String name) {
		if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
			return false;
		}
		for (char c : name.toCharArray()) {
			if (c < ' ' || c == 0x7f || "/\\:*?\"<>|".indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The first non-loopback address of this machine's interfaces, or "" when there is none.
	 */
	public static String getIPAddress(boolean ipv4) {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					String host = addr.getHostAddress();
					boolean isIPv4 = host.indexOf(':') < 0;
					if (!addr.isLoopbackAddress() && isIPv4 == ipv4) {
						int zone = host.indexOf('%');
						return zone < 0 ? host : host.substring(0, zone);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Can't read the network interfaces", e);
		}
		return "";
	}

	private static Intent getViewIntent(File file) {
		String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				FilenameUtils.getExtension(file.getName()).toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimetype == null ? "*/*" : mimetype);
		return intent;
	}

	public static boolean canOpenByIntent(Context context, String name) {
		return !context.getPackageManager().queryIntentActivities(getViewIntent(new File(name)), 0).isEmpty();
	}

	public static void openFileByIntent(Context context, String path) {
		Intent intent = getViewIntent(new File(path));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Loaders call this from their background threads, so the toast is posted to the main
	 * thread. Codes without a text are only logged.
	 */
	public static void processKernelErrorNumber(final Context context, int errno) {
		Log.e(TAG, "Kernel error: " + errno);
		if (errno == ObleVanKernel.KERNEL_ERROR_PERMISSION_DENY) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, R.string.toast_kernel_error_permission_deny, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * A scanned licence code carries the key as its text.
	 */
	public static String getKeyFromQrcode(String qrcode) {
		return qrcode == null ? null : qrcode.trim();
	}
}
