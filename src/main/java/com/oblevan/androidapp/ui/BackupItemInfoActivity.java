package com.oblevan.androidapp.ui;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanBackupInfo;
import com.oblevan.kernel.ObleVanDeviceInfo;
import com.oblevan.kernel.ObleVanKernel;
import com.oblevan.kernel.ObleVanTreePairStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One backup: its switch, target devices, method and status. The status is reloaded every 3
 * seconds while the screen is resumed; a backup that is gone closes the screen.
 */
public class BackupItemInfoActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<ObleVanBackupStatus> {
	public static final String BUNDLE_KEY_BACKUP_TYPE = "BackupFragment.bundle_key_backup_type";
	public static final String BUNDLE_KEY_BACKUP_OBJ = "BackupFragment.bundle_key_backup_obj";
	private static final int BACKUP_TYPE_ALBUM = 1;
	private static final int ID_BACKUP_STATUS_LOADER = 21;
	private static final long DEFAULT_REFRESH_INTERVAL = 3000;

	ObleVanBackupInfo mBackupInfo;
	ObleVanBackupStatus mStatus;
	boolean mIsAlbum;
	SettingItemView mItemSwitch;
	SettingItemView mItemDevice;
	SettingItemView mItemMethod;
	TextView mTxStatus;
	TextView mTxLastSync;
	ProgressBar mProgress;
	Handler mHandler = null;

