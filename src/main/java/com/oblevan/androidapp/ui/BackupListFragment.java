/*
 * Lists the local backups that LocalBackupLoader supplies. The backup rooted at the DCIM folder is
 * shown as a fixed album header row and is created through the kernel if it is missing, while the
 * other backups fill the list sorted by name. While the fragment is resumed, each finished load
 * posts a restart of the loader three seconds later, which keeps the list refreshed until onPause
 * removes the handler. Choosing a folder from the add button or footer creates a new backup and
 * opens its info screen.
 */
package com.oblevan.androidapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.oblevan.androidapp.R;
import com.oblevan.kernel.ObleVanBackupInfo;
import com.oblevan.kernel.ObleVanKernel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.io.FilenameUtils;

public class BackupListFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<ObleVanBackupInfo[]> {
	protected final static String TAG = BackupListFragment.class
			.getSimpleName();

	/**
	 * Delay in milliseconds, 3 * 1000 = 3000, from the end of one load to the next loader restart.
	 */
	protected final static long DEFAULT_REFRESH_INTERVAL = 3 * 1000;

	private static final int ID_LOCAL_BACKUP_LOADER = 11;

	private static final int REQUEST_CODE_CHOOSE_LOCAL_FOLDER = 12;

	ListView listBackup;

	OblevanArrayAdapter<ObleVanBackupInfo> backupAdapter;

	View viewAddBackup;

	View viewAlbumBackup;

	TextView txViewAlbumBackupStatus;

	/**
	 * The backup whose source tree root equals the DCIM path. onLoadFinished sets or replaces it
	 * and never sets it back to null.
	 */
	ObleVanBackupInfo albumBackup = null;

	ObleVanBackupInfo[] backupArray = null;

	/**
	 * One of these two listeners is placed on the album header row. The first opens the album
	 * backup's info, and the second only shows a toast when the album backup could not be created.
	 */
	View.OnClickListener albumBackupListener = null;

	View.OnClickListener albumBackupUnavailableListener = null;

	View viewLoading;

