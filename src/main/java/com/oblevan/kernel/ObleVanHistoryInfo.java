/*
 * One entry of the kernel's change history, with tree id, timestamp in seconds, modifier, source
 * and target paths, operation, type and error code. Three methods turn it into display values
 * through the given Context: an indicator drawable, a two-part time label and two detail strings.
 * Only the time label depends on the current clock.
 */
package com.oblevan.kernel;

import android.content.Context;

import com.oblevan.androidapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ObleVanHistoryInfo {

	private int treeId;
	private long timestamp;
	private String modifier;
	private String fromPath;
	private String toPath;
	private int opcode;
	private int type;
	private int errcode;

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}
	
	public String getFromPath() {
		return fromPath;
	}

	public void setFromPath(String fromPath) {
		this.fromPath = fromPath;
	}

	public String getToPath() {
		return toPath;
	}

	public void setToPath(String toPath) {
		this.toPath = toPath;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getOpcode() {
		return opcode;
	}

	public void setOpcode(int opcode) {
		this.opcode = opcode;
	}

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public int getTreeId() {
		return treeId;
	}

	public void setTreeId(int treeId) {
		this.treeId = treeId;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Any errcode other than ERR_NONE shows the remove icon, the same icon as a successful delete.
	 * Among successes only ADD and DELETE have their own icons; all other opcodes share the sync
	 * one.
	 */
	public int getOpTypeRes() {
		if (errcode == ObleVanKernel.KERNEL_HISTORY_ERR_NONE) {
			switch (opcode) {
				case ObleVanKernel.KERNEL_HISTORY_OP_ADD:
					return R.drawable.history_indicator_update;
				case ObleVanKernel.KERNEL_HISTORY_OP_DELETE:
					return R.drawable.history_indicator_remove;
				default:
					return R.drawable.history_indicator_sync;
			}
		}
		return R.drawable.history_indicator_remove;
	}

	/**
	 * @return a two element array, which stores time number and unit respectively
	 */
	public String[] getOpTime(Context context) {
		long now = System.currentTimeMillis();
		// now is turned into seconds to match timestamp. A future timestamp gives a negative diff,
		// which falls into the first branch.
		long diff = now / 1000 - timestamp;

		String[] time = new String[2];
		// Anything under two minutes shows 1 minute, e.g. 45 s.
		if (diff < 120) {
			time[0] = "1";
			time[1] = context.getString(R.string.hint_history_time_minute);
			return time;
		}
		
		// The division truncates: 179 s gives 2 minutes, and 3600 s gives 60, which moves on to
		// the hour check.
		diff /= 60; // minute
		if (diff < 60) {
			time[0] = String.valueOf(diff);
			time[1] = context.getString(R.string.hint_history_time_minute);
			return time;
		}
		
		diff /= 60; // hour
		if (diff < 24) {
			time[0] = String.valueOf(diff);
			time[1] = context.getString(R.string.hint_history_time_hour);
			return time;
		}
		
		diff /= 24; // day
		// From 30 days on, the day of month and the short month name with the year are shown
		// instead.
		if (diff < 30) {
			time[0] = String.valueOf(diff);
			time[1] = context.getString(R.string.hint_history_time_day);
			return time;
		}
		
		// timestamp is in seconds
		Date opTime = new Date(timestamp * 1000L);
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(timestamp * 1000L);
		
		time[0] = String.valueOf(day.get(Calendar.DATE));
		// SimpleDateFormat and Calendar use the default locale and time zone, so the month text
		// follows the device setting.
		SimpleDateFormat format = new SimpleDateFormat("MMM");
		time[1] = format.format(opTime) + " " + day.get(Calendar.YEAR);
		
		return time;
	}
	
	/**
	 * @return a two element array, which stores detail message and operation or error respectively
	 */
	public String[] getDetailString(Context context) {
		String[] detail = new String[2];
		
		if (type == ObleVanKernel.KERNEL_HISTORY_TYPE_BACKUP_SRC) {
			detail[0] = String.format(context.getString(R.string.hint_history_item_detail_file_backup), fromPath);
		} else {
			detail[0] = String.format(context.getString(R.string.hint_history_item_detail_file), fromPath);
		}

		// Add is the fallback text, so ADD, MKDIR, ATTRIB and unknown opcodes all read as add.
		// Only rename includes toPath.
		String strOp = context.getString(R.string.hint_history_op_add);

		if (errcode != ObleVanKernel.KERNEL_HISTORY_ERR_NONE) {
			detail[1] = context.getString(R.string.hint_history_item_error_conflict);
		} else {
			if (opcode == ObleVanKernel.KERNEL_HISTORY_OP_RENAME) {
				strOp = String.format(context.getString(R.string.hint_history_op_rename), toPath);
			} else if (opcode == ObleVanKernel.KERNEL_HISTORY_OP_DELETE) {
				strOp = context.getString(R.string.hint_history_op_delete);
			} else if (opcode == ObleVanKernel.KERNEL_HISTORY_OP_MODIFY) {
				strOp = context.getString(R.string.hint_history_op_update);

			}
			
			// On error the modifier is not shown.
			detail[1] = String.format(context.getString(R.string.hint_history_item_detail_op),
					strOp, modifier);
		}
		
		return detail;
	}
}