	private Runnable mRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_backup_info);
		mIsAlbum = getIntent().getIntExtra(BUNDLE_KEY_BACKUP_TYPE, 0) == BACKUP_TYPE_ALBUM;
		mBackupInfo = (ObleVanBackupInfo) getIntent().getSerializableExtra(BUNDLE_KEY_BACKUP_OBJ);
		setTitle(mBackupInfo.getBackupName());
		getActionBar().setDisplayHomeAsUpEnabled(true);

		mItemSwitch = (SettingItemView) findViewById(R.id.item_backup_switch);
		mItemDevice = (SettingItemView) findViewById(R.id.backup_device);
		mItemMethod = (SettingItemView) findViewById(R.id.backup_method);
		mTxStatus = (TextView) findViewById(R.id.hint_backup_status);
		mTxLastSync = (TextView) findViewById(R.id.hint_backup_lastsync);
		mProgress = (ProgressBar) findViewById(R.id.album_backup_progressbar);

		View.OnClickListener switchListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean enable = !mBackupInfo.isBackupEnabled();
				String eventId;
				if (enable) {
					mBackupInfo.enableBackup();
					eventId = mIsAlbum ? Constant.UMENG_EVENT_BACKUP_ENABLE_ALBUM : Constant.UMENG_EVENT_BACKUP_ENABLE;
				} else {
					mBackupInfo.disableBackup();
					eventId = mIsAlbum ? Constant.UMENG_EVENT_BACKUP_DISABLE_ALBUM : Constant.UMENG_EVENT_BACKUP_DISABLE;
				}
				// The cached flag follows the kernel until the next load confirms it.
				mBackupInfo.getSrcTree().setSyncEnabled(enable);
				MobclickAgent.onEvent(BackupItemInfoActivity.this, eventId);
				showInfo();
			}
		};
		mItemSwitch.setOnClickListener(switchListener);
		mItemSwitch.setOnCheckboxClickListener(switchListener);

		mItemDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeviceDialog();
			}
		});

		mItemMethod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMethodDialog();
			}
		});

		findViewById(R.id.btn_manual_backup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBackupInfo.getTargetTrees().length == 0) {
					Toast.makeText(BackupItemInfoActivity.this, R.string.toast_backup_no_device, Toast.LENGTH_SHORT).show();
				} else {
					ObleVanKernel.JniSyncOnce(mBackupInfo.getBackupId());
					MobclickAgent.onEvent(BackupItemInfoActivity.this, Constant.UMENG_EVENT_BACKUP_MANUAL_BACKUP);
					refresh();
				}
			}
		});

		View btnDelete = findViewById(R.id.btn_delete_backup);
		if (mIsAlbum) {
			btnDelete.setVisibility(View.GONE);
		} else {
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRemoveDialog();
				}
			});
		}
		showInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		DaemonService.oblevanActivityOnResume(this);
		// The handler must exist before the load, so that its result schedules the next one.
		if (mHandler == null) {
			mHandler = new Handler();
		}
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		DaemonService.oblevanActivityOnPause(this);
		if (mHandler != null) {
			mHandler.removeCallbacks(mRefreshRunnable);
			mHandler = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	void refresh() {
		getSupportLoaderManager().restartLoader(ID_BACKUP_STATUS_LOADER, null, this);
	}

	@Override
	public Loader<ObleVanBackupStatus> onCreateLoader(int id, Bundle args) {
		return new ObleVanBackupStatusLoader(this, mBackupInfo.getBackupId());
	}

	@Override
	public void onLoadFinished(Loader<ObleVanBackupStatus> loader, ObleVanBackupStatus status) {
		if (status == null) {
			finish();
			return;
		}
		mStatus = status;
		mBackupInfo = status.backupInfo;
		showInfo();
		if (mHandler != null) {
			mHandler.postDelayed(mRefreshRunnable, DEFAULT_REFRESH_INTERVAL);
		}
	}

	@Override
	public void onLoaderReset(Loader<ObleVanBackupStatus> loader) {
	}

	private static String formatTime(int secondsOfDay) {
		return String.format(Locale.US, "%02d:%02d", secondsOfDay / 3600, (secondsOfDay % 3600) / 60);
	}

	void showInfo() {
		mItemSwitch.setCheckboxValue(mBackupInfo.isBackupEnabled());

		int targetCount = mBackupInfo.getTargetTrees().length;
		if (targetCount == 0) {
			mItemDevice.setStatusText(getString(R.string.hint_backup_device_none));
		} else if (targetCount == 1) {
			mItemDevice.setStatusText(getString(R.string.hint_backup_device_single,
					mBackupInfo.getTargetTrees()[0].getDeviceName()));
		} else {
			mItemDevice.setStatusText(getString(R.string.hint_backup_device_multiple, targetCount));
		}

		int method = mBackupInfo.getBackupMethod();
		String methodText = BackupManager.getMethodText(this, method);
		if (method == BackupManager.BACKUP_METHOD_ONTIME) {
			methodText += " " + getString(R.string.hint_backup_ontime, formatTime(mBackupInfo.getBackupTime()));
		}
		mItemMethod.setStatusText(methodText);

		ObleVanTreePairStatus pairStatus = mStatus == null ? null : mStatus.currentStatus;
		mProgress.setVisibility(View.GONE);
		if (pairStatus == null) {
			mTxStatus.setText(null);
		} else if (pairStatus.isTransfering()) {
			mTxStatus.setText(getString(R.string.hint_backup_current_uploading, pairStatus.getUploadingFile()));
			mProgress.setVisibility(View.VISIBLE);
			mProgress.setProgress(pairStatus.getTransferProgress());
		} else {
			mTxStatus.setText(getString(R.string.hint_backup_already_upload, pairStatus.getConsistentFileCount())
					+ "\n" + getString(R.string.hint_backup_need_upload, pairStatus.getNeedBackupFileCount()));
		}

		long lastSync = mBackupInfo.getLastSync();
		if (lastSync > 0) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(lastSync * 1000L));
			mTxLastSync.setText(getString(R.string.hint_backup_last_time, time));
		} else {
			mTxLastSync.setText(R.string.hint_backup_last_time_none);
		}
	}

	/**
	 * Lists every device of the status; choosing one adds it as a target, or removes it when it
	 * is one already.
	 */
	void showDeviceDialog() {
		if (mStatus == null || mStatus.deviceArray == null) {
			Toast.makeText(this, R.string.toast_backup_no_device, Toast.LENGTH_SHORT).show();
			return;
		}
		final ObleVanDeviceInfo[] devices = mStatus.deviceArray;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_dialog_choose_backup_pc);
		View view = getLayoutInflater().inflate(R.layout.dialog_syncdir_peerlist, null);
		builder.setView(view);
		builder.setNegativeButton(R.string.std_cancel, null);
		final AlertDialog dialog = builder.create();

		ListView listDevice = (ListView) view.findViewById(R.id.list_peerlist);
		listDevice.setAdapter(new OblevanArrayAdapter<ObleVanDeviceInfo>(this, devices) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ObleVanDeviceInfo device = getItem(position);
				View rowView = inflater.inflate(R.layout.peer_list_item, parent, false);
				((TextView) rowView.findViewById(R.id.peer_name)).setText(device.getDeviceName());
				rowView.findViewById(R.id.peer_tree_root).setVisibility(View.GONE);
				rowView.findViewById(R.id.peer_permission).setVisibility(View.GONE);
				CheckBox selected = (CheckBox) rowView.findViewById(R.id.peer_selected);
				selected.setVisibility(View.VISIBLE);
				selected.setChecked(device.isBackup());
				return rowView;
			}
		});
		listDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ObleVanDeviceInfo device = devices[position];
				if (device.isBackup()) {
					ObleVanKernel.JniDelBackupTargetDevice(mBackupInfo.getBackupId(), device.getDeviceId());
					MobclickAgent.onEvent(BackupItemInfoActivity.this, Constant.UMENG_EVENT_BACKUP_DELETE_DEVICE);
				} else {
					ObleVanKernel.JniAddBackupTargetDevice(mBackupInfo.getBackupId(), device.getDeviceId(),
							mBackupInfo.getBackupName());
					MobclickAgent.onEvent(BackupItemInfoActivity.this, Constant.UMENG_EVENT_BACKUP_ADD_DEVICE);
				}
				dialog.dismiss();
				refresh();
			}
		});
		dialog.show();
	}

	void showMethodDialog() {
		final int[] methods = {BackupManager.BACKUP_METHOD_AUTO, BackupManager.BACKUP_METHOD_ONTIME,
				BackupManager.BACKUP_METHOD_MANUAL};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_dialog_choose_backup_method);
		View view = getLayoutInflater().inflate(R.layout.dialog_choose_backup_method, null);
		builder.setView(view);
		builder.setNegativeButton(R.string.std_cancel, null);
		final AlertDialog dialog = builder.create();

		ListView listMethod = (ListView) view.findViewById(R.id.list_backupmethod);
		OblevanArrayAdapter<Integer> methodAdapter = new OblevanArrayAdapter<Integer>(this, null) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View rowView = inflater.inflate(R.layout.backup_method_list_item, parent, false);
				((TextView) rowView.findViewById(R.id.backup_method_name)).setText(
						BackupManager.getMethodText(context, methods[position]));
				((CheckBox) rowView.findViewById(R.id.backup_method_selected)).setChecked(
						methods[position] == mBackupInfo.getBackupMethod());
				return rowView;
			}
		};
		methodAdapter.setArray(new Integer[] {methods[0], methods[1], methods[2]});
		listMethod.setAdapter(methodAdapter);
		listMethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				final int method = methods[position];
				if (method != BackupManager.BACKUP_METHOD_ONTIME) {
					setBackupMethod(method, mBackupInfo.getBackupTime());
					return;
				}
				int time = mBackupInfo.getBackupTime();
				new TimePickerDialog(BackupItemInfoActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
						setBackupMethod(method, hourOfDay * 3600 + minute * 60);
					}
				}, time / 3600, (time % 3600) / 60, true).show();
			}
		});
		dialog.show();
	}

	void setBackupMethod(int method, int time) {
		mBackupInfo.setBackupMethod(this, method, time);
		showInfo();
		refresh();
	}

	void showRemoveDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_dialog_remove_backup);
		builder.setMessage(getString(R.string.message_remove_backup, mBackupInfo.getBackupName()));
		builder.setPositiveButton(R.string.std_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ObleVanKernel.JniDestroyBackup(mBackupInfo.getBackupId());
				DaemonService.removeBackupTime(BackupItemInfoActivity.this, mBackupInfo.getBackupId());
				MobclickAgent.onEvent(BackupItemInfoActivity.this, Constant.UMENG_EVENT_BACKUP_DELETE_FOLDER);
				finish();
			}
		});
		builder.setNegativeButton(R.string.std_cancel, null);
		builder.create().show();
	}
}