	/**
	 * Non-null only between onResume and onPause. onLoadFinished checks it, so a load that ends
	 * after a pause schedules no more refreshes.
	 */
	Handler mHandler = null;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_backup_list, container,
				false);

		// Inflated without a parent because it is attached to the list as a header view, not as an
		// adapter row.
		viewAlbumBackup = inflater.inflate(R.layout.backup_list_item, null,
				false);
		((ImageView) viewAlbumBackup.findViewById(R.id.backup_item_icon))
				.setImageResource(R.drawable.ic_album_backup);
		((TextView) viewAlbumBackup.findViewById(R.id.backup_item_title))
				.setText(R.string.title_backup_album);
		txViewAlbumBackupStatus = (TextView) viewAlbumBackup
				.findViewById(R.id.backup_item_status_text);

		albumBackupListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (albumBackup != null) {
					Intent i = new Intent(getActivity(),
							BackupItemInfoActivity.class);
					// Type 1 marks the album backup for BackupItemInfoActivity, and folder backups
					// are sent as type 2.
					i.putExtra("BackupFragment.bundle_key_backup_type", 1);
					i.putExtra("BackupFragment.bundle_key_backup_obj", albumBackup);
					startActivity(i);
				}
			}
		};

		albumBackupUnavailableListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), R.string.toast_album_backup_unavailable, Toast.LENGTH_SHORT).show();
			}
		};
		viewAlbumBackup.setOnClickListener(albumBackupListener);

		viewAddBackup = inflater.inflate(R.layout.backup_add_folder_item, null,
				false);
		// The action bar's add button and the footer row share one listener, so both open the
		// folder chooser with folder creation allowed.
		ImageView btnAdd = (ImageView) getActivity()
				.getActionBar().getCustomView()
				.findViewById(R.id.btn_actionbar_add);
		View.OnClickListener addBackupListener = new View.OnClickListener() {

			// do add backup
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),
						LocalFolderChooserActivity.class);
				i.putExtra(
						"localfolderchooseractivity.bundle_key_support_mkdir",
						true);
				i.putExtra(
						"localfolderchooseractivity.bundle_key_confirm_btn_text",
						getString(R.string.button_backup_current_folder));
				startActivityForResult(i, REQUEST_CODE_CHOOSE_LOCAL_FOLDER);
			}
		};
		btnAdd.setOnClickListener(addBackupListener);
		viewAddBackup.setOnClickListener(addBackupListener);

		viewLoading = view.findViewById(R.id.backup_loading);
		listBackup = (ListView) view.findViewById(R.id.list_folder_backup);
		listBackup.addHeaderView(viewAlbumBackup);
		backupAdapter = new OblevanArrayAdapter<ObleVanBackupInfo>(getActivity(),
				null) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View rowView = null;
				BackupItemHolder holder = null;
				// A recycled row already carries its holder in its tag, so only new rows inflate
				// the layout and look up their views.
				if (convertView != null) {
					holder = (BackupItemHolder) convertView.getTag();
					rowView = convertView;
				} else {
					holder = new BackupItemHolder();
					rowView = this.inflater.inflate(R.layout.backup_list_item,
							parent, false);
					holder.viewIcon = (ImageView) rowView
							.findViewById(R.id.backup_item_icon);
					holder.viewTitle = (TextView) rowView
							.findViewById(R.id.backup_item_title);
					holder.viewStatusText = (TextView) rowView
							.findViewById(R.id.backup_item_status_text);
					holder.viewGuideArrow = (ImageView) rowView
							.findViewById(R.id.backup_item_guide_arrow);

					rowView.setTag(holder);
				}

				ObleVanBackupInfo backupinfo = this.getItem(position);

				holder.viewTitle.setText(backupinfo.getBackupName());
				// A disabled backup shows the no-method text, and an enabled one shows the text
				// for its backup method.
				if (!backupinfo.isBackupEnabled()) {
					holder.viewStatusText
							.setText(R.string.button_backup_method_none);
				} else {
					holder.viewStatusText.setText(BackupManager.getMethodText(
							getActivity(), backupinfo.getBackupMethod()));
				}
				return rowView;
			}
		};

		listBackup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the album header view
				ObleVanBackupInfo backupinfo = backupAdapter
						.getItem(position - 1);
				Log.d(TAG, "Item " + position + " is clicked");
				Intent i = new Intent(getActivity(),
						BackupItemInfoActivity.class);
				i.putExtra("BackupFragment.bundle_key_backup_type", 2);
				i.putExtra("BackupFragment.bundle_key_backup_obj", backupinfo);
				startActivity(i);
			}
		});

		backupAdapter.setArray(backupArray);
		listBackup.setAdapter(backupAdapter);
		// The loading view stays up until the first onLoadFinished swaps in the list.
		showLoadingView();
		// loading backup info
		getLoaderManager().initLoader(ID_LOCAL_BACKUP_LOADER, null,
				BackupListFragment.this);
		return view;
	}

	@Override
	public Loader<ObleVanBackupInfo[]> onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "Create backup loader");
		return new LocalBackupLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<ObleVanBackupInfo[]> loader,
			ObleVanBackupInfo[] origBackupinfos) {
		String dcimPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).getAbsolutePath();
		ArrayList<ObleVanBackupInfo> backupList = new ArrayList<ObleVanBackupInfo>();
		// A tree root must equal the DCIM path exactly to become the album backup, and if several
		// do, the last one wins. All other backups go to the list.
		for (ObleVanBackupInfo backup : origBackupinfos) {
			if (backup.getSrcTree().getTreeRoot().equals(dcimPath)) {
				albumBackup = backup;
			} else {
				backupList.add(backup);
			}
		}

		// With no album backup found, one is created with the album title and the DCIM root. On
		// failure the header shows unavailable, its click only shows a toast, and the error is
		// reported to analytics.
		if (albumBackup == null) {
			ObleVanBackupInfo newAlbumBackup = new ObleVanBackupInfo();
			int errornum = ObleVanKernel.JniCreateBackup(
					getString(R.string.title_backup_album), dcimPath, newAlbumBackup);
			if (errornum != 0) {
				Log.e(TAG, "ERROR WHEN CREATE ALBUM BACKUP");
				txViewAlbumBackupStatus
						.setText(R.string.button_backup_method_unavailable);
				viewAlbumBackup
						.setOnClickListener(albumBackupUnavailableListener);
				String errorMsg = "Create Album Backup Fail:"+dcimPath+"  ERRORNUM:"+errornum;
				MobclickAgent.reportError(getActivity(), errorMsg);
			} else {
				albumBackup = newAlbumBackup;
				// Sync is switched off both on the local object and in the kernel by tree id, so
				// the status shown and the kernel state agree.
				albumBackup.getSrcTree().setSyncEnabled(false);
				ObleVanKernel.JniDisableSync(albumBackup.getSrcTree().getTreeId());
				Log.d(TAG, "DEBUG:" + albumBackup.toString());

				if (!albumBackup.isBackupEnabled()) {
					txViewAlbumBackupStatus
							.setText(R.string.button_backup_method_none);
				} else {
					txViewAlbumBackupStatus.setText(BackupManager.getMethodText(
							getActivity(), albumBackup.getBackupMethod()));
				}
				viewAlbumBackup.setOnClickListener(albumBackupListener);
			}
		} else {
			// An album backup that already exists only has its status text refreshed. Its click
			// listener stays the one set earlier.
			if (!albumBackup.isBackupEnabled()) {
				txViewAlbumBackupStatus
						.setText(R.string.button_backup_method_none);
			} else {
				txViewAlbumBackupStatus.setText(BackupManager.getMethodText(
						getActivity(), albumBackup.getBackupMethod()));
			}
		}

		// The sort ignores case, so "apps" comes before "Music" even though "M" sorts before "a"
		// by character code.
		Collections.sort(backupList, new Comparator<ObleVanBackupInfo>() {

			@Override
			public int compare(ObleVanBackupInfo lhs, ObleVanBackupInfo rhs) {
				return lhs.getBackupName().compareToIgnoreCase(
						rhs.getBackupName());
			}
		});

		ObleVanBackupInfo[] backupinfos = backupList
				.toArray(new ObleVanBackupInfo[backupList.size()]);
		backupAdapter.setArray(backupinfos);

		// The footer is removed first so that it is never added twice. It is added back only when
		// there are no folder backups.
		listBackup.removeFooterView(viewAddBackup);
		if (backupinfos.length <= 0) {
			listBackup.addFooterView(viewAddBackup);
		}

		showListView();

		// Posting from here, and not on a fixed timer, makes each refresh start three seconds
		// after the previous load ends.
		if (mHandler != null) {
			mHandler.postDelayed(mRefreshRunnalbe, DEFAULT_REFRESH_INTERVAL);
		}

	}

	@Override
	public void onResume() {
		// The handler is created before the loader restarts, so the load started here can schedule
		// the next refresh.
		if (mHandler == null) {
			mHandler = new Handler();
		}

		getLoaderManager().restartLoader(ID_LOCAL_BACKUP_LOADER, null, this);

		super.onResume();
	}

	@Override
	public void onPause() {
		if (mHandler != null) {
			// Removing the pending refresh and clearing the handler stops the refresh loop,
			// including for a load still running.
			mHandler.removeCallbacks(mRefreshRunnalbe);
			mHandler = null;
		}

		super.onPause();
	}

	private Runnable mRefreshRunnalbe = new Runnable() {

		@Override
		public void run() {
			// Restarting the loader leads back to onLoadFinished, which posts this runnable again
			// while the handler exists.
			getLoaderManager().restartLoader(ID_LOCAL_BACKUP_LOADER, null,
					BackupListFragment.this);
		}
	};

	@Override
	public void onLoaderReset(Loader<ObleVanBackupInfo[]> loader) {
		// Clears the rows so the adapter holds no data from a loader that has been reset.
		backupAdapter.setArray(null);
	}

	class BackupItemHolder {
		ImageView viewIcon;
		TextView viewTitle;
		TextView viewStatusText;
		ImageView viewGuideArrow;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_CODE_CHOOSE_LOCAL_FOLDER:

			if (resultCode == Activity.RESULT_OK) {
				// The chosen path is compared with a trailing slash added to both sides. For
				// example, /sdcard/DCIM/Camera matches /sdcard/DCIM/, but /sdcard/DCIM2/ does not,
				// so a sibling folder with the same prefix is still allowed.
				String backupRoot = data
						.getStringExtra("com.oblevan.androidapp.localfolderchooseractivity.result_key_chosen_folder");
				String dcimPath = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM).getAbsolutePath();
				// DCIM and any folder under it are refused, since the album backup already covers them.
				if ((backupRoot + "/").startsWith(dcimPath + "/")) {
					Log.w(TAG, "Chosen Dir is DCIM:" + backupRoot);
					Toast.makeText(getActivity(),
							R.string.toast_dcim_already_backup,
							Toast.LENGTH_SHORT).show();
				} else {
					Log.d(TAG, "WILL CREATE BACKUP:" + backupRoot);
					ObleVanBackupInfo backupinfo = new ObleVanBackupInfo();
					// The backup is named after the folder's whole name, e.g. /sdcard/Music.old gives
					// "Music.old".
					int errornum = ObleVanKernel.JniCreateBackup(
							FilenameUtils.getName(backupRoot), backupRoot,
							backupinfo);

					// The analytics event is logged whether or not the kernel created the backup.
					MobclickAgent.onEvent(getActivity(), "event_backup_add_folder");
					if (errornum != 0) {
						Toast.makeText(getActivity(),
								R.string.toast_create_backup_fail,
								Toast.LENGTH_SHORT).show();
					} else {
						// On success the new backup's info screen opens as a folder backup (type
						// 2), and the list picks it up on the load that runs when this fragment
						// resumes.
						Intent i = new Intent(getActivity(),
								BackupItemInfoActivity.class);
						i.putExtra("BackupFragment.bundle_key_backup_type", 2);
						i.putExtra("BackupFragment.bundle_key_backup_obj",
								backupinfo);
						startActivity(i);
					}

				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Shows the loading view in place of the list, which stays hidden until showListView runs.
	 */
	void showLoadingView() {
		viewLoading.setVisibility(View.VISIBLE);
		listBackup.setVisibility(View.GONE);
	}

	void showListView() {
		viewLoading.setVisibility(View.GONE);
		listBackup.setVisibility(View.VISIBLE);
	}
}
